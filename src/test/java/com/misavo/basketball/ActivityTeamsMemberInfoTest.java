package com.misavo.basketball;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.misavo.TeamsTestCase;
import com.misavo.basketball.UserInfoCenter.ActivityAddFriend;
import com.misavo.basketball.UserInfoCenter.ActivityInfoCenter;
import com.misavo.basketball.UserInfoCenter.ActivityMyTeam;
import com.misavo.basketball.UserInfoCenter.MyFrendsActivity;
import com.misavo.beans.MyTeamMembers;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ActivityTeamsMemberInfoTest extends TeamsTestCase {

	/** Searches the player on the find-players screen and opens the player's page from the result. */
	private static ActivityTeamsMemberInfo find(ActivityAddFriend add, String phone) {
		ListView list = (ListView) add.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null); // the first page of players has come
		type(add, R.id.fragment_date_input_et, phone);
		click(add, R.id.fragment_date_send_btn);
		tapRow(rows(add, R.id.date_listView, 1), 0);
		return loaded(next(add, ActivityTeamsMemberInfo.class).get(), phone);
	}

	private static ActivityTeamsMemberInfo loaded(ActivityTeamsMemberInfo page, String phone) {
		waitFor(() -> text(page, R.id.member_info_user_name_tv).equals("P" + phone));
		return page;
	}

	private static ActivityTeamsMemberInfo page(String phone) {
		Intent intent = new Intent().putExtra("userId", id(phone));
		return loaded(Robolectric.buildActivity(ActivityTeamsMemberInfo.class, intent).setup().get(), phone);
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static JsonObject friendship(String from, String to) {
		for (JsonObject f : server.store.friendships) {
			if (f.get("From").getAsInt() == id(from) && f.get("To").getAsInt() == id(to)) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void aPlayerAsksAnotherToBeFriends() {
		token("13800009031");
		ActivityInfoCenter center = infoCenter("13800009030").get();
		click(center, R.id.user_info_centet_my_frends_ll);
		MyFrendsActivity friends = next(center, MyFrendsActivity.class).get();
		click(friends, R.id.top_title_bar_1_right);
		ActivityTeamsMemberInfo page = find(next(friends, ActivityAddFriend.class).get(), "13800009031");
		assertEquals("加好友", text(page, R.id.top_title_bar_1_right));
		click(page, R.id.top_title_bar_1_right);
		waitForToast("添加成功,等待对方确认！");
		assertTrue(page.isFinishing());
		assertEquals(0, friendship("13800009030", "13800009031").get("State").getAsInt());
	}

	@Test
	public void aPlayerEndsAFriendshipFromTheFriendsList() {
		String friend = token("13800009033");
		String me = token("13800009032");
		post("FriendsAdd.ashx", "{\"Token\":\"" + friend + "\",\"PlayerId\":" + id("13800009032") + "}");
		post("FriendsConfirm.ashx", "{\"Token\":\"" + me + "\",\"PlayerId\":" + id("13800009033") + ",\"Confirm\":1}");
		ActivityInfoCenter center = infoCenter("13800009032").get();
		click(center, R.id.user_info_centet_my_frends_ll);
		MyFrendsActivity friends = next(center, MyFrendsActivity.class).get();
		tapRow(rows(friends, R.id.fragment_frends_listView, 1), 0);
		ActivityTeamsMemberInfo page = loaded(next(friends, ActivityTeamsMemberInfo.class).get(), "13800009033");
		assertEquals("解除好友", text(page, R.id.top_title_bar_1_right));
		click(page, R.id.top_title_bar_1_right);
		waitForToast("删除好友成功！");
		assertNull(friendship("13800009033", "13800009032"));
		assertTrue(post("FriendsList.ashx", "{\"Token\":\"" + friend + "\"}").contains("\"friends\":[]"));
	}

	@Test
	public void theCaptainInvitesAPlayerWithoutATeam() {
		int teamId = team(token("13800009034"), "公牛9034");
		token("13800009035");
		ActivityMyTeam team = ownTeam("13800009034");
		click(team, R.id.myteam_add_player);
		ActivityTeamsMemberInfo page = find(next(team, ActivityAddFriend.class).get(), "13800009035");
		assertEquals(View.VISIBLE, visibility(page, R.id.member_info_is_captain_ll));
		assertEquals("邀请入队", text(page, R.id.member_info_is_captain_bt));
		click(page, R.id.member_info_is_captain_bt);
		waitForToast("邀请成功！");
		assertTrue(page.isFinishing());
		assertNotNull(server.store.find(server.store.invitations, "UserId", String.valueOf(id("13800009035"))));
		assertEquals(teamId, server.store.find(server.store.invitations, "UserId", String.valueOf(id("13800009035"))).get("TeamId").getAsInt());
	}

	@Test
	public void theCaptainRemovesAMember() {
		int teamId = team(token("13800009036"), "太阳9036");
		join("13800009037", token("13800009037"), teamId);
		ActivityMyTeam team = ownTeam("13800009036");
		ListView members = (ListView) team.findViewById(R.id.my_team_listview);
		int row = ((MyTeamMembers) members.getAdapter().getItem(0)).getId() == id("13800009037") ? 0 : 1;
		members.performItemClick(members.getChildAt(row), row, row);
		ActivityTeamsMemberInfo page = loaded(next(team, ActivityTeamsMemberInfo.class).get(), "13800009037");
		assertEquals(View.VISIBLE, visibility(page, R.id.member_info_phone_ll));
		assertEquals("13800009037", text(page, R.id.member_info_phone_tv));
		assertEquals("移除", text(page, R.id.member_info_is_captain_bt));
		click(page, R.id.member_info_is_captain_bt);
		waitForToast("移除成功！");
		assertTrue(page.isFinishing());
		assertEquals(0, user("13800009037").get("TeamId").getAsInt());
	}

	@Test
	public void thePageOffersOnlyWhatFitsThePlayer() {
		int teamId = team(token("13800009038"), "快船9038");
		join("13800009039", token("13800009039"), teamId);
		token("13800009040");
		team(token("13800009041"), "魔术9041");
		login("13800009038");
		String captain = user("13800009038").get("Token").getAsString();
		// a free player the captain has already asked and invited: both are refused again
		post("FriendsAdd.ashx", "{\"Token\":\"" + captain + "\",\"PlayerId\":" + id("13800009040") + "}");
		post("TeamPlayerAdd.ashx", "{\"UserId\":" + id("13800009040") + ",\"TeamId\":" + teamId + "}");
		ActivityTeamsMemberInfo free = page("13800009040");
		assertEquals(View.GONE, visibility(free, R.id.member_info_phone_ll));
		click(free, R.id.top_title_bar_1_right);
		waitForToast("已经是好友或已发出请求！");
		click(free, R.id.member_info_is_captain_bt);
		waitForToast("已邀请过该球员！");
		assertFalse(free.isFinishing());
		// a player of another team shows that team and cannot be invited
		ActivityTeamsMemberInfo other = page("13800009041");
		assertEquals("魔术9041", text(other, R.id.member_info_team_name_tv));
		assertEquals(View.GONE, visibility(other, R.id.member_info_is_captain_ll));
		// one's own page offers no friendship
		assertEquals(View.GONE, visibility(page("13800009038"), R.id.top_title_bar_1_right));
		// a member who is not the captain invites no one
		login("13800009039");
		assertEquals(View.GONE, visibility(page("13800009040"), R.id.member_info_is_captain_ll));
	}
}
