/*
 * Stores and queries two local SQLite tables: Thing rows, which are individual items with a
 * location, price, type path and expiry, and GridRegionThing rows, which are rectangular regions
 * that hold their own filter columns. Each Thing row is tagged with a region id built from its
 * grid cell's center coordinates. That lets a whole cell's items be replaced or deleted together,
 * and the id also keys the GridRegionThing table. Item searches turn a SearchSetting_thing into a
 * WHERE clause on the item columns. Region searches match the same settings against the filter
 * columns stored on each region row. The cursor helpers turn rows into maps with typed values. A
 * Context overload of getSingleton must run before the no-argument accessor, which only asserts
 * that an instance exists.
 */
package com.sollavel.ershou;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sollavel.ershou.UtilStruct3.SearchSetting_thing;
import com.sollavel.liban.DataAccessDB;
import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilGeo;
import com.sollavel.liban.UtilStruct2.GridBound;
import com.sollavel.liban.UtilStruct2.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpitLibjv.Tool;

import org.apache.commons.lang3.StringUtils;

public class DataAccessDB3 extends DataAccessDB {
	
	
	static final String LogTag = DataAccessDB3.class.getSimpleName();
	
	/**
	 * Scale factor of 1e8 applied before truncating coordinates to long in region ids, so eight
	 * decimal places survive and the rest are dropped.
	 */
	static final long DoubleToStringRatio = 100000000L;
	
	/**
	 * Shared instance, created lazily by getSingleton_2 and then returned unchanged by every
	 * accessor.
	 */
	static DataAccessDB3 m_singleton = null;
	/**
	 * Goes through getSingleton_3, so it fails the assertion unless a Context overload has already
	 * created the instance.
	 */
	public static DataAccessDB getSingleton() {
		return getSingleton_3();
	}
	public static DataAccessDB getSingleton(Context ctx) {
		return getSingleton_2(ctx);
	}
	
	public static DataAccessDB3 getSingleton_2(Context c) {
		if(m_singleton==null ){
			// Passes the application Context so the long-lived singleton does not keep a
			// shorter-lived context alive. Later calls ignore c and return the existing instance.
			m_singleton = new DataAccessDB3(c.getApplicationContext());
		}
		return m_singleton;
	}
	public static DataAccessDB3 getSingleton_3() {
		Tool.myAssert(m_singleton!=null,"NO singleton dataAccess instance");
		return m_singleton;
	}
	
	
	public DataAccessDB3(Context c){
		super(c);
	}
	
	
	@Override
	protected boolean prepareDB(Context c){
		return super.prepareDB(c);
	}
	
	
	@SuppressLint("NewApi") 
	public static HashMap<String, Object> get1RowDataWithTypeFromCursorCurrentPosition(Cursor cs){
		HashMap<String, Object>  hmRow = null;
		
		if(cs.isBeforeFirst() || cs.isAfterLast() || cs.isClosed()){
			
		}else{
			String[] colNames = cs.getColumnNames();
			hmRow = new HashMap<String, Object>();
			for(int i=0; i< colNames.length; i++){
				String colName = colNames[i];
				int colIdx = cs.getColumnIndex(colName);
				
				String  colValStr = cs.getString(colIdx);
				
				//values like "16|808988555516" would be turned into a number by cs.getDouble(), so only known numeric columns are read as numbers
				if(Const3.setIntField.contains(colName)){
					int valInt = cs.getInt(colIdx);
					hmRow.put(colName, valInt);
				}else if(Const3.setLongField.contains(colName)){
					long valLong = cs.getLong(colIdx);
					hmRow.put(colName, valLong);
				}else if(Const3.setDoubleField.contains(colName)){
					double colVal = cs.getDouble(colIdx);
					hmRow.put(colName, colVal);
				}else{
					hmRow.put(colName, colValStr);
				}
			}
		}
		
		return hmRow;
	}
	
	/**
	 * Walks the cursor from its first row and leaves it positioned after the last. An empty cursor
	 * yields an empty list, since isAfterLast is already true after moveToFirst. The cursor is
	 * closed only when closeCursor is set.
	 */
	public static ArrayList<HashMap<String, Object>> getRowsWithTypeFromCursor(Cursor cs, boolean closeCursor){
		ArrayList<HashMap<String, Object>> alRows = new ArrayList<HashMap<String,Object>>();
		
		for(cs.moveToFirst(); !cs.isAfterLast(); cs.moveToNext()){
			HashMap<String, Object> hmRow = get1RowDataWithTypeFromCursorCurrentPosition(cs);
			alRows.add(hmRow);
		}
		if(closeCursor)
			cs.close();
		return alRows;
	}
	
	/**
	 * Builds the text key "lon|lat" from scaled, truncated coordinates. For example, 120.5 and
	 * 30.25 become 12050000000 and 3025000000, giving "12050000000|3025000000". Equal centers
	 * always give equal ids.
	 */
	public static String  genGridCenterAsRegionId(double centerLon, double centerLat){
		long lon1 = (long)(centerLon*DoubleToStringRatio);
		long lat1 = (long)(centerLat*DoubleToStringRatio);
		return lon1 + "|" + lat1;
	}
	
	
	
	public static String  genGridCenterAsRegionId(GridBound gridBound){
		Location centerGeo = gridBound.getCenter();
		return genGridCenterAsRegionId(centerGeo.Longitude, centerGeo.Latitude);
	}
	/**
	 * Finds the grid cell that holds the point at the grid ratio stored in local config, then keys
	 * it by its center.
	 */
	public static String  genGridCenterAsRegionIdForLoc(Context ctx,double lng,double lat){
		int gridRatio = UtilLocalStoredConfig3.get_GridRatio_thing(ctx);
		GridBound gridBound = GridBound.GetGridBound(lng, lat, gridRatio,false);
		return genGridCenterAsRegionId(gridBound);
	}
	
