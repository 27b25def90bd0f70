/*
 * Static helpers used across the library. CollectionToJSONArray and toJsonValue write lists of
 * maps to JSON. JsonToMapList, fromJsonValue and jsonObjectToMap read them back, and the
 * _javaTypes_ hint object keeps Long and Double types across the round trip. ManagerHttp also uses
 * jsonObjectToMap to parse server replies. The other helpers are independent and keep no state,
 * apart from the "Device" preferences file that holds the fallback device id.
 */
package com.sollavel.liban;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * General helpers of the library: int flags, device id, network state, formatting, copying maps
 * into ContentValues, and JSON conversion of map lists.
 */
public class Util2 {
	static final String LogTag = Util2.class.getSimpleName();

	/** A login is taken as still valid for this long after it was saved. */
	public static final long SessionTimeSpanInMilliSec = 30L * 60 * 1000;

	/**
	 * Key that CollectionToJSONArray adds to each JSON object to remember which values were Long
	 * ("L") or Double ("D"), because JSON text loses that (a Double 116.0 is written as 116 and a
	 * small Long reads back as Integer). JsonToMapList reads and drops it.
	 */
	static final String JsonTypeHintKey = "_javaTypes_";

	/**
	 * This file is separate from UtilLocalStoredConfig's files, so its clearAll leaves the
	 * fallback id in place.
	 */
	static final String DevicePrefFile = "Device";
	static final String DevicePrefKeyId = "DeviceUniqueId";

	/** 0 is false, any other value true. */
	public static boolean getBoolFromFieldBool(int fieldBool) {
		// Any non-zero value counts as true, so 2 and -1 both give true.
		return fieldBool != 0;
	}

