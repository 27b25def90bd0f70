/*
 * Home screen of the app: onCreate lays out the views, shows an ad banner, warns by dialog when
 * there is no network, checks for a newer app version and starts background startup work. The
 * startup runs in an AsyncTask that disables the main buttons and shows a progress dialog until it
 * finishes, then reports any failure in the info and debug fields. A one-shot location request
 * runs in parallel: the listener stops the client after the first usable fix and saves it to local
 * config. Taps on a hidden trigger view reveal the admin button, and button clicks open the app's
 * other screens.
 */
package com.sollavel.ershou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sollavel.liban.ActivityLocationBd;
import com.sollavel.liban.ActivityOfflineMapBd;
import com.sollavel.liban.ActivityShowText;
import com.sollavel.liban.ActivitySupportUs;
import com.sollavel.liban.ActivityTest1;
import com.sollavel.liban.ActivityUserHome;
import com.sollavel.liban.BusinessUtil;
import com.sollavel.liban.Config2;
import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilAd;
import com.sollavel.liban.UtilBdmap;
import com.sollavel.liban.UtilLocalStoredConfig;
import com.sollavel.liban.UtilStat;
import com.sollavel.liban.UtilUI;

import java.util.Date;

import jpitLibjv.UtilStruct;

/**
 * 交换平台线下本地app主界面
 **/
public class ActivityHome extends Activity {
	static final String LogTag = ActivityHome.class.getSimpleName();
	/**
	 * Used twice: as the length in seconds of the tap window and as the number of taps needed to
	 * reveal the admin button.
	 */
	static final int TriggerValidSpanInSec = 5;

	ProgressDialog mProgressDialog;
	Button btnSearchThing, btnPublishThing, btnOfflineMap;
	Button btnSearchThingSetting;
	Button btnGoHomePage,btnAdmin;
	TextView tvGoHomePage, tvTrigger;
	EditText etInfoMsg,etDebugMsg;
	Object adView; // 广告横幅，由UtilAd创建和销毁
	
	/**
	 * Zero means no tap window is open; otherwise it holds the time of the first tap in the
	 * current window.
	 */
	long m_clickTriggerTimeInMs;
	int m_clickTriggerCnt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilUI.setActivityAboutFullScreen(this);
		this.setContentView(R.layout.activity_home);

		adView = UtilAd.showHideAdBanner(this);

		initHandlers();
		initViewContent();

		// 给UI提示上网状态
		if (!Util2.isNetworkConnected(this)) {
			String title = "网络不通。请解决网络问题后再重新打开app";
			UtilUI.ShowMessageByDialog(this, title);
		}

		//check latest
		BusinessUtil.checkAppLatestInBg(ActivityHome.this,null);
		
		//初始化在后台线程执行，结束后回到UI线程处理结果
		doInitForApp_inBg_andInMainUIThread();

