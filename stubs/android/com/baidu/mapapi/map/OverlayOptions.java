// Stand-in for the Baidu map SDK's OverlayOptions: the description of an overlay, handed to
// BaiduMap.addOverlay, which makes the overlay from it.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	OverlayOptions() {
	}

	abstract Overlay createOverlay();
}