	/**
	 * Copies the four stored edges into a GridBound, with west to left, east to right, south to
	 * down and north to up. A null map gives null. The values must be boxed Doubles, and a missing
	 * key fails when it is unboxed.
	 */
	public static GridBound  getGridBoundFromGridRegionCommon(Map<String, Object> hmRow){
		GridBound gridBound ;
		if(hmRow==null){
			gridBound = null;
		}else{
			double southLat = (Double)hmRow.get("southLat");
			double westLng = (Double)hmRow.get("westLng");
			double northLat = (Double)hmRow.get("northLat");
			double eastLng = (Double)hmRow.get("eastLng");
			gridBound = new GridBound();
			gridBound.leftBound = westLng;
			gridBound.rightBound = eastLng;
			gridBound.downBound = southLat;
			gridBound.upBound = northLat;
		}
		return gridBound;
	}
	public static GridBound  getGridBoundFromGridRegionThing(Map<String, Object> hmRow){
		return getGridBoundFromGridRegionCommon(hmRow);
	}
	public static GridBound  getGridBoundFromGridRegionWorker(Map<String, Object> hmRow){
		return getGridBoundFromGridRegionCommon(hmRow);
	}
	
	
	//-- Thing
	public void clearAllTables(){
		mDBcon.delete("Thing", null, null);
		mDBcon.delete("GridRegionThing", null, null);
		Global3.SmallSquareDataThing_AsInMemCache = null;
	}
	public void clearAllTables_thing(){
		mDBcon.delete("Thing", null, null);
		mDBcon.delete("GridRegionThing", null, null);
		Global3.SmallSquareDataThing_AsInMemCache = null;
	}
	/**
	 * Removes only the region rows. Thing rows stay, but the in-memory cache is still reset.
	 */
	public void clearCoverRegion(){
		mDBcon.delete("GridRegionThing", null, null);
		Global3.SmallSquareDataThing_AsInMemCache = null;
	}
	
	
	/**
	 * Takes the square of the given radius around the center, read as min lat, min lon, max lat,
	 * max lon. It writes those bounds into hmOut under the same keys that insertGridRegionThing
	 * reads, then builds the condition from them.
	 */
	public String genConditionForSquare_Cover_DB(boolean needTotalCover,HashMap<String,Object>   hmOut,double centerLat, double centerLon, int radius){
		double rect[] = UtilGeo.getLatLonSquareBound(centerLat, centerLon, radius);
		double minLat = rect[0], minLon = rect[1],maxLat= rect[2] ,maxLon=rect[3];
		if(hmOut!=null){
			hmOut.put("southLat", minLat);
			hmOut.put("westLng", minLon);
			hmOut.put("northLat", maxLat);
			hmOut.put("eastLng", maxLon);
		}
		
		return genConditionForSquare_Cover_DB(needTotalCover,minLat,minLon,maxLat,maxLon);
	}
	
	
	/**
	 * In total-cover mode, a region matches only if all four of its edges lie inside the square,
	 * edges inclusive. Otherwise, a region matches if a latitude edge lies strictly inside and a
	 * longitude edge lies inclusively inside. For example, with square lat 30..31 and lon
	 * 120..121, a region with south 30.5, north 31.5, west 120.2 and east 121.4 matches in partial
	 * mode only.
	 */
	public String genConditionForSquare_Cover_DB(boolean needTotalCover,double minLat, double minLon, double maxLat, double maxLon){
		String cond ;
		if(needTotalCover){
			cond = "( "+minLat+"<=southLat AND northLat<="+maxLat+" AND "+minLon+"<=westLng AND eastLng<="+maxLon+" )";
		}else{
			cond=" ( "
				+"((" +minLat+"<southLat AND southLat<"+ maxLat +")"
				+"OR(" +minLat+"<northLat AND northLat<"+ maxLat +"))"
				+" AND ((" +minLon+"<=westLng AND westLng<="+ maxLon +")"
				+"OR("+minLon + "<=eastLng AND eastLng<="+maxLon+")) )";
			
		}
		return cond;
	}
	
	public String genConditionForSquareCoverLoc(boolean needTotalCover,double centerLat, double centerLon){
		// Matches region rows whose rectangle contains the point, edges inclusive.
		String cond = "( "+"southLat<=" +centerLat+" AND "+centerLat+"<=northLat"+" AND "+"westLng<=" +centerLon+" AND "+centerLon+"<=eastLng"+" )";
		return cond;
	}
	
	/**
	 * Thing rows carry the id of the top-level grid, so the id always comes from topGridBound when
	 * one is set. For a sub-grid, a point-in-rectangle test on the row's own Latitude and
	 * Longitude is added to narrow the result. The parentheses let callers AND the result onto
	 * other conditions.
	 */
	public String genConditionForCoverPoint(GridBound gridBound){
		GridBound topGridBound ;
		if(gridBound.topGridBound!=null){
			topGridBound = gridBound.topGridBound;
		}else{
			topGridBound = gridBound;
		}
		Location originalCenter = topGridBound.getCenter();
		String gridCenterAsRegionId =genGridCenterAsRegionId(originalCenter.Longitude, originalCenter.Latitude);
		String sCond =" gridCenterAsRegionId='"+gridCenterAsRegionId+"'";
		if(gridBound.topGridBound!=null){
			sCond +=" AND "+ gridBound.downBound+"<=Latitude AND Latitude<="+gridBound.upBound
			+" AND "+gridBound.leftBound+"<=Longitude AND Longitude<="+gridBound.rightBound
			;
		}
		
		return " ("+sCond+" )";
	}
	
	
	/**
	 * Returns the new row id. The Loc and Types keys are not copied as columns. The region id is
	 * put after the copy, so it overrides any gridCenterAsRegionId already in mapData.
	 */
	long insertThing( Map<String, Object> mapData, String gridCenterAsRegionId, boolean needParseSpecialField){
		if(needParseSpecialField){
			// Lets Tool3 rework mapData's type data into its stored form before the columns are
			// copied.
			Tool3.ThingTypesToTypeStrInDb(mapData);
		}
		
		ContentValues values = new ContentValues();
		String [] exceptKeys = {"Loc","Types"};
		Util2.setDataFromHashMapToContentValues(mapData, values,exceptKeys);
		
		values.put("gridCenterAsRegionId", gridCenterAsRegionId);
		
		long rowId =mDBcon.insert("Thing" , null, values);
		return rowId;
	}
	
