/*
 * Reads and writes the app's persistent values through SharedPreferences, with one private file
 * per group. The typed get/set helpers open the file by name on each call and commit
 * synchronously, and every named getter and setter builds on them with a fixed key and default.
 * ManagerConfig fills the Config file through the setters and sets HaveLoadedConfig. Location and
 * geocode records are written as groups of keys and read back as null when their coordinates are
 * absent. clearAll empties all four files.
 */
package com.sollavel.liban;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * Values kept on the device in SharedPreferences files: the settings loaded from the server
 * ("Config"), the last location fix and reverse geocode result ("PrevLocation"), the local
 * user ("UserInfo"), and small flags ("Misc"). Subclasses add their own settings with
 * get_SharedPreferences / set_SharedPreferences.
 */
public class UtilLocalStoredConfig
{
	static final String LogTag = UtilLocalStoredConfig.class.getSimpleName();

	/**
	 * Data lives under these file names, so renaming one makes its stored values read as defaults.
	 */
	public static final String FileConfig = "Config";
	public static final String FileMisc = "Misc";
	public static final String FilePrevLocation = "PrevLocation";
	public static final String FileUserInfo = "UserInfo";

	/** A location fix as stored: degrees, and time in milliseconds when it was received. */
	public static class MyLocationInfo
	{
		public double latitude;
		public double longitude;
		public long time;
	}///struct end

	/** A reverse geocode result as stored: the point, its region names, and time in milliseconds. */
	public static class ReverseGeoCodeInfo
	{
		public double latitude;
		public double longitude;
		public String province;
		public String city;
		public String district;
		public long time;
	}///struct end


	//-- SharedPreferences helpers

	public static int get_SharedPreferences(Context ctx, String fileName, String key, int dfltVal)
	{
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Reading a key that was stored with another type throws ClassCastException, so each key
		// must always be written with the same type.
		return sp.getInt(key, dfltVal);
	}
	/**
	 * The setters take the value before the key, the reverse of the getters.
	 */
	public static void set_SharedPreferences(Context ctx, String fileName, int val, String key)
	{
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// commit finishes the write to disk before returning, so the caller waits for the I/O.
		sp.edit().putInt(key, val).commit();
	}

