/*
 * Fetches listings ("things") from the backend over HTTP and mirrors them into the local database
 * through DataAccessDB3. The paged grid query builds its request from the locally stored search
 * setting and sends it. On success it replaces or extends the cached rows and the grid-region row
 * for the grid the server returns, then prunes old cached regions. Request and server failures
 * come back in the result map under Err, ErrMsg and ErrCode. The single-item calls send the device
 * id and report through a BoolActionInfo whose succeeded, data and err fields are set per outcome.
 */
package com.sollavel.ershou;

import android.app.Activity;
import android.util.Log;

import com.sollavel.liban.Config2;
import com.sollavel.liban.ManagerHttp;
import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilLocalStoredConfig;
import com.sollavel.liban.UtilStruct2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpitLibjv.Tool;
import jpitLibjv.UtilStruct;

public class DataAccessNetBackend3
{
	final static String LogTag = DataAccessNetBackend3.class.getSimpleName();

	/**
	 * Fetches one page of things around the given center; skipCnt is how many this grid already
	 * holds locally. 0 starts the grid over, and larger values append to the existing region row.
	 * On success the map holds GridRegionThing, GridRatio, bounds, SearchSetting and countNetGet;
	 * otherwise it holds Err, ErrMsg and/or ErrCode. Exceptions raised after the request, while
	 * writing the cache, are not caught here.
	 */
	public static HashMap<String, Object> getCoverSquare_thing_onePage(double centerLat, double centerLon, int skipCnt, final Activity ctx)
	{
		
		// Start time for the per-phase durations logged at exit.
		Date dtStart = new Date();
		UtilStruct3.SearchSetting_thing ssObj = UtilLocalStoredConfig3.get_SearchSetting_thing(ctx);
		int gridRatioLocalCfg = UtilLocalStoredConfig3.get_GridRatio_thing(ctx);
		int singleBatchCount = UtilLocalStoredConfig.get_ServerSingleBatchCountLimit(ctx);
		DataAccessDB3 dbCon = DataAccessDB3.getSingleton_2(ctx);
		// Page size equals the server batch limit, and canLoadMore below compares the page count
		// against it.
		int limit = singleBatchCount;
		
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("VersionToCheck", Config2.VersionToCheck);
		mapParams.put("VersionTypeToCheck", Config2.VersionTypeToCheck);
		mapParams.put("Skip", skipCnt);
		mapParams.put("Limit", limit);
		mapParams.put("Longitude",  centerLon);
		mapParams.put("Latitude",  centerLat);
		
		// Text filters are only sent when non-empty, so blank fields add no condition to the
		// query.
		if(!Tool.isStringEmpty(ssObj.Title)) {mapParams.put("Title",  ssObj.Title);}
		if(!Tool.isStringEmpty(ssObj.TypePath)) {mapParams.put("TypeStr",  ssObj.TypePath);}
		if(!Tool.isStringEmpty(ssObj.keyword)) {
			mapParams.put("KeywordStr",  ssObj.keyword);
		}
		mapParams.put("SaleRent",  ssObj.SaleRent);
		
		mapParams.put("PriceMin",  ssObj.PriceMin);
		mapParams.put("IncludePriceMin",  ssObj.IncludePriceMin);
		mapParams.put("PriceMax",  ssObj.PriceMax);
		mapParams.put("IncludePriceMax",  ssObj.IncludePriceMax);
		mapParams.put("NeedHaveInvoice",  ssObj.onlyHaveInvoice);

		mapParams.put("OldLevelMin",  ssObj.OldLevelMin);
		mapParams.put("IncludeOldLevelMin",  ssObj.IncludeOldLevelMin);
		mapParams.put("OldLevelMax",  ssObj.OldLevelMax);
		mapParams.put("IncludeOldLevelMax",  ssObj.IncludeOldLevelMax);
		mapParams.put("NeedHaveOriginBox",  ssObj.onlyHaveOriginBox);
		
        // With onlyNotExpire set, the lower expire bound is raised to the current time in seconds,
        // floored by Tool.floorTimeInSecToMinute to TimeRoundToMinuteUnit. A bound of 0 or one
        // earlier than that is replaced, and a later user bound is kept.
        long ExpireTimeMin = ssObj.ExpireTimeMin;
        if(Util2.getBoolFromFieldBool(ssObj.onlyNotExpire)){
            long nowInSec = (new Date().getTime())/1000;
            int TimeRoundToMinuteUnit = UtilLocalStoredConfig3.get_TimeRoundToMinuteUnit_thing(ctx);
            long floorNowInSec = Tool.floorTimeInSecToMinute(nowInSec, TimeRoundToMinuteUnit);
            if(ExpireTimeMin==0||ExpireTimeMin<floorNowInSec){
                ExpireTimeMin = floorNowInSec;
            }
        }
        // Written back so the returned SearchSetting carries the effective bound; the region row
        // below stores the same value.
        ssObj.ExpireTimeMin = ExpireTimeMin;
        mapParams.put("ExpireTimeMin",  ExpireTimeMin);
        
        mapParams.put("IncludeExpireTimeMin",  ssObj.IncludeExpireTimeMin);
        mapParams.put("ExpireTimeMax",  ssObj.ExpireTimeMax);
        mapParams.put("IncludeExpireTimeMax",  ssObj.IncludeExpireTimeMax);
        
		mapParams.put("GridRatio", gridRatioLocalCfg);
		
		
		// Outcome holders filled inside the try and read after it to choose the success or error
		// result.
		UtilStruct2.GridBound gridboundSrv = null;
		String gridCenterAsRegionId = null;
		int gridRatioSrvRet = 0;
		RuntimeException err = null;
		int ErrCode = 0;
		String ErrMsg = null;
		List<Map<String,Object>> thingMapList = null;
		int getCntThisTime = 0;
		
		try
		{			
			boolean needGzip = true;
			// Any RuntimeException from the request or from parsing the reply is caught below and
			// becomes err.
			Map<String,Object> hmHttpRet1 = ManagerHttp.sendGetAndParseData(ctx, ConfigUtil3.getUrlThingQueryInGrid(ctx), mapParams, needGzip);
			
			if(Boolean.TRUE.equals(hmHttpRet1.get("success")))
			{
				// Without a "things" key, thingMapList stays null and the count stays 0, so
				// nothing is written to the cache.
				if (hmHttpRet1.containsKey("things")) {
					ArrayList<Object> thingMapList1 = (ArrayList<Object>)hmHttpRet1.get("things");
					thingMapList = Tool.convertObjectListToMapListSimple(thingMapList1);
					if(thingMapList==null){
						getCntThisTime = 0;
					}
					else{
						getCntThisTime = thingMapList.size();
					}
				}
				// A missing GridRatio makes this unboxing throw, which the catch turns into err.
				gridRatioSrvRet = (Integer)hmHttpRet1.get("GridRatio");
				
				// server grid ratio differs: adopt it locally, drop cached things and make the caller refetch
				if(gridRatioSrvRet!=gridRatioLocalCfg){
					UtilLocalStoredConfig3.set_GridRatio_thing(ctx, gridRatioSrvRet);
					UtilLocalStoredConfig3.set_GridRatio_Min(ctx, gridRatioSrvRet);
					dbCon.clearAllTables_thing();
					// Thrown inside the try, so the caller gets it under Err after the config has
					// been updated and the thing tables cleared.
					throw new RuntimeException ("本地范围配置与服务器端不一致，已更新，请重新获取数据");
				}
				
				ArrayList<Object> gridboundList1 = (ArrayList<Object>)hmHttpRet1.get("bounds");
				
				Log.d(LogTag, "in getCoverSquare_thing_onePage gridboundList1="+gridboundList1);
				
				List<Double> gridboundList2 = Tool.convertNumberListToDoubleList(gridboundList1);
				// The server's bounds decide the grid, and their center gives the region id that
				// keys the cached rows.
				gridboundSrv = UtilStruct2.GridBound.convertListToGridBound(gridboundList2);
				
				UtilStruct2.Location gridCenter = gridboundSrv.getCenter();
				gridCenterAsRegionId = DataAccessDB3.genGridCenterAsRegionId(gridCenter.Longitude, gridCenter.Latitude);
			}
			else
			{
				// ErrCode stays 0 when absent, and 0 is left out of the result.
				if(hmHttpRet1.containsKey("ErrCode")){
					ErrCode = (Integer)hmHttpRet1.get("ErrCode");
				}
				ErrMsg = (String)hmHttpRet1.get("ErrMsg");
				// A failure without ErrMsg is still a failure, reported as Err.
				if(ErrMsg==null){
					err = new RuntimeException("server reply without success: "+hmHttpRet1);
				}
			}
		}
		catch (RuntimeException e1)
		{
			err = e1;
		}
		
		Date dtAfterNetGet1 = new Date();
		// Network-phase duration in seconds, used only in the log.
		double secDeltaNetGet1 = (dtAfterNetGet1.getTime() - dtStart.getTime())/1000.0;
		
		HashMap<String, Object> hmOut;
		if(err==null && ErrMsg==null){
			// The first page clears this grid's cached things and region row, so a fresh search
			// replaces the old results instead of adding to them.
			if(skipCnt==0){
				dbCon.deleteThingsInGrid(gridCenterAsRegionId);
				dbCon.deleteGridRegionThing(gridCenterAsRegionId);
			}
			// An empty page writes no rows, but the region row is still created or updated below.
			if(getCntThisTime>0)
				dbCon.updateThingsByDelIns(thingMapList, gridCenterAsRegionId, false, true);
			// Only a full page suggests more remain: with limit 50, a page of 50 gives true and a
			// page of 37 gives false.
			boolean canLoadMore=getCntThisTime==limit;
			
			HashMap<String, Object> hmGridRegionThing;
			// The first page creates the region row, recording the server bounds, every filter
			// value of this search (with the effective ExpireTimeMin), canLoadMore and this page's
			// count.
			if(skipCnt==0){
				hmGridRegionThing = new HashMap<String, Object>();
				hmGridRegionThing.put("gridCenterAsRegionId", gridCenterAsRegionId);
				hmGridRegionThing.put("southLat", gridboundSrv.downBound);
				hmGridRegionThing.put("westLng", gridboundSrv.leftBound);
				hmGridRegionThing.put("northLat", gridboundSrv.upBound);
				hmGridRegionThing.put("eastLng", gridboundSrv.rightBound);
				
				hmGridRegionThing.put("TypePath", ssObj.TypePath);
				hmGridRegionThing.put("wordInTitle", ssObj.Title);
				hmGridRegionThing.put("keyword", ssObj.keyword);
				hmGridRegionThing.put("SaleRent", ssObj.SaleRent);
				
				hmGridRegionThing.put("PriceMin", ssObj.PriceMin);
				hmGridRegionThing.put("IncludePriceMin", ssObj.IncludePriceMin);
				hmGridRegionThing.put("PriceMax", ssObj.PriceMax);
				hmGridRegionThing.put("IncludePriceMax", ssObj.IncludePriceMax);
				hmGridRegionThing.put("onlyHaveInvoice", ssObj.onlyHaveInvoice);
				
				hmGridRegionThing.put("OldLevelMin", ssObj.OldLevelMin);
				hmGridRegionThing.put("IncludeOldLevelMin", ssObj.IncludeOldLevelMin);
				hmGridRegionThing.put("OldLevelMax", ssObj.OldLevelMax);
				hmGridRegionThing.put("IncludeOldLevelMax", ssObj.IncludeOldLevelMax);
				hmGridRegionThing.put("onlyHaveOriginBox", ssObj.onlyHaveOriginBox);
		
				hmGridRegionThing.put("onlyNotExpire", ssObj.onlyNotExpire);
		        hmGridRegionThing.put("ExpireTimeMin",  ExpireTimeMin);
		        hmGridRegionThing.put("IncludeExpireTimeMin",  ssObj.IncludeExpireTimeMin);
		        hmGridRegionThing.put("ExpireTimeMax",  ssObj.ExpireTimeMax);
		        hmGridRegionThing.put("IncludeExpireTimeMax",  ssObj.IncludeExpireTimeMax);
				
				hmGridRegionThing.put("canLoadMore", Util2.getFieldBoolFromBool(canLoadMore));
				hmGridRegionThing.put("itemCount", getCntThisTime);
				dbCon.insertGridRegionThing(hmGridRegionThing);
			}
			else{
				// Later pages need the row the first page created; the assert fails otherwise.
				HashMap<String, Object> hmGridRegionThingOld = dbCon.getGridRegionThingById(gridCenterAsRegionId);
				Tool.myAssert(hmGridRegionThingOld!=null, "should hmGridRegionThingOld!=null");
				UtilStruct2.GridBound gridboundOld = DataAccessDB3.getGridBoundFromGridRegionThing(hmGridRegionThingOld);
				// This check sits outside the try, so a grid whose bounds differ from the stored
				// ones propagates as an exception to the caller.
				if(!gridboundOld.equals(gridboundSrv)){
					throw new RuntimeException("!gridboundOld.equals(gridboundSrv)");
				}
				int itemCountOld = Tool.retrieveIntFromMap(hmGridRegionThingOld, "itemCount", 0);
				
				// Running total across pages, for example 50 stored plus 20 fetched gives 70.
				int itemCountNew = itemCountOld + getCntThisTime;
				
				HashMap<String, Object> hmUpd = new HashMap<String, Object>();
				hmUpd.put("gridCenterAsRegionId", gridCenterAsRegionId);
				hmUpd.put("canLoadMore", Util2.getFieldBoolFromBool(canLoadMore));
				hmUpd.put("itemCount", itemCountNew);
				dbCon.updateGridRegionThing(hmUpd);
				
				// The returned record is the old row overlaid with the updated fields, and the
				// updated values win.
				hmGridRegionThing = new HashMap<String, Object>();
				hmGridRegionThing.putAll(hmGridRegionThingOld);
				hmGridRegionThing.putAll(hmUpd);
			}
			// keep one week of cached regions, or back to the searched expire time if that is earlier
			long historyTruncTimeInMilliSec = (new Date().getTime()) - (86400*7*1000);
			// An ExpireTimeMin of 0 means no lower bound, so only the one-week cutoff applies.
			if(ExpireTimeMin!=0){
				// Seconds converted to milliseconds; for example 1,700,000 s becomes 1,700,000,000
				// ms and the cutoff 1,699,999,999.
				long startExpireTimeInMilliSec = ExpireTimeMin*1000;
				if(startExpireTimeInMilliSec<historyTruncTimeInMilliSec){
					historyTruncTimeInMilliSec = startExpireTimeInMilliSec-1;
				}
			}
			dbCon.deleteCoverRegionThingsCascade(historyTruncTimeInMilliSec, 0);
			hmOut = new HashMap<String, Object>();
			if(hmGridRegionThing!=null){
				hmOut.put("GridRegionThing", hmGridRegionThing);
			}
			hmOut.put("GridRatio", gridRatioSrvRet);
			hmOut.put("bounds", gridboundSrv);
			hmOut.put("SearchSetting", ssObj);
			hmOut.put("countNetGet", getCntThisTime);

			Date dtAfterNetToDB1 = new Date();
			double secDeltaToDB1 = (dtAfterNetToDB1.getTime() - dtAfterNetGet1.getTime())/1000.0;
			Date dtEnd = new Date();
			double deltaSec = (dtEnd.getTime() - dtStart.getTime())/1000.0;
			
			Log.d(LogTag,"getCoverSquare_thing_onePage exit success, getCntThisTime="+getCntThisTime
				+" secDeltaNetGet1="+secDeltaNetGet1+" secDeltaToDB1="+secDeltaToDB1
				+", spendSecTotal=" + deltaSec);
		}
		else{
			// On the error path no rows for this page are written to the cache.
			hmOut = new HashMap<String, Object>();
			if(err!=null){
				hmOut.put("Err", err);
			}
			if(ErrMsg!=null){
				hmOut.put("ErrMsg", ErrMsg);
			}
			if(ErrCode!=0){
				hmOut.put("ErrCode", ErrCode);
			}
			Log.d(LogTag,"getCoverSquare_thing_onePage exit err, dtAfterNetGet1="+dtAfterNetGet1+" ErrMsg="+ErrMsg+" ", err);
		}
		
		return hmOut;
	}
    /**
     * Counts rows whose IsDeleted is 0, and a null list gives 0. Each row must hold an Integer
     * IsDeleted, or the unboxing throws.
     */
    public static int countNotDelRowFromMapList(List<Map<String, Object>> mapList){
        int countNotDel = 0;
        if(mapList!=null){
            for(int i=0;i<mapList.size();i++){
                Map<String, Object> rowMap = mapList.get(i);
                int isDeleted = (Integer)rowMap.get("IsDeleted");
                if(isDeleted==0){
                    countNotDel++;
                }
            }
        }
        return countNotDel;
    }	