	/**
	 * A null list counts as zero items. No transaction is opened here, and updateThingsByDelIns
	 * supplies one around its call.
	 */
	void insertThings( List<Map<String, Object>> mapList, String gridCenterAsRegionId, boolean needParseSpecialField){
		int cnt =  mapList==null?0 : mapList.size();
		if(mLogEnabled)
			Log.d(LogTag, "insertThings enter, cnt="+cnt);
		for(int i=0;i<cnt;i++){
			if(mLogEnabled&& i%100==0)
				Log.d(LogTag, "insertThings , n="+mapList.size()+", i="+i);
			Map<String, Object> map1 = mapList.get(i);
			insertThing(map1,gridCenterAsRegionId,needParseSpecialField);
		}
		if(mLogEnabled)
			Log.d(LogTag, "insertThings exit, cnt="+cnt);
	}
	
	//-- Thing 
	
	long updateThing( Map<String, Object> mapData, String gridCenterAsRegionId, boolean needParseSpecialField){
		String key = "MgIdLong";
		if(!mapData.containsKey(key)){
			throw new RuntimeException("require "+key);
		}
		String val = ""+ mapData.get(key);
		String	 whereClause = "MgIdLong=?";
		String [] whereArgs = {val};
		String[] exceptKeyAry = { "MgIdLong","Loc","Types"};
		
		if(needParseSpecialField){
			Tool3.ThingTypesToTypeStrInDb(mapData);
		}
		ContentValues values = new ContentValues();
		Util2.setDataFromHashMapToContentValues(mapData, values,exceptKeyAry);
		if(!Tool.isStringEmpty(gridCenterAsRegionId)){
			values.put("gridCenterAsRegionId", gridCenterAsRegionId);
		}
		int ret =mDBcon.updateWithOnConflict("Thing", values, whereClause, whereArgs,SQLiteDatabase.CONFLICT_FAIL);
		
		return ret;
	}
	
	/**
	 * Replaces rows by deleting and reinserting them inside one transaction. Deleting the incoming
	 * MgIdLong values first means a re-sent item ends up with one row, even if it was stored under
	 * another grid. An empty or null list returns before any delete, so a whole-grid update with
	 * no items leaves the grid's old rows in place.
	 */
	void updateThingsByDelIns( List<Map<String, Object>> mapList, String gridCenterAsRegionId, boolean isWholeGridUpdate, boolean needParseSpecialField){
		int cnt =  mapList==null?0 : mapList.size();
		if(mLogEnabled)
			Log.d(LogTag, "updateThingsByDelIns enter, cnt="+cnt);
		if(cnt==0)
			return;
		mDBcon.beginTransaction();
		if(isWholeGridUpdate){
			deleteThingsInGrid(gridCenterAsRegionId);
		}
		ArrayList<Object> idList = Tool.getFieldListFromHashMapList(mapList,"MgIdLong");
		deleteThingsBySomeBatch(idList);
		insertThings(mapList,gridCenterAsRegionId, needParseSpecialField);
		mDBcon.setTransactionSuccessful();
		mDBcon.endTransaction();
	}

	int deleteThingsInGrid(String gridCenterAsRegionId){
		String whereClause = "gridCenterAsRegionId=?";
		String [] whereArgs = {gridCenterAsRegionId};
		return mDBcon.delete("Thing", whereClause,whereArgs);
	}
	
	int deleteThing(long mgIdLong){
		String whereClause = "MgIdLong=?";
		String [] whereArgs = {mgIdLong+""};
		return mDBcon.delete("Thing", whereClause,whereArgs);
	}
	
	
	/**
	 * Builds "MgIdLong in (?,?,...)" with one placeholder per id and binds the ids as strings.
	 * Returns the deleted row count.
	 */
	int deleteThings(List<Object> idList){
		if(mLogEnabled)
			Log.d(LogTag, "deleteThings enter, n="+ idList.size());
		String whereClause = "MgIdLong in ("+ generatePlaceholderPartForIn(idList.size())+")";
		String[] whereArgs = Tool.convertToStringArrayFromList(idList);
	    int cnt = mDBcon.delete("Thing", whereClause, whereArgs);
	    Log.d(LogTag, "deleteThings, size="+idList.size()+", delCnt=" + cnt);
	    return cnt;
	}
	
	/** deletes in batches of 100 ids per statement */
	void deleteThingsBySomeBatch(ArrayList<Object> idList){
		// Splits the ids into chunks of at most 100, which keeps each statement's bound parameters
		// well under SQLite's default host-parameter limit. For example, 250 ids are deleted as
		// [0,100), [100,200) and [200,250). An empty list runs no statement.
		int iEnd ;
		for(int iStart=0; iStart<=idList.size()-1 ; iStart= iEnd){
			iEnd = iStart +100 ;
			iEnd = (iEnd>idList.size()? idList.size(): iEnd);
			List<Object> subList = idList.subList(iStart, iEnd);
			
			
			deleteThings(subList);
		}
	}
	
	//-- GridRegionThing
	
	public HashMap<String, Object>  getGridRegionThingById(String gridCenterAsRegionId){
		String query = "SELECT * FROM GridRegionThing WHERE gridCenterAsRegionId=?";
		String[] args = {String.valueOf(gridCenterAsRegionId)};
		Cursor cs = mDBcon.rawQuery(query, args);
		ArrayList<HashMap<String, Object>>  rowsRegion= DataAccessDB3.getRowsWithTypeFromCursor(cs,true);
		HashMap<String, Object> gridRegion = null;
		if( rowsRegion!=null && rowsRegion.size()>0) {
			Tool.myAssert(rowsRegion.size()==1, "should rowsRegion.size()==1");
			gridRegion= rowsRegion.get(0);
		}
		return gridRegion;
	}
	
