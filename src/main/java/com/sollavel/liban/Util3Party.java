/*
 * Third-party setup entry point: initAll3rdParty logs and calls initShare, the overridable hook
 * that creates a UtilShare and runs its initInApp_onCreate.
 */
package com.sollavel.liban;

import android.content.Context;
import android.util.Log;

/**
 * Third-party setup run once at application start. Subclasses supply their own share setup.
 */
public class Util3Party {
	static final String LogTag = Util3Party.class.getSimpleName();

	public void initAll3rdParty(Context ctx) {
		Log.d(LogTag, "initAll3rdParty enter");
		initShare();
	}

	/**
	 * Share setup with liban's own share strings.
	 */
	protected void initShare() {
		UtilShare objUtilShare = new UtilShare();
		objUtilShare.initInApp_onCreate();
	}
}
