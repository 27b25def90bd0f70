/*
 * An Android map screen that finds the items for a square grid region around a map center and
 * draws them. Searches start from a located or stored position, from each finished pan or zoom
 * (local only), and from the search and load-more buttons (network allowed). doSearch3 lets only
 * one search run at a time through mIsSearching under mLock. doSearch3_backend either reuses the
 * shared in-memory cache Global3.SmallSquareDataThing_AsInMemCache, or runs an AsyncTask that
 * fetches in the background and then draws markers, region borders and at most one hint dialog on
 * the UI thread. Markers keep their row index, so a click can find its item in m_hmThingList_prev
 * and open it in ActivityThing.
 */
package com.sollavel.ershou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.sollavel.liban.ActivityShowText;
import com.sollavel.liban.BusinessUtil;
import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilAd;
import com.sollavel.liban.UtilBdmap;
import com.sollavel.liban.UtilLocalStoredConfig;
import com.sollavel.liban.UtilStat;
import com.sollavel.liban.UtilStruct2;
import com.sollavel.liban.UtilUI;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpitLibjv.Tool;
import jpitLibjv.UtilStruct;

public class ActivityMapSearchThing extends Activity{
	static final String LogTag = ActivityMapSearchThing.class.getSimpleName();
	
	/**
	 * Result-map key that doSearch3_timeConsume_backend sets to true only when the data came from
	 * the network step; onPostExecute reads it, defaulting to false, to choose which hint to show.
	 */
	static final String Key_gotDataFromNet = "gotDataFromNet";
	/**
	 * Result-map key set to false when the local step answered and to true when the network step
	 * did.
	 */
	static final String Key_needRefreshCacheSquare = "needRefreshCacheSquare";
	static final String Key_forceRefresh = "forceRefresh";
	
	/**
	 * Static so it outlives this instance. onActivityResult sets it when a child screen returns
	 * 12010 to 12013, and onResume consumes and clears it to force a refresh around the current
	 * map center.
	 */
	public static boolean needRefresh = false;
	
	/**
	 * Handle returned by UtilAd.showHideAdBanner, kept only so that onDestroy can pass it back to
	 * UtilAd.destroyAdBanner.
	 */
	Object adView;
	
	/**
	 * Set from the ActivityThingList result (code 102). onResume moves the map there and clears
	 * it; this branch takes precedence over needRefresh.
	 */
	LatLng mNeedToMoveToLoc = null;
	
    Button btnCancel,btnSearch,btnLoadMore,btnList;
    EditText etDebugMsg;
    
     // 地图相关  
     private MapView mMapView;
     private BaiduMap mBaiduMap;
     ProgressDialog mProgressDialog;
    
     // 定位相关  
     LocationClient mLocClient;  
    
     GeoCoder mBdGeoCoder = null; // 搜索模块，也可去掉地图模块独立使用
    
     /**
      * Green polylines drawn by refreshCanForCacheSquares; each is removed from the map before the
      * list is refilled.
      */
     ArrayList<Polyline> mCoverSquareBorders_canForCache = new ArrayList<>();  
	
