/*
 * Tests ActivityThing in the mode chosen by its EditType extra: "new" publishes, "read" shows a
 * thing read-only, and "update" allows modify, expire and delete. The thing goes in through the
 * static Global3.ParamToActivity_HashMapThing. A save reports back through
 * Global3.ParamBetweenActivity_Thing, the result code and a dialog. The helpers create things on
 * the test server, cache the server copy locally and read both back, so each test can compare the
 * server, the local row and the screen.
 */
package com.sollavel.ershou;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sollavel.liban.ActivityLocationBd;
import com.sollavel.liban.ActivityWebPage;
import com.sollavel.liban.ManagerHttp;
import com.sollavel.liban.Model2;
import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilLocalStoredConfig;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ThingTest extends AppTestBase {

	/**
	 * The static must be set before open, because the activity reads it while starting; the read
	 * test shows it is cleared after opening.
	 */
	ActivityThing openThing(String editType, Map<String, Object> thing) {
		Global3.ParamToActivity_HashMapThing = thing;
		return open(ActivityThing.class, new Intent(app, ActivityThing.class).putExtra("EditType", editType));
	}

	static String text(TextView v) {
		return v.getText().toString();
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> call(String path, Map<String, Object> params) {
		Map<String, Object> ret = ManagerHttp.sendPostAndParseData(app, server.getBaseUrl() + path, params, false);
		assertEquals(ret.toString(), Boolean.TRUE, ret.get("success"));
		return ret;
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> serverThing(long id) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("MgIdLong", id);
		return (Map<String, Object>) call("/thing/get", p).get("thing");
	}

	/**
	 * Scans every local Thing row and returns null when none has the id, which the delete test
	 * relies on.
	 */
	Map<String, Object> localRow(long id) {
		for (Map<String, Object> row : DataAccessDB3.getRowsWithTypeFromCursor(DataAccessDB3.getSingleton_2(app).getThingAll(), true)) {
			if (((Number) row.get("MgIdLong")).longValue() == id) return row;
		}
		return null;
	}

	/** A thing on the server created by deviceId and cached locally, as search or the own list hand it over. */
	@SuppressWarnings("unchecked")
	Map<String, Object> seed(String deviceId) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("DeviceId", deviceId);
		p.put("Title", "旧笔记本");
		p.put("TypeStr", "1:12");
		// Prices are in hundredths: 125000 shows as "1250" in the read form. The expiry a week
		// ahead keeps the thing live.
		p.put("Price", 125000);
		p.put("OldLevel", 8);
		p.put("ExpireTime", System.currentTimeMillis() / 1000 + 7 * 86400);
		p.put("Province", "北京市");
		p.put("City", "北京市");
		p.put("District", "东城区");
		p.put("Latitude", 39.95);
		p.put("Longitude", 116.42);
		p.put("RelateWay", "13900001111");
		p.put("DetailUrl", "http://example.com/item");
		p.put("SeeTimeDesc", "周末");
		p.put("SaleRent", 0);
		Map<String, Object> t = (Map<String, Object>) call("/thing/insert", p).get("thing");
		// Caches the server's full copy under region "r" rather than the insert reply, so the
		// local row holds every stored field.
		DataAccessDB3.getSingleton_2(app).insertThing(serverThing(((Number) t.get("MgIdLong")).longValue()), "r", true);
		return t;
	}

	/**
	 * With no argument the thing belongs to this device, so update mode accepts changes.
	 */
	Map<String, Object> seed() {
		return seed(Util2.getAndroidUniqueID(app));
	}

	static long id(Map<String, Object> t) {
		return ((Number) t.get("MgIdLong")).longValue();
	}

	@Test
	public void publishPrefillsFormAndSavesThing() {
		// Stores a logged-in local user; its RelateWay prefills the contact field of the new form.
		Model2.LocalUserInfo u = new Model2.LocalUserInfo();
		u.UserId = 1001;
		u.Mobile = "13800000000";
		u.RelateWay = "微信 abc";
		u.loginState = 1;
		u.saveTimeInMilliSec = System.currentTimeMillis();
		UtilLocalStoredConfig.setUserInfo(app, u);
		ActivityThing a = openThing("new", null);
		assertEquals("北京市/北京市/东城区", text(a.etProvince) + "/" + text(a.etCity) + "/" + text(a.etDistrict));
		assertEquals(LAT, a.mMarkerThing.getPosition().latitude, 1e-9);
		assertEquals(LON, a.mMarkerThing.getPosition().longitude, 1e-9);
		assertEquals("微信 abc", text(a.etRelateWay));
		assertEquals(View.GONE, a.btnDelete.getVisibility());
		fill(a, 0);
		a.rbRent.performClick();
		click(a, R.id.btnModify);

		// Result 12010 is set while the success dialog is still open. The activity only finishes
		// after the positive button.
		assertEquals(12010, shadowOf(a).getResultCode());
		String msg = dialogMessage();
		assertTrue(msg, msg.startsWith(a.getString(R.string.create_thing_succeed)));
		// The not-matching note appears here but is absent after the update test's save.
		assertTrue(msg, msg.contains(a.getString(R.string.thingFeatures_notMatch_searchSetting)));
		// The saved thing's id comes from ParamBetweenActivity_Thing, where the activity leaves
		// the saved map.
		long id = id(Global3.ParamBetweenActivity_Thing);
		Map<String, Object> s = serverThing(id);
		assertEquals("旧笔记本", s.get("Title"));
		assertEquals(Arrays.asList("1", "12"), s.get("Types"));
		assertEquals(1250, ((Number) s.get("Price")).intValue());
		assertEquals(8, s.get("OldLevel"));
		assertEquals(1, s.get("SaleRent"));
		assertEquals("微信 abc", s.get("RelateWay"));
		assertEquals("东城区", s.get("District"));
		assertEquals(LAT, (Double) s.get("Latitude"), 1e-9);
		assertEquals(Util2.getAndroidUniqueID(app), s.get("DeviceId"));
		Map<String, Object> row = localRow(id);
		assertEquals("旧笔记本", row.get("Title"));
		assertEquals(":1:12:", row.get("TypePath"));
		clickDialog(BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void publishRefusesIncompleteFormAndFailedSave() {
		ActivityThing a = openThing("new", null);
		a.etProvince.setText("");
		a.etCity.setText("");
		click(a, R.id.btnModify);
		// All missing-field messages are gathered into etInfoMsg in one pass. No location message
		// appears because the new form already places the marker.
		String info = text(a.etInfoMsg);
		for (String m : new String[] {"请设置物品名称", "请设置类型", "请填写价格", "请设置新旧程度", "请设置过期时间",
				"请填写所在省份", "请填写所在市", "请填写联系方式", "请填写看货时间说明"}) {
			assertTrue(m, info.contains(m));
		}
		assertFalse(info.contains("请设置看货地点"));

		// After fill(a, -1) the only complaint left is the past expiry, which pickExpiry(a, 1)
		// then clears.
		fill(a, -1);
		a.etProvince.setText("北京市");
		a.etCity.setText("北京市");
		a.etRelateWay.setText("13800000000");
		click(a, R.id.btnModify);
		assertEquals("过期时间不能是过去", text(a.etInfoMsg).trim());

		pickExpiry(a, 1);
		a.etPrice.setText(".");
		click(a, R.id.btnModify);
		assertEquals("请填写正确的价格", text(a.etInfoMsg).trim());
		a.etPrice.setText("12.5");
		// With the server stopped the save fails. The network error text shows, the result stays
		// canceled, and nothing is handed over or cached locally.
		server.stop();
		click(a, R.id.btnModify);
		assertEquals(a.getString(R.string.liban_net_or_server_error), text(a.etInfoMsg));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertFalse(a.isFinishing());
		assertNull(Global3.ParamBetweenActivity_Thing);
		assertTrue(DataAccessDB3.getRowsWithTypeFromCursor(DataAccessDB3.getSingleton_2(app).getThingAll(), true).isEmpty());
	}

	@Test
	public void readShowsThingReadOnlyWithDialAndWebPage() {
		Map<String, Object> t = seed();
		ActivityThing a = openThing("read", t);
		// Opening consumes the static hand-over and clears it.
		assertNull(Global3.ParamToActivity_HashMapThing);
		assertEquals("旧笔记本", text(a.etTitle));
		assertEquals("1250", text(a.etPrice));
		assertTrue(text(a.btnType).endsWith("笔记本电脑"));
		assertEquals(Const3.OldLevel_descrptions[2], text(a.btnOldLevel));
		assertEquals(a.getString(R.string.see_location), text(a.btnModifyLocation));
		assertFalse(a.etTitle.isEnabled());
		assertFalse(a.btnType.isEnabled());
		assertEquals(View.GONE, a.btnModify.getVisibility());
		assertEquals(View.GONE, a.btnDelete.getVisibility());
		assertEquals(View.GONE, a.btnSetExpire.getVisibility());
		assertEquals(39.95, a.mMarkerThing.getPosition().latitude, 1e-9);

		click(a, R.id.btnDial);
		Intent dial = nextStarted(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900001111", dial.getDataString());
		click(a, R.id.btnSeeWebpage);
		Intent web = nextStarted(a);
		assertEquals(ActivityWebPage.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.com/item", web.getStringExtra("url"));
		click(a, R.id.btnModifyLocation);
		Intent map = nextStarted(a);
		assertEquals(ActivityLocationBd.class.getName(), map.getComponent().getClassName());
		assertEquals("show", map.getStringExtra("Action"));
		assertEquals(39.95, map.getDoubleExtra("Latitude", 0), 1e-9);
		// In read mode a result from the map screen with other coordinates leaves the marker where
		// it was.
		shadowOf(a).receiveResult(map, 101, new Intent().putExtra("Latitude", 31.23).putExtra("Longitude", 121.47));
		settle();
		assertEquals(39.95, a.mMarkerThing.getPosition().latitude, 1e-9);
	}

	@Test
	public void updateSavesChangesOnServerAndLocally() {
		long id = id(seed());
		ActivityThing a = openThing("update", serverThing(id));
		// For this device's own thing, update mode hides dialing and shows set-expire.
		assertEquals(View.GONE, a.btnDial.getVisibility());
		assertEquals(View.VISIBLE, a.btnSetExpire.getVisibility());
		a.etTitle.setText("新标题");
		a.etPrice.setText("99");
		click(a, R.id.btnModify);
		assertEquals(12011, shadowOf(a).getResultCode());
		String msg = dialogMessage();
		assertTrue(msg, msg.startsWith(a.getString(R.string.update_thing_succeed)));
		assertFalse(msg, msg.contains(a.getString(R.string.thingFeatures_notMatch_searchSetting)));
		assertEquals("新标题", serverThing(id).get("Title"));
		// The "99" entered is stored as 9900 hundredths.
		assertEquals(9900, ((Number) serverThing(id).get("Price")).intValue());
		assertEquals("新标题", localRow(id).get("Title"));
		assertEquals(id, id(Global3.ParamBetweenActivity_Thing));
		clickDialog(BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void setExpireEndsThingAndHidesTheButton() {
		long id = id(seed());
		ActivityThing a = openThing("update", serverThing(id));
		click(a, R.id.btnSetExpire);
		assertEquals(12013, shadowOf(a).getResultCode());
		assertEquals(a.getString(R.string.setThingExpireTime_succeed), dialogMessage());
		long now = System.currentTimeMillis() / 1000;
		// Setting the expiry puts ExpireTime in the past, and the local row receives the same
		// value.
		assertTrue(((Number) serverThing(id).get("ExpireTime")).longValue() < now);
		assertEquals(((Number) serverThing(id).get("ExpireTime")).longValue(), ((Number) localRow(id).get("ExpireTime")).longValue());
		// Reopened with the returned thing, which has already expired, so set-expire is hidden.
		ActivityThing b = openThing("update", Global3.ParamBetweenActivity_Thing);
		assertEquals(View.GONE, b.btnSetExpire.getVisibility());
	}

	@Test
	public void deleteAsksThenRemovesThingEverywhere() {
		long id = id(seed());
		ActivityThing a = openThing("update", serverThing(id));
		click(a, R.id.btnDelete);
		assertEquals(a.getString(R.string.confirm_delete), dialogMessage());
		// Declining the confirmation leaves the thing undeleted and the result canceled.
		clickDialog(BUTTON_NEGATIVE);
		assertEquals(0, serverThing(id).get("IsDeleted"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

		click(a, R.id.btnDelete);
		clickDialog(BUTTON_POSITIVE);
		assertEquals(12012, shadowOf(a).getResultCode());
		// The result intent carries the deleted MgIdLong, and the local row is gone.
		assertEquals(id, shadowOf(a).getResultIntent().getLongExtra("MgIdLong", 0));
		assertEquals(1, serverThing(id).get("IsDeleted"));
		assertNull(localRow(id));
		assertEquals(a.getString(R.string.delete_thing_succeed), dialogMessage());
		clickDialog(BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void changesToAnotherDevicesThingAreRefused() {
		// The thing belongs to another device, so every action is refused with the no-permission
		// message and nothing changes anywhere.
		long id = id(seed("another-device"));
		for (int btn : new int[] {R.id.btnModify, R.id.btnSetExpire, R.id.btnDelete}) {
			ActivityThing a = openThing("update", serverThing(id));
			a.etTitle.setText("新标题");
			click(a, btn);
			// Delete only reaches the server after the confirmation is accepted.
			if (btn == R.id.btnDelete) clickDialog(BUTTON_POSITIVE);
			assertEquals("没有权限修改这个物品", text(a.etInfoMsg));
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
			assertFalse(a.isFinishing());
		}
		Map<String, Object> s = serverThing(id);
		assertEquals("旧笔记本", s.get("Title"));
		assertEquals(0, s.get("IsDeleted"));
		assertEquals("旧笔记本", localRow(id).get("Title"));
	}

	@Test
	public void agreementNoticeDeclineLeavesAndAgreeIsKept() {
		ActivityThing a = openThing("new", null);
		assertEquals(View.VISIBLE, a.llPageNotice.getVisibility());
		click(a, R.id.btnSayNo);
		// Declining the notice finishes with result 10.
		assertEquals(10, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());

		ActivityThing b = openThing("new", null);
		assertEquals(View.VISIBLE, b.llPageNotice.getVisibility());
		click(b, R.id.btnSayYes);
		assertEquals(View.GONE, b.llPageNotice.getVisibility());
		assertFalse(b.isFinishing());
		// Agreeing is remembered, so a later new form opens without the notice.
		assertEquals(View.GONE, openThing("new", null).llPageNotice.getVisibility());
	}
}
