/*
 * Exercises the map search, with items inserted straight into the stub server. It covers the first
 * search and later pages, moving between grid cells, the list screen, narrowing of the local cell,
 * reuse of stored regions and the in-memory cache, and server errors. Helpers read back markers
 * and polylines drawn on the map, the grid cell of a point and the stored region of a cell. Nearly
 * every check compares what is drawn with what is stored locally.
 */
package com.sollavel.ershou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.sollavel.liban.ManagerHttp;
import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilBdmap;
import com.sollavel.liban.UtilLocalStoredConfig;
import com.sollavel.liban.UtilStruct2.GridBound;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Consumer;

public class MapSearchTest extends AppTestBase {

	/**
	 * Posts one item to the server's insert endpoint with default fields: price 100, old level 10,
	 * type "1:12", expiry one day (86400 s) after now in seconds. kv holds key/value pairs that
	 * override or add fields.
	 */
	void put(double lat, double lon, String title, Object... kv) {
		Map<String, Object> p = new HashMap<>();
		p.put("DeviceId", Util2.getAndroidUniqueID(app));
		p.put("Longitude", lon);
		p.put("Latitude", lat);
		p.put("Title", title);
		p.put("TypeStr", "1:12");
		p.put("Price", 100);
		p.put("ExpireTime", System.currentTimeMillis() / 1000 + 86400);
		p.put("SaleRent", 0);
		p.put("OldLevel", 10);
		// Reads kv in pairs, so an odd-length kv throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
		// The insert must answer success true before the test goes on.
		assertEquals(true, ManagerHttp.sendPostAndParseData(app, server.getBaseUrl() + "/thing/insert", p, false).get("success"));
	}

	static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/**
	 * Keeps only the overlays of the requested type, in the order the map lists them.
	 */
	static <T> List<T> overlays(Activity a, Class<T> cls) {
		List<T> out = new ArrayList<>();
		for (Overlay o : map(a).getOverlaysForStandIn()) if (cls.isInstance(o)) out.add(cls.cast(o));
		return out;
	}

	/**
	 * A TreeSet sorts titles and merges duplicates, so the assertions compare sorted title lists.
	 */
	static TreeSet<String> titles(Activity a) {
		TreeSet<String> s = new TreeSet<>();
		for (Marker m : overlays(a, Marker.class)) s.add(m.getTitle());
		return s;
	}

	/**
	 * Returns the first polyline of the given colour, or null when none is drawn.
	 */
	static Polyline line(Activity a, int color) {
		for (Polyline p : overlays(a, Polyline.class)) if (p.getColor() == color) return p;
		return null;
	}

	/**
	 * Turns the grid cell holding a point into its corner list as text, so a cell can be compared
	 * with a drawn polyline through toString.
	 */
	static String cell(double lat, double lon, int ratio) {
		GridBound g = GridBound.GetGridBound(lon, lat, ratio, false);
		return UtilBdmap.getRectangleCornerPointsForDraw(g.downBound, g.leftBound, g.upBound, g.rightBound).toString();
	}

