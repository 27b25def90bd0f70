/*
 * Distance and bounding-box helpers. Both treat the earth as a sphere of radius EarthRadius and
 * take coordinates in degrees.
 */
package com.sollavel.liban;

public class UtilGeo
{
	/** earth radius in metres used for all distances here */
	static final double EarthRadius = 6378137.0;

	/**
	 * Great-circle (haversine) distance in whole metres between two points given in the map's
	 * coordinates (latitude, longitude in degrees).
	 */
	public static int calculateDistance_bd(double lat1, double lon1, double lat2, double lon2)
	{
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat/2)*Math.sin(dLat/2)
				+ Math.cos(radLat1)*Math.cos(radLat2)*Math.sin(dLon/2)*Math.sin(dLon/2);
		// Math.min keeps rounding from pushing sqrt(h) above 1, where asin would return NaN.
		double dist = 2*EarthRadius*Math.asin(Math.min(1.0, Math.sqrt(h)));
		// The result is rounded to the nearest metre. One degree of latitude gives 6378137 × π /
		// 180 ≈ 111,319 m.
		return (int)Math.round(dist);
	}///func end


	/**
	 * The square of half side radiusMetres around the point, as {minLat, minLon, maxLat, maxLon}
	 * in degrees.
	 */
	public static double[] getLatLonSquareBound(double lat, double lon, double radiusMetres)
	{
		// For 1000 m, dLat = 1000 / 6378137 rad ≈ 0.008983 degrees.
		double dLat = Math.toDegrees(radiusMetres/EarthRadius);
		// The longitude span grows as cos(lat) shrinks: at latitude 60 it is twice dLat, and near
		// the poles it grows without bound.
		double dLon = Math.toDegrees(radiusMetres/(EarthRadius*Math.cos(Math.toRadians(lat))));
		return new double[]{lat-dLat, lon-dLon, lat+dLat, lon+dLon};
	}///func end
}///class end
