/*
 * Screen for creating, editing or viewing one second-hand item listing, with the mode taken from
 * the "EditType" intent extra ("new", "update" or "read"). onCreate finds the views and sets up
 * the Baidu location client and reverse geocoder before reading the input, so that filling the
 * form can start locating or geocoding. A stored recent fix, a fresh fix or a point picked on the
 * map places the marker and sets mLocation. Each one also triggers reverse geocoding, which fills
 * province, city and district, and both fixes and geocode results are cached in local config for
 * reuse. Save, delete and set-expire each run on an AsyncTask that disables the action buttons,
 * calls a synchronous worker and, on success, sets a result code and finishes. A static counter
 * decides on which onCreate an extra ad from UtilAd is created.
 */
package com.sollavel.ershou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.sollavel.liban.ActivityLocationBd;
import com.sollavel.liban.ActivityShowText;
import com.sollavel.liban.ActivityWebPage;
import com.sollavel.liban.BusinessUtil;
import com.sollavel.liban.Config2;
import com.sollavel.liban.Const2;
import com.sollavel.liban.ManagerHttp;
import com.sollavel.liban.Model2;
import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilAd;
import com.sollavel.liban.UtilBdmap;
import com.sollavel.liban.UtilGeo;
import com.sollavel.liban.UtilLocalStoredConfig;
import com.sollavel.liban.UtilMetaData;
import com.sollavel.liban.UtilStat;
import com.sollavel.liban.UtilStruct2;
import com.sollavel.liban.UtilUI;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jpitLibjv.Tool;
import jpitLibjv.UtilStruct;

/**
 * The fields below hold view handles found once in initViewHandler and the form state that
 * save_sync sends; the mode string decides which controls are shown and which server call is made.
 */
public class ActivityThing extends Activity {
	
	final static String LogTag=ActivityThing.class.getSimpleName();
	
	Button btnCancel;
	Button btnNote;
	Button btnModify;
	Button btnDelete;
	Button btnModifyLocation;
	Button btnType;
	Button btnOldLevel;
	Button btnExpireTime;
	Button btnSetExpire;
	Button btnDial;
	Button btnSeeWebpage;
	
	EditText etTitle;
	EditText etKeyword;
	EditText etPrice;
	EditText etSeeTimeDesc;
	EditText etUseTimeDesc;
	EditText etProvince;
	EditText etCity;
	EditText etDistrict;
	EditText etRelateWay;
	EditText etDetailUrl;
	EditText etShuoming;
	
	RadioButton rbSale;
	RadioButton rbRent;
	
	CheckBox chkIfHaveInvoice;
	CheckBox chkIfHaveOriginBox;
	
	TextView tvCreatedAt;
	
	TextView tvMarginModify;
	TextView tvMarginDelete;
	TextView tvPageTitle;
	TextView tvSep1;
	
	LinearLayout llPageNotice;
	LinearLayout llCreatedAt;
	
	EditText etInfoMsg;
	EditText etDebugMsg;
	
	
	/**
	 * Every branch compares this against the literals "new", "update" and "read"; save_sync treats
	 * anything other than "new" as an update.
	 */
	String mInEditType="new";//new/update/read
	/**
	 * Set only in update or read mode when Global3 handed over a map; when it stays null,
	 * initShowWithData leaves the form empty.
	 */
	Map<String,Object> mInHmThing=null; 
	/**
	 * Server id used by update, delete and set-expire; it stays 0 when neither the handed-over map
	 * nor the "MgIdLong" extra provides one.
	 */
	long mInThingId;
	
	String m_typeName;//will filled when use select from dialog list
	/**
	 * Holds one of Const3.OldLevel_values; checkInput rejects values <= 0, so the 0 set for a new
	 * item forces the user to pick one.
	 */
	int m_OldLevel;
	/**
	 * Seconds since the epoch, not milliseconds; 0 means "not set" and fails checkInput.
	 */
	long m_expireTimeInSec=0;
	
	/**
	 * Whatever UtilAd.showHideAdBanner returns is kept only to be passed back to
	 * UtilAd.destroyAdBanner in onDestroy.
	 */
	Object adView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UtilUI.setActivityAboutFullScreen(this);
		setContentView(R.layout.activity_thing);
		
		//set ad
		adView=UtilAd.showHideAdBanner(this);
		
		// Must run before the map status line below, because mBaiduMap is only assigned inside
		// initViewHandler.
		initViewHandler();
		initViewEventHandler();
		
		// baidu map
		
		MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(100.0f);
		mBaiduMap.setMapStatus(msu);
		
        // 定位初始化
        mLocClient = new LocationClient(this);
        BDLocationListener listener=new MyBdLocationListener();
        mLocClient.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // The scan interval comes from stored config, but MyBdLocationListener stops the client
        // after the first non-zero fix, so normally only one fix is used.
        option.setScanSpan(UtilLocalStoredConfig.get_LocateFrequencySpan(this));
        mLocClient.setLocOption(option);
        
        mBdGeoCoder=GeoCoder.newInstance();//Create GeoCoder to query location
        OnGetGeoCoderResultListener bdOnGetGeoCoderResultListener=new MyBdOnGetGeoCodeResultListener();
        mBdGeoCoder.setOnGetGeoCodeResultListener(bdOnGetGeoCoderResultListener);
		
		
		// The location client and geocoder above must already exist here: initShowWithData may
		// call mLocClient.start() or checkToDoReverseGeoCode, and it branches on the mode and map
		// set by dealInParamForActivity.
		dealInParamForActivity();
		initShowWithData();
				
