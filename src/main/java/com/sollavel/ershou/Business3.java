/*
 * Builds the map of second-hand item rows ("Thing") to show around a map point. The map also holds
 * the grid square used ("bounds", "GridRegionThing") and the search setting it was built with.
 * Local searches first try the in-memory result in Global3, then a stored cover region from the
 * local database, and otherwise halve a grid square around the point until its filtered item count
 * fits the per-batch display limit. The network path asks the backend for one page, skipping rows
 * already counted locally, and rebuilds the result from the local database when the reply carries
 * a region. The search setting is reread from local config on each call, so a cached result is
 * reused only while its stored setting, bounds and creation time still match.
 */
package com.sollavel.ershou;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilStruct2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jpitLibjv.Tool;

public class Business3 {
static final String LogTag = Business3.class.getSimpleName();

/**
 * Always builds straight from the database with no reference region, so it neither reads nor
 * clears the in-memory cache.
 */
public static HashMap<String,Object> doSearchThing_JustLocal(Context ctx, double centerLat, double centerLon) {
	Log.d(LogTag, "doSearchThing_JustLocal enter, centerLatLon=("+centerLat+","+centerLon+")");
	HashMap<String,Object> hmSmallSquareData = genSmallSquareThingDataFromDB3(ctx, centerLat, centerLon, null);
	return hmSmallSquareData;
	}

/**
 * Each check below can only keep or clear the flag and never sets it back once false, so the
 * result is the AND of every active filter. A filter is skipped when unset: ExpireTimeMin,
 * OldLevelMin and OldLevelMax at 0 or less, ExpireTimeMax at 0, PriceMin and PriceMax below 0,
 * empty strings, false flags. SaleRent is always compared.
 */
public static boolean checkThingAttrCompatibleToSearchSetting(Context ctx, Map<String,Object> mapThing) {
	boolean compatibleToSetting = true;
	Model3.Thing mgThing = new Model3.Thing(); 
	Tool.convertMapToStruct(mapThing, mgThing);
	UtilStruct3.SearchSetting_thing ssObj = UtilLocalStoredConfig3.get_SearchSetting_thing(ctx);
	// Works on a local copy of the minimum, so the setting object itself is left unchanged, unlike
	// in genSmallSquareThingDataFromDB3.
	long ExpireTimeMin = ssObj.ExpireTimeMin;
	if(Util2.getBoolFromFieldBool(ssObj.onlyNotExpire)) {
		//rule out, only get not expired
		long nowInSec = new Date().getTime()/1000;
		// Times are in seconds. An unset (0) or past minimum is raised to now, e.g. a minimum of
		// 500 at now 1000 becomes 1000; a minimum already in the future is kept.
		if(ExpireTimeMin==0 || ExpireTimeMin<nowInSec) {
			ExpireTimeMin = nowInSec;
			}
		}
	if(ExpireTimeMin>0) {
		// The Include flags choose an inclusive (<=) or strict (<) bound; the same pattern repeats
		// for the maximum, price and OldLevel.
		if(Util2.getBoolFromFieldBool(ssObj.IncludeExpireTimeMin)) {
			if(compatibleToSetting
				&& ExpireTimeMin<=mgThing.ExpireTime) {
				compatibleToSetting = true;
				}
			else {
				compatibleToSetting = false;
				}
			}
		else {
			if(compatibleToSetting
				&& ExpireTimeMin<mgThing.ExpireTime) {
				compatibleToSetting = true;
				}
			else {
				compatibleToSetting = false;
				}			
			}
		}
	if(ssObj.ExpireTimeMax!=0) {
		if(Util2.getBoolFromFieldBool(ssObj.IncludeExpireTimeMax)) {
			if(compatibleToSetting
					&& mgThing.ExpireTime<=ssObj.ExpireTimeMax) {
					compatibleToSetting = true;
					}
			else {
				compatibleToSetting = false;
				}	
			}
		else {
			if(compatibleToSetting
					&& mgThing.ExpireTime<ssObj.ExpireTimeMax) {
					compatibleToSetting = true;
					}
			else {
				compatibleToSetting = false;
				}				
			}
		}
	// TypePath is matched as a whole colon-delimited segment: setting "12" matches a thing path
	// ":3:12:" but not ":3:123:".
	if(!Tool.isStringEmpty(ssObj.TypePath)) {
		if(compatibleToSetting
			&& mgThing.TypePath.contains(":"+ssObj.TypePath+":")) {
			compatibleToSetting = true;
			}
		else {
			compatibleToSetting = false;
			}	
		}
	// Title and keyword are case-sensitive substring tests on the thing's fields.
	if(!Tool.isStringEmpty(ssObj.Title)) {
		if(compatibleToSetting
			&& mgThing.Title.contains(ssObj.Title)) {
			compatibleToSetting = true;
			}
		else {
			compatibleToSetting = false;
			}
		}
	if(!Tool.isStringEmpty(ssObj.keyword)) {
		if(compatibleToSetting
			&& mgThing.KeywordStr.contains(ssObj.keyword)) {
			compatibleToSetting = true;
			}
		else {
			compatibleToSetting = false;
			}
		}
	// Not guarded by any unset test, so every item must have exactly the setting's SaleRent value.
	if(compatibleToSetting
		&& mgThing.SaleRent==ssObj.SaleRent) {
		compatibleToSetting = true;
		}
	else {
		compatibleToSetting = false;
		}
	//Price
	if(ssObj.PriceMin>=0) {
		if(Util2.getBoolFromFieldBool(ssObj.IncludePriceMin)) {
			if(compatibleToSetting
				&& ssObj.PriceMin<=mgThing.Price) {
				compatibleToSetting = true;
				}
			else {
				compatibleToSetting = false;
				}
			}
		else {
			if(compatibleToSetting
				&& ssObj.PriceMin<mgThing.Price) {
				compatibleToSetting = true;
				}
			else {
				compatibleToSetting = false
						;
				}			
			}
		}
	if(ssObj.PriceMax>=0) {
		if(Util2.getBoolFromFieldBool(ssObj.IncludePriceMax)) {
			if(compatibleToSetting
					&& mgThing.Price<=ssObj.PriceMax) {
					compatibleToSetting = true;
					}
			else {
				compatibleToSetting = false;
				}	
			}
		else {
			if(compatibleToSetting
					&& mgThing.Price<ssObj.PriceMax) {
					compatibleToSetting = true;
					}
			else {
				compatibleToSetting = false;
				}				
			}
		}
	//onlyHaveInvoice
	if(Util2.getBoolFromFieldBool(ssObj.onlyHaveInvoice)) {
		// Only an IfHaveInvoice of exactly 1 passes; any other value fails.
		if(compatibleToSetting
				&& mgThing.IfHaveInvoice==1) {
				compatibleToSetting = true;
				}
		else {
			compatibleToSetting = false;
			}
		}
	//OldLevel
	if(ssObj.OldLevelMin>0) {
		if(Util2.getBoolFromFieldBool(ssObj.IncludeOldLevelMin)) {
			if(compatibleToSetting
				&& ssObj.OldLevelMin<=mgThing.OldLevel) {
				compatibleToSetting = true;
				}
			else {
				compatibleToSetting = false;
				}
			}
		else {
			if(compatibleToSetting
				&& ssObj.OldLevelMin<mgThing.OldLevel) {
				compatibleToSetting = true;
				}
			else {
				compatibleToSetting = false;
				}			
			}
		}
	if(ssObj.OldLevelMax>0) {
		if(Util2.getBoolFromFieldBool(ssObj.IncludeOldLevelMax)) {
			if(compatibleToSetting
					&& mgThing.OldLevel<=ssObj.OldLevelMax) {
				compatibleToSetting = true;
				}
			else {
				compatibleToSetting = false;
				}	
			}
		else {
			if(compatibleToSetting
					&& mgThing.OldLevel<ssObj.OldLevelMax) {
				compatibleToSetting = true;
				}
			else {
				compatibleToSetting = false;
				}				
			}
		}
	//onlyHaveOriginBox
	if(Util2.getBoolFromFieldBool(ssObj.onlyHaveOriginBox)) {
		if(compatibleToSetting
				&& mgThing.IfHaveOriginBox==1) {
				compatibleToSetting = true;
				}
		else {
			compatibleToSetting = false;
			}
		}
	return compatibleToSetting;
	}

/**
 * Returns the in-memory result when it still matches, else a result built from the first stored
 * cover region the query yields, else null, which callers must handle.
 */
public static HashMap<String,Object> doSearchThing_SysDecision_LocalPart3(Context ctx, double centerLat, double centerLon, boolean onlySearchLocal) {
	Log.d(LogTag, "doSearchThing_SysDecision_LocalPart3 enter, centerLatLon=("+centerLat+","+centerLon+")");
	HashMap<String,Object> hmRet = null;
	UtilStruct3.SearchSetting_thing ssObjLocal = UtilLocalStoredConfig3.get_SearchSetting_thing(ctx);
	if(checkIfCanUseSmallSquareThingInMem(ctx, centerLat, centerLon, onlySearchLocal)) {
		Log.d(LogTag, "doSearchThing_SysDecision_LocalPart3 exit with inMemCache, centerLatLon=("+centerLat+","+centerLon+")");
		hmRet = Global3.SmallSquareDataThing_AsInMemCache;
		return hmRet;
		}
	//else, not use mem data
	Global3.SmallSquareDataThing_AsInMemCache = null;
	DataAccessDB3 dbCon = DataAccessDB3.getSingleton_2(ctx);	
	int ReuseTimeSpan;
	// onlySearchLocal picks the cache span, otherwise the fresh span, the same choice made in
	// checkIfCanUseSmallSquareThingInMem.
	if(onlySearchLocal) {
		ReuseTimeSpan = UtilLocalStoredConfig3.get_CacheTimeSpan_thing(ctx);
		}
	else {
		ReuseTimeSpan = UtilLocalStoredConfig3.get_FreshTimeSpan_thing(ctx);
		}	
	// The span is in seconds and the cutoff in milliseconds: a span of 600 at now 1,000,000 ms
	// gives a cutoff of 400,000 ms.
	ArrayList<HashMap<String,Object>> rowsCoverRegion = DataAccessDB3.getRowsWithTypeFromCursor(
			dbCon.getCoverRegionThing_SysDecision(null, 
					new Date().getTime()-ReuseTimeSpan*1000, 
					centerLat, centerLon, 
					ssObjLocal, 1), 
					true);
	HashMap<String, Object> hmCoverRegionToUse = null;
	if(rowsCoverRegion.size()>0) {
		hmCoverRegionToUse = rowsCoverRegion.get(0);
		}
	if(hmCoverRegionToUse!=null) {
		Log.d(LogTag, "doSearchThing_SysDecision_LocalPart3 , found 1st coverSquare");
		hmRet = genSmallSquareThingDataFromDB3(ctx, centerLat, centerLon, hmCoverRegionToUse);
		// RefGridRegion keeps the stored region, while GridRegionThing in the result describes the
		// square actually used and its live item count.
		hmRet.put("RefGridRegion", hmCoverRegionToUse);
		}
	else {
		Log.d(LogTag, "doSearchThing_SysDecision_LocalPart3 , Not found coverSquare");
		}	
	return hmRet;
	}

public static HashMap<String,Object> doSearchThing_SysDecision_NetPart_onePage(Activity ctx, double centerLat, double centerLon, boolean firstPage) {
	Log.d(LogTag, "doSearchThing_SysDecision_NetPart_onePage enter, centerLatLon=("+centerLat+","+centerLon+") ");
	int skipCnt = 0;
	// Later pages pass the itemCount stored for the top grid at the configured ratio as the
	// backend's skip count; with no stored grid record the skip stays 0.
	if(firstPage) {
		skipCnt = 0;
		}
	else {
		int gridRatioLocal = UtilLocalStoredConfig3.get_GridRatio_thing(ctx);
		UtilStruct2.GridBound gridBound1 = UtilStruct2.GridBound.GetGridBound(centerLon, centerLat, gridRatioLocal, false);
		String gridCenterAsRegionId = DataAccessDB3.genGridCenterAsRegionId(gridBound1);
		DataAccessDB3 dbCon = DataAccessDB3.getSingleton_2(ctx);
		HashMap<String,Object> hmGrid1 = dbCon.getGridRegionThingById(gridCenterAsRegionId);
		if(hmGrid1!=null) {
			skipCnt = Tool.retrieveIntFromMap(hmGrid1, "itemCount", 0);
			}
		}
	
	HashMap<String,Object> hmNetRet = DataAccessNetBackend3.getCoverSquare_thing_onePage(centerLat, centerLon, skipCnt, ctx);
	HashMap<String,Object> hmRet = null;
	
	// A GridRegionThing in the reply means the backend named a cover region, which is then used as
	// the reference square for the local rebuild.
	if(hmNetRet.containsKey("GridRegionThing")) {
		hmRet = new HashMap<String,Object>();
		HashMap<String,Object> hmForCoverRegion = (HashMap<String,Object>) hmNetRet.get("GridRegionThing");
		hmRet.putAll(hmNetRet);
		hmRet.remove("GridRegionThing");
		HashMap<String,Object> hmSmallSquareData = genSmallSquareThingDataFromDB3(ctx, centerLat, centerLon, hmForCoverRegion);
		// Merged after the network reply, so the local keys override same-named ones, including
		// the GridRegionThing removed above, while the network region survives under
		// RefGridRegion.
		hmRet.putAll(hmSmallSquareData);
		hmRet.put("RefGridRegion", hmForCoverRegion);
		}
	else {
		// Without a region the reply is passed on as a copy and no local rows are added.
		hmRet = new HashMap<String,Object>();
		hmRet.putAll(hmNetRet);
		}
	return hmRet;
	}

/**
 * Uses refHmCoverRegion's square directly when its item count fits the batch limit, otherwise
 * subdivides through getSmallSquareThingDataFromDB. The effective ExpireTimeMin is written back
 * into ssObj, so the SearchSetting stored in the result records the minimum actually queried,
 * which checkIfCanUseSmallSquareThingInMem later compares.
 */
public static HashMap<String,Object> genSmallSquareThingDataFromDB3(Context ctx, double centerLat, double centerLon, HashMap<String,Object> refHmCoverRegion) {
	UtilStruct3.SearchSetting_thing ssObj = UtilLocalStoredConfig3.get_SearchSetting_thing(ctx);
	long ExpireTimeMin = ssObj.ExpireTimeMin;
	if(Util2.getBoolFromFieldBool(ssObj.onlyNotExpire)) {
		//rule out, only get not expired
		long nowInSec = new Date().getTime()/1000;
		if(ExpireTimeMin==0 || ExpireTimeMin<nowInSec) {
			ExpireTimeMin = nowInSec;
			}
		}
	ssObj.ExpireTimeMin = ExpireTimeMin;
	Log.d(LogTag, "genSmallSquareThingDataFromDB3 enter, ("+centerLat+","+centerLon+")"
		+", ssObj="+Tool.convertStructToMap(ssObj));

	boolean topGridAlreadyChecked = false;
	DataAccessDB3 dbCon = DataAccessDB3.getSingleton_2(ctx);	
	// check whether refHmCoverRegion is small enough to use directly
	if(refHmCoverRegion!=null) {
		boolean canUseRefSquare = false;
		// refHmCoverRegion must carry an Integer itemCount, since a missing value cannot be
		// unboxed. The stored count is tried first to avoid a query; only when it exceeds the
		// limit is the filtered count taken, which can be smaller.
		int itemCount = (Integer)refHmCoverRegion.get("itemCount"); 
		UtilStruct2.GridBound gridBound1 = DataAccessDB3.getGridBoundFromGridRegionThing(refHmCoverRegion);
		int SingleBatchCountLimit_ShowInBdMap = UtilLocalStoredConfig3.get_SingleBatchCountLimit_ShowInBdMap(ctx);
		if(itemCount<=SingleBatchCountLimit_ShowInBdMap
			) {
			canUseRefSquare = true;
			}
		else {
			int itemCntInRefSquare = dbCon.countThingInCoverSquare(gridBound1, ssObj);
			if(itemCntInRefSquare<=SingleBatchCountLimit_ShowInBdMap) {
				canUseRefSquare = true;
				}
			}
		if(canUseRefSquare) {
			Cursor csRows = dbCon.getThingInCoverSquare(gridBound1, ssObj);
			ArrayList<HashMap<String, Object>> rows = DataAccessDB3.getRowsWithTypeFromCursor(csRows, true);
			Log.d(LogTag, "in genSmallSquareThingDataFromDB3, getThingInCoverSquare rows.cnt="+rows.size());
			HashMap<String,Object> hmForCoverRegion = new HashMap<String,Object>();
			hmForCoverRegion.putAll(refHmCoverRegion);
			// itemCount is replaced by the number of rows actually returned under the current
			// filter.
			hmForCoverRegion.put("itemCount", rows.size());
			HashMap<String,Object> retHmSmallSquare = new HashMap<String,Object>();
			retHmSmallSquare.put("GridRegionThing", hmForCoverRegion);
			retHmSmallSquare.put("SearchSetting", ssObj);
			retHmSmallSquare.put("bounds", gridBound1);
			retHmSmallSquare.put("Thing", rows);
			Log.d(LogTag, "genSmallSquareThingDataFromDB3 return, canUseRefSquare retHmSmallSquare keys="+retHmSmallSquare.keySet());
			return retHmSmallSquare;
			}
		// The reference square held too many items, so this flag makes
		// getSmallSquareThingDataFromDB start from the half-side grid instead of recounting the
		// top grid.
		topGridAlreadyChecked = true;
		}
	HashMap<String,Object> hmOut = new HashMap<String,Object>();
	ArrayList<HashMap<String,Object>> hmThingRows = getSmallSquareThingDataFromDB(ctx, 
        hmOut, 
        centerLat, centerLon, ssObj, topGridAlreadyChecked);
	HashMap<String,Object> hmForCoverRegion = new HashMap<String,Object>();
	hmForCoverRegion.putAll(hmOut);
	hmForCoverRegion.put("centerLat", centerLat);
	hmForCoverRegion.put("centerLon", centerLon);
	String key = "createTimeInMilliSec";
	long createTimeInMilliSec = new Date().getTime();
	// A result built from a reference region is dated one millisecond after it, e.g. 5000 becomes
	// 5001, so it inherits that region's age for the reuse-time check instead of counting as new.
	if(refHmCoverRegion!=null 
		&& refHmCoverRegion.containsKey(key)) {
		createTimeInMilliSec = ((Long)refHmCoverRegion.get(key))+1;
		}
	hmForCoverRegion.put(key, createTimeInMilliSec);
	hmForCoverRegion.put("itemCount", hmThingRows.size());
	HashMap<String,Object> retHmSmallSquare = new HashMap<String,Object>();
	// hmOut supplies bounds, GridRatio and possibly canLoadMore alongside the keys added below.
	retHmSmallSquare.putAll(hmOut);
	retHmSmallSquare.put("GridRegionThing", hmForCoverRegion);
	retHmSmallSquare.put("Thing", hmThingRows);
	retHmSmallSquare.put("SearchSetting", ssObj);
	Log.d(LogTag, "genSmallSquareThingDataFromDB3 return"
    +", cenLatLon=("+centerLat+","+centerLon+")"
    +", ssObj="+Tool.convertStructToMap(ssObj)
    +", placeCnt="+hmThingRows.size()
    +"\n"+"retHmSmallSquare keys="+retHmSmallSquare.keySet());
	return retHmSmallSquare;
	}

/**
 * Walks from the top grid toward smaller squares around the point and returns the rows of the
 * first square whose filtered count fits the batch limit, or of the square at GridRatio_Max. When
 * hmOut is not null it receives the final bounds and ratio.
 */
public static ArrayList<HashMap<String, Object>> getSmallSquareThingDataFromDB(Context ctx, 
		HashMap<String,Object> hmOut, 
		double centerLat, double centerLon,
		UtilStruct3.SearchSetting_thing ssObj,
		boolean topGridAlreadyChecked
		) {
	Log.d(LogTag, "getSmallSquareThingDataFromDB enter, ("+centerLat+","+centerLon+")"
		+", ssObj="+Tool.convertStructToMap(ssObj)
    +", topGridAlreadyChecked="+topGridAlreadyChecked);
	DataAccessDB3 dbCon = DataAccessDB3.getSingleton_2(ctx);	
	int gridRatio = UtilLocalStoredConfig3.get_GridRatio_thing(ctx);
	// The top grid always uses the configured ratio, even when the search starts one level deeper.
	UtilStruct2.GridBound topGridBound = UtilStruct2.GridBound.GetGridBound(centerLon, centerLat, gridRatio, false);
	UtilStruct2.GridBound curGridBound = topGridBound;
	int curGridRatio = gridRatio;
	if(topGridAlreadyChecked) {
		//just need check halfSideGrid now
		curGridBound = topGridBound.getHalfSideGridBound(centerLon, centerLat);
		curGridRatio = gridRatio * 2;
		}
	// calculate actual GridRatio based on real data
	int GridRatio_Max = UtilLocalStoredConfig3.get_GridRatio_Max(ctx);
	String gridCenterAsRegionId = DataAccessDB3.genGridCenterAsRegionId(topGridBound);
	HashMap<String,Object> hmGridRegionTop = dbCon.getGridRegionThingById(gridCenterAsRegionId);
	boolean shouldContinueSearch = true;
	int loopCnt = 0;
	// Runs at least once and doubles the ratio on each split. Example: ratio 4, max 32, every
	// count over the limit: 4, 8, 16, 32, then it stops at 32 after counting there too. A starting
	// ratio already at or past the max is counted once and kept.
	do {
		loopCnt++;
		int itemCntInSmallSquare = dbCon.countThingInCoverSquare(curGridBound, ssObj);
		if(itemCntInSmallSquare<=UtilLocalStoredConfig3.get_SingleBatchCountLimit_ShowInBdMap(ctx)) {
			Log.d(LogTag, "getSmallSquareThingDataFromDB loopCnt="+loopCnt+", itemCntInSmallSquare <= get_SingleBatchCountLimit_ShowInBdMap");
			shouldContinueSearch = false;
			}
		else if(curGridRatio>=GridRatio_Max) {
			Log.d(LogTag, "getSmallSquareThingDataFromDB loopCnt="+loopCnt+", curGridRatio >= GridRatio_Max");
			//too deep already
			shouldContinueSearch = false;
			}
		else {
			//max items number reach, need continue
			curGridBound = curGridBound.getHalfSideGridBound(centerLon, centerLat);
			curGridRatio *= 2;
			}
		Log.d(LogTag, "getSmallSquareThingDataFromDB loopCnt="+loopCnt+", itemCntInSmallSquare="+itemCntInSmallSquare
        +", curGridRatio="+curGridRatio);
		} while(shouldContinueSearch);
	// The rows are fetched with the same bounds and setting that produced the last count.
	Cursor csRows = dbCon.getThingInCoverSquare(curGridBound, ssObj);
	ArrayList<HashMap<String,Object>> rows = DataAccessDB3.getRowsWithTypeFromCursor(csRows, true);
	Log.d(LogTag, "getSmallSquareThingDataFromDB exit, curGridRatio="+curGridRatio+", rowCnt="+rows.size());
	if(hmOut!=null) {
		hmOut.put("bounds", curGridBound);
		hmOut.put("GridRatio", curGridRatio);
		// canLoadMore comes from the top grid's stored record, however far the square was split,
		// and is left out when no record exists.
		if(hmGridRegionTop!=null) {
			String key = "canLoadMore";
			hmOut.put(key, hmGridRegionTop.get(key));
			}
		}
	return rows;
	}

/**
 * Lists stored cover regions within the configured radius of the point, created within the cache
 * span and filtered by the current setting; the span is in seconds and the cutoff in milliseconds.
 */
public static ArrayList<HashMap<String,Object>> getCanForCacheSquareThing(Context ctx,
		double centerLat, double centerLon) {
	UtilStruct3.SearchSetting_thing ssObj = UtilLocalStoredConfig3.get_SearchSetting_thing(ctx);
	DataAccessDB3 dbCon = DataAccessDB3.getSingleton_2(ctx);
	int radius = UtilLocalStoredConfig3.get_FetchCacheGrid_RadiusLimit_thing(ctx);
	long afterTime = new Date().getTime() - UtilLocalStoredConfig3.get_CacheTimeSpan_thing(ctx)*1000;
	ArrayList<HashMap<String,Object>> rowsCoverRegion = DataAccessDB3.getRowsWithTypeFromCursor(
			dbCon.getCoverRegionThing_SysDecision_Cover_DB(null, null,
					afterTime, centerLat, centerLon, radius, ssObj, 0), 
					true);
	Log.d(LogTag, "getCanForCacheSquareThing got cnt="+rowsCoverRegion.size());
	return rowsCoverRegion;
	}

/**
 * The cached map must hold bounds and SearchSetting, both asserted, plus a GridRegionThing with a
 * Long createTimeInMilliSec. The cache is accepted only when its bounds contain the point, every
 * filter matches the live setting and it was created within the reuse span.
 */
public static boolean checkIfCanUseSmallSquareThingInMem(Context ctx, double centerLat, double centerLon, boolean onlySearchLocal) {
	boolean checkOk = false;
	if(Global3.SmallSquareDataThing_AsInMemCache!=null) {
		UtilStruct3.SearchSetting_thing ssObjLocal = UtilLocalStoredConfig3.get_SearchSetting_thing(ctx);
		Map<String,Object> smallGridDataThingInMem = Global3.SmallSquareDataThing_AsInMemCache;
		HashMap<String,Object> hmForCoverRegion = (HashMap<String,Object>) smallGridDataThingInMem.get("GridRegionThing");
		UtilStruct2.GridBound gridBound_InMem = (UtilStruct2.GridBound)smallGridDataThingInMem.get("bounds");
		Tool.myAssert(gridBound_InMem!=null, "should gridBound_InMem!=null");
		UtilStruct3.SearchSetting_thing ssObjInMem = (UtilStruct3.SearchSetting_thing)smallGridDataThingInMem.get("SearchSetting");
		Tool.myAssert(ssObjInMem!=null, "should ssObjInMem!=null");
		// isInGrid takes longitude before latitude, matching GetGridBound above.
		boolean gridCanCoverPt = gridBound_InMem.isInGrid(centerLon, centerLat);
		if(gridCanCoverPt) {
			//now check condition same
			long createTimeInMilliSec_InMem = (Long)hmForCoverRegion.get("createTimeInMilliSec");
			boolean searchCondSame;
			// Every non-time filter must match exactly; any difference rejects the cache without
			// looking at times.
			if(Tool.isStringEqual(ssObjInMem.Title,ssObjLocal.Title)
				&& Tool.isStringEqual(ssObjInMem.TypePath, ssObjLocal.TypePath)
				&& Tool.isStringEqual(ssObjInMem.keyword,ssObjLocal.keyword)
				&& ssObjInMem.SaleRent==ssObjLocal.SaleRent
				//Price
				&& ssObjInMem.PriceMin==ssObjLocal.PriceMin
				&& ssObjInMem.IncludePriceMin==ssObjLocal.IncludePriceMin
				&& ssObjInMem.PriceMax==ssObjLocal.PriceMax
				&& ssObjInMem.IncludePriceMax==ssObjLocal.IncludePriceMax
				//onlyHaveInvoice
				&& ssObjInMem.onlyHaveInvoice==ssObjLocal.onlyHaveInvoice
				//OldLevel
				&& ssObjInMem.OldLevelMin==ssObjLocal.OldLevelMin
				&& ssObjInMem.IncludeOldLevelMin==ssObjLocal.IncludeOldLevelMin
				&& ssObjInMem.OldLevelMax==ssObjLocal.OldLevelMax
				&& ssObjInMem.IncludeOldLevelMax==ssObjLocal.IncludeOldLevelMax
				//onlyHaveOriginBox
				&& ssObjInMem.onlyHaveOriginBox==ssObjLocal.onlyHaveOriginBox
				) {
				searchCondSame = true;
				}
			else {
				searchCondSame = false;
				}
			if(!searchCondSame) {
				checkOk = false;
				}
			else {
				// ExpireTimeMax must match as stored, since it is never rewritten to the current
				// time.
				if(searchCondSame
					&& ssObjInMem.ExpireTimeMax==ssObjLocal.ExpireTimeMax
					&& ssObjInMem.IncludeExpireTimeMax==ssObjLocal.IncludeExpireTimeMax
					) {
					searchCondSame = true;
					}
				else {
					searchCondSame = false;
					}
				int ReuseTimeSpan;
				if(onlySearchLocal) {
					ReuseTimeSpan = UtilLocalStoredConfig3.get_CacheTimeSpan_thing(ctx);
					}
				else {
					ReuseTimeSpan = UtilLocalStoredConfig3.get_FreshTimeSpan_thing(ctx);
					}
				long nowInSec = new Date().getTime()/1000;
				if(Util2.getBoolFromFieldBool(ssObjLocal.onlyNotExpire)) {
					// With onlyNotExpire the live setting's minimum is "now" unless it lies in the
					// future; a future live minimum never matches, since the cached minimum, fixed
					// to "now" when the cache was built, must lie within the last ReuseTimeSpan
					// seconds and not in the future.
					// Example: span 300, now 10000, cached 9800 passes, 9600 fails.
					if(searchCondSame
						&& ssObjLocal.ExpireTimeMin<=nowInSec
						&& nowInSec-ReuseTimeSpan<ssObjInMem.ExpireTimeMin
						&& (ssObjInMem.ExpireTimeMin<=nowInSec)
						&& ssObjInMem.IncludeExpireTimeMin==ssObjLocal.IncludeExpireTimeMin
						) {
						searchCondSame = true;
						}
					else {
						searchCondSame = false;
						}					
					}
				else {
					if(searchCondSame
						&& ssObjInMem.ExpireTimeMin==ssObjLocal.ExpireTimeMin
						&& ssObjInMem.IncludeExpireTimeMin==ssObjLocal.IncludeExpireTimeMin
						) {
						searchCondSame = true;
						}
					else {
						searchCondSame = false;
						}										
					}

				// Creation time is cut to seconds before comparing. Example: span 600 at now 10000
				// s accepts a cache created at 9,500,000 ms (9500 > 9400) but rejects one at
				// 9,300,000 ms.
				if(searchCondSame
					&& nowInSec-ReuseTimeSpan<createTimeInMilliSec_InMem/1000
						) {
					searchCondSame = true;
					}
				else {
					searchCondSame = false;
					}
				checkOk = searchCondSame;
				}
			} //if(gridCanCoverPt)					
		}
	Log.d(LogTag, "checkIfCanUseSmallSquareThingInMem return "+checkOk);
	return checkOk;
	}

}
