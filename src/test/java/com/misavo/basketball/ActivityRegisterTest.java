/*
 * Drives the registration screen through Robolectric and checks both the screen's own form checks
 * and the answer of the shared fake server, whose user store comes from AppTestCase. fill builds a
 * fresh activity, types the three fields and taps register, so every case starts from a clean
 * screen. registersAnAccount then logs in with the same phone and password to show the stored
 * password works end to end. Each test uses a phone number no other test here uses.
 */
package com.misavo.basketball;

import com.misavo.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityRegisterTest extends AppTestCase {

	/**
	 * Returns as soon as the button is tapped, so a server request may still be running; callers
	 * wait on finishing or on a toast before asserting.
	 */
	private ActivityRegister fill(String phone, String pwd, String confirm) {
		ActivityRegister activity = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		type(activity, R.id.activity_register_count_et, phone);
		type(activity, R.id.activity_register_pwd_et, pwd);
		type(activity, R.id.activity_register_confirm_pwd_et, confirm);
		click(activity, R.id.activity_register_register_bt);
		return activity;
	}

	@Test
	public void registersAnAccount() {
		// The password holds '+', '&' and '%', characters with special meaning in URL and form
		// encoding, so the check below shows it is stored exactly as typed.
		ActivityRegister activity = fill("13900000001", "a+b&c%1", "a+b&c%1");
		// Waiting for the screen to finish lets the reply arrive before the toast and the store
		// are read.
		waitFor(activity::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		assertNotNull(server.store.find(server.store.users, "LoginName", "13900000001"));
		// a password of symbols reaches the server as typed, and logs in
		assertEquals("a+b&c%1", server.store.find(server.store.users, "LoginName", "13900000001").get("Password").getAsString());
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		type(login, R.id.activity_login_count_et, "13900000001");
		type(login, R.id.activity_login_pwd_et, "a+b&c%1");
		click(login, R.id.activity_login_login_bt);
		// A successful login shows up as a started activity, so the test polls until the login
		// screen has started one.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checksTheFormBeforeSending() {
		// Each row holds phone, password, confirmation and the expected toast, with exactly one
		// thing wrong per row, so the checks are met in order from the phone to the mismatch.
		String[][] cases = {
				{ "", "secret1", "secret1", "请填写手机号！" },
				{ "13900000002", "", "secret1", "请填写密码！" },
				{ "13900000002", "secret1", "", "请填写确认密码！" },
				{ "13900000002", "secret1", "secret2", "两次密码输入不一致！" } };
		for (String[] c : cases) {
			ActivityRegister activity = fill(c[0], c[1], c[2]);
			// Runs pending main-thread work so the toast from the click is shown; no server wait
			// is needed because these checks answer before anything is sent.
			ShadowLooper.idleMainLooper();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertFalse(activity.isFinishing());
		}
		// None of the refused forms reached the server, so the phone is still unknown there.
		assertEquals(null, server.store.find(server.store.users, "LoginName", "13900000002"));
	}

	@Test
	public void refusesAPhoneAlreadyRegistered() {
		// The first registration must finish before the second try; otherwise both could reach the
		// server together.
		waitFor(fill("13900000003", "secret1", "secret1")::isFinishing);
		ActivityRegister again = fill("13900000003", "other12", "other12");
		waitForToast("该手机号已注册！");
		assertFalse(again.isFinishing());
		// Exactly one stored user carries the phone, so the refused attempt added no duplicate.
		assertTrue(server.store.users.stream().filter(u -> u.get("LoginName").getAsString().equals("13900000003")).count() == 1);
	}
}
