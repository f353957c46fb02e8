/*
 * Checks login. A registered account logs in and moves to the main screen, and a login screen
 * built later forwards straight to the main screen, so the login is kept. The second test covers
 * an empty account, an empty password and a wrong password, and checks that none of them starts
 * another screen.
 */
package com.misavo.basketball;

import android.content.Intent;

import com.misavo.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ActivityLoginTest extends AppTestCase {

	/**
	 * Builds a new login screen for each attempt, so every attempt starts from empty fields.
	 */
	private ActivityLogin tryLogin(String phone, String pwd) {
		ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		type(activity, R.id.activity_login_count_et, phone);
		type(activity, R.id.activity_login_pwd_et, pwd);
		click(activity, R.id.activity_login_login_bt);
		return activity;
	}

	@Test
	public void logsInThenStartsStraightOnLater() {
		post("Register.ashx", "{\"LoginName\":\"13900000011\",\"Password\":\"secret1\"}");
		ActivityLogin activity = tryLogin("13900000011", "secret1");
		// Login goes through the server, so the test polls until a screen has been started before
		// taking its intent.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		ActivityLogin later = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// Nothing is typed here: the earlier login alone makes the new screen forward on creation.
		assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusesMistakes() {
		String[][] cases = { { "", "secret1", "请输入账号！" }, { "13900000012", "", "请输入密码！" } };
		for (String[] c : cases) {
			ActivityLogin activity = tryLogin(c[0], c[1]);
			// The empty-field checks need no server, so idling the main looper is enough for their
			// toast.
			ShadowLooper.idleMainLooper();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		post("Register.ashx", "{\"LoginName\":\"13900000012\",\"Password\":\"secret1\"}");
		// The account is registered first, so this refusal comes from the wrong password, not from
		// a missing account.
		ActivityLogin activity = tryLogin("13900000012", "wrong12");
		waitForToast("账号或密码错误！");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
