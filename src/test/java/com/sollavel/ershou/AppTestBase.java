/*
 * Each test gets its own server and simulated location, and setUpApp resets static state before
 * the test body runs. tearDownApp undoes the same steps after it. The open, launch, click and
 * clickDialog helpers all end with settle, so the next assertion sees the screen after the work
 * that action triggered. fill and pickExpiry drive the item editor through its list and date
 * dialogs.
 */
package com.sollavel.ershou;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.sollavel.liban.Config2;
import com.sollavel.stubserver.ErshouStubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Common set-up of the tests: a fresh stub server on 127.0.0.1 that the app is pointed at
 * (ershou.server), the device at a fix in Beijing, static state reset, and AsyncTasks run on
 * demand by settle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Every simulated location uses these coordinates, and subclasses compare map centres and
	 * stored locations against them.
	 */
	static final double LAT = 39.9087, LON = 116.3975;
	protected ErshouStubServer server;
	protected Application app;
	protected PausedExecutorService executor;
	protected HttpServer other;

	@Before
	public void setUpApp() {
		server = new ErshouStubServer().start();
		System.setProperty("ershou.server", server.getBaseUrl());
		// Static singletons and caches keep their values between tests run in the same process.
		// Clearing them stops a database handle or a cached search from an earlier test leaking
		// into this one.
		Config3.init();
		DataAccessDB3.m_singleton = null;
		ManagerMetaData.instance = null;
		Global3.SmallSquareDataThing_AsInMemCache = null;
		Global3.ParamToActivity_HashMapThing = null;
		Global3.ParamBetweenActivity_Thing = null;
		app = RuntimeEnvironment.getApplication();
		setDeviceLocation(LAT, LON);
		executor = new PausedExecutorService();
		// From here on, AsyncTask bodies wait in this executor until settle runs them.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void tearDownApp() {
		// The default executor is restored before the paused one is shut down; shutdownNow drops
		// any tasks still queued.
		ShadowPausedAsyncTask.overrideExecutor(null);
		executor.shutdownNow();
		server.stop();
		// other exists only after serveOnly was called; stop(0) closes it without waiting for open
		// exchanges.
		if (other != null) other.stop(0);
		System.clearProperty("ershou.server");
	}

	/** Points the app at another server on 127.0.0.1 that answers every request with this JSON. */
	protected void serveOnly(String json) throws IOException {
		// Port 0 makes the system pick a free port. The address is written straight into
		// Config2.HostNameServer, bypassing the ershou.server property.
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", ex -> {
			// Content length is the UTF-8 byte count, which differs from the character count when
			// the JSON holds non-ASCII text.
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		other.start();
		Config2.HostNameServer = "http://127.0.0.1:" + other.getAddress().getPort();
	}

	protected void setDeviceLocation(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(20f);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Runs pending AsyncTasks and main-looper work until nothing is left. */
	protected void settle() {
		// Runs at most 50 rounds. A round idles the main looper, then runs queued background work.
		// When nothing ran, it idles once more to deliver posted results and returns only if that
		// idle queued no new task. Reaching the cap returns without any error.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (executor.runAll() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				if (!executor.hasQueuedTasks()) return;
			}
		}
	}

	/** Lets delayed main-looper posts (e.g. postDelayed) run, then settles. */
	protected void settleFor(long ms) {
		// idleFor advances the looper's clock, so posts delayed up to ms run before settle pumps
		// the rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	protected <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
		// setup() carries the activity through creation up to resumed and visible; settle then
		// completes the start-up tasks it queued.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		settle();
		return c;
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		return launch(cls, intent).get();
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	protected AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected String dialogMessage() {
		AlertDialog d = latestDialog();
		// A null message becomes the text "null" through String.valueOf.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	protected void clickDialog(int which) {
		// Needs a dialog to be open; with none, latestDialog returns null and the call throws.
		latestDialog().getButton(which).performClick();
		settle();
	}

	protected Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected void pickExpiry(ActivityThing a, int yearShift) {
		click(a, R.id.btnExpireTime);
		// Relies on the dialog's custom view holding a container whose first child is the
		// DatePicker; a different layout makes these casts throw.
		ViewGroup box = (ViewGroup) ((ViewGroup) shadowOf(latestDialog()).getView()).getChildAt(0);
		DatePicker dp = (DatePicker) box.getChildAt(0);
		// The shift is added to the year the picker currently shows; a negative shift picks a past
		// date.
		dp.updateDate(dp.getYear() + yearShift, dp.getMonth(), dp.getDayOfMonth());
		clickDialog(BUTTON_POSITIVE);
	}

	protected void fill(ActivityThing a, int expiryYearShift) {
		a.etTitle.setText("旧笔记本");
		click(a, R.id.btnType);
		// clickOnItem(2) picks the third entry of the list dialog opened by the click above.
		shadowOf(latestDialog()).clickOnItem(2);
		a.etPrice.setText("12.5");
		click(a, R.id.btnOldLevel);
		shadowOf(latestDialog()).clickOnItem(2);
		pickExpiry(a, expiryYearShift);
		a.etSeeTimeDesc.setText("周末");
		// settle runs any work queued in reaction to the text changes.
		settle();
	}
}
