/*
 * Runs MyMatchsActivity under Robolectric on data made through MatchTestCase helpers. Each test
 * makes two players and a match between them, has the second player confirm it with
 * ConfirmMatch.ashx using its own token, then opens the screen for the first player by phone
 * number. The tests cover entering a score from the list, switching tabs on a recreated screen,
 * and tearing the screen down while a list refresh is under way. Each test uses its own phone
 * numbers and team names, so the name looked for picks that test's row.
 */
package com.misavo.basketball.UserInfoCenter;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.misavo.basketball.MatchTestCase;
import com.misavo.basketball.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyMatchsActivityTest extends MatchTestCase {

	@Test
	public void entersTheScoreOfAnAgreedMatch() {
		// player returns the id that later appears as ConfirmTeamId, so mine stands for this
		// player's team.
		int mine = player("13800007061", "录入队7061");
		int theirs = player("13800007062", "对手队7062");
		JsonObject match = match("13800007061", theirs, "2031/8/1 18:00 PM", 0);
		// Only this first match is confirmed; the second match below stays unconfirmed, and the
		// list still holds one row, so unconfirmed matches are not listed.
		post("ConfirmMatch.ashx", json("Token", token("13800007062"), "MatchId", id(match), "Confirm", 1));
		match("13800007061", theirs, "2031/8/2 18:00 PM", 0);
		MyMatchsActivity activity = myMatches("13800007061").get();
		View list = activity.findViewById(R.id.fragment_matches_listView);
		// Whitespace runs are collapsed to single spaces; the match set for "2031/8/1 18:00 PM" is
		// expected to show as "8/1 2031 18:00".
		assertEquals("8/1 2031 18:00 3vs3 录入队7061 VS 对手队7062", text(shown(list, "录入队7061")).replaceAll("\\s+", " "));
		assertEquals(1, rows(list));
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
		// Built from the intent that the row click started, so the edit screen gets whatever the
		// list passed it.
		ActivityEditScore score = Robolectric.buildActivity(ActivityEditScore.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("录入队7061 对手队7062", text(score, R.id.edit_score_item_name_tv) + " " + text(score, R.id.edit_score_item_name2_tv));
		type(score, R.id.edit_score_item_score_et, "21");
		click(score, R.id.top_title_bar_1_right);
		// With only the first score typed, saving is refused with this toast.
		assertEquals("请输入比赛比分！", ShadowToast.getTextOfLatestToast());
		type(score, R.id.edit_score_item_score2_et, "15");
		click(score, R.id.top_title_bar_1_right);
		// Waited for, not read at once as above, since the success toast comes after the click
		// returns.
		waitForToast("保存成功，等待对方确认！");
		assertTrue(score.isFinishing());
		// The stored match now holds 21 and 15, with ConfirmTeamId set to mine, the team that
		// entered them.
		assertEquals("21 15 " + mine, num(match, "ScoreOne") + " " + num(match, "ScoreTwo") + " " + num(match, "ConfirmTeamId"));
	}

	@Test
	public void switchesTabsOnceTheScreenIsRecreated() {
		player("13800007063", "重建队7063");
		int theirs = player("13800007064", "重建对手7064");
		post("ConfirmMatch.ashx", json("Token", token("13800007064"), "MatchId", id(match("13800007063", theirs, "2031/8/3 18:00 PM", 0)), "Confirm", 1));
		ActivityController<MyMatchsActivity> controller = myMatches("13800007063");
		shown(controller.get().findViewById(R.id.fragment_matches_listView), "重建队7063");
		// Leaves the message tab selected; the activity is then recreated as on a configuration
		// change, and the row must show again after switching back to the matches tab.
		click(controller.get(), R.id.fragment_activity_match_message_tv);
		MyMatchsActivity activity = controller.recreate().get();
		click(activity, R.id.fragment_activity_match_message_tv);
		click(activity, R.id.fragment_activity_match_matches_tv);
		shown(activity.findViewById(R.id.fragment_matches_listView), "重建队7063");
	}

	@Test
	public void leavesWhileTheListIsLoading() {
		player("13800007065", "离开队7065");
		int theirs = player("13800007066", "离开对手7066");
		post("ConfirmMatch.ashx", json("Token", token("13800007066"), "MatchId", id(match("13800007065", theirs, "2031/8/5 18:00 PM", 0)), "Confirm", 1));
		ActivityController<MyMatchsActivity> controller = myMatches("13800007065");
		View list = controller.get().findViewById(R.id.fragment_matches_listView);
		shown(list, "离开队7065");
		// Counted before the pull, so the refresh's request can be told apart from the first
		// load's.
		int asked = calls("mymatch.ashx");
		// The pull, the wait for the request and the teardown all happen while this thread holds
		// server.store's lock, so the screen is destroyed with the refresh request already sent.
		synchronized (server.store) {
			pullDown(list);
			waitFor(() -> calls("mymatch.ashx") > asked);
			controller.pause().stop().destroy();
		}
		// No assertion follows: the test fails if finishing the pending work after destroy throws.
		settle();
	}
}
