/*
 * Tests the 约球 tab of the main screen and its three inner lists (agreed matches, teams waiting for
 * a match, players without a team), covering paging five rows at a time, search, pulls and where a
 * tapped row leads. open logs in and keeps the main activity and the inner list in fields that
 * time, started and the waits read, so it must run first. Matches, courts and players come from
 * MatchTestCase helpers and direct server calls, and match rows are told apart by their time text.
 * Two tests act while holding the lock of server.store: one switches tabs quickly and expects only
 * the last tab's rows, and the other makes a pull end in the error toast and then pulls again.
 */
package com.misavo.basketball;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.misavo.basketball.UserInfoCenter.ActivityMyTeam;
import com.misavo.beans.Constants;
import com.misavo.beans.Date2MatchBean;
import com.misavo.beans.DateMatchBean;
import com.misavo.beans.PlayerAreaBean;
import com.misavo.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentDateTest extends MatchTestCase {

	private MainActivity main;
	private View list;

	/** The 约球 tab of the phone's main screen, on the given inner tab. */
	private void open(String phone, int tab) {
		main = Robolectric.buildActivity(MainActivity.class, login(phone)).setup().get();
		list = dateTab(main, tab);
	}

	/**
	 * Reads the time from either kind of match bean; any other row, such as a player, gives "".
	 */
	private String time(int row) {
		Object bean = item(list, row);
		return bean instanceof DateMatchBean ? ((DateMatchBean) bean).getTime()
				: bean instanceof Date2MatchBean ? ((Date2MatchBean) bean).getTime() : "";
	}

	/** Pages forward, then searches for the word: one row, at this time. */
	private void pageAndSearch(String lastTime, String word, String foundTime) {
		// With six items the first page shows five, so pulling up loads the sixth, the oldest, at
		// row 5.
		pullUp(list);
		waitFor(() -> rows(list) > 5 && time(5).equals(lastTime));
		type(main, R.id.fragment_date_input_et, word);
		click(main, R.id.fragment_date_send_btn);
		// One result row with two children on screen, the first drawn before the row, which is why
		// the row is later read at child index 1.
		waitFor(() -> rows(list) == 1 && time(0).equals(foundTime) && ((ListView) list.findViewById(android.R.id.list)).getChildCount() == 2);
		assertEquals("", text(main, R.id.fragment_date_input_et));
	}

	private String started() {
		Intent next = shadowOf(main).getNextStartedActivity();
		// Joins the class name with the "id" and "userId" extras run together; for example, a team
		// page with neither gives "... 00".
		return next.getComponent().getClassName() + " " + next.getIntExtra("id", 0) + next.getIntExtra("userId", 0);
	}

	@Test
	public void agreedMatchesArePagedSearchedAndOpenTheirTeamsAndCourt() {
		String a = "13800007011", b = "13800007012";
		player(a, "甲队7011");
		int teamB = player(b, "乙队7012");
		open(a, R.id.date_wait_area);
		int court = court(a, "约场7011");
		for (int day = 1; day <= 6; day++) {
			// Only day 5's match is at the named court, so a search for the court's name finds
			// just 2032-6-5; team B confirms all six, making them agreed matches.
			JsonObject match = match(a, teamB, "2032-6-" + day + " 18:00", day == 5 ? court : 0);
			post("ConfirmMatch.ashx", json("Token", token(b), "MatchId", id(match), "Confirm", 1));
		}
		// A seventh match left unconfirmed must not appear among the agreed ones, which start from
		// day 6.
		match(a, teamB, "2032-6-7 18:00", court);
		click(main, R.id.date_match_area);
		waitFor(() -> rows(list) == 5 && time(0).equals("2032-6-6 18:00"));
		pageAndSearch("2032-6-1 18:00", "约场7011", "2032-6-5 18:00");
		View row = ((ListView) list.findViewById(android.R.id.list)).getChildAt(1);
		// Whitespace is collapsed to single spaces so the row's text compares as one line.
		assertEquals("2032 6/5 18:00 约场7011 3vs3 甲队7011 VS 乙队7012", text(row).replaceAll("\\s+", " "));
		assertTrue(row.findViewById(R.id.date_team_right).performClick());
		assertEquals(ActivityMyTeam.class.getName() + " 00", started());
		// The tapped team's id and the other-team flag go to preferences rather than to extras,
		// hence "00".
		assertEquals(teamB, PreferenceUtils.getPrefInt(main, Constants.Info.TeamId_key, 0));
		assertTrue(PreferenceUtils.getPrefBoolean(main, Constants.Info.IsOtherTeamsKey, false));
		assertTrue(row.findViewById(R.id.date_area).performClick());
		assertEquals(ActivityDetailField.class.getName() + " " + court + "0", started());
	}

	@Test
	public void waitingTeamsArePagedSearchedAndOpenTheTeam() {
		String w = "13800007021";
		int team = player(w, "待约队7021");
		open("13800007022", R.id.date_match_area);
		// The court name holds '+', which has to reach the server unchanged for the search to find
		// day 2.
		int court = court(w, "待约+场7021");
		for (int day = 1; day <= 6; day++) {
			match(w, 0, "2032-8-" + day + " 9:00", day == 2 ? court : 0);
		}
		click(main, R.id.date_wait_area);
		waitFor(() -> rows(list) == 5 && time(0).equals("2032-8-6 9:00"));
		pageAndSearch("2032-8-1 9:00", "待约+场7021", "2032-8-2 9:00");
		ShadowToast.reset();
		pullUp(list);
		// After a search, pulling up loads nothing more and the list keeps its single row.
		waitForToast("已加载所有数据!");
		assertEquals(1, rows(list));
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
		assertEquals(ActivityMyTeam.class.getName() + " 00", started());
		assertEquals(team, PreferenceUtils.getPrefInt(main, Constants.Info.TeamId_key, 0));
	}

	@Test
	public void teamlessPlayersArePagedSearchedAndOpenTheirPage() {
		for (int i = 0; i < 6; i++) {
			player("1380000703" + i, null);
		}
		open("13800007039", R.id.date_player_area);
		List<Integer> teamless = new ArrayList<Integer>();
		// Expected order is the store's order of users with TeamId 0, which may include players
		// made by other tests, hence Math.min below.
		for (JsonObject user : server.store.users) {
			if (num(user, "TeamId") == 0) {
				teamless.add(id(user));
			}
		}
		waitFor(() -> rows(list) == 5 && item(list, 0) instanceof PlayerAreaBean);
		for (int i = 0; i < 5; i++) {
			assertEquals((int) teamless.get(i), ((PlayerAreaBean) item(list, i)).getId());
		}
		pullUp(list);
		waitFor(() -> rows(list) == Math.min(10, teamless.size()));
		// Loading more has scrolled the list, so its first visible position is past 0.
		assertTrue(((ListView) list.findViewById(android.R.id.list)).getFirstVisiblePosition() > 0);
		assertEquals((int) teamless.get(5), ((PlayerAreaBean) item(list, 5)).getId());
		type(main, R.id.fragment_date_input_et, "13800007033");
		click(main, R.id.fragment_date_send_btn);
		waitFor(() -> rows(list) == 1 && ((PlayerAreaBean) item(list, 0)).getId() == id(user("13800007033")));
		assertEquals("", text(main, R.id.fragment_date_input_et));
		ShadowToast.reset();
		pullUp(list);
		waitForToast("已加载所有数据!");
		assertEquals(1, rows(list));
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
		assertEquals(ActivityTeamsMemberInfo.class.getName() + " 0" + id(user("13800007033")), started());
	}

	@Test
	public void quickTabSwitchesShowOnlyTheLastTabsAnswer() {
		int theirs = player("13800007092", "快切对手7092");
		player("13800007091", "快切队7091");
		post("ConfirmMatch.ashx", json("Token", token("13800007092"), "MatchId", id(match("13800007091", theirs, "2032-9-3 9:00", 0)), "Confirm", 1));
		match("13800007091", 0, "2032-9-4 9:00", 0);
		Intent start = login("13800007093");
		// The screen starts and both tabs are tapped while the store's lock is held; the rows
		// checked afterwards must come from the last tab tapped alone.
		synchronized (server.store) {
			main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
			list = main.findViewById(R.id.date_listView);
			click(main, R.id.btn_date);
			click(main, R.id.date_wait_area);
			click(main, R.id.date_match_area);
		}
		waitFor(() -> rows(list) > 0);
		settle();
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < rows(list); i++) {
			// add returns false on a repeated id, so a row counted twice fails the test.
			assertTrue(ids.add(((DateMatchBean) item(list, i)).getId()));
		}
	}

	@Test
	public void aFailedPullCanBeRepeatedAndAFruitlessSearchPulledBack() {
		player("13800007081", "拉回队7081");
		match("13800007081", 0, "2032-9-1 9:00", 0);
		open("13800007082", R.id.date_wait_area);
		waitFor(() -> rows(list) > 0);
		ShadowToast.reset();
		type(main, R.id.fragment_date_input_et, "无此队7081");
		click(main, R.id.fragment_date_send_btn);
		waitForToast("已加载所有数据!");
		assertEquals(0, rows(list));
		synchronized (server.store) {
			pullDown(list);
			// Five seconds pass with the lock held before the error toast is awaited.
			long late = System.currentTimeMillis() + 5000;
			waitFor(() -> System.currentTimeMillis() > late);
			waitForToast("数据请求异常，请稍后再试");
		}
		// With the lock released, a second pull brings rows back after the fruitless search.
		pullDown(list);
		waitFor(() -> rows(list) > 0);
	}
}
