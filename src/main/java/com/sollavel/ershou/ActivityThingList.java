/*
 * Shows a list of "Thing" records taken from an in-memory cache, ordered from nearest to farthest
 * from a map center passed in the launching intent. onCreate pairs each row's list index with its
 * computed distance in m_distAndIdxDictAry and sorts that array, leaving hmRowList in its own
 * order. The adapter and both row click listeners turn a displayed position into the real row
 * through the sorted array. Tapping a row opens the record read-only, and tapping its distance
 * button returns that record's coordinates to the caller with result 102. Result codes that come
 * back from the record screen are passed upward and close this list.
 */
package com.sollavel.ershou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollavel.liban.ActivityShowText;
import com.sollavel.liban.ClassesAn;
import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilAd;
import com.sollavel.liban.UtilGeo;
import com.sollavel.liban.UtilMetaData;
import com.sollavel.liban.UtilStat;
import com.sollavel.liban.UtilUI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import jpitLibjv.Tool;

public class ActivityThingList extends Activity {

    
    static final String LogTag = ActivityThingList.class.getSimpleName();
    ListView listView1;
    /**
     * Stays null when the cache holds no data; getCount then reports 0, so getView and the row
     * listeners are never reached.
     */
    ArrayList<HashMap<String,Object>> hmRowList = null;
    TextView tvRowCnt;
    EditText etDebugMsg;
    /**
     * The map center read from the intent in onCreate, used only to compute each row's distance.
     */
    double m_centerLat;
    double m_centerLng;
    //  所有距离和userData对应的选项索引 的数组。 每项都是一个 {"distance":1234, "index":3} 的Dict
    ArrayList<HashMap<String,Object>> m_distAndIdxDictAry= new ArrayList<HashMap<String,Object>>();

    /**
     * Handle returned by UtilAd.showHideAdBanner, kept only so onDestroy can pass it back to
     * destroyAdBanner.
     */
    Object adView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	UtilUI.setActivityAboutFullScreen(this); 
        setContentView(R.layout.activity_thing_list);
        
        adView = UtilAd.showHideAdBanner(this);
        
        // Must run before anything below touches tvRowCnt or listView1, which are null until they
        // are looked up here.
        initHandlers();
        //=== 以上是初始化
        
        HashMap<String,Object> hmSquareData = Global3.SmallSquareDataThing_AsInMemCache;
        // If the cache is empty, hmRowList stays null and the screen shows 0 items.
        if( hmSquareData!=null ) {
        	hmRowList = (ArrayList<HashMap<String,Object>>) hmSquareData.get("Thing");
        }
        
        //  获取地图中心位置
        Intent intent1 = getIntent();
        // getExtras() is used directly, so the launcher must supply extras; the keys are
        // "centerLat" and "centerLon".
        m_centerLat = intent1.getExtras().getDouble("centerLat");
        m_centerLng = intent1.getExtras().getDouble("centerLon");
        
        //  把它列表里的行数显示出来
        int rowCnt = 0;
        if(hmRowList==null) {
        	rowCnt = 0;
        } else {
        	rowCnt = hmRowList.size();
        }
        tvRowCnt.setText(rowCnt+"个");
        
        // The sort array is filled only when rows exist and stays empty otherwise, which matches
        // getCount returning 0.
        if( hmRowList!=null && hmRowList.size()>0 ) {
           
            //  准备 m_distAndIdxDictAry , 并排序, 下面用
            for( int i=0 ; i<hmRowList.size() ; i++ ) {
            	HashMap<String,Object> row = hmRowList.get(i);
            	HashMap<String,Object> distAndIdxDict = new HashMap<String,Object>();
            	distAndIdxDict.put("index", i);
            	// The casts require each row's Latitude and Longitude to be boxed Doubles; the
            	// distance is stored as returned and is read back later as an Integer.
            	distAndIdxDict.put("distance", UtilGeo.calculateDistance_bd(m_centerLat, m_centerLng, (Double)row.get("Latitude"), (Double)row.get("Longitude")) );
            	m_distAndIdxDictAry.add(distAndIdxDict);
            }//for(i)
            //  按距离由小到大排列
            Collections.sort(m_distAndIdxDictAry, new Comparator<HashMap<String,Object>>() {
				// Sorts ascending by distance: distances 500, 120 and 900 at indexes 0, 1 and 2
				// become (120,1), (500,0), (900,2), so list position 0 shows row 1. Comparing with
				// < and > avoids subtraction overflow, and Collections.sort is stable, so equal
				// distances keep their row order.
				public int compare(HashMap<String, Object> dict1,
						HashMap<String, Object> dict2) {
					int ret = 0;
					int d1 = (Integer)dict1.get("distance");
					int d2 = (Integer)dict2.get("distance");
					
					if( d1 < d2 )
						{ret = -1;}
					else if( d1 > d2)
						{ret = 1;}
					else
						{ret = 0;}
					
					return ret;
				}
            });//Collections.sort()
        }//if( hmRowList!=null && hmRowList.size()>0 )
        