	 /**
	  * Region and item list behind the markers last drawn by justRefresh. Marker click handlers
	  * index into m_hmThingList_prev, so it must stay the list that produced the current markers.
	  */
	 HashMap<String,Object> m_hmCoverRegion_prev;  
     List< Map<String,Object>> m_hmThingList_prev;  
	 /**
	  * One entry per row of the drawn list, with null for deleted rows, so that position i always
	  * matches row i.
	  */
	 private ArrayList<Marker> mMarkerList = new ArrayList<Marker>();  
     /**
      * Read and written only inside synchronized(mLock); true from the moment doSearch3 claims a
      * search until its callback releases it.
      */
     boolean mIsSearching = false;
     /** The running search task, cancelled in onDestroy. */
     AsyncTask<Object, Void, HashMap<String, Object>> mSearchTask;
     LatLng m_LatLng_PrevSearchUse = null;  
     /**
      * Brown target square drawn by refreshAndCheckToShowSquareTarget; at most one exists, because
      * the old one is removed before a new one is added.
      */
     Polyline mCoverSquareTarget;
     /**
      * Blue or purple border of the cached cover region, drawn by
      * refreshRectangleBorder_CoverRegion and removed by clearAllMarker.
      */
     Polyline mCoverSquareBorder;
    Object mLock = new Object();
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LogTag, "onCreate");
		
		UtilUI.setActivityAboutFullScreen(this);
		
		setContentView(R.layout.activity_map_search_thing);

		adView = UtilAd.showHideAdBanner(this);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 初始化搜索模块，注册事件监听
		mBdGeoCoder = GeoCoder.newInstance();
		// Successful reverse-geocode results are persisted by this listener, and
		// getLocationAndDoSearch uses them as a fallback center.
		mBdGeoCoder.setOnGetGeoCodeResultListener(new MyBdOnGetGeoCodeResultListener());

		// 定位初始化
		mLocClient = new LocationClient(this);
		// The listener stops the client after its first valid fix and then searches around it, so
		// each start() yields one location-driven search.
		mLocClient.registerLocationListener(new MyBdLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll fixes are used directly as map LatLng values with no conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(UtilLocalStoredConfig.get_LocateFrequencySpan(this));
		mLocClient.setLocOption(option);

		// 设置地图图层和幅度
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		// Initial zoom; letMapCenterGotoLocation later moves only the center.
		mBaiduMap.setMapStatus(msu);
		
		// Must run before initViewContent, which uses btnLoadMore as it is found here.
		initHandlers();
		
		initViewContent();
	}// onCreate
	
	
	void initHandlers() {
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnSearch = (Button) this.findViewById(R.id.btnSearch);
		btnLoadMore = (Button) this.findViewById(R.id.btnLoadMore);
		btnList = (Button) this.findViewById(R.id.btnList);
		
		etDebugMsg = (EditText) this.findViewById(R.id.etDebugMsg);
		
		mBaiduMap.setOnMarkerClickListener
			(new BaiduMap.OnMarkerClickListener(){
		        @Override
		        public boolean onMarkerClick(Marker mk){         
		        	// The index was stored in the marker's extra Bundle by justRefresh and matches
		        	// the row position in m_hmThingList_prev.
		        	int idx = mk.getExtraInfo().getInt("index");
		        	Map<String, Object> hmThing = m_hmThingList_prev.get(idx);
		        	// The row is handed to ActivityThing through a static field, not through the
		        	// intent. Request code 2010 lets onActivityResult set needRefresh when the
		        	// item was changed.
		        	Global3.ParamToActivity_HashMapThing = hmThing; 
					Intent intent = new Intent(ActivityMapSearchThing.this,ActivityThing.class);
	        		intent.putExtra("EditType", "read");
	    			startActivityForResult(intent,2010);
		        	return false;
		        }
			});
		mBaiduMap.setOnMapStatusChangeListener
			(new BaiduMap.OnMapStatusChangeListener() {  
			    @Override   
			    public void onMapStatusChangeStart(MapStatus cmStatus) {   
	    		}  
			    
			    @Override   
			    public void onMapStatusChange(MapStatus cmStatus) {
	    		}  
			    
			    // Fires after every pan or zoom. The search is local-only and not forced, so it
			    // redraws from cache or local storage; doSearch3 drops it if another search is
			    // still running.
			    @Override   
			    public void onMapStatusChangeFinish(MapStatus cmStatus) {   
					Log.d(LogTag, "onMapStatusChangeFinish MapStatus="
							+ UtilBdmap.getDetail_MapStatus(cmStatus));
					
					boolean forceRefresh = false; //有缓存可用，就不要强制刷新了。如果没缓存可用自然就会刷新。 
					boolean onlySearchLocal = true; 
					// firstPage is false here, but with onlySearchLocal true the cache-reuse test
					// and the local step in the backend still run.
					doSearch3(cmStatus.target.latitude, cmStatus.target.longitude, forceRefresh, onlySearchLocal, false);
			    }
			}); 
	} // initHandlers
	
	
	void initViewContent() {
		// Stays hidden until a search result reports canLoadMore.
		btnLoadMore.setVisibility(View.INVISIBLE);
		
		boolean useCurMapCenter = false;
		boolean forceRefresh=false;
		boolean onlySearchLocal=true;
		// Starts from a stored or freshly located position rather than the default map center.
		getLocationAndDoSearch(useCurMapCenter,forceRefresh,onlySearchLocal);
	} // initViewContent
	
	
	/**
	 * mMapView需跟随activity的生命周期执行onPause()。
	 */
	@Override
    protected void onPause() { 
		Log.d(LogTag, "onPause enter");
		
        mMapView.onPause();
		
        super.onPause();
        UtilStat.onPause(this);
		
		Log.d(LogTag, "onPause exit");
    }
	/**
	 * mMapView需跟随activity的生命周期执行onResume()。
	 */
	@Override
    protected void onResume() {
		Log.d(LogTag, "onResume enter");
		
        mMapView.onResume();
        super.onResume();
        UtilStat.onResume(this);
		
        // Only one branch runs: a pending move from the list screen, then a forced refresh, then a
        // plain redraw from the memory cache.
        if (mNeedToMoveToLoc != null){
        	final LatLng loc = mNeedToMoveToLoc; 
        	mNeedToMoveToLoc = null;
        	
			// The 100 ms delay lets the map finish resuming before it is moved or searched.
			Handler mHandler = new Handler(); //在实例化的页面中定义，然后使用post/postDelayed
			mHandler.postDelayed(new Runnable(){ 
				@Override
				public void run() {
		            UtilBdmap.letMapCenterGotoLocation(mBaiduMap, loc);
				}
			}, 100); 			//延时0.1秒
        	
        }else if (needRefresh) {
    		needRefresh = false;

			Handler mHandler = new Handler(); //在实例化的页面中定义，然后使用post/postDelayed
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					Log.d(LogTag, "onResume Handler.postDelayed run enter");
					
					boolean useCurMapCenter = true;
					boolean forceRefresh=true;
					boolean onlySearchLocal=true; 
					// forceRefresh makes getLocationAndDoSearch drop the memory cache first, so
					// data edited in a child screen is fetched again.
					getLocationAndDoSearch(useCurMapCenter,forceRefresh,onlySearchLocal);
				}
			}, 100); 			//延时0.1秒
	   }else{//不刷新时，用内存缓存重绘当前地图中心的数据
			LatLng loc = null;
			MapStatus mStatus = mBaiduMap.getMapStatus();
			if (mStatus!=null)loc = mStatus.target;
			Tool.myAssert(loc!=null, "should loc != null");
			// Redraws markers and borders from Global3's cache without starting a search, since
			// another screen may share that cache.
			justRefresh(loc.latitude,loc.longitude);			   
	   }
		
		Log.d(LogTag, "onResume exit");
    }
	@Override
	protected void onDestroy() {
		Log.d(LogTag, "onDestroy enter");
		
		// Location and geocoder callbacks are shut off first so they cannot start a search on a
		// map being torn down.
		mLocClient.stop();
		mBdGeoCoder.destroy();
		// A search still running is cancelled, so its result is not drawn on the destroyed map.
		if (mSearchTask != null) mSearchTask.cancel(false);
		mMarkerList.clear();
		mBaiduMap.setMyLocationEnabled(false);
               
		mMapView.onDestroy();
		// Nulled after destruction; setViewsEnableState checks for null because a cancelled search
		// still reaches it.
		mMapView = null;
	    
		closeProgressDialog();
		UtilAd.destroyAdBanner(this, adView);
		
		super.onDestroy();
		
		Log.d(LogTag, "onDestroy exit");
	}

	
	public void onBtnClick(View view) {
		switch (view.getId()) {
		case R.id.btnNote:
			showNote();
			break;
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnSearch:
			{
				// Button searches may go to the network, so they are refused up front when there
				// is no connection.
				if (!Util2.isNetworkConnected(this)) {
					UtilUI.ShowMessageByDialog(this, "网络不通");
					break;
				}

				LatLng cenPtLatLon = UtilBdmap.getMapViewCenterLatLon(mMapView);

				Object refCoverRegion = null;
				//作为缓存，寻找是否存在使用过的正方形网格就行了
				if (Global3.SmallSquareDataThing_AsInMemCache != null)
					refCoverRegion = Global3.SmallSquareDataThing_AsInMemCache.get("RefGridRegion");
				
				// Forced when the cache is empty or has no RefGridRegion; the forced path clears
				// Global3's cache before searching.
				boolean forceRefresh = refCoverRegion == null;
				
				boolean onlySearchLocal = false;
				// firstPage true allows cache reuse and the local step; load more passes false and
				// goes straight to the network page fetch.
				boolean firstPage = true; 
				doSearch3(cenPtLatLon.latitude, cenPtLatLon.longitude, forceRefresh, onlySearchLocal, firstPage);
			}
			break;
		case R.id.btnLoadMore: 
			{
				if (!Util2.isNetworkConnected(this)) {
					UtilUI.ShowMessageByDialog(this, "网络不通");
					break;
				}

				LatLng cenPtLatLon = UtilBdmap.getMapViewCenterLatLon(mMapView);

				Object refCoverRegion = null;
				//作为缓存，寻找是否存在使用过的正方形网格就行了
				if (Global3.SmallSquareDataThing_AsInMemCache != null)
					refCoverRegion = Global3.SmallSquareDataThing_AsInMemCache.get("RefGridRegion");
				
				boolean forceRefresh = refCoverRegion == null;
				
				boolean onlySearchLocal = false;
				boolean firstPage = false; 
				doSearch3(cenPtLatLon.latitude, cenPtLatLon.longitude, forceRefresh, onlySearchLocal, firstPage);
			}
			break;
		case R.id.btnList:
			{
				// The list screen gets the current center, and result code 102 sends back a
				// location that onResume will center on.
				Intent intent = new Intent(ActivityMapSearchThing.this,ActivityThingList.class);  
				LatLng loc = null;
				MapStatus mStatus = mBaiduMap.getMapStatus();
				if (mStatus!=null)loc = mStatus.target; 
				Tool.myAssert(loc!=null, "should mBaiduMap.getMapStatus().target != null");
				intent.putExtra("centerLat", loc.latitude);
				intent.putExtra("centerLon", loc.longitude);
				startActivityForResult(intent, 2013);  
			}
			break;
		}// switch (view.getId())
	}// 
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LogTag, "onActivityResult enter");

		super.onActivityResult(requestCode, resultCode, data);

		// Result code 10 is passed up the chain: this screen finishes with 10 too, so each stacked
		// screen returning 10 closes in turn.
		if (resultCode == 10) { //recursively pass value
			Intent dataIntent = new Intent();
			setResult(10, dataIntent);
			this.finish();
		} else {
			switch (requestCode) {
			case 2010:
				switch (resultCode) {
				case 12010:
					needRefresh = true;
					break;
				case 12011:
					needRefresh = true;
					break;
				case 12012:
					needRefresh = true;
					break;
				case 12013:
					needRefresh = true;
					break;
				default:
					break;
				}
				break; // case
			case 2013:
				switch (resultCode) {
				case 102:
					{
						// Missing extras default to 0, which would center the map on (0,0).
						double lat = data.getDoubleExtra("Latitude", 0);
						double lng = data.getDoubleExtra("Longitude", 0);
						mNeedToMoveToLoc = new LatLng(lat,lng);
					}
					break;
				case 12010:
					needRefresh = true;
					break;
				case 12011:
					needRefresh = true;
					break;
				case 12012:
					needRefresh = true;
					break;
				case 12013:
					needRefresh = true;
					break;
				default:
					break;
				}
				break; // case
			default:
			}// outside switch

			Log.d(LogTag, "onActivityResult exit");
		}
	}// protected void onActivityResult

	/**
	 * 首先获得当前位置，和上次存储的进行比较，找到最终用于搜索的位置，然后doSearch3()
	 */
	void getLocationAndDoSearch(boolean useCurMapCenter,boolean forceRefresh,boolean onlySearchLocal) {
		Log.d(LogTag, "getLocationAndDoSearch enter,useCurMapCenter=" + useCurMapCenter
				+ ", forceRefresh=" + forceRefresh + ", onlySearchLocal=" + onlySearchLocal);

		// Forcing drops the shared memory cache now, so any later search cannot reuse it.
		if (forceRefresh)Global3.SmallSquareDataThing_AsInMemCache = null;
		
		LatLng cenPt = null;
		// Centers are tried in this order: current map center (if asked), stored last fix, stored
		// reverse-geocode point; if none is found the location client is started.
		if (useCurMapCenter){	//为true则寻找当前的地图中心点
			MapStatus mStatus = mBaiduMap.getMapStatus();
			if (mStatus!=null)cenPt = mStatus.target;
			if (cenPt == null){
				Log.d(LogTag, "mBaiduMap.getMapStatus().target is null in somewhere.");
			}
		}
		
		boolean shouldDoLocate = false;
		if (cenPt == null) {
			// 使用缓存中的定位信息，可能是更早的一次定位信息。
			LatLng latLng = null;
			UtilLocalStoredConfig.MyLocationInfo prevMyLocationInfo = UtilLocalStoredConfig.getPrevReceiveBdLocationInfo(this);
			if (prevMyLocationInfo != null) {
				latLng = new LatLng(prevMyLocationInfo.latitude, prevMyLocationInfo.longitude);
		        UtilBdmap.letMapCenterGotoLocation(mBaiduMap, latLng);
				// 600000 ms is 10 minutes. A fix stored 11 minutes ago gives time <= reuseTime, so
				// shouldDoLocate is true: the map shows the old point but no search runs here, and
				// the search waits for a fresh fix. A fix from 5 minutes ago is searched at once.
				long reuseTime = (new Date().getTime()) - 600000L;
				shouldDoLocate = prevMyLocationInfo.time <= reuseTime;
			}
			if (latLng != null) {
				cenPt = latLng;
				// 旧定位太旧时，仍需进行下边的定位操作。
			}
		}

		if (cenPt == null) {
			// 使用逆向地理位置查找出来的结果，如果有的话
			LatLng latLng = null;
			UtilLocalStoredConfig.ReverseGeoCodeInfo prevReverseGeoCodeInfo = UtilLocalStoredConfig.getPrevReverseGeoCodeInfo(this);
			if (prevReverseGeoCodeInfo != null) {
				latLng = new LatLng(prevReverseGeoCodeInfo.latitude, prevReverseGeoCodeInfo.longitude);
		        UtilBdmap.letMapCenterGotoLocation(mBaiduMap, latLng);
			}
			if (latLng != null) {
				cenPt = latLng;
				// 如果可以用这个旧的定位，就不需要进行下边的定位操作了。
			}
		}

		// In the locating case the search is left to MyBdLocationListener.onReceiveLocation; if
		// the client is already started, nothing more happens here.
		if (cenPt == null || shouldDoLocate) {
			//使用现有定位或逆地理名字没有找到，那就定位去吧~~
			if (!mLocClient.isStarted()) {
				mLocClient.start();
				Log.d(LogTag, "after mLocClient.start.");
			}
		}else{//在现成位置可用的情况下，直接可以搜索
			doSearch3(cenPt.latitude, cenPt.longitude, forceRefresh, onlySearchLocal, false);
			Log.d(LogTag, "getLocationAndDoSearch exit, useCurMapCenter=" + useCurMapCenter
					+ ", forceRefresh=" + forceRefresh + ", onlySearchLocal="
					+ onlySearchLocal);
		}
	}
	
	/**
	 * 顶层搜索中心程序
	 */
	void doSearch3(final double centerLat,final double centerLon,final boolean forceRefresh,
			final boolean onlySearchLocal,boolean firstPage){
		//要执行搜索控制
		
		boolean shouldReturn=false;
		// Test-and-set under the lock so that two callers cannot both start a search.
		synchronized(mLock){
			if (mIsSearching){
				shouldReturn=true;
			}else{
				mIsSearching=true;
			}
		}
		
		if(shouldReturn){
			Log.d(LogTag, "doSearch3 exit, because mIsSearching="+mIsSearching);
			return;
		}
		
		// Clears the flag. The backend calls it on each of its outcomes: the reuse shortcut,
		// onPostExecute and onCancelled.
		UtilStruct.AsyncCallBack cbFun = new UtilStruct.AsyncCallBack(null){
			@Override
			public void done(Object unused, Exception e) { 
				synchronized(mLock){
					mIsSearching=false;
				} 
			}
		};
		doSearch3_backend(centerLat, centerLon, forceRefresh, onlySearchLocal, firstPage, cbFun); 
	}
	
	void setViewsEnableState(boolean enableState){
		// The map view is null once onDestroy has run; a cancelled search still comes here.
		if (mMapView != null) mMapView.setEnabled(enableState);
		btnCancel.setEnabled(enableState);
		btnSearch.setEnabled(enableState);
		btnLoadMore.setEnabled(enableState);
		btnList.setEnabled(enableState);
	}
	
	void doSearch3_backend(final double centerLat,final double centerLon,final boolean forceRefresh,
			final boolean onlySearchLocal, final boolean firstPage, final UtilStruct.AsyncCallBack cbFun){
		Log.d(LogTag, "doSearch3_backend enter" + ", centerLatLon=("
				+ centerLat +"," +centerLon + ") forceRefresh=" + forceRefresh
				+ " onlySearchLocal=" + onlySearchLocal
				+ " firstPage="+firstPage);

		//缓存中的local数据本来就够新的，在这个“判断够不够新”的函数中，会判断未来缓存的情况设置缓存标志
		if (!forceRefresh){
			// Reuse is tried only when not forced, when a cache exists, and for a local-only or
			// first-page search; load more always runs the task.
			if ((onlySearchLocal || firstPage) && Global3.SmallSquareDataThing_AsInMemCache!=null){
				boolean canReuse = Business3.checkIfCanUseSmallSquareThingInMem(this, centerLat, centerLon, onlySearchLocal);
				
				if (canReuse){
					// On reuse only the green and brown squares are redrawn; the markers already
					// on the map from the cache are left in place.
					refreshCanForCacheSquares(centerLat, centerLon);
					refreshAndCheckToShowSquareTarget(centerLat, centerLon);
					
					Log.d(LogTag, "doSearch3_backend exit, centerLatLon=("
							+ centerLat + "," + centerLon + ") because canReuse");
					
					if (!onlySearchLocal){
						// The notice is shown only for button-driven searches, not for pan or
						// location searches.
						UtilUI.ShowMessageByDialog(this, "这个区域的本地数据还很新，不必从网络上获取了。");
					}
					if (cbFun != null) {
						cbFun.done(null, null);
					}
					return;
				}
			}
		}else{
			Global3.SmallSquareDataThing_AsInMemCache = null;
		}
		
		@SuppressWarnings("unchecked")
		AsyncTask<Object, Void, HashMap<String, Object>> at = new AsyncTask<Object, Void, HashMap<String, Object>>() {
			@Override
			protected void onPreExecute() { // 在调用者的线程中执行
				// Runs before the background work, so the UI is locked and the dialog shown before
				// any fetch starts.
				setViewsEnableState(false);
				showProgressDialog();
			}

			@Override
			protected HashMap<String,Object> doInBackground(Object... params) { // 在后台线程中执行 Params
				Log.d(LogTag,"doSearch3_backend doInBackground before doSearch3_timeConsume_backend"
							+", centerLatLon=("+centerLat+","+centerLon+")"
							+", forceRefresh="+forceRefresh+", onlySearchLocal"+onlySearchLocal);
				// Runs on a worker thread; it must not touch the map or views.
				HashMap<String,Object> retObj = doSearch3_timeConsume_backend(centerLat,centerLon,forceRefresh, onlySearchLocal,firstPage);
				return retObj;
			}

			@Override
			protected void onPostExecute(HashMap<String,Object> result) { // 在调用者的线程中执行 Result 
				Log.d(LogTag,"doSearch3_backend onPostExecute before dealSearchResult_InUIThread"
							+", loc=("+centerLat+","+centerLon+")"
							+", forceRefresh="+forceRefresh+", onlySearchLocal"+onlySearchLocal);
				// Drawing happens first; the hmOut it returns tells whether the cached grid was
				// reused, which the hint logic below needs.
				Map<String, Object> hmOut = dealSearchResult_InUIThread(centerLat, centerLon, result,forceRefresh); 
				
				int canLoadMoreI=0;
				if (result!=null){
					Map<String, Object> mapGridRegion=null;
					if (result.containsKey("GridRegionThing")){
						mapGridRegion = (Map<String, Object>) result.get("GridRegionThing");
					} 
					// Missing GridRegionThing or canLoadMore gives 0, which hides the load-more
					// button.
					canLoadMoreI = Tool.retrieveIntFromMap(mapGridRegion, "canLoadMore", 0);
				}
				
				int nBtnVisible = View.VISIBLE;
				if (!Util2.getBoolFromFieldBool(canLoadMoreI))nBtnVisible = View.INVISIBLE;
				btnLoadMore.setVisibility(nBtnVisible);
				
				closeProgressDialog();
				setViewsEnableState(true);
				
				if (result != null) {
					boolean hasErr = result.get("ErrMsg") != null
						|| result.get("Err") != null;
					if (hasErr) {
						BusinessUtil.showActionErrResult(ActivityMapSearchThing.this, result, null,
								etDebugMsg); 
					}else{
						UtilUI.setDebugMsgToCtrl(etDebugMsg, null, true);
						
						boolean gotDataFromNet = Tool.getBoolFromMapSimple(result, Key_gotDataFromNet, false);
						
						String msgEmpty=null;
						{
							int countNetGet=Tool.retrieveIntFromMap(result, "countNetGet",0);
							// Only a first-page network search that got zero rows counts as an
							// empty result; load-more pages and local searches never show this.
							if (countNetGet == 0 && !onlySearchLocal && firstPage) {
								msgEmpty = "这块区域里根据现有条件没有搜索到物品数据。\n请换块区域搜索。\n或者在找物品设置中修改搜索条件，如果已经修改过。";
							}
						}
						
						String msgEnoughFresh=null;
						{
							if (result!=null && result.containsKey("GridRegionThing")
									&& !onlySearchLocal && !gotDataFromNet){
								msgEnoughFresh = "这个区域的本地数据还在缓存时效内，足够新了，不必从网络上获取了。";
							}
						}
						
						String msgMadeGridSmall=null;
						{
							int GridRatio = Tool.retrieveIntFromMap(result,"GridRatio",0);
							int GridRatioLocal = UtilLocalStoredConfig3.get_GridRatio_thing(ActivityMapSearchThing.this);
							// The server returned a finer grid ratio than the local setting, so
							// the shown region was reduced to a smaller square (the blue border).
							if (GridRatio>GridRatioLocal && gotDataFromNet) {
								msgMadeGridSmall = "目前区域内按现有搜索条件找到的物品数据比较多，全部显示会比较慢，所以缩小了区域范围显示，蓝色框是当前的显示区域。\n" +
										"此时可以移动地图来查看大块区域中的小块区域。\n想要不缩小显示，可以在找物品设置中具体填写搜索条件，以减少搜到的物品数量。\n或者在设置中缩小搜索范围的边长。";
							}
						}
						
						String msgTooManyInSmallGrid=null;
						{
							boolean inMemGridReused = Tool.getBoolFromMapSimple(hmOut,"inMemGridReused",false);
								
							List<Map<String, Object>> hmRowList = null;
							if (result.containsKey("Thing"))
								hmRowList = (List<Map<String, Object>>) result.get("Thing");

							int rowCnt = 0;
							if (hmRowList != null)
								rowCnt = hmRowList.size();
							
							// Skipped when the cached grid was reused, since those rows were
							// already drawn. Example: with a limit of 50, 101 rows trigger the
							// hint and 100 do not.
							if (!inMemGridReused){
								int SingleBatchCountLimit_ShowInBdMap = UtilLocalStoredConfig3.get_SingleBatchCountLimit_ShowInBdMap(ActivityMapSearchThing.this);
								if(rowCnt>SingleBatchCountLimit_ShowInBdMap*2){
									msgTooManyInSmallGrid="目前显示的数据比较多，可能会显示得比较慢。\n想要提高速度，可以在找物品设置中具体填写搜索条件或者缩小搜索框，以减少搜到的物品数量。";
								}
							}
						}
						
						// 只显示优先级最高的一条提示
						if (!Tool.isStringEmpty(msgEmpty))UtilUI.ShowMessageByDialog(ActivityMapSearchThing.this, msgEmpty);
						else if (!Tool.isStringEmpty(msgEnoughFresh))UtilUI.ShowMessageByDialog(ActivityMapSearchThing.this, msgEnoughFresh);
						else if (!Tool.isStringEmpty(msgMadeGridSmall))UtilUI.ShowMessageByDialog(ActivityMapSearchThing.this, msgMadeGridSmall);
						else if (!Tool.isStringEmpty(msgTooManyInSmallGrid))UtilUI.ShowMessageByDialog(ActivityMapSearchThing.this, msgTooManyInSmallGrid);
					}//if (hasErr) else
				}// if(result != null)
				
				// Released only after all drawing and dialogs are done, so a pan fired meanwhile
				// is dropped, not run in parallel.
				if (cbFun != null) cbFun.done(null, null);
			}// onPost
			@Override
			protected void onCancelled() {
				super.onCancelled();
				try {
					closeProgressDialog();
					setViewsEnableState(true);
				} finally {
					if (cbFun != null) cbFun.done(null, null);
				}
			}
		};
		// Kept so that onDestroy can cancel it.
		mSearchTask = at;
		at.execute();
	}

	
	HashMap<String, Object> doSearch3_timeConsume_backend(double centerLat, double centerLon, 
			boolean forceRefresh, boolean onlySearchLocal,boolean firstPage) {
		Log.d(LogTag,
				"doSearch3_timeConsume_backend enter" + ", centerLatLon=("
						+ centerLat + "," + centerLon + ")"
						+ " mIsSearching=" + mIsSearching
						+ " forceRefresh=" + forceRefresh
						+ " onlySearchLocal=" + onlySearchLocal
						+ " firstPage="+firstPage);
		
		HashMap<String, Object> hmSquareData = null;
		
		//缓存中的local数据本来就够新的，在这个“判断够不够新”的函数中，会判断未来缓存的情况设置缓存标志
		if (onlySearchLocal || firstPage){
			hmSquareData = Business3.doSearchThing_SysDecision_LocalPart3(this,
					centerLat, centerLon, onlySearchLocal);
		}
		
		if (hmSquareData != null) { // 不需要从网络上取，返回
			hmSquareData.put(Key_needRefreshCacheSquare, false);
			Log.d(LogTag,
					"doSearch3_timeConsume_backend exit, "
							+ " from synchronous doSearch_SysDecision_LocalPart3");
			return hmSquareData;
		} 
		
		// Only network-allowed searches get here; a load-more call (firstPage false) skips the
		// local step entirely and fetches a page.
		if (!onlySearchLocal){
			hmSquareData = Business3.doSearchThing_SysDecision_NetPart_onePage(this,
					centerLat, centerLon,firstPage);

			Log.d(LogTag, "doSearch3_timeConsume_backend Business.doSearchThing_SysDecision_NetPart3 done enter");

			hmSquareData.put(Key_needRefreshCacheSquare, true);// 最终数据是从网络上取的，则通知外面用函数中取得的数据刷新缓存

			hmSquareData.put(Key_gotDataFromNet, true);
		}
		
		//出错或只查本地且无数据时返回null
		return hmSquareData;
	}

	Map<String,Object> dealSearchResult_InUIThread(double centerLat, double centerLon,
			HashMap<String, Object> hmSquareData,boolean forceRefresh) {
		Log.d(LogTag,"dealSearchResult_InUIThread enter, centerLatLon="+centerLat+","+centerLon);
		
		Map<String,Object> hmOut = new HashMap<>();
				
		// Only a result carrying GridRegionThing is drawn as data; anything else, including null,
		// redraws just the squares around the center.
		if (hmSquareData != null && hmSquareData.containsKey("GridRegionThing")) {
			Map<String,Object> hmOut1 = useSearchedData3_InMainThread(centerLat, centerLon, hmSquareData, forceRefresh);
			hmOut.putAll(hmOut1);
		} else {
			boolean hasErr = hmSquareData != null 
				&& (hmSquareData.containsKey("Err") 
					||hmSquareData.containsKey("ErrMsg"));
			// The existing markers are left untouched on this path.
			dealNoSearchedData3_InMainThread(centerLat,centerLon, hasErr);
		}
		return hmOut;
	}// dealSearchResult_InUIThread

	void dealNoSearchedData3_InMainThread(double centerLat, double centerLon, boolean hasErr) {
		Log.d(LogTag, "dealNoSearchedData3_InMainThread enter, centerLatLon="
				+ centerLat + "," + centerLon);
		refreshCanForCacheSquares(centerLat, centerLon);
		refreshAndCheckToShowSquareTarget(centerLat,centerLon);
	}// dealNoSearchedData3_InMainThread
	
	Map<String,Object> useSearchedData3_InMainThread(double centerLat, double centerLon,
			HashMap<String, Object> hmSquareData,boolean forceRefresh) { 
		Log.d(LogTag, "useSearchedData3_InMainThread enter,"
				+ " centerLatLon=" + centerLat + "," + centerLon
				+", forceRefresh=" +forceRefresh);
		refreshCanForCacheSquares(centerLat, centerLon);
		
		// The returned map carries inMemGridReused for the caller's hint logic.
		Map<String,Object> hmOut1 = useSearchedData3_normal(centerLat, centerLon, hmSquareData, forceRefresh);
		return hmOut1;
	}
	
	Map<String,Object> useSearchedData3_normal(double centerLat, double centerLon, 
			HashMap<String, Object> hmSquareData,boolean forceRefresh) {
		Log.d(LogTag, "useSearchedData3_normal enter,"
				+ " centerLatLon=" + centerLat + "," + centerLon
				+", forceRefresh=" +forceRefresh
				+", hmSquareData==null?" + (hmSquareData==null));
		
		Map<String,Object> hmOut = new HashMap<>();
		
		// Null clears the shared cache, and justRefresh then removes all markers while drawing
		// only the target square.
		if (hmSquareData == null) {
			Global3.SmallSquareDataThing_AsInMemCache = null;
			justRefresh(centerLat,centerLon);

		}else{
			// Identity, not equality: when the result is the very object already cached and not
			// forced, nothing is redrawn and inMemGridReused is reported.
			if ((!forceRefresh) && (hmSquareData == Global3.SmallSquareDataThing_AsInMemCache)) {
				Log.d(LogTag, "useSearchedData3_normal exit, the data is same as prev");

				hmOut.put("inMemGridReused", true);
				
				return hmOut;
			}
	
			// The new result replaces the shared cache before drawing, because justRefresh draws
			// only from the cache.
			Global3.SmallSquareDataThing_AsInMemCache = hmSquareData;
			justRefresh(centerLat,centerLon);
		} // if else 之后的共用脚本
		
		hmOut.put("inMemGridReused", false);
		return hmOut;
	}// useSearchedData3_normal

	/**
	 * Rebuilds all item markers and the region border from Global3's cache, after first clearing
	 * the old markers and border and redrawing the target square.
	 */
	void justRefresh(double centerLat,double centerLon) {
		Log.d(LogTag, "justRefresh enter,(" + centerLat + "," + centerLon
				+ ") Global3.SmallSquareDataThing_AsInMemCache==null ? "
				+ (Global3.SmallSquareDataThing_AsInMemCache == null));

		Date dt1 = new Date();

		clearAllMarker();
		
		refreshAndCheckToShowSquareTarget(centerLat,centerLon);

		int rowCnt = 0;

		if (Global3.SmallSquareDataThing_AsInMemCache != null) {
			HashMap<String, Object> hmSquareData = Global3.SmallSquareDataThing_AsInMemCache;

			HashMap<String, Object> hmCoverRegion = (HashMap<String, Object>) hmSquareData.get("GridRegionThing");
			List<Map<String, Object>> hmRowList = (List<Map<String, Object>>) hmSquareData.get("Thing");

			// 缓存上次使用的数据，点击标记时按索引取用
			m_hmThingList_prev = hmRowList;
			m_hmCoverRegion_prev = hmCoverRegion;

			rowCnt = hmRowList.size();

			if (hmRowList.size() > 0) {
				Date dtNow = new Date();
				for (int i = 0; i < hmRowList.size(); i++) {
					Map<String, Object> hmRow = hmRowList.get(i);

					// Deleted rows get no marker but still take a null slot in mMarkerList,
					// keeping marker index i aligned with row i.
					if ((Integer) hmRow.get("IsDeleted") == 0) {
						String title = (String) hmRow.get("Title");
						double location_lat = (Double) hmRow.get("Latitude"); 
						double location_lng = (Double) hmRow.get("Longitude");

						LatLng loc_bd = new LatLng(location_lat, location_lng);

						BitmapDescriptor BitmapDescriptor1 = Const3.BitmapDescriptorPlaceValid;
						
			        	long ExpireTime = (Long)hmRow.get("ExpireTime");			        	
						// ExpireTime is in seconds, so it is multiplied by 1000 to get Date
						// milliseconds; rows whose expiry has passed get the invalid-place icon.
						if (new Date(ExpireTime*1000).before(dtNow)){
							BitmapDescriptor1 = Const3.BitmapDescriptorPlaceInvalid;
						}

						OverlayOptions ooMark = new MarkerOptions()
								.position(loc_bd).icon(BitmapDescriptor1)
								.zIndex(9).title(title);
						Marker marker1 = (Marker) mBaiduMap
								.addOverlay(ooMark);
						mMarkerList.add(marker1);

						Bundle bundle1 = new Bundle();
						bundle1.putInt("index", i);
						marker1.setExtraInfo(bundle1);
					} else {
						mMarkerList.add(null);
					}
				}
			}
			
			// A RefGridRegion in the cache means the shown region is a reduced square, and the
			// border is drawn blue instead of purple.
			refreshRectangleBorder_CoverRegion(hmCoverRegion,hmSquareData.get("RefGridRegion") != null);
		}// if (Global3.SmallSquareDataThing_AsInMemCache!=null){

		double deltaSec = (new Date().getTime()-dt1.getTime())/1000.;
		Log.d(LogTag, "justRefresh exit, rowCnt=" + rowCnt
						+ ", spendSec="+deltaSec);
	} // justRefresh

	
	void refreshRectangleBorder_CoverRegion(HashMap<String, Object> hmCoverRegion, boolean withRefCoverRegion) {
		Log.d(LogTag, "refreshRectangleBorder_CoverRegion enter"
				+ ", withRefCoverRegion=" + withRefCoverRegion);
		int colorVal;
		
		colorVal = Color.BLUE;
		if (!withRefCoverRegion) colorVal = Color.parseColor("#800080");// 紫色

		// The previous border is removed first, so only one cover-region border exists at a time.
		if (mCoverSquareBorder != null) {
			mCoverSquareBorder.remove();
			mCoverSquareBorder = null;
		}

		List<LatLng> points = UtilBdmap.getRectangleCornerPointsForDraw(hmCoverRegion);
		// 构建用户绘制多边形的Option对象
		OverlayOptions ooPolyline = new PolylineOptions()
				.width(2)
				.zIndex(100)
				.color(colorVal)
				.points(points);
		mCoverSquareBorder = (Polyline) mBaiduMap.addOverlay(ooPolyline);
	}// refreshRectangleBorder_CoverRegion
	
	
	void refreshAndCheckToShowSquareTarget(double centerLat,double centerLon) {
		Log.d(LogTag, "refreshAndCheckToShowSquareTarget enter");
		
		int colorVal = Color.parseColor("#A52A2A");//褐色

		if (mCoverSquareTarget != null) {
			mCoverSquareTarget.remove();
			mCoverSquareTarget = null;
		}
		
		boolean shouldShowSquare = true;
		// When the cache has a RefGridRegion, the blue border already marks the region, so the
		// brown target square is not drawn.
		if (Global3.SmallSquareDataThing_AsInMemCache != null) {
			if (Global3.SmallSquareDataThing_AsInMemCache.get("RefGridRegion") != null) {
				shouldShowSquare = false;
			}
		}
		
		if (shouldShowSquare) {
			int gridRatio = UtilLocalStoredConfig3.get_GridRatio_thing(this);

			// Computed locally from the stored grid ratio around the given center, with longitude
			// passed before latitude, independent of any search result.
			UtilStruct2.GridBound gridBound1 = UtilStruct2.GridBound.GetGridBound(centerLon, centerLat,gridRatio, false);

			List<LatLng> points = UtilBdmap.getRectangleCornerPointsForDraw(
					gridBound1.downBound, gridBound1.leftBound, 
					gridBound1.upBound,gridBound1.rightBound);

			Log.d(LogTag,"in refreshAndCheckToShowSquareTarget, for mCoverSquareTarget ("+centerLat+","+centerLon+")");
			
			// 构建用户绘制多边形的Option对象
			OverlayOptions ooPolyline = new PolylineOptions()
					.width(2)
					.zIndex(100)
					.color(colorVal)
					.points(points);
			mCoverSquareTarget = (Polyline) mBaiduMap.addOverlay(ooPolyline);
		}// if (shouldShowSquare)
	}// refreshAndCheckToShowSquareTarget
	
	
	void refreshCanForCacheSquares(double centerLat,double centerLon) {
		Log.d(LogTag, "refreshCanForCacheSquares enter");
		
		int colorVal = Color.GREEN;

		// All previous green squares are removed first, so repeated calls do not stack them.
		clear_CoverSquareBorders_canForCache();

		ArrayList<HashMap<String, Object>> rowsCoverRegion = Business3.getCanForCacheSquareThing(this,
				centerLat,centerLon);
		
		int rowCnt = rowsCoverRegion.size();
		for (int i = 0; i < rowCnt; i++) {
			HashMap<String, Object> rowCoverRegion = rowsCoverRegion.get(i);

			List<LatLng> points = UtilBdmap.getRectangleCornerPointsForDraw(rowCoverRegion);

			OverlayOptions ooPolyline = new PolylineOptions()
					.width(4).zIndex(90)
					.color(colorVal).points(points);
			
			Polyline coverSquareBorder = (Polyline) mBaiduMap
					.addOverlay(ooPolyline);
			mCoverSquareBorders_canForCache.add(coverSquareBorder);
		}
		Log.d(LogTag, "refreshCanForCacheSquares refreshed, rowCnt=" + rowCnt);
	}// refreshCanForCacheSquares

	void clear_CoverSquareBorders_canForCache() {
		for (int i = 0; i < mCoverSquareBorders_canForCache.size(); i++) {
			Polyline csb = mCoverSquareBorders_canForCache.get(i);
			csb.remove();
		}
		mCoverSquareBorders_canForCache.clear();
	}// clear_CoverSquareBorders_canForCache

	/**
	 * 清除所有物品标记和覆盖区域边框
	 */
	void clearAllMarker() {
		Log.d(LogTag, "clearAllMarker enter");
		for (int i = 0; i < mMarkerList.size(); i++) {
			Marker mk = mMarkerList.get(i);
			// Null slots stand for deleted rows, which never got a marker.
			if (mk != null)	mk.remove();
		}
		mMarkerList.clear();

		if (mCoverSquareBorder != null) {
			mCoverSquareBorder.remove();
			mCoverSquareBorder = null;
		}
	}// clearAllMarker

	/**
	 * show note for this activity usage help
	 */
	void showNote() {
		String note = getResources().getString(R.string.help_map_thing);
		Intent intent = new Intent(this, ActivityShowText.class);
		intent.putExtra("text", note);
		startActivity(intent);
	}// showNote

	/**
	 * 显示progressBar
	 */
	void showProgressDialog() {
		// Closing any earlier dialog first keeps just one dialog referenced, so
		// closeProgressDialog can dismiss it.
		closeProgressDialog();

		Log.d(LogTag, "showProgressDialog real show");
		mProgressDialog = UtilUI.showProgressDialog(this);
	}

	/**
	 * 关闭progressBar 当mProgressDialog为null时，也不会发生问题 。
	 */
	void closeProgressDialog() {
		Log.d(LogTag, "closeProgressDialog");

		// A null check makes repeated calls harmless; onDestroy and onCancelled may both call it.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
    /**
     * 定位SDK监听函数
     */
    public class MyBdLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null){
            	return ;
            }
            // A fix with both coordinates near zero is ignored and the client keeps running until
            // a usable fix arrives.
            if (Math.abs(location.getLatitude())<1e-20 
            		&& Math.abs(location.getLongitude())<1e-20) {
            	Log.d(LogTag, "MyBdLocationListener.onReceiveLocation GOT invalid location:(" + location.getLatitude() + "," + location.getLongitude() + ")");
				return;
            }
            // Stopped after the first valid fix, so the scan span only paces retries until that
            // fix arrives.
            mLocClient.stop();
            String msg = "BDLocationListener onReceiveLocation "+UtilBdmap.getDetail_BDLocation(location);
            Log.d(LogTag, msg);
            
            LatLng curLocPt = new LatLng(location.getLatitude(), location.getLongitude());
                                                                                                         
            Context ctx = ActivityMapSearchThing.this;
			// Stored with the current time, which getLocationAndDoSearch compares against its
			// 10-minute reuse window.
			UtilLocalStoredConfig.MyLocationInfo curMyLocationInfo = UtilLocalStoredConfig.genMyLocationInfoFromBDLocation(location,(new Date()).getTime());
			//缓存该定位信息
			UtilLocalStoredConfig.setPrevReceiveBdLocationInfo(ctx,curMyLocationInfo);
            
            UtilBdmap.setMapLocationInLocationLayer(mBaiduMap,location);            
            UtilBdmap.letMapCenterGotoLocation(mBaiduMap,curLocPt);
    		boolean forceRefresh = false; //有缓存可用，就不要强制刷新了。如果没缓存可用自然就会刷新。
			boolean onlySearchLocal = true;
			// A local-only, unforced search, so a fix never goes to the network by itself.
			doSearch3(location.getLatitude(), location.getLongitude(), forceRefresh, onlySearchLocal, false);
        }

        public void onReceivePoi(BDLocation poiLocation) {
        	String msg = "BDLocationListener onReceivePoi ploc="+poiLocation.toString();
        	Log.d(LogTag, msg);
        }
    }// MyBdLocationListener
    
    class MyBdOnGetGeoCodeResultListener implements OnGetGeoCoderResultListener {
    	
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }        
        
    	@Override
    	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result){
            // Failed lookups are only logged, and the previously stored reverse-geocode point is
            // kept.
            if (result == null
            		|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				String msg = "onGetReverseGeoCodeResult: result == null || result.error != SearchResult.ERRORNO.NO_ERROR";
            	Log.d(LogTag, msg);
            } else {
                String msg = "onGetReverseGeoCodeResult rslt: "+UtilBdmap.getDetail_ReverseGeoCodeResult(result);
                Log.d(LogTag, msg);
                
                Context ctx = ActivityMapSearchThing.this;
    			UtilLocalStoredConfig.ReverseGeoCodeInfo curReverseGeoCodeInfo = UtilLocalStoredConfig.genReverseGeoCodeInfoFromReverseGeoCodeResult(result,(new Date()).getTime());
    			//缓存该逆地理信息
    			UtilLocalStoredConfig.setPrevReverseGeoCodeInfo(ctx,curReverseGeoCodeInfo);
            }
    	}
    }// class 
	
}// class
