// Stand-in for the Baidu map SDK's Overlay: something drawn on the map (a marker or a line).
// It belongs to the BaiduMap that added it until it is removed.
package com.baidu.mapapi.map;

public abstract class Overlay {
	BaiduMap mMap;

	Overlay() {
	}

	/** Takes this overlay off the map; harmless when already removed. */
	public void remove() {
		if (mMap != null) {
			BaiduMap map = mMap;
			mMap = null;
			map.removeOverlay(this);
		}
	}
}
