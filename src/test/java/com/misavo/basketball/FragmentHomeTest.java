/*
 * Exercises the home tab's ad pager, featured cups, live games and team ranking against the test
 * server, and the screens each of them opens. Its static helpers are shared with other tests: rows
 * waits for a list to fill, show scrolls a row into view, text and tap first call show because a
 * ListView only has children for visible rows, next consumes the next started intent and builds
 * that activity, and shownPage loads a web screen's URL back from the server. Several tests change
 * the server's seed data or preferences and set them back or choose ids of their own.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misavo.AppTestCase;
import com.misavo.basketball.UserInfoCenter.ActivityMyTeam;
import com.misavo.beans.AllLiveBean;
import com.misavo.beans.Constants;
import com.misavo.beans.CupListBean;
import com.misavo.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentHomeTest extends AppTestCase {

	/** The page ActivityShopWeb opens for this intent: the URL its web view got, and the server's page there. */
	static String shownPage(Intent intent) throws IOException {
		// The URL is fetched again here, outside the web view, so the caller can check both the
		// address and the page body; a status other than 200 fails the test.
		ActivityShopWeb web = Robolectric.buildActivity(ActivityShopWeb.class, intent).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.web_shop)).getLastLoadedUrl();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		// URL and body are joined by a newline, so callers can match the URL exactly with
		// startsWith(url + "\n").
		return url + "\n" + new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Waits for the list's rows (a pull-to-refresh list's header row left out) and returns their count. */
	static int rows(ListView list, int count) {
		int header = list.getHeaderViewsCount();
		// Waiting for a laid-out child past the headers, as well as the adapter count, keeps text
		// and tap from finding no row view. Example: a pull-to-refresh list with one header and
		// count 5 waits for an adapter count of 6.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - header == count && list.getChildCount() > header);
		return count;
	}

	/** The text of a view in the list's row at this position. */
	static String text(ListView list, int position, int id) {
		show(list, position);
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	/** Scrolls the row into view, as a person would. */
	static void show(ListView list, int position) {
		// setSelection is only called when the row lies past the last visible row, and the wait
		// then holds until layout has caught up.
		if (list.getLastVisiblePosition() < position) {
			list.setSelection(position);
		}
		waitFor(() -> list.getLastVisiblePosition() >= position);
	}

	static void tap(ListView list, int position) {
		show(list, position);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// performItemClick returns true only when an item click listener took the click, so a row
		// with no handler fails here.
		assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// screen can be taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static int dot(ViewGroup dots, int i) {
		// Compares the drawable resource each dot was built from, which tells the selected dot
		// from the plain one.
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	/** The page the pager rests on (Robolectric draws no frames, so its smooth scroll stays put). */
	private static View shownAd(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page sits at left = index × pager width, so the child at currentItem × width is
			// the page on show even when the smooth scroll has not moved.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + pager.getCurrentItem());
	}

	@Test
	public void adsTurnByThemselvesAndOpenTheirPage() throws IOException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000501")).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_ad);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.home_dot);
		waitFor(() -> pager.getAdapter() != null && dots.getChildCount() == 2);
		assertEquals(2, pager.getAdapter().getCount());
		// The pager turns without any touch; waiting for item 1 proves the timed turn ran and
		// moved the selected dot.
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals(R.drawable.comm_dot, dot(dots, 0));
		assertEquals(R.drawable.comm_dot_sel, dot(dots, 1));
		// the second ad has no link of its own: the server's page for it
		assertTrue(shownAd(pager).performClick());
		String page = shownPage(shadowOf(main).getNextStartedActivity());
		assertTrue(page, page.startsWith(server.baseUrl() + "adinfo.aspx?id=202\n") && page.contains("球鞋节"));
		// After the last ad the pager wraps back to item 0.
		waitFor(() -> pager.getCurrentItem() == 0);
		assertEquals(R.drawable.comm_dot_sel, dot(dots, 0));
		assertTrue(shownAd(pager).performClick());
		page = shownPage(shadowOf(main).getNextStartedActivity());
		assertTrue(page, page.startsWith(server.baseUrl() + "seed/ad1.html\n") && page.contains("春季篮球训练营"));
	}

	@Test
	public void adsTurningRoundKeepOnlyThePagesBesideTheShownOne() {
		JsonArray ads = server.store.seed.getAsJsonArray("ad");
		// The copy with a new Id adds a third ad; the finally block removes it so later tests see
		// the two seeded ads.
		JsonObject third = ads.get(0).getAsJsonObject().deepCopy();
		third.addProperty("Id", 209);
		ads.add(third);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000506")).setup().get();
			ViewPager pager = (ViewPager) main.findViewById(R.id.home_ad);
			waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
			waitFor(() -> pager.getCurrentItem() == 2);
			waitFor(() -> pager.getCurrentItem() == 0);
			// On item 0 only item 0 and its one neighbour, item 1, stay as children; page 2 must
			// have been dropped after the wrap from 2 to 0.
			assertEquals(2, pager.getChildCount());
		} finally {
			ads.remove(third);
		}
	}

	@Test
	public void featuredCupsOpenTheirDetailAndAllCups() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000502")).setup().get();
		ListView cups = (ListView) main.findViewById(R.id.home_match_list);
		rows(cups, 2);
		tap(cups, 1);
		ActivityMatchDetailTV cup = next(main, ActivityMatchDetailTV.class);
		waitFor(() -> text(cup, R.id.expandable_text).equals("邀请赛正在进行中。"));
		// a cup under way: no registering, its games shown
		assertEquals(View.GONE, cup.findViewById(R.id.match_detail_baoming_ll).getVisibility());
		ListView games = (ListView) cup.findViewById(R.id.match_detail_during_list);
		rows(games, 2);
		assertEquals("高原邀请赛 揭幕战", text(games, 0, R.id.all_live_name));
		assertEquals("比赛进行中", text(games, 1, R.id.all_live_state));
		tap(games, 1);
		assertEquals(501, ((AllLiveBean) shadowOf(cup).getNextStartedActivity().getSerializableExtra("AllLiveBean")).getId());

		click(main, R.id.home_match_more);
		ActivityMatchesMore more = next(main, ActivityMatchesMore.class);
		assertEquals("所有杯赛", text(more, R.id.top_title_bar_1_center));
		ListView all = (ListView) more.findViewById(android.R.id.list);
		// The all-cups list has a header row, so three cups are positions 1 to 3.
		rows(all, 3);
		ShadowToast.reset();
		// Pulling up past the last cup asks for another page; the server has none, so the toast
		// appears and the count stays at 3.
		FragmentShopTest.pullUp(more.findViewById(R.id.activity_matches_more_match_list));
		waitForToast("已加载所有数据!");
		rows(all, 3);
		// Position 3 is the third cup, whose id is 303.
		tap(all, 3);
		assertEquals(303, ((CupListBean) shadowOf(more).getNextStartedActivity().getSerializableExtra("CupListBean")).getId());
	}

	@Test
	public void liveGamesShowTheirScoreAndPlays() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000503")).setup().get();
		ListView games = (ListView) main.findViewById(R.id.home_tv_list);
		rows(games, 2);
		assertEquals("高原邀请赛 小组赛", text(games, 1, R.id.all_live_name));
		assertEquals("14:00", text(games, 1, R.id.all_live_time));
		tap(games, 1);
		ActivityCurrentTV live = next(main, ActivityCurrentTV.class);
		ListView left = (ListView) live.findViewById(R.id.current_match_detail_tv_listview_left);
		ListView right = (ListView) live.findViewById(R.id.current_match_detail_tv_listview_right);
		ListView data = (ListView) live.findViewById(R.id.current_metch_data_tv_listview);
		rows(left, 2);
		assertEquals("56", text(live, R.id.current_match_one_secore_tv));
		assertEquals("52", text(live, R.id.current_match_two_secore_tv));
		assertEquals("雄鹰队", text(live, R.id.current_match_two_team_name_tv));
		assertEquals("李强", text(left, 1, R.id.current_match_detail_name_tv_a));
		assertEquals("23号", text(left, 1, R.id.current_match_detail_nums_tv_a));
		rows(right, 1);
		assertEquals("罚球命中", text(right, 0, R.id.current_match_detail_score_tv_b));
		rows(data, 1);
		assertEquals("18分", text(data, 0, R.id.current_tv_data_score_a_tv));
		assertEquals("板9", text(data, 0, R.id.current_tv_backboard__b_tv));

		click(main, R.id.home_tv_more);
		ActivityMatchDuringTV during = next(main, ActivityMatchDuringTV.class);
		ListView all = (ListView) during.findViewById(android.R.id.list);
		rows(all, 2);
		assertEquals("昆明市拓东路拓东体育馆", text(all, 1, R.id.all_live_address));
		tap(all, 1);
		assertEquals(502, ((AllLiveBean) shadowOf(during).getNextStartedActivity().getSerializableExtra("AllLiveBean")).getId());
	}

	@Test
	public void teamRankingOpensATeamAndAllTheArea() {
		// seven teams in an area of their own, the last made ranked first
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "currentCityId", "9504");
		// Each team gets 10 × k points, so 排名队7 has 70 and ranks first and 排名队1 has 10 and ranks
		// last.
		for (int k = 1; k <= 7; k++) {
			String phone = "1380000504" + k;
			post("Register.ashx", "{\"LoginName\":\"" + phone + "\",\"Password\":\"secret1\"}");
			post("Login.ashx", "{\"LoginName\":\"" + phone + "\",\"Password\":\"secret1\",\"areaId\":\"9504\"}");
			JsonObject user = server.store.find(server.store.users, "LoginName", phone);
			post("CreateTeam.ashx", "{\"Token\":\"" + user.get("Token").getAsString() + "\",\"Name\":\"排名队" + k + "\"}");
			// The server handles requests on other threads, so the stored team is changed under
			// the store's lock.
			synchronized (server.store) {
				server.store.team(user.get("TeamId").getAsInt()).addProperty("Integral", 10 * k);
			}
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000504")).setup().get();
		ListView rank = (ListView) main.findViewById(R.id.home_rank_list);
		// The home list shows only the top six of the seven teams; row 1 is 排名队6 with 60 points.
		rows(rank, 6);
		assertEquals("1", text(rank, 0, R.id.rank_order));
		assertEquals("排名队7", text(rank, 0, R.id.rank_name));
		assertEquals("积分： 60", text(rank, 1, R.id.rank_score));
		tap(rank, 1);
		ActivityMyTeam team = next(main, ActivityMyTeam.class);
		waitFor(() -> text(team, R.id.my_team_name_tv).equals("排名队6"));
		// Opening a team from the ranking leaves a flag in preferences that marks the team as
		// another player's.
		assertTrue(PreferenceUtils.getPrefBoolean(team, Constants.Info.IsOtherTeamsKey, false));

		click(main, R.id.home_rank_more);
		AllTeamsRank all = next(main, AllTeamsRank.class);
		ListView list = (ListView) all.findViewById(R.id.tems_rank_listView);
		// The full ranking shows all seven teams, with 排名队1 at position 6.
		rows(list, 7);
		assertEquals("排名队1", text(list, 6, R.id.rank_name));
		tap(list, 6);
		ActivityMyTeam last = next(all, ActivityMyTeam.class);
		waitFor(() -> text(last, R.id.my_team_name_tv).equals("排名队1"));
	}

	@Test
	public void homeShowsTheChosenCitysCupsAndHidesItsEmptyLiveGames() {
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "currentCityId", "105");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000505")).setup().get();
		ListView cups = (ListView) main.findViewById(R.id.home_match_list);
		rows(cups, 1);
		tap(cups, 0);
		assertEquals(303, ((CupListBean) shadowOf(main).getNextStartedActivity().getSerializableExtra("CupListBean")).getId());
		// City 105 has a cup but no live games, so the live section hides and the cup section
		// stays.
		waitFor(() -> main.findViewById(R.id.live_layout).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.match_layout).getVisibility());
	}
}
