/*
 * Checks one message form in its two uses. Opened from a featured cup's title button, it sends a
 * cooperation message, which the test finds as the newest stored message with name, phone and text
 * intact. Opened from the info centre's feedback row, it refuses empty fields one at a time and
 * stores nothing.
 */
package com.misavo.basketball;

import com.google.gson.JsonObject;
import com.misavo.AppTestCase;
import com.misavo.basketball.UserInfoCenter.ActivityInfoCenter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.misavo.basketball.FragmentHomeTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivityJoinMatchesTest extends AppTestCase {

	@Test
	public void cupCooperationMessageIsStored() {
		ActivityMatchDetailTV cup = ActivityMatchDetailTVTest.open(ActivityMatchDetailTVTest.firstCup("13800000531"));
		click(cup, R.id.top_title_bar_1_right);
		ActivityJoinMatches form = next(cup, ActivityJoinMatches.class);
		// The text mixes digits, +, & and %, so the stored message proves they get through the
		// request unchanged.
		type(form, R.id.activity_join_content_et, "我们想合办一届3+3篮球赛 & 五五分成 50%");
		type(form, R.id.activity_join_name_et, "赵先生");
		type(form, R.id.activity_join_phone_et, "13800000531");
		click(form, R.id.activity_join_submit_bt);
		waitForToast("保存成功！");
		assertTrue(form.isFinishing());
		JsonObject message = server.store.messages.get(server.store.messages.size() - 1);
		assertEquals("赵先生", message.get("name").getAsString());
		assertEquals("13800000531", message.get("tel").getAsString());
		assertEquals("我们想合办一届3+3篮球赛 & 五五分成 50%", message.get("message").getAsString());
	}

	@Test
	public void feedbackFormRefusesEmptyFields() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000532")).setup().get();
		click(main, R.id.self_btn);
		ActivityInfoCenter center = next(main, ActivityInfoCenter.class);
		click(center, R.id.user_info_centet_feedback_ll);
		ActivityJoinMatches form = next(center, ActivityJoinMatches.class);
		// Messages are counted before the first submit. The settle at the end lets any stray
		// request land before the count is compared.
		int messages = server.store.messages.size();
		click(form, R.id.activity_join_submit_bt);
		// The fields are checked as content, then contact name, then phone. Each toast appears
		// only once the fields before it are filled.
		waitForToast("请填写内容！");
		type(form, R.id.activity_join_content_et, "希望多办比赛");
		click(form, R.id.activity_join_submit_bt);
		waitForToast("请填写联系人！");
		type(form, R.id.activity_join_name_et, "钱女士");
		click(form, R.id.activity_join_submit_bt);
		waitForToast("请填写联系电话！");
		settle();
		assertEquals(messages, server.store.messages.size());
		assertFalse(form.isFinishing());
	}
}
