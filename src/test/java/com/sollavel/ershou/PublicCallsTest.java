/*
 * Exercises two server-backed calls against the test server: refreshing one thing into the local
 * database, and attaching things created on this device to the logged-in user. The helpers call
 * and put wrap ManagerHttp and ThingsSelfTest.putThing, so each test can seed server data and read
 * the replies as maps. Order matters in both tests. A thing must first be stored locally by the
 * grid fetch before getThing_sync can refresh it, and relating only succeeds after a login call.
 */
package com.sollavel.ershou;

import static com.sollavel.ershou.ThingsSelfTest.kv;
import static org.junit.Assert.*;

import android.app.Activity;

import com.sollavel.liban.ManagerHttp;
import com.sollavel.liban.Util2;

import jpitLibjv.UtilStruct.BoolActionInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PublicCallsTest extends AppTestBase {

	/**
	 * Builds the URL from the test server's base and turns the alternating key/value arguments
	 * into a parameter map. It then sends them as POST or GET, passing the trailing false
	 * unchanged to either ManagerHttp method.
	 */
	Map<String, Object> call(boolean post, String path, Object... kv) {
		String url = server.getBaseUrl() + path;
		HashMap<String, Object> p = kv(kv);
		return post ? ManagerHttp.sendPostAndParseData(app, url, p, false) : ManagerHttp.sendGetAndParseData(app, url, p, false);
	}

	/**
	 * Creates a thing on the server with the given fields and returns only its MgIdLong, in
	 * whatever type the reply carried.
	 */
	Object put(Object... kv) {
		return ThingsSelfTest.putThing(app, server.getBaseUrl(), kv(kv)).get("MgIdLong");
	}

	@Test
	public void getThingRefreshesTheLocalRowWithTypedValues() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Sets the expiry one day (86400 s) ahead, in seconds, so the thing is still live when the
		// grid fetch runs.
		long exp = System.currentTimeMillis() / 1000 + 86400;
		Object id = put("Title", "旧电脑", "ExpireTime", exp);
		// getThing_sync updates an existing local row, so the grid fetch stores it first
		assertEquals(1, DataAccessNetBackend3.getCoverSquare_thing_onePage(LAT, LON, 0, a).get("countNetGet"));
		// Deleting on the server after the local copy exists lets the later refresh show that it
		// copies IsDeleted=1 into the row. The DeviceId sent must be this device's.
		assertTrue((Boolean) call(true, "/thing/delete", "MgIdLong", id, "DeviceId", Util2.getAndroidUniqueID(app)).get("success"));

		BoolActionInfo r = DataAccessNetBackend3.getThing_sync(a, (Long) id);
		assertTrue(r.succeeded);
		DataAccessDB3 db = DataAccessDB3.getSingleton_2(app);
		// Passing true gives typed values, which is why the asserts below compare against Integer,
		// Double and Long.
		ArrayList<HashMap<String, Object>> rows = DataAccessDB3.getRowsWithTypeFromCursor(db.getThingAll(), true);
		assertEquals(1, rows.size());
		HashMap<String, Object> row = rows.get(0);
		assertEquals(id, row.get("MgIdLong"));
		assertEquals(Integer.valueOf(1), row.get("IsDeleted"));
		assertEquals(Double.valueOf(LAT), row.get("Latitude"));
		assertEquals(Long.valueOf(exp), row.get("ExpireTime"));
		assertEquals("旧电脑", row.get("Title"));
		assertEquals(":1:12:", row.get("TypePath"));
		assertEquals(DataAccessDB3.genGridCenterAsRegionIdForLoc(app, LON, LAT), row.get("gridCenterAsRegionId"));

		// An id that was never created yields succeeded false, with the server's error map in
		// r.data.
		r = DataAccessNetBackend3.getThing_sync(a, 42L);
		assertFalse(r.succeeded);
		assertEquals("没有找到", ((Map<?, ?>) r.data).get("ErrMsg"));
	}

	@Test
	public void relateDeviceThingsToTheLoggedInUser() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Object mine1 = put("Title", "甲");
		Object mine2 = put("Title", "乙");
		// This thing is created under a different DeviceId, so it must stay at UserId 0 after
		// relating.
		Object other = put("Title", "丙", "DeviceId", "other-device");

		// Before any login the call fails with ErrCode 300100 in r.data.
		BoolActionInfo r = UtilUISupport3.relateDeviceCreatedMbThingToUser(a);
		assertFalse(r.succeeded);
		assertEquals(300100, ((Map<?, ?>) r.data).get("ErrCode"));

		Map<?, ?> user = (Map<?, ?>) call(true, "/user/login", "Mobile", "13800000000", "Password", "pw").get("user");
		// Read through Number because the parsed reply may hold the id as either Integer or Long.
		long userId = ((Number) user.get("UserId")).longValue();
		r = UtilUISupport3.relateDeviceCreatedMbThingToUser(a);
		assertTrue(r.succeeded);
		assertEquals("有2条以前在这个设备创建的数据现在关联到了当前用户", r.message);
		// The check id == other compares references, which works because the array reuses the
		// exact objects returned by put.
		for (Object id : new Object[] {mine1, mine2, other}) {
			Map<?, ?> t = (Map<?, ?>) call(false, "/thing/get", "MgIdLong", id).get("thing");
			assertEquals(id == other ? 0 : userId, ((Number) t.get("UserId")).longValue());
		}
	}
}