	public static boolean get_SharedPreferences(Context ctx, String fileName, String key, boolean dfltVal)
	{
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getBoolean(key, dfltVal);
	}
	public static void set_SharedPreferences(Context ctx, String fileName, boolean val, String key)
	{
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, val).commit();
	}

	public static long get_SharedPreferences(Context ctx, String fileName, String key, long dfltVal)
	{
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getLong(key, dfltVal);
	}
	public static void set_SharedPreferences(Context ctx, String fileName, long val, String key)
	{
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		sp.edit().putLong(key, val).commit();
	}

	public static String get_SharedPreferences(Context ctx, String fileName, String key, String dfltVal)
	{
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getString(key, dfltVal);
	}
	/** A null val removes the key. */
	public static void set_SharedPreferences(Context ctx, String fileName, String val, String key)
	{
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		sp.edit().putString(key, val).commit();
	}

	/** Removes every key of the file. */
	public static void clearSharedPreferencesFile(Context ctx, String fileName)
	{
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// clear removes every key of the file in one commit.
		sp.edit().clear().commit();
	}

	/**
	 * Empties the files of this class: loaded settings (so they read as defaults until the next
	 * load), flags, stored location and geocode, and the local user. The device id is kept.
	 */
	public static void clearAll(Context ctx)
	{
		// The "Device" file of Util2 is not in this list, so the device id survives.
		clearSharedPreferencesFile(ctx, FileConfig);
		clearSharedPreferencesFile(ctx, FileMisc);
		clearSharedPreferencesFile(ctx, FilePrevLocation);
		clearSharedPreferencesFile(ctx, FileUserInfo);
	}


	//-- settings loaded from the server; the defaults equal the server's values

	public static int get_GridRatio_Min(Context ctx)
	{
		// Defaults apply until the server's value is stored, and again after clearAll.
		return get_SharedPreferences(ctx, FileConfig, "GridRatio_Min", 8);
	}
	public static void set_GridRatio_Min(Context ctx, int val)
	{
		set_SharedPreferences(ctx, FileConfig, val, "GridRatio_Min");
	}

	public static int get_GridRatio_Max(Context ctx)
	{
		return get_SharedPreferences(ctx, FileConfig, "GridRatio_Max", 1024);
	}
	public static void set_GridRatio_Max(Context ctx, int val)
	{
		set_SharedPreferences(ctx, FileConfig, val, "GridRatio_Max");
	}

	/** Most things shown on the map at once. */
	public static int get_SingleBatchCountLimit_ShowInBdMap(Context ctx)
	{
		return get_SharedPreferences(ctx, FileConfig, "SingleBatchCountLimit_ShowInBdMap", 200);
	}
	public static void set_SingleBatchCountLimit_ShowInBdMap(Context ctx, int val)
	{
		set_SharedPreferences(ctx, FileConfig, val, "SingleBatchCountLimit_ShowInBdMap");
	}

	/** Page size of the server's lists. */
	public static int get_ServerSingleBatchCountLimit(Context ctx)
	{
		return get_SharedPreferences(ctx, FileConfig, "ServerSingleBatchCountLimit", 20);
	}
	public static void set_ServerSingleBatchCountLimit(Context ctx, int val)
	{
		set_SharedPreferences(ctx, FileConfig, val, "ServerSingleBatchCountLimit");
	}

	/** Interval of location updates in milliseconds. */
	public static int get_LocateFrequencySpan(Context ctx)
	{
		// 5000 ms is one update every 5 s.
		return get_SharedPreferences(ctx, FileConfig, "LocateFrequencySpan", 5000);
	}
	public static void set_LocateFrequencySpan(Context ctx, int val)
	{
		set_SharedPreferences(ctx, FileConfig, val, "LocateFrequencySpan");
	}

	/** Distance in metres within which a stored reverse geocode result is reused. */
	public static int get_VeryNearDistance_ReverseGeo_Reuse(Context ctx)
	{
		return get_SharedPreferences(ctx, FileConfig, "VeryNearDistance_ReverseGeo_Reuse", 100);
	}
	public static void set_VeryNearDistance_ReverseGeo_Reuse(Context ctx, int val)
	{
		set_SharedPreferences(ctx, FileConfig, val, "VeryNearDistance_ReverseGeo_Reuse");
	}

	/** Whether the server's settings have been loaded at least once since the last clearAll. */
	public static boolean get_HaveLoadedConfig(Context ctx)
	{
		// The flag lives in the Config file, so clearAll resets it and makes the next load a first
		// load.
		return get_SharedPreferences(ctx, FileConfig, "HaveLoadedConfig", false);
	}
	public static void set_HaveLoadedConfig(Context ctx, boolean val)
	{
		set_SharedPreferences(ctx, FileConfig, val, "HaveLoadedConfig");
	}


	//-- previous location fix

	public static MyLocationInfo genMyLocationInfoFromBDLocation(BDLocation location, long timeInMilliSec)
	{
		// location must not be null. The time comes from the caller, not from the fix.
		MyLocationInfo info = new MyLocationInfo();
		info.latitude = location.getLatitude();
		info.longitude = location.getLongitude();
		info.time = timeInMilliSec;
		return info;
	}

	public static void setPrevReceiveBdLocationInfo(Context ctx, MyLocationInfo info)
	{
		SharedPreferences sp = ctx.getSharedPreferences(FilePrevLocation, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A null info removes all three keys in one commit.
		if (info == null) {
			editor.remove("MyLoc_latitude").remove("MyLoc_longitude").remove("MyLoc_time");
		} else {
			// Doubles are kept as text because SharedPreferences has no double type.
			// String.valueOf keeps full precision, for example 39.915 becomes "39.915".
			editor.putString("MyLoc_latitude", String.valueOf(info.latitude));
			editor.putString("MyLoc_longitude", String.valueOf(info.longitude));
			editor.putLong("MyLoc_time", info.time);
		}
		editor.commit();
	}

	/** null when no fix has been stored. */
	public static MyLocationInfo getPrevReceiveBdLocationInfo(Context ctx)
	{
		SharedPreferences sp = ctx.getSharedPreferences(FilePrevLocation, Context.MODE_PRIVATE);
		String latStr = sp.getString("MyLoc_latitude", null);
		String lonStr = sp.getString("MyLoc_longitude", null);
		// Both coordinates must be present. A missing time reads as 0.
		if (latStr == null || lonStr == null) {
			return null;
		}
		MyLocationInfo info = new MyLocationInfo();
		// A stored value that is not numeric throws NumberFormatException here.
		info.latitude = Double.parseDouble(latStr);
		info.longitude = Double.parseDouble(lonStr);
		info.time = sp.getLong("MyLoc_time", 0L);
		return info;
	}


	//-- previous reverse geocode result

	/**
	 * The point is the result's location; the names come from its address detail (null when the
	 * result has none).
	 */
	public static ReverseGeoCodeInfo genReverseGeoCodeInfoFromReverseGeoCodeResult(ReverseGeoCodeResult result, long timeInMilliSec)
	{
		ReverseGeoCodeInfo info = new ReverseGeoCodeInfo();
		LatLng loc = result.getLocation();
		// Without a location, latitude and longitude stay 0.0, and the setter stores them like any
		// other point.
		if (loc != null) {
			info.latitude = loc.latitude;
			info.longitude = loc.longitude;
		}
		if (result.getAddressDetail() != null) {
			info.province = result.getAddressDetail().province;
			info.city = result.getAddressDetail().city;
			info.district = result.getAddressDetail().district;
		}
		info.time = timeInMilliSec;
		return info;
	}

	public static void setPrevReverseGeoCodeInfo(Context ctx, ReverseGeoCodeInfo info)
	{
		SharedPreferences sp = ctx.getSharedPreferences(FilePrevLocation, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (info == null) {
			// All six keys are removed together, so the getter then returns null.
			editor.remove("Geo_latitude").remove("Geo_longitude").remove("Geo_province")
				.remove("Geo_city").remove("Geo_district").remove("Geo_time");
		} else {
			editor.putString("Geo_latitude", String.valueOf(info.latitude));
			editor.putString("Geo_longitude", String.valueOf(info.longitude));
			// A null name passed to putString removes that key, and it reads back as null.
			editor.putString("Geo_province", info.province);
			editor.putString("Geo_city", info.city);
			editor.putString("Geo_district", info.district);
			editor.putLong("Geo_time", info.time);
		}
		editor.commit();
	}

	/** null when no result has been stored. */
	public static ReverseGeoCodeInfo getPrevReverseGeoCodeInfo(Context ctx)
	{
		SharedPreferences sp = ctx.getSharedPreferences(FilePrevLocation, Context.MODE_PRIVATE);
		String latStr = sp.getString("Geo_latitude", null);
		String lonStr = sp.getString("Geo_longitude", null);
		// As with the fix, both coordinates are required, and the other fields fall back to null
		// or 0.
		if (latStr == null || lonStr == null) {
			return null;
		}
		ReverseGeoCodeInfo info = new ReverseGeoCodeInfo();
		info.latitude = Double.parseDouble(latStr);
		info.longitude = Double.parseDouble(lonStr);
		info.province = sp.getString("Geo_province", null);
		info.city = sp.getString("Geo_city", null);
		info.district = sp.getString("Geo_district", null);
		info.time = sp.getLong("Geo_time", 0L);
		return info;
	}


	//-- local user

	/** The stored user, logged in or not (loginState 0); null when no user is stored. */
	public static Model2.LocalUserInfo getUserInfo(Context ctx)
	{
		SharedPreferences sp = ctx.getSharedPreferences(FileUserInfo, Context.MODE_PRIVATE);
		// The presence of UserId decides whether a user exists. clearForLogout does not remove it,
		// so after logout this still returns the user with loginState 0, and only clearAll makes
		// it null.
		if (!sp.contains("UserId")) {
			return null;
		}
		Model2.LocalUserInfo info = new Model2.LocalUserInfo();
		info.UserId = sp.getLong("UserId", 0L);
		info.Mobile = sp.getString("Mobile", null);
		info.RelateWay = sp.getString("RelateWay", null);
		info.loginState = sp.getInt("loginState", 0);
		info.saveTimeInMilliSec = sp.getLong("saveTimeInMilliSec", 0L);
		return info;
	}

	/** Stores the user as given (saveTimeInMilliSec included); null logs the stored user out. */
	public static void setUserInfo(Context ctx, Model2.LocalUserInfo info)
	{
		if (info == null) {
			// A null user does not erase the stored data; only loginState is reset.
			clearForLogout(ctx);
			return;
		}
		SharedPreferences sp = ctx.getSharedPreferences(FileUserInfo, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// All five fields are written in a single edit and commit.
		editor.putLong("UserId", info.UserId);
		editor.putString("Mobile", info.Mobile);
		editor.putString("RelateWay", info.RelateWay);
		editor.putInt("loginState", info.loginState);
		editor.putLong("saveTimeInMilliSec", info.saveTimeInMilliSec);
		editor.commit();
	}

	/** Marks the stored user as logged out (loginState 0), keeping UserId, Mobile and RelateWay. */
	public static void clearForLogout(Context ctx)
	{
		// Only loginState is changed; UserId, Mobile, RelateWay and saveTimeInMilliSec all stay as
		// they were.
		set_SharedPreferences(ctx, FileUserInfo, 0, "loginState");
	}

	/**
	 * The stored user's id, 0 when none is stored. With onlyLoggedIn, also 0 when the stored user
	 * is not marked as logged in (loginState 0).
	 */
	public static long getLocalUserId(Context ctx, boolean onlyLoggedIn)
	{
		SharedPreferences sp = ctx.getSharedPreferences(FileUserInfo, Context.MODE_PRIVATE);
		// Any non-zero loginState counts as logged in. After logout, getLocalUserId(ctx, false)
		// still returns the old id, while getLocalUserId(ctx, true) returns 0.
		if (onlyLoggedIn && sp.getInt("loginState", 0) == 0) {
			return 0L;
		}
		return sp.getLong("UserId", 0L);
	}
}///class end
