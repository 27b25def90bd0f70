package com.sollavel.ershou;

import static org.junit.Assert.*;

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

	ActivityUserHome login(String password) {
		ActivityUserHome a = open(ActivityUserHome.class, null);
		((EditText) a.findViewById(R.id.etMobile)).setText(MOBILE);
		((EditText) a.findViewById(R.id.etPassword)).setText(password);
		click(a, R.id.btnLogin);
		return a;
	}

	String state(ActivityUserHome a) {
		return ((TextView) a.findViewById(R.id.tvUserState)).getText().toString();
	}

	void loginOnServer() {
		Map<String, Object> p = new HashMap<>();
		p.put("Mobile", MOBILE);
		p.put("Password", "pw1");
		assertEquals(true, ManagerHttp.sendPostAndParseData(app, server.getBaseUrl() + "/user/login", p, false).get("success"));
	}

	@Test
	public void loginShowsUserAndLogoutClearsIt() {
		ActivityUserHome a = login("pw1");
		assertEquals("已登录: " + MOBILE, state(a));
		Model2.LocalUserInfo u = UtilLocalStoredConfig.getUserInfo(app);
		assertEquals(MOBILE, u.Mobile);
		assertTrue(u.UserId > 0);
		click(a, R.id.btnLogout);
		assertEquals("未登录", state(a));
		assertNull(UtilLocalStoredConfig.getUserInfo(app));
	}

	@Test
	public void wrongPasswordIsRefused() {
		loginOnServer();
		ActivityUserHome a = login("other");
		assertEquals("密码错误", dialogMessage());
		assertEquals("未登录", state(a));
		assertNull(UtilLocalStoredConfig.getUserInfo(app));
	}

	void storeStaleUser() {
		Model2.LocalUserInfo u = new Model2.LocalUserInfo();
		u.UserId = 1;
		u.Mobile = MOBILE;
		u.loginState = 1;
		u.saveTimeInMilliSec = 1;
		UtilLocalStoredConfig.setUserInfo(app, u);
	}

	@Test
	public void newThingRefreshesStaleStoredUser() {
		Intent it = new Intent(app, ActivityThing.class).putExtra("EditType", "new");
		storeStaleUser();
		ActivityThing t = open(ActivityThing.class, it);
		assertNull(UtilLocalStoredConfig.getUserInfo(app));
		assertEquals("尚未登录，请登录后操作", ((EditText) t.findViewById(R.id.etInfoMsg)).getText().toString());

		loginOnServer();
		storeStaleUser();
		open(ActivityThing.class, it);
		Model2.LocalUserInfo u = UtilLocalStoredConfig.getUserInfo(app);
		assertTrue(Util2.isInSession(u.saveTimeInMilliSec));
		assertEquals(1000, u.UserId);
	}
}
