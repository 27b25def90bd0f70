/*
 * Lists the current user's own things page by page and lets them create, view, edit, delete or
 * expire each one. doGetSelfThings asks the server for 20 items at a time, offset by the count
 * already held, and appends them to mThingMapList, which ListAdapterThing renders. Row listeners
 * either open ActivityThing under request 2010 or run delete and expire requests in AsyncTasks.
 * Those results change the list in place and refresh mThingMapListJsonStr, a JSON snapshot also
 * written to the saved-instance bundle, from which checkStrangeJSONObjectListContentAndTryFix
 * rebuilds the list when it finds an element that is not a Map.
 */
package com.sollavel.ershou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.sollavel.liban.BusinessUtil;
import com.sollavel.liban.ClassesAn;
import com.sollavel.liban.Config2;
import com.sollavel.liban.ManagerHttp;
import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilAd;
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The adapter, click listeners and async tasks are inner classes, so they all reach the one shared
 * list and views directly.
 */
public class ActivityThingsSelf extends Activity {

	final static String LogTag = ActivityThingsSelf.class.getSimpleName();

	ListView listView1;
	EditText etDebugMsg;
	ProgressDialog mProgressDialog;

	TextView tvSepLoadMore;
	Button btnLoadMore;
	Button btnCreate;

	/**
	 * Backing list for the adapter. It is replaced wholesale on restore or repair, so the inner
	 * classes read the field on each use rather than keeping a reference.
	 */
	List<Map<String, Object>> mThingMapList = null;
	/**
	 * JSON text of the list as last saved or changed. It is the only source the repair path can
	 * rebuild from, and it stays null until onSaveInstanceState or a list change sets it.
	 */
	String mThingMapListJsonStr = null;

	/**
	 * Whatever UtilAd.showHideAdBanner returns, kept only to hand back to UtilAd.destroyAdBanner
	 * in onDestroy.
	 */
	Object adView;

