/*
 * Robolectric tests of logging in and out on ActivityUserHome, reached from ActivityHome, and of
 * how the user stored by UtilLocalStoredConfig shapes publishing. After a logout, a new thing is
 * saved with UserId 0, its contact field is prefilled with the kept mobile, and the own-things
 * list still shows only this device's things. A wrong password stores no user. When ActivityThing
 * opens, a stale stored user is either logged out or refreshed, depending on whether the server
 * has a session. putThing, kv, list and title come from ThingsSelfTest.
 */
package com.sollavel.ershou;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavel.liban.ActivityUserHome;
import com.sollavel.liban.ManagerHttp;
import com.sollavel.liban.Model2;
import com.sollavel.liban.Util2;
import com.sollavel.liban.UtilLocalStoredConfig;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class UserHomeTest extends AppTestBase {
	static final String MOBILE = "13800000001";

	ActivityUserHome login(ActivityUserHome a, String password) {
		((EditText) a.findViewById(R.id.etMobile)).setText(MOBILE);
		((EditText) a.findViewById(R.id.etPassword)).setText(password);
		click(a, R.id.btnLogin);
		// The activity is returned so that a test can open and log in in one expression.
		return a;
	}

	String state(ActivityUserHome a) {
		return ((TextView) a.findViewById(R.id.tvUserState)).getText().toString();
	}

	/**
	 * Logs MOBILE in with pw1 straight over HTTP, so the account exists with pw1 before the UI
	 * tries another password.
	 */
	void loginOnServer() {
		Map<String, Object> p = new HashMap<>();
		p.put("Mobile", MOBILE);
		p.put("Password", "pw1");
		assertEquals(true, ManagerHttp.sendPostAndParseData(app, server.getBaseUrl() + "/user/login", p, false).get("success"));
	}

	<T extends Activity> T openFromHome(ActivityHome home, int button, Class<T> cls) {
		// Opens the class from the intent that the home button started, as a user would reach it.
		click(home, button);
		return open(cls, nextStarted(home));
	}

	@Test
	public void loginShowsUserAndLogoutKeepsItLoggedOut() {
		ActivityHome home = open(ActivityHome.class, null);
		ActivityUserHome a = login(openFromHome(home, R.id.btnUserHome, ActivityUserHome.class), "pw1");
		assertEquals("已登录: " + MOBILE, state(a));
		Model2.LocalUserInfo u = UtilLocalStoredConfig.getUserInfo(app);
		assertEquals(MOBILE, u.Mobile);
		assertTrue(u.UserId > 0);
		// A thing from another device; the own-things list opened later must still count only this
		// device's thing.
		ThingsSelfTest.putThing(app, server.getBaseUrl(), ThingsSelfTest.kv("Title", "别处发布", "DeviceId", "other-device"));
		click(a, R.id.btnLogout);
		assertEquals("未登录", state(a));
		u = UtilLocalStoredConfig.getUserInfo(app);
		assertEquals(0, u.loginState);
		// Logout clears loginState but keeps the mobile.
		assertEquals(MOBILE, u.Mobile);

		ActivityThing t = openFromHome(home, R.id.btnPublishThing, ActivityThing.class);
		assertEquals("尚未登录，建议登录后操作", t.etInfoMsg.getText().toString());
		// ActivityThing only warns after logout, and prefills the contact field with the kept
		// mobile.
		assertEquals(MOBILE, t.etRelateWay.getText().toString());
		fill(t, 0);
		click(t, R.id.btnModify);
		Map<?, ?> saved = (Map<?, ?>) ManagerHttp.sendGetAndParseData(app, server.getBaseUrl() + "/thing/get",
				ThingsSelfTest.kv("MgIdLong", Global3.ParamBetweenActivity_Thing.get("MgIdLong")), false).get("thing");
		// The thing published while logged out is stored with UserId 0.
		assertEquals(0L, ((Number) saved.get("UserId")).longValue());

		ActivityThingsSelf mine = openFromHome(home, R.id.btnMyPublishThings, ActivityThingsSelf.class);
		assertEquals(1, ThingsSelfTest.list(mine).getAdapter().getCount());
		// 旧笔记本 is the thing published just above through fill(t, 0).
		assertEquals("旧笔记本", ThingsSelfTest.title(mine, 0));
		assertEquals("未登录", state(openFromHome(home, R.id.btnUserHome, ActivityUserHome.class)));
	}

	@Test
	public void wrongPasswordIsRefused() {
		loginOnServer();
		ActivityUserHome a = login(open(ActivityUserHome.class, null), "other");
		assertEquals("密码错误", dialogMessage());
		assertEquals("未登录", state(a));
		// A refused login leaves no stored user at all.
		assertNull(UtilLocalStoredConfig.getUserInfo(app));
	}

	void storeStaleUser() {
		Model2.LocalUserInfo u = new Model2.LocalUserInfo();
		u.UserId = 1;
		u.Mobile = MOBILE;
		u.loginState = 1;
		// A save time of 1 ms is long past, so this stored user is out of session.
		u.saveTimeInMilliSec = 1;
		UtilLocalStoredConfig.setUserInfo(app, u);
	}

	@Test
	public void newThingRefreshesStaleStoredUser() {
		Intent it = new Intent(app, ActivityThing.class).putExtra("EditType", "new");
		storeStaleUser();
		ActivityThing t = open(ActivityThing.class, it);
		// With no server session, the stale user is logged out, and the screen's wording (请登录) is
		// firmer than the 建议 hint shown after an explicit logout.
		assertEquals(0, UtilLocalStoredConfig.getUserInfo(app).loginState);
		assertEquals("尚未登录，请登录后操作", ((EditText) t.findViewById(R.id.etInfoMsg)).getText().toString());

		// Once the server has a session, the same stale user is refreshed: its save time is back
		// in session and it takes the server's UserId 1000 instead of 1.
		loginOnServer();
		storeStaleUser();
		open(ActivityThing.class, it);
		Model2.LocalUserInfo u = UtilLocalStoredConfig.getUserInfo(app);
		assertTrue(Util2.isInSession(u.saveTimeInMilliSec));
		assertEquals(1000, u.UserId);
	}
}
