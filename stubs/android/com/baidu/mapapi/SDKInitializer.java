// Stand-in for the Baidu map SDK's SDKInitializer: the real one loads the native map engine and
// checks the app key; here there is nothing to load, so initialize only logs.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
	private static final String LogTag = "SDKInitializer";

	public static void initialize(Context context) {
		Log.d(LogTag, "initialize (stand-in, nothing to load)");
	}
}
