/*
 * Plain public-field value types for map positions: a point, a displayable error, and a
 * rectangular grid cell in degrees. GridBound builds a top cell from a point and a ratio, splits
 * cells into quarters that remember their top cell, and measures and compares cells. Its bounds
 * can also come from a server list.
 */
package com.sollavel.liban;

import java.util.List;

public class UtilStruct2
{

	public static class Location
	{
		public double Longitude;
		public double Latitude;

		public Location()
		{
		}

		/**
		 * Longitude comes first, x before y.
		 */
		public Location(double longitude, double latitude)
		{
			Longitude = longitude;
			Latitude = latitude;
		}
	}///struct end


	/**
	 * An error made fit to show: msgInfo for the user, msgDebug with details, errCode from the
	 * server (0 when none).
	 */
	public static class MsgInfoAndDebug
	{
		public String msgInfo;
		public String msgDebug;
		public int errCode;
	}///struct end


	/**
	 * A rectangle in degrees: left/right are longitudes (west/east), down/up latitudes
	 * (south/north). A top cell of ratio r has side 1/r degree and starts at a multiple of 1/r. A
	 * sub-cell (from getHalfSideGridBound) keeps in topGridBound the top cell it lies in; for a
	 * top cell topGridBound is null.
	 */
	public static class GridBound
	{
		public double leftBound;
		public double rightBound;
		public double downBound;
		public double upBound;
		public GridBound topGridBound;


		/**
		 * The top cell of side 1/ratio degree holding the point: left = floor(lon*ratio)/ratio,
		 * right = (floor(lon*ratio)+1)/ratio, likewise down/up with lat. Callers pass false for
		 * the last argument; it does not change the cell.
		 */
		public static GridBound GetGridBound(double lon, double lat, int ratio, boolean unusedFlag)
		{
			// floor, not a cast, keeps negative coordinates in the cell below. Lon 116.35 with
			// ratio 10 gives index 1163 and bounds 116.3 to 116.4, while lon -0.05 gives index -1
			// and bounds -0.1 to 0.
			double lonIdx = Math.floor(lon*ratio);
			double latIdx = Math.floor(lat*ratio);
			GridBound gb = new GridBound();
			gb.leftBound = lonIdx/ratio;
			gb.rightBound = (lonIdx+1)/ratio;
			gb.downBound = latIdx/ratio;
			gb.upBound = (latIdx+1)/ratio;
			return gb;
		}///func end


		/**
		 * The quarter of this cell that holds the point (a point on a middle line goes to the
		 * east/north quarter). Its topGridBound is this cell's top cell.
		 */
		public GridBound getHalfSideGridBound(double lon, double lat)
		{
			double midLon = (leftBound+rightBound)/2;
			double midLat = (downBound+upBound)/2;
			GridBound gb = new GridBound();
			if(lon<midLon){
				gb.leftBound = leftBound;
				gb.rightBound = midLon;
			}else{
				gb.leftBound = midLon;
				gb.rightBound = rightBound;
			}
			if(lat<midLat){
				gb.downBound = downBound;
				gb.upBound = midLat;
			}else{
				gb.downBound = midLat;
				gb.upBound = upBound;
			}
			// Every quarter, however deep, points at the same top cell rather than at the cell it
			// was split from.
			gb.topGridBound = (topGridBound!=null) ? topGridBound : this;
			return gb;
		}///func end


		/**
		 * Whether the point lies in the cell, bounds inclusive.
		 */
		public boolean isInGrid(double lon, double lat)
		{
			// Inclusive on all sides, so a point on an edge shared by two cells lies in both.
			return leftBound<=lon && lon<=rightBound && downBound<=lat && lat<=upBound;
		}///func end


		public Location getCenter()
		{
			return new Location((leftBound+rightBound)/2, (downBound+upBound)/2);
		}///func end


		/**
		 * Mean length in metres of the cell's four sides.
		 */
		public int calculateAvgSideLen()
		{
			// Arguments are passed latitude first. The south and north sides are measured
			// separately because a degree of longitude spans fewer metres away from the equator.
			int south = UtilGeo.calculateDistance_bd(downBound, leftBound, downBound, rightBound);
			int north = UtilGeo.calculateDistance_bd(upBound, leftBound, upBound, rightBound);
			int west = UtilGeo.calculateDistance_bd(downBound, leftBound, upBound, leftBound);
			int east = UtilGeo.calculateDistance_bd(downBound, rightBound, upBound, rightBound);
			// Dividing by 4.0 keeps the fraction, so the result is rounded to the nearest metre
			// rather than truncated.
			return (int)Math.round((south+north+west+east)/4.0);
		}///func end


		/**
		 * From [west, south, east, north] as the server sends its bounds.
		 */
		public static GridBound convertListToGridBound(List<Double> list)
		{
			GridBound gb = new GridBound();
			// The list needs at least four non-null entries; a shorter list or a null entry
			// throws.
			gb.leftBound = list.get(0);
			gb.downBound = list.get(1);
			gb.rightBound = list.get(2);
			gb.upBound = list.get(3);
			return gb;
		}///func end


		/**
		 * Equal when the four bounds are equal (topGridBound is not compared).
		 */
		@Override
		public boolean equals(Object obj)
		{
			if(this==obj){
				return true;
			}
			if(!(obj instanceof GridBound)){
				return false;
			}
			GridBound gb = (GridBound)obj;
			// Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0. This matches
			// Double.hashCode below, so equal cells hash alike.
			return Double.compare(leftBound, gb.leftBound)==0
				&& Double.compare(rightBound, gb.rightBound)==0
				&& Double.compare(downBound, gb.downBound)==0
				&& Double.compare(upBound, gb.upBound)==0;
		}

		@Override
		public int hashCode()
		{
			int h = Double.valueOf(leftBound).hashCode();
			h = h*31 + Double.valueOf(rightBound).hashCode();
			h = h*31 + Double.valueOf(downBound).hashCode();
			h = h*31 + Double.valueOf(upBound).hashCode();
			return h;
		}
	}///class end

}///class end
