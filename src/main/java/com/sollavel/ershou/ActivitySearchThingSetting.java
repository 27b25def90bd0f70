/*
 * Lets the user edit the stored filters for searching things (type, sale or rent, title, keyword,
 * price range, condition range, expiry range, invoice and original-box flags) and the search grid
 * size. onCreate first binds widgets and listeners in initViewHandler, then fills them from the
 * stored settings in initViewContent, so that order is required. The type path, condition bounds
 * and expiry bounds are kept in fields, while the other values are read back from the widgets when
 * saving. Save runs checkInput, and only if it passes does doSave write a new settings object and
 * finish with a result. The grid-size buttons work apart from Save: each change is stored at once
 * and clears the local thing tables.
 */
package com.sollavel.ershou;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollavel.liban.ActivityShowText;
import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilAd;
import com.sollavel.liban.UtilLocalStoredConfig;
import com.sollavel.liban.UtilMetaData;
import com.sollavel.liban.UtilStat;
import com.sollavel.liban.UtilStruct2;
import com.sollavel.liban.UtilUI;

import java.math.BigDecimal;
import java.util.Date;

import jpitLibjv.Tool;
import jpitLibjv.UtilStruct;

public class ActivitySearchThingSetting extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilUI.setActivityAboutFullScreen(this);
		setContentView(R.layout.activity_search_thing_setting);

		// The returned banner object is kept so that onDestroy can release the same instance.
		adView=UtilAd.showHideAdBanner(this);
		
		initViewHandler();
		initViewContent();
	}
	@Override
	protected void onPause() {
		super.onPause();
		UtilStat.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		UtilStat.onResume(this);
	}
	Object adView;
	@Override
	protected void onDestroy() {
		// The banner is released before super.onDestroy so the activity is still alive while it is
		// torn down.
		UtilAd.destroyAdBanner(this,adView);
		
		super.onDestroy();
	}
	void initViewHandler(){
		rbSale=(RadioButton)findViewById(R.id.rbSale);
		rbRent=(RadioButton)findViewById(R.id.rbRent);
		btnType=(Button)findViewById(R.id.btnType);
		btnOldLevelMax=(Button)findViewById(R.id.btnOldLevelMax);
		btnOldLevelMin=(Button)findViewById(R.id.btnOldLevelMin);

		
		btnExpireTimeMax=(Button)findViewById(R.id.btnExpireTimeMax);
		btnExpireTimeMin=(Button)findViewById(R.id.btnExpireTimeMin);

		btnSideLenDecrease=(Button)findViewById(R.id.btnSideLenDecrease);
		btnSideLenIncrease=(Button)findViewById(R.id.btnSideLenIncrease);
		
		etKeyword=(EditText)findViewById(R.id.etKeyword);
		etTitle=(EditText)findViewById(R.id.etTitle);
		
		etPriceMax=(EditText)findViewById(R.id.etPriceMax);
		etPriceMin=(EditText)findViewById(R.id.etPriceMin);
		
		chkIncludePriceMax=(CheckBox)findViewById(R.id.chkIncludePriceMax);
		chkIncludePriceMin=(CheckBox)findViewById(R.id.chkIncludePriceMin);
		chkIncludeOldLevelMax=(CheckBox)findViewById(R.id.chkIncludeOldLevelMax);
		chkIncludeOldLevelMin=(CheckBox)findViewById(R.id.chkIncludeOldLevelMin);
		
		chkIncludeExpireTimeMax=(CheckBox)findViewById(R.id.chkIncludeExpireTimeMax);
		chkOnlyNotExpire=(CheckBox)findViewById(R.id.chkOnlyNotExpire);
		chkIncludeExpireTimeMin=(CheckBox)findViewById(R.id.chkIncludeExpireTimeMin);
		chkOnlyHaveInvoice=(CheckBox)findViewById(R.id.chkOnlyHaveInvoice);
		chkOnlyHaveOriginBox=(CheckBox)findViewById(R.id.chkOnlyHaveOriginBox);
		
		llExpireTimeMin=(LinearLayout)findViewById(R.id.llExpireTimeMin);
		tvSideLenAvg=(TextView)findViewById(R.id.tvSideLenAvg);
		
		// This listener is registered before initViewContent sets the box, so the stored value
		// also reaches the listener when it differs from the default state.
		chkOnlyNotExpire.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setTimeControlsState(isChecked);
			}});

		final ActivitySearchThingSetting setting=this;
		{//type
		btnType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog reports a list index, and that index is looked up in typeNodeAry. The
				// stored value is the node's path string, while the button shows its display name.
				ManagerMetaData.getUtilMetaDataForThingType(setting).showDialog_TreeByList(setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UtilMetaData.TreeNode_Type node=ManagerMetaData.getUtilMetaDataForThingType(setting).typeNodeAry.get(which);
						m_typePath=ManagerMetaData.getUtilMetaDataForThingType(setting).getNodePathValueAsStr(node.name);
						
						btnType.setText(ManagerMetaData.getUtilMetaDataForThingType(setting).getNodePathNameToShow(node.name));
					}
				});
			}
		});}//type
		
		{
		btnExpireTimeMin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Expiry bounds are kept in seconds and Date wants milliseconds, hence the factor
				// of 1000. A bound of 0 means no limit, so the picker then opens at the current
				// time.
				Date dt=null;
				if(m_ExpireTimeMin>0){
					dt=new Date(m_ExpireTimeMin*1000);					
				}else{
					dt=new Date();
				}
				UtilUI.showDateTimeDialog(setting, dt, true,new UtilUI.DateTimeDialogListener(){

					@Override
					public void onDateTimeSet(Date dt) {
						// A chosen date is applied first and then checked against the other bound.
						// If the check fails, both the field and the button text go back to their
						// old values. For example, setting the lower bound to 1,700,000,000 while
						// the upper is 1,600,000,000 fails and reverts. A null date clears the
						// bound to 0, which shows as the no-limit text.
						if(dt!=null){
							long old_ExpireTimeMin=m_ExpireTimeMin;
							String old_timeStr=btnExpireTimeMin.getText().toString();
						
							m_ExpireTimeMin=dt.getTime()/1000;
							btnExpireTimeMin.setText(Util2.getDateFormatToMinute(setting,dt));
							
							UtilStruct.BoolActionInfo chkInfo=checkStartTimeAndEndTime();
							if(!chkInfo.succeeded){
								UtilUI.ShowMessageByDialog(setting, chkInfo.message);
								m_ExpireTimeMin=old_ExpireTimeMin;
								btnExpireTimeMin.setText(old_timeStr);
							}
						}else{
							m_ExpireTimeMin=0;
							setTextForExpireTimeCtrl(btnExpireTimeMin,m_ExpireTimeMin);
						}
					}
				});
			}});}

		{
		btnExpireTimeMax.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Date dt=null;
				if(m_ExpireTimeMax>0){
					dt=new Date(m_ExpireTimeMax*1000);					
				}else{
					dt=new Date();
				}
				UtilUI.showDateTimeDialog(setting, dt, true,new UtilUI.DateTimeDialogListener(){

					@Override
					public void onDateTimeSet(Date dt) {
						// This mirrors the lower-bound handler: apply the new value, validate it,
						// and revert on failure. A null date resets the upper bound to 0, meaning
						// no limit.
						if(dt!=null){
							long old_endTimeSec=m_ExpireTimeMax;
							String old_timeStr=btnExpireTimeMax.getText().toString();
					
							m_ExpireTimeMax=dt.getTime()/1000;
							btnExpireTimeMax.setText(Util2.getDateFormatToMinute(setting,dt));
							
							
							UtilStruct.BoolActionInfo chkInfo=checkStartTimeAndEndTime();
							if(!chkInfo.succeeded){
								UtilUI.ShowMessageByDialog(setting, chkInfo.message);
								m_ExpireTimeMax=old_endTimeSec;
								btnExpireTimeMax.setText(old_timeStr);
							}
						}else{
							m_ExpireTimeMax=0;
							setTextForExpireTimeCtrl(btnExpireTimeMax,m_ExpireTimeMax);
						}
					}
				});
			}});
		}
		
		{
		btnOldLevelMin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The descriptions list is shown, and the picked index is later used on the values
				// array too, so the two arrays must stay parallel.
				Tool.myAssert(Const3.OldLevel_values_forSearch.length==Const3.OldLevel_descrptions_forSearch.length,"should OldLevel_values_forSearch.length==OldLevel_descrptions_forSearch.length");
				UtilUI.showDialog_List(setting
						,Const3.OldLevel_descrptions_forSearch
						,new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// true selects the lower bound.
								setOldLevelWithIdx(true,which);
							}
						});
			}
			
		});
		}
		{
			btnOldLevelMax.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tool.myAssert(Const3.OldLevel_values_forSearch.length==Const3.OldLevel_descrptions_forSearch.length,"should OldLevel_values_forSearch.length==OldLevel_descrptions_forSearch.length");
					UtilUI.showDialog_List(setting
							,Const3.OldLevel_descrptions_forSearch
							,new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									// false selects the upper bound.
									setOldLevelWithIdx(false, which);
								}
							});
				}});
			}

		{
		btnSideLenDecrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSideLen(false);
			}
			});
		}
		{
		btnSideLenIncrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSideLen(true);
			}
			});
		}
		
	}
	/**
	 * Maps a dialog index to a condition value and its label. minOrMax true sets the lower bound
	 * and false sets the upper. The index must be within the parallel arrays.
	 */
	void setOldLevelWithIdx(boolean minOrMax,int itemIdx){
		Tool.myAssert(Const3.OldLevel_values_forSearch.length==Const3.OldLevel_descrptions_forSearch.length,"should OldLevel_values_forSearch.length==OldLevel_descrptions_forSearch.length");
		int selectedVal=Const3.OldLevel_values_forSearch[itemIdx];
		String selectedDesc=Const3.OldLevel_descrptions_forSearch[itemIdx];
		if(minOrMax){
			m_OldLevelMin=selectedVal;
			btnOldLevelMin.setText(selectedDesc);
		}else{
			m_OldLevelMax=selectedVal;
			btnOldLevelMax.setText(selectedDesc);
		}
	}
	/**
	 * Reverse lookup used when loading stored settings. If the value is not among the search
	 * values, the button shows the raw number instead; for example, a stored 7 missing from the
	 * list shows "7".
	 */
	void setOldLevelWithValue(boolean minOrMax,int OldLevelVal){
		Tool.myAssert(Const3.OldLevel_values_forSearch.length==Const3.OldLevel_descrptions_forSearch.length,"should OldLevel_values_forSearch.length==OldLevel_descrptions_forSearch.length");
		int idxForOldLevel=Tool.indexOf(Const3.OldLevel_values_forSearch, OldLevelVal);
		String OldLevelDesc=null;
		if(idxForOldLevel>=0){
			OldLevelDesc=Const3.OldLevel_descrptions_forSearch[idxForOldLevel];
		}else{
			OldLevelDesc=""+OldLevelVal;
		}
		if(minOrMax){
			m_OldLevelMin=OldLevelVal;
			btnOldLevelMin.setText(OldLevelDesc);
		}else{
			m_OldLevelMax=OldLevelVal;
			btnOldLevelMax.setText(OldLevelDesc);
		}
	}
	/**
	 * Increasing halves the grid ratio, stopping at the stored minimum. Decreasing doubles it,
	 * stopping at the stored maximum. For example, with ratio 8 and minimum 2, increasing gives 4;
	 * with ratio 2 and minimum 2, the limit message is shown and nothing changes. A change is
	 * saved at once, before Save, clears the local thing tables and refreshes the average side
	 * length.
	 */
	void changeSideLen(boolean isIncrease){
		int gridRatio=UtilLocalStoredConfig3.get_GridRatio_thing(this);
		if(isIncrease){
			int gridRatioMin=UtilLocalStoredConfig3.get_GridRatio_Min(this);
			if(gridRatio>gridRatioMin){
				gridRatio/=2;
				UtilLocalStoredConfig3.set_GridRatio_thing(this, gridRatio);
				clearLocalDB();
				setText_SideLenAvg(gridRatio);
			}else{
				UtilUI.ShowMessageByDialog(this, "扩大范围已经到上限");
			}
		}else{
			int gridRatioMax=UtilLocalStoredConfig3.get_GridRatio_Max(this);
			if(gridRatio<gridRatioMax){
				gridRatio*=2;
				UtilLocalStoredConfig3.set_GridRatio_thing(this,gridRatio);
				clearLocalDB();
				setText_SideLenAvg(gridRatio);
			}else{
				UtilUI.ShowMessageByDialog(this, "缩小范围已经到上限");
			}
		}
	}
	/**
	 * Empties every local thing table through the shared DB singleton. The application context is
	 * passed rather than the activity.
	 */
	void clearLocalDB(){
		DataAccessDB3 dbCon=DataAccessDB3.getSingleton_2(this.getApplicationContext());
		
		dbCon.clearAllTables_thing();
	}
	/**
	 * INVISIBLE, not GONE, hides the lower expiry bound while keeping its space in the layout.
	 */
	void setTimeControlsState(boolean onlyNotExpire){
		if(onlyNotExpire){
			llExpireTimeMin.setVisibility(View.INVISIBLE);
		}else{
			llExpireTimeMin.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * A seconds value is converted to milliseconds for formatting. 0 shows the no-limit string
	 * instead of a date.
	 */
	void setTextForExpireTimeCtrl(Button btnExpireTimeCtrl,long valExpireTimeSec){
		if(valExpireTimeSec!=0){
			btnExpireTimeCtrl.setText(Util2.getDateFormatToMinute(this,valExpireTimeSec*1000));		
		}else{
			String s1=Util2.getStringFromIdWithParams(this, R.string.nolimit);
			btnExpireTimeCtrl.setText(s1);
		}
	}
	void initViewContent(){
		// Fills every widget and field from the stored settings object. Widgets must already be
		// bound by initViewHandler.
		UtilStruct3.SearchSetting_thing ssObj = UtilLocalStoredConfig3.get_SearchSetting_thing(this);
		
		{
			m_typePath=ssObj.TypePath;
			// An empty type path means no type limit; otherwise the name taken from the path is
			// shown using its display form.
			if(Tool.isStringEmpty(m_typePath)){
				String s1=Util2.getStringFromIdWithParams(this, R.string.nolimit);
				btnType.setText(s1);
			}else{
				String typeName=UtilMetaData.getTypeNameFromPath(m_typePath);
				btnType.setText(ManagerMetaData.getUtilMetaDataForThingType(this).getNodePathNameToShow(typeName));
			}
		}
		// SaleRent 0 means sale, and any other value selects rent, matching the 0 or 1 that doSave
		// writes.
		if(ssObj.SaleRent==0){
			rbSale.setChecked(true);
		}else{
			rbRent.setChecked(true);
		}
		{
			etTitle.setText(ssObj.Title);
			etKeyword.setText(ssObj.keyword);
		}
		{// prices are stored in fen and shown in yuan
			// -1 means no price bound and leaves the field empty. Dividing by 100 always gives an
			// exact decimal, so divide never throws here; for example, 12345 fen shows as 123.45.
			if(ssObj.PriceMin!=-1){
				BigDecimal dcPriceFen=new BigDecimal(ssObj.PriceMin);
				BigDecimal dcPriceYuan=dcPriceFen.divide(new BigDecimal(100));
				etPriceMin.setText(""+dcPriceYuan);
			}
			boolean checkedIncludePriceMin= Util2.getBoolFromFieldBool(ssObj.IncludePriceMin);
			chkIncludePriceMin.setChecked(checkedIncludePriceMin);
			
			if(ssObj.PriceMax!=-1){
				BigDecimal dcPriceFen=new BigDecimal(ssObj.PriceMax);
				BigDecimal dcPriceYuan=dcPriceFen.divide(new BigDecimal(100));
				etPriceMax.setText(""+dcPriceYuan);
			}
			boolean checkedIncludePriceMax= Util2.getBoolFromFieldBool(ssObj.IncludePriceMax);
			chkIncludePriceMax.setChecked(checkedIncludePriceMax);
		}

		{
			boolean is_onlyHaveInvoice=Util2.getBoolFromFieldBool(ssObj.onlyHaveInvoice);
			chkOnlyHaveInvoice.setChecked(is_onlyHaveInvoice);
		}
		{
			setOldLevelWithValue(true, ssObj.OldLevelMin);
			boolean checkedIncludeOldLevelMin= Util2.getBoolFromFieldBool(ssObj.IncludeOldLevelMin);
			chkIncludeOldLevelMin.setChecked(checkedIncludeOldLevelMin);
			setOldLevelWithValue(false, ssObj.OldLevelMax);
			boolean checkedIncludeOldLevelMax= Util2.getBoolFromFieldBool(ssObj.IncludeOldLevelMax);
			chkIncludeOldLevelMax.setChecked(checkedIncludeOldLevelMax);
			
			
		}
		{
			boolean is_onlyHaveOriginBox = Util2.getBoolFromFieldBool(ssObj.onlyHaveOriginBox);
			chkOnlyHaveOriginBox.setChecked(is_onlyHaveOriginBox);
		}
		
		{
			boolean is_onlyNotExpire=Util2.getBoolFromFieldBool(ssObj.onlyNotExpire);
			chkOnlyNotExpire.setChecked(is_onlyNotExpire);
			// Called directly as well as through the listener, because the listener fires only
			// when the checked state actually changes.
			setTimeControlsState(is_onlyNotExpire);

			// The fields must be loaded along with the button text, since the pickers and doSave
			// read the fields, not the text.
			m_ExpireTimeMin=ssObj.ExpireTimeMin;
			setTextForExpireTimeCtrl(btnExpireTimeMin,ssObj.ExpireTimeMin);
			boolean checkedIncludeExpireTimeMin= Util2.getBoolFromFieldBool(ssObj.IncludeExpireTimeMin);
			chkIncludeExpireTimeMin.setChecked(checkedIncludeExpireTimeMin);

			m_ExpireTimeMax=ssObj.ExpireTimeMax;
			setTextForExpireTimeCtrl(btnExpireTimeMax,ssObj.ExpireTimeMax);
			boolean checkedIncludeExpireTimeMax= Util2.getBoolFromFieldBool(ssObj.IncludeExpireTimeMax);
			chkIncludeExpireTimeMax.setChecked(checkedIncludeExpireTimeMax);
		}

		{	
			// default location, used when no previous location is stored
			mLat=34.263161;
			// A previously received location, when present, replaces these defaults. This must
			// happen before setText_SideLenAvg, which reads mLat and mLon.
			mLon=108.948024;
			UtilLocalStoredConfig.MyLocationInfo prevMyLocationInfo=UtilLocalStoredConfig.getPrevReceiveBdLocationInfo(this);
			if(prevMyLocationInfo!=null){
				mLat=prevMyLocationInfo.latitude;
				mLon=prevMyLocationInfo.longitude;
			}
			int gridRatio=UtilLocalStoredConfig3.get_GridRatio_thing(this);
			setText_SideLenAvg(gridRatio);
		}
	}
	
	/**
	 * Builds the grid cell at the current location for the given ratio and shows its average side
	 * length as a whole number.
	 */
	void setText_SideLenAvg(int gridRatio){
		UtilStruct2.GridBound gridBound1=UtilStruct2.GridBound.GetGridBound(mLon, mLat, gridRatio, false);
		int avgSideLen=gridBound1.calculateAvgSideLen();
		tvSideLenAvg.setText(avgSideLen+"");
	}
	/**
	 * Location used only for computing the displayed grid side length.
	 */
	double mLat;
	double mLon;
	
	
	/**
	 * Expiry bounds in seconds since the epoch; 0 means no limit.
	 */
	long m_ExpireTimeMin;
	long m_ExpireTimeMax;
	/**
	 * Condition bounds taken from the search values array; 0 on either side skips the order check.
	 */
	int m_OldLevelMin;
	int m_OldLevelMax;

	/**
	 * Dispatches the note, cancel and save buttons by view id. Cancel finishes without setting a
	 * result.
	 */
	public void onBtnClick(View view){
		switch(view.getId()){
		case R.id.btnNote:
			showNote();
			break;
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnSave:
			doSave();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	Button btnExpireTimeMax;
	Button btnExpireTimeMin;

	Button btnOldLevelMax;
	Button btnOldLevelMin;
	
	Button btnSideLenDecrease;
	Button btnSideLenIncrease;
	
	Button btnType;

	CheckBox chkIncludePriceMax;
	CheckBox chkIncludePriceMin;
	CheckBox chkIncludeOldLevelMax;
	CheckBox chkIncludeOldLevelMin;

	
	CheckBox chkIncludeExpireTimeMax,chkIncludeExpireTimeMin;	
	CheckBox chkOnlyNotExpire;
	CheckBox chkOnlyHaveInvoice;
	CheckBox chkOnlyHaveOriginBox;

	LinearLayout llExpireTimeMin;
	
	EditText etKeyword;
	EditText etTitle;
	EditText etPriceMax;
	EditText etPriceMin;

	TextView tvSideLenAvg;
	RadioButton rbSale,rbRent;
	
	/**
	 * The path string of the selected type; an empty value means no type limit.
	 */
	String m_typePath;
	

	UtilStruct.BoolActionInfo checkStartTimeAndEndTime(){
		UtilStruct.BoolActionInfo retInfo=new UtilStruct.BoolActionInfo();
		boolean checkOk=true;
		StringBuffer sbMsg=new StringBuffer();
		// 0 on either side means unset, so ordering is checked only when both bounds are set.
		// A lower bound hidden by only-not-expire is saved as 0, so it is not checked either.
		// Equal bounds pass.
		if(!chkOnlyNotExpire.isChecked()&&m_ExpireTimeMin!=0&&m_ExpireTimeMax!=0){
			if(m_ExpireTimeMin<=m_ExpireTimeMax){
				checkOk=true;
			}else{
				checkOk=false;
			}
		}
		if(!(checkOk)){
			String msg="请使过期时间下限早于过期时间上限";
			sbMsg.append(msg);
		}
		retInfo.succeeded=checkOk;
		retInfo.message=sbMsg.toString();
		return retInfo;
	}
	UtilStruct.BoolActionInfo checkStartAndEndOldLevel(){
		UtilStruct.BoolActionInfo retInfo=new UtilStruct.BoolActionInfo();
		boolean checkOk=true;
		StringBuffer sbMsg=new StringBuffer();
		// The order is only compared when both bounds are non-zero. Equal bounds pass.
		if(m_OldLevelMin!=0&&m_OldLevelMax!=0){
			if(m_OldLevelMin<=m_OldLevelMax){
				checkOk=true;
			}else{
				checkOk=false;
			}
		}
		if(!(checkOk)){
			String msg="新旧程度下限不能超过新旧程度上限";
			sbMsg.append(msg);
		}
		retInfo.succeeded=checkOk;
		retInfo.message=sbMsg.toString();
		return retInfo;
	}

	
	
	/**
	 * Runs the expiry check, the condition check and the price check, and returns one result. Any
	 * single failure makes the whole result fail. Each sub-check's message is appended after a
	 * newline, and the price messages are appended directly.
	 */
	UtilStruct.BoolActionInfo checkInput(){
		UtilStruct.BoolActionInfo retInfo=new UtilStruct.BoolActionInfo();
		StringBuffer sbMsg=new StringBuffer();
		boolean checkOk=true;
		
		UtilStruct.BoolActionInfo chkTimeInfo=checkStartTimeAndEndTime();
		// checkOk only ever moves from true to false, so an earlier failure cannot be undone by a
		// later check that passes.
		if(checkOk&&chkTimeInfo.succeeded){
			checkOk=true;
		}else{
			checkOk=false;
		}
		if(chkTimeInfo.message!=null){
			sbMsg.append("\n");
			sbMsg.append(chkTimeInfo.message);
		}

		UtilStruct.BoolActionInfo chkOldLevelInfo=checkStartAndEndOldLevel();
		if(checkOk&&chkOldLevelInfo.succeeded){
			checkOk=true;
		}else{
			checkOk=false;
		}
		if(chkOldLevelInfo.message!=null){
			sbMsg.append("\n");
			sbMsg.append(chkOldLevelInfo.message);
		}
		
		{
			String sPriceMin=etPriceMin.getText().toString().trim();
			String sPriceMax=etPriceMax.getText().toString().trim();
			// A price that is not a number, such as a lone ".", is refused, so that doSave can
			// parse both fields.
			boolean priceFormatOk=true;
			try{
				if(!Tool.isStringEmpty(sPriceMin)) new BigDecimal(sPriceMin);
				if(!Tool.isStringEmpty(sPriceMax)) new BigDecimal(sPriceMax);
			}catch(NumberFormatException e){
				priceFormatOk=false;
				checkOk=false;
				sbMsg.append("请填写正确的价格");
			}
			// Price order is compared only when both fields are filled and parsed. Yuan are turned
			// into fen by multiplying by 100, and longValue drops any fraction of a fen; for
			// example, "12.345" becomes 1234. Negative results skip the order check.
			if(priceFormatOk&&!Tool.isStringEmpty(sPriceMin)&&!Tool.isStringEmpty(sPriceMax)){
				BigDecimal dcPriceMinYuan=new BigDecimal(sPriceMin);
				BigDecimal dcPriceMinFen=dcPriceMinYuan.multiply(new BigDecimal(100));
				long PriceMin=dcPriceMinFen.longValue();
				
				BigDecimal dcPriceMaxYuan=new BigDecimal(sPriceMax);
				BigDecimal dcPriceMaxFen=dcPriceMaxYuan.multiply(new BigDecimal(100));
				long PriceMax=dcPriceMaxFen.longValue();
				
				if(PriceMin>=0&&PriceMax>=0){
					boolean checkOkPrice=false;
					if(PriceMin<=PriceMax){
						checkOkPrice=true;
					}else{
						checkOkPrice=false;
					}
					if(checkOk&&checkOkPrice){
						checkOk=true;
					}else{
						checkOk=false;
					}
					if(!checkOkPrice){
						String msg="价格下限不能超过价格上限";
						sbMsg.append(msg);
					}
				}
			}
		}
		
		retInfo.succeeded=checkOk;
		retInfo.message=sbMsg.toString();
		return retInfo;
	}
	/**
	 * Validation runs first, so the BigDecimal parsing below only sees price text that checkInput
	 * has already accepted or empty text. A fresh settings object replaces the stored one as a
	 * whole.
	 */
	void doSave(){
		UtilStruct.BoolActionInfo checkInfo=checkInput();
		if(!checkInfo.succeeded){
			UtilUI.ShowMessageByDialog(this, checkInfo.message);
			return;
		}
		
		UtilStruct3.SearchSetting_thing ssObj=new UtilStruct3.SearchSetting_thing();
		ssObj.TypePath=m_typePath;
		ssObj.Title=etTitle.getText().toString().trim();
		ssObj.keyword=etKeyword.getText().toString().trim();
		{
			if(rbSale.isChecked()){
				ssObj.SaleRent=0;
			}else{
				ssObj.SaleRent=1;
			}
		}

		{
			String sPriceMin=etPriceMin.getText().toString().trim();
			// Empty price text is stored as -1, the value initViewContent reads back as no bound.
			// The yuan-to-fen truncation matches checkInput, so the order that was checked is the
			// order that gets stored.
			if(!Tool.isStringEmpty(sPriceMin)){
				BigDecimal dcPriceYuan=new BigDecimal(sPriceMin);
				BigDecimal dcPriceFen=dcPriceYuan.multiply(new BigDecimal(100));
				ssObj.PriceMin=dcPriceFen.longValue();
			}else{
				ssObj.PriceMin=-1;
			}
			ssObj.IncludePriceMin=Util2.getFieldBoolFromBool(chkIncludePriceMin.isChecked());
			
		}

		{
			String sPriceMax=etPriceMax.getText().toString().trim();
			if(!Tool.isStringEmpty(sPriceMax)){
				BigDecimal dcPriceYuan=new BigDecimal(sPriceMax);
				BigDecimal dcPriceFen=dcPriceYuan.multiply(new BigDecimal(100));
				ssObj.PriceMax=dcPriceFen.longValue();
			}else{
				ssObj.PriceMax=-1;
			}
			ssObj.IncludePriceMax=Util2.getFieldBoolFromBool(chkIncludePriceMax.isChecked());
			
		}
		
		ssObj.onlyHaveInvoice=Util2.getFieldBoolFromBool(chkOnlyHaveInvoice.isChecked());
		
		{
			ssObj.OldLevelMin=m_OldLevelMin;
			ssObj.IncludeOldLevelMin=Util2.getFieldBoolFromBool(chkIncludeOldLevelMin.isChecked());
			ssObj.OldLevelMax=m_OldLevelMax;
			ssObj.IncludeOldLevelMax=Util2.getFieldBoolFromBool(chkIncludeOldLevelMax.isChecked());
		}
		
		ssObj.onlyHaveOriginBox=Util2.getFieldBoolFromBool(chkOnlyHaveOriginBox.isChecked());
		
		{
			ssObj.onlyNotExpire=Util2.getFieldBoolFromBool(chkOnlyNotExpire.isChecked());
			// When only unexpired items are wanted, the lower expiry bound and its include flag
			// are stored as 0 whatever the hidden widgets hold. The upper bound is always saved.
			if(chkOnlyNotExpire.isChecked()){
				ssObj.ExpireTimeMin=0;
				ssObj.IncludeExpireTimeMin=0;
			}else{
				ssObj.ExpireTimeMin=m_ExpireTimeMin;
				ssObj.IncludeExpireTimeMin=Util2.getFieldBoolFromBool(chkIncludeExpireTimeMin.isChecked());
			}
			ssObj.ExpireTimeMax=m_ExpireTimeMax;
			ssObj.IncludeExpireTimeMax=Util2.getFieldBoolFromBool(chkIncludeExpireTimeMax.isChecked());
			
		}
		
		
		// The settings are persisted first, and then the stat event is recorded. The caller gets
		// result code 12014 with an empty intent.
		UtilLocalStoredConfig3.set_SearchSetting_thing(this, ssObj);

		
		UtilStat.statEvent(this, "updateSearchSettingThing");
		Intent dataIntent = new Intent();
		setResult(12014, dataIntent);
		finish();
	}
	
	/**
	 * Opens the generic text screen with the help string passed under the "text" extra.
	 */
	void showNote(){
		String note=this.getResources().getString(R.string.help_thing_search_setting);
		Intent intent1=new Intent(this,ActivityShowText.class);
		intent1.putExtra("text", note);
		startActivity(intent1);
	}
	
}
