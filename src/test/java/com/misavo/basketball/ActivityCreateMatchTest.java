/*
 * Exercises the create-match form reached from the match tab. A player with a team fills in date,
 * time, court and size and saves, and the test checks the match row written to the fake server's
 * store and its place in the waiting list. Other tests cover challenging a team that is already
 * waiting, the validation toasts in the order the form raises them, and tapping the court field
 * before courts have loaded. open() builds the main screen first and keeps it in the main field
 * for later checks.
 */
package com.misavo.basketball;

import com.google.gson.JsonObject;
import com.misavo.BaseApplication;
import com.misavo.beans.Date2MatchBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityCreateMatchTest extends MatchTestCase {

	/**
	 * Set by open() and by the loading test. The first test uses it again after saving to reach
	 * the waiting list.
	 */
	private MainActivity main;

	/** 约球 tab → 发起球赛, with a court made once the main screen is up. */
	private ActivityCreateMatch open(String phone, String court) {
		main = Robolectric.buildActivity(MainActivity.class, login(phone)).setup().get();
		court(phone, court);
		click(main, R.id.btn_date);
		click(main, R.id.self_tv);
		// Builds the form from the intent the main screen actually started, so it gets whatever
		// extras that tap passed.
		return Robolectric.buildActivity(ActivityCreateMatch.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void createsAnOpenMatchThatThenWaitsAmongTheTeams() {
		int team = player("13800007001", "创建队7001");
		ActivityCreateMatch activity = open("13800007001", "创建场7001");
		// The month is zero-based: month 4 here shows and stores as 5, as the expected "2031/5/9"
		// confirms.
		pickDate(activity, 2031, 4, 9);
		pickTime(activity, 19, 5);
		choose(activity, R.id.activity_create_match_address_tv, "创建场7001");
		choose(activity, R.id.activity_create_match_persons_tv, "5vs5");
		// The court field shows the court's address, "创建场7001路1号", not its name.
		assertEquals("2031/5/9 19:05 PM 创建场7001路1号 5vs5", text(activity, R.id.activity_create_match_datetime_tv) + " "
				+ text(activity, R.id.activity_create_match_datetime_time_tv) + " " + text(activity, R.id.activity_create_match_address_tv)
				+ " " + text(activity, R.id.activity_create_match_persons_tv));
		click(activity, R.id.top_title_bar_1_right);
		waitForToast("保存成功！");
		assertTrue(activity.isFinishing());
		// Takes the newest match as the last element of the store list, so nothing else may add a
		// match during the save.
		JsonObject match = server.store.matches.get(server.store.matches.size() - 1);
		assertEquals(team, num(match, "TeamOneId"));
		// With TeamTwoId 0 the match has no opponent, and the test then expects it in the waiting
		// area.
		assertEquals(0, num(match, "TeamTwoId"));
		assertEquals(id(courts.get(0)), num(match, "SpaceId"));
		assertEquals("2031/5/9 19:05 PM", match.get("Time").getAsString());
		assertEquals("5vs5", match.get("Type").getAsString());
		click(main, R.id.date_wait_area);
		// Checks the item type as well as the count, so the cast in the next line only runs once a
		// Date2MatchBean is first.
		waitFor(() -> rows(main.findViewById(R.id.date_listView)) > 0 && item(main.findViewById(R.id.date_listView), 0) instanceof Date2MatchBean);
		Date2MatchBean waiting = item(main.findViewById(R.id.date_listView), 0);
		assertEquals("创建队7001 2031/5/9 19:05 PM 创建场7001", waiting.getTeamOneName() + " " + waiting.getTime() + " " + waiting.getSpaceName());
	}

	@Test
	public void challengesATeamPickedAmongTheWaitingOnes() {
		int mine = player("13800007003", "创建队7003");
		int theirs = player("13800007004", "候战队7004");
		// Another team's open match on 3 March. The final assert proves the challenge leaves it in
		// the store unchanged.
		JsonObject open = match("13800007004", 0, "2031/3/3 15:00 PM", 0);
		ActivityCreateMatch activity = open("13800007003", "创建场7003");
		// Zero-based month 2 is March, so the challenge is stored as 2031/3/4.
		pickDate(activity, 2031, 2, 4);
		pickTime(activity, 15, 0);
		choose(activity, R.id.activity_create_match_persons_tv, "3vs3");
		choose(activity, R.id.activity_create_match_team_tv, "候战队7004");
		assertEquals("候战队7004", text(activity, R.id.activity_create_match_team_tv));
		click(activity, R.id.top_title_bar_1_right);
		waitForToast("保存成功！");
		JsonObject match = server.store.matches.get(server.store.matches.size() - 1);
		assertEquals(mine + " " + theirs + " 0 2031/3/4 15:00 PM", num(match, "TeamOneId") + " " + num(match, "TeamTwoId") + " "
				+ num(match, "Confirm") + " " + match.get("Time").getAsString());
		// contains compares JsonObjects by content, so this passes only if the open match is still
		// stored with the same fields.
		assertTrue(server.store.matches.contains(open));
	}

	@Test
	public void refusesAFormWithoutDateTimeOrTypeAndAPlayerWithoutATeam() {
		ActivityCreateMatch activity = open("13800007002", "创建场7002");
		// Counts matches before any submit, so the end can prove that neither an incomplete form
		// nor a player without a team created one.
		int made = server.store.matches.size();
		click(activity, R.id.top_title_bar_1_right);
		// The date, time and size checks raise their toast during the click itself. The team check
		// waits on the server, hence waitForToast there.
		assertEquals("请选择日期！", ShadowToast.getTextOfLatestToast());
		pickDate(activity, 2031, 0, 20);
		click(activity, R.id.top_title_bar_1_right);
		assertEquals("请选择时间！", ShadowToast.getTextOfLatestToast());
		pickTime(activity, 8, 30);
		click(activity, R.id.top_title_bar_1_right);
		assertEquals("请选择人数！", ShadowToast.getTextOfLatestToast());
		choose(activity, R.id.activity_create_match_persons_tv, "3vs3");
		click(activity, R.id.top_title_bar_1_right);
		waitForToast("您未建立球队！");
		assertFalse(activity.isFinishing());
		assertEquals(made, server.store.matches.size());
	}

	@Test
	public void saysTheCourtsAreLoadingWhenTheAddressIsTappedBeforeThem() {
		player("13800007005", "创建队7005");
		main = Robolectric.buildActivity(MainActivity.class, login("13800007005")).setup().get();
		court("13800007005", "创建场7005");
		// Stopping the request queue keeps the courts request pending, so the address field is
		// tapped while no courts have loaded.
		BaseApplication.getInstance().getRequestQueue().stop();
		ActivityCreateMatch activity = Robolectric.buildActivity(ActivityCreateMatch.class).setup().get();
		click(activity, R.id.activity_create_match_address_tv);
		assertEquals("正在加载球场", ShadowToast.getTextOfLatestToast());
		BaseApplication.getInstance().getRequestQueue().start();
		// Lets the restarted queue deliver the courts before one is chosen.
		settle();
		choose(activity, R.id.activity_create_match_address_tv, "创建场7005");
		assertEquals("创建场7005路1号", text(activity, R.id.activity_create_match_address_tv));
	}
}