	ListAdapterThing mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LogTag, "onCreate savedInstanceState==null?"
				+ (savedInstanceState == null));

		UtilUI.setActivityAboutFullScreen(this);
		setContentView(R.layout.activity_things_self);

		adView = UtilAd.showHideAdBanner(this);
		// Views are looked up before initViewContent, which attaches the adapter to listView1 and
		// may start a fetch that touches the buttons.
		initViewHandler();
		initViewContent(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		int mThingMapListSize = mThingMapList == null ? 0 : mThingMapList
				.size();
		String msg = "onSaveInstanceState , mThingMapListSize="
				+ mThingMapListSize + ", mThingMapList=" + mThingMapList;
		if (mThingMapListSize > 0) {
			msg += ", item type=" + mThingMapList.get(0).getClass();
		}
		Log.d(LogTag, msg);

		// Only a non-null list is saved. The same text is kept in mThingMapListJsonStr so a later
		// repair can rebuild from it, and a null list clears that cache.
		if (mThingMapList != null) {
			JSONArray jsonAry = Util2.CollectionToJSONArray(mThingMapList);
			String jsonStr = jsonAry.toString();
			savedInstanceState.putString("mThingMapList", jsonStr);

			mThingMapListJsonStr = jsonStr;
		} else {
			mThingMapListJsonStr = null;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// With a bundle present, initViewContent has already restored the list from it; this
		// parses the same text again and replaces the field.
		doRestoreInstanceState(savedInstanceState);
		int mThingMapListSize = mThingMapList == null ? 0 : mThingMapList
				.size();
		Log.d(LogTag, "onRestoreInstanceState , mThingMapListSize="
				+ mThingMapListSize + ", mThingMapList=" + mThingMapList);
	}

	/**
	 * Rebuilds mThingMapList from the JSON saved under key mThingMapList. With a null bundle or
	 * empty text the current list is left as is, and malformed JSON is rethrown as a
	 * RuntimeException.
	 */
	void doRestoreInstanceState(Bundle savedInstanceState) {
		Log.d(LogTag, "doRestoreInstanceState , savedInstanceState==null?"
				+ (savedInstanceState == null) + ", mThingMapList==null?"
				+ (mThingMapList == null));
		if (savedInstanceState != null) {
			String jsonStr = savedInstanceState.getString("mThingMapList");
			if (!Tool.isStringEmpty(jsonStr)) {
				JSONArray jsonAry = null;
				try {
					jsonAry = new JSONArray(jsonStr);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}

				mThingMapList = Util2.JsonToMapList(jsonAry);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		UtilStat.onPause(this);

		int mThingMapListSize = mThingMapList == null ? 0 : mThingMapList
				.size();
		String msg = "onPause , mThingMapListSize=" + mThingMapListSize
				+ ", mThingMapList=" + mThingMapList;
		Log.d(LogTag, msg);

		// The element check runs on every pause and resume, so a list holding non-Map elements is
		// rebuilt before rows are bound again.
		checkStrangeJSONObjectListContentAndTryFix();
	}

	@Override
	protected void onResume() {
		super.onResume();

		UtilStat.onResume(this);

		int mThingMapListSize = mThingMapList == null ? 0 : mThingMapList
				.size();
		String msg = "onResume , mThingMapListSize=" + mThingMapListSize
				+ ", mThingMapList=" + mThingMapList;
		Log.d(LogTag, msg);

		checkStrangeJSONObjectListContentAndTryFix();
	}

	// 若列表中混入了非Map元素，则用最近保存的JSON串重建列表
	void checkStrangeJSONObjectListContentAndTryFix() {
		int mThingMapListSize = mThingMapList == null ? 0 : mThingMapList
				.size();
		if (mThingMapListSize > 0) {
			int i = 0;
			while (i < mThingMapListSize) {
				try {
					// Through erasure, get returns Object and the assignment inserts a cast to
					// Map, which throws ClassCastException for any other element type. A clean
					// element just advances i.
					Map<String, Object> map = mThingMapList.get(i);
					i++;
				} catch (ClassCastException e) {
					Log.w(LogTag,
							"in checkStrangeJSONObjectListContentAndTryFix got ClassCastException "
									+ e.getMessage() + " stack="
									+ Log.getStackTraceString(e));
					// Without a snapshot there is nothing to rebuild from, so the mismatch is
					// turned into a crash.
					if (mThingMapListJsonStr == null) {
						throw new RuntimeException(
								"mThingMapList contain json content, but mThingMapListJsonStr==null");
					}
					String jsonStr = mThingMapListJsonStr;
					JSONArray jsonAry = null;
					try {
						jsonAry = new JSONArray(jsonStr);
					} catch (JSONException je) {
						throw new RuntimeException(je);
					}
					// The whole list is replaced from the snapshot, not only the bad element, and
					// the scan stops there.
					mThingMapList = Util2.JsonToMapList(jsonAry);
					break;
				}
			} // end of while
		}
	}

	protected void onDestroy() {
		// The banner is released before super.onDestroy, using the reference kept from onCreate.
		UtilAd.destroyAdBanner(this, this.adView);
		super.onDestroy();
	}

	void initViewHandler() {
		listView1 = (ListView) this.findViewById(R.id.listView1);
		etDebugMsg = (EditText) this.findViewById(R.id.etDebugMsg);
		tvSepLoadMore = (TextView) findViewById(R.id.tvSepLoadMore);
		btnLoadMore = (Button) findViewById(R.id.btnLoadMore);
		btnCreate = (Button) findViewById(R.id.btnCreate);
	}

	void initViewContent(Bundle savedInstanceState) {

		// The list starts empty on every create. A fresh start fetches the first page, while a
		// recreated activity fills it from the saved JSON instead of the network.
		mThingMapList = new ArrayList<Map<String, Object>>();
		mListAdapter = new ListAdapterThing();
		listView1.setAdapter(mListAdapter);

		if (savedInstanceState == null) {
			doGetSelfThings();
		} else {
			doRestoreInstanceState(savedInstanceState);
		}
	}

	/**
	 * Shows or hides only the load-more button. INVISIBLE keeps its layout space, unlike the GONE
	 * used after a successful fetch.
	 */
	void setActionViewsEnableState(boolean enabled) {

		final int ActionViewEnabledVisibility = View.VISIBLE;
		final int ActionViewDisabledVisibility = View.INVISIBLE;

		int visibility = enabled ? ActionViewEnabledVisibility
				: ActionViewDisabledVisibility;
		btnLoadMore.setVisibility(visibility);
	}

	void doGetSelfThings() {
		// Without a connection a dialog is shown and nothing is fetched, so the list and buttons
		// stay as they are.
		if (!Util2.isNetworkConnected(this)) {
			UtilUI.ShowMessageByDialog(this, "网络不通");
			return;
		}

		ActivityThingsSelf self = this;
		@SuppressWarnings("unchecked")
		AsyncTask<Object, Void, HashMap<String, Object>> at = new AsyncTask<Object, Void, HashMap<String, Object>>() {

			@Override
			protected void onPreExecute() {
				setActionViewsEnableState(false);
				showProgressDialog();
			}

			@Override
			protected HashMap<String, Object> doInBackground(
					Object... params) {
				HashMap<String, Object> hmRet = new HashMap<String, Object>();

				// The paging offset is the count already held: after two full pages of 20, skip is
				// 40.
				int skip = mThingMapList.size();
				HashMap<String, Object> mapParams = new HashMap<String, Object>();
				mapParams.put("VersionToCheck", Config2.VersionToCheck);
				mapParams.put("VersionTypeToCheck", Config2.VersionTypeToCheck);
				mapParams.put("Skip", skip);
				// Page size 20 must match the limit in onPostExecute, which uses it to decide
				// whether more pages exist.
				mapParams.put("Limit", 20);

				String deviceId = Util2.getAndroidUniqueID(self);
				mapParams.put("DeviceId", deviceId);

				mapParams.put("UserId",
						UtilLocalStoredConfig3.getLocalUserId(self, true));

				mapParams.put("ForSelf", true);

				final boolean needGzip = true;
				try {
					Map<String, Object> hmHttpRet1 = ManagerHttp
							.sendGetAndParseData(self,
									ConfigUtil3.getUrlThingGetByUser(self),
									mapParams, needGzip);
					// Only Boolean TRUE under success counts. A missing key or any other value
					// takes the failure branch.
					if (Boolean.TRUE.equals(hmHttpRet1
							.get("success"))) {

						List<Map<String, Object>> things = null;
						if (hmHttpRet1.containsKey("things")) {
							List<Object> thingList = (List<Object>) hmHttpRet1
									.get("things");
							// Items are converted to maps. With no things key, dt is left out and
							// onPostExecute treats the page as zero items.
							things = Tool
									.convertObjectListToMapListSimple(thingList);
						}
						if (things != null) {
							hmRet.put("dt", things);
						}
					} else {
						// On a failed response the server map is copied whole, so keys such as
						// ErrMsg and ErrCode reach onPostExecute; one without ErrMsg gets Err.
						hmRet.putAll(hmHttpRet1);
						if (!hmHttpRet1.containsKey("ErrMsg")) {
							hmRet.put("Err", new RuntimeException("server reply without success: " + hmHttpRet1));
						}
					}
				} catch (RuntimeException e) {
					// A RuntimeException from the request is carried back under Err instead of
					// escaping the worker thread, so onPostExecute reports it.
					hmRet.put("Err", e);
				}
				return hmRet;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(HashMap<String, Object> retHm) {
				boolean canLoadMore = false;

				closeProgressDialog();
				setActionViewsEnableState(true);

				String errMsgToShow = null;
				// Either key marks an error; doInBackground may put Err, and a copied server reply
				// may carry ErrMsg.
				boolean hasErr = retHm.containsKey("ErrMsg")
						|| retHm.containsKey("Err");
				if (hasErr) {
					// On error the load-more button ends up hidden, even though it was shown just
					// above.
					setActionViewsEnableState(false);

					UtilStruct2.MsgInfoAndDebug msgIfDbg = BusinessUtil
							.retrieveActionErrResultInfo(self, retHm);
					errMsgToShow = msgIfDbg.msgInfo;

					{
						int errCode = 0;
						// errCode stays 0 when the reply has no ErrCode key.
						if (retHm.containsKey("ErrCode")) {
							errCode = (Integer) retHm.get("ErrCode");
						}
						if (errCode == BusinessUtil.ErrCode_NotLogin) {
							// 此错误码时清除本地登录信息
							UtilLocalStoredConfig.clearForLogout(self);
						}
					}

					// Debug detail, when present, goes to both the log and etDebugMsg. The
					// user-facing text is shown in a dialog at the end.
					if (msgIfDbg.msgDebug != null) {
						Log.e(LogTag, "doGetSelfThings got err:"
								+ msgIfDbg.msgDebug);

						UtilUI.setDebugMsgToCtrl(etDebugMsg, msgIfDbg.msgDebug,
								true);
					}
				} else {
					List<Map<String, Object>> thingMapListCurGot = null;
					if (retHm.containsKey("dt")) {
						thingMapListCurGot = (List<Map<String, Object>>) retHm
								.get("dt");
					}
					int cntCurGot = thingMapListCurGot == null ? 0
							: thingMapListCurGot.size();
					// Pages are appended and nothing here drops earlier items, so repeated loads
					// accumulate.
					if (cntCurGot > 0) {
						mThingMapList.addAll(thingMapListCurGot);
					}
					ListAdapterThing listAdapter = (ListAdapterThing) listView1
							.getAdapter();
					listAdapter.notifyDataSetChanged();

					int limit = 20;
					// A full page means there may be more: 20 items shows the button, 19 hides it.
					// A last page of exactly 20 still shows it, and the next click returns zero
					// items and hides it.
					canLoadMore = cntCurGot >= limit;

					final int LoadMoreButtonEnabledVisibility = View.VISIBLE;
					// GONE here also hides the separator and frees the space of both views.
					final int LoadMoreButtonDisabledVisibility = View.GONE;
					int visibility = canLoadMore ? LoadMoreButtonEnabledVisibility
							: LoadMoreButtonDisabledVisibility;
					btnLoadMore.setVisibility(visibility);
					tvSepLoadMore.setVisibility(visibility);

					// An empty list after a successful fetch puts a hint into etDebugMsg;
					// otherwise the box is cleared.
					if (mThingMapList.size() == 0) {
						UtilUI.setDebugMsgToCtrl(etDebugMsg, "您尚未发布过物品。可以新发布一个。",
								true);
					} else {
						UtilUI.setDebugMsgToCtrl(etDebugMsg, null, true);
					}
				}

				// errMsgToShow is set only in the error branch, so a successful load shows no
				// dialog.
				if (errMsgToShow != null) {
					UtilUI.ShowMessageByDialog(self, errMsgToShow);
				}

			}

			// A cancelled fetch closes the dialog and leaves load-more hidden.
			@Override
			protected void onCancelled() {
				super.onCancelled();
				closeProgressDialog();
				setActionViewsEnableState(false);
			}
		};
		at.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataIntent) {

		Map<String, Object> retMapThing;
		int idxDealThing;
		Log.d(LogTag, "onActivityResult enter mThingMapList==null?"
				+ (mThingMapList == null));
		super.onActivityResult(requestCode, resultCode, dataIntent);
		// Any returning result clears the debug box first.
		UtilUI.setDebugMsgToCtrl(etDebugMsg, null, true);

		// Result code 10 is passed up with an empty intent and this activity finishes, whatever
		// the request code was.
		if (resultCode == 10) {
			Intent dataIntent1 = new Intent();
			this.setResult(10, dataIntent1);
			this.finish();
		} else {
			String idkey = "MgIdLong";
			switch (requestCode) {
			case 2010:
				// The list is checked for non-Map elements before it is changed, so the add and
				// set below work on maps.
				checkStrangeJSONObjectListContentAndTryFix();
				switch (resultCode) {
				case 12010:
					// The returned thing arrives through Global3, not through the intent, and goes
					// to the top of the list. The snapshot is refreshed so a later repair keeps
					// it.
					retMapThing = Global3.retrieveParamBetweenActivity_Thing();

					Log.d(LogTag,
							"in onActivityResult IntentResultCode_ThingCreated retMapThing.class="
									+ retMapThing.getClass());
					mThingMapList.add(0, retMapThing);
					mThingMapListJsonStr = Util2.CollectionToJSONArray(mThingMapList).toString();
					mListAdapter.notifyDataSetChanged();
					break;
				// Codes 12011 and 12013 both replace the entry whose MgIdLong equals the returned
				// thing's. The assert expects that entry to exist.
				case 12011:
				case 12013:

					retMapThing = Global3.retrieveParamBetweenActivity_Thing();

					idxDealThing = Tool.indexOf(mThingMapList, idkey,
							retMapThing.get(idkey));
					Tool.myAssert(idxDealThing >= 0, "should idxDealThing>=0");

					mThingMapList.set(idxDealThing, retMapThing);
					mThingMapListJsonStr = Util2.CollectionToJSONArray(mThingMapList).toString();
					mListAdapter.notifyDataSetChanged();
					break;
				case 12012:
					// For 12012 only the id comes back, as an intent extra that defaults to 0, and
					// the row is removed the same way as after deleteThing.
					refreshWhenSuccess_deleteThing(dataIntent.getLongExtra(idkey, 0));
					break;
				}
				break;
			}
			Log.d(LogTag, "onActivityResult exit");
		}
	}

	public void onBtnClick(View view) {
		// Dispatches on the clicked view's id. Create opens ActivityThing in new mode under
		// request 2010, and onActivityResult handles its result.
		switch (view.getId()) {
		case R.id.btnCancel: {
			this.finish();
		}
			break;
		case R.id.btnNote: {
			showNote();
		}
			break;
		case R.id.btnLoadMore: {
			doGetSelfThings();
		}
			break;
		case R.id.btnCreate: {
			Intent intent = new Intent(this, ActivityThing.class);
			intent.putExtra("EditType", "new");
			startActivityForResult(intent, 2010);
		}
			break;
		}
	}

	void showNote() {
		// The help text comes from the help_things_self string resource and is shown by
		// ActivityShowText.
		String note = this.getResources().getString(R.string.help_things_self);
		Intent intent = new Intent(this, ActivityShowText.class);
		intent.putExtra("text", note);
		startActivity(intent);
	}

	void showProgressDialog() {
		// Any dialog still open is dismissed first, so mProgressDialog holds the only one.
		closeProgressDialog();
		Log.d(LogTag, "showProgressDialog real show");
		mProgressDialog = UtilUI.showProgressDialog(this);
	}

	void closeProgressDialog() {
		Log.d(LogTag, "closeProgressDialog");
		// The null check lets this run when no dialog is showing, as it does from
		// showProgressDialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	void setModifyButtonsEnableState(boolean enabled) {
		// Disables the whole list during a delete or expire, so no row action can start another
		// request meanwhile.
		listView1.setEnabled(enabled);
	}

	/**
	 * Passes a failed action result to BusinessUtil, with etDebugMsg as the place for details.
	 */
	public void showActionErrResult(UtilStruct.BoolActionInfo actErrRet) {
		BusinessUtil.showActionErrResult(this, actErrRet, null, this.etDebugMsg);
	}

	/**
	 * Deletes one thing on the server off the UI thread. On success it is removed from the list;
	 * otherwise the error is shown.
	 */
	void deleteThing(final long thingId) {
		Log.d(LogTag, "deleteThing enter");
		if (!Util2.isNetworkConnected(this)) {
			UtilUI.ShowMessageByDialog(this, "网络不通");
			return;
		}
		@SuppressWarnings("unchecked")
		AsyncTask<Object, Void, UtilStruct.BoolActionInfo> at = new AsyncTask<Object, Void, UtilStruct.BoolActionInfo>() {

			@Override
			protected void onPreExecute() {
				setModifyButtonsEnableState(false);
				showProgressDialog();
			}

			@Override
			protected UtilStruct.BoolActionInfo doInBackground(Object... params) {
				return deleteThing_sync(thingId);
			}

			@Override
			protected void onPostExecute(UtilStruct.BoolActionInfo result) {
				// The list is re-enabled and the dialog closed before the result is read, whether
				// or not the action succeeded.
				setModifyButtonsEnableState(true);
				closeProgressDialog();

				// deleteThing_sync is expected never to return null.
				Tool.myAssert(result != null, "should result!=null");

				if (result.succeeded) {
					refreshWhenSuccess_deleteThing(thingId);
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

	// 会在后台线程中运行
	UtilStruct.BoolActionInfo deleteThing_sync(long thingId) {
		UtilStruct.BoolActionInfo actInfo = UtilUISupport3.deleteThing(this, thingId);
		return actInfo;
	}

	/**
	 * Removes the item whose MgIdLong matches thingId. The id is boxed as a Long to compare with
	 * the Long values the click listeners read from the maps, and the assert requires a match.
	 */
	@SuppressWarnings("unchecked")
	void refreshWhenSuccess_deleteThing(long thingId) {
		int idxDealThing;
		String idkey = "MgIdLong";
		idxDealThing = Tool.indexOf(this.mThingMapList, idkey, Long.valueOf(thingId));
		Tool.myAssert(idxDealThing >= 0, "should idxDealThing>=0");

		mThingMapList.remove(idxDealThing);
		// The snapshot follows the list, so a repair rebuilds the current content.
		mThingMapListJsonStr = Util2.CollectionToJSONArray(mThingMapList).toString();

		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks one thing expired on the server. On success its list entry is replaced with the map
	 * returned in result.data.
	 */
	void setThingExpire(final long thingId) {
		Log.d(LogTag, "setThingExpire enter");
		if (!Util2.isNetworkConnected(this)) {
			UtilUI.ShowMessageByDialog(this, "网络不通");
			return;
		}

		ActivityThingsSelf self = this;
		@SuppressWarnings("unchecked")
		AsyncTask<Object, Void, UtilStruct.BoolActionInfo> at = new AsyncTask<Object, Void, UtilStruct.BoolActionInfo>() {

			@Override
			protected void onPreExecute() {
				setModifyButtonsEnableState(false);
				showProgressDialog();
			}

			@Override
			protected UtilStruct.BoolActionInfo doInBackground(Object... params) {
				return setThingExpire_sync(thingId);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(UtilStruct.BoolActionInfo result) {
				setModifyButtonsEnableState(true);
				closeProgressDialog();

				Tool.myAssert(result != null, "should result!=null");

				if (result.succeeded) {
					refreshWhenSuccess_setThingExpire(thingId,
							(Map<String, Object>) result.data);

					boolean isOffline = false;
					// After the list is updated, the server's message and message id are shown
					// through UtilUI.showMessageDialogAndFinish.
					UtilUI.showMessageDialogAndFinish(self, result.message,
							result.messageId, isOffline);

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

	// 会在后台线程中运行
	UtilStruct.BoolActionInfo setThingExpire_sync(long thingId) {
		UtilStruct.BoolActionInfo actInfo = UtilUISupport3.setThingExpire(this, thingId);
		return actInfo;
	}

	/**
	 * Swaps the matching entry for mapThing. Like the delete path, it asserts the id exists and
	 * refreshes the snapshot.
	 */
	void refreshWhenSuccess_setThingExpire(long thingId,
			Map<String, Object> mapThing) {
		int idxDealThing;
		String idkey = "MgIdLong";
		idxDealThing = Tool.indexOf(this.mThingMapList, idkey, Long.valueOf(thingId));
		Tool.myAssert(idxDealThing >= 0, "should idxDealThing>=0");

		mThingMapList.set(idxDealThing, mapThing);
		mThingMapListJsonStr = Util2.CollectionToJSONArray(mThingMapList).toString();

		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads mThingMapList on every call, so notifyDataSetChanged after any list change redraws the
	 * rows.
	 */
	class ListAdapterThing extends BaseAdapter {

		public ListAdapterThing() {
			super();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list shows as empty.
			return mThingMapList == null ? 0 : mThingMapList.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mThingMapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are just positions, so they do not stay tied to a thing when rows are
			// inserted or removed.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ActivityThingsSelf activity = ActivityThingsSelf.this;
			Context ctx = activity;

			// Rows are recycled; a new row view is inflated only when none is offered.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.row_thingself, null);
			}
			OnClickListenerForModify btnModifyOnClickListener;
			OnClickListenerForDelete btnDeleteOnClickListener;
			OnClickListenerForSetExpire btnSetExpireOnClickListener;
			OnClickListenerForShowThing rowOnClickListener;

			// The check runs on each bind, before the map is read, so a non-Map element is
			// repaired instead of failing the cast below.
			checkStrangeJSONObjectListContentAndTryFix();
			int itemIdx = position;
			Map<String, Object> mapThing = mThingMapList
					.get(itemIdx);
			String title = (String) mapThing.get("Title");
			// CrtAt is taken as microseconds and ExpireTime as seconds, each converted with its
			// own Tool helper.
			long crtAtInMicroSec = Tool.convertLongFromNumber(mapThing
					.get("CrtAt"));
			Date dtCrtAt = Tool.getDateFromMicroSecond(crtAtInMicroSec);
			long expireTimeInSec = Tool.convertLongFromNumber(mapThing
					.get("ExpireTime"));
			Date dtExpireTime = Tool.getDateFromSecond(expireTimeInSec);
			Date dtNow = new Date();
			// A thing counts as expired once the current time is past ExpireTime, and expired rows
			// hide the set-expire button.
			boolean isExpire = dtNow.after(dtExpireTime);

			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			TextView tvExpireState = (TextView) convertView
					.findViewById(R.id.tvExpireState);
			TextView tvCrtAt = (TextView) convertView.findViewById(R.id.tvCrtAt);
			Button btnModify = (Button) convertView
					.findViewById(R.id.btnModify);
			Button btnSetExpire = (Button) convertView
					.findViewById(R.id.btnSetExpire);
			Button btnDelete = (Button) convertView
					.findViewById(R.id.btnDelete);
			LinearLayout llRow = (LinearLayout) convertView
					.findViewById(R.id.llRow);

			tvTitle.setText(title);
			tvCrtAt.setText(Util2.getDateFormatToMinute(ctx, dtCrtAt));

			if (isExpire) {
				tvExpireState.setText("已过期");
				btnSetExpire.setVisibility(View.GONE);
			} else {
				tvExpireState.setText("未过期");
				btnSetExpire.setVisibility(View.VISIBLE);
			}

			// Each button keeps its listener in its tag, so a recycled row reuses the listener
			// made for it and only gets the new position through initInputData.
			btnModifyOnClickListener = (OnClickListenerForModify) btnModify
					.getTag();
			if (btnModifyOnClickListener == null) {
				btnModifyOnClickListener = activity.new OnClickListenerForModify();
				btnModify.setOnClickListener(btnModifyOnClickListener);
				btnModify.setTag(btnModifyOnClickListener);
			}
			btnModifyOnClickListener.initInputData(position);

			btnDeleteOnClickListener = (OnClickListenerForDelete) btnDelete
					.getTag();
			if (btnDeleteOnClickListener == null) {
				btnDeleteOnClickListener = activity.new OnClickListenerForDelete();
				btnDelete.setOnClickListener(btnDeleteOnClickListener);
				btnDelete.setTag(btnDeleteOnClickListener);
			}
			btnDeleteOnClickListener.initInputData(position);

			btnSetExpireOnClickListener = (OnClickListenerForSetExpire) btnSetExpire
					.getTag();
			if (btnSetExpireOnClickListener == null) {
				btnSetExpireOnClickListener = activity.new OnClickListenerForSetExpire();
				btnSetExpire.setOnClickListener(btnSetExpireOnClickListener);
				btnSetExpire.setTag(btnSetExpireOnClickListener);
			}
			btnSetExpireOnClickListener.initInputData(position);

			rowOnClickListener = (OnClickListenerForShowThing) llRow.getTag();
			if (rowOnClickListener == null) {
				rowOnClickListener = activity.new OnClickListenerForShowThing();
				llRow.setOnClickListener(rowOnClickListener);
				llRow.setTag(rowOnClickListener);
			}
			rowOnClickListener.initInputData(position);

			return convertView;
		}
	}

	/**
	 * Opens the tapped thing in ActivityThing for editing. The map is passed through the static
	 * Global3.ParamToActivity_HashMapThing field, and the result is expected under request 2010.
	 */
	class OnClickListenerForModify extends ClassesAn.OnClickListenerInListItem {

		@Override
		public void onClick(View v) {
			// m_rowPos is inherited from ClassesAn.OnClickListenerInListItem and read at click
			// time.
			int itemIdx = m_rowPos;
			Map<String, Object> mapThing = mThingMapList
					.get(itemIdx);
			Global3.ParamToActivity_HashMapThing = mapThing;
			Intent intent = new Intent(ActivityThingsSelf.this,
					ActivityThing.class);
			intent.putExtra("EditType", "update");
			ActivityThingsSelf.this.startActivityForResult(intent,
					2010);
		}

	}

	class OnClickListenerForDelete extends ClassesAn.OnClickListenerInListItem {

		@Override
		public void onClick(View v) {
			final Activity actv = ActivityThingsSelf.this;
			Context ctx = actv;

			// The delete runs only after the user confirms the confirm_delete dialog. The row
			// position is read inside the callback, at confirm time.
			UtilUI.ShowMessageByDialogAndDoAfterOk(ctx, null,
					R.string.confirm_delete, new UtilStruct.AsyncCallBack(null) {

						@Override
						public void done(Object obj, Exception e) {
							int itemIdx = OnClickListenerForDelete.this.m_rowPos;
							// MgIdLong must hold a Long here; the cast unboxes it into the id sent
							// to deleteThing.
							long thingId = (Long) mThingMapList
									.get(itemIdx).get("MgIdLong");
							deleteThing(thingId);
						}
					});
		}

	}

	/**
	 * Starts the expire request for the tapped row's thing; the button is hidden on rows already
	 * expired.
	 */
	class OnClickListenerForSetExpire extends ClassesAn.OnClickListenerInListItem {

		@Override
		public void onClick(View v) {
			int itemIdx = m_rowPos;
			long thingId = (Long) mThingMapList
					.get(itemIdx).get("MgIdLong");
			setThingExpire(thingId);
		}

	} // end of class OnClickListenerForSetExpire

	/**
	 * Tapping the row body opens ActivityThing in read mode. It shares request 2010, so any
	 * returned result goes through the same switch in onActivityResult.
	 */
	class OnClickListenerForShowThing extends ClassesAn.OnClickListenerInListItem {

		@Override
		public void onClick(View v) {
			int itemIdx = m_rowPos;
			Map<String, Object> mapThing = mThingMapList
					.get(itemIdx);
			Global3.ParamToActivity_HashMapThing = mapThing;
			Intent intent = new Intent(ActivityThingsSelf.this,
					ActivityThing.class);
			intent.putExtra("EditType", "read");
			ActivityThingsSelf.this.startActivityForResult(intent,
					2010);
		}

	}

}
