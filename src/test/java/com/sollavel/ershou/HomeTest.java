/*
 * Checks home-screen start-up: the tables it creates, the config it stores from the server (or its
 * absence when the server is down), the screen each button starts, the hidden admin trigger, and
 * the stored device location. Each test opens a fresh home screen over the per-test server from
 * the base class.
 */
package com.sollavel.ershou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.sollavel.liban.ActivityOfflineMapBd;
import com.sollavel.liban.ActivityShowText;
import com.sollavel.liban.ActivitySupportUs;
import com.sollavel.liban.ActivityUserHome;
import com.sollavel.liban.UtilLocalStoredConfig;

import org.junit.Test;

public class HomeTest extends AppTestBase {

	@Test
	public void startCreatesTablesAndStoresServerConfig() {
		ActivityHome home = open(ActivityHome.class, null);
		assertTrue(home.findViewById(R.id.btnSearchThing).isEnabled());
		assertFalse(latestDialog().isShowing());
		// Opens ershou.db directly; a count of 2 means both tables exist.
		Cursor cs = app.openOrCreateDatabase("ershou.db", Context.MODE_PRIVATE, null).rawQuery(
				"SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN ('Thing','GridRegionThing')", null);
		cs.moveToFirst();
		assertEquals(2, cs.getInt(0));
		cs.close();
		// Both values were stored during start-up, so the start-up config request succeeded.
		assertEquals(20, UtilLocalStoredConfig.get_ServerSingleBatchCountLimit(app));
		assertEquals(43200, UtilLocalStoredConfig3.get_CacheTimeSpan_thing(app));
		// Presence of GridRatio_Min stands for the whole config having been stored; the
		// server-down test asserts its absence.
		assertTrue(app.getSharedPreferences("Config", Context.MODE_PRIVATE).contains("GridRatio_Min"));
	}

	@Test
	public void startWithServerDownShowsTheInitError() {
		// Stopped before the screen opens, so the start-up request fails.
		server.stop();
		ActivityHome home = open(ActivityHome.class, null);
		android.widget.EditText info = home.findViewById(R.id.etInfoMsg);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertTrue(info.getText().length() > 0);
		assertTrue(home.findViewById(R.id.btnSearchThing).isEnabled());
		assertFalse(app.getSharedPreferences("Config", Context.MODE_PRIVATE).contains("GridRatio_Min"));
	}

	@Test
	public void eachButtonStartsItsScreen() {
		ActivityHome home = open(ActivityHome.class, null);
		Object[][] cases = {
				{R.id.btnSearchThing, ActivityMapSearchThing.class},
				{R.id.btnSearchThingSetting, ActivitySearchThingSetting.class},
				{R.id.btnPublishThing, ActivityThing.class},
				{R.id.btnMyPublishThings, ActivityThingsSelf.class},
				{R.id.btnUserHome, ActivityUserHome.class},
				{R.id.btnOfflineMap, ActivityOfflineMapBd.class},
				{R.id.btnSupportUs, ActivitySupportUs.class},
				{R.id.btnNote, ActivityShowText.class},
		};
		// Every click settles, and nextStarted removes the intent it returns from the queue, so
		// each assertion sees the intent from its own click.
		for (Object[] c : cases) {
			click(home, (Integer) c[0]);
			Intent it = nextStarted(home);
			assertEquals(((Class<?>) c[1]).getName(), it.getComponent().getClassName());
		}
		// A second publish click checks the extra that puts the editor in new-item mode.
		click(home, R.id.btnPublishThing);
		assertEquals("new", nextStarted(home).getStringExtra("EditType"));
	}

	@Test
	public void fiveTapsOnTriggerShowAdmin() {
		ActivityHome home = open(ActivityHome.class, null);
		View admin = home.findViewById(R.id.btnAdmin);
		// Four taps leave the admin button invisible and the fifth reveals it; performClick is
		// used without settling.
		for (int i = 0; i < 4; i++) home.findViewById(R.id.tvTrigger).performClick();
		assertEquals(View.INVISIBLE, admin.getVisibility());
		home.findViewById(R.id.tvTrigger).performClick();
		assertEquals(View.VISIBLE, admin.getVisibility());
		click(home, R.id.btnAdmin);
		assertEquals(ActivityAdmin.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void resultTenFromAChildClosesHome() {
		ActivityHome home = open(ActivityHome.class, null);
		click(home, R.id.btnSearchThing);
		Intent it = nextStarted(home);
		// Returning result code 10 from the child screen makes home finish itself.
		shadowOf(home).receiveResult(it, 10, new Intent());
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeStoresTheLocatedFix() {
		open(ActivityHome.class, null);
		// The location stored during start-up must match the simulated one to within 1e-9 degrees.
		UtilLocalStoredConfig.MyLocationInfo loc = UtilLocalStoredConfig.getPrevReceiveBdLocationInfo(app);
		assertNotNull(loc);
		assertEquals(LAT, loc.latitude, 1e-9);
		assertEquals(LON, loc.longitude, 1e-9);
	}
}
