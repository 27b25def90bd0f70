// Stand-in for the Baidu search SDK's ReverseGeoCodeOption: the point whose address
// GeoCoder.reverseGeoCode looks up.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
	LatLng mLocation;

	public ReverseGeoCodeOption() {
	}

	public ReverseGeoCodeOption location(LatLng location) {
		mLocation = location;
		return this;
	}
}
