/*
 * Sends a title and a text as a plain-text share intent through a chooser, taking the pair from
 * string resources held in the static resId fields. Both public share methods resolve their two
 * strings on the calling activity and pass them to shareText.
 */
package com.sollavel.liban;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Sharing of the app's title and text. The string ids are static so that an app's subclass can
 * replace them in its static block; by default they point at liban's own share strings. The text
 * is handed to Android's share sheet (Intent.ACTION_SEND through a chooser), where the user picks
 * the chat app or the friend circle.
 */
public class UtilShare {
	static final String LogTag = UtilShare.class.getSimpleName();

	/**
	 * Public and not final, so they can be reassigned before a share call; each share resolves
	 * them anew.
	 */
	public static int resId_shareWeixinChatContent = R.string.shareWeixinChatContent;
	public static int resId_shareWeixinChatTitle = R.string.shareWeixinChatTitle;
	public static int resId_shareWeixinFriendCircleInfoMessage = R.string.shareWeixinFriendCircleInfoMessage;
	public static int resId_shareWeixinFriendCircleTitle = R.string.shareWeixinFriendCircleTitle;

	/**
	 * Run once at application start. The share sheet needs no registration, so this only logs.
	 */
	public void initInApp_onCreate() {
		Log.d(LogTag, "initInApp_onCreate: sharing goes through Android's share sheet");
	}

	/**
	 * Shares the chat title and content.
	 */
	public void shareToWeixinChat(Activity activity) {
		shareText(activity, activity.getString(resId_shareWeixinChatTitle),
				activity.getString(resId_shareWeixinChatContent));
	}

	/**
	 * Shares the friend circle title and message.
	 */
	public void shareToWeixinFriendCircle(Activity activity) {
		shareText(activity, activity.getString(resId_shareWeixinFriendCircleTitle),
				activity.getString(resId_shareWeixinFriendCircleInfoMessage));
	}

	/**
	 * The title serves both as the subject extra and as the chooser's heading.
	 */
	void shareText(Activity activity, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// text/plain limits the chooser to apps that accept shared text.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
