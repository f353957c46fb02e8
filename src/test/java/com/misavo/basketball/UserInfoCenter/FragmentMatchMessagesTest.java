/*
 * Tests the match-messages tab of the my-matches screen, using MatchTestCase helpers that seed
 * players, teams and matches on the test server. A challenge can be accepted or refused, and a
 * refused one deleted. A score entered by the other team can be reset or confirmed, and confirming
 * settles the match and both teams' records. Leaving the screen while an accept and a pull-down
 * reload are still unanswered must not fail. messages opens the tab and stores the controller and
 * the list in fields that the later steps read.
 */
package com.misavo.basketball.UserInfoCenter;

import android.view.View;

import com.google.gson.JsonObject;
import com.misavo.basketball.MatchTestCase;
import com.misavo.basketball.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentMatchMessagesTest extends MatchTestCase {

	/**
	 * Set by messages and shared by the later steps of the same test.
	 */
	private ActivityController<MyMatchsActivity> controller;
	private View list;

	private void messages(String phone) {
		controller = myMatches(phone);
		click(controller.get(), R.id.fragment_activity_match_message_tv);
		list = controller.get().findViewById(R.id.fragment_match_messages_listView);
	}

	/**
	 * Asserting on performClick makes a button with no click listener fail at once.
	 */
	private void tap(View row, int button) {
		assertTrue(row.findViewById(button).performClick());
	}

	@Test
	public void acceptsOrRefusesAChallengeAndDeletesAMessage() {
		player("13800007071", "挑战队7071");
		int theirs = player("13800007072", "受邀队7072");
		// Two challenges from the same team on different dates, so each message can be found by
		// its date text.
		JsonObject accepted = match("13800007071", theirs, "2031/9/1 18:00 PM", 0);
		JsonObject refused = match("13800007071", theirs, "2031/9/2 18:00 PM", 0);
		messages("13800007072");
		View row = shown(list, "向你的球队发起挑战：2031/9/1 18:00 PM");
		assertEquals("挑战队7071", text(row.findViewById(R.id.fragment_matche_messages_name_tv)));
		tap(row, R.id.fragment_matche_messages_agree_bt);
		shown(list, "挑战已接受：2031/9/1");
		tap(shown(list, "发起挑战：2031/9/2"), R.id.fragment_matche_messages_cancel_bt);
		tap(shown(list, "已拒绝挑战：2031/9/2"), R.id.fragment_matche_messages_cancel_bt);
		// Deleting the refused message also removes its match from the server, while the accepted
		// match stays listed.
		waitFor(() -> !server.store.matches.contains(refused) && row(list, "2031/9/2") == null && row(list, "2031/9/1") != null);
		// Confirm ends as 1 for the accepted match and 2 for the refused one.
		assertEquals(1, num(accepted, "Confirm"));
		assertEquals(2, num(refused, "Confirm"));
	}

	@Test
	public void confirmsOrResetsTheScoreTheOtherTeamEntered() {
		int mine = player("13800007073", "主队7073");
		int theirs = player("13800007074", "客队7074");
		JsonObject match = match("13800007073", theirs, "2031/9/3 18:00 PM", 0);
		// The invited side accepts through the server, then the challenging side saves 30 to 20,
		// which leaves a score for the invited side to confirm.
		post("ConfirmMatch.ashx", json("Token", token("13800007074"), "MatchId", id(match), "Confirm", 1));
		String save = json("Token", token("13800007073"), "MatchId", id(match), "ScoreOne", 30, "ScoreTwo", 20);
		post("SaveScore.ashx", save);
		messages("13800007074");
		// The first pass resets and the second confirms. After the reset, the same score is saved
		// again so that the message returns.
		for (String button : new String[] { "reset", "confirm" }) {
			tap(shown(list, "对方录入了比分 30 : 20，请确认"), R.id.fragment_matche_messages_agree_bt);
			ActivityConfirmScore confirm = Robolectric.buildActivity(ActivityConfirmScore.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
			assertEquals("主队7073 30 客队7074 20", text(confirm, R.id.edit_score_item_name_tv) + " " + text(confirm, R.id.edit_score_item_score_et) + " "
					+ text(confirm, R.id.edit_score_item_name2_tv) + " " + text(confirm, R.id.edit_score_item_score2_et));
			// The score fields are read-only on the confirming side.
			assertFalse(confirm.findViewById(R.id.edit_score_item_score_et).isEnabled());
			click(confirm, button.equals("reset") ? R.id.edit_score_clean_bt : R.id.top_title_bar_1_right);
			waitForToast(button.equals("reset") ? "重置成功，请重新输入比分！" : "比分确认成功！");
			assertTrue(confirm.isFinishing());
			controller.pause().resume();
			if (button.equals("reset")) {
				// A reset sets both scores and ConfirmTeamId back to 0.
				assertEquals("0 0 0", num(match, "ScoreOne") + " " + num(match, "ScoreTwo") + " " + num(match, "ConfirmTeamId"));
				shown(list, "挑战已接受");
				post("SaveScore.ashx", save);
				controller.pause().resume();
			}
		}
		// Confirming sets State to 2 and records a win for the challenger and a loss for the
		// invited team.
		assertEquals(2, num(match, "State"));
		waitFor(() -> row(list, "主队7073") == null);
		assertEquals("1 0 0 1", num(server.store.team(mine), "Win") + " " + num(server.store.team(mine), "Lose") + " "
				+ num(server.store.team(theirs), "Win") + " " + num(server.store.team(theirs), "Lose"));
	}

	@Test
	public void isLeftWhileThePulledDownMessagesLoad() {
		player("13800007075", "挑战队7075");
		match("13800007075", player("13800007076", "受邀队7076"), "2031/9/5 18:00 PM", 0);
		messages("13800007076");
		View row = shown(list, "发起挑战：2031/9/5");
		settle();
		int accepted = calls("confirmmatch.ashx");
		// Holding the store's lock for this block keeps both requests unanswered until after the
		// activity is destroyed.
		synchronized (server.store) {
			// the server answers one at a time: the challenge accepted waits first, the list behind it
			tap(row, R.id.fragment_matche_messages_agree_bt);
			waitFor(() -> calls("confirmmatch.ashx") > accepted);
			pullDown(list);
			controller.pause().stop().destroy();
		}
		// Lets the held answers arrive after destroy. The test passes only if none of them throws.
		settle();
	}
}
