/*
 * Checks that three filters on things agree for every search setting. These are the local query
 * behind Business3.doSearchThing_JustLocal, the in-memory
 * Business3.checkThingAttrCompatibleToSearchSetting, and the server page stored by
 * getCoverSquare_thing_onePage. One thing per case is created on the server and cached locally.
 * Each setting is then applied in turn and the ids it finds locally are recorded. Finally the
 * local tables are cleared and refilled from the server under the same setting, and they must
 * yield the same id set.
 */
package com.sollavel.ershou;

import static com.sollavel.ershou.ThingsSelfTest.kv;
import static org.junit.Assert.*;

import android.app.Activity;

import jpitLibjv.Tool;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchFilterRuleTest extends AppTestBase {

	/**
	 * Starts from a fresh setting with both price bounds at -1 and copies only the case's keys
	 * onto it before storing it. This way no field from an earlier case leaks into the next one.
	 */
	void useSetting(Map<String, Object> change) {
		UtilStruct3.SearchSetting_thing ss = new UtilStruct3.SearchSetting_thing();
		ss.PriceMin = -1;
		ss.PriceMax = -1;
		Tool.convertMapToStruct(change, ss);
		UtilLocalStoredConfig3.set_SearchSetting_thing(app, ss);
	}

	@SuppressWarnings("unchecked")
	static Set<Object> ids(Object rows) {
		Set<Object> s = new HashSet<>();
		for (Map<String, Object> r : (List<Map<String, Object>>) rows) s.add(r.get("MgIdLong"));
		return s;
	}

	/** Each setting is tried on every case's thing: local SQL, Business3's check and the server agree. */
	@Test
	@SuppressWarnings("unchecked")
	public void localQueryCompatibilityCheckAndServerAgree() {
		// e is ten days (864000 s) ahead and is every thing's default ExpireTime. The expiry cases
		// move their own thing by 100 or 200 seconds from it.
		long now = System.currentTimeMillis() / 1000, e = now + 864000;
		// Each row holds the setting fields, the overrides for that case's own thing, and whether
		// that thing must match. For example, PriceMin 5000 with IncludePriceMin 1 matches Price
		// 5000, while PriceMin 0 without the flag excludes Price 0. Bounds are therefore exclusive
		// unless their Include flag is 1.
		Object[][] cases = {
				{kv("TypePath", "1:12"), kv(), true},
				{kv("TypePath", "2"), kv("TypeStr", "1:12"), false},
				{kv("Title", "电脑"), kv("Title", "旧手机"), false},
				{kv("keyword", "联想"), kv("KeywordStr", "戴尔 笔记本"), false},
				{kv("SaleRent", 1), kv("SaleRent", 1), true},
				{kv("PriceMin", 5000, "IncludePriceMin", 1), kv("Price", 5000), true},
				{kv("PriceMin", 0), kv("Price", 0), false},
				{kv("PriceMax", 20000, "IncludePriceMax", 1), kv("Price", 20000), true},
				{kv("PriceMax", 15000), kv("Price", 15000), false},
				{kv("OldLevelMin", 4, "IncludeOldLevelMin", 1), kv("OldLevel", 4), true},
				{kv("OldLevelMin", 2), kv("OldLevel", 2), false},
				{kv("OldLevelMax", 1), kv("OldLevel", 1), false},
				{kv("OldLevelMax", 5, "IncludeOldLevelMax", 1), kv("OldLevel", 5), true},
				{kv("onlyHaveInvoice", 1), kv("IfHaveInvoice", 1), true},
				{kv("onlyHaveOriginBox", 1), kv("IfHaveOriginBox", 1), true},
				{kv("ExpireTimeMin", e + 100, "IncludeExpireTimeMin", 1), kv("ExpireTime", e + 100), true},
				{kv("ExpireTimeMin", e + 200), kv("ExpireTime", e + 200), false},
				{kv("ExpireTimeMax", e - 100, "IncludeExpireTimeMax", 1), kv("ExpireTime", e - 100), true},
				{kv("ExpireTimeMax", e - 200), kv("ExpireTime", e - 200), false},
				{kv("onlyNotExpire", 1), kv("ExpireTime", now - 86400), false},
		};
		DataAccessDB3 db = DataAccessDB3.getSingleton_2(app);
		String regionId = DataAccessDB3.genGridCenterAsRegionIdForLoc(app, LON, LAT);
		List<Map<String, Object>> things = new ArrayList<>();
		for (int i = 0; i < cases.length; i++) {
			// Gives each thing a longitude offset of i*1e-5, so the positions differ while all
			// rows are inserted under the single regionId computed for LON, LAT.
			Map<String, Object> p = kv("Title", "旧电脑", "KeywordStr", "联想 笔记本", "SaleRent", 0, "Price", 10000,
					"OldLevel", 3, "ExpireTime", e, "Longitude", LON + i * 1e-5);
			p.putAll((Map<String, Object>) cases[i][1]);
			Map<String, Object> t = ThingsSelfTest.putThing(app, server.getBaseUrl(), p);
			db.insertThing(t, regionId, true);
			things.add(t);
		}
		List<Set<Object>> local = new ArrayList<>();
		for (int i = 0; i < cases.length; i++) {
			useSetting((Map<String, Object>) cases[i][0]);
			Set<Object> found = ids(Business3.doSearchThing_JustLocal(app, LAT, LON).get("Thing"));
			// Every thing must agree between the query and the check, not only the case's own. The
			// default things thus also test each filter against rows it should keep or drop.
			for (Map<String, Object> t : things) {
				assertEquals("case " + i + " thing " + t.get("Title") + t.get("MgIdLong"),
						found.contains(t.get("MgIdLong")), Business3.checkThingAttrCompatibleToSearchSetting(app, t));
			}
			// cases[i][2] is a boxed Boolean, compared by equals with the autoboxed contains
			// result.
			assertEquals("case " + i, cases[i][2], found.contains(things.get(i).get("MgIdLong")));
			local.add(found);
		}
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		for (int i = 0; i < cases.length; i++) {
			useSetting((Map<String, Object>) cases[i][0]);
			// Clearing first means the ids read afterwards come only from the server page fetched
			// under the current setting.
			db.clearAllTables_thing();
			DataAccessNetBackend3.getCoverSquare_thing_onePage(LAT, LON, 0, a);
			assertEquals("case " + i, local.get(i), ids(DataAccessDB3.getRowsWithTypeFromCursor(db.getThingAll(), true)));
		}
	}
}