	/**
	 * settle lets the map-change handling finish before the test reads the result.
	 */
	void move(Activity a, double lat, double lon) {
		map(a).setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat, lon)));
		settle();
	}

	/**
	 * True when no dialog was ever shown or the latest one is closed.
	 */
	boolean quiet() {
		return latestDialog() == null || !latestDialog().isShowing();
	}

	DataAccessDB3 db() {
		return DataAccessDB3.getSingleton_2(app);
	}

	/**
	 * Finds the stored region whose id is the centre of the grid cell holding the point.
	 */
	HashMap<String, Object> region(double lat, double lon) {
		return db().getGridRegionThingById(DataAccessDB3.genGridCenterAsRegionIdForLoc(app, lon, lat));
	}

	/**
	 * A bare activity for calls that need an Activity but no particular screen.
	 */
	Activity plain() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Clears the stored setting and reads back a fresh one before applying f. The edited setting
	 * is returned, not stored.
	 */
	UtilStruct3.SearchSetting_thing ss(Consumer<UtilStruct3.SearchSetting_thing> f) {
		UtilLocalStoredConfig3.clearSearchSetting(app);
		UtilStruct3.SearchSetting_thing s = UtilLocalStoredConfig3.get_SearchSetting_thing(app);
		f.accept(s);
		return s;
	}

	@Test
	public void openLocatesSearchFetchesAndDrawsAndMarkerOpensThingReadOnly() {
		// The two items lie about 0.001 degrees from the centre, inside the same 1/64-degree cell.
		put(LAT + 0.001, LON + 0.001, "自行车");
		put(LAT - 0.001, LON, "台灯");
		ActivityMapSearchThing a = open(ActivityMapSearchThing.class, null);
		LatLng c = map(a).getMapStatus().target;
		assertEquals(LAT, c.latitude, 1e-9);
		assertEquals(LON, c.longitude, 1e-9);
		// Before any search no markers are drawn, and only the #A52A2A outline marks the current
		// cell.
		assertTrue(titles(a).isEmpty());
		assertEquals(cell(LAT, LON, 64), line(a, Color.parseColor("#A52A2A")).getPoints().toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnLoadMore).getVisibility());

		// After the search both items appear. Blue and green outlines trace the same cell, and the
		// #A52A2A outline is gone.
		click(a, R.id.btnSearch);
		assertEquals("[台灯, 自行车]", titles(a).toString());
		assertEquals(cell(LAT, LON, 64), line(a, Color.BLUE).getPoints().toString());
		assertEquals(cell(LAT, LON, 64), line(a, Color.GREEN).getPoints().toString());
		assertNull(line(a, Color.parseColor("#A52A2A")));
		assertTrue(quiet());

		// Tapping a marker opens the editor read-only with request code 2010. The item's fields
		// travel through Global3.ParamToActivity_HashMapThing rather than intent extras.
		Marker mk = overlays(a, Marker.class).get(1);
		map(a).performMarkerClick(mk);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ActivityThing.class.getName(), r.intent.getComponent().getClassName());
		assertEquals("read", r.intent.getStringExtra("EditType"));
		assertEquals(2010, r.requestCode);
		assertEquals(mk.getTitle(), Global3.ParamToActivity_HashMapThing.get("Title"));
	}

	@Test
	public void loadMoreFetchesNextPagesAndCountsThemInTheRegion() {
		// The 40 items are 1e-5 degrees apart, so all of them fall in one cell.
		for (int i = 0; i < 40; i++) put(LAT + i * 1e-5, LON, "物品" + i);
		ActivityMapSearchThing a = open(ActivityMapSearchThing.class, null);
		View more = a.findViewById(R.id.btnLoadMore);
		// {markers = itemCount, canLoadMore} after Search, Load more, Load more
		int[][] pages = {{20, 1}, {40, 1}, {40, 0}};
		// Search returns 20 with more available. The first load more reaches 40 and still reports
		// more. The second finds nothing new, sets canLoadMore to 0 and hides the button.
		for (int[] p : pages) {
			click(a, p == pages[0] ? R.id.btnSearch : R.id.btnLoadMore);
			assertEquals(p[0], titles(a).size());
			assertEquals(p[0], region(LAT, LON).get("itemCount"));
			assertEquals(p[1], region(LAT, LON).get("canLoadMore"));
			assertEquals(p[1] == 1 ? View.VISIBLE : View.INVISIBLE, more.getVisibility());
		}
		// Every item is stored locally once, with no duplicates from repeated pages.
		assertEquals(40, DataAccessDB3.getRowsWithTypeFromCursor(db().getThingAll(), true).size());
		assertTrue(quiet());
	}

	@Test
	public void movingTheMapSearchesLocallyAtTheNewCentre() {
		// A shift of 0.05 degrees east moves the search into a different cell, since a cell at
		// ratio 64 is 1/64 ≈ 0.0156 degrees wide.
		double bLon = LON + 0.05;
		put(LAT, LON + 1e-4, "A1");
		put(LAT, LON + 2e-4, "A2");
		put(LAT, bLon, "B1");
		ActivityMapSearchThing a = open(ActivityMapSearchThing.class, null);
		click(a, R.id.btnSearch);
		move(a, LAT, bLon);
		// Moving alone redraws the #A52A2A outline on the new cell without fetching anything.
		assertEquals(cell(LAT, bLon, 64), line(a, Color.parseColor("#A52A2A")).getPoints().toString());
		click(a, R.id.btnSearch);
		assertEquals("[B1]", titles(a).toString());
		// With the server down, returning to the first cell can only show A1 and A2 from the local
		// rows stored by the first search.
		server.stop();
		move(a, LAT, LON);
		assertEquals("[A1, A2]", titles(a).toString());
		assertEquals(cell(LAT, LON, 64), line(a, Color.BLUE).getPoints().toString());
		assertTrue(quiet());
	}

	@Test
	public void searchInAnEmptyAreaSaysSo() {
		ActivityMapSearchThing a = open(ActivityMapSearchThing.class, null);
		click(a, R.id.btnSearch);
		// An empty cell makes the search show a dialog saying nothing was found, and no markers
		// are drawn.
		assertTrue(dialogMessage().contains("没有搜索到物品数据"));
		assertTrue(titles(a).isEmpty());
	}

	@Test
	public void listSortsByDistanceOpensThingAndSendsTheMapToARow() {
		// The far item overrides price, old level and invoice; the near item overrides type and
		// original box.
		put(LAT + 0.003, LON, "远", "Price", 12345, "OldLevel", 9, "IfHaveInvoice", 1);
		put(LAT + 0.0005, LON, "近", "TypeStr", "2:21", "IfHaveOriginBox", 1);
		ActivityController<ActivityMapSearchThing> mc = launch(ActivityMapSearchThing.class, null);
		ActivityMapSearchThing m = mc.get();
		click(m, R.id.btnSearch);
		click(m, R.id.btnList);
		// The list button starts the list screen with request code 2013.
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(2013, r.requestCode);
		ActivityThingList list = open(ActivityThingList.class, r.intent);
		assertEquals("2个", ((TextView) list.findViewById(R.id.tvRowCnt)).getText().toString());
		ListView lv = list.findViewById(R.id.listView1);
		shadowOf(lv).populateItems();
		// Price is stored in hundredths: 12345 shows as 123.45 and the default 100 as 1. Row 0 is
		// the near item.
		String[][] want = {
				{"近", "1 元", "出售", "无发票", "有原包装", "全新", "电视"},
				{"远", "123.45 元", "出售", "有发票", "无原包装", "九成新", "笔记本电脑"}};
		int[] ids = {R.id.tvTitle, R.id.tvPrice, R.id.tvSaleRent, R.id.tvIfHaveInvoice, R.id.tvIfHaveOriginBox, R.id.tvOldLevel, R.id.tvType};
		int prevDist = -1;
		// Distances must increase strictly down the list, so rows are sorted nearest first.
		for (int i = 0; i < 2; i++) {
			View row = lv.getChildAt(i);
			for (int k = 0; k < ids.length; k++)
				assertTrue(((TextView) row.findViewById(ids[k])).getText().toString().contains(want[i][k]));
			int dist = Integer.parseInt(((TextView) row.findViewById(R.id.tvDistance)).getText().toString());
			assertTrue(dist > prevDist);
			prevDist = dist;
		}
		lv.getChildAt(0).findViewById(R.id.llRow).performClick();
		IntentForResult t = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ActivityThing.class.getName(), t.intent.getComponent().getClassName());
		assertEquals("read", t.intent.getStringExtra("EditType"));
		assertEquals("近", Global3.ParamToActivity_HashMapThing.get("Title"));

		// The row's set-map-centre button finishes the list with result code 102 and that item's
		// position.
		lv.getChildAt(1).findViewById(R.id.btnSetMapCenter).performClick();
		assertTrue(list.isFinishing());
		assertEquals(102, shadowOf(list).getResultCode());
		// The map screen is paused before the result arrives and resumed after, the same order
		// Android uses for onActivityResult. settleFor(200) then lets the delayed recentring run.
		mc.pause();
		shadowOf(m).receiveResult(r.intent, 102, shadowOf(list).getResultIntent());
		mc.resume();
		settleFor(200);
		assertEquals(LAT + 0.003, map(m).getMapStatus().target.latitude, 1e-9);
		assertEquals(LON, map(m).getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void justLocalNarrowsTheCellUntilRowsFitUpToGridRatioMax() {
		// P1 is at the centre, P2 0.006 degrees north and P3 0.005 degrees west. A single fetch at
		// ratio 64 stores all three locally before the local-only searches.
		put(LAT, LON, "P1");
		put(LAT + 0.006, LON, "P2");
		put(LAT, LON - 0.005, "P3");
		DataAccessNetBackend3.getCoverSquare_thing_onePage(LAT, LON, 0, plain());
		// {SingleBatchCountLimit_ShowInBdMap, GridRatio_Max, GridRatio answered, rows}
		Object[][] cases = {{200, 1024, 64, 3}, {2, 1024, 128, 2}, {1, 1024, 256, 1}, {1, 128, 128, 2}};
		// With a batch limit of 200 all 3 rows fit at 64. A limit of 2 doubles the ratio to 128,
		// leaving 2 rows. A limit of 1 doubles it again to 256, leaving 1. With GridRatio_Max 128
		// the narrowing stops at 128, even though 2 rows exceed the limit.
		for (Object[] c : cases) {
			UtilLocalStoredConfig.set_SingleBatchCountLimit_ShowInBdMap(app, (Integer) c[0]);
			UtilLocalStoredConfig.set_GridRatio_Max(app, (Integer) c[1]);
			HashMap<String, Object> r = Business3.doSearchThing_JustLocal(app, LAT, LON);
			assertEquals(c[2], r.get("GridRatio"));
			assertEquals(c[3], ((List<?>) r.get("Thing")).size());
			GridBound b = (GridBound) r.get("bounds");
			assertTrue(b.isInGrid(LON, LAT));
			// Cell width in degrees is 1/ratio, for example 1/128 = 0.0078125.
			assertEquals(1.0 / (Integer) c[2], b.rightBound - b.leftBound, 1e-12);
			assertEquals(c[3], ((Map<?, ?>) r.get("GridRegionThing")).get("itemCount"));
		}
	}

	@Test
	public void serverCellAndLocalGridBoundGiveTheSameRegion() {
		Activity act = plain();
		// The points cover southern and western coordinates and values near zero. 39.90625 × 64 =
		// 2554 and 116.390625 × 64 = 7449 exactly, so the third point sits on a grid line at ratio
		// 64 but not at ratio 8.
		double[][] pts = {{LAT, LON}, {-33.8688, -151.2093}, {39.90625, 116.390625}, {1e-4, -1e-4}};
		for (int ratio : new int[] {64, 8}) {
			UtilLocalStoredConfig3.set_GridRatio_thing(app, ratio);
			for (double[] p : pts) {
				put(p[0], p[1], "x");
				HashMap<String, Object> r = DataAccessNetBackend3.getCoverSquare_thing_onePage(p[0], p[1], 0, act);
				GridBound g = GridBound.GetGridBound(p[1], p[0], ratio, false);
				assertEquals(g, r.get("bounds"));
				assertEquals(DataAccessDB3.genGridCenterAsRegionIdForLoc(app, p[1], p[0]),
						((Map<?, ?>) r.get("GridRegionThing")).get("gridCenterAsRegionId"));
				assertNotNull(region(p[0], p[1]));
				// The count fetched from the server must equal the local count inside the same
				// bounds under the current search setting.
				assertEquals(r.get("countNetGet"), db().countThingInCoverSquare(g, UtilLocalStoredConfig3.get_SearchSetting_thing(app)));
			}
		}
	}

	/**
	 * Empties the local tables, fetches the cell while stored is the active setting, then switches
	 * to query and runs only the local part. Returns -1 when that part returns null, meaning the
	 * stored region could not answer the query.
	 */
	int localRows(UtilStruct3.SearchSetting_thing stored, UtilStruct3.SearchSetting_thing query) {
		db().clearAllTables_thing();
		UtilLocalStoredConfig3.set_SearchSetting_thing(app, stored);
		DataAccessNetBackend3.getCoverSquare_thing_onePage(LAT, LON, 0, plain());
		UtilLocalStoredConfig3.set_SearchSetting_thing(app, query);
		HashMap<String, Object> r = Business3.doSearchThing_SysDecision_LocalPart3(app, LAT, LON, true);
		return r == null ? -1 : ((List<?>) r.get("Thing")).size();
	}

	@Test
	public void storedRegionIsReusedOnlyForNarrowerSettings() {
		put(LAT, LON, "旧自行车", "Price", 5000, "OldLevel", 8);
		put(LAT, LON + 0.001, "台灯", "Price", 20000, "TypeStr", "3:34");
		// Both items are found when stored and query match. The rows below show that a stored
		// region is reused only when the query is at least as narrow.
		assertEquals(2, localRows(ss(s -> {}), ss(s -> {})));
		assertEquals(1, localRows(ss(s -> {}), ss(s -> s.PriceMin = 10000)));
		assertEquals(-1, localRows(ss(s -> s.PriceMin = 10000), ss(s -> {})));
		assertEquals(1, localRows(ss(s -> {}), ss(s -> s.Title = "自行车")));
		assertEquals(-1, localRows(ss(s -> s.Title = "自行车"), ss(s -> {})));
		// A stored TypePath "1" covers a query for "1:12". The reverse does not, and neither does
		// "1:1", so coverage is not a plain text prefix.
		assertEquals(1, localRows(ss(s -> s.TypePath = "1"), ss(s -> s.TypePath = "1:12")));
		assertEquals(-1, localRows(ss(s -> s.TypePath = "1:12"), ss(s -> s.TypePath = "1")));
		assertEquals(1, localRows(ss(s -> s.OldLevelMin = 7), ss(s -> s.OldLevelMin = 9)));
		assertEquals(-1, localRows(ss(s -> s.OldLevelMin = 9), ss(s -> s.OldLevelMin = 7)));
		assertEquals(-1, localRows(ss(s -> {}), ss(s -> s.SaleRent = 1)));
		// A SaleRent of 1 in the query is refused even from a stored setting with no filters.
		assertEquals(-1, localRows(ss(s -> s.TypePath = "1:1"), ss(s -> s.TypePath = "1:12")));
	}

	@Test
	public void inMemoryCacheIsReusedOnlyWhenFreshAndUnchanged() {
		// The fresh span is 600 s, so an age of 700 s is stale.
		UtilLocalStoredConfig3.set_FreshTimeSpan_thing(app, 600);
		HashMap<String, Object> cache = Business3.doSearchThing_JustLocal(app, LAT, LON);
		Global3.SmallSquareDataThing_AsInMemCache = cache;
		GridBound g = GridBound.GetGridBound(LON, LAT, 64, false);
		assertTrue(Business3.checkIfCanUseSmallSquareThingInMem(app, LAT, LON, false));
		// A point 1e-4 degrees north of the cell's upper bound lies outside the cached cell and is
		// refused.
		assertFalse(Business3.checkIfCanUseSmallSquareThingInMem(app, g.upBound + 1e-4, LON, true));
		Map<String, Object> reg = (Map<String, Object>) cache.get("GridRegionThing");
		long now = System.currentTimeMillis();
		// With an age of 700,000 ms the cache fails the fresh check. Passing true still accepts
		// it, so true allows a longer span.
		reg.put("createTimeInMilliSec", now - 700_000L);
		assertFalse(Business3.checkIfCanUseSmallSquareThingInMem(app, LAT, LON, false));
		assertTrue(Business3.checkIfCanUseSmallSquareThingInMem(app, LAT, LON, true));
		// At 43,300 s old the cache is refused even with true.
		reg.put("createTimeInMilliSec", now - 43300_000L);
		assertFalse(Business3.checkIfCanUseSmallSquareThingInMem(app, LAT, LON, true));
		reg.put("createTimeInMilliSec", now);
		// Changing the keyword, or the expiry minimum below, makes the stored setting differ from
		// the cached one, and the cache is refused.
		UtilLocalStoredConfig3.set_SearchSetting_thing(app, ss(s -> s.keyword = "蓝"));
		assertFalse(Business3.checkIfCanUseSmallSquareThingInMem(app, LAT, LON, true));
		UtilLocalStoredConfig3.set_SearchSetting_thing(app, ss(s -> s.ExpireTimeMin = now / 1000 + 86400));
		assertFalse(Business3.checkIfCanUseSmallSquareThingInMem(app, LAT, LON, true));
	}

	@Test
	public void leavingWhileASearchRunsDrawsNothing() {
		put(LAT, LON, "台灯");
		ActivityController<ActivityMapSearchThing> mc = launch(ActivityMapSearchThing.class, null);
		// The click queues the search without settling. The screen is then destroyed, and the
		// later settle runs the search after the screen is gone.
		mc.get().findViewById(R.id.btnSearch).performClick();
		mc.pause().stop().destroy();
		// The queued work still runs here, yet no marker appears on the destroyed screen's map.
		settle();
		assertTrue(titles(mc.get()).isEmpty());
	}

	@Test
	public void overlapConditionFindsARegionCrossingTheSquare() {
		DataAccessNetBackend3.getCoverSquare_thing_onePage(LAT, LON, 0, plain());
		GridBound g = GridBound.GetGridBound(LON, LAT, 64, false);
		// The stored cell must appear exactly once among regions matched by the condition built
		// from the cell's upper and right bounds.
		String cond = db().genConditionForSquare_Cover_DB(false, null, g.upBound, g.rightBound, 100);
		SQLiteDatabase sql = app.openOrCreateDatabase("ershou.db", Context.MODE_PRIVATE, null);
		Cursor c = sql.rawQuery("SELECT * FROM GridRegionThing WHERE " + cond, null);
		assertEquals(1, c.getCount());
		c.close();
		sql.close();
	}

	@Test
	public void serverMinimumGridRatioIsAdoptedAndTheThingTablesCleared() {
		Activity act = plain();
		put(LAT, LON, "台灯");
		DataAccessNetBackend3.getCoverSquare_thing_onePage(LAT, LON, 0, act);
		// Ratio 4 is below the server's minimum. The reply carries Err, returns no region, stores
		// 8 as both ratio and minimum, and empties both local tables.
		UtilLocalStoredConfig3.set_GridRatio_thing(app, 4);
		HashMap<String, Object> r = DataAccessNetBackend3.getCoverSquare_thing_onePage(LAT, LON, 0, act);
		assertTrue(r.containsKey("Err"));
		assertFalse(r.containsKey("GridRegionThing"));
		assertEquals(8, UtilLocalStoredConfig3.get_GridRatio_thing(app));
		assertEquals(8, UtilLocalStoredConfig.get_GridRatio_Min(app));
		assertEquals(0, DataAccessDB3.getRowsWithTypeFromCursor(db().getThingAll(), true).size());
		assertEquals(0, DataAccessDB3.getRowsWithTypeFromCursor(db().getGridRegionThingAll(), true).size());
		// The next fetch uses ratio 8 and finds the item stored before.
		r = DataAccessNetBackend3.getCoverSquare_thing_onePage(LAT, LON, 0, act);
		assertEquals(GridBound.GetGridBound(LON, LAT, 8, false), r.get("bounds"));
		assertEquals(1, r.get("countNetGet"));
		assertNotNull(region(LAT, LON));
	}

	@Test
	public void failedReplyWithoutErrMsgIsAnError() throws Exception {
		// A reply with success false and no message still produces an Err entry and no region.
		serveOnly("{\"success\":false}");
		HashMap<String, Object> r = DataAccessNetBackend3.getCoverSquare_thing_onePage(LAT, LON, 0, plain());
		assertTrue(r.containsKey("Err"));
		assertFalse(r.containsKey("GridRegionThing"));
	}
}
