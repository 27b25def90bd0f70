/*
 * Fetches the server's settings and writes the ones this library knows into the device's stored
 * config. loadConfigToLocalBus_sync gets the reply through ManagerHttp.sendGetAndParseData, passes
 * every key through the overridable loadSingleConfig, and only then sets the HaveLoadedConfig flag
 * that firstLoad is derived from. A subclass adds its app's keys by handling them in
 * loadSingleConfig and falling back to super for the rest.
 */
package com.sollavel.liban;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jpitLibjv.UtilStruct;

/**
 * Loads the server's settings into the device's stored config. Subclasses take the keys of
 * their app by overriding loadSingleConfig.
 */
public class ManagerConfig {
	static final String LogTag = ManagerConfig.class.getSimpleName();

	public ManagerConfig() {
	}

	/**
	 * Runs on a background thread: GET HostNameServer/config/getAll, then each key and value (as
	 * text) goes to loadSingleConfig. On success every key has been handed over and the stored
	 * flag notes that config was loaded once. A reply without success gives succeeded=false with
	 * the reply in data; an exception (network, bad value) gives succeeded=false with err.
	 */
	@SuppressWarnings("unchecked")
	public UtilStruct.BoolActionInfo loadConfigToLocalBus_sync(Context ctx) {
		UtilStruct.BoolActionInfo actInfo = new UtilStruct.BoolActionInfo();
		try {
			Map<String, Object> mapParams = new HashMap<String, Object>();
			mapParams.put("VersionToCheck", Config2.VersionToCheck);
			mapParams.put("VersionTypeToCheck", Config2.VersionTypeToCheck);
			Map<String, Object> hmHttpRet = ManagerHttp.sendGetAndParseData(ctx,
					Config2.HostNameServer + "/config/getAll", mapParams, true);
			// A reply counts as usable only when success is Boolean true and config is a Map. A
			// reply with success true but config missing or of another type takes the failure path
			// too, with the whole reply in data.
			if (hmHttpRet == null || !Boolean.TRUE.equals(hmHttpRet.get("success"))
					|| !(hmHttpRet.get("config") instanceof Map)) {
				actInfo.succeeded = false;
				actInfo.data = hmHttpRet;
				return actInfo;
			}
			Map<String, Object> cfg = (Map<String, Object>) hmHttpRet.get("config");
			// firstLoad is read once before the loop and the flag is set only after it, so every
			// key in this pass sees the same value. If any key throws, the flag stays unset, and
			// the next load is again a first load.
			boolean firstLoad = !UtilLocalStoredConfig.get_HaveLoadedConfig(ctx);
			for (Map.Entry<String, Object> entry : cfg.entrySet()) {
				String cfgKey = entry.getKey();
				Object val = entry.getValue();
				// A JSON integer reaches here as Integer, so 8 becomes "8" for Integer.parseInt. A
				// JSON null becomes a null string, and the int keys reject it with
				// NumberFormatException.
				String cfgValStr = (val == null) ? null : String.valueOf(val);
				boolean dealed = loadSingleConfig(ctx, cfgKey, cfgValStr, firstLoad);
				if (!dealed) {
					Log.d(LogTag, "config key not used: " + cfgKey + "=" + cfgValStr);
				}
			}
			// This line is reached only when every key was handed over without an exception.
			UtilLocalStoredConfig.set_HaveLoadedConfig(ctx, true);
			actInfo.succeeded = true;
			actInfo.data = cfg;
		} catch (RuntimeException e) {
			Log.e(LogTag, "loadConfigToLocalBus_sync failed", e);
			actInfo.succeeded = false;
			actInfo.err = e;
		}
		return actInfo;
	}

	/**
	 * Stores the library's own keys (all int) and returns true for them; other keys give false.
	 * firstLoad is true when config has never been loaded on this device (since the last
	 * clearAll). A non-numeric value throws NumberFormatException.
	 */
	protected boolean loadSingleConfig(Context ctx, String cfgKey, String cfgValStr, boolean firstLoad) {
		// Each key is handled on its own, so keys stored before a failing key stay stored.
		boolean dealed = true;
		if ("GridRatio_Min".equals(cfgKey)) {
			UtilLocalStoredConfig.set_GridRatio_Min(ctx, Integer.parseInt(cfgValStr));
		} else if ("GridRatio_Max".equals(cfgKey)) {
			UtilLocalStoredConfig.set_GridRatio_Max(ctx, Integer.parseInt(cfgValStr));
		} else if ("SingleBatchCountLimit_ShowInBdMap".equals(cfgKey)) {
			UtilLocalStoredConfig.set_SingleBatchCountLimit_ShowInBdMap(ctx, Integer.parseInt(cfgValStr));
		} else if ("ServerSingleBatchCountLimit".equals(cfgKey)) {
			UtilLocalStoredConfig.set_ServerSingleBatchCountLimit(ctx, Integer.parseInt(cfgValStr));
		} else if ("LocateFrequencySpan".equals(cfgKey)) {
			UtilLocalStoredConfig.set_LocateFrequencySpan(ctx, Integer.parseInt(cfgValStr));
		} else if ("VeryNearDistance_ReverseGeo_Reuse".equals(cfgKey)) {
			UtilLocalStoredConfig.set_VeryNearDistance_ReverseGeo_Reuse(ctx, Integer.parseInt(cfgValStr));
		} else {
			dealed = false;
		}
		return dealed;
	}
}
