package com.sollavel.liban;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

/**
 * Shows a map with a cross at its centre, for seeing or picking a place.
 * Extras: "Latitude"/"Longitude" (double) open the map there, otherwise the device is located and
 * the map moves to the fix; "HideLocateButton" (boolean) hides the locate button; "Action"="show"
 * only shows the place (no confirm button). Confirm returns result code 101 with the map centre as
 * "Latitude"/"Longitude" and closes the screen.
 */
public class ActivityLocationBd extends Activity {
	static final String LogTag = ActivityLocationBd.class.getSimpleName();
	public static final int ResultCode_LocationSet = 101;
	static final float ZoomLevel = 16.0f;

	MapView mMapView;
	BaiduMap mBaiduMap;
	Button btnConfirm, btnLocate;
	LocationClient mLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_bd);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnLocate = (Button) findViewById(R.id.btnLocate);

		Intent intent = getIntent();
		if (intent.getBooleanExtra("HideLocateButton", false)) {
			btnLocate.setVisibility(View.GONE);
		}
		if ("show".equals(intent.getStringExtra("Action"))) {
			btnConfirm.setVisibility(View.GONE);
		}

		if (intent.hasExtra("Latitude") && intent.hasExtra("Longitude")) {
			LatLng loc = new LatLng(intent.getDoubleExtra("Latitude", 0), intent.getDoubleExtra("Longitude", 0));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(loc, ZoomLevel));
		} else {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(ZoomLevel));
			doLocate();
		}
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	public void onBtnClick(View v) {
		int id = v.getId();
		if (id == R.id.btnConfirm) {
			LatLng center = UtilBdmap.getMapViewCenterLatLon(mMapView);
			Intent data = new Intent();
			data.putExtra("Latitude", center.latitude);
			data.putExtra("Longitude", center.longitude);
			setResult(ResultCode_LocationSet, data);
			finish();
		} else if (id == R.id.btnLocate) {
			doLocate();
		}
	}

	/**
	 * Starts locating; the first valid fix stops the client and moves the map there.
	 */
	void doLocate() {
		if (mLocClient == null) {
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(new MyBdLocationListener());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setScanSpan(UtilLocalStoredConfig.get_LocateFrequencySpan(this));
			mLocClient.setLocOption(option);
		}
		if (mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else {
			mLocClient.start();
		}
	}

	class MyBdLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null) {
				return;
			}
			// (0,0) is no fix; keep locating.
			if (Math.abs(location.getLatitude()) < 1e-20 && Math.abs(location.getLongitude()) < 1e-20) {
				return;
			}
			mLocClient.stop();
			Log.d(LogTag, "onReceiveLocation " + UtilBdmap.getDetail_BDLocation(location));
			UtilBdmap.setMapLocationInLocationLayer(mBaiduMap, location);
			UtilBdmap.letMapCenterGotoLocation(mBaiduMap, new LatLng(location.getLatitude(), location.getLongitude()));
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
