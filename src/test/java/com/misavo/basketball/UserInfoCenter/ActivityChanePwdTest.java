/*
 * Drives the change-password screen opened from the info centre against the test server. A
 * successful change must open the login screen, close the centre and the main screen, and store
 * the new password. Local mistakes must each show their toast without sending any request. A wrong
 * old password is refused by the server, which leaves the screen open and the stored password
 * unchanged.
 */
package com.misavo.basketball.UserInfoCenter;

import com.misavo.AccountTestCase;
import com.misavo.basketball.ActivityLogin;
import com.misavo.basketball.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityChanePwdTest extends AccountTestCase {

	private ActivityChanePwd open(ActivityInfoCenter centre) {
		click(centre, R.id.user_info_centet_change_pwd_ll);
		return next(centre, ActivityChanePwd.class);
	}

	/**
	 * Types all three fields and submits in one step, so every case in refusesMistakes reuses the
	 * same screen and overwrites the previous values.
	 */
	private static void fill(ActivityChanePwd activity, String old, String pwd, String confirm) {
		type(activity, R.id.change_pwd_old_et, old);
		type(activity, R.id.change_pwd_new_et, pwd);
		type(activity, R.id.change_pwd_new_confirm_et, confirm);
		click(activity, R.id.change_pwd_bt);
	}

	@Test
	public void changesThePasswordThenGoesBackToLogin() {
		ActivityInfoCenter centre = centre("13800000411").get();
		ActivityChanePwd activity = open(centre);
		// The new password contains '+', '&' and '%', so reading back the stored value proves
		// these characters pass through the request unchanged.
		fill(activity, "secret1", "new+&%3", "new+&%3");
		waitFor(activity::isFinishing);
		assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(centre.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals("new+&%3", user("13800000411").get("Password").getAsString());
	}

	@Test
	public void refusesMistakes() {
		ActivityChanePwd activity = open(centre("13800000412").get());
		String[][] cases = { { "", "abcdef", "abcdef", "密码不能为空" }, { "secret1", "", "abcdef", "新密码不能为空" },
				{ "secret1", "abcdef", "", "确认密码不能为空" }, { "secret1", "abcdef", "abcdeg", "两次密码不一致" },
				{ "secret1", "abc12", "abc12", "新密码长度请大于6" } };
		// Counting server hits before and after the loop proves that every listed mistake is
		// caught on the phone.
		int before = calls("changepassword.ashx");
		for (String[] c : cases) {
			ShadowToast.reset();
			fill(activity, c[0], c[1], c[2]);
			// Runs the queued main-thread work so the toast raised by the click is shown before it
			// is read.
			ShadowLooper.idleMainLooper();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(before, calls("changepassword.ashx"));

		// the server checks the old password
		fill(activity, "wrong11", "abcdef", "abcdef");
		waitForToast("原密码错误！");
		assertFalse(activity.isFinishing());
		assertEquals("secret1", user("13800000412").get("Password").getAsString());
	}
}
