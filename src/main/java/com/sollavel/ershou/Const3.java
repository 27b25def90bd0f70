package com.sollavel.ershou;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.sollavel.liban.Const2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Const3 extends Const2
{
	/** map marker for a thing whose expire time has passed */
	public static BitmapDescriptor BitmapDescriptorPlaceInvalid = BitmapDescriptorFactory.fromResource(R.drawable.icon_place_invalid);

	/**
	 * How new a thing is, 10 = brand new down to 1; OldLevel_descrptions is parallel (same
	 * length, same order). A larger level is newer.
	 */
	public static final int[] OldLevel_values = {10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
	public static final String[] OldLevel_descrptions = {
		"全新", "九成新", "八成新", "七成新", "六成新",
		"五成新", "四成新", "三成新", "二成新", "一成新"};

	/** the same levels for the search setting, led by 0 = no bound */
	public static final int[] OldLevel_values_forSearch = {0, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
	public static final String[] OldLevel_descrptions_forSearch = {
		"不限", "全新", "九成新", "八成新", "七成新", "六成新",
		"五成新", "四成新", "三成新", "二成新", "一成新"};

	/**
	 * The numeric columns of tables Thing (Model3.Thing with its MongoBaseStruct fields) and
	 * GridRegionThing (Model3.GridRegionThing), by the Java type of their field. Rows read from
	 * the database get these columns as Integer, Long or Double; all others stay strings.
	 */
	public static final Set<String> setIntField = new HashSet<String>(Arrays.asList(
		// Thing
		"IsDeleted", "SaleRent", "OldLevel", "IfHaveInvoice", "IfHaveOriginBox",
		// GridRegionThing
		"itemCount", "canLoadMore",
		"IncludePriceMin", "IncludePriceMax", "onlyHaveInvoice",
		"OldLevelMin", "IncludeOldLevelMin", "OldLevelMax", "IncludeOldLevelMax", "onlyHaveOriginBox",
		"onlyNotExpire", "IncludeExpireTimeMin", "IncludeExpireTimeMax"
		));
	public static final Set<String> setLongField = new HashSet<String>(Arrays.asList(
		// Thing
		"MgIdLong", "CrtAt", "UserId", "ExpireTime", "Price",
		// GridRegionThing
		"createTimeInMilliSec", "PriceMin", "PriceMax", "ExpireTimeMin", "ExpireTimeMax"
		));
	public static final Set<String> setDoubleField = new HashSet<String>(Arrays.asList(
		// Thing
		"Longitude", "Latitude",
		// GridRegionThing
		"centerLon", "centerLat", "westLng", "southLat", "eastLng", "northLat"
		));
}///class end
