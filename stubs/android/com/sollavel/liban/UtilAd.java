// Stand-in for the ad service (banner and interstitial ads): no ad is shown, calls are only
// logged.
package com.sollavel.liban;

import android.app.Activity;
import android.util.Log;

public class UtilAd {
	private static final String LogTag = "UtilAd";

	/** Would put the ad banner on the activity; there is none, so it answers null. */
	public static Object showHideAdBanner(Activity activity) {
		Log.d(LogTag, "showHideAdBanner (no ad) in " + activity.getClass().getSimpleName());
		return null;
	}

	public static void destroyAdBanner(Activity activity, Object adView) {
		Log.d(LogTag, "destroyAdBanner (no ad) in " + activity.getClass().getSimpleName());
	}

	/** Would show an interstitial ad; nothing is shown. */
	public static void createAdChaPingQq(Activity activity, Object callback, boolean preloadOnly) {
		Log.d(LogTag, "createAdChaPingQq (no ad) in " + activity.getClass().getSimpleName());
	}
}
