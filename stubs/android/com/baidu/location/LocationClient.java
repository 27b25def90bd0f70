// Stand-in for the Baidu location SDK's LocationClient (the device's positioning): hands on to
// Android's LocationManager. start() delivers the newest last known fix (GPS, network or passive
// provider) and then asks the providers for updates, at the option's scan span, until stop().
// Each fix goes to every registered BDLocationListener, posted on the main looper. Without the
// location permission nothing is delivered. Coordinates are handed on unchanged; when the
// option asks for an address, it comes from the geocoding stand-in's place table.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.search.geocode.StandInPlaces;

public class LocationClient {
	private static final String LogTag = "LocationClient";

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted = false;
	private Location mNewestFix = null;

	private final LocationListener mSystemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			takeFix(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) mOption = option;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		if (mStarted) return;
		mStarted = true;
		mNewestFix = null;
		LocationManager lm = getLocationManager();
		if (lm == null) return;
		Location last = newestLastKnownFix(lm);
		if (last != null) takeFix(last);
		// The scan span is passed on as the update interval, so 0 means updates as often as the
		// providers give them; the real SDK locates only once when the span is under 1000 ms.
		long minTime = Math.max(0, mOption.mScanSpan);
		for (String provider : providersToAsk()) {
			try {
				lm.requestLocationUpdates(provider, minTime, 0f, mSystemListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				Log.d(LogTag, "no location permission for " + provider);
			} catch (IllegalArgumentException e) {
				Log.d(LogTag, "no provider " + provider);
			}
		}
	}

	public void stop() {
		if (!mStarted) return;
		mStarted = false;
		LocationManager lm = getLocationManager();
		if (lm == null) return;
		try {
			lm.removeUpdates(mSystemListener);
		} catch (SecurityException e) {
			Log.d(LogTag, "removeUpdates: " + e);
		}
	}

	/**
	 * Delivers the newest fix again (the newest of the last one received and the providers' last
	 * known ones). Answers 0 when asked while started, 1 when not started.
	 */
	public int requestLocation() {
		if (!mStarted) return 1;
		Location newest = mNewestFix;
		LocationManager lm = getLocationManager();
		if (lm != null) {
			Location last = newestLastKnownFix(lm);
			if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
		}
		if (newest != null) deliver(newest);
		return 0;
	}

	private LocationManager getLocationManager() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	private List<String> providersToAsk() {
		List<String> providers = new ArrayList<String>();
		if (mOption.mOpenGps) providers.add(LocationManager.GPS_PROVIDER);
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.add(LocationManager.PASSIVE_PROVIDER);
		return providers;
	}

	private Location newestLastKnownFix(LocationManager lm) {
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER };
		Location newest = null;
		for (String provider : providers) {
			try {
				Location loc = lm.getLastKnownLocation(provider);
				if (loc != null && (newest == null || loc.getTime() > newest.getTime())) newest = loc;
			} catch (SecurityException e) {
				Log.d(LogTag, "no location permission for " + provider);
			} catch (IllegalArgumentException e) {
				Log.d(LogTag, "no provider " + provider);
			}
		}
		return newest;
	}

	// The passive provider repeats other providers' fixes: the same fix twice is delivered once.
	private void takeFix(Location location) {
		if (location == null) return;
		Location prev = mNewestFix;
		if (prev != null && prev.getTime() == location.getTime()
				&& prev.getLatitude() == location.getLatitude()
				&& prev.getLongitude() == location.getLongitude()) {
			return;
		}
		mNewestFix = location;
		deliver(location);
	}

	private void deliver(Location location) {
		final BDLocation bdloc = toBDLocation(location);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) return;
				List<BDLocationListener> listeners = new ArrayList<BDLocationListener>(mListeners);
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(bdloc);
				}
			}
		});
	}

	private BDLocation toBDLocation(Location location) {
		BDLocation bdloc = new BDLocation();
		bdloc.setLatitude(location.getLatitude());
		bdloc.setLongitude(location.getLongitude());
		long time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
		bdloc.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)));
		// Only GPS or network kinds are set, and nothing is delivered without a fix; the real SDK
		// also reports other kinds and calls back with an error type when locating fails.
		bdloc.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
		bdloc.setRadius(location.hasAccuracy() ? location.getAccuracy() : 0f);
		if (mOption.mIsNeedAddress) {
			StandInPlaces.Place place = StandInPlaces.findNearest(location.getLatitude(), location.getLongitude());
			if (place != null) {
				bdloc.setAddrStr(place.getAddress());
				bdloc.mProvince = place.province;
				bdloc.mCity = place.city;
				bdloc.mDistrict = place.district;
			}
		}
		return bdloc;
	}
}
