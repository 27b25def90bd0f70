// Stand-in for the Baidu map SDK's BaiduMap (the map renderer's controller): keeps the map
// status (centre and zoom; it starts at Beijing), the overlays on the map, the location layer's
// data and the app's listeners. A status change is applied at once and then reported to the
// status listener (start, change, finish) on the main looper, as the real map does after a move.
// Members marked "stand-in only" do not exist in the real SDK; tests use them to look at the map
// and to play a user's tap on a marker.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private static final String LogTag = "BaiduMap";

	// The real map's zoom levels.
	static final float ZoomMin = 3.0f;
	static final float ZoomMax = 21.0f;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MapStatus mMapStatus = new MapStatus(new LatLng(39.915, 116.404), 12.0f);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private OnMapStatusChangeListener mOnMapStatusChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private boolean mMyLocationEnabled = false;
	private MyLocationData mMyLocationData;
	private boolean mDestroyed = false;

	BaiduMap() {
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeMapStatus(update);
	}

	/**
	 * Applied at once, like setMapStatus, with a single change report; the real map animates and
	 * reports many intermediate statuses.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		changeMapStatus(update);
	}

	private void changeMapStatus(MapStatusUpdate update) {
		if (mDestroyed || update == null) return;
		final MapStatus oldStatus = mMapStatus;
		LatLng target = update.target != null ? update.target : oldStatus.target;
		float zoom = oldStatus.zoom;
		if (update.zoom != null) {
			zoom = Math.max(ZoomMin, Math.min(ZoomMax, update.zoom.floatValue()));
		}
		final MapStatus newStatus = new MapStatus(target, zoom);
		mMapStatus = newStatus;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				OnMapStatusChangeListener listener = mOnMapStatusChangeListener;
				if (mDestroyed || listener == null) return;
				listener.onMapStatusChangeStart(oldStatus);
				listener.onMapStatusChange(newStatus);
				listener.onMapStatusChangeFinish(newStatus);
			}
		});
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}

	public MyLocationData getLocationData() {
		return mMyLocationData;
	}

	/** Puts an overlay on the map: a Marker for MarkerOptions, a Polyline for PolylineOptions. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.mMap = this;
		mOverlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	/** Takes every overlay off the map. */
	public void clear() {
		for (Overlay overlay : mOverlays) {
			overlay.mMap = null;
		}
		mOverlays.clear();
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mOnMapStatusChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	/** Stand-in only: the overlays now on the map, in the order they were added. */
	public List<Overlay> getOverlaysForStandIn() {
		return new ArrayList<Overlay>(mOverlays);
	}

	/**
	 * Stand-in only: a user's tap on a marker. Calls the marker click listener when the marker is
	 * on this map, and answers what the listener answered (false without a listener).
	 */
	public boolean performMarkerClick(Marker marker) {
		if (mDestroyed || marker == null || marker.mMap != this) return false;
		OnMarkerClickListener listener = mOnMarkerClickListener;
		if (listener == null) return false;
		return listener.onMarkerClick(marker);
	}

	void destroy() {
		Log.d(LogTag, "destroy");
		mDestroyed = true;
		clear();
		mOnMapStatusChangeListener = null;
		mOnMarkerClickListener = null;
	}
}
