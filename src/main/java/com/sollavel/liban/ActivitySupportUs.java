package com.sollavel.liban;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Asks the user to share the app, to a chat or to the friend circle. The caller hands the share
 * helper (with its string ids) over in ParamUtilShare before starting this screen.
 */
public class ActivitySupportUs extends Activity {
	public static UtilShare ParamUtilShare;

	UtilShare mUtilShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_us);
		mUtilShare = ParamUtilShare;
		if (mUtilShare == null) {
			mUtilShare = new UtilShare();
		}
	}

	public void onBtnClick(View v) {
		int id = v.getId();
		if (id == R.id.btnShareWeixinChat) {
			mUtilShare.shareToWeixinChat(this);
		} else if (id == R.id.btnShareWeixinFriendCircle) {
			mUtilShare.shareToWeixinFriendCircle(this);
		}
	}
}
