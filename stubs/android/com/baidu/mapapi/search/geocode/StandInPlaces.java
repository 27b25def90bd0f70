// Stand-in only (no such class in the Baidu SDK): the place table behind the geocoding server
// stand-in. GeoCoder answers from it, and LocationClient uses it when an address is wanted.
// Each place is a district with its centre; a point gets the nearest place within 50 km.
package com.baidu.mapapi.search.geocode;

public final class StandInPlaces {
	public static final int MaxDistanceMetres = 50000;

	public static final class Place {
		public final String province;
		public final String city;
		public final String district;
		public final double latitude;
		public final double longitude;

		Place(String province, String city, String district, double latitude, double longitude) {
			this.province = province;
			this.city = city;
			this.district = district;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		/** The "省市区" text; a city named like its province (北京市, 上海市, ...) is written once. */
		public String getAddress() {
			StringBuilder sb = new StringBuilder(province);
			if (!city.equals(province)) sb.append(city);
			sb.append(district);
			return sb.toString();
		}
	}

	private static final Place[] Places = {
		new Place("北京市", "北京市", "东城区", 39.915, 116.404),
		new Place("上海市", "上海市", "黄浦区", 31.23, 121.47),
		new Place("天津市", "天津市", "和平区", 39.117, 117.195),
		new Place("重庆市", "重庆市", "渝中区", 29.556, 106.568),
		new Place("广东省", "广州市", "越秀区", 23.129, 113.264),
		new Place("广东省", "深圳市", "福田区", 22.541, 114.055),
		new Place("浙江省", "杭州市", "上城区", 30.242, 120.169),
		new Place("江苏省", "南京市", "玄武区", 32.048, 118.797),
		new Place("四川省", "成都市", "锦江区", 30.657, 104.081),
		new Place("湖北省", "武汉市", "江岸区", 30.600, 114.309),
		new Place("陕西省", "西安市", "新城区", 34.266, 108.960),
		new Place("湖南省", "长沙市", "芙蓉区", 28.194, 112.988),
		new Place("山东省", "济南市", "历下区", 36.667, 117.077),
		new Place("河南省", "郑州市", "金水区", 34.776, 113.686),
		new Place("辽宁省", "沈阳市", "和平区", 41.789, 123.401),
		new Place("福建省", "厦门市", "思明区", 24.446, 118.083),
	};

	private StandInPlaces() {
	}

	/** The nearest place within MaxDistanceMetres of the point, or null. */
	public static Place findNearest(double latitude, double longitude) {
		// A point gets the district whose centre is nearest, not the district it lies in, which is
		// what Baidu's geocoding server gives.
		Place best = null;
		double bestDist = MaxDistanceMetres;
		for (Place p : Places) {
			double d = distanceMetres(latitude, longitude, p.latitude, p.longitude);
			if (d <= bestDist) {
				bestDist = d;
				best = p;
			}
		}
		return best;
	}

	// Great-circle distance (haversine).
	private static double distanceMetres(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}
}
