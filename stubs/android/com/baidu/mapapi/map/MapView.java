// Stand-in for the Baidu map SDK's MapView (the map renderer's view): a plain View that owns a
// BaiduMap; nothing is drawn. It inflates from a layout (constructor with AttributeSet).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap mBaiduMap = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mBaiduMap;
	}

	/**
	 * Does nothing here; the real view shows or hides its zoom buttons.
	 */
	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** The map is gone: no more status reports or marker clicks. */
	public void onDestroy() {
		mBaiduMap.destroy();
	}
}