        //  显示列表
        ListAdapterThing adapter = new ListAdapterThing();
        // Set last so the adapter reads the already sorted array from its first getView call.
        listView1.setAdapter(adapter);
        
    }//oncreate()
    
    
	@Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are both forwarded to UtilStat, keeping its calls paired with the
        // activity lifecycle.
        UtilStat.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UtilStat.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The ad banner is released before super.onDestroy, while the activity is still intact.
        UtilAd.destroyAdBanner(this, adView);
        super.onDestroy();
    }
	
    //  获取所有界面组件的引用的句柄
    void initHandlers() {
        listView1 = (ListView) findViewById(R.id.listView1);
        tvRowCnt = (TextView) findViewById(R.id.tvRowCnt);
        etDebugMsg = (EditText) findViewById(R.id.etDebugMsg);
    }
    

    


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LogTag, "onActivityResult enter");
        super.onActivityResult(requestCode, resultCode, data);
        Intent dataIntent;
        
        // Result 10 from any child is passed on to this screen's caller with an empty intent and
        // closes the list, before any handling by request code.
        if(resultCode==10) {
        	dataIntent = new Intent();
        	//  不是要返回地图中心的，只是退出这个Activity
        	this.setResult(10, dataIntent);
        	finish();
            return;
        }
      
        switch(requestCode) {
        // 2010 is the request code used by OnClickListenerForShowThing. Results 12010 to 12013 are
        // passed unchanged to the caller and close this list; any other result code leaves the
        // list open.
        case 2010: {//从ActivityThing回来的   
        	switch(resultCode){
        	case 12010: {
        		dataIntent = new Intent();
        		this.setResult(resultCode, dataIntent);
        		finish();
        		break;
        	} 
        	case 12011: {
        		dataIntent = new Intent();
        		this.setResult(resultCode, dataIntent);
        		finish();
        		break;
        	} 
        	case 12012: {
        		dataIntent = new Intent();
        		this.setResult(resultCode, dataIntent);
        		finish();    		
        		break;
        	} 
        	case 12013: {
        		dataIntent = new Intent();
        		this.setResult(resultCode, dataIntent);
        		finish();    		
        		break;
        	}
        	
        	}//switch(resultCode)
        	break;
        }//case 2010:
        }//switch(requestCode
        Log.d(LogTag, "onActivityResult exit");
    }
    
    public void onBtnClick(View view) { // implement callback function
        switch (view.getId()) {
        // Finishes without setResult, so the caller gets the default canceled result.
        case R.id.btnCancel: {//  不是修改地图的中心位置，只是纯退出
        	finish();   
        	break;
        }
        case R.id.btnNote: 
    	{
    		showNote();
    		break;
    	}
        default:{ }
        }
        //  消息都由该函数处理了
        return;
    }

    //  查看说明
    void showNote() {
    	// The help text is passed to ActivityShowText under the "text" extra.
    	String note = getResources().getString(R.string.help_thing_list); 
    	Intent intent1 = new Intent(this, ActivityShowText.class);
    	intent1.putExtra("text", note);
    	startActivity(intent1);
    }//showNote()

	
	//===  下面是要用到的类
    
    

    //  列表框的Adapter
	class ListAdapterThing extends BaseAdapter
    {
    	
        public ListAdapterThing()
        {
        }

        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }

        public int getCount() 
        {
            // Matches the size of the sort array, because onCreate adds one entry per row.
            return hmRowList == null ? 0 : hmRowList.size();
        }

        public HashMap<String,Object> getItem(int position)
        {
            return hmRowList.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }


        public View getView(int position, View view, ViewGroup parent)
        {//  这个函数（方法）每次返回listitem（它在数据列表里的rowPosition，它之前的itemview）
        	//  主要作用是返回itemview（如果itemview是null，则需要自己加载） ，并set它里面各组件的state（数据）
            Context ctx = ActivityThingList.this;
            // Recycled views are reused as they are; only a null view is inflated.
            if(view == null)
            	view = getLayoutInflater().inflate(R.layout.row_thing_big, null);

            // The position is a rank in the sorted array, and its "index" leads back to the row in
            // hmRowList.
            HashMap<String,Object> distAndIdxDict = m_distAndIdxDictAry.get(position);
            int itemIdx  = (Integer)distAndIdxDict.get("index");
            HashMap<String, Object> row = hmRowList.get(itemIdx);
            int dist = (Integer)distAndIdxDict.get("distance");
            Model3.Thing thingBean = Tool3.convertMapToStructThing(row, null);

    		TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
    		TextView tvType = (TextView)view.findViewById(R.id.tvType);
    		TextView tvKeyword = (TextView)view.findViewById(R.id.tvKeyword);
    		TextView tvSaleRent = (TextView)view.findViewById(R.id.tvSaleRent);
    		TextView tvPrice = (TextView)view.findViewById(R.id.tvPrice);
    		TextView tvIfHaveInvoice = (TextView)view.findViewById(R.id.tvIfHaveInvoice);
    		TextView tvOldLevel = (TextView)view.findViewById(R.id.tvOldLevel);
    		TextView tvIfHaveOriginBox = (TextView)view.findViewById(R.id.tvIfHaveOriginBox);
    		TextView tvExpireTime = (TextView)view.findViewById(R.id.tvExpireTime);
    		TextView tvDistance = (TextView)view.findViewById(R.id.tvDistance);
    		Button btnSetMapCenter = (Button)view.findViewById(R.id.btnSetMapCenter);
    		LinearLayout llRow = (LinearLayout)view.findViewById(R.id.llRow);

        	// Only the most specific type in TypePath is shown, as a path name taken from the
        	// Thing type metadata.
        	String typeName = UtilMetaData.getSmallestTypeFromTypeStrs(thingBean.TypePath);
        	tvType.setText(ManagerMetaData.getUtilMetaDataForThingType(ctx).getNodePathNameToShow(typeName));
        	tvTitle.setText(thingBean.Title);
        	tvKeyword.setText(thingBean.KeywordStr);
        	// ExpireTime is a long in seconds, so the milliseconds stay in long arithmetic.
        	tvExpireTime.setText(Util2.getDateFormatToMinute(ctx,thingBean.ExpireTime*1000)+" 过期");
        	String sSaleRent = "";
        	// SaleRent 0 means for sale; any other value is shown as for rent.
        	if( thingBean.SaleRent==0)
        		{sSaleRent = "出售";}
        	else {sSaleRent = "出租";}
        	tvSaleRent.setText(sSaleRent);
        	
        	// Price is stored in fen and divided exactly by 100 to get yuan: 12345 shows as 123.45
        	// and 100 shows as 1.
        	BigDecimal dcPriceFen = new BigDecimal(thingBean.Price);
        	BigDecimal dcPriceYuan = dcPriceFen.divide(new BigDecimal(100));
        	tvPrice.setText(dcPriceYuan+" 元");
        	
        	String sIfHaveInvoice = "";
        	if( Util2.getBoolFromFieldBool(thingBean.IfHaveInvoice) )
        	    {sIfHaveInvoice = "有发票";}
        	else {sIfHaveInvoice = "无发票";}
        	tvIfHaveInvoice.setText(sIfHaveInvoice);
        	
        	String sIfHaveOriginBox = "";
        	if( Util2.getBoolFromFieldBool(thingBean.IfHaveOriginBox) )
        	    {sIfHaveOriginBox = "有原包装";}
        	else {sIfHaveOriginBox = "无原包装";}
        	tvIfHaveOriginBox.setText(sIfHaveOriginBox);

        	String sOldLevel = "";
        	// OldLevel_values and OldLevel_descrptions are parallel arrays; a value that is not
        	// found falls back to its raw number as text.
        	int idxForOldLevel = Tool.indexOf(Const3.OldLevel_values, thingBean.OldLevel);
        	if( idxForOldLevel>=0 )
        		{sOldLevel = Const3.OldLevel_descrptions[idxForOldLevel];}
        	else 
        		{sOldLevel = ""+thingBean.OldLevel;}
        	tvOldLevel.setText(sOldLevel);

        	// The distance is shown as a bare number, with no unit added.
        	tvDistance.setText(dist+"");
        	
        	//  每一行点距离的按钮后，跳到地图上显示
        	OnClickListenerForGoMapCenter btnSetMapCenterOnClickListener = 
        			(OnClickListenerForGoMapCenter)btnSetMapCenter.getTag();
        	// The listener is kept in the button's tag, so a recycled view gets a single listener
        	// and only its position is rewritten; without that update a reused view would act on
        	// the row it showed before.
        	if( btnSetMapCenterOnClickListener==null ) {
        		OnClickListenerForGoMapCenter btnSetMapCenterOnClickListener1 = 
        			new OnClickListenerForGoMapCenter();
        		btnSetMapCenterOnClickListener1.initInputData(position);
        		btnSetMapCenter.setOnClickListener(btnSetMapCenterOnClickListener1);
        		btnSetMapCenter.setTag(btnSetMapCenterOnClickListener1);
        	} else {
        		btnSetMapCenterOnClickListener.initInputData(position);
        	}
        	//  每一行的最外层布局上点一下后查看（修改）
        	OnClickListenerForShowThing rowOnClickListener = 
        			(OnClickListenerForShowThing)llRow.getTag();
        	// Same reuse pattern as the distance button, here for taps on the whole row layout.
        	if( rowOnClickListener==null ) {
        		OnClickListenerForShowThing rowOnClickListener1 = 
        			new OnClickListenerForShowThing();
        		rowOnClickListener1.initInputData(position);
        		llRow.setOnClickListener(rowOnClickListener1);
        		llRow.setTag(rowOnClickListener1);
        	} else {
        		rowOnClickListener.initInputData(position);
        	}

            return view;
        }
    }//class ListAdapterThing 
   
	/**
	 * Opens the tapped record in ActivityThing read-only; the record map is handed over through
	 * Global3 instead of the intent, and the result comes back under request 2010.
	 */
	class OnClickListenerForShowThing extends ClassesAn.OnClickListenerInListItem {
		@Override
		public void onClick(View v) {
			// m_rowPos is the list position set by getView, turned into the real row through the
			// sorted array.
			int itemIdx  = (Integer)m_distAndIdxDictAry.get(this.m_rowPos).get("index");
            HashMap<String,Object> hmThing = hmRowList.get(itemIdx);
            Global3.ParamToActivity_HashMapThing = hmThing;
            Intent intent = new Intent(ActivityThingList.this, ActivityThing.class);
            intent.putExtra("EditType","read");    
            startActivityForResult(intent, 2010);
		}//onClick()
	}//class OnClickListenerForShowThing
	
    /**
     * Ends this list with result 102 carrying the tapped row's Latitude and Longitude, so the
     * caller can recenter its map there.
     */
    class OnClickListenerForGoMapCenter extends ClassesAn.OnClickListenerInListItem {
    	@Override
    	public void onClick(View v) {
    		int itemIdx  = (Integer)m_distAndIdxDictAry.get(this.m_rowPos).get("index");
            HashMap<String,Object> row = hmRowList.get(itemIdx);
            double location_lat = (Double)row.get("Latitude");
            double location_lng = (Double)row.get("Longitude");

            Intent dataIntent = new Intent();
            dataIntent.putExtra("Latitude", location_lat);
            dataIntent.putExtra("Longitude", location_lng);
            setResult(102, dataIntent);
            finish();
    	}//onClick()
    }//class OnClickListenerForGoMapCenter
	
}//class ActivityThingList
