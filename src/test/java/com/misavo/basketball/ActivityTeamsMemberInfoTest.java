/*
 * Exercises the player page, reached the way a user reaches it (the find-players search, the
 * friends list, the 约球 player list after a look at the home ranking, a team's member row) or
 * started directly with a "userId" extra. It checks friend requests, team invitations, member
 * removal and the win/loss record against the fake server's store. Accounts, teams and logins come
 * from TeamsTestCase helpers, with a phone number naming each player and id(phone) giving the
 * server id. loaded blocks until the name view reads "P" plus the phone, so no assertion reads a
 * page still waiting for its reply. The logged-in account decides which buttons the page offers,
 * so each test logs in before opening a page.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.misavo.TeamsTestCase;
import com.misavo.adapter.playerAreaAdapter;
import com.misavo.basketball.UserInfoCenter.ActivityAddFriend;
import com.misavo.basketball.UserInfoCenter.ActivityMyTeam;
import com.misavo.basketball.UserInfoCenter.MyFrendsActivity;
import com.misavo.beans.TeamBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class ActivityTeamsMemberInfoTest extends TeamsTestCase {

	/** Searches the player on the find-players screen and opens the player's page from the result. */
	private static ActivityTeamsMemberInfo find(ActivityAddFriend add, String phone) {
		ListView list = (ListView) add.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null); // the first page of players has come
		type(add, R.id.fragment_date_input_et, phone);
		click(add, R.id.fragment_date_send_btn);
		// The search must leave exactly one row, the searched player; tapping it starts the page
		// that next picks up.
		tapRow(rows(add, R.id.date_listView, 1), 0);
		return loaded(next(add, ActivityTeamsMemberInfo.class).get(), phone);
	}

	private static ActivityTeamsMemberInfo loaded(ActivityTeamsMemberInfo page, String phone) {
		waitFor(() -> text(page, R.id.member_info_user_name_tv).equals("P" + phone));
		return page;
	}

	private static ActivityTeamsMemberInfo page(String phone) {
		// Opening the page directly needs only the player's server id, but which buttons show
		// still depends on who is logged in.
		Intent intent = new Intent().putExtra("userId", id(phone));
		return loaded(Robolectric.buildActivity(ActivityTeamsMemberInfo.class, intent).setup().get(), phone);
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static JsonObject friendship(String from, String to) {
		// Friendships are directed, From being the asker and To the asked; the result is null when
		// no record goes from the first player to the second.
		return server.store.friendships.stream().filter(f -> f.get("From").getAsInt() == id(from) && f.get("To").getAsInt() == id(to))
				.findFirst().orElse(null);
	}

	@Test
	public void aPlayerAsksAnotherToBeFriends() {
		String me = "13800009030", other = "13800009031";
		// Called without using its result, so the other player exists on the server before being
		// searched for.
		token(other);
		MyFrendsActivity friends = myFriends(me);
		click(friends, R.id.top_title_bar_1_right);
		ActivityTeamsMemberInfo page = find(next(friends, ActivityAddFriend.class).get(), other);
		assertEquals("加好友", text(page, R.id.top_title_bar_1_right));
		click(page, R.id.top_title_bar_1_right);
		waitForToast("添加成功,等待对方确认！");
		assertTrue(page.isFinishing());
		// The stored request has State 0 while the other side has not confirmed it.
		assertEquals(0, friendship(me, other).get("State").getAsInt());
	}

	@Test
	public void aPlayerEndsAFriendshipFromTheFriendsList() {
		befriend("13800009033", "13800009032");
		MyFrendsActivity friends = myFriends("13800009032");
		tapRow(rows(friends, R.id.fragment_frends_listView, 1), 0);
		ActivityTeamsMemberInfo page = loaded(next(friends, ActivityTeamsMemberInfo.class).get(), "13800009033");
		assertEquals("解除好友", text(page, R.id.top_title_bar_1_right));
		click(page, R.id.top_title_bar_1_right);
		waitForToast("删除好友成功！");
		assertNull(friendship("13800009033", "13800009032"));
		// Besides the store, the server's own FriendsList answer for the other player must now
		// hold no friends, so the friendship is gone from both sides.
		assertTrue(post("FriendsList.ashx", "{\"Token\":\"" + token("13800009033") + "\"}").contains("\"friends\":[]"));
	}

	@Test
	public void theCaptainInvitesAPlayerWithoutATeamIntoHisOwnTeam() {
		String player = "13800009035";
		// team returns the new team's id, later compared with the ranking rows and with the stored
		// invitation.
		int teamId = team(token("13800009034"), "公牛9034");
		token(player);
		// A second team gives the ranking more than one row, so the captain can open a team that
		// is not his own.
		team(token("13800009044"), "黄蜂9044");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800009034")).setup().get();
		// the captain first looks at another team from the home ranking
		ListView rank = (ListView) main.findViewById(R.id.home_rank_list);
		waitFor(() -> rank.getAdapter() != null && rank.getAdapter().getCount() > 1);
		// Takes row 0 unless that is the captain's own team, else row 1; for example, if row 0
		// carries teamId, other becomes 1.
		int other = ((TeamBean) rank.getAdapter().getItem(0)).getId() == teamId ? 1 : 0;
		rank.performItemClick(null, other, other);
		next(main, ActivityMyTeam.class);
		// then finds the player in the 约球 page's player list
		ListView players = (ListView) MatchTestCase.dateTab(main, R.id.date_player_area).findViewById(android.R.id.list);
		// Waits until the list holds the player adapter wrapped with its header, so the typed
		// search goes to the player list.
		waitFor(() -> players.getAdapter() != null && ((HeaderViewListAdapter) players.getAdapter()).getWrappedAdapter() instanceof playerAreaAdapter);
		type(main, R.id.fragment_date_input_et, player);
		click(main, R.id.fragment_date_send_btn);
		tapRow(rows(main, R.id.date_listView, 1), 0);
		ActivityTeamsMemberInfo page = loaded(next(main, ActivityTeamsMemberInfo.class).get(), player);
		assertEquals(View.VISIBLE, visibility(page, R.id.member_info_is_captain_ll));
		assertEquals("邀请入队", text(page, R.id.member_info_is_captain_bt));
		click(page, R.id.member_info_is_captain_bt);
		waitForToast("邀请成功！");
		assertTrue(page.isFinishing());
		// The invitation is found by the player's id as a string and must carry the captain's team
		// id.
		assertEquals(teamId, server.store.find(server.store.invitations, "UserId", "" + id(player)).get("TeamId").getAsInt());
	}

	@Test
	public void thePageShowsThePlayersRecord() {
		String captain = "13800009250", rival = token("13800009251");
		team(token(captain), "奇才9250");
		// The expected counts below show the match counts as a win for the captain's team and a
		// loss for the rival.
		play(tokenOf(captain), team(rival, "猛龙9251"), rival);
		assertTexts(page(captain), R.id.member_info_matches_total_tv, "1场", R.id.member_info_matches_win_tv, "1胜",
				R.id.member_info_matches_lose_tv, "0负");
		assertTexts(page("13800009251"), R.id.member_info_matches_win_tv, "0胜", R.id.member_info_matches_lose_tv, "1负");
	}

	@Test
	public void theCaptainRemovesAMember() {
		String member = "13800009037";
		int teamId = team(token("13800009036"), "太阳9036");
		join(member, token(member), teamId);
		ActivityMyTeam team = ownTeam("13800009036");
		memberRow(team, member, true);
		ActivityTeamsMemberInfo page = loaded(next(team, ActivityTeamsMemberInfo.class).get(), member);
		// The phone row shows for a member of the captain's own team, while the free player's page
		// below hides it.
		assertEquals(View.VISIBLE, visibility(page, R.id.member_info_phone_ll));
		assertEquals(member, text(page, R.id.member_info_phone_tv));
		assertEquals("移除", text(page, R.id.member_info_is_captain_bt));
		click(page, R.id.member_info_is_captain_bt);
		waitForToast("移除成功！");
		assertTrue(page.isFinishing());
		// A TeamId of 0 in the store means the player no longer belongs to any team.
		assertEquals(0, user(member).get("TeamId").getAsInt());
	}

	@Test
	public void thePageOffersOnlyWhatFitsThePlayer() {
		String captain = "13800009038", member = "13800009039", free = "13800009040";
		int teamId = team(token(captain), "快船9038");
		join(member, token(member), teamId);
		token(free);
		team(token("13800009041"), "魔术9041");
		login(captain);
		// a free player the captain has already asked and invited: both are refused again
		post("FriendsAdd.ashx", "{\"Token\":\"" + tokenOf(captain) + "\",\"PlayerId\":" + id(free) + "}");
		invite(free, teamId);
		ActivityTeamsMemberInfo freePage = page(free);
		assertEquals(View.GONE, visibility(freePage, R.id.member_info_phone_ll));
		click(freePage, R.id.top_title_bar_1_right);
		waitForToast("已经是好友或已发出请求！");
		click(freePage, R.id.member_info_is_captain_bt);
		waitForToast("已邀请过该球员！");
		// Neither refusal closes the page.
		assertFalse(freePage.isFinishing());
		// a player of another team shows that team and cannot be invited
		ActivityTeamsMemberInfo other = page("13800009041");
		assertEquals("魔术9041", text(other, R.id.member_info_team_name_tv));
		assertEquals(View.GONE, visibility(other, R.id.member_info_is_captain_ll));
		// one's own page offers no friendship
		assertEquals(View.GONE, visibility(page(captain), R.id.top_title_bar_1_right));
		// a member who is not the captain invites no one
		login(member);
		assertEquals(View.GONE, visibility(page(free), R.id.member_info_is_captain_ll));
	}
}