	/**
	 * Requires the four edge keys as Doubles. It writes the computed center back into hmDataInOut,
	 * and fills in the id and creation time in milliseconds only when they are absent. Because
	 * every key is then copied into values, each key must be a GridRegionThing column. For
	 * example, west 120, east 121, south 30 and north 31 give a center of 120.5, 30.5 and the id
	 * "12050000000|3050000000".
	 */
	long insertGridRegionThing(HashMap<String, Object> hmDataInOut ){
		ContentValues values = new ContentValues();
		double southLat = (Double)hmDataInOut.get("southLat");
		double westLng = (Double)hmDataInOut.get("westLng");
		double northLat = (Double)hmDataInOut.get("northLat");
		double eastLng = (Double)hmDataInOut.get("eastLng");
		double centerLon = (westLng+ eastLng)/2;
		double centerLat = (southLat+ northLat)/2;
		hmDataInOut.put("centerLon", centerLon);
		hmDataInOut.put("centerLat", centerLat);
		String keyId =  "gridCenterAsRegionId";
		if(!hmDataInOut.containsKey(keyId)){
			String gridCenterAsRegionId= genGridCenterAsRegionId(centerLon, centerLat);
			hmDataInOut.put(keyId,  gridCenterAsRegionId );
		}
		
		String key =  "createTimeInMilliSec";
		if(!hmDataInOut.containsKey(key)){
			long ltime = new Date().getTime();
			hmDataInOut.put(key,  ltime);
		}
		Util2.setDataFromHashMapToContentValues(hmDataInOut, values);
		Log.d(LogTag, "in insertGridRegionThing hmDataInOut="+hmDataInOut+" values="+ values);
		long rowId =mDBcon.insert("GridRegionThing" , null, values);
		return rowId;
	}
	
		/**
		 * Updates the row matched by gridCenterAsRegionId with every other key in mapData. The id
		 * is excluded from the written values, so it cannot change here. Returns the number of
		 * rows updated.
		 */
		long updateGridRegionThing( Map<String, Object> mapData ){
			String key =  "gridCenterAsRegionId";
			if(!mapData.containsKey(key)){
				throw new RuntimeException("require "+key);
			}
			String val = ""+ mapData.get(key);
			String	 whereClause =  "gridCenterAsRegionId=?";
			String [] whereArgs = {val};
			
			String[] exceptKeyAry = {"gridCenterAsRegionId"};
			List<String> exceptKeys = Tool.convertFromArrayToList(exceptKeyAry);
			ContentValues values = new ContentValues();
			Util2.setDataFromHashMapToContentValues(mapData, values,exceptKeys);
			int ret =mDBcon.updateWithOnConflict("GridRegionThing", values, whereClause, whereArgs,SQLiteDatabase.CONFLICT_FAIL);
			
			return ret;
		}
	
