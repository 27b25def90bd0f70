package com.sollavel.liban;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jpitLibjv.Tool;
import jpitLibjv.UtilStruct;

/**
 * Server-facing helpers shared by the screens: turning a failed action into text for the user,
 * refreshing the session's user, and the check for a newer app version.
 */
public class BusinessUtil {
	static final String LogTag = BusinessUtil.class.getSimpleName();

	/** Server error code: the session has no logged-in user. */
	public static final int ErrCode_NotLogin = 300100;

	/**
	 * Text for a failed action. An exception in err gives a general message for the user and the
	 * exception as debug text; otherwise a reply map in data is read as a server reply; otherwise
	 * message (or the string messageId) is the info.
	 */
	public static UtilStruct2.MsgInfoAndDebug retrieveActionErrResultInfo(Context ctx, UtilStruct.BoolActionInfo actInfo) {
		UtilStruct2.MsgInfoAndDebug ret = new UtilStruct2.MsgInfoAndDebug();
		if (actInfo == null) {
			ret.msgInfo = ctx.getString(R.string.liban_action_failed);
			return ret;
		}
		Object err = actInfo.err;
		if (err != null) {
			ret.msgInfo = ctx.getString(R.string.liban_net_or_server_error);
			ret.msgDebug = String.valueOf(err);
			return ret;
		}
		if (actInfo.data instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> reply = (Map<String, Object>) actInfo.data;
			ret = retrieveActionErrResultInfo(ctx, reply);
			if (!Tool.isStringEmpty(actInfo.message) && (reply.get("ErrMsg") == null)) {
				ret.msgInfo = actInfo.message;
			}
			return ret;
		}
		if (!Tool.isStringEmpty(actInfo.message)) {
			ret.msgInfo = actInfo.message;
		} else if (actInfo.messageId != 0) {
			ret.msgInfo = ctx.getString(actInfo.messageId);
		} else {
			ret.msgInfo = ctx.getString(R.string.liban_action_failed);
		}
		return ret;
	}

	/**
	 * Text for a failed reply map: ErrMsg is the info, Err (an exception or text) the debug text,
	 * ErrCode (a number) the code. With Err and no ErrMsg the info is a general message.
	 */
	public static UtilStruct2.MsgInfoAndDebug retrieveActionErrResultInfo(Context ctx, Map<String, Object> reply) {
		UtilStruct2.MsgInfoAndDebug ret = new UtilStruct2.MsgInfoAndDebug();
		if (reply == null) {
			ret.msgInfo = ctx.getString(R.string.liban_action_failed);
			return ret;
		}
		Object errMsg = reply.get("ErrMsg");
		Object err = reply.get("Err");
		Object errCode = reply.get("ErrCode");
		if (errCode instanceof Number) {
			ret.errCode = ((Number) errCode).intValue();
		}
		if (err != null) {
			ret.msgDebug = String.valueOf(err);
		}
		if (errMsg != null && !Tool.isStringEmpty(errMsg.toString())) {
			ret.msgInfo = errMsg.toString();
		} else if (err != null) {
			ret.msgInfo = ctx.getString(R.string.liban_net_or_server_error);
		} else {
			ret.msgInfo = ctx.getString(R.string.liban_action_failed);
		}
		return ret;
	}

	/**
	 * Shows a failed action: the info goes to etInfoMsg, or into a dialog when there is no such
	 * field; the debug text goes to etDebugMsg when given.
	 */
	public static void showActionErrResult(Activity activity, UtilStruct.BoolActionInfo actInfo, EditText etInfoMsg,
			EditText etDebugMsg) {
		showMsgInfoAndDebug(activity, retrieveActionErrResultInfo(activity, actInfo), etInfoMsg, etDebugMsg);
	}

	public static void showActionErrResult(Activity activity, Map<String, Object> reply, EditText etInfoMsg,
			EditText etDebugMsg) {
		showMsgInfoAndDebug(activity, retrieveActionErrResultInfo(activity, reply), etInfoMsg, etDebugMsg);
	}

	static void showMsgInfoAndDebug(Activity activity, UtilStruct2.MsgInfoAndDebug msgIfDbg, EditText etInfoMsg,
			EditText etDebugMsg) {
		Log.d(LogTag, "showActionErrResult info=" + msgIfDbg.msgInfo + " debug=" + msgIfDbg.msgDebug);
		if (etInfoMsg != null) {
			UtilUI.setDebugMsgToCtrl(etInfoMsg, msgIfDbg.msgInfo, true);
		} else if (!Tool.isStringEmpty(msgIfDbg.msgInfo)) {
			UtilUI.ShowMessageByDialog(activity, msgIfDbg.msgInfo);
		}
		if (etDebugMsg != null) {
			UtilUI.setDebugMsgToCtrl(etDebugMsg, msgIfDbg.msgDebug, true);
		}
	}

	/**
	 * For a reply {success, user}: stores that user locally (logged in, saved now), sets succeeded
	 * and data (the user map, or the whole reply when it has no user).
	 */
	static void storeUserFromReply(Context ctx, Map<String, Object> hmHttpRet, UtilStruct.BoolActionInfo actInfo) {
		if (hmHttpRet != null && Boolean.TRUE.equals(hmHttpRet.get("success"))
				&& hmHttpRet.get("user") instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> hmUser = (Map<String, Object>) hmHttpRet.get("user");
			UtilLocalStoredConfig.setUserInfo(ctx, genLocalUserInfo(hmUser));
			actInfo.succeeded = true;
			actInfo.data = hmUser;
		} else {
			actInfo.succeeded = false;
			actInfo.data = hmHttpRet;
		}
	}

