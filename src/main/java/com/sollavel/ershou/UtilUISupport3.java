/*
 * Carries out user actions on things, each ending in a BoolActionInfo. Each action calls the
 * server first. Only when the server reports success does it change the local DataAccessDB3 data
 * or clear Global3's cached square data.
 */
package com.sollavel.ershou;

import android.app.Activity;

import com.sollavel.liban.Config2;
import com.sollavel.liban.ManagerHttp;
import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilStat;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jpitLibjv.Tool;
import jpitLibjv.UtilStruct.BoolActionInfo;

public class UtilUISupport3 
{

	static final String LogTag = UtilUISupport3.class.getSimpleName( );
	
	 
	
 
	public static BoolActionInfo deleteThing( Activity ctx ,long thingId )
	{
		BoolActionInfo actInfo = new BoolActionInfo( );
		
		 
		final String thisDeviceId = Util2.getAndroidUniqueID( ctx );
		
 
		 
		// The version fields go with every request, alongside the thing id and this device's id.
		HashMap<String,Object> mapParams = new HashMap<String,Object>( );
		mapParams.put( "VersionToCheck", Config2.VersionToCheck );
		mapParams.put( "VersionTypeToCheck", Config2.VersionTypeToCheck );	
		
		mapParams.put( "MgIdLong", thingId ); 	
		mapParams.put( "DeviceId", thisDeviceId ); 
	 
		
		try 
		{
			boolean needGzip = true; 
			Map<String, Object> hmHttpRet = ManagerHttp.sendPostAndParseData( ctx,  ConfigUtil3.getUrlThingDelete( ctx) , mapParams,needGzip ); 
			Tool.myAssert( hmHttpRet != null , "should hmHttpRet!=null" );
			
			// Only a Boolean TRUE under "success" counts. A missing key or the string "true"
			// fails, and the whole reply is kept in data for the caller.
			if( Boolean.TRUE.equals(  hmHttpRet.get("success")  ) )
			{
				actInfo.succeeded =true ;
			}
			else
			{
				actInfo.succeeded =false ;
				actInfo.data =hmHttpRet;
			}///ELSE
			
			
		}
		catch(RuntimeException e )
		{
			actInfo.err = e ;
		}
		
		
		// The local row is deleted only after the server confirms, so a failed request leaves
		// local data unchanged.
		if( actInfo.succeeded )
		{
			
			DataAccessDB3 dbCon = DataAccessDB3.getSingleton_2(  ctx );
			dbCon.deleteThing( thingId );
			
			Global3.SmallSquareDataThing_AsInMemCache = null;
			 
		}///IF END 
		
		
		
		return actInfo ;
	}///func end
	
	public static BoolActionInfo setThingExpire( Activity ctx ,long thingId )
	{
		// Takes the current time in seconds, minus one, and passes it through
		// Tool.floorTimeInSecToMinute with 5 before using it as the expiry.
		long floorNowInSec = Tool.floorTimeInSecToMinute ( new Date().getTime()/1000-1 , 5 );
		BoolActionInfo actInfo = setThingExpireTime( ctx,thingId   ,  floorNowInSec  );
		
		return actInfo ;
	}///func end
	
	
	
	
	
	
	
	public static BoolActionInfo setThingExpireTime( Activity ctx , long thingId   , long ExpireTimeInSec )
	{
		
		BoolActionInfo actInfo1 = DataAccessNetBackend3.setThingExpireTime_sync( ctx ,  thingId , ExpireTimeInSec  );
		if( actInfo1.succeeded  )
		{
			// On success data holds the updated thing as a map. Its Longitude and Latitude decide
			// the grid region id under which the local row is updated.
			Map<String, Object> mapThing = (	Map<String, Object> ) actInfo1.data ;
			
			StringBuffer sbMsg = new StringBuffer( );
			sbMsg.append( Util2.getStringFromIdWithParams( ctx,R.string.setThingExpireTime_succeed )   );
			
			DataAccessDB3 dbCon = DataAccessDB3.getSingleton_2( ctx );
						
			double  longitude = Tool
					.getDoubleFromMapSimple( mapThing , "Longitude"  );
			double  latitude = Tool
					.getDoubleFromMapSimple( mapThing , "Latitude"  );
			String gridCenterAsRegionId =   DataAccessDB3.  genGridCenterAsRegionIdForLoc( ctx, longitude , latitude  );  
 
			
			dbCon.updateThing( mapThing, gridCenterAsRegionId  , true    );
			 
			Global3.SmallSquareDataThing_AsInMemCache = null;
			
			
			actInfo1.message = sbMsg.toString( );
			UtilStat.statEvent(  ctx ,   "setThingExpireTime" ); 
		}///IF END 
 
		 
		return actInfo1;
	}///func end
	
	
	
	public static BoolActionInfo relateDeviceCreatedMbThingToUser( Activity ctx )
	{
		 
		BoolActionInfo actInfo1 = DataAccessNetBackend3.relateDeviceCreatedThingToUser_sync(ctx);
		if (actInfo1.succeeded) {
			// On success data must be an Integer count, or this unboxing cast throws. The message
			// below embeds that count.
			int updCnt = (Integer) actInfo1.data;

			StringBuffer sbMsg = new StringBuffer();
			sbMsg.append( "有"+updCnt+"条以前在这个设备创建的数据现在关联到了当前用户" );

			actInfo1.message = sbMsg.toString();
			UtilStat.statEvent( ctx, "relateThing");
		}///IF END
		return actInfo1;
	}///func end

}///class end