	 /** delete one cover region row, without its things */
	public int deleteGridRegionThing(String gridCenterAsRegionId){
		String strWhereClause = " gridCenterAsRegionId=?";
		String[] args = new String[]{ gridCenterAsRegionId};
		int delCnt = mDBcon.delete("GridRegionThing", strWhereClause, args);
		return delCnt;
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getGridRegionThingAll(){
		String query = "SELECT * FROM GridRegionThing" ;
		Cursor cs = mDBcon.rawQuery(query, null);
		return cs;
	}
	
	/** delete area covered by some thing , will cascade delete thingList*/
	public void deleteCoverRegionThingCascade(String gridCenterAsRegionId){
		if(mLogEnabled)
			Log.d(LogTag, "deleteCoverRegionThingCascade enter, gridCenterAsRegionId="+gridCenterAsRegionId);
		
		deleteGridRegionThing(gridCenterAsRegionId);
		deleteThingsInGrid(gridCenterAsRegionId);
	}
	
	/** delete area covered by some thing list, will cascade delete thingList*/
	public void deleteCoverRegionThingsCascade(List<String> coverRegionIdList){
		int cnt = coverRegionIdList==null?0:  coverRegionIdList.size();
		if(mLogEnabled)
			Log.d(LogTag, "deleteCoverRegionThingsCascade enter, list cnt="+cnt);
		if(cnt==0)
			return;
		for(int i=0;i<cnt;i++){
			String coverRegionId = coverRegionIdList.get(i);
			deleteCoverRegionThingCascade(coverRegionId);
		}
	}
	
	/** delete areas created within the given time range, will cascade delete thingList*/
	public void deleteCoverRegionThingsCascade(long beforeTimeInMilliSec,  long afterTimeInMilliSec){
		Cursor cs = getOrCountCoverRegionThing(
				false, new String[]{"gridCenterAsRegionId"},
				beforeTimeInMilliSec, afterTimeInMilliSec,
				false, 0);
		ArrayList<String> coverRegionIdList =getDataAsStringFromCursor(cs, 0);
		
		cs.close();
		
		this.deleteCoverRegionThingsCascade(coverRegionIdList);
	}
	
	/**
	 * Counts regions with the same exclusive, zero-means-open time bounds as the cascade delete.
	 */
	public int countCoverRegionThing(long beforeTimeInMilliSec, long afterTimeInMilliSec){
		Cursor cs = getOrCountCoverRegionThing(
				true, null,
				beforeTimeInMilliSec, afterTimeInMilliSec,
				false, 0);
		int count  = getSingleCellIntDataFromCursor(cs);
		cs.close();
		return count;
	}
	
	/**
	 * In count mode, the columns, ordering and limit are ignored and a single-cell count cursor is
	 * returned. Otherwise, null or empty cols selects every column. The caller must close the
	 * cursor.
	 */
	public Cursor getOrCountCoverRegionThing(boolean onlyCount, 
			String[] cols,
			long beforeTimeInMilliSec,
			long afterTimeInMilliSec,
			boolean needOrderByTimeDesc,
			int limitCount
			){
		String query ;
		if(!onlyCount){
			if(cols==null || cols.length==0){
				query = "SELECT * FROM GridRegionThing";
			}else{
				query = "SELECT "+ StringUtils.join(cols, ",")+" FROM GridRegionThing";
			}
		}else{
			query = "SELECT count(*) FROM GridRegionThing";
		}
		
		StringBuffer sbCond = new StringBuffer();
		if(beforeTimeInMilliSec>0){
			sbCond.append(" AND createTimeInMilliSec<" + beforeTimeInMilliSec);
		}
		if(afterTimeInMilliSec>0){
			sbCond.append(" AND createTimeInMilliSec>" + afterTimeInMilliSec);
		}
		
		//replace the leading " AND" with " WHERE "
		if(sbCond.length()>0){
			// Deleting four characters removes " AND", so " AND createTimeInMilliSec<5" becomes "
			// WHERE  createTimeInMilliSec<5".
			sbCond.delete(0,4);
			sbCond.insert(0, " WHERE ");
		}
		query += sbCond.toString();
		
		if(!onlyCount){
			
			if(needOrderByTimeDesc)
				query += " ORDER BY createTimeInMilliSec DESC";
			
			if(limitCount>0)
				query += " LIMIT "+limitCount;
		}
		
		if(mLogEnabled )
			Log.d(LogTag, "getOrCountCoverRegionThing query="+query);
		Cursor cs = mDBcon.rawQuery(query, null);
		
		return cs;
	}
	
	
	
	
	
	public Cursor getThingAll(){
		String query = "SELECT * FROM Thing";
		Cursor cs = mDBcon.rawQuery(query, null);
		return cs;
	}
	/**
	 * Returns non-deleted Thing rows in the area and matching the settings, highest MgIdLong
	 * first. The caller closes the cursor.
	 */
	public Cursor getThingInCoverSquare(GridBound gridBound,  SearchSetting_thing ssObj){
		String query = "SELECT * FROM Thing WHERE IsDeleted=0";
		ArrayList<String>  paramList = new ArrayList<String>();
		query += " AND "+genConditionForThing(paramList,gridBound,ssObj);
		query += " ORDER BY MgIdLong DESC";
		
		if(mLogEnabled )
			Log.d(LogTag, "getThingInCoverSquare query="+query+", paramList="+paramList);
		String[] params = null;
		// The LIKE values are bound in the order genConditionForThing appended them, which matches
		// the order of the ? marks. With no LIKE filters, null is passed as the argument array.
		if(paramList.size()>0){
		     params = paramList.toArray(new String[paramList.size()]);
		}
		Cursor cs = mDBcon.rawQuery(query, params);
		return cs;
	}



	/**
	 * Uses the same condition as getThingInCoverSquare without ordering, and closes its own
	 * cursor.
	 */
	public int countThingInCoverSquare(GridBound gridBound, SearchSetting_thing ssObj) {
		String query = "SELECT count(*) FROM Thing WHERE IsDeleted=0";
		ArrayList<String>  paramList = new ArrayList<String>();
		query += " AND "+genConditionForThing(paramList,gridBound,ssObj);
		if(mLogEnabled )
			Log.d(LogTag, "countThingInCoverSquare query="+query+", paramList="+paramList);
		String[] params = null;
		if(paramList.size()>0){
		     params = paramList.toArray(new String[paramList.size()]);
		}
		Cursor cs = mDBcon.rawQuery(query, params);
		int count  = getSingleCellIntDataFromCursor(cs);
		cs.close();
		return count;
	}

	/**
	 * Appends each active filter to the area condition. LIKE patterns go into outParams in the
	 * same order as their ? marks. A price filter is active from 0 up, so a negative price means
	 * no bound. An old-level filter is active only above 0. SaleRent is always compared.
	 */
	String genConditionForThing( List<String>  outParams,  GridBound  gridBound ,SearchSetting_thing ssObj){
		String cond = "";
		
		String sAreaCond = genConditionForCoverPoint(gridBound);
		cond += sAreaCond;
		
		
		
		//check expire time
		long ExpireTimeMin = ssObj.ExpireTimeMin;
		// ExpireTime is compared with the current time in seconds. When only unexpired items are
		// wanted, a zero or past minimum is raised to now. For example, with now 1000 and minimum
		// 0, the clause becomes "1000<ExpireTime", or "1000<=ExpireTime" with the include flag.
		if (Util2.getBoolFromFieldBool(ssObj.onlyNotExpire)){
			long nowInSec= new Date().getTime() / 1000;//sec
			if(ExpireTimeMin==0 || ExpireTimeMin<nowInSec)
				ExpireTimeMin = nowInSec;
        }
		if(ExpireTimeMin>0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludeExpireTimeMin)) {
				cond += " AND "+ExpireTimeMin+"<=ExpireTime";
			}else{
				cond += " AND "+ExpireTimeMin+"<ExpireTime";
			}
		}
		
		
		if(ssObj.ExpireTimeMax>0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludeExpireTimeMax)) {
				cond += " AND ExpireTime<="+ssObj.ExpireTimeMax;
			}else{
				cond += " AND ExpireTime<"+ssObj.ExpireTimeMax;
			}
		}
		
		
		if(!Tool.isStringEmpty(ssObj.TypePath)){
			cond += " AND TypePath LIKE ?";
			
			// Wrapping the value in colons means "12" becomes "%:12:%". That matches a stored
			// TypePath containing ":12:" but not one containing only ":123:".
			String typeStr = ":"+ssObj.TypePath+":";
			String paramStr = "%"+typeStr+"%";
			outParams.add(paramStr);
		}
		if(!Tool.isStringEmpty(ssObj.Title)){
			cond += " AND Title LIKE ?";
			// LIKE treats any % or _ typed in the title or keyword as a wildcard.
			String paramStr = "%"+ssObj.Title+"%";
			outParams.add(paramStr);
		}
		
		if(!Tool.isStringEmpty(ssObj.keyword)){
			cond += " AND KeywordStr LIKE ?";
			String paramStr = "%"+ssObj.keyword+"%";
			outParams.add(paramStr);
		}
		
		cond += " AND SaleRent=="+ssObj.SaleRent;
		
		if(ssObj.PriceMin>=0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludePriceMin)){
				cond += " AND "+ssObj.PriceMin+"<=Price";
			}else{
				cond += " AND "+ssObj.PriceMin+"<Price";
			}
        }
		if(ssObj.PriceMax>=0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludePriceMax)){
				cond += " AND Price<="+ssObj.PriceMax;
			}else{
				cond += " AND Price<"+ssObj.PriceMax;
			}
        }
		
		
		if (Util2.getBoolFromFieldBool(ssObj.onlyHaveInvoice)){
			cond += " AND IfHaveInvoice == 1";
        }
		
		
		if(ssObj.OldLevelMin>0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludeOldLevelMin)){
				cond += " AND "+ssObj.OldLevelMin+"<=OldLevel";
			}else{
				cond += " AND "+ssObj.OldLevelMin+"<OldLevel";
			}
        }
		if(ssObj.OldLevelMax>0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludeOldLevelMax)){
				cond += " AND OldLevel<="+ssObj.OldLevelMax;
			}else{
				cond += " AND OldLevel<"+ssObj.OldLevelMax;
			}
        }
		
		
		if (Util2.getBoolFromFieldBool(ssObj.onlyHaveOriginBox)){
			cond += " AND IfHaveOriginBox == 1";
        }
		
		
		return cond;
	}
	
    
    //=================================================SysDecision: cover regions containing the location
    public Cursor getCoverRegionThing_SysDecision(String[] cols,
    		double afterTimeInMilliSec,
			double centerLat, double centerLon,
			SearchSetting_thing  ssObj,int limitCount
			) {
		String query ;
		if(cols==null || cols.length==0){
			query = "SELECT * FROM GridRegionThing";
		}else{
			query = "SELECT "+ StringUtils.join(cols, ",")+" FROM GridRegionThing";
		}
		ArrayList<String>  paramList = new ArrayList<String>();
		
		query+=" WHERE ";

		Tool.myAssert(afterTimeInMilliSec>0,"need afterTime > 0");
		query+="  createTimeInMilliSec>"+afterTimeInMilliSec; 
		
		query+=" AND "+ genConditionForSquareCoverLoc( true,centerLat, centerLon);
		
		//check expire date
		long ExpireTimeMin = ssObj.ExpireTimeMin;
		if (Util2.getBoolFromFieldBool(ssObj.onlyNotExpire)){
			long nowInSec= new Date().getTime() / 1000;//sec
			if(ExpireTimeMin==0 || ExpireTimeMin<nowInSec)
				ExpireTimeMin = nowInSec;
        }
		if(ExpireTimeMin != 0 ){
			boolean onlyNotExpireTakeAffect = false;
			if (Util2.getBoolFromFieldBool(ssObj.onlyNotExpire)){
				// The raised minimum counts as in effect when the request had no minimum or the
				// raise changed it. In that case, only regions whose minimum is at or below it
				// match, regardless of the include flags.
				if(ssObj.ExpireTimeMin==0){
					onlyNotExpireTakeAffect = true;
				}else if(ExpireTimeMin != ssObj.ExpireTimeMin ){
					//ExpireTimeMin has changed  , continue
					onlyNotExpireTakeAffect = true;
				}else{
					onlyNotExpireTakeAffect = false;
				}
            }
			
			if(onlyNotExpireTakeAffect){
				query+=" AND (ExpireTimeMin==0 OR (ExpireTimeMin<="+ExpireTimeMin+") )";
			}else{
				// With inclusive request bounds, a region with an equal minimum must also include
				// it. For example, a request for 500 inclusive rejects a region whose minimum is
				// 500 exclusive, but a request for 500 exclusive accepts it.
				if (Util2.getBoolFromFieldBool(ssObj.IncludeExpireTimeMin)){
					query+=" AND ( ExpireTimeMin==0 OR (ExpireTimeMin<"+ExpireTimeMin+")"+" OR (ExpireTimeMin="+ExpireTimeMin+" AND IncludeExpireTimeMin=1) )";
				}else{
					query+=" AND ( ExpireTimeMin==0 OR (ExpireTimeMin<="+ExpireTimeMin+") )";
				}
				
			}
		}else{
			// An effective minimum of 0 means no expiry floor was asked for, so only regions
			// without one match.
			query+=" AND (ExpireTimeMin==0)";
		}

		// This mirrors the minimum: a region's maximum must be absent, or at or above the
		// request's maximum, with ties needing IncludeExpireTimeMax when the request is inclusive.
		if(ssObj.ExpireTimeMax != 0 ){
			if (Util2.getBoolFromFieldBool(ssObj.IncludeExpireTimeMax)){
				query+=" AND (ExpireTimeMax==0 OR ("+ssObj.ExpireTimeMax+"<ExpireTimeMax)"+" OR ("+ssObj.ExpireTimeMax+"=ExpireTimeMax AND IncludeExpireTimeMax=1) )";
			}else{
				query+=" AND (ExpireTimeMax==0 OR ("+ssObj.ExpireTimeMax+"<=ExpireTimeMax) )";
			}
		}else{
			query+=" AND (ExpireTimeMax==0)";
		}
		
		
		//keyword
		if(!Tool.isStringEmpty(ssObj.keyword)){
			// The stored keyword matches when it is empty or contains the request's keyword.
			// Without a request keyword, only regions with an empty keyword match.
			query+=" AND (keyword=='' OR keyword LIKE '%' || ? || '%') ";
			paramList.add(ssObj.keyword);
		}else{
			query+=" AND (keyword=='') ";
		}
			

		
		
		//Title
		if(!Tool.isStringEmpty(ssObj.Title)){
			// wordInTitle follows the same rule as keyword, using the request's Title.
			query+=" AND (wordInTitle=='' OR wordInTitle LIKE '%' || ? || '%') ";
			paramList.add(ssObj.Title);
		}else{
			query+=" AND (wordInTitle=='') ";
		}
		
		
		//TypePath
		if(!Tool.isStringEmpty(ssObj.TypePath)){
			// Reversed LIKE: the request's TypePath must start with the stored TypePath as whole
			// segments. For example, stored 12 matches a request of 12:5 but not 123.
			query+=" AND (TypePath=='' OR ? || ':' LIKE TypePath || ':%') ";
			paramList.add(ssObj.TypePath);
		}else{
			// Without a requested type path, only regions stored with no type path match.
			query+=" AND (TypePath=='') ";
		}
		
		
		//SaleRent
		query+=" AND SaleRent="+ssObj.SaleRent+" ";
		
		//PriceMin
		if(ssObj.PriceMin>=0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludePriceMin)){
				query+=" AND (PriceMin<0 OR (PriceMin<"+ssObj.PriceMin+")"+" OR (PriceMin="+ssObj.PriceMin+" AND IncludePriceMin=1) )";
			}else{
				query+=" AND (PriceMin<0 OR (PriceMin<="+ssObj.PriceMin+") )";
			}
        }else{
        	query+=" AND (PriceMin<0)";
        }
		
		
		//PriceMax
		if(ssObj.PriceMax>=0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludePriceMax)){
				query+=" AND (PriceMax<0 OR ("+ssObj.PriceMax+"<PriceMax)"+" OR ("+ssObj.PriceMax+"=PriceMax AND IncludePriceMax=1) )";
			}else{
				query+=" AND (PriceMax<0 OR ("+ssObj.PriceMax+"<=PriceMax) )";
			}
        }else{
        	query+=" AND (PriceMax<0)";
        }
		
		//onlyHaveInvoice
		query+=" AND (onlyHaveInvoice=0 OR onlyHaveInvoice="+ssObj.onlyHaveInvoice+")";
		
		//OldLevelMin
		if(ssObj.OldLevelMin>0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludeOldLevelMin)){
				query+=" AND (OldLevelMin=0 OR (OldLevelMin<"+ssObj.OldLevelMin+")"+" OR (OldLevelMin="+ssObj.OldLevelMin+" AND IncludeOldLevelMin=1) )";
			}else{
				query+=" AND (OldLevelMin=0 OR (OldLevelMin<="+ssObj.OldLevelMin+") )";
			}
        }else{
		      query+=" AND (OldLevelMin=0)";
        }
		
		//OldLevelMax
		if(ssObj.OldLevelMax>0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludeOldLevelMax)){
				query+=" AND (OldLevelMax=0 OR ("+ssObj.OldLevelMax+"<OldLevelMax)"+" OR ("+ssObj.OldLevelMax+"=OldLevelMax AND IncludeOldLevelMax=1) )";
			}else{
				query+=" AND (OldLevelMax=0 OR ("+ssObj.OldLevelMax+"<=OldLevelMax) )";
			}
        }else{
        	query+=" AND (OldLevelMax=0)";
        }
		
		//onlyHaveOriginBox
		query+=" AND (onlyHaveOriginBox=0 OR onlyHaveOriginBox="+ssObj.onlyHaveOriginBox+")";
		
		// Newest regions come first, so a positive limit keeps the most recently created matches.
		query += " ORDER BY createTimeInMilliSec DESC";
		if(limitCount>0)
			query += " LIMIT "+limitCount;
		if(mLogEnabled )
			Log.d(LogTag, "getCoverRegionThing_SysDecision query="+query);
		String[] params = null;
		// The bound values follow the ? order in the query: keyword, then Title, then TypePath,
		// each added only with its clause.
		if(paramList.size()>0){
		     params = paramList.toArray(new String[paramList.size()]);
		}
		Cursor cs = mDBcon.rawQuery(query, params);
		return cs;
	}

    //=================================================SysDecision: cover regions inside the square around the location
	public Cursor getCoverRegionThing_SysDecision_Cover_DB(HashMap<String,Object>   hmOut,
    		String[] cols,
			long afterTimeInMilliSec,
			double centerLat, double centerLon, int radius,
			 SearchSetting_thing  ssObj, int limitCount 
			) {
		String query ;
		if(cols==null || cols.length==0){
			query = "SELECT * FROM GridRegionThing";
		}else{
			query = "SELECT "+ StringUtils.join(cols, ",")+" FROM GridRegionThing";
		}
		ArrayList<String>  paramList = new ArrayList<String>();
		
		query+=" WHERE ";

		Tool.myAssert(afterTimeInMilliSec>0,"need afterTime > 0");
		query+="  createTimeInMilliSec>"+afterTimeInMilliSec; 
		
		// Passing hmOut here gives the caller the searched square's four edges, ready to be stored
		// as a new region row.
		query+=" AND "+ genConditionForSquare_Cover_DB( true,hmOut,centerLat, centerLon, radius);
		
		//check expire date
		long ExpireTimeMin = ssObj.ExpireTimeMin;
		if (Util2.getBoolFromFieldBool(ssObj.onlyNotExpire)){
			long nowInSec= new Date().getTime() / 1000;//sec
			if(ExpireTimeMin==0 || ExpireTimeMin<nowInSec)
				ExpireTimeMin = nowInSec;
        }
		if(ExpireTimeMin != 0 ){
			boolean onlyNotExpireTakeAffect = false;
			if (Util2.getBoolFromFieldBool(ssObj.onlyNotExpire)){
				if(ssObj.ExpireTimeMin==0){
					onlyNotExpireTakeAffect = true;
				}else if(ExpireTimeMin != ssObj.ExpireTimeMin ){
					//ExpireTimeMin has changed  , continue
					onlyNotExpireTakeAffect = true;
				}else{
					onlyNotExpireTakeAffect = false;
				}
            }
			
			if(onlyNotExpireTakeAffect){
				query+=" AND (ExpireTimeMin==0 OR (ExpireTimeMin<="+ExpireTimeMin+") )";
			}else{
				if (Util2.getBoolFromFieldBool(ssObj.IncludeExpireTimeMin)){
					query+=" AND ( ExpireTimeMin==0 OR (ExpireTimeMin<"+ExpireTimeMin+")"+" OR (ExpireTimeMin="+ExpireTimeMin+" AND IncludeExpireTimeMin=1) )";
				}else{
					query+=" AND ( ExpireTimeMin==0 OR (ExpireTimeMin<="+ExpireTimeMin+") )";
				}
				
			}
		}else{
			query+=" AND (ExpireTimeMin==0)";
		}

		if(ssObj.ExpireTimeMax != 0 ){
			if (Util2.getBoolFromFieldBool(ssObj.IncludeExpireTimeMax)){
				query+=" AND (ExpireTimeMax==0 OR ("+ssObj.ExpireTimeMax+"<ExpireTimeMax)"+" OR ("+ssObj.ExpireTimeMax+"=ExpireTimeMax AND IncludeExpireTimeMax=1) )";
			}else{
				query+=" AND (ExpireTimeMax==0 OR ("+ssObj.ExpireTimeMax+"<=ExpireTimeMax) )";
			}
		}else{
			query+=" AND (ExpireTimeMax==0)";
		}
		
		
		//keyword
		if(!Tool.isStringEmpty(ssObj.keyword)){
			query+=" AND (keyword=='' OR keyword LIKE '%' || ? || '%') ";
			paramList.add(ssObj.keyword);
		}else{
			query+=" AND (keyword=='') ";
		}
			
		
		//Title
		if(!Tool.isStringEmpty(ssObj.Title)){
			query+=" AND (wordInTitle=='' OR wordInTitle LIKE '%' || ? || '%') ";
			paramList.add(ssObj.Title);
		}else{
			query+=" AND (wordInTitle=='') ";
		}
		
		
		//TypePath
		if(!Tool.isStringEmpty(ssObj.TypePath)){
			query+=" AND (TypePath=='' OR ? || ':' LIKE TypePath || ':%') ";
			paramList.add(ssObj.TypePath);
		}else{
			query+=" AND (TypePath=='') ";
		}
		
		
		//SaleRent
		query+=" AND SaleRent="+ssObj.SaleRent+" ";
		
		//PriceMin
		if(ssObj.PriceMin>=0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludePriceMin)){
				query+=" AND (PriceMin<0 OR (PriceMin<"+ssObj.PriceMin+")"+" OR (PriceMin="+ssObj.PriceMin+" AND IncludePriceMin=1) )";
			}else{
				query+=" AND (PriceMin<0 OR (PriceMin<="+ssObj.PriceMin+") )";
			}
        }else{
        	query+=" AND (PriceMin<0)";
        }
		
		
		//PriceMax
		if(ssObj.PriceMax>=0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludePriceMax)){
				query+=" AND (PriceMax<0 OR ("+ssObj.PriceMax+"<PriceMax)"+" OR ("+ssObj.PriceMax+"=PriceMax AND IncludePriceMax=1) )";
			}else{
				query+=" AND (PriceMax<0 OR ("+ssObj.PriceMax+"<=PriceMax) )";
			}
        }else{
        	query+=" AND (PriceMax<0)";
        }
		
		//onlyHaveInvoice
		query+=" AND (onlyHaveInvoice=0 OR onlyHaveInvoice="+ssObj.onlyHaveInvoice+")";
		
		//OldLevelMin
		if(ssObj.OldLevelMin>0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludeOldLevelMin)){
				query+=" AND (OldLevelMin=0 OR (OldLevelMin<"+ssObj.OldLevelMin+")"+" OR (OldLevelMin="+ssObj.OldLevelMin+" AND IncludeOldLevelMin=1) )";
			}else{
				query+=" AND (OldLevelMin=0 OR (OldLevelMin<="+ssObj.OldLevelMin+") )";
			}
        }else{
		      query+=" AND (OldLevelMin=0)";
        }
		
		//OldLevelMax
		if(ssObj.OldLevelMax>0){
			if (Util2.getBoolFromFieldBool(ssObj.IncludeOldLevelMax)){
				query+=" AND (OldLevelMax=0 OR ("+ssObj.OldLevelMax+"<OldLevelMax)"+" OR ("+ssObj.OldLevelMax+"=OldLevelMax AND IncludeOldLevelMax=1) )";
			}else{
				query+=" AND (OldLevelMax=0 OR ("+ssObj.OldLevelMax+"<=OldLevelMax) )";
			}
        }else{
        	query+=" AND (OldLevelMax=0)";
        }
		
		//onlyHaveOriginBox
		query+=" AND (onlyHaveOriginBox=0 OR onlyHaveOriginBox="+ssObj.onlyHaveOriginBox+")";
		
		query += " ORDER BY createTimeInMilliSec DESC";
		if(limitCount>0)
			query += " LIMIT "+limitCount;
		if(mLogEnabled )
			Log.d(LogTag, "getCoverRegionThing_SysDecision_Cover_DB query="+query);
		String[] params = null;
		if(paramList.size()>0){
		     params = paramList.toArray(new String[paramList.size()]);
		}
		Cursor cs = mDBcon.rawQuery(query, params);
		return cs;
	}


	
	
    
}
