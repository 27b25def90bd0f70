// Stand-in for the analytics service: page visits and events are only logged.
package com.sollavel.liban;

import android.content.Context;
import android.util.Log;

public class UtilStat {
	private static final String LogTag = "UtilStat";

	public static void onResume(Context ctx) {
		Log.d(LogTag, "onResume " + ctx.getClass().getSimpleName());
	}

	public static void onPause(Context ctx) {
		Log.d(LogTag, "onPause " + ctx.getClass().getSimpleName());
	}

	public static void statEvent(Context ctx, String event) {
		Log.d(LogTag, "statEvent " + event + " in " + ctx.getClass().getSimpleName());
	}
}
