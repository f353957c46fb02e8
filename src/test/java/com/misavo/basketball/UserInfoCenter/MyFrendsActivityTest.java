/*
 * Tests the friends screen, whose friends tab lists friends and whose messages tab lists friend
 * requests and team invitations. Accepting a request makes two users friends on both sides and
 * lists the new friend. Accepting an invitation joins the team and records it in preferences.
 * Refusals delete the record, and a player already in a team cannot join a second one. Other cases
 * check that both tabs still load after the activity is recreated, that leaving while an accept is
 * unanswered ends without error, and that overlapping loads list each message only once.
 */
package com.misavo.basketball.UserInfoCenter;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.misavo.TeamsTestCase;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyFrendsActivityTest extends TeamsTestCase {

	/** The messages tab (once the screen has loaded it), when it lists this many requests and invitations. */
	private static ListView messages(MyFrendsActivity friends, int count) {
		// The list sits inside the fragment's container under android.R.id.list. Waiting for its
		// adapter ensures the first load has run before the tab is switched and rows waits for
		// count rows.
		ListView list = (ListView) friends.findViewById(R.id.fragment_messages_listView).findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		click(friends, R.id.fragment_activity_frends_message_tv);
		return rows(friends, R.id.fragment_messages_listView, count);
	}

	/**
	 * Adds the header count so that row 0 means the first message rather than a header.
	 */
	private static View row(ListView list, int row) {
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void anAcceptedRequestMakesFriendsOnBothSidesListedAmongFriends() {
		token("13800009063");
		ask("13800009064", "13800009063");
		MyFrendsActivity friends = myFriends("13800009063");
		View request = row(messages(friends, 1), 0);
		assertEquals("P13800009064", text(request, R.id.fragment_message_name_tv));
		assertEquals("好友请求", text(request, R.id.fragment_message_type_tv));
		assertTrue(request.findViewById(R.id.fragment_message_agree_bt).performClick());
		waitForToast("同意加入好友！");
		// Once accepted, the request leaves the messages list.
		rows(friends, R.id.fragment_messages_listView, 0);
		// the friends tab lists the new friend, whose row opens the friend's page
		click(friends, R.id.fragment_activity_frends_frends_tv);
		ListView list = rows(friends, R.id.fragment_frends_listView, 1);
		assertEquals("P13800009064", text(row(list, 0), R.id.fragment_frends_name_tv));
		tapRow(list, 0);
		Intent page = shadowOf(friends).getNextStartedActivity();
		assertEquals(id("13800009064"), page.getIntExtra("userId", 0));
		assertTrue(page.getBooleanExtra("isFriend", false));
		// The friendship is visible from the requester's side too, because their friend list
		// contains the other user's id.
		assertTrue(post("FriendsList.ashx", "{\"Token\":\"" + user("13800009064").get("Token").getAsString() + "\"}")
				.contains("\"Id\":" + id("13800009063") + ","));
	}

	@Test
	public void afterTurningTheScreenBothTabsStillLoad() {
		// One existing friend and one pending request, so each tab has exactly one row to check
		// after the recreate.
		befriend("13800009211", "13800009210");
		ask("13800009212", "13800009210");
		ActivityInfoCenter center = infoCenter("13800009210").get();
		click(center, R.id.user_info_centet_my_frends_ll);
		ActivityController<MyFrendsActivity> controller = next(center, MyFrendsActivity.class);
		messages(controller.get(), 1);
		// recreate rebuilds the activity as a rotation does, and messages then waits again on the
		// new instance's list.
		MyFrendsActivity friends = controller.recreate().get();
		assertEquals("P13800009212", text(row(messages(friends, 1), 0), R.id.fragment_message_name_tv));
		click(friends, R.id.fragment_activity_frends_frends_tv);
		assertEquals("P13800009211", text(row(rows(friends, R.id.fragment_frends_listView, 1), 0), R.id.fragment_frends_name_tv));
	}

	@Test
	public void aRequestAcceptedJustBeforeLeavingEndsQuietly() {
		token("13800009215");
		ask("13800009216", "13800009215");
		ActivityInfoCenter center = infoCenter("13800009215").get();
		click(center, R.id.user_info_centet_my_frends_ll);
		ActivityController<MyFrendsActivity> controller = next(center, MyFrendsActivity.class);
		View request = row(messages(controller.get(), 1), 0);
		int confirmed = calls("friendsconfirm.ashx");
		// Holding the store's lock keeps the confirm unanswered while the activity is destroyed.
		// The answer then arrives during settle and must end without error.
		synchronized (server.store) {
			assertTrue(request.findViewById(R.id.fragment_message_agree_bt).performClick());
			waitFor(() -> calls("friendsconfirm.ashx") > confirmed);
			controller.pause().stop().destroy();
		}
		settle();
	}

	@Test
	public void twoLoadsAtOnceListEachMessageOnce() {
		token("13800009213");
		ask("13800009214", "13800009213");
		MyFrendsActivity friends = myFriends("13800009213");
		// quick taps between the tabs: the messages tab loads again while its last load is on its way
		click(friends, R.id.fragment_activity_frends_message_tv);
		click(friends, R.id.fragment_activity_frends_frends_tv);
		click(friends, R.id.fragment_activity_frends_message_tv);
		// rows may already see one row before the repeated load finishes. settle lets that load
		// finish, and the count must still be one.
		ListView list = rows(friends, R.id.fragment_messages_listView, 1);
		settle();
		// Headers are subtracted so that only message rows are counted.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}

	@Test
	public void anAcceptedInvitationMakesAMember() {
		int teamId = team(token("13800009065"), "开拓者9065");
		token("13800009066");
		invite("13800009066", teamId);
		MyFrendsActivity friends = myFriends("13800009066");
		View invitation = row(messages(friends, 1), 0);
		assertEquals("开拓者9065", text(invitation, R.id.fragment_message_name_tv));
		assertEquals("球队邀请", text(invitation, R.id.fragment_message_type_tv));
		assertEquals("开拓者9065简介", text(invitation, R.id.fragment_message_teamssumary_tv));
		assertTrue(invitation.findViewById(R.id.fragment_message_agree_bt).performClick());
		waitForToast("同意加入球队！");
		// Joining writes the team id to preferences as well as to the server.
		assertEquals(teamId, PreferenceUtils.getPrefInt(friends, Constants.Info.MyTeamId_key, 0));
		assertEquals(teamId, user("13800009066").get("TeamId").getAsInt());
		rows(friends, R.id.fragment_messages_listView, 0);
	}

	@Test
	public void refusalsLeaveNoTraceAndOneJoinsOneTeamOnly() {
		token("13800009067");
		ask("13800009068", "13800009067");
		int first = team(token("13800009069"), "掘金9069");
		invite("13800009067", first);
		invite("13800009067", team(token("13800009070"), "爵士9070"));
		MyFrendsActivity friends = myFriends("13800009067");
		// Three messages are listed, with the friend request in row 0, which is refused here.
		assertTrue(row(messages(friends, 3), 0).findViewById(R.id.fragment_message_cancel_bt).performClick());
		waitForToast("拒绝加入好友！");
		// The refusal deletes the friendship record instead of leaving it marked.
		assertTrue(server.store.friendships.stream().noneMatch(f -> f.get("To").getAsInt() == id("13800009067")));
		// Two invitations remain, and accepting the first joins that team.
		assertTrue(row(rows(friends, R.id.fragment_messages_listView, 2), 0).findViewById(R.id.fragment_message_agree_bt).performClick());
		waitForToast("同意加入球队！");
		View second = row(rows(friends, R.id.fragment_messages_listView, 1), 0);
		assertTrue(second.findViewById(R.id.fragment_message_agree_bt).performClick());
		// Accepting the second invitation is refused because the player already has a team, so
		// TeamId stays on the first team.
		waitForToast("您已加入球队！");
		assertEquals(first, user("13800009067").get("TeamId").getAsInt());
		// The same row can still be refused, and that clears the last message.
		assertTrue(second.findViewById(R.id.fragment_message_cancel_bt).performClick());
		waitForToast("拒绝加入球队！");
		rows(friends, R.id.fragment_messages_listView, 0);
		assertEquals(first, user("13800009067").get("TeamId").getAsInt());
	}
}