		doOnceLocate();
	}

	/**
	 * onPreExecute and onPostExecute/onCancelled run on the UI thread, so the buttons are only
	 * re-enabled and the dialog closed there, while the database and config loading stay off it.
	 */
	void doInitForApp_inBg_andInMainUIThread() {
		AsyncTask<Object, Void, UtilStruct.BoolActionInfo> at = 
				new AsyncTask<Object, Void, UtilStruct.BoolActionInfo>() {
			protected void onPreExecute() {
				setViewsEnableState(false);
				showProgressDialog();
			}

			@Override
			protected UtilStruct.BoolActionInfo doInBackground(Object... params) {
				return doInitForApp_inBackground();
			}

			protected void onPostExecute(UtilStruct.BoolActionInfo retActInfo) {
				setViewsEnableState(true);
				closeProgressDialog();
				// A null result is ignored; only a result with succeeded false is shown as an
				// error.
				if (retActInfo!=null && retActInfo.succeeded==false){
					showActionErrResult(retActInfo);
				}
			}

			@Override
			protected void onCancelled() {
				setViewsEnableState(true);
				closeProgressDialog();
				super.onCancelled();
			}

		};
		at.execute();
	}

	public void showActionErrResult(UtilStruct.BoolActionInfo actErrRet){
		BusinessUtil.showActionErrResult(this,actErrRet,etInfoMsg,etDebugMsg);
	}
	
	/**
	 * Returns early with the config loader's own result when loading fails; a RuntimeException
	 * from either step is stored in err and returned without setting succeeded, which is set true
	 * only after both steps complete.
	 */
	UtilStruct.BoolActionInfo doInitForApp_inBackground() {
		Log.d(LogTag, "doInitForApp_inBackground enter");
		UtilStruct.BoolActionInfo actInfo = new UtilStruct.BoolActionInfo();
		{
			try {
			//show local tables info
			DataAccessDB3 dbCon=DataAccessDB3.getSingleton_2(this);
			dbCon.showAllTables();
			
			//manager  cfg to local bus global memory
			ManagerConfig3 mnCfg = new ManagerConfig3();
			UtilStruct.BoolActionInfo info = mnCfg.loadConfigToLocalBus_sync(this);
			if (info.succeeded == false){
				return info;
			}
			actInfo.succeeded = true;
			} catch(RuntimeException e){
				//maybe android.database.sqlite.SQLiteException 
				actInfo.err=e;
				return actInfo;
			}
			
		}

		return actInfo;
	}

	void initHandlers() {
		btnSearchThing = (Button) findViewById(R.id.btnSearchThing);
		btnSearchThingSetting = (Button) findViewById(R.id.btnSearchThingSetting);
		
		btnPublishThing = (Button) findViewById(R.id.btnPublishThing);
		btnOfflineMap = (Button) findViewById(R.id.btnOfflineMap);
		btnAdmin = (Button) findViewById(R.id.btnAdmin);
		
		btnGoHomePage = (Button) findViewById(R.id.btnGoHomePage);
		tvGoHomePage = (TextView) findViewById(R.id.tvGoHomePage);
		
		tvTrigger = (TextView) findViewById(R.id.tvTrigger);
		
		etInfoMsg  = (EditText)this.findViewById(R.id.etInfoMsg);
		etDebugMsg  = (EditText)this.findViewById(R.id.etDebugMsg);
		
		tvTrigger.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				long tmNow=new Date().getTime();
				if(m_clickTriggerTimeInMs==0){
					m_clickTriggerTimeInMs=tmNow;
					m_clickTriggerCnt=1;
				} else if (tmNow-m_clickTriggerTimeInMs > TriggerValidSpanInSec*1000){
					m_clickTriggerTimeInMs=tmNow;
					m_clickTriggerCnt=1;
				} else {
					m_clickTriggerCnt++;
					// Taps at 0, 1, 2, 3 and 4 s reach a count of 5 within the window, so the
					// admin button appears and both fields reset to start a fresh window.
					if(m_clickTriggerCnt>=TriggerValidSpanInSec){
						btnAdmin.setVisibility(View.VISIBLE);
						m_clickTriggerTimeInMs=0;
						m_clickTriggerCnt=0;
					}
				}
			}
		});
	}
    
	void initViewContent() {
		String sGoHomePage="去主页 "+ConfigUtil3.getUrlPortal(this);
		tvGoHomePage.setText(sGoHomePage);
		btnGoHomePage.setText(sGoHomePage);

		// The admin button starts invisible and only the tap trigger above makes it visible again.
		btnAdmin.setVisibility(View.INVISIBLE);
		LinearLayout llT1=(LinearLayout)findViewById(R.id.llT1);
		llT1.setVisibility(View.GONE);
	}

	protected void onPause() {
		super.onPause();
		UtilStat.onPause(this); // STAT
	}

	protected void onResume() {
		super.onResume();
		UtilStat.onResume(this); // STAT
	}

	protected void onDestroy() {
		// The client may already have been stopped by the listener after a valid fix; it is
		// stopped again here so it cannot keep reporting after the activity is gone.
		if (mLocClient!=null){
			mLocClient.stop();
		}
		UtilAd.destroyAdBanner(this, adView);

		super.onDestroy();
	}

	// interactive with user

	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.btnNote:
			showNote();
			break;
		case R.id.btnSearchThing: {
			Intent it = new Intent(this, ActivityMapSearchThing.class);
			this.startActivityForResult(it, 2012);
			break;
		}
		case R.id.btnSearchThingSetting: {
			Intent it = new Intent(this, ActivitySearchThingSetting.class);
			this.startActivityForResult(it, 2011);
			break;
		}
		case R.id.btnPublishThing: {
			Intent it = new Intent(this, ActivityThing.class);
			it.putExtra("EditType","new");
			this.startActivityForResult(it, 2010);
			break;
		}
		case R.id.btnMyPublishThings: {
			Intent it = new Intent(this, ActivityThingsSelf.class);
			this.startActivityForResult(it, 2014);
			break;
		}
		case R.id.btnUserHome: {
			Intent it = new Intent(this, ActivityUserHome.class);
			this.startActivity(it);
			break;
		}
		case R.id.btnOfflineMap:
			Intent it = new Intent(this, ActivityOfflineMapBd.class);
			this.startActivity(it);
			break;
		case R.id.btnSupportUs: {
			ActivitySupportUs.ParamUtilShare = new UtilShare3();
			Intent itSupport = new Intent(this, ActivitySupportUs.class);
			this.startActivity(itSupport);
			break;
		}
		case R.id.btnGoHomePage:
			Util2.openBrowserInDevice(this, Config3.HostNamePortal);
			break;
		case R.id.btnShowLocation:
			doShowLocationT();
			break;
		case R.id.btnAdmin:
			Intent itAdmin = new Intent(this, ActivityAdmin.class);
			this.startActivity(itAdmin);
			break;
		case R.id.btnTest: {
			Intent itTest = new Intent(this, ActivityTest1.class);
			this.startActivity(itTest);
			break;
		}
		default:
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==10){
			//请求关闭本界面
			this.finish();
		}
		
	}

	void doFeedback() {
		// 发邮件反馈意见
		Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
		sendEmailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { Config2.Email_feedback });
		sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources()
				.getString(R.string.feedbackEmailTitle)); // titles
		sendEmailIntent.putExtra(Intent.EXTRA_TEXT, " "); // content
		sendEmailIntent.setType("text/html");
		startActivity(Intent.createChooser(sendEmailIntent, this.getResources()
				.getString(R.string.feedbackEmailChooseSender)));
	}

	void showDonate() {
	}

	void showNote() {
		String note=this.getResources().getString(R.string.help_home);
		Intent it = new Intent(this, ActivityShowText.class);
		it.putExtra("text", note);
		startActivity(it);
	}

	void showProgressDialog() {
		// Closing first means a second call replaces, rather than orphans, a dialog that is still
		// showing.
		closeProgressDialog();
		Log.d(LogTag, "showProgressDialog real show");
		mProgressDialog = UtilUI.showProgressDialog(this);
	}

	void closeProgressDialog() {
		Log.d(LogTag, "closeProgressDialog");
		// Clearing the reference makes repeated closes harmless, since both onPostExecute and
		// onCancelled call this.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Only these four buttons are toggled during startup; the other buttons stay clickable.
	 */
	void setViewsEnableState(boolean isEnable) {
		btnSearchThing.setEnabled(isEnable);
		btnSearchThingSetting.setEnabled(isEnable);
		btnPublishThing.setEnabled(isEnable);
		btnOfflineMap.setEnabled(isEnable);
	}

	LocationClient mLocClient;

	public class MyBdLocationListener implements BDLocationListener {
		@Override
		// receive reverse geo codes (addresses) information
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// (0,0) is treated as an invalid location
			if (Math.abs(location.getLatitude())<1e-20 && Math.abs(location.getLongitude())<1e-20){ 
				Log.d(LogTag, "MyBdLocationListener.onReceiveLocation GOT invalid location:("
						+ location.getLatitude() + ","
						+ location.getLongitude() + ")");
				return;
			}

			mLocClient.stop(); // one valid location is enough
			String msg = "BDLocationListener onReceiveLocation "
					+ UtilBdmap.getDetail_BDLocation(location);
			Log.d(LogTag, msg);

            Context ctx=ActivityHome.this;
			// The fix is stamped with the current time in milliseconds before being stored.
			UtilLocalStoredConfig.MyLocationInfo curMyLocationInfo=UtilLocalStoredConfig.genMyLocationInfoFromBDLocation(location,new Date().getTime());
			UtilLocalStoredConfig.setPrevReceiveBdLocationInfo(ctx, curMyLocationInfo);
		}

		public void onReceivePoi(BDLocation poiLocation) {
			String msg = "BDLocationListener onReceivePoi ploc="
					+ poiLocation.toString();
			Log.d(LogTag, msg);
		}
	}

	void doShowLocationT() {
		Intent it = new Intent(this, ActivityLocationBd.class);
		startActivityForResult(it, 100);
	}
	
	void doOnceLocate(){
		// The client is kept in a field so both the listener and onDestroy can stop it.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new MyBdLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The scan span comes from locally stored config, so repeated fixes arrive at that
		// interval until the listener stops the client.
		option.setScanSpan(UtilLocalStoredConfig.get_LocateFrequencySpan(this));
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
}
