/*
 * Opens the support screen from home and checks that each share button starts a chooser. The
 * chooser must wrap an ACTION_SEND intent whose subject and text are the matching app strings.
 */
package com.sollavel.ershou;

import static org.junit.Assert.*;

import android.content.Intent;

import com.sollavel.liban.ActivitySupportUs;

import org.junit.Test;

public class SupportUsTest extends AppTestBase {

	@Test
	public void shareHandsTheAppStringsToTheShareSheet() {
		ActivityHome home = open(ActivityHome.class, null);
		click(home, R.id.btnSupportUs);
		ActivitySupportUs s = open(ActivitySupportUs.class, nextStarted(home));
		// Each row holds the button id, the expected subject string and the expected text string.
		int[][] cases = {
				{R.id.btnShareWeixinChat, R.string.shareWeixinChatTitle_es, R.string.shareWeixinChatContent_es},
				{R.id.btnShareWeixinFriendCircle, R.string.shareWeixinFriendCircleTitle_es,
						R.string.shareWeixinFriendCircleInfoMessage_es},
		};
		for (int[] c : cases) {
			click(s, c[0]);
			Intent chooser = nextStarted(s);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser carries the actual send intent as its EXTRA_INTENT.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(s.getString(c[1]), send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(s.getString(c[2]), send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}
}
