/*
 * Builds the home screen once and prints a readable snapshot without asserting anything: the
 * visible buttons and texts, any open dialog, each app database's tables, and two preference
 * files. The server is shared by the whole class and is published through a system property before
 * any activity exists. Background AsyncTask work is pumped by hand in a loop that alternates with
 * the main looper until it runs dry.
 */
package com.sollavel.ershou;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollavel.stubserver.ErshouStubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;
import java.util.TreeMap;

/**
 * The app's start: runs the home screen under Robolectric against the stub server on 127.0.0.1
 * and prints what it shows. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	static ErshouStubServer server;

	@BeforeClass
	public static void startServer() {
		server = new ErshouStubServer().start();
		// Set before the activity is built so start-up work finds the address; stopServer clears
		// it so later classes see no value.
		System.setProperty("ershou.server", server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("ershou.server");
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		fix.setAccuracy(20f);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		// A paused executor runs queued AsyncTask bodies only when runAll is called, so the loop
		// below decides when background work happens.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		// Each round runs all queued background work, then idles the main looper, which may post
		// more tasks. The loop ends early when a round ran nothing, and the cap of 20 bounds a
		// chain that keeps re-queueing.
		for (int i = 0; i < 20 && executor.runAll() > 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One last idle delivers results posted by the final round's tasks.
		shadowOf(Looper.getMainLooper()).idle();
		// Restores the default executor so later tests in the same process do not queue onto this
		// one.
		ShadowPausedAsyncTask.overrideExecutor(null);

		System.out.println("== " + app.getString(R.string.app_name) + ": home screen (server " + server.getBaseUrl() + ")");
		printViews(home.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + (dialog != null && dialog.isShowing()
				? shadowOf(dialog).getMessage() : "none"));
		for (String db : app.databaseList()) {
			// A rollback journal file sits beside its database in databaseList and cannot be
			// opened as a database itself.
			if (db.endsWith("-journal")) continue;
			SQLiteDatabase con = SQLiteDatabase.openDatabase(app.getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
			// Tables whose names start with android_ are left out of the listing.
			Cursor cs = con.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'android_%'", null);
			StringBuilder tables = new StringBuilder();
			while (cs.moveToNext()) tables.append(' ').append(cs.getString(0));
			cs.close();
			con.close();
			System.out.println("database " + db + ", tables:" + tables);
		}
		// The TreeMap sorts keys, so the printed config keeps the same order from run to run.
		Map<String, ?> config = new TreeMap<>(app.getSharedPreferences("Config", Context.MODE_PRIVATE).getAll());
		System.out.println("stored config: " + config);
		System.out.println("stored location: " + app.getSharedPreferences("PrevLocation", Context.MODE_PRIVATE).getAll());
	}

	/**
	 * Walks the view tree depth-first. A view that is not VISIBLE is skipped along with its whole
	 * subtree. Button is checked before TextView because a Button is also a TextView; other
	 * TextViews print only when their text is non-empty.
	 */
	static void printViews(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof Button) {
			System.out.println("[" + ((Button) v).getText() + "]" + (v.isEnabled() ? "" : " (disabled)"));
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printViews(((ViewGroup) v).getChildAt(i));
		}
	}
}
