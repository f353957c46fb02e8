/*
 * Drives the 挑战 button on the waiting-matches tab. A player with a team takes up another team's
 * open match, which is replaced by a match between the two teams. A player without a team is
 * refused both before and after the challenge screen opens. The challenge helper keeps the home
 * page and its list in fields so a test can go on using them.
 */
package com.misavo.basketball;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.misavo.beans.Date2MatchBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityChallengeMatchTest extends MatchTestCase {

	private MainActivity main;
	private View list;

	/** The phone's 球队待约 list, once it shows the match at this time first; then 挑战 on it. */
	private void challenge(String phone, String time, String shown) {
		main = Robolectric.buildActivity(MainActivity.class, login(phone)).setup().get();
		list = dateTab(main, R.id.date_wait_area);
		// Waiting on the first item's stored time makes sure the list holds this test's match
		// before the row is searched by its displayed text, e.g. "2031 6/1 20:00" for "2031/6/1
		// 20:00 PM".
		waitFor(() -> rows(list) > 0 && item(list, 0) instanceof Date2MatchBean && time.equals(((Date2MatchBean) item(list, 0)).getTime()));
		assertTrue(shown(list, shown).findViewById(R.id.date_team_challenge_ll).performClick());
	}

	@Test
	public void takesUpAWaitingTeamsMatch() {
		int mine = player("13800007041", "挑战队7041");
		int theirs = player("13800007042", "应战队7042");
		JsonObject open = match("13800007042", 0, "2031/6/1 20:00 PM", 0);
		challenge("13800007041", "2031/6/1 20:00 PM", "2031 6/1 20:00");
		ActivityChallengeMatch activity = Robolectric.buildActivity(ActivityChallengeMatch.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("2031/6/1 20:00 3vs3 应战队7042", text(activity, R.id.activity_create_match_datetime_tv) + " "
				+ text(activity, R.id.activity_create_match_datetime_time_tv) + " " + text(activity, R.id.activity_create_match_persons_tv)
				+ " " + text(activity, R.id.activity_create_match_team_tv));
		click(activity, R.id.top_title_bar_1_right);
		waitForToast("挑战成功！");
		assertTrue(activity.isFinishing());
		// The open match is gone from the store, and the new last match joins the two teams at a
		// time without the PM suffix.
		assertFalse(server.store.matches.contains(open));
		JsonObject match = server.store.matches.get(server.store.matches.size() - 1);
		assertEquals(mine + " " + theirs + " 0 2031/6/1 20:00", num(match, "TeamOneId") + " " + num(match, "TeamTwoId") + " "
				+ num(match, "Confirm") + " " + match.get("Time").getAsString());
		// No line the activity logged under its own tag may contain the player's token.
		assertTrue(ShadowLog.getLogsForTag("ActivityChallengeMatch").stream().noneMatch(log -> log.msg.contains(token("13800007041"))));
	}

	@Test
	public void refusesAPlayerWithoutATeam() {
		player("13800007043", "应战队7043");
		match("13800007043", 0, "2031/6/2 20:00 PM", 0);
		challenge("13800007044", "2031/6/2 20:00 PM", "2031 6/2 20:00");
		assertEquals("您未建立球队！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// opening the team first leaves its id where the button looks for one's own: the server refuses
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
		// The team page's intent is taken off the queue so that the next get returns the challenge
		// screen's intent.
		shadowOf(main).getNextStartedActivity();
		assertTrue(row(list, "2031 6/2 20:00").findViewById(R.id.date_team_challenge_ll).performClick());
		ActivityChallengeMatch activity = Robolectric.buildActivity(ActivityChallengeMatch.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Counted just before submitting, so the check below sees only what this tap adds.
		int made = server.store.matches.size();
		click(activity, R.id.top_title_bar_1_right);
		waitForToast("您未建立球队！");
		assertFalse(activity.isFinishing());
		assertEquals(made, server.store.matches.size());
	}
}
