/*
 * Extends the config loader with four thing-specific integer keys, each parsed and saved to local
 * stored config. Keys the parent handles stay with it, and unknown keys return false.
 */
package com.sollavel.ershou;

import android.content.Context;
import android.util.Log;

import com.sollavel.liban.ManagerConfig;

public class ManagerConfig3 extends ManagerConfig{
	final static String LogTag = ManagerConfig3.class.getSimpleName();
	
	@Override
	protected boolean loadSingleConfig(Context ctx, String cfgKey, String cfgValStr, boolean firstLoad){
		Log.d(LogTag,"ManagerConfig3.loadSingleConfig enter");
		// The parent gets first claim, and only keys it leaves unhandled are checked here.
		boolean dealed = super.loadSingleConfig(ctx, cfgKey, cfgValStr, firstLoad);
		if(!dealed){

			if("FetchCacheGrid_RadiusLimit_thing".equals(cfgKey)){
				// A non-integer value throws NumberFormatException, which propagates out of the
				// loader.
				int iVal = Integer.parseInt(cfgValStr);
				UtilLocalStoredConfig3.set_FetchCacheGrid_RadiusLimit_thing(ctx, iVal);
				dealed = true;
	
			}
			else if ("FreshTimeSpan_thing".equals(cfgKey)) {
				int iVal = Integer.parseInt(cfgValStr);
				UtilLocalStoredConfig3.set_FreshTimeSpan_thing(ctx, iVal);
				dealed = true;
			}
			else if ("CacheTimeSpan_thing".equals(cfgKey)) {
				int iVal = Integer.parseInt(cfgValStr);
				UtilLocalStoredConfig3.set_CacheTimeSpan_thing(ctx, iVal);
				dealed = true;
			}
			else if ("TimeRoundToMinuteUnit_thing".equals(cfgKey)) {
				int iVal = Integer.parseInt(cfgValStr);
				UtilLocalStoredConfig3.set_TimeRoundToMinuteUnit_thing(ctx, iVal);
				dealed = true;
			}
		}
		return dealed;
	}
}
