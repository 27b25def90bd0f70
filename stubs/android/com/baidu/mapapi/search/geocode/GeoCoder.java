// Stand-in for the Baidu search SDK's GeoCoder (a client of Baidu's geocoding server):
// reverseGeoCode answers through the listener, posted on the main looper, from a small table of
// places (StandInPlaces): the nearest place within 50 km, else RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private static final String LogTag = "GeoCoder";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;
	private boolean mDestroyed = false;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** Starts the look-up; false when it cannot start (destroyed, or no point given). */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (mDestroyed || option == null || option.mLocation == null) return false;
		LatLng loc = option.mLocation;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.setLocation(loc);
		StandInPlaces.Place place = StandInPlaces.findNearest(loc.latitude, loc.longitude);
		if (place == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.setAddress(place.getAddress());
			ReverseGeoCodeResult.AddressComponent detail = result.getAddressDetail();
			detail.province = place.province;
			detail.city = place.city;
			detail.district = place.district;
			// Always empty here; Baidu's server fills in the street where it knows one.
			detail.street = "";
		}
		Log.d(LogTag, "reverseGeoCode (" + loc.latitude + "," + loc.longitude + ") -> " + result.error
				+ " " + result.getAddress());
		// The answer is posted at once, with no network round trip and no network error, unlike
		// the Baidu SDK.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				OnGetGeoCoderResultListener listener = mListener;
				if (mDestroyed || listener == null) return;
				listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}
}
