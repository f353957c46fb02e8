/*
 * Covers the team page in two roles. In the first it shows the user's own team, where a captain
 * has summary, logo, add-player, number and disband controls. In the second it shows another team
 * opened from the home ranking, read-only and with a challenge action. Teams, members and matches
 * are first built on the test server through TeamsTestCase helpers. The tests then check the
 * page's lists, texts and visibility, and follow each action through to the server's stored state.
 * Captain rights are checked from both sides: a member sees none of the controls, and a captain's
 * change to a player who has already left is refused and the list reloads.
 */
package com.misavo.basketball.UserInfoCenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misavo.TeamsTestCase;
import com.misavo.basketball.ActivityAppointMatch;
import com.misavo.basketball.ActivityTeamsMemberInfo;
import com.misavo.basketball.MainActivity;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.beans.MyTeamMembers;
import com.misavo.beans.TeamBean;
import com.misavo.utils.PreferenceUtils;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ActivityMyTeamTest extends TeamsTestCase {

	/**
	 * Returns the adapter of the ListView with the given id. The value is null until the page has
	 * filled that list, and the match-history wait relies on this.
	 */
	private static ListAdapter list(ActivityMyTeam page, int id) {
		return ((ListView) page.findViewById(id)).getAdapter();
	}

	/**
	 * Here memberRow is called with false, unlike the call that is followed by a started member
	 * page, so it only locates the row for the phone. The number text view inside that row is
	 * returned.
	 */
	private static TextView numberOf(ActivityMyTeam page, String phone) {
		return (TextView) memberRow(page, phone, false).findViewById(R.id.team_member_item_numbers_tv);
	}

	private static int visibility(ActivityMyTeam page, int id) {
		return page.findViewById(id).getVisibility();
	}

	@Test
	public void theCaptainSeesTheTeamWithItsRecordMembersAndMatches() {
		// rival holds a token rather than a phone number, because team and play are given the
		// rival's token.
		String captain = "13800009011", member = "13800009012", rival = token("13800009013");
		int teamId = team(token(captain), "火箭9011");
		join(member, token(member), teamId);
		// Records one match between the two teams. The checks below show it as one win worth 3
		// points, with 60 in the first score column.
		play(tokenOf(captain), team(rival, "湖人9011"), rival);

		ActivityMyTeam page = ownTeam(captain);
		assertTexts(page, R.id.top_title_bar_1_center, "我的球队", R.id.my_team_name_tv, "火箭9011", R.id.my_team_jifen_tv, "积分:3",
				R.id.my_team_matches_info_tv, "战绩1场", R.id.my_team_win_tv, "1场", R.id.my_team_lose_tv, "0场",
				R.id.my_team_summary_tv, "火箭9011简介", R.id.top_title_bar_1_right, "解散");
		assertTrue(page.findViewById(R.id.my_team_summary_tv).isEnabled());
		assertEquals(View.VISIBLE, visibility(page, R.id.myteam_add_player));
		assertEquals(View.VISIBLE, visibility(page, R.id.top_title_bar_1_right));
		// Two rows are expected: the captain and the member who joined.
		assertEquals(2, list(page, R.id.my_team_listview).getCount());
		// Match history fills its list separately and later, so the test waits for the adapter.
		waitFor(() -> list(page, R.id.my_team_matchHistory_listview) != null);
		ListView history = (ListView) page.findViewById(R.id.my_team_matchHistory_listview);
		assertEquals(1, history.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row to read.
		View match = history.getAdapter().getView(0, null, history);
		assertEquals("湖人9011", ((TextView) match.findViewById(R.id.matches_hostory_two_name_tv)).getText().toString());
		assertEquals("60", ((TextView) match.findViewById(R.id.matches_hostory_one_bifen_tv)).getText().toString());
		click(page, R.id.myteam_add_player);
		started(page, ActivityAddFriend.class);
		memberRow(page, member, true);
		assertEquals(id(member), started(page, ActivityTeamsMemberInfo.class).getIntExtra("userId", 0));
	}

	@Test
	public void aCaptainOpensAnotherTeamFromTheHomeRankingAndCanChallengeIt() {
		// both play in 大理市, the city chosen on this phone
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "currentCityId", "105");
		String other = token("13800009014"), viewer = token("13800009015");
		int otherTeam = team(other, "大理9014");
		// The viewer's team plays the other team, so the other team has a result and is expected
		// first in the ranking.
		play(other, team(viewer, "大理9015"), viewer);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800009015")).setup().get();
		ListView rank = (ListView) main.findViewById(R.id.home_rank_list);
		waitFor(() -> rank.getAdapter() != null && rank.getAdapter().getCount() > 0);
		assertEquals(otherTeam, ((TeamBean) rank.getAdapter().getItem(0)).getId());
		// A null view and id 0 are enough for performItemClick to reach the list's item listener
		// for position 0.
		rank.performItemClick(null, 0, 0);
		ActivityMyTeam page = next(main, ActivityMyTeam.class).get();
		waitFor(() -> !text(page, R.id.my_team_name_tv).isEmpty());
		assertTexts(page, R.id.top_title_bar_1_center, "球队信息", R.id.my_team_name_tv, "大理9014", R.id.my_team_jifen_tv, "积分:3",
				R.id.top_title_bar_1_right, "约战");
		// For a team that is not the user's own, the summary is disabled, add-player is hidden,
		// and the right title button challenges instead of disbanding.
		assertFalse(page.findViewById(R.id.my_team_summary_tv).isEnabled());
		assertEquals(View.GONE, visibility(page, R.id.myteam_add_player));
		click(page, R.id.top_title_bar_1_right);
		Intent challenge = started(page, ActivityAppointMatch.class);
		// The challenge screen receives the team's id and name as extras.
		assertEquals(otherTeam, challenge.getIntExtra("TeamId", 0));
		assertEquals("大理9014", challenge.getStringExtra("TeamName"));
	}

	@Test
	public void theCaptainChangesTheLogoAndTheSummary() throws Exception {
		int teamId = team(token("13800009016"), "勇士9016");
		ActivityMyTeam page = ownTeam("13800009016");
		// Masking with SOFT_INPUT_MASK_ADJUST compares only the adjust bits and ignores the state
		// bits of softInputMode.
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
				page.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
		// pickPhoto returns the bytes handed to the page. They are compared with what the server
		// serves at the team's stored Icon path.
		byte[] logo = pickPhoto(page, R.id.my_team_teamlogo_img);
		waitForToast("球队Logo修改成功！");
		assertArrayEquals(logo, fetch(server.store.team(teamId).get("Icon").getAsString()));
		// the keyboard opens (the window shrinks), the summary is rewritten, the keyboard closes
		View root = page.findViewById(R.id.keyboardRelativeLayout);
		int left = root.getLeft(), top = root.getTop(), right = root.getRight(), bottom = root.getBottom();
		// Shrinking the root by 300 pixels models the keyboard opening. Restoring the height
		// models it closing, and the save toast is only awaited after that.
		root.layout(left, top, right, bottom - 300);
		// The summary contains '&', '+' and '%', so the stored copy proves these characters arrive
		// unaltered.
		type(page, R.id.my_team_summary_tv, "每周六下午3点&晚上7点+100%出勤");
		root.layout(left, top, right, bottom);
		waitForToast("球队简介修改成功！");
		assertEquals("每周六下午3点&晚上7点+100%出勤", server.store.team(teamId).get("Summary").getAsString());
	}

	@Test
	public void aMemberRowComingBackForAMemberWithoutAPhotoShowsNoOtherPhoto() {
		String captain = "13800009260", member = "13800009261";
		join(member, token(member), team(token(captain), "骑士9260"));
		// Only the captain gets an icon, so one row has a photo and the other must fall back to
		// the empty drawable.
		user(captain).addProperty("icon", "seed/ad1.png");
		ActivityMyTeam page = ownTeam(captain);
		ListView list = (ListView) page.findViewById(R.id.my_team_listview);
		// The list order is not fixed by the test, so the captain's position is looked up. If item
		// 0 is the captain, photo is 0; otherwise it is 1.
		int photo = ((MyTeamMembers) list.getAdapter().getItem(0)).getId() == id(captain) ? 0 : 1;
		View row = list.getAdapter().getView(photo, null, list);
		ImageView head = (ImageView) row.findViewById(R.id.team_member_item_img);
		// The photo loads asynchronously, so the test waits until it replaces the placeholder.
		waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.ic_empty);
		// Passing the same row as convertView for the other member recycles it, as a scrolling
		// ListView does. Its head image must reset to ic_empty rather than keep the captain's
		// photo.
		list.getAdapter().getView(1 - photo, row, list);
		assertEquals(R.drawable.ic_empty, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theCaptainSetsAMembersNumber() {
		String member = "13800009018";
		join(member, token(member), team(token("13800009017"), "马刺9017"));
		ActivityMyTeam page = ownTeam("13800009017");
		TextView number = numberOf(page, member);
		assertEquals("未设置", number.getText().toString());
		assertTrue(number.performClick());
		((NumberPicker) popup().findViewById(R.id.numberPicker)).setValue(23);
		assertTrue(popup().findViewById(R.id.numberPicker_submit_bt).performClick());
		waitForToast("球号修改成功！");
		assertEquals("23", number.getText().toString());
		assertEquals("23", user(member).get("Number").getAsString());
	}

	@Test
	public void numbersAndDisbandingAreTheCaptainsAlone() {
		String captain = "13800009019", leaving = "13800009020", member = "13800009021";
		int teamId = team(token(captain), "热火9019");
		join(leaving, token(leaving), teamId);
		join(member, token(member), teamId);
		// the member has left by the time the captain saves a number: refused, the list reloads
		ActivityMyTeam page = ownTeam(captain);
		assertTrue(numberOf(page, leaving).performClick());
		// As the captain, the test posts TeamId 0 for the leaving player to take them off the team
		// on the server. This happens while the picker is already open and before it is submitted.
		post("PlayerNum.ashx", "{\"Token\":\"" + tokenOf(captain) + "\",\"Id\":" + id(leaving) + ",\"TeamId\":0}");
		assertTrue(popup().findViewById(R.id.numberPicker_submit_bt).performClick());
		waitForToast("只有队长才能修改队员！");
		// After the refusal, the list reloads to two rows: the captain and the remaining member.
		waitFor(() -> list(page, R.id.my_team_listview).getCount() == 2);
		// a member neither sets numbers nor disbands
		ActivityMyTeam memberPage = ownTeam(member);
		assertEquals("我的球队", text(memberPage, R.id.top_title_bar_1_center));
		// performClick returns false when a view has no click listener, so a member cannot edit
		// even their own number.
		assertFalse(numberOf(memberPage, member).performClick());
		assertEquals(View.GONE, visibility(memberPage, R.id.top_title_bar_1_right));
		assertFalse(memberPage.findViewById(R.id.my_team_summary_tv).isEnabled());
	}

	@Test
	public void theCaptainDisbandsTheTeamAndItsMembersAreFree() {
		String captain = "13800009022", member = "13800009023", invited = token("13800009024");
		int teamId = team(token(captain), "篮网9022");
		join(member, token(member), teamId);
		// The pending invitation to a third player is used at the end to check that disbanding
		// removes it.
		invite("13800009024", teamId);

		ActivityMyTeam page = ownTeam(captain);
		click(page, R.id.top_title_bar_1_right);
		// Disbanding asks for confirmation first, and the positive button confirms.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		waitForToast("解散成功！");
		assertTrue(page.isFinishing());
		// The captain's stored team id becomes 0 and the captain flag becomes false. The defaults
		// -1 and true make a missing key fail these checks.
		assertEquals(0, PreferenceUtils.getPrefInt(page, Constants.Info.MyTeamId_key, -1));
		assertFalse(PreferenceUtils.getPrefBoolean(page, Constants.Info.TeamCaptainKey, true));
		// The team is gone from the server, and each former member's TeamId is reset to 0.
		assertNull(server.store.team(teamId));
		assertEquals(0, user(captain).get("TeamId").getAsInt());
		assertEquals(0, user(member).get("TeamId").getAsInt());
		// its invitation is gone from the invited player's messages
		assertTrue(post("FrinedsMessage.ashx", "{\"Token\":\"" + invited + "\"}").contains("\"Teams\":[]"));
	}
}
