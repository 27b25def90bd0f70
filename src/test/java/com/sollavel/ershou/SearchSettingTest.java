/*
 * UI tests for ActivitySearchThingSetting under Robolectric. The activity shows a stored search
 * setting in its controls, edits them through item and date/time dialogs, refuses inconsistent
 * bounds, and saves back through UtilLocalStoredConfig3. A further test drives the side-length
 * buttons, which change the stored grid ratio and clear the local cache. The helpers seed settings
 * and rows, answer the latest AlertDialog and count local rows. Each test therefore runs in the
 * order: store, open, click, answer the dialog, assert.
 */
package com.sollavel.ershou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilLocalStoredConfig;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

public class SearchSettingTest extends AppTestBase {

	/**
	 * getSingleton_2 runs first so the database and its tables exist before the raw SQL. A
	 * separate handle on ershou.db then inserts one Thing and its GridRegionThing row, so the test
	 * can watch a ratio change remove them.
	 */
	static void putLocalThing(Context c) {
		DataAccessDB3.getSingleton_2(c);
		SQLiteDatabase db = c.openOrCreateDatabase("ershou.db", Context.MODE_PRIVATE, null);
		db.execSQL("INSERT OR REPLACE INTO Thing (MgIdLong, gridCenterAsRegionId) VALUES (3000000001, 'r1')");
		db.execSQL("INSERT OR REPLACE INTO GridRegionThing (gridCenterAsRegionId) VALUES ('r1')");
		db.close();
	}

	/**
	 * getSingleton_3 takes no context and is only used after putLocalThing has created the
	 * instance. Returns {Thing rows, GridRegionThing rows} and closes both cursors.
	 */
	static int[] localCounts() {
		DataAccessDB3 db = DataAccessDB3.getSingleton_3();
		Cursor t = db.getThingAll(), g = db.getGridRegionThingAll();
		int[] r = {t.getCount(), g.getCount()};
		t.close();
		g.close();
		return r;
	}

