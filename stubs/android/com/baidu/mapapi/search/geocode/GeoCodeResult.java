// Stand-in for the Baidu search SDK's GeoCodeResult: the answer to an address-to-point search,
// which the app never asks for; it only appears in OnGetGeoCoderResultListener.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	public GeoCodeResult() {
	}
}
