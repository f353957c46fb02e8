/*
 * Covers cup registration from the cup detail screen. firstCup logs a player in and taps the first
 * featured cup on the home page. open() waits for the detail to load, captain() sets up a
 * server-side user who owns a team, and teams() reads the team names shown in the cup's grid. The
 * first test registers a captain's team, finds its id in the cup's seed data, checks that a second
 * attempt is refused without a duplicate, and opens the cup's ad. The second test shows that
 * neither a player without a team nor a plain member can register, and that no registration
 * request reaches the server.
 */
package com.misavo.basketball;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.misavo.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.misavo.basketball.FragmentHomeTest.rows;
import static com.misavo.basketball.FragmentHomeTest.shownPage;
import static com.misavo.basketball.FragmentHomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityMatchDetailTVTest extends AppTestCase {

	/** Logs in, taps the home page's first featured cup (春城杯, open for registration) and returns the intent that opens it. */
	static Intent firstCup(String phone) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(phone)).setup().get();
		ListView cups = (ListView) main.findViewById(R.id.home_match_list);
		rows(cups, 2);
		tap(cups, 0);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The cup screen, once its detail has come and its register button has faded in. */
	static ActivityMatchDetailTV open(Intent cup) {
		ActivityMatchDetailTV detail = Robolectric.buildActivity(ActivityMatchDetailTV.class, cup).setup().get();
		View button = detail.findViewById(R.id.match_detail_baoming_bt);
		// Both conditions must hold: the loading view has gone and the register button is fully
		// shown before any click.
		waitFor(() -> detail.findViewById(R.id.match_detail_display_ll).getVisibility() == View.GONE && button.getAlpha() == 1f);
		return detail;
	}

	/** A user with a team of this name, logged in to the server only. */
	private static JsonObject captain(String phone, String team) {
		post("Register.ashx", "{\"LoginName\":\"" + phone + "\",\"Password\":\"secret1\"}");
		post("Login.ashx", "{\"LoginName\":\"" + phone + "\",\"Password\":\"secret1\",\"areaId\":\"104\"}");
		JsonObject user = server.store.find(server.store.users, "LoginName", phone);
		post("CreateTeam.ashx", "{\"Token\":\"" + user.get("Token").getAsString() + "\",\"Name\":\"" + team + "\"}");
		// The returned object is the store's own record, so fields the server sets later, such as
		// TeamId, can be read from it.
		return user;
	}

	private static List<String> teams(ActivityMatchDetailTV detail) {
		GridView grid = (GridView) detail.findViewById(R.id.match_detail_during_grid_view);
		// Waits until the grid has one child per adapter item, because names are read from the
		// child views, not the adapter.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.match_detail_during_grid_name_tv)).getText().toString());
		}
		return names;
	}

	/**
	 * Wraps the comma-separated TeamsId in commas so a search for ",id," matches whole ids only.
	 * For "12,5", a search for id 2 as ",2," does not match ",12,5,".
	 */
	private static String cupTeams(int id) {
		for (JsonElement cup : server.store.seed.getAsJsonArray("cup")) {
			if (cup.getAsJsonObject().get("Id").getAsInt() == id) {
				return "," + cup.getAsJsonObject().get("TeamsId").getAsString() + ",";
			}
		}
		throw new AssertionError("no cup " + id);
	}

	@Test
	public void captainRegistersHisTeamForACup() throws IOException {
		JsonObject user = captain("13800000511", "春城猛虎");
		Intent cup = firstCup("13800000511");
		ActivityMatchDetailTV detail = open(cup);
		assertEquals("昆明市业余篮球联赛，每队五人，循环赛后进入淘汰赛。", text(detail, R.id.expandable_text));
		assertTrue(!teams(detail).contains("春城猛虎"));
		click(detail, R.id.match_detail_baoming_bt);
		waitForToast("报名成功！");
		String team = user.get("TeamId").getAsString();
		assertTrue(cupTeams(301).contains("," + team + ","));
		// the team now shows among the cup's teams
		ActivityMatchDetailTV again = open(cup);
		assertTrue(teams(again).contains("春城猛虎"));
		click(again, R.id.match_detail_baoming_bt);
		waitForToast("您的球队已报名！");
		// indexOf equals lastIndexOf only when the id appears once, so the refused second tap
		// added no duplicate.
		assertEquals(cupTeams(301).indexOf("," + team + ","), cupTeams(301).lastIndexOf("," + team + ","));
		// the cup's ad
		click(again, R.id.detail_cup_ad_img);
		String page = shownPage(shadowOf(again).getNextStartedActivity());
		// The page must begin with the ad url and a newline. Passing page as the message shows
		// what was loaded if this fails.
		assertTrue(page, page.startsWith(server.baseUrl() + "seed/ad1.html\n"));
	}

	@Test
	public void onlyACaptainWithATeamRegisters() {
		// Notes how many server calls exist now, so the end searches only the calls made during
		// this test.
		int before = server.calls.size();
		ActivityMatchDetailTV detail = open(firstCup("13800000512"));
		click(detail, R.id.match_detail_baoming_bt);
		waitForToast("队长才可以报名！");
		// a member of a team, not its captain
		JsonObject captain = captain("13800000513", "高原雄鹰");
		String teamId = captain.get("TeamId").getAsString();
		JsonObject member = server.store.find(server.store.users, "LoginName", "13800000512");
		// Joining takes two posts: the captain adds the player by id, then the player confirms
		// with Confirm 1 using his own token.
		post("TeamPlayerAdd.ashx", "{\"TeamId\":" + teamId + ",\"Token\":\"" + captain.get("Token").getAsString() + "\",\"UserId\":" + member.get("Id") + "}");
		post("TeamPlayerAdd.ashx", "{\"TeamId\":" + teamId + ",\"Token\":\"" + member.get("Token").getAsString() + "\",\"Confirm\":1}");
		// member is the store's record, so the join shows in it without fetching the user again.
		assertEquals(teamId, member.get("TeamId").getAsString());
		// The screen is opened again after joining, so it loads with the player's new team.
		detail = open(firstCup("13800000512"));
		// Clears the first refusal's toast so the next wait cannot match it.
		ShadowToast.reset();
		click(detail, R.id.match_detail_baoming_bt);
		waitForToast("队长才可以报名！");
		// Only the calls since before are searched: neither refusal sent a registration request,
		// and the captain's team is not in the cup.
		assertTrue(!server.calls.subList(before, server.calls.size()).contains("registrationcup.ashx"));
		assertTrue(!cupTeams(301).contains("," + teamId + ","));
	}
}
