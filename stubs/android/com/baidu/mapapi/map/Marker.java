// Stand-in for the Baidu map SDK's Marker: an image at a point of the map, with a Bundle of the
// app's own data (extra info) that comes back when the user taps the marker.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private final String mTitle;
	private Bundle mExtraInfo;

	Marker(LatLng position, BitmapDescriptor icon, String title) {
		mPosition = position;
		mIcon = icon;
		mTitle = title;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	public String getTitle() {
		return mTitle;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
