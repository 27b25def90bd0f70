/*
 * Reads and writes this app's settings in Android SharedPreferences. Simple values go through the
 * parent's get_SharedPreferences and set_SharedPreferences helpers, which take the file name and a
 * default. The search filter is stored key by key in its own "SearchSetting_thing" file. clearAll
 * empties both the parent's stores and that file.
 */
package com.sollavel.ershou;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollavel.liban.Config2;
import com.sollavel.liban.UtilLocalStoredConfig;

public class UtilLocalStoredConfig3 extends UtilLocalStoredConfig // extend for get_SharedPreferences()
{
	static final String LogTag = UtilLocalStoredConfig.class.getSimpleName(  );
	
	
	
	public static int get_GridRatio_thing ( Context ctx   )
	{			
		// When nothing is stored yet this returns Config2.GridRatio_Default. The setter passes the
		// value before the key, matching the parent's argument order.
		return get_SharedPreferences( ctx ,"Config" , "GridRatio_thing" , Config2.GridRatio_Default); 
	}	
	public static void set_GridRatio_thing ( Context ctx  , int val )
	{	
		set_SharedPreferences( ctx , "Config" , val , "GridRatio_thing"  ) ;
	}
	
	
	
	/**
	 * Each field gets its own key, with these defaults when the key is absent: the strings get "",
	 * PriceMin and PriceMax get -1, onlyNotExpire gets 1, and every other number gets 0. So a
	 * fresh install shows only things that have not expired.
	 */
	public static UtilStruct3.SearchSetting_thing get_SearchSetting_thing( Context ctx )
	{
		UtilStruct3.SearchSetting_thing ssObj = new UtilStruct3.SearchSetting_thing() ;
		SharedPreferences sharedPref = ctx.getSharedPreferences("SearchSetting_thing", Context.MODE_PRIVATE );
		String key="";
		key="TypePath";				ssObj.TypePath = sharedPref.getString( key , "" );
		key="Title";				ssObj.Title = sharedPref.getString( key , "" );
		key="keyword";				ssObj.keyword = sharedPref.getString( key , "" );			
		
		key="SaleRent";				ssObj.SaleRent = sharedPref.getInt(key, 0 );
		key="PriceMin";				ssObj.PriceMin = sharedPref.getLong(key, -1  );
		key="IncludePriceMin";		ssObj.IncludePriceMin = sharedPref.getInt(key, 0 );
		key="PriceMax";				ssObj.PriceMax = sharedPref.getLong(key, -1  );
		key="IncludePriceMax";		ssObj.IncludePriceMax = sharedPref.getInt(key, 0 );
	   
		
		
		
		
		key="onlyHaveInvoice";				ssObj.onlyHaveInvoice = sharedPref.getInt(key, 0 );
		key="OldLevelMin";				ssObj.OldLevelMin = sharedPref.getInt(key, 0 );
		key="IncludeOldLevelMin";		ssObj.IncludeOldLevelMin = sharedPref.getInt(key, 0 );
		key="OldLevelMax";				ssObj.OldLevelMax = sharedPref.getInt(key, 0 );
		key="IncludeOldLevelMax";		ssObj.IncludeOldLevelMax = sharedPref.getInt(key, 0 );
		key="onlyHaveOriginBox";				ssObj.onlyHaveOriginBox = sharedPref.getInt(key, 0 );
		
		key="onlyNotExpire";				ssObj.onlyNotExpire = sharedPref.getInt(key, 1 );
		key="ExpireTimeMin";				ssObj.ExpireTimeMin = sharedPref.getLong(key, 0L  );
		key="IncludeExpireTimeMin";				ssObj.IncludeExpireTimeMin = sharedPref.getInt(key,  0 );
		key="ExpireTimeMax";				ssObj.ExpireTimeMax = sharedPref.getLong(key, 0L  );
		key="IncludeExpireTimeMax";				ssObj.IncludeExpireTimeMax = sharedPref.getInt(key,  0 );
		
		
		return  ssObj;
	}///func end
	
