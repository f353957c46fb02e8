/*
 * Checks challenging a team from its own page. The other team's open match puts it first on the
 * waiting tab, and tapping it opens ActivityMyTeam, whose 约战 button opens ActivityAppointMatch
 * with the opponent filled in. Saving with a picked date, time, court and format stores a new
 * match between the two teams with Confirm 0.
 */
package com.misavo.basketball;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.misavo.basketball.UserInfoCenter.ActivityMyTeam;
import com.misavo.beans.Date2MatchBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityAppointMatchTest extends MatchTestCase {

	@Test
	public void challengesTheTeamOnItsPage() {
		int mine = player("13800007051", "约战队7051");
		int theirs = player("13800007052", "被约队7052");
		match("13800007052", 0, "2031/7/1 10:00 AM", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800007051")).setup().get();
		court("13800007051", "约战场7051");
		View list = dateTab(main, R.id.date_wait_area);
		// Besides waiting for rows, the wait checks that the first item is the other team's match.
		waitFor(() -> rows(list) > 0 && item(list, 0) instanceof Date2MatchBean && ((Date2MatchBean) item(list, 0)).getTeamOneId() == theirs);
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
		ActivityMyTeam team = Robolectric.buildActivity(ActivityMyTeam.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> "约战".equals(text(team, R.id.top_title_bar_1_right)));
		click(team, R.id.top_title_bar_1_right);
		ActivityAppointMatch activity = Robolectric.buildActivity(ActivityAppointMatch.class, shadowOf(team).getNextStartedActivity()).setup().get();
		assertEquals("被约队7052", text(activity, R.id.activity_create_match_team_tv));
		pickDate(activity, 2031, 6, 15);
		pickTime(activity, 9, 0);
		choose(activity, R.id.activity_create_match_address_tv, "约战场7051");
		choose(activity, R.id.activity_create_match_persons_tv, "3vs3");
		click(activity, R.id.top_title_bar_1_right);
		waitForToast("保存成功！");
		assertTrue(activity.isFinishing());
		JsonObject match = server.store.matches.get(server.store.matches.size() - 1);
		// pickDate's month 6 appears as 7 in the stored time, so months are counted from 0, and
		// pickTime 9:00 becomes 09:00 AM. The fields are joined into one string so that a mismatch
		// shows all of them at once.
		assertEquals(mine + " " + theirs + " 0 " + id(courts.get(0)) + " 2031/7/15 09:00 AM", num(match, "TeamOneId") + " "
				+ num(match, "TeamTwoId") + " " + num(match, "Confirm") + " " + num(match, "SpaceId") + " " + match.get("Time").getAsString());
	}
}