	/**
	 * Fetches one thing by id, sending this device's id. A successful reply with a non-null thing
	 * puts the thing in data and stores it locally under the region id computed from its
	 * coordinates. A success without a thing leaves data null, and a failure puts the whole reply
	 * in data.
	 */
	public static UtilStruct.BoolActionInfo getThing_sync(Activity ctx, long thingId){

		UtilStruct.BoolActionInfo actInfo = new UtilStruct.BoolActionInfo();
		String thisDeviceId = Util2.getAndroidUniqueID(ctx);
		
		HashMap<String,Object> mapParams = new HashMap<String,Object>();
		mapParams.put("VersionToCheck", Config2.VersionToCheck);
		mapParams.put("VersionTypeToCheck", Config2.VersionTypeToCheck);
		mapParams.put("MgIdLong", thingId);
		mapParams.put("DeviceId", thisDeviceId);
		Map<String,Object> mapThing = null;
		try
		{			
			boolean needGzip = true;
			Map<String,Object> hmHttpRet = ManagerHttp.sendGetAndParseData(ctx,
					ConfigUtil3.getUrlThingGetItem(ctx), mapParams, needGzip);
			
			// A null reply leaves succeeded false and sets err.
			if(hmHttpRet!=null) {
				if(Boolean.TRUE.equals(hmHttpRet.get("success")))
				{
					actInfo.succeeded = true;
					if (hmHttpRet.containsKey("thing")) {
						if(hmHttpRet.get("thing")!=null){
							mapThing = (Map<String,Object>)hmHttpRet.get("thing");
							actInfo.data = mapThing;
						}
					}
				}
				else
				{
					actInfo.succeeded = false;
					actInfo.data = hmHttpRet;
				}
			}
			else{
				actInfo.err = new RuntimeException("should not to here");
			}
		}
		catch (RuntimeException e1)
		{
			actInfo.err = e1;
		}
		// The cache write runs outside the try, so database exceptions reach the caller.
		if(actInfo.succeeded && mapThing!=null) {
			DataAccessDB3 dbCon = DataAccessDB3.getSingleton_2(ctx);
			double longitude = Tool.getDoubleFromMapSimple(mapThing, "Longitude");
			double latitude = Tool.getDoubleFromMapSimple(mapThing, "Latitude");
			String gridCenterAsRegionId = DataAccessDB3.genGridCenterAsRegionIdForLoc(ctx,longitude,latitude);
			dbCon.updateThing(mapThing, gridCenterAsRegionId, true);
		}
		return actInfo;
	}	
	/**
	 * Posts this device's id; on success data is the integer the server returns under Info, and on
	 * failure data is the whole reply.
	 */
	public static UtilStruct.BoolActionInfo relateDeviceCreatedThingToUser_sync(Activity ctx){

		UtilStruct.BoolActionInfo actInfo = new UtilStruct.BoolActionInfo();
		
		String thisDeviceId = Util2.getAndroidUniqueID(ctx);
		
		HashMap<String,Object> mapParams = new HashMap<String,Object>();
		mapParams.put("VersionToCheck", Config2.VersionToCheck);
		mapParams.put("VersionTypeToCheck", Config2.VersionTypeToCheck);
		mapParams.put("DeviceId", thisDeviceId);
		try
		{			
			boolean needGzip = true;
			Map<String,Object> hmHttpRet = ManagerHttp.sendPostAndParseData(ctx,
					ConfigUtil3.getUrlThingRelate(ctx), mapParams, needGzip);
			
			if(hmHttpRet!=null) {
				if(Boolean.TRUE.equals(hmHttpRet.get("success")))
				{
					actInfo.succeeded = true;
					int updCnt = (Integer)hmHttpRet.get("Info");
					actInfo.data = updCnt;
				}
				else
				{
					actInfo.succeeded = false;
					actInfo.data = hmHttpRet;
				}
			}
			else{
				actInfo.err = new RuntimeException("should not to here");
			}
		}
		catch (RuntimeException e1)
		{
			actInfo.err = e1;
		}
		
		return actInfo;
	}
	/**
	 * Posts a new expire time in seconds for one thing. A success counts only if the reply carries
	 * the thing, which then becomes data; otherwise succeeded is reset to false and err is set.
	 * Nothing is written to the local database.
	 */
	public static UtilStruct.BoolActionInfo setThingExpireTime_sync(Activity ctx, long thingId, long ExpireTimeInSec){
		UtilStruct.BoolActionInfo actInfo = new UtilStruct.BoolActionInfo();
		String thisDeviceId = Util2.getAndroidUniqueID(ctx);
		
		HashMap<String,Object> mapParams = new HashMap<String,Object>();
		mapParams.put("VersionToCheck", Config2.VersionToCheck);
		mapParams.put("VersionTypeToCheck", Config2.VersionTypeToCheck);
		mapParams.put("MgIdLong", thingId);
		mapParams.put("DeviceId", thisDeviceId);
		mapParams.put("ExpireTime", ExpireTimeInSec);
		
		try
		{			
			boolean needGzip = true;
			Map<String,Object> hmHttpRet = ManagerHttp.sendPostAndParseData(ctx,
					ConfigUtil3.getUrlThingSetExpireTime(ctx), mapParams, needGzip);
			
			if(hmHttpRet!=null) {
				if(Boolean.TRUE.equals(hmHttpRet.get("success")))
				{
					actInfo.succeeded = true;
					Map<String,Object> mapThing = (Map<String,Object>)hmHttpRet.get("thing");
					if(mapThing==null){
						actInfo.succeeded = false;
						actInfo.err = new RuntimeException("should not to here that mapThing == null");
					}
					else{
						actInfo.data = mapThing;
					}
				}
				else
				{
					actInfo.succeeded = false;
					actInfo.data = hmHttpRet;
				}
			}
			else{
				actInfo.err = new RuntimeException("should not to here");
			}
		}
		catch (RuntimeException e1)
		{
			actInfo.err = e1;
		}
		return actInfo;
	}	
}