	/**
	 * The local user from a server user map {UserId, Mobile, RelateWay}: logged in, saved now.
	 */
	static Model2.LocalUserInfo genLocalUserInfo(Map<String, Object> hmUser) {
		Model2.LocalUserInfo userInfo = new Model2.LocalUserInfo();
		Object userId = hmUser.get("UserId");
		if (userId instanceof Number) {
			userInfo.UserId = ((Number) userId).longValue();
		}
		Object mobile = hmUser.get("Mobile");
		userInfo.Mobile = (mobile == null) ? null : mobile.toString();
		Object relateWay = hmUser.get("RelateWay");
		userInfo.RelateWay = (relateWay == null) ? null : relateWay.toString();
		userInfo.loginState = 1;
		userInfo.saveTimeInMilliSec = new Date().getTime();
		return userInfo;
	}

	static Map<String, Object> genVersionParams() {
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("VersionToCheck", Config2.VersionToCheck);
		mapParams.put("VersionTypeToCheck", Config2.VersionTypeToCheck);
		return mapParams;
	}

	/**
	 * Asks the server for the session's user in the background. The callback gets, on the main
	 * thread, a BoolActionInfo: on success data is the user map and the user is stored locally with
	 * the current time; on failure data is the reply (ErrCode 300100 also logs the stored user out),
	 * or err holds the exception, which is passed as the callback's second argument too.
	 * flags: no bit is defined yet; callers pass 0.
	 */
	public static void getUserInfoAsy(Activity activity, int flags, final UtilStruct.AsyncCallBack callBack) {
		final Context ctx = activity.getApplicationContext();
		AsyncTask<Object, Void, UtilStruct.BoolActionInfo> at = new AsyncTask<Object, Void, UtilStruct.BoolActionInfo>() {
			@Override
			protected UtilStruct.BoolActionInfo doInBackground(Object... params) {
				UtilStruct.BoolActionInfo actInfo = new UtilStruct.BoolActionInfo();
				try {
					Map<String, Object> hmHttpRet = ManagerHttp.sendGetAndParseData(ctx,
							Config2.HostNameServer + "/user/current", genVersionParams(), true);
					storeUserFromReply(ctx, hmHttpRet, actInfo);
					if (!actInfo.succeeded && hmHttpRet != null
							&& Tool.retrieveIntFromMap(hmHttpRet, "ErrCode", 0) == ErrCode_NotLogin) {
						UtilLocalStoredConfig.clearForLogout(ctx);
					}
				} catch (RuntimeException e) {
					Log.e(LogTag, "getUserInfoAsy failed", e);
					actInfo.succeeded = false;
					actInfo.err = e;
				}
				return actInfo;
			}

			@Override
			protected void onPostExecute(UtilStruct.BoolActionInfo actInfo) {
				if (callBack != null) {
					callBack.done(actInfo, actInfo.err);
				}
			}
		};
		at.execute();
	}

	/**
	 * Asks the server for the latest version in the background. When its VersionToCheck is greater
	 * than Config2.VersionToCheck, a confirm dialog offers to open DownloadUrl in the browser;
	 * otherwise (or on failure) nothing is shown. The callback, if any, gets a BoolActionInfo whose
	 * data is the reply, with succeeded telling whether a newer version exists.
	 */
	public static void checkAppLatestInBg(final Activity activity, final UtilStruct.AsyncCallBack callBack) {
		final Context ctx = activity.getApplicationContext();
		AsyncTask<Object, Void, UtilStruct.BoolActionInfo> at = new AsyncTask<Object, Void, UtilStruct.BoolActionInfo>() {
			@Override
			protected UtilStruct.BoolActionInfo doInBackground(Object... params) {
				UtilStruct.BoolActionInfo actInfo = new UtilStruct.BoolActionInfo();
				try {
					Map<String, Object> hmHttpRet = ManagerHttp.sendGetAndParseData(ctx,
							Config2.HostNameServer + "/app/latestVersion", genVersionParams(), true);
					actInfo.data = hmHttpRet;
					if (hmHttpRet != null && Boolean.TRUE.equals(hmHttpRet.get("success"))) {
						int latestVersion = Tool.retrieveIntFromMap(hmHttpRet, "VersionToCheck", 0);
						actInfo.succeeded = latestVersion > Config2.VersionToCheck;
					}
				} catch (RuntimeException e) {
					Log.e(LogTag, "checkAppLatestInBg failed", e);
					actInfo.err = e;
				}
				return actInfo;
			}

			@Override
			protected void onPostExecute(UtilStruct.BoolActionInfo actInfo) {
				if (actInfo.succeeded && !activity.isFinishing()) {
					@SuppressWarnings("unchecked")
					Map<String, Object> hmHttpRet = (Map<String, Object>) actInfo.data;
					Object url = hmHttpRet.get("DownloadUrl");
					final String downloadUrl = (url == null) ? null : url.toString();
					if (!Tool.isStringEmpty(downloadUrl)) {
						UtilUI.ShowMessageByDialogAndDoAfterOk(activity, null, R.string.liban_new_version_found,
								new UtilStruct.AsyncCallBack(null) {
									@Override
									public void done(Object obj, Exception e) {
										Util2.openBrowserInDevice(activity, downloadUrl);
									}
								});
					}
				}
				if (callBack != null) {
					callBack.done(actInfo, actInfo.err);
				}
			}
		};
		at.execute();
	}
}