	/**
	 * The keys and types here must match get_SearchSetting_thing one for one. A value saved with
	 * putLong but read with getInt would throw ClassCastException on the next read.
	 */
	public static void set_SearchSetting_thing(Context ctx,UtilStruct3.SearchSetting_thing ssObj )
	{
		SharedPreferences sharedPref = ctx.getSharedPreferences("SearchSetting_thing", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sharedPref.edit();
		String key="";
		key="TypePath";		editor.putString( key , ssObj.TypePath );
		key="Title";		editor.putString( key , ssObj.Title );
		key="keyword";		editor.putString( key , ssObj.keyword );
		
		key="SaleRent";				editor.putInt( key , ssObj.SaleRent );
		key="PriceMin";				editor.putLong( key , ssObj.PriceMin );
		key="IncludePriceMin";		editor.putInt( key , ssObj.IncludePriceMin );
		key="PriceMax";				editor.putLong( key , ssObj.PriceMax );
		key="IncludePriceMax";		editor.putInt( key , ssObj.IncludePriceMax );
		
		
		key="onlyHaveInvoice";				editor.putInt( key , ssObj.onlyHaveInvoice );
		key="OldLevelMin";				editor.putInt( key , ssObj.OldLevelMin );
		key="IncludeOldLevelMin";		editor.putInt( key , ssObj.IncludeOldLevelMin );
		key="OldLevelMax";				editor.putInt( key , ssObj.OldLevelMax );
		key="IncludeOldLevelMax";		editor.putInt( key , ssObj.IncludeOldLevelMax );
		key="onlyHaveOriginBox";				editor.putInt( key , ssObj.onlyHaveOriginBox );
		key="onlyNotExpire";				editor.putInt( key , ssObj.onlyNotExpire );
		key="ExpireTimeMin";				editor.putLong( key , ssObj.ExpireTimeMin );
		key="IncludeExpireTimeMin";				editor.putInt( key , ssObj.IncludeExpireTimeMin );
		key="ExpireTimeMax";				editor.putLong( key ,  ssObj.ExpireTimeMax	 );
		key="IncludeExpireTimeMax";				editor.putInt( key , ssObj.IncludeExpireTimeMax );
		

		 // commit writes to disk synchronously before returning, so a read right after this sees
		 // the new values. Its boolean result is not checked.
		 editor.commit();
		 
	}///func end
	

	
	public static int get_FetchCacheGrid_RadiusLimit_thing(Context ctx) 
	{
		// The default 20000 applies only until a value has been saved.
		return  get_SharedPreferences( ctx, "Config", "FetchCacheGrid_RadiusLimit_thing", 20000 );
	}
	public static void set_FetchCacheGrid_RadiusLimit_thing(Context ctx, int  val) 
	{
		set_SharedPreferences( ctx , "Config" , val , "FetchCacheGrid_RadiusLimit_thing"  ) ;
	}
	
	
	public static int get_FreshTimeSpan_thing(Context ctx) 
	{
		// The default is 5 when unset.
		return  get_SharedPreferences( ctx, "Config", "FreshTimeSpan_thing", 5 );
	}
	public static void set_FreshTimeSpan_thing(Context ctx, int  val) 
	{
		set_SharedPreferences( ctx , "Config" , val , "FreshTimeSpan_thing"  ) ;
	}
	
	
	public static int get_CacheTimeSpan_thing(Context ctx) 
	{
		// The default is 43200 when unset.
		return  get_SharedPreferences( ctx, "Config", "CacheTimeSpan_thing", 43200 );
	}
	public static void set_CacheTimeSpan_thing(Context ctx, int  val) 
	{
		set_SharedPreferences( ctx , "Config" , val , "CacheTimeSpan_thing"  ) ;
	}
	
	public static int get_TimeRoundToMinuteUnit_thing(Context ctx) 
	{
		// The default is 2 when unset.
		return  get_SharedPreferences( ctx, "Config", "TimeRoundToMinuteUnit_thing", 2 );
	}
	public static void set_TimeRoundToMinuteUnit_thing(Context ctx, int  val) 
	{
		set_SharedPreferences( ctx , "Config" , val , "TimeRoundToMinuteUnit_thing"  ) ;
	}
	
	
	public static boolean get_haveAgree_usage_aggrement_short_thing(Context ctx) 
	{
		// This flag lives in the "Misc" file, not "Config", and reads false until it is set.
		return  get_SharedPreferences( ctx, "Misc", "haveAgree_usage_aggrement_short_thing", false );
	}
	public static void set_haveAgree_usage_aggrement_short_thing(Context ctx, boolean  val) 
	{
		set_SharedPreferences( ctx , "Misc" , val , "haveAgree_usage_aggrement_short_thing"  ) ;
	}
	
	
	public static void clearSearchSetting( Context ctx) {
		// This clears every key in the search-setting file, not just one field.
		clearSharedPreferencesFile( ctx, "SearchSetting_thing") ;
	}///func end


	public static void clearAll( Context ctx) {
		
		// Static methods are not overridden, so the parent's clearAll is called by class name. The
		// search file is cleared after it.
		UtilLocalStoredConfig.clearAll( ctx) ;
		
		clearSearchSetting( ctx);
		
		
	}///func end


 
	
 
	
	
	
}///class end
