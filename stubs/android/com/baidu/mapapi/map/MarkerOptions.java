// Stand-in for the Baidu map SDK's MarkerOptions: position, image, z-index and title of a
// marker to add to the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	LatLng mPosition;
	BitmapDescriptor mIcon;
	int mZIndex;
	String mTitle;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	@Override
	Overlay createOverlay() {
		// The z-index is dropped here; the real marker keeps it for stacking.
		return new Marker(mPosition, mIcon, mTitle);
	}
}
