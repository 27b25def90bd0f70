/*
 * Clicks the admin screen's three clear buttons in turn and checks that each one clears only its
 * own part of stored state. Local data is refilled before each of the first two clicks. The config
 * button then has to undo a grid ratio, a search title and a logged-in user that were stored just
 * before it.
 */
package com.sollavel.ershou;

import static org.junit.Assert.*;

import com.sollavel.liban.Model2;
import com.sollavel.liban.UtilLocalStoredConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdminTest extends AppTestBase {

	@Test
	public void eachClearButtonClearsItsPart() {
		ActivityAdmin a = open(ActivityAdmin.class, null);
		SearchSettingTest.putLocalThing(app);
		click(a, R.id.btnClearCoverRegion);
		assertEquals("clearCoverRegion finish", ShadowToast.getTextOfLatestToast());
		// The second count drops to 0 while the first stays at 1, so the cover-region button
		// clears only one of the two local stores.
		assertArrayEquals(new int[]{1, 0}, SearchSettingTest.localCounts());
		SearchSettingTest.putLocalThing(app);
		click(a, R.id.btnClearLocalDB);
		assertEquals("clearLocalDB finish", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new int[]{0, 0}, SearchSettingTest.localCounts());

		// Every value here differs from what the store reads back after a clear, so each assertion
		// below proves the clear did something.
		UtilLocalStoredConfig3.set_GridRatio_thing(app, 16);
		UtilStruct3.SearchSetting_thing ss = UtilLocalStoredConfig3.get_SearchSetting_thing(app);
		ss.Title = "书";
		UtilLocalStoredConfig3.set_SearchSetting_thing(app, ss);
		Model2.LocalUserInfo u = new Model2.LocalUserInfo();
		u.UserId = 5;
		u.loginState = 1;
		UtilLocalStoredConfig.setUserInfo(app, u);
		click(a, R.id.btnClearLocalConfig);
		assertEquals("ClearLocalConfig finish", ShadowToast.getTextOfLatestToast());
		// After the clear the ratio reads 64, not the 16 stored above.
		assertEquals(64, UtilLocalStoredConfig3.get_GridRatio_thing(app));
		assertEquals("", UtilLocalStoredConfig3.get_SearchSetting_thing(app).Title);
		assertNull(UtilLocalStoredConfig.getUserInfo(app));
	}
}
