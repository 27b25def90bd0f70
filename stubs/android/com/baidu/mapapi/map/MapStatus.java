// Stand-in for the Baidu map SDK's MapStatus: what the map shows, its centre (target) and zoom
// level. Made by BaiduMap when the status changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Holds only target and zoom; the real MapStatus also has rotate and overlook.
 */
public final class MapStatus {
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "target=(" + target.latitude + "," + target.longitude + ") zoom=" + zoom;
	}
}
