/*
 * Static helpers over the Baidu map SDK, keeping no state of their own. The getDetail_ methods
 * build one-line "key=value" strings for logging and return "null" for a null argument. The
 * rectangle helpers build a closed five-point outline, with the Map overload reading the bounds
 * from a grid region row. The remaining methods read or change the status and location layer of
 * the map passed in.
 */
package com.sollavel.liban;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers around the Baidu map: readable text of its objects for logs, the map centre, moving the
 * map, the location layer and rectangle outlines.
 */
public class UtilBdmap {

	public static String getDetail_BDLocation(BDLocation location) {
		if (location == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		// Fields are joined with ", ". A null address or region field prints as "null" through
		// StringBuilder.append.
		sb.append("time=").append(location.getTime());
		sb.append(", locType=").append(location.getLocType());
		sb.append(", latitude=").append(location.getLatitude());
		sb.append(", longitude=").append(location.getLongitude());
		sb.append(", radius=").append(location.getRadius());
		sb.append(", addr=").append(location.getAddrStr());
		sb.append(", province=").append(location.getProvince());
		sb.append(", city=").append(location.getCity());
		sb.append(", district=").append(location.getDistrict());
		return sb.toString();
	}

	public static String getDetail_MapStatus(MapStatus mapStatus) {
		if (mapStatus == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("target=");
		// The target can be null, so it is checked before its coordinates are read.
		if (mapStatus.target == null) {
			sb.append("null");
		} else {
			sb.append("(").append(mapStatus.target.latitude).append(",").append(mapStatus.target.longitude).append(")");
		}
		sb.append(", zoom=").append(mapStatus.zoom);
		return sb.toString();
	}

	public static String getDetail_ReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("error=").append(result.error);
		sb.append(", address=").append(result.getAddress());
		// The location and the address detail are optional in a result, and their parts are left
		// out of the text when absent.
		LatLng loc = result.getLocation();
		if (loc != null) {
			sb.append(", location=(").append(loc.latitude).append(",").append(loc.longitude).append(")");
		}
		if (result.getAddressDetail() != null) {
			sb.append(", province=").append(result.getAddressDetail().province);
			sb.append(", city=").append(result.getAddressDetail().city);
			sb.append(", district=").append(result.getAddressDetail().district);
			sb.append(", street=").append(result.getAddressDetail().street);
		}
		return sb.toString();
	}

	/**
	 * The point at the centre of the map (the map status's target).
	 */
	public static LatLng getMapViewCenterLatLon(MapView mapView) {
		return mapView.getMap().getMapStatus().target;
	}

	/**
	 * Closed outline of a rectangle for a polyline: south-west, south-east, north-east, north-west
	 * and south-west again.
	 */
	public static List<LatLng> getRectangleCornerPointsForDraw(double southLat, double westLng, double northLat,
			double eastLng) {
		List<LatLng> points = new ArrayList<LatLng>();
		// South 30, west 120, north 31, east 121 gives (30,120), (30,121), (31,121), (31,120),
		// (30,120).
		points.add(new LatLng(southLat, westLng));
		points.add(new LatLng(southLat, eastLng));
		points.add(new LatLng(northLat, eastLng));
		points.add(new LatLng(northLat, westLng));
		// Repeating the first corner draws the fourth side, because a polyline only joins
		// consecutive points.
		points.add(new LatLng(southLat, westLng));
		return points;
	}

	/**
	 * The same outline for a grid region row, whose bounds are the numbers southLat, westLng,
	 * northLat and eastLng.
	 */
	public static List<LatLng> getRectangleCornerPointsForDraw(Map<String, Object> hmRegion) {
		// Each bound must be present and a Number; Integer and Double both work through
		// doubleValue. A missing key throws NullPointerException.
		return getRectangleCornerPointsForDraw(((Number) hmRegion.get("southLat")).doubleValue(),
				((Number) hmRegion.get("westLng")).doubleValue(), ((Number) hmRegion.get("northLat")).doubleValue(),
				((Number) hmRegion.get("eastLng")).doubleValue());
	}

	/**
	 * Moves the map centre to loc, keeping the zoom.
	 */
	public static void letMapCenterGotoLocation(BaiduMap baiduMap, LatLng loc) {
		// newLatLng changes only the centre, and the move is animated, not immediate.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(loc));
	}

	/**
	 * Shows the fix in the map's own location layer.
	 */
	public static void setMapLocationInLocationLayer(BaiduMap baiduMap, BDLocation location) {
		// The layer must be enabled for the location data to be drawn. The accuracy comes from the
		// fix's radius, and the direction is always 0.
		baiduMap.setMyLocationEnabled(true);
		MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(0)
				.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
		baiduMap.setMyLocationData(locData);
	}
}
