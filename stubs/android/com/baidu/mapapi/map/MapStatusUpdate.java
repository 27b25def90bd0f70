// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to the map status (new centre
// and/or new zoom), made by MapStatusUpdateFactory and applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	final LatLng target; // null: keep the centre
	final Float zoom; // null: keep the zoom

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
