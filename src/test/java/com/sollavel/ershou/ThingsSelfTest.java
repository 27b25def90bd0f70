/*
 * Robolectric tests of ActivityThingsSelf, the screen that lists the things this device has
 * published. Each test first puts things on the test server over ManagerHttp, as a client would,
 * and then opens the screen. The tests check paging and the empty hint, the row buttons (modify,
 * set expire, delete), the results that come back from the edit screen, and recreation. They also
 * check how a missing server session and a failed reply are handled. kv, putThing, list and title
 * are static so that UserHomeTest can reuse them.
 */
package com.sollavel.ershou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollavel.liban.ManagerHttp;
import com.sollavel.liban.Model2;
import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilLocalStoredConfig;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

public class ThingsSelfTest extends AppTestBase {

	/**
	 * Builds a map from alternating key and value arguments: kv("Title", "a", "DeviceId", "d")
	 * gives {Title=a, DeviceId=d}. Keys must be Strings, a repeated key keeps its last value, and
	 * an odd count throws ArrayIndexOutOfBoundsException at the last key.
	 */
	static HashMap<String, Object> kv(Object... kv) {
		HashMap<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Inserts a thing on the server as a client does, for this device unless given; returns the thing. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> putThing(Context app, String baseUrl, Map<String, Object> given) {
		// The defaults are this device's id, type "1:12", the test position, and an expiry one day
		// (86400 s) ahead in epoch seconds. given is applied afterwards, so its keys replace
		// these.
		HashMap<String, Object> p = kv("DeviceId", Util2.getAndroidUniqueID(app), "TypeStr", "1:12", "Longitude", LON,
				"Latitude", LAT, "ExpireTime", System.currentTimeMillis() / 1000 + 86400);
		p.putAll(given);
		// The reply's "thing" is the stored thing, including the MgIdLong that later lookups use.
		return (Map<String, Object>) ManagerHttp.sendPostAndParseData(app, baseUrl + "/thing/insert", p, false).get("thing");
	}

	Map<String, Object> put(String title) {
		return putThing(app, server.getBaseUrl(), kv("Title", title));
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> serverThing(Object id) {
		// Reads the stored thing back by MgIdLong, so a test can check what the server kept rather
		// than what the screen shows.
		return (Map<String, Object>) ManagerHttp.sendGetAndParseData(app, server.getBaseUrl() + "/thing/get", kv("MgIdLong", id), false).get("thing");
	}

	static ListView list(ActivityThingsSelf a) {
		return a.findViewById(R.id.listView1);
	}

	static View row(ActivityThingsSelf a, int i) {
		// getChildAt counts only the rows that are laid out, so i is a visible row and not an
		// adapter position.
		return list(a).getChildAt(i);
	}

	static String title(ActivityThingsSelf a, int i) {
		return ((TextView) row(a, i).findViewById(R.id.tvTitle)).getText().toString();
	}

	@Test
	public void listsOwnThingsTwentyAPageWithEmptyHint() {
		// This is opened before any thing exists, so the hint shows and there is no load-more
		// button.
		ActivityThingsSelf empty = open(ActivityThingsSelf.class, null);
		TextView hint = empty.findViewById(R.id.etDebugMsg);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("您尚未发布过物品。可以新发布一个。", hint.getText().toString());
		assertEquals(View.GONE, empty.findViewById(R.id.btnLoadMore).getVisibility());

		// 21 things is one more than a page of 20, so exactly one is left for load more.
		for (int i = 0; i < 21; i++) put("物品" + i);
		// This thing is another device's, so it must not be listed: 20 rows, not 21.
		putThing(app, server.getBaseUrl(), kv("Title", "别人的", "DeviceId", "other-device"));
		ActivityThingsSelf a = open(ActivityThingsSelf.class, null);
		assertEquals(20, list(a).getAdapter().getCount());
		// The list is newest first, so the last thing put, 物品20, is on top.
		assertEquals("物品20", title(a, 0));
		assertEquals(View.GONE, a.findViewById(R.id.etDebugMsg).getVisibility());
		click(a, R.id.btnLoadMore);
		assertEquals(21, list(a).getAdapter().getCount());
		// Position 20 is read from the adapter because row 20 may not be laid out as a child view.
		assertEquals("物品0", ((Map<?, ?>) list(a).getAdapter().getItem(20)).get("Title"));
		assertEquals(View.GONE, a.findViewById(R.id.btnLoadMore).getVisibility());
	}

	@Test
	public void rowButtonsModifyExpireAndDelete() {
		Map<String, Object> older = put("旧台灯");
		Map<String, Object> newer = put("旧电脑");
		// Newest first: row 0 is 旧电脑 and row 1 is 旧台灯.
		ActivityThingsSelf a = open(ActivityThingsSelf.class, null);

		row(a, 0).findViewById(R.id.btnModify).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ActivityThing.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("update", started.intent.getStringExtra("EditType"));
		// Modify hands the row's thing over in Global3.ParamToActivity_HashMapThing.
		assertEquals("旧电脑", Global3.ParamToActivity_HashMapThing.get("Title"));

		View r0 = row(a, 0);
		assertEquals("未过期", ((TextView) r0.findViewById(R.id.tvExpireState)).getText().toString());
		r0.findViewById(R.id.btnSetExpire).performClick();
		settle();
		assertEquals("物品已设为过期。", dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming the dialog must leave the list open; the row then shows 已过期 and loses its
		// set-expire button.
		assertFalse(a.isFinishing());
		assertEquals("已过期", ((TextView) row(a, 0).findViewById(R.id.tvExpireState)).getText().toString());
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.btnSetExpire).getVisibility());
		long exp = ((Number) serverThing(newer.get("MgIdLong")).get("ExpireTime")).longValue();
		// The server now holds an expiry at or before now, in seconds.
		assertTrue(exp <= System.currentTimeMillis() / 1000);

		// Row 1 is the older thing, 旧台灯.
		row(a, 1).findViewById(R.id.btnDelete).performClick();
		settle();
		assertEquals("确定要删除这个物品吗？", dialogMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("旧电脑", title(a, 0));
		// On the server, deletion sets a flag: the thing can still be read, with IsDeleted 1.
		assertEquals(1, serverThing(older.get("MgIdLong")).get("IsDeleted"));
	}

	@Test
	public void editScreenResultsAndRecreation() {
		Map<String, Object> first = put("旧台灯");
		ActivityController<ActivityThingsSelf> c = launch(ActivityThingsSelf.class, null);
		ActivityThingsSelf a = c.get();
		click(a, R.id.btnCreate);
		Intent create = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("new", create.getStringExtra("EditType"));
		// The edit screen's result travels in Global3.ParamBetweenActivity_Thing; here it is a
		// thing put on the server directly.
		Global3.ParamBetweenActivity_Thing = put("新自行车");
		// With result 12010 the new thing shows on top, giving two rows.
		shadowOf(a).receiveResult(create, 12010, new Intent());
		settle();
		assertEquals(2, list(a).getAdapter().getCount());
		assertEquals("新自行车", title(a, 0));

		// Both rows and their order must survive recreation.
		c.recreate();
		settle();
		a = c.get();
		assertEquals(2, list(a).getAdapter().getCount());
		assertEquals("新自行车", title(a, 0));
		assertEquals("旧台灯", title(a, 1));

		row(a, 1).findViewById(R.id.btnModify).performClick();
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		// Result 12012 carrying 旧台灯's MgIdLong takes that row off, leaving only 新自行车.
		shadowOf(a).receiveResult(edit, 12012, new Intent().putExtra("MgIdLong", (Long) first.get("MgIdLong")));
		settle();
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("新自行车", title(a, 0));
	}

	@Test
	public void serverWithoutSessionLogsTheUserOut() {
		Model2.LocalUserInfo u = new Model2.LocalUserInfo();
		u.UserId = 1000;
		u.Mobile = "13800000000";
		u.loginState = 1;
		// A user stored as logged in and saved just now, so it is in session locally.
		u.saveTimeInMilliSec = System.currentTimeMillis();
		UtilLocalStoredConfig.setUserInfo(app, u);
		assertNotNull(UtilLocalStoredConfig.getUserInfo(app));
		// The server has no session for this user, so opening the list sets loginState to 0 and
		// shows 未登录.
		open(ActivityThingsSelf.class, null);
		assertEquals(0, UtilLocalStoredConfig.getUserInfo(app).loginState);
		assertEquals("未登录", dialogMessage());
	}

	@Test
	public void failedReplyWithoutErrMsgIsShownAsAnError() throws Exception {
		// With only this reply served, a failure without an errMsg must fall back to the generic
		// network or server error text, and the list stays empty.
		serveOnly("{\"success\":false}");
		ActivityThingsSelf a = open(ActivityThingsSelf.class, null);
		assertEquals(a.getString(R.string.liban_net_or_server_error), dialogMessage());
		assertEquals(0, list(a).getAdapter().getCount());
	}
}
