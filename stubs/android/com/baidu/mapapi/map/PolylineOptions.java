// Stand-in for the Baidu map SDK's PolylineOptions: points, colour, width and z-index of a
// line to draw on the map.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class PolylineOptions extends OverlayOptions {
	List<LatLng> mPoints;
	int mColor = 0xFF000000;
	int mWidth = 5;
	int mZIndex;

	public PolylineOptions() {
	}

	public PolylineOptions points(List<LatLng> points) {
		// Null or fewer than two points pass here; the Baidu SDK throws IllegalArgumentException
		// for them.
		mPoints = points;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	@Override
	Overlay createOverlay() {
		List<LatLng> points = new ArrayList<LatLng>();
		if (mPoints != null) points.addAll(mPoints);
		return new Polyline(points, mColor, mWidth);
	}
}