	/** true gives 1, false gives 0. */
	public static int getFieldBoolFromBool(boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * The device's ANDROID_ID; when the system has none, a random UUID created once and kept in
	 * the "Device" preferences file (which clearAll does not touch), so the id stays the same.
	 */
	public static synchronized String getAndroidUniqueID(Context ctx) {
		// The method is synchronized, so concurrent callers in this process run one at a time and
		// only one UUID is created and stored when none exists yet.
		String id = null;
		try {
			id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (RuntimeException e) {
			id = null;
		}
		// A blank id such as "  " counts as none and leads to the fallback.
		if (id != null && id.trim().length() > 0) {
			return id;
		}
		SharedPreferences sp = ctx.getSharedPreferences(DevicePrefFile, Context.MODE_PRIVATE);
		id = sp.getString(DevicePrefKeyId, null);
		if (id == null || id.length() == 0) {
			id = UUID.randomUUID().toString();
			// commit finishes the write before returning, so the id is saved before any caller
			// sees it.
			sp.edit().putString(DevicePrefKeyId, id).commit();
		}
		return id;
	}

	/** True when there is an active network and it is connected. */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** Hands the url to the device's browser (ACTION_VIEW). */
	public static void openBrowserInDevice(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK. Without it, startActivity from an application or service context
		// fails.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/**
	 * The string resource, formatted with params when there are any; without params the text is
	 * returned as it is (so a literal % in it is kept).
	 */
	public static String getStringFromIdWithParams(Context ctx, int resId, Object... params) {
		if (params == null || params.length == 0) {
			return ctx.getString(resId);
		}
		// With params, the text goes through String.format rules, so a literal percent sign must
		// be written as %% in the resource.
		return ctx.getString(resId, params);
	}

	/** "yyyy-MM-dd HH:mm" in the device's time zone; null gives "". */
	public static String getDateFormatToMinute(Context ctx, Date dt) {
		if (dt == null) {
			return "";
		}
		// A new formatter is made on each call, so there is no shared SimpleDateFormat between
		// threads. Locale.US keeps the digits ASCII, and the time zone is the device default.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		return fmt.format(dt);
	}

	/** timeInMilliSec since the epoch, formatted as "yyyy-MM-dd HH:mm". */
	public static String getDateFormatToMinute(Context ctx, long timeInMilliSec) {
		return getDateFormatToMinute(ctx, new Date(timeInMilliSec));
	}

	/** True while less than 30 minutes have passed since saveTimeInMilliSec. */
	public static boolean isInSession(long saveTimeInMilliSec) {
		long now = new Date().getTime();
		// A save time of 0 or less is never in session. For a save at 10:00:00, the result is
		// still true at 10:29:59 and false from 10:30:00, where the difference equals 1,800,000
		// and is not less than it. A save time later than now gives a negative difference, which
		// also counts as in session.
		return saveTimeInMilliSec > 0 && now - saveTimeInMilliSec < SessionTimeSpanInMilliSec;
	}

	public static void setDataFromHashMapToContentValues(Map<String, Object> map, ContentValues values) {
		// The cast picks the List overload; a bare null would be ambiguous between String[] and
		// List.
		setDataFromHashMapToContentValues(map, values, (List<String>) null);
	}

	public static void setDataFromHashMapToContentValues(Map<String, Object> map, ContentValues values, String[] exceptKeys) {
		// The array is wrapped as a list, so exclusion uses List.contains, which compares by
		// equals.
		List<String> keys = exceptKeys == null ? null : Arrays.asList(exceptKeys);
		setDataFromHashMapToContentValues(map, values, keys);
	}

	/**
	 * Puts each entry of map into values with the value's own Java type (Integer, Long, Double,
	 * String, Boolean, ...), null as putNull. Keys in exceptKeys are left out, and so are values
	 * that a column cannot hold (lists and maps). Any other object is put as its text.
	 */
	public static void setDataFromHashMapToContentValues(Map<String, Object> map, ContentValues values, List<String> exceptKeys) {
		if (map == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			if (exceptKeys != null && exceptKeys.contains(key)) {
				continue;
			}
			Object val = entry.getValue();
			if (val == null) {
				values.putNull(key);
			} else if (val instanceof Integer) {
				values.put(key, (Integer) val);
			} else if (val instanceof Long) {
				values.put(key, (Long) val);
			} else if (val instanceof Double) {
				values.put(key, (Double) val);
			} else if (val instanceof String) {
				values.put(key, (String) val);
			} else if (val instanceof Boolean) {
				values.put(key, (Boolean) val);
			} else if (val instanceof Float) {
				values.put(key, (Float) val);
			} else if (val instanceof Short) {
				values.put(key, (Short) val);
			} else if (val instanceof Byte) {
				values.put(key, (Byte) val);
			} else if (val instanceof byte[]) {
				values.put(key, (byte[]) val);
			} else if (val instanceof Collection || val instanceof Map || val.getClass().isArray()) {
				// not storable in a column
			} else {
				// Any other type is stored as its text, so a Character 'x' becomes "x" and an enum
				// becomes its name.
				values.put(key, val.toString());
			}
		}
	}

	/**
	 * Turns a list of maps (nested maps and lists too) into a JSONArray. Each object also gets
	 * the key _javaTypes_ naming its Long and Double values, so that JsonToMapList gives back the
	 * same types.
	 */
	public static JSONArray CollectionToJSONArray(Collection<?> coll) {
		// coll must not be null. toJsonValue would return JSONObject.NULL, and this cast would
		// throw ClassCastException.
		return (JSONArray) toJsonValue(coll);
	}

	/**
	 * Turns a JSONArray (of objects) into a list of HashMaps: integers that fit int become
	 * Integer, larger ones Long, decimals Double, JSON null null; the _javaTypes_ key written by
	 * CollectionToJSONArray restores Long and Double values and is dropped.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> JsonToMapList(JSONArray jsonAry) {
		// A null array gives null, not an empty list.
		if (jsonAry == null) {
			return null;
		}
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < jsonAry.length(); i++) {
			Object item = fromJsonValue(jsonAry.opt(i));
			// The cast is unchecked. A non-object element such as a number is added as it is and
			// fails only where a caller uses it as a Map, and a JSON null becomes a null entry.
			list.add((Map<String, Object>) item);
		}
		return list;
	}

	/** JSON value (as org.json gives it) to HashMap / ArrayList / Integer / Long / Double / String / Boolean / null. */
	static Object fromJsonValue(Object v) {
		// Both Java null and org.json's NULL sentinel come out as null.
		if (v == null || v == JSONObject.NULL) {
			return null;
		}
		if (v instanceof JSONObject) {
			return jsonObjectToMap((JSONObject) v);
		}
		if (v instanceof JSONArray) {
			JSONArray ary = (JSONArray) v;
			ArrayList<Object> list = new ArrayList<Object>(ary.length());
			for (int i = 0; i < ary.length(); i++) {
				list.add(fromJsonValue(ary.opt(i)));
			}
			return list;
		}
		if (v instanceof Number) {
			Number n = (Number) v;
			if (v instanceof Integer || v instanceof Long || v instanceof Double) {
				return v;
			}
			// A Float is widened to Double, so callers only ever see Double for decimals.
			if (v instanceof Float) {
				return Double.valueOf(n.doubleValue());
			}
			// Other Number types are narrowed through longValue, so any fraction is dropped. 7
			// gives Integer 7, and 5000000000, being above Integer.MAX_VALUE, gives Long.
			long l = n.longValue();
			if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
				return Integer.valueOf((int) l);
			}
			return Long.valueOf(l);
		}
		return v;
	}

	static HashMap<String, Object> jsonObjectToMap(JSONObject jo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Hints are read before the loop. If _javaTypes_ holds something that is not an object,
		// hints is null and the key is kept as an ordinary entry.
		JSONObject hints = jo.optJSONObject(JsonTypeHintKey);
		Iterator<String> it = jo.keys();
		while (it.hasNext()) {
			String key = it.next();
			if (hints != null && JsonTypeHintKey.equals(key)) {
				continue;
			}
			Object val = fromJsonValue(jo.opt(key));
			// Hints change only numeric values. {"a":5,"_javaTypes_":{"a":"L"}} gives Long 5
			// instead of Integer 5, and {"b":116,"_javaTypes_":{"b":"D"}} gives Double 116.0.
			if (hints != null && val instanceof Number) {
				String hint = hints.optString(key, "");
				if ("L".equals(hint)) {
					val = Long.valueOf(((Number) val).longValue());
				} else if ("D".equals(hint)) {
					val = Double.valueOf(((Number) val).doubleValue());
				}
			}
			map.put(key, val);
		}
		return map;
	}

	static Object toJsonValue(Object v) {
		try {
			if (v == null) {
				return JSONObject.NULL;
			}
			if (v instanceof Map) {
				Map<?, ?> map = (Map<?, ?>) v;
				JSONObject jo = new JSONObject();
				// Each nested map gets its own hint object, and it is attached only when
				// non-empty, so maps of ints and strings produce plain JSON.
				JSONObject hints = new JSONObject();
				for (Map.Entry<?, ?> entry : map.entrySet()) {
					// Keys go through String.valueOf, so an Integer key 1 comes back as the String
					// "1". If two keys give the same text, the later entry overwrites the earlier
					// one.
					String key = String.valueOf(entry.getKey());
					Object val = entry.getValue();
					jo.put(key, toJsonValue(val));
					if (val instanceof Long) {
						hints.put(key, "L");
					} else if (val instanceof Double || val instanceof Float) {
						hints.put(key, "D");
					}
				}
				if (hints.length() > 0) {
					jo.put(JsonTypeHintKey, hints);
				}
				return jo;
			}
			if (v instanceof Collection) {
				JSONArray ary = new JSONArray();
				for (Object item : (Collection<?>) v) {
					ary.put(toJsonValue(item));
				}
				return ary;
			}
			// Object arrays are treated like lists. Primitive arrays such as int[] are not
			// Object[] and fall through to toString.
			if (v instanceof Object[]) {
				return toJsonValue(Arrays.asList((Object[]) v));
			}
			if (v instanceof Float) {
				return Double.valueOf(((Float) v).doubleValue());
			}
			if (v instanceof Number || v instanceof Boolean || v instanceof String) {
				return v;
			}
			return v.toString();
		} catch (JSONException e) {
			// JSONObject.put throws JSONException for NaN or infinite doubles, and that is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
