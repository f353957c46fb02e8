/*
 * Tests the signature editor opened from the info centre. A signature with spaces and symbols is
 * saved to the server and shown by the centre after a resume. An empty signature is refused on the
 * phone. After the account logs in elsewhere, the old token is refused, the screen stays open and
 * the signature stays unset.
 */
package com.misavo.basketball.UserInfoCenter;

import com.misavo.AccountTestCase;
import com.misavo.basketball.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivityUserSignTest extends AccountTestCase {

	private static ActivityUserSign open(ActivityInfoCenter centre) {
		click(centre, R.id.user_info_centet_signature_tv);
		return next(centre, ActivityUserSign.class);
	}

	@Test
	public void editsTheSignature() {
		String phone = "13800000441";
		ActivityController<ActivityInfoCenter> controller = centre(phone);
		ActivityUserSign activity = open(controller.get());
		// A new account has no signature, so the editor opens empty.
		assertEquals("", text(activity, R.id.set_user_sign));
		type(activity, R.id.set_user_sign, "周末约球 A&B+C 100%");
		click(activity, R.id.top_title_bar_1_right);
		waitForToast("保存成功！");
		assertTrue(activity.isFinishing());
		assertEquals("周末约球 A&B+C 100%", user(phone).get("Signature").getAsString());
		controller.pause().resume();
		waitFor(() -> text(controller.get(), R.id.user_info_centet_signature_tv).equals("周末约球 A&B+C 100%"));
	}

	@Test
	public void refusesAnEmptySignatureOrAStaleLogin() {
		String phone = "13800000442";
		ActivityUserSign activity = open(centre(phone).get());
		click(activity, R.id.top_title_bar_1_right);
		// The toast is read without any wait, so it must be raised during the click itself.
		assertEquals("亲！签名不能为空！", ShadowToast.getTextOfLatestToast());

		// logging in on another phone hands out a new token: this one's is no longer good
		post("Login.ashx", "{\"LoginName\":\"" + phone + "\",\"Password\":\"secret1\"}");
		type(activity, R.id.set_user_sign, "新签名");
		click(activity, R.id.top_title_bar_1_right);
		waitForToast("请重新登录！");
		assertFalse(activity.isFinishing());
		// The stored signature keeps the empty value it had before the refused save.
		assertEquals("", user(phone).get("Signature").getAsString());
	}
}
