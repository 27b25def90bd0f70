/*
 * Declares public-field records with no methods: two listing shapes and a cached grid-region
 * record, all filled and read by other code. MgThing holds a list of Types, while Thing holds a
 * single TypePath and the gridCenterAsRegionId that ties a cached row to its grid.
 */
package com.sollavel.ershou;

import com.sollavel.liban.Model2;

import java.util.List;

public class Model3 extends Model2 {
	public static class MgThing extends MongoBaseStruct
	{
		public List<String> Types;
		public String Title;
		public String KeywordStr;
		public String DeviceId;
		public String RelateWay;
		public long UserId;
		
		public String Province;
		public String City;
		public String District;
		public double Longitude;
		public double Latitude;
		
		public String Shuoming;
		public String DetailUrl;
		public int SaleRent;
		public int IfHaveInvoice;
		public int IfHaveOriginBox;
		public int OldLevel;
		public String SeeTimeDesc;
		public String UseTimeDesc;
		public long Price;
		public long ExpireTime;
	}
	public static class Thing extends MongoBaseStruct
	{
		public String TypePath;
		public String Title;
		public String KeywordStr;
		public long UserId;
		public int SaleRent;
		public long ExpireTime;
		public long Price;
		public String RelateWay;
		public String Shuoming;
		public String DetailUrl;
		public int OldLevel;
		public String SeeTimeDesc;
		public String UseTimeDesc;
		public String DeviceId;
		
		public String Province;
		public String City;
		public String District;
		public double Longitude;
		public double Latitude;
		public int IfHaveInvoice;
		public int IfHaveOriginBox;
		public String gridCenterAsRegionId;
	}
	/**
	 * Mirrors the region row that the paged grid fetch writes: the server bounds, every filter of
	 * the search that produced it, and paging state. The flag-like filter fields and canLoadMore
	 * are ints, as produced by Util2.getFieldBoolFromBool.
	 */
	public static class GridRegionThing{
		public String gridCenterAsRegionId;
		public double centerLon;
		public double centerLat;
		public double westLng;
		public double southLat;
		public double eastLng;
		public double northLat;
		
		public long createTimeInMilliSec;
		/**
		 * Running total across pages: set on the first page and increased by each later page.
		 */
		public int itemCount;
		public int canLoadMore;
		
		public String TypePath;
		public String wordInTitle;
		public String keyword;
		public int SaleRent;
		
		public long PriceMin;
		public int IncludePriceMin;
		public long PriceMax;
		public int IncludePriceMax;
		public int onlyHaveInvoice;
		
		public int OldLevelMin;
		public int IncludeOldLevelMin;
		public int OldLevelMax;
		public int IncludeOldLevelMax;
		public int onlyHaveOriginBox;
		
        public int onlyNotExpire;
        public long ExpireTimeMin;
        public int IncludeExpireTimeMin;
        public long ExpireTimeMax;
        public int IncludeExpireTimeMax;
		
	}
}
