/*
 * Tests the password-reset screen reached from the login screen's forget link: asking for a code,
 * the form checks made before any request, the server's refusals, and a full reset after which
 * only the new password logs in. open registers the phone straight on the server with the password
 * secret1, so every test starts from a known old password. The code to type is read from the fake
 * server's store of sent texts, so a code must be asked for first.
 */
package com.misavo.basketball;

import com.misavo.AccountTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPwdActivityTest extends AccountTestCase {

	private ForgetPwdActivity open(String phone) {
		post("Register.ashx", "{\"LoginName\":\"" + phone + "\",\"Password\":\"secret1\"}");
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		click(login, R.id.activity_login_forgetpwd_tv);
		return next(login, ForgetPwdActivity.class);
	}

	/**
	 * Fills all four fields at once; an empty string leaves a field blank for the check cases.
	 */
	private static void fill(ForgetPwdActivity activity, String phone, String code, String pwd, String confirm) {
		type(activity, R.id.forget_phone_nums_tv, phone);
		type(activity, R.id.forget_phone_validate_nums_tv, code);
		type(activity, R.id.forget_pwd_nums_tv, pwd);
		type(activity, R.id.forget_confirm_pwd_nums_tv, confirm);
	}

	private static ActivityLogin tryLogin(String phone, String pwd) {
		ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		type(activity, R.id.activity_login_count_et, phone);
		type(activity, R.id.activity_login_pwd_et, pwd);
		click(activity, R.id.activity_login_login_bt);
		return activity;
	}

	@Test
	public void resetsAForgottenPassword() {
		String phone = "13800000401";
		ForgetPwdActivity activity = open(phone);
		type(activity, R.id.forget_phone_nums_tv, phone);
		click(activity, R.id.forget_validate_nums_bt);
		waitForToast("验证码已发送，请注意查收！");
		// The code the server recorded for this phone is the one a user would read from the text
		// message.
		fill(activity, phone, server.store.texts.get(phone), "p+w&d%9", "p+w&d%9");
		click(activity, R.id.forget_action_bt);
		waitForToast("密码重置成功！");
		assertTrue(activity.isFinishing());
		assertEquals("p+w&d%9", user(phone).get("Password").getAsString());

		// The old password must now fail before the new one is tried.
		tryLogin(phone, "secret1");
		waitForToast("账号或密码错误！");
		ActivityLogin login = tryLogin(phone, "p+w&d%9");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusesMistakes() {
		String phone = "13800000402";
		ForgetPwdActivity activity = open(phone);
		// Asking for a code with no phone entered is refused by the screen itself.
		click(activity, R.id.forget_validate_nums_bt);
		assertEquals("请填写手机号！", ShadowToast.getTextOfLatestToast());
		// Each row holds phone, code, password, confirmation and the expected toast, with exactly
		// one thing wrong per row.
		String[][] cases = { { "", "123456", "abcdef", "abcdef", "请填写手机号！" },
				{ phone, "", "abcdef", "abcdef", "请填写验证码！" }, { phone, "123456", "", "abcdef", "请填写新密码！" },
				{ phone, "123456", "abcdef", "", "请填写确认密码！" }, { phone, "123456", "abcdef", "abcdeg", "两次密码输入不一致！" } };
		// Counts reset requests so far; the same count afterwards shows the bad forms were stopped
		// before sending.
		int before = calls("fargetpwd.ashx");
		for (String[] c : cases) {
			// Cleared each round so the toast read is the one this round's click produced.
			ShadowToast.reset();
			fill(activity, c[0], c[1], c[2], c[3]);
			click(activity, R.id.forget_action_bt);
			ShadowLooper.idleMainLooper();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(before, calls("fargetpwd.ashx"));

		// the server's rules: a phone it doesn't know, a code it didn't send
		type(activity, R.id.forget_phone_nums_tv, "13800000499");
		click(activity, R.id.forget_validate_nums_bt);
		waitForToast("该手机号未注册！");
		type(activity, R.id.forget_phone_nums_tv, phone);
		click(activity, R.id.forget_validate_nums_bt);
		waitForToast("验证码已发送，请注意查收！");
		// Picks a code that surely differs from the one sent: 100001 if the server sent 100000,
		// else 100000.
		String wrong = server.store.texts.get(phone).equals("100000") ? "100001" : "100000";
		fill(activity, phone, wrong, "abcdef", "abcdef");
		click(activity, R.id.forget_action_bt);
		waitForToast("验证码错误！");
		assertFalse(activity.isFinishing());
		// The refused reset leaves the stored password unchanged.
		assertEquals("secret1", user(phone).get("Password").getAsString());
	}
}
