// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address found for a point
// (province, city, district; the "省市区" text) and the point that was looked up.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;

		public AddressComponent() {
		}
	}

	private String mAddress;
	private LatLng mLocation;
	/**
	 * Baidu's result also gives nearby POIs (getPoiList); this stub has only the address fields.
	 */
	private AddressComponent mAddressDetail = new AddressComponent();

	public ReverseGeoCodeResult() {
	}

	public String getAddress() {
		return mAddress;
	}

	/** The point that was looked up. */
	public LatLng getLocation() {
		return mLocation;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}

	void setAddress(String address) {
		mAddress = address;
	}

	void setLocation(LatLng location) {
		mLocation = location;
	}
}