	/**
	 * Compares each item after strip(), so padded labels still match. It clicks the first match
	 * and settles, and fails with the full item list when nothing matches.
	 */
	void pick(String label) {
		AlertDialog d = latestDialog();
		CharSequence[] items = shadowOf(d).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().strip().equals(label)) {
				shadowOf(d).clickOnItem(i);
				settle();
				return;
			}
		}
		fail(label + " not in " + Arrays.toString(items));
	}

	/**
	 * Expects the dialog view's first child to be a group holding a DatePicker then a TimePicker.
	 * It sets January 1 of year at hour:30 and confirms, then returns that moment in epoch seconds
	 * in the default time zone. For example, (2031, 10) gives 2031-01-01 10:30 local time.
	 */
	long pickDateTime(int year, int hour) {
		ViewGroup ll = (ViewGroup) ((ViewGroup) shadowOf(latestDialog()).getView()).getChildAt(0);
		((DatePicker) ll.getChildAt(0)).updateDate(year, 0, 1);
		((TimePicker) ll.getChildAt(1)).setHour(hour);
		((TimePicker) ll.getChildAt(1)).setMinute(30);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, 0, 1, hour, 30, 0);
		return cal.getTimeInMillis() / 1000;
	}

	String text(ActivitySearchThingSetting a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Overwrites only these fields of the stored setting and keeps the rest. PriceMin is kept in
	 * hundredths, so 12345 shows as 123.45.
	 */
	UtilStruct3.SearchSetting_thing stored(long expireMin, long expireMax) {
		UtilStruct3.SearchSetting_thing ss = UtilLocalStoredConfig3.get_SearchSetting_thing(app);
		ss.TypePath = "1:12";
		ss.SaleRent = 1;
		ss.Title = "旧书";
		ss.PriceMin = 12345;
		ss.OldLevelMin = 8;
		ss.onlyNotExpire = 0;
		ss.ExpireTimeMin = expireMin;
		ss.ExpireTimeMax = expireMax;
		UtilLocalStoredConfig3.set_SearchSetting_thing(app, ss);
		return ss;
	}

	@Test
	public void showsStoredSettingAndSavesPickedValues() {
		// min becomes ExpireTimeMin, and the 0 passed as max leaves the upper expiry bound unset.
		long min = 1577836800L;
		stored(min, 0);
		ActivitySearchThingSetting a = open(ActivitySearchThingSetting.class, null);
		assertEquals("电脑数码-笔记本电脑", text(a, R.id.btnType));
		assertTrue(a.rbRent.isChecked());
		assertEquals("旧书", text(a, R.id.etTitle));
		assertEquals("123.45", text(a, R.id.etPriceMin));
		assertEquals("", text(a, R.id.etPriceMax));
		assertEquals("八成新", text(a, R.id.btnOldLevelMin));
		assertEquals("不限", text(a, R.id.btnOldLevelMax));
		assertEquals(View.VISIBLE, a.findViewById(R.id.llExpireTimeMin).getVisibility());
		// Multiplies by 1000 because the formatter takes milliseconds while the setting holds
		// seconds.
		assertEquals(Util2.getDateFormatToMinute(a, min * 1000), text(a, R.id.btnExpireTimeMin));

		click(a, R.id.btnType);
		pick("电视");
		assertEquals("家用电器-电视", text(a, R.id.btnType));
		click(a, R.id.btnOldLevelMax);
		pick("全新");
		assertEquals("全新", text(a, R.id.btnOldLevelMax));
		click(a, R.id.btnExpireTimeMax);
		long max = pickDateTime(2031, 10);
		assertEquals("2031-01-01 10:30", text(a, R.id.btnExpireTimeMax));

		// Save finishes with result code 12014. Untouched fields keep their stored values, the
		// picked level 全新 is stored as 10, and the empty max price becomes -1.
		click(a, R.id.btnSave);
		assertEquals(12014, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		UtilStruct3.SearchSetting_thing ss = UtilLocalStoredConfig3.get_SearchSetting_thing(app);
		assertEquals("2:21", ss.TypePath);
		assertEquals(10, ss.OldLevelMax);
		assertEquals(8, ss.OldLevelMin);
		assertEquals(max, ss.ExpireTimeMax);
		assertEquals(min, ss.ExpireTimeMin);
		assertEquals(12345, ss.PriceMin);
		assertEquals(-1, ss.PriceMax);
		assertEquals(1, ss.SaleRent);
	}

	@Test
	public void wrongBoundsAreRefused() {
		// Only an upper expiry bound is stored here, so a later lower bound must be refused.
		stored(0, 1577836800L);
		ActivitySearchThingSetting a = open(ActivitySearchThingSetting.class, null);
		click(a, R.id.btnExpireTimeMin);
		// A lower bound in 2030 lies after the stored upper bound, so the dialog complains and the
		// button keeps its unbounded text.
		pickDateTime(2030, 8);
		assertTrue(dialogMessage().contains("早于"));
		assertEquals("不限", text(a, R.id.btnExpireTimeMin));

		// A max of 100 is below the shown min of 123.45. Then "." cannot be parsed as a price, and
		// a max level below the min level of 8 is refused. None of the three saves finishes the
		// activity or stores OldLevelMax.
		a.etPriceMax.setText("100");
		click(a, R.id.btnSave);
		assertTrue(dialogMessage().contains("价格下限不能超过价格上限"));
		a.etPriceMax.setText("");
		a.etPriceMin.setText(".");
		click(a, R.id.btnSave);
		assertTrue(dialogMessage().contains("请填写正确的价格"));
		a.etPriceMin.setText("123.45");
		click(a, R.id.btnOldLevelMax);
		pick("七成新");
		click(a, R.id.btnSave);
		assertTrue(dialogMessage().contains("新旧程度下限不能超过新旧程度上限"));
		assertFalse(a.isFinishing());
		assertEquals(0, UtilLocalStoredConfig3.get_SearchSetting_thing(app).OldLevelMax);
	}

	@Test
	public void sideLengthChangesRatioWithinStoredBounds() {
		// Sets the ratio bounds to 16..32 with the current ratio at 32. Increasing the side length
		// halves the ratio to 16 and roughly doubles the shown length; the assert allows 2 of
		// rounding.
		UtilLocalStoredConfig.set_GridRatio_Min(app, 16);
		UtilLocalStoredConfig.set_GridRatio_Max(app, 32);
		UtilLocalStoredConfig3.set_GridRatio_thing(app, 32);
		ActivitySearchThingSetting a = open(ActivitySearchThingSetting.class, null);
		// Seeds a row after opening, so the increase can be shown to empty both local tables ({0,
		// 0}).
		putLocalThing(app);
		int side32 = Integer.parseInt(text(a, R.id.tvSideLenAvg));
		click(a, R.id.btnSideLenIncrease);
		assertEquals(16, UtilLocalStoredConfig3.get_GridRatio_thing(app));
		assertEquals(2 * side32, Integer.parseInt(text(a, R.id.tvSideLenAvg)), 2);
		assertArrayEquals(new int[]{0, 0}, localCounts());

		// At the bound the increase is refused and the seeded rows survive ({1, 1}), so only a
		// real ratio change clears the cache.
		putLocalThing(app);
		click(a, R.id.btnSideLenIncrease);
		assertEquals("扩大范围已经到上限", dialogMessage());
		assertEquals(16, UtilLocalStoredConfig3.get_GridRatio_thing(app));
		assertArrayEquals(new int[]{1, 1}, localCounts());
		click(a, R.id.btnSideLenDecrease);
		assertEquals(32, UtilLocalStoredConfig3.get_GridRatio_thing(app));
		assertEquals(side32, Integer.parseInt(text(a, R.id.tvSideLenAvg)));
		// 32 is the upper ratio bound, so decreasing again is refused and the ratio stays at 32.
		click(a, R.id.btnSideLenDecrease);
		assertEquals("缩小范围已经到上限", dialogMessage());
		assertEquals(32, UtilLocalStoredConfig3.get_GridRatio_thing(app));
	}
}
