package com.sollavel.liban;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import jpitLibjv.Tool;
import jpitLibjv.UtilStruct;

/**
 * The user's page: log in with mobile and password through the server, see who is logged in, log
 * out.
 */
public class ActivityUserHome extends Activity {
	static final String LogTag = ActivityUserHome.class.getSimpleName();

	TextView tvUserState;
	EditText etMobile, etPassword;
	Button btnLogin, btnLogout;
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home);

		tvUserState = (TextView) findViewById(R.id.tvUserState);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogout = (Button) findViewById(R.id.btnLogout);

		showUserState();
	}

	@Override
	protected void onDestroy() {
		closeProgressDialog();
		super.onDestroy();
	}

	/**
	 * "已登录: <mobile>" when a logged-in user is stored, else "未登录".
	 */
	void showUserState() {
		Model2.LocalUserInfo userInfo = UtilLocalStoredConfig.getUserInfo(this);
		if (userInfo != null && userInfo.loginState != 0) {
			tvUserState.setText(getString(R.string.liban_logged_in_as, userInfo.Mobile));
		} else {
			tvUserState.setText(R.string.liban_not_logged_in);
		}
	}

	public void onBtnClick(View v) {
		UtilUI.hideKeyboard(this);
		int id = v.getId();
		if (id == R.id.btnLogin) {
			doLogin();
		} else if (id == R.id.btnLogout) {
			doLogout();
		}
	}

	void doLogin() {
		final String mobile = etMobile.getText().toString().trim();
		final String password = etPassword.getText().toString();
		if (Tool.isStringEmpty(mobile) || Tool.isStringEmpty(password)) {
			UtilUI.ShowMessageByDialog(this, getString(R.string.liban_input_mobile_password));
			return;
		}
		AsyncTask<Object, Void, UtilStruct.BoolActionInfo> at = new AsyncTask<Object, Void, UtilStruct.BoolActionInfo>() {
			@Override
			protected void onPreExecute() {
				setButtonsEnableState(false);
				showProgressDialog();
			}

			@Override
			protected UtilStruct.BoolActionInfo doInBackground(Object... params) {
				UtilStruct.BoolActionInfo actInfo = new UtilStruct.BoolActionInfo();
				Map<String, Object> mapParams = BusinessUtil.genVersionParams();
				mapParams.put("Mobile", mobile);
				mapParams.put("Password", password);
				try {
					Map<String, Object> hmHttpRet = ManagerHttp.sendPostAndParseData(ActivityUserHome.this,
							Config2.HostNameServer + "/user/login", mapParams, true);
					BusinessUtil.storeUserFromReply(ActivityUserHome.this, hmHttpRet, actInfo);
				} catch (RuntimeException e) {
					Log.e(LogTag, "login failed", e);
					actInfo.err = e;
				}
				return actInfo;
			}

			@Override
			protected void onPostExecute(UtilStruct.BoolActionInfo actInfo) {
				setButtonsEnableState(true);
				closeProgressDialog();
				if (actInfo.succeeded) {
					etPassword.setText("");
					showUserState();
				} else {
					BusinessUtil.showActionErrResult(ActivityUserHome.this, actInfo, null, null);
				}
			}

			@Override
			protected void onCancelled() {
				setButtonsEnableState(true);
				closeProgressDialog();
				super.onCancelled();
			}
		};
		at.execute();
	}

	/**
	 * Tells the server, then marks the local user as logged out whatever the server answered.
	 */
	void doLogout() {
		AsyncTask<Object, Void, UtilStruct.BoolActionInfo> at = new AsyncTask<Object, Void, UtilStruct.BoolActionInfo>() {
			@Override
			protected void onPreExecute() {
				setButtonsEnableState(false);
				showProgressDialog();
			}

			@Override
			protected UtilStruct.BoolActionInfo doInBackground(Object... params) {
				UtilStruct.BoolActionInfo actInfo = new UtilStruct.BoolActionInfo();
				try {
					Map<String, Object> hmHttpRet = ManagerHttp.sendPostAndParseData(ActivityUserHome.this,
							Config2.HostNameServer + "/user/logout", BusinessUtil.genVersionParams(), true);
					actInfo.succeeded = hmHttpRet != null && Boolean.TRUE.equals(hmHttpRet.get("success"));
					actInfo.data = hmHttpRet;
				} catch (RuntimeException e) {
					Log.e(LogTag, "logout request failed", e);
					actInfo.err = e;
				}
				UtilLocalStoredConfig.clearForLogout(ActivityUserHome.this);
				return actInfo;
			}

			@Override
			protected void onPostExecute(UtilStruct.BoolActionInfo actInfo) {
				setButtonsEnableState(true);
				closeProgressDialog();
				showUserState();
			}

			@Override
			protected void onCancelled() {
				setButtonsEnableState(true);
				closeProgressDialog();
				super.onCancelled();
			}
		};
		at.execute();
	}

	void setButtonsEnableState(boolean enabled) {
		btnLogin.setEnabled(enabled);
		btnLogout.setEnabled(enabled);
	}

	void showProgressDialog() {
		closeProgressDialog();
		mProgressDialog = UtilUI.showProgressDialog(this);
	}

	void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
