package com.sollavel.liban;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;

/**
 * Base application: starts the map SDK, then runs the app's third-party setup through the
 * init3Party hook. A subclass sets its Config values before calling super.onCreate().
 */
public class ApplicationMB extends Application {
	static final String LogTag = ApplicationMB.class.getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LogTag, "onCreate enter");
		SDKInitializer.initialize(getApplicationContext());
		init3Party();
	}

	/**
	 * Hook for the app's third-party setup; the base does nothing.
	 */
	protected void init3Party() {
	}
}