		showChaPingQq_PreloadNextInCallback();
	}
	
	/**
	 * A missing or empty "EditType" becomes "new". In update and read mode the item map is taken
	 * from the shared Global3 field and the id comes from its MgIdLong; without that map the id
	 * comes from the "MgIdLong" extra, defaulting to 0.
	 */
	void dealInParamForActivity(){
		Intent dataIntent=getIntent();
		if(dataIntent!=null){
			mInEditType=dataIntent.getStringExtra("EditType");
			if(Tool.isStringEmpty(mInEditType)){
				mInEditType="new";
			}
			if(mInEditType.equals("update") || mInEditType.equals("read")){
				if(Global3.ParamToActivity_HashMapThing != null){
					mInHmThing=Global3.ParamToActivity_HashMapThing;
					// Clearing the shared field consumes the handoff, so a later launch of this
					// screen cannot pick up the same map again.
					Global3.ParamToActivity_HashMapThing=null;
					
					Model3.MgThing thingBean=new Model3.MgThing();
					Tool.convertMapToStruct(mInHmThing, thingBean);
					mInThingId=thingBean.MgIdLong;
					
				}else{
					mInThingId=dataIntent.getLongExtra("MgIdLong", 0);
				}
			}
		}
	}
	
	void initViewHandler(){
		
		tvMarginModify=(TextView)findViewById(R.id.tvMarginModify);
		tvMarginDelete=(TextView)findViewById(R.id.tvMarginDelete);
		tvPageTitle=(TextView)findViewById(R.id.tvPageTitle);
		
		tvCreatedAt=(TextView)findViewById(R.id.tvCreatedAt);

		btnCancel=(Button)findViewById(R.id.btnCancel);
		btnNote=(Button)findViewById(R.id.btnNote);
		btnModify=(Button)findViewById(R.id.btnModify);
		btnDelete=(Button)findViewById(R.id.btnDelete);
		btnModifyLocation=(Button)findViewById(R.id.btnModifyLocation);//will show map
		btnType=(Button)findViewById(R.id.btnType);
		btnOldLevel=(Button)findViewById(R.id.btnOldLevel);
		btnExpireTime=(Button)findViewById(R.id.btnExpireTime);
		btnSetExpire=(Button)findViewById(R.id.btnSetExpire);
		btnDial=(Button)findViewById(R.id.btnDial);
		btnSeeWebpage=(Button)findViewById(R.id.btnSeeWebpage);
		
		etTitle=(EditText)findViewById(R.id.etTitle);
		etKeyword=(EditText)findViewById(R.id.etKeyword);
		etPrice=(EditText)findViewById(R.id.etPrice);
		etSeeTimeDesc=(EditText)findViewById(R.id.etSeeTimeDesc);
		etUseTimeDesc=(EditText)findViewById(R.id.etUseTimeDesc);
		etProvince=(EditText)findViewById(R.id.etProvince);
		etCity=(EditText)findViewById(R.id.etCity);
		etDistrict=(EditText)findViewById(R.id.etDistrict);
		etRelateWay=(EditText)findViewById(R.id.etRelateWay);
		etDetailUrl=(EditText)findViewById(R.id.etDetailUrl);
		etShuoming=(EditText)findViewById(R.id.etShuoming);
		
		rbSale=(RadioButton)findViewById(R.id.rbSale);
		rbRent=(RadioButton)findViewById(R.id.rbRent);
		
		chkIfHaveInvoice=(CheckBox)findViewById(R.id.chkIfHaveInvoice);
		chkIfHaveOriginBox=(CheckBox)findViewById(R.id.chkIfHaveOriginBox);
		
		llPageNotice=(LinearLayout)findViewById(R.id.llPageNotice);
		llCreatedAt=(LinearLayout)findViewById(R.id.llCreatedAt);

		mMapView=(MapView)findViewById(R.id.bmapView);
        // The map object is taken from the view once here; every marker and centering call later
        // uses this handle.
        mBaiduMap=mMapView.getMap();
		
		etInfoMsg=(EditText)findViewById(R.id.etInfoMsg);
		etDebugMsg=(EditText)findViewById(R.id.etDebugMsg);
		
		tvSep1=(TextView)findViewById(R.id.tvSep1);
		
	}
	
	void initViewEventHandler(){
		//no view need respond event here
	}
	
	/**
	 * Dispatches clicks by view id. The keyboard is hidden and both message areas are cleared
	 * first, so text from an earlier failed action does not stay on screen.
	 */
	public void onBtnClick(View view){
		UtilUI.hideKeyboard(ActivityThing.this);
		UtilUI.setInfoAndDebugMsg(etInfoMsg, etDebugMsg,"","");
		
		switch (view.getId()) {
		case R.id.btnCancel:
			finish();
			break;
			
		case R.id.btnNote:
			showNote();
			break;
			
		case R.id.btnType:
			btnTypeOnClick(view);
			break;
			
		case R.id.btnModify:
			save();
			break;
			
		case R.id.btnDelete:
			// Deletion starts only after the user confirms the dialog; the callback ignores its
			// arguments and calls delete().
			UtilUI.ShowMessageByDialogAndDoAfterOk(ActivityThing.this, null,
					R.string.confirm_delete, new UtilStruct.AsyncCallBack(null) {
						@Override
						public void done(Object objBoolActInfo, Exception retErr) {
							ActivityThing.this.delete();
						}
					});		
			break;

		case R.id.btnOldLevel:
			btnOldLevelOnClick(view);
			break;
			
		case R.id.btnExpireTime:
			btnExpireTimeOnClick(view);
			break;
			
		case R.id.btnSetExpire:
			setExpire();
			break;
			
		case R.id.btnModifyLocation:
			//show map
			Intent intent=new Intent(this,ActivityLocationBd.class);
			// The picker opens at the current marker, or at the map center when no marker has been
			// placed yet, so loc is never null here.
			LatLng loc=mLocation;
			if(loc==null){
				loc=UtilBdmap.getMapViewCenterLatLon(mMapView);
			}
			intent.putExtra("Latitude",loc.latitude);
			intent.putExtra("Longitude",loc.longitude);
			intent.putExtra("HideLocateButton",true);
			
			if("read".equals(mInEditType)){
				intent.putExtra("Action", "show");//only show the location, not allow setting it
			}
			// Request code 100 is the only one onActivityResult handles.
			startActivityForResult(intent, 100);		
			break;
			
		case R.id.btnDial:
			doDial();
			break;
			
		case R.id.btnSeeWebpage:
			seeWebpage();
			break;
			
		case R.id.btnSayYes://agree usage agreement short, close notice message		
			doAgree_usage_aggrement_short(true,llPageNotice);
			break;
		
		case R.id.btnSayNo://not agree, close page
			doAgree_usage_aggrement_short(false,llPageNotice);
			break;
		}
	}
	
	/**
	 * The dialog's position "which" indexes typeNodeAry directly; the chosen node's name goes into
	 * m_typeName, and the button shows that node's path name.
	 */
	void btnTypeOnClick(View v){
		UtilMetaData util=ManagerMetaData.getUtilMetaDataForThingType(ActivityThing.this);
		util.showDialog_TreeByList(ActivityThing.this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//check which position, get type
						UtilMetaData.TreeNode_Type node=ManagerMetaData.getUtilMetaDataForThingType(ActivityThing.this).typeNodeAry.get(which);
						m_typeName=node.name;
						//show selected type to page
						btnType.setText(ManagerMetaData.getUtilMetaDataForThingType(ActivityThing.this).getNodePathNameToShow(m_typeName));
						Log.d(LogTag, "in btnThingTypeOnClick,showDialog_TreeByList,onClick ,m_typeName="+m_typeName); 				
					}
				});
	}
	
	void btnOldLevelOnClick(View v){
		UtilUI.showDialog_List(
				ActivityThing.this,
				Const3.OldLevel_descrptions,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setOldLevelWithIdx(which);
					}
				});
	}
	/**
	 * Const3.OldLevel_values and OldLevel_descrptions are parallel arrays, so the same index gives
	 * both the stored value and the label shown on the button; the assert checks that their
	 * lengths match.
	 */
	void setOldLevelWithIdx(int which){
		Tool.myAssert(Const3.OldLevel_values.length==Const3.OldLevel_descrptions.length,
				"should OldLevel_values_forSearch.length==OldLevel_descrptions_forSearch.length");
		
		int iVal=Const3.OldLevel_values[which];
		String sDesc=Const3.OldLevel_descrptions[which];
		
		m_OldLevel=iVal;
		btnOldLevel.setText(sDesc);
	}
	
	/**
	 * When no expiry is set yet, the picker starts 30 days ahead: 2592000000 ms = 30 × 24 × 3600 ×
	 * 1000.
	 */
	void btnExpireTimeOnClick(View v){
		Date dt;
		if(m_expireTimeInSec>0){
			dt=Tool.getDateFromSecond(m_expireTimeInSec);
		}else{
			Date dtNow=new Date();
			dt=new Date(dtNow.getTime()+2592000000L);//30 days later
		}
		
		
		UtilUI.showDateTimeDialog(ActivityThing.this, dt, new UtilUI.DateTimeDialogListener(){
			@Override
			public void onDateTimeSet(Date date) {
				// Dividing by 1000 keeps whole seconds and drops milliseconds, which matches the
				// unit that checkInput and save_sync expect.
				m_expireTimeInSec=date.getTime()/1000;
				btnExpireTime.setText(Util2.getDateFormatToMinute(ActivityThing.this, date));
			}	
		});
	}
	
	/**
	 * Hides the modify, delete and set-expire buttons together with their margin views, relabels
	 * the location button and disables every input. It is only called with true, from read mode.
	 */
	void setControlsForReadonly(boolean readonly){
		int visibility_setModifyDeleteSetExpire=(readonly)?View.GONE:View.VISIBLE;
		
		btnSetExpire.setVisibility(visibility_setModifyDeleteSetExpire);
		btnModify.setVisibility(visibility_setModifyDeleteSetExpire);
		tvMarginModify.setVisibility(visibility_setModifyDeleteSetExpire);
		btnDelete.setVisibility(visibility_setModifyDeleteSetExpire);
		tvMarginDelete.setVisibility(visibility_setModifyDeleteSetExpire);
		
		int resIdModifyLocation=(readonly)?R.string.see_location:R.string.modify_location; 
		btnModifyLocation.setText(resIdModifyLocation);
		
		btnType.setEnabled(!readonly);
		btnOldLevel.setEnabled(!readonly);
		btnExpireTime.setEnabled(!readonly);
		
		etTitle.setEnabled(!readonly);
		etKeyword.setEnabled(!readonly);
		etPrice.setEnabled(!readonly);
		etSeeTimeDesc.setEnabled(!readonly);
		etUseTimeDesc.setEnabled(!readonly);
		etProvince.setEnabled(!readonly);
		etCity.setEnabled(!readonly);
		etDistrict.setEnabled(!readonly);
		etRelateWay.setEnabled(!readonly);
		etDetailUrl.setEnabled(!readonly);
		etShuoming.setEnabled(!readonly);
		
		rbSale.setEnabled(!readonly);
		rbRent.setEnabled(!readonly);
		
		chkIfHaveInvoice.setEnabled(!readonly);
		chkIfHaveOriginBox.setEnabled(!readonly);
		
	}
	/**
	 * Clears messages, hides the usage notice if it was already agreed to, checks login state and
	 * then fills the form for the current mode.
	 */
	void initShowWithData(){

		//clear info msg
		UtilUI.setInfoAndDebugMsg(etInfoMsg, etDebugMsg, null, null);
		
		if(UtilLocalStoredConfig3.get_haveAgree_usage_aggrement_short_thing(ActivityThing.this)){
			//already agreed, hide notice
			llPageNotice.setVisibility(View.GONE);
		}
		
		//check user have login, if not login, show message for notice
		boolean existUser=false,needGetUser=false;
		
		Model2.LocalUserInfo localUserInfo=UtilLocalStoredConfig.getUserInfo(ActivityThing.this);
		// A stored user with a non-zero loginState counts as logged in only while
		// Util2.isInSession accepts its save time; an expired session marks the user info for a
		// refresh instead.
		if(localUserInfo!=null && localUserInfo.loginState!=0){
			if(Util2.isInSession(localUserInfo.saveTimeInMilliSec)){
				existUser=true;
			}else{
				//session expired
				needGetUser=true;
			}
		}else{//not exist user, not need retrieve
			
		}
			
		// The refresh is requested only when creating a new item; update and read modes skip it.
		if(needGetUser
				&& !"new".equalsIgnoreCase(mInEditType))
		{
			needGetUser=false;//only needed when creating new thing
		}
		
		if(needGetUser)
		{
			
			// On success the refreshed user map is only logged. On a not-logged-in error a toast
			// and info message are shown; any other error goes to the debug message area.
			BusinessUtil.getUserInfoAsy(ActivityThing.this, 0, new UtilStruct.AsyncCallBack(null) {
				@Override
				public void done(Object objActInfo, Exception retErr) {
					UtilStruct.BoolActionInfo actInfoRet=null;
					if(objActInfo!=null){
						actInfoRet=(UtilStruct.BoolActionInfo)objActInfo;
					}
					if(actInfoRet!=null){
						if(actInfoRet.succeeded){
							if(actInfoRet.data!=null){
								Map<String, Object> hmUser=(Map<String, Object>)actInfoRet.data;
								Log.v(LogTag, "in initShowWithData, refresh user info got:"+hmUser);
							}
						}else{//action failed
							UtilStruct2.MsgInfoAndDebug msgIfDbg=BusinessUtil.retrieveActionErrResultInfo(ActivityThing.this, actInfoRet);
							if(msgIfDbg.errCode==BusinessUtil.ErrCode_NotLogin){
								String msgForLogin="尚未登录，请登录后操作";
								
								Toast.makeText(ActivityThing.this, msgForLogin, Toast.LENGTH_SHORT).show();
								UtilUI.setInfoAndDebugMsg(etInfoMsg, etDebugMsg, msgForLogin, "");
							}else{
								String msg=msgIfDbg.msgInfo+"\n"+msgIfDbg.msgDebug;
								UtilUI.setInfoAndDebugMsg(etInfoMsg, etDebugMsg, "", msg);
							}
						}
					}
				}
				
			});
		}
		// Runs without waiting for the refresh above. It fires whenever stored user info exists
		// but the session is not current, including loginState 0; nothing is shown when there is
		// no stored user at all.
		if( !existUser
				&&
				localUserInfo!=null
				)
		{//no login while having user info
			String msgForLogin="尚未登录，建议登录后操作";
			Toast.makeText(ActivityThing.this, msgForLogin, Toast.LENGTH_SHORT).show();            				
			UtilUI.setInfoAndDebugMsg(etInfoMsg, etDebugMsg, msgForLogin, "");
		}
			
		if("new".equals(mInEditType)){
			tvPageTitle.setText("发布物品");
			
			btnDelete.setVisibility(View.GONE);
			tvMarginDelete.setVisibility(View.GONE);
			btnSetExpire.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the web page button's space in the layout, while
			// the other controls collapse.
			btnSeeWebpage.setVisibility(View.INVISIBLE);
			btnDial.setVisibility(View.GONE);
			
			llCreatedAt.setVisibility(View.GONE);
		}
		
		// A stored fix places the marker at once. If that fix is under 10 minutes old (600000 ms),
		// it is reused and reverse geocoded; otherwise the client is started, and the real fix
		// moves the marker later unless the user has already picked a place.
		if("new".equals(mInEditType)){
			//try use previous location and reverse geo code first
			UtilLocalStoredConfig.MyLocationInfo prevMyLocationInfo=UtilLocalStoredConfig.getPrevReceiveBdLocationInfo(ActivityThing.this);
			boolean shouldDoLocate=true;
			if(prevMyLocationInfo!=null){
				setMarkerThing(prevMyLocationInfo.latitude, prevMyLocationInfo.longitude,true);
				
				Date dtNow=new Date();
				long reuseTime=dtNow.getTime()-600000L;//10 minutes
				if(prevMyLocationInfo.time>reuseTime){//if not expired, do not do locate again
					shouldDoLocate=false;
					
					checkToDoReverseGeoCode(prevMyLocationInfo.latitude, prevMyLocationInfo.longitude);
				}
			}
			
			//previous location missing or too old, locate again
			if(shouldDoLocate)
				mLocClient.start();

			// m_OldLevel 0 makes checkInput demand a choice; "sale" is the default, and the
			// contact field uses the stored RelateWay or falls back to the stored Mobile.
			m_OldLevel=0;
			rbSale.setChecked(true);
			if(localUserInfo!=null){
				String sRelateWay=localUserInfo.RelateWay;
				if(Tool.isStringEmpty(sRelateWay)){
					sRelateWay=localUserInfo.Mobile;
				}
				etRelateWay.setText(sRelateWay);
			}
		}else if(mInHmThing!=null){//"update".equals(mInEditType) || "read".equals(mInEditType)
			initShowWithData_WhenUpdateRead(mInHmThing);	
		}
	}
	
	/**
	 * Fills every control from the item map, converted through Tool3. Update mode keeps inputs
	 * editable and hides dial; read mode shows dial and locks every input through
	 * setControlsForReadonly.
	 */
	void initShowWithData_WhenUpdateRead(Map<String,Object> hmThing){
		Tool.myAssert("update".equals(mInEditType) || "read".equals(mInEditType), "should EditType only be update or read");
		Tool.myAssert(hmThing!=null, "should hmThing!=null");
		
		Model3.Thing thingBean=Tool3.convertMapToStructThing(hmThing,null);

		if("update".equals(mInEditType)){
			tvPageTitle.setText("修改物品信息");
			
			btnDial.setVisibility(View.GONE);
			
		}else{//"read"==mInEditType
			tvPageTitle.setText("物品信息");
			
			btnDial.setVisibility(View.VISIBLE);
			
			boolean readonly=true;
			setControlsForReadonly(readonly);
		}

		//type
		m_typeName=UtilMetaData.getSmallestTypeFromTypeStrs(thingBean.TypePath);
		btnType.setText(ManagerMetaData.getUtilMetaDataForThingType(ActivityThing.this).getNodePathNameToShow(m_typeName));
		
		//title
		etTitle.setText(thingBean.Title);
		
		//keyword
		etKeyword.setText(thingBean.KeywordStr);
		//saleOrRent
		if(thingBean.SaleRent==0){
			rbSale.setChecked(true);
		}else{
			rbRent.setChecked(true);
		}
		//price
		BigDecimal dcPriceFen=new BigDecimal(thingBean.Price);
		// Price is stored as an integer number of hundredths and shown divided by 100, e.g. 1999
		// shows as "19.99" and 500 as "5". Dividing by 100 always ends exactly, so
		// BigDecimal.divide does not throw here.
		BigDecimal dcPriceYuan=dcPriceFen.divide(new BigDecimal(100));
		etPrice.setText(""+dcPriceYuan);
		
		//seetimedesc
		etSeeTimeDesc.setText(thingBean.SeeTimeDesc);
		//ifHaveInv
		chkIfHaveInvoice.setChecked(Util2.getBoolFromFieldBool(thingBean.IfHaveInvoice));
		//old level
		m_OldLevel=thingBean.OldLevel;
		// A value found in Const3.OldLevel_values shows its label; a value not found shows the raw
		// number.
		int idxForOldLevel=Tool.indexOf(Const3.OldLevel_values, m_OldLevel);
		String OldLevelDescription;
		if(idxForOldLevel>=0){
			OldLevelDescription=Const3.OldLevel_descrptions[idxForOldLevel];
		}else{
			OldLevelDescription=""+m_OldLevel;
		}
		btnOldLevel.setText(OldLevelDescription);
		//use time desc
		etUseTimeDesc.setText(thingBean.UseTimeDesc);
		//if have origin box
		chkIfHaveOriginBox.setChecked(Util2.getBoolFromFieldBool(thingBean.IfHaveOriginBox));
		
		//createdAt
		tvCreatedAt.setText(Util2.getDateFormatToMinute(ActivityThing.this, Tool.getDateFromMicroSecond(thingBean.CrtAt)));
		
		//expire time
		m_expireTimeInSec=thingBean.ExpireTime;
		Date dtExpireTime=Tool.getDateFromSecond(thingBean.ExpireTime);
		btnExpireTime.setText(Util2.getDateFormatToMinute(ActivityThing.this, dtExpireTime));
		//btnSetExpire visiblity
		if("update".equals(mInEditType)){
			Date dtNow=new Date();
			boolean isExpire=dtExpireTime.before(dtNow);
			if(isExpire){
				btnSetExpire.setVisibility(View.GONE);
			}else{
				btnSetExpire.setVisibility(View.VISIBLE);
			}
		}else{
			btnSetExpire.setVisibility(View.GONE);
		}
		
		//province
		etProvince.setText(thingBean.Province);
		//city
		etCity.setText(thingBean.City);
		//district
		etDistrict.setText(thingBean.District);	
		//lanlng
		setMarkerThing(thingBean.Latitude, thingBean.Longitude,true);
		//relateWay
		etRelateWay.setText(thingBean.RelateWay);
		//url
		etDetailUrl.setText(thingBean.DetailUrl);
		//shuoming
		etShuoming.setText(thingBean.Shuoming);	
	}
	
	///////////map region
	LatLng mLocation=null;//mark here position
	LocationClient mLocClient;
	GeoCoder mBdGeoCoder=null;
	boolean mManualSetPlace=false;//location set by user on map, located position no longer moves the marker
	private BaiduMap mBaiduMap;
	Marker mMarkerThing;
	private MapView mMapView;
	
	/**
	 * The MapView's lifecycle is forwarded before the superclass call, as the existing comments
	 * require.
	 */
	@Override
	protected void onPause() {
		Log.d(LogTag, "onPause enter");
		mMapView.onPause();//should at this position
		super.onPause();
		UtilStat.onPause(this);
		Log.d(LogTag, "onPause exit");
	}
	@Override
	protected void onResume() {
		Log.d(LogTag, "onResume enter");
		mMapView.onResume();//it should at this position
		super.onResume();
		UtilStat.onResume(this);
		
		// Re-centers the map on the marker 100 ms after resuming; with no marker yet nothing
		// happens.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				Log.d(LogTag, "Handler.postDelayed run enter");
				if(mLocation!=null){
					UtilBdmap.letMapCenterGotoLocation(mBaiduMap, mLocation);
				}
			}			
		}	
		, 100); 
		
		Log.d(LogTag, "onResume exit");
	}
	/**
	 * Stops the location client, releases the geocoder and the map view, then destroys the ad
	 * banner; mMapView is nulled after its onDestroy.
	 */
	@Override
	protected void onDestroy() {
		//退出时销毁定位
		if (mLocClient != null) 
			mLocClient.stop();
		
		mBdGeoCoder.destroy();
		mMapView.onDestroy();//it should at this position
		mMapView=null;
		
		//destroy ad
		UtilAd.destroyAdBanner(this, adView);
		super.onDestroy();
	}
	/**
	 * Only request 100 with ResultCode_LocationSet is handled, and only outside read mode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LogTag, "onActivityResult enter");
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
		case 100:
			switch(resultCode){
			case ActivityLocationBd.ResultCode_LocationSet://location set
				if(!"read".equals(mInEditType)){//need setting new location
					// Set before the marker moves, so that a fix arriving later from
					// MyBdLocationListener no longer moves the user's chosen point.
					mManualSetPlace=true;
					
					// Missing extras default to 0, which would place the marker at (0,0).
					double lat=data.getDoubleExtra("Latitude",0);
					double lng=data.getDoubleExtra("Longitude",0);
					Log.d(LogTag, "onActivityResult LocationSet latlon="+lat+","+lng);
					setMarkerThing(lat, lng,true);
					checkToDoReverseGeoCode(lat, lng);
				}
				break;
				
			}
			break;	
		}
		Log.d(LogTag, "onActivityResult exit");
	}	
	
	/**
	 * Creates the marker overlay on the first call and only moves it afterwards, so there is never
	 * more than one item marker. mLocation is updated on every call, and the map is centered only
	 * when asked.
	 */
	void setMarkerThing(double lat,double lon,boolean moveMapToThePoint){
		Log.d(LogTag, "setMarkerThing enter: ("+lat+","+lon+") moveMapToThePoint="+moveMapToThePoint);
		LatLng loc_bd=new LatLng(lat, lon);
		
		if(mMarkerThing==null){
			OverlayOptions ooMark = new MarkerOptions().position(loc_bd)
					.icon(Const2.BitmapDescriptorPlaceValid)
					.zIndex(9);
			mMarkerThing = (Marker) (mBaiduMap.addOverlay(ooMark));
		}else{
			mMarkerThing.setPosition(loc_bd);
		}
		
		mLocation=loc_bd;//mark in global variabel
		
		if(moveMapToThePoint){
			UtilBdmap.letMapCenterGotoLocation(mBaiduMap, loc_bd);
		}
	}

	public class MyBdLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdloc) {
			if (bdloc != null) {
            	// A fix at (0,0) within 1e-20 on both axes is ignored and the client keeps
            	// scanning; any other fix is used once.
            	if(Math.abs(bdloc.getLatitude())<1e-20
            			&& Math.abs(bdloc.getLongitude())<1e-20
            			){//(0,0) is treated as invalid location
            		Log.d(LogTag, "MyBdLocationListener.onReceiveLocation GOT invalid bdloc:"+ "("+bdloc.getLatitude()+","+bdloc.getLongitude()+")");
            		
            	}else{
            		//Receive Location
                    mLocClient.stop();//should call here 
                    
        			//save to local config so it can be reused later
                    String msg="BDLocationListener onReceiveLocation "
            				+UtilBdmap.getDetail_BDLocation(bdloc);
            		Log.d(LogTag, msg);
            		
            		Context ctx=ActivityThing.this;
            		// The fix is stored with the current time in milliseconds; initShowWithData
            		// reuses it while it is under 10 minutes old.
            		UtilLocalStoredConfig.MyLocationInfo curMyLocationInfo=UtilLocalStoredConfig.genMyLocationInfoFromBDLocation(bdloc,new Date().getTime());
            		UtilLocalStoredConfig.setPrevReceiveBdLocationInfo(ctx, curMyLocationInfo);

                    //check to do reverse geo code, will set province,city,district to show to page
                    checkToDoReverseGeoCode(bdloc.getLatitude(), bdloc.getLongitude());
                    
                    if(!mManualSetPlace)
                    	setMarkerThing(bdloc.getLatitude(), bdloc.getLongitude(),true);
            	}
            }
		}
		public void onReceivePoi(BDLocation poiLocation) {
			String msg="BDLocationListener onReceivePoi ploc="+poiLocation.toString();
			Log.d(LogTag, msg);
        }
	}
	
	
	/**
	 * using bd geo code to get province,city,district from lat,lng
	 * @param curLat
	 * @param curLon
	 */
	void checkToDoReverseGeoCode(final double curLat,final double curLon) {
		boolean shouldDoReverseGeo=true;

		Context ctx=ActivityThing.this;
		UtilLocalStoredConfig.ReverseGeoCodeInfo prevReverseGeoCodeInfo=UtilLocalStoredConfig.getPrevReverseGeoCodeInfo(ctx);
		if(prevReverseGeoCodeInfo!=null){
			
			//check the distance of two points, too far means not reuse
			double reuseDistanceMeters=UtilLocalStoredConfig.get_VeryNearDistance_ReverseGeo_Reuse(ctx);
			double distMeters=UtilGeo.calculateDistance_bd(prevReverseGeoCodeInfo.latitude, prevReverseGeoCodeInfo.longitude, curLat, curLon);
			boolean veryNear=distMeters<=reuseDistanceMeters;
			
			if(veryNear){
				//reuse, need not do reverse geo code
				
				etProvince.setText(prevReverseGeoCodeInfo.province);
				etCity.setText(prevReverseGeoCodeInfo.city);
				etDistrict.setText(prevReverseGeoCodeInfo.district);
				
				shouldDoReverseGeo=false;
			}else{
				//set to page first, then go do reverse geo code
				etProvince.setText(prevReverseGeoCodeInfo.province);
				etCity.setText(prevReverseGeoCodeInfo.city);
				
			}
		}//else go to do reverse geo code
		
		if(shouldDoReverseGeo){
			mBdGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(curLat, curLon)));
		}
	}
	
	class MyBdOnGetGeoCodeResultListener implements OnGetGeoCoderResultListener{
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			//not used
		}
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if(result!=null 
					&& result.error==SearchResult.ERRORNO.NO_ERROR
					){
				
				String msg="onGetReverseGeoCodeResult rslt: "
						+UtilBdmap.getDetail_ReverseGeoCodeResult(result);
				Log.d(LogTag, msg);
				
				Context ctx=ActivityThing.this;
				UtilLocalStoredConfig.ReverseGeoCodeInfo curReverseGeoCodeInfo=UtilLocalStoredConfig.genReverseGeoCodeInfoFromReverseGeoCodeResult(result,new Date().getTime());
				UtilLocalStoredConfig.setPrevReverseGeoCodeInfo(ctx, curReverseGeoCodeInfo);
				
				etProvince.setText(curReverseGeoCodeInfo.province);
				etCity.setText(curReverseGeoCodeInfo.city);
				etDistrict.setText(curReverseGeoCodeInfo.district);
				
			}else{
				String msg="onGetReverseGeoCodeResult: result == null || result.error != SearchResult.ERRORNO.NO_ERROR";
				Log.d(LogTag, msg);
			}
		}
	}
	
	//////////end map region
	
	
	UtilStruct.BoolActionInfo checkInput(){
		UtilStruct.BoolActionInfo actInfo=new UtilStruct.BoolActionInfo();
		
		boolean checkOk=true;
		StringBuffer sbMsg=new StringBuffer();
		
		//Title
		String title=etTitle.getText().toString().trim();
		if(Tool.isStringEmpty(title)){
			checkOk=false;
			sbMsg.append("请设置物品名称\n");
		}
		//type
		if(Tool.isStringEmpty(m_typeName)){
			checkOk=false;
			sbMsg.append("请设置类型\n");
		}
		//price
		String strPrice=etPrice.getText().toString().trim();
		if(strPrice.length()==0){
			checkOk=false;
			sbMsg.append("请填写价格\n");
		}else{
			// A price that is not a number, such as a lone ".", would fail in save_sync.
			try{
				new BigDecimal(strPrice);
			}catch(NumberFormatException e){
				checkOk=false;
				sbMsg.append("请填写正确的价格\n");
			}
		}
		//old level
		if(m_OldLevel<=0){
			checkOk=false;
			sbMsg.append("请设置新旧程度\n");
		}
		//expire time
		if(m_expireTimeInSec==0){
			checkOk=false;
			sbMsg.append("请设置过期时间\n");
		}else{
			if("new".equals(mInEditType)){//only checked when creating thing
				Date dtExpireTime=new Date(m_expireTimeInSec*1000);
				Date dtNow=new Date();
				if(dtExpireTime.before(dtNow)){
					checkOk=false;
					sbMsg.append("过期时间不能是过去\n");
				}
			}
		}
		//Province
		String province=etProvince.getText().toString().trim();
		if(Tool.isStringEmpty(province)){
			checkOk=false;
			sbMsg.append("请填写所在省份\n");
		}
		//City
		String city=etCity.getText().toString().trim();
		if(Tool.isStringEmpty(city)){
			checkOk=false;
			sbMsg.append("请填写所在市\n");
		}
		//location
		if(mLocation==null){
			checkOk=false;
			sbMsg.append("请设置看货地点\n");
		}
		//relateWay
		String relateWay=etRelateWay.getText().toString().trim();
		if(Tool.isStringEmpty(relateWay)){
			checkOk=false;
			sbMsg.append("请填写联系方式\n");
		}
		//SeeTimeDesc
		String SeeTimeDesc=etSeeTimeDesc.getText().toString().trim();
		if(Tool.isStringEmpty(SeeTimeDesc)){
			checkOk=false;
			sbMsg.append("请填写看货时间说明\n");
		}
		
		actInfo.succeeded=checkOk;
		actInfo.message=sbMsg.toString();
		return actInfo;
	}
	
	/**
	 * Disabled while a request runs so that a second tap cannot start a parallel save, delete or
	 * set-expire.
	 */
	void setModifyButtonsEnableState(boolean enabled){
		btnModify.setEnabled(enabled);
		btnDelete.setEnabled(enabled);
		btnSetExpire.setEnabled(enabled);
	}
	ProgressDialog mProgressDialog=null;
	/**
	 * Closes any dialog still tracked before opening a new one, so mProgressDialog refers to at
	 * most one dialog.
	 */
	void showProgressDialog(){
		closeProgressDialog();
		mProgressDialog=UtilUI.showProgressDialog(ActivityThing.this,R.string.pleate_wait);
	}
	void closeProgressDialog(){
		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
			mProgressDialog=null;
		}
	}
	
	/**
	 * Checks the network on the UI thread, then runs save_sync in the background. On success it
	 * stores the returned item map in Global3.ParamBetweenActivity_Thing, sets result code 12010
	 * for new or 12011 for update, and shows result.message before finishing.
	 */
	void save() {
		Log.d(LogTag, "save enter");

		if (!Util2.isNetworkConnected(ActivityThing.this)) {
			UtilUI.ShowMessageByDialog(ActivityThing.this, "网络不通");
			return;
		}
		
		AsyncTask<Object, Void, UtilStruct.BoolActionInfo> at = new AsyncTask<Object, Void, UtilStruct.BoolActionInfo>() {
			@Override
			protected void onPreExecute() {
				setModifyButtonsEnableState(false);
				showProgressDialog();
			}

			@Override
			protected UtilStruct.BoolActionInfo doInBackground(
					Object... params) {

				return save_sync();
			}

			@Override
			protected void onPostExecute(UtilStruct.BoolActionInfo result) {
				setModifyButtonsEnableState(true);
				closeProgressDialog();

				Tool.myAssert(result != null, "should result!=null");
				
				if (result.succeeded) {
					
					//show action result in dialog
					Map<String,Object> retMapThing=(Map<String,Object>)result.data;
					Global3.ParamBetweenActivity_Thing=retMapThing;
					String msgDebug="save thing succeed, retMapThing="+retMapThing;
					Log.v(LogTag, msgDebug); 
					
					int messageId;
					if("new".equals(mInEditType)){
						messageId=R.string.create_thing_succeed;
					}else{//"update"
						messageId=R.string.update_thing_succeed;
					}
					int intentResultCode;
					if("new".equals(mInEditType)){
						intentResultCode=12010;
					}else{//"update".equals(mInEditType)
						intentResultCode=12011;
					}
					Intent dataIntent=new Intent();
					ActivityThing.this.setResult(intentResultCode, dataIntent);
					UtilUI.showMessageDialogAndFinish(ActivityThing.this, result.message,messageId ,true);
					
				} else {
					// Failures, whether from validation, the server or an exception, are all shown
					// through BusinessUtil.showActionErrResult in the message areas.
					showActionErrResult(result);
				}

			}

			@Override
			protected void onCancelled() {
				setModifyButtonsEnableState(true);
				closeProgressDialog();

				super.onCancelled();
			}
		};

		at.execute();
	}

	public void showActionErrResult(UtilStruct.BoolActionInfo actErrRet){
		BusinessUtil.showActionErrResult(ActivityThing.this, actErrRet, etInfoMsg, etDebugMsg);
	}
	
	/**
	 * Validates first and returns the validation result unchanged on failure; otherwise it reads
	 * every field again and posts it to the insert or update URL.
	 */
	UtilStruct.BoolActionInfo save_sync() {
		UtilStruct.BoolActionInfo actInfo = checkInput();
		if (!actInfo.succeeded) {
			return actInfo;
		}

		actInfo = new UtilStruct.BoolActionInfo();

		String typePath=ManagerMetaData.getUtilMetaDataForThingType(ActivityThing.this).getNodePathValueAsStr(m_typeName);
		String title=etTitle.getText().toString().trim();
		String keywordsStr=etKeyword.getText().toString().trim();
		int SaleRent;
		// SaleRent is 0 for sale and 1 for rent, the same encoding initShowWithData_WhenUpdateRead
		// reads back.
		if(rbSale.isChecked()){
			SaleRent=0;
		}else{
			SaleRent=1;
		}
		String province=etProvince.getText().toString().trim();
		String city=etCity.getText().toString().trim();
		String district=etDistrict.getText().toString().trim();
		BigDecimal dcPriceYuan=new BigDecimal(etPrice.getText().toString().trim());
		// Yuan are converted to hundredths and any remaining fraction is cut off, not rounded:
		// "12.3" gives 1230, and "12.345" gives 1234.5, which becomes 1234.
		long Price=dcPriceYuan.multiply(new BigDecimal(100)).longValue();
		String SeeTimeDesc=etSeeTimeDesc.getText().toString().trim();
		int IfHaveInvoice=Util2.getFieldBoolFromBool(chkIfHaveInvoice.isChecked());
		int OldLevel=m_OldLevel;
		String UseTimeDesc=etUseTimeDesc.getText().toString().trim();
		int IfHaveOriginBox=Util2.getFieldBoolFromBool(chkIfHaveOriginBox.isChecked());
		long ExpireTime=m_expireTimeInSec;
		String relateWay=etRelateWay.getText().toString().trim();
		String shuoming=etShuoming.getText().toString().trim();
		String detailUrl=etDetailUrl.getText().toString().trim();
		
		String thisDeviceId=Util2.getAndroidUniqueID(ActivityThing.this);
		
		if("new".equals(mInEditType)){
			Map<String, Object> mapParams=new HashMap<String, Object>();
			
			mapParams.put("VersionToCheck", Config2.VersionToCheck);
			mapParams.put("VersionTypeToCheck", Config2.VersionTypeToCheck);
			
			mapParams.put("DeviceId", thisDeviceId);
			mapParams.put("Longitude", mLocation.longitude);
			mapParams.put("Latitude", mLocation.latitude);
			mapParams.put("Province", province);
			mapParams.put("City", city);
			mapParams.put("District", district);
			mapParams.put("Title", title);
			mapParams.put("TypeStr", typePath);
			mapParams.put("KeywordStr", keywordsStr);
			mapParams.put("SaleRent", SaleRent);
			mapParams.put("Price", Price);
			mapParams.put("SeeTimeDesc", SeeTimeDesc);
			mapParams.put("IfHaveInvoice", IfHaveInvoice);
			mapParams.put("OldLevel", OldLevel);
			mapParams.put("UseTimeDesc", UseTimeDesc);
			mapParams.put("IfHaveOriginBox", IfHaveOriginBox);
			mapParams.put("ExpireTime", ExpireTime);
			mapParams.put("RelateWay", relateWay);
			mapParams.put("Shuoming", shuoming);
			mapParams.put("DetailUrl", detailUrl);

			Map<String, Object> mapThing=null;
			try {
				boolean needGzip=true;
				Map<String, Object> hmHttpRet = ManagerHttp.sendPostAndParseData(
						ActivityThing.this, ConfigUtil3.getUrlThingInsert(ActivityThing.this),
						mapParams,needGzip);

				Tool.myAssert(hmHttpRet!=null,"should hmHttpRet!=null");
				
				// Only a Boolean TRUE under "success" counts; otherwise the whole response map is
				// returned as data for error display.
				if(Boolean.TRUE.equals(hmHttpRet.get("success"))){
					actInfo.succeeded = true;
					mapThing=(Map<String,Object>)(hmHttpRet.get("thing"));
					actInfo.data=mapThing;
				}else{
					actInfo.succeeded = false;
					actInfo.data=hmHttpRet;
				}
				
			} catch (RuntimeException re) {
				actInfo.err=re;
			}
			
			if(!actInfo.succeeded){
				return actInfo;
			}

			//return ok, need write back to local storage
			
			StringBuffer sbMsg=new StringBuffer();
			sbMsg.append(Util2.getStringFromIdWithParams(ActivityThing.this, R.string.create_thing_succeed));
			
			//add thing in local storage
			DataAccessDB3 dbCon=DataAccessDB3.getSingleton_2(ActivityThing.this);
			String gridCenterAsRegionId=DataAccessDB3.genGridCenterAsRegionIdForLoc(ActivityThing.this, mLocation.longitude, mLocation.latitude);
			dbCon.insertThing(mapThing, gridCenterAsRegionId,true);
			
			// If the new item does not match the user's current search settings, a notice is
			// appended so the user knows why it may not appear in results.
			boolean compatibleThingSearchSetting=Business3.checkThingAttrCompatibleToSearchSetting(ActivityThing.this, mapThing);
			
			if(!compatibleThingSearchSetting){//搜索条件里面没有匹配这个物品，用户看搜索没法看到自己的物品。让他知道看不到
				sbMsg.append("\n");
				sbMsg.append(Util2.getStringFromIdWithParams(ActivityThing.this, R.string.thingFeatures_notMatch_searchSetting));
			}
			
			// Clearing the in-memory cache makes the next map view load fresh data that includes
			// this item.
			Global3.SmallSquareDataThing_AsInMemCache=null;
			
			sbMsg.append("\n\n");
			sbMsg.append("请注意当地图上数据过多时，进行新搜索以及再继续取几次都很可能取不到这个点，从而在地图上很可能看不到这个点。\n此时建议把搜索条件设置得更具体，以减少搜到的内容从而可以看到这个点。\n另外，只要在“我发布的物品”里面看得到这条数据，就说明数据发布已经成功。");
			
			actInfo.message=sbMsg.toString();
			
		}else{//update		
			Map<String, Object> mapParams=new HashMap<String, Object>();
			
			mapParams.put("VersionToCheck", Config2.VersionToCheck);
			mapParams.put("VersionTypeToCheck", Config2.VersionTypeToCheck);
			
			mapParams.put("MgIdLong", mInThingId);
			mapParams.put("DeviceId", thisDeviceId);
			mapParams.put("Longitude", mLocation.longitude);
			mapParams.put("Latitude", mLocation.latitude);
			mapParams.put("Province", province);
			mapParams.put("City", city);
			mapParams.put("District", district);
			mapParams.put("Title", title);
			mapParams.put("TypeStr", typePath);
			mapParams.put("KeywordStr", keywordsStr);
			mapParams.put("SaleRent", SaleRent);
			mapParams.put("Price", Price);
			mapParams.put("SeeTimeDesc", SeeTimeDesc);
			mapParams.put("IfHaveInvoice", IfHaveInvoice);
			mapParams.put("OldLevel", OldLevel);
			mapParams.put("UseTimeDesc", UseTimeDesc);
			mapParams.put("IfHaveOriginBox", IfHaveOriginBox);
			mapParams.put("ExpireTime", ExpireTime);
			mapParams.put("RelateWay", relateWay);
			mapParams.put("Shuoming", shuoming);
			mapParams.put("DetailUrl", detailUrl);

			Map<String, Object> mapThing=null;
			try {
				boolean needGzip=true;
				Map<String, Object> hmHttpRet = ManagerHttp.sendPostAndParseData(
						ActivityThing.this, ConfigUtil3.getUrlThingUpdate(ActivityThing.this),
						mapParams,needGzip);

				Tool.myAssert(hmHttpRet!=null,"should hmHttpRet!=null");
				
				if(Boolean.TRUE.equals(hmHttpRet.get("success"))){
					actInfo.succeeded = true;
					mapThing=(Map<String,Object>)(hmHttpRet.get("thing"));
					actInfo.data=mapThing;
				}else{
					actInfo.succeeded = false;
					actInfo.data=hmHttpRet;
				}
				
			} catch (RuntimeException re) {
				actInfo.err=re;
			}
			
			if(!actInfo.succeeded){
				return actInfo;
			}

			//return ok, need write back to local storage
			
			StringBuffer sbMsg=new StringBuffer();
			sbMsg.append(Util2.getStringFromIdWithParams(ActivityThing.this, R.string.update_thing_succeed));
			
			//update thing in local storage
			DataAccessDB3 dbCon=DataAccessDB3.getSingleton_2(ActivityThing.this);
			
			String gridCenterAsRegionId=DataAccessDB3.genGridCenterAsRegionIdForLoc(ActivityThing.this, mLocation.longitude, mLocation.latitude);
			dbCon.updateThing(mapThing, gridCenterAsRegionId,true);
			
			boolean compatibleThingSearchSetting=Business3.checkThingAttrCompatibleToSearchSetting(ActivityThing.this, mapThing);
			
			if(!compatibleThingSearchSetting){//搜索条件里面没有匹配这个物品，用户看搜索没法看到自己的物品。让他知道看不到
				sbMsg.append("\n");
				sbMsg.append(Util2.getStringFromIdWithParams(ActivityThing.this, R.string.thingFeatures_notMatch_searchSetting));
			}
			
			Global3.SmallSquareDataThing_AsInMemCache=null;
			
			sbMsg.append("\n\n");
			sbMsg.append("请注意当地图上数据过多时，进行新搜索以及再继续取几次都很可能取不到这个点，从而在地图上很可能看不到这个点。\n此时建议把搜索条件设置得更具体，以减少搜到的内容从而可以看到这个点。\n另外，只要在“我发布的物品”里面看得到这条数据，就说明数据修改已经成功。");
			
			actInfo.message=sbMsg.toString();
			
		}//"new".equals(mInEditType)

		return actInfo;
	}
	

	/**
	 * Same AsyncTask pattern as save; on success it returns result code 12012 with the deleted
	 * item's MgIdLong and finishes.
	 */
	void delete() {
		Log.d(LogTag, "delete enter");

		if (!Util2.isNetworkConnected(ActivityThing.this)) {
			UtilUI.ShowMessageByDialog(ActivityThing.this, "网络不通");
			return;
		}
		
		AsyncTask<Object, Void, UtilStruct.BoolActionInfo> at = new AsyncTask<Object, Void, UtilStruct.BoolActionInfo>() {
			@Override
			protected void onPreExecute() {
				setModifyButtonsEnableState(false);
				showProgressDialog();
			}

			@Override
			protected UtilStruct.BoolActionInfo doInBackground(
					Object... params) {

				return delete_sync();
			}

			@Override
			protected void onPostExecute(UtilStruct.BoolActionInfo result) {
				setModifyButtonsEnableState(true);
				closeProgressDialog();

				Tool.myAssert(result != null, "should result!=null");
				
				if (result.succeeded) {
					
					//show action result in dialog
					int messageId;
					messageId=R.string.delete_thing_succeed;
					int intentResultCode=12012;
					Intent dataIntent=new Intent();
					ActivityThing.this.setResult(intentResultCode, dataIntent);
					dataIntent.putExtra("MgIdLong",mInThingId);
					
					UtilUI.showMessageDialogAndFinish(ActivityThing.this, null, messageId ,true);
					
				} else {
					showActionErrResult(result);
				}

			}

			@Override
			protected void onCancelled() {
				setModifyButtonsEnableState(true);
				closeProgressDialog();

				super.onCancelled();
			}
		};

		at.execute();
	}
	/**
	 * Deletes by mInThingId, which comes from dealInParamForActivity.
	 */
	UtilStruct.BoolActionInfo delete_sync() {
		return UtilUISupport3.deleteThing(ActivityThing.this, mInThingId);
	}
	
	/**
	 * Same AsyncTask pattern; on success it hands the returned item map to Global3, sets result
	 * code 12013 with MgIdLong, and shows the message text and id from the result.
	 */
	void setExpire() {
		Log.d(LogTag, "setExpire enter");

		if (!Util2.isNetworkConnected(ActivityThing.this)) {
			UtilUI.ShowMessageByDialog(ActivityThing.this, "网络不通");
			return;
		}
		
		AsyncTask<Object, Void, UtilStruct.BoolActionInfo> at = new AsyncTask<Object, Void, UtilStruct.BoolActionInfo>() {
			@Override
			protected void onPreExecute() {
				setModifyButtonsEnableState(false);
				showProgressDialog();
			}

			@Override
			protected UtilStruct.BoolActionInfo doInBackground(
					Object... params) {

				return setExpire_sync();
			}

			@Override
			protected void onPostExecute(UtilStruct.BoolActionInfo result) {
				setModifyButtonsEnableState(true);
				closeProgressDialog();

				Tool.myAssert(result != null, "should result!=null");
				
				if (result.succeeded) {
					
					Map<String,Object> retMapThing=(Map<String,Object>)result.data;
					Global3.ParamBetweenActivity_Thing=retMapThing;
					
					int intentResultCode=12013;
					Intent dataIntent=new Intent();
					ActivityThing.this.setResult(intentResultCode, dataIntent);
					dataIntent.putExtra("MgIdLong",mInThingId);
					
					UtilUI.showMessageDialogAndFinish(ActivityThing.this, result.message, result.messageId, true);
					
				} else {
					showActionErrResult(result);
				}

			}

			@Override
			protected void onCancelled() {
				setModifyButtonsEnableState(true);
				closeProgressDialog();

				super.onCancelled();
			}
		};

		at.execute();
	}
	UtilStruct.BoolActionInfo setExpire_sync() {
		return UtilUISupport3.setThingExpire(ActivityThing.this, mInThingId);
	}

	/**
	 * Opens ActivityShowText with the help_thing string as its "text" extra.
	 */
	void showNote(){
		String note=getResources().getString(R.string.help_thing);
		Intent intent_show=new Intent(this,ActivityShowText.class);
		intent_show.putExtra("text", note);
		startActivity(intent_show);
	}
	
	/**
	 * Does nothing when the URL field is empty; otherwise the trimmed text is passed as is to
	 * ActivityWebPage.
	 */
	void seeWebpage() {
		String url=etDetailUrl.getText().toString().trim();
		if(!Tool.isStringEmpty(url)){
			Intent theIntentGoWebPage=new Intent(this, ActivityWebPage.class);
			theIntentGoWebPage.putExtra("url", url);
			startActivity(theIntentGoWebPage);
		}
	}
	
	void doDial(){//open the dialer with the relate way as number
		Intent intent = new Intent(Intent.ACTION_DIAL);
		String relateWay=etRelateWay.getText().toString().trim();
		// The contact text is used verbatim after "tel:"; ACTION_DIAL only fills in the dialer,
		// and the stat event is recorded after it starts.
		Uri data = Uri.parse("tel:" + relateWay);
		intent.setData(data);
		startActivity(intent);
		
		UtilStat.statEvent(ActivityThing.this, "dial");
	}
	
	/**
	 * Agreeing stores a flag, so initShowWithData hides the notice on later launches; refusing
	 * returns result code 10 and closes the screen.
	 */
	void doAgree_usage_aggrement_short(boolean isAgree,View toHideView){
		if(isAgree){//user agree, save config, hide notice
			//use setting preference to let user don't see this prompt next time
			UtilLocalStoredConfig3.set_haveAgree_usage_aggrement_short_thing(ActivityThing.this,true);
			
			toHideView.setVisibility(View.GONE);
		}else{//user not agree, exit page
			Intent dataIntent=new Intent();
			setResult(10, dataIntent);
			finish();
		}
	}
	
	
	//////// region cha ping
	private static final int AdChaPingCheckSpanCnt=4;//show after AdChaPingCheckSpanCnt this case happened
	/**
	 * Static, so the count is shared by all instances in the process and survives this screen
	 * closing.
	 */
	private static int mAdChaPingCheckShowCnt=0;

	/**
	 * Increments on every call and returns true once the count reaches AdChaPingCheckSpanCnt:
	 * calls 1 to 3 return false, and call 4 returns true.
	 */
	private boolean checkShouldShowAdChaPing(){
		boolean shouldShow=false;
		
		mAdChaPingCheckShowCnt++;
		if(mAdChaPingCheckShowCnt>=AdChaPingCheckSpanCnt){
			shouldShow=true;
		}
		
		Log.d(LogTag, "in checkShouldShowAdChaPing shouldShow="+shouldShow + " mAdChaPingCheckShowCnt="+mAdChaPingCheckShowCnt);
		
		return shouldShow;
	}

	
	/**
	 * Called once per onCreate; when the counter says so, it creates the ad and resets the count
	 * to 0, so the ad appears on every fourth creation of this screen.
	 */
	private boolean showChaPingQq_PreloadNextInCallback() {
		
		boolean shouldShow=checkShouldShowAdChaPing();
		
		boolean shown=false;
		if(!shouldShow){
			return shown;
		}else{
			UtilAd.createAdChaPingQq(ActivityThing.this,null,false);
			shown=true;
			
			mAdChaPingCheckShowCnt=0;//reset count
		}
		
		return shown;
	}
	///////////region end cha ping
	
}
