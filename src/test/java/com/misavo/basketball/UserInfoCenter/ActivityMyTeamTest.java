package com.misavo.basketball.UserInfoCenter;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityMyTeamTest extends TeamsTestCase {

	private static ListAdapter list(ActivityMyTeam page, int id) {
		return ((ListView) page.findViewById(id)).getAdapter();
	}

	/** The number view of the member's row on the team page. */
	private static TextView numberOf(ActivityMyTeam page, String phone) {
		ListView members = (ListView) page.findViewById(R.id.my_team_listview);
		for (int row = 0; row < members.getAdapter().getCount(); row++) {
			if (((MyTeamMembers) members.getAdapter().getItem(row)).getId() == id(phone)) {
				return (TextView) members.getChildAt(row).findViewById(R.id.team_member_item_numbers_tv);
			}
		}
		throw new AssertionError(phone + " is not in the team");
	}

	private static JsonObject team(int id) {
		return server.store.team(id);
	}

	@Test
	public void theCaptainSeesTheTeamWithItsRecordMembersAndMatches() {
		int teamId = team(token("13800009011"), "火箭9011");
		join("13800009012", token("13800009012"), teamId);
		String rival = token("13800009013");
		play(user("13800009011").get("Token").getAsString(), team(rival, "湖人9011"), rival);

		ActivityMyTeam page = ownTeam("13800009011");
		assertEquals("我的球队", text(page, R.id.top_title_bar_1_center));
		assertEquals("火箭9011", text(page, R.id.my_team_name_tv));
		assertEquals("积分:3", text(page, R.id.my_team_jifen_tv));
		assertEquals("战绩1场", text(page, R.id.my_team_matches_info_tv));
		assertEquals("1场", text(page, R.id.my_team_win_tv));
		assertEquals("0场", text(page, R.id.my_team_lose_tv));
		assertEquals("火箭9011简介", text(page, R.id.my_team_summary_tv));
		assertTrue(page.findViewById(R.id.my_team_summary_tv).isEnabled());
		assertEquals(View.VISIBLE, page.findViewById(R.id.myteam_add_player).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.top_title_bar_1_right).getVisibility());
		assertEquals("解散", text(page, R.id.top_title_bar_1_right));
		assertEquals(2, list(page, R.id.my_team_listview).getCount());
		waitFor(() -> list(page, R.id.my_team_matchHistory_listview) != null);
		ListView history = (ListView) page.findViewById(R.id.my_team_matchHistory_listview);
		assertEquals(1, history.getAdapter().getCount());
		View match = history.getAdapter().getView(0, null, history);
		assertEquals("湖人9011", ((TextView) match.findViewById(R.id.matches_hostory_two_name_tv)).getText().toString());
		assertEquals("60", ((TextView) match.findViewById(R.id.matches_hostory_one_bifen_tv)).getText().toString());
		// a member's row opens the member's page
		ListView members = (ListView) page.findViewById(R.id.my_team_listview);
		int row = ((MyTeamMembers) members.getAdapter().getItem(0)).getId() == id("13800009012") ? 0 : 1;
		members.performItemClick(members.getChildAt(row), row, row);
		Intent member = shadowOf(page).getNextStartedActivity();
		assertEquals(ActivityTeamsMemberInfo.class.getName(), member.getComponent().getClassName());
		assertEquals(id("13800009012"), member.getIntExtra("userId", 0));
	}

	@Test
	public void aCaptainOpensAnotherTeamFromTheHomeRankingAndCanChallengeIt() {
		// both play in 大理市, the city chosen on this phone
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "currentCityId", "105");
		String other = token("13800009014"), viewer = token("13800009015");
		int otherTeam = team(other, "大理9014");
		play(other, team(viewer, "大理9015"), viewer);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800009015")).setup().get();
		ListView rank = (ListView) main.findViewById(R.id.home_rank_list);
		waitFor(() -> rank.getAdapter() != null && rank.getAdapter().getCount() > 0);
		assertEquals(otherTeam, ((TeamBean) rank.getAdapter().getItem(0)).getId());
		rank.performItemClick(rank.getAdapter().getView(0, null, rank), 0, 0);
		ActivityMyTeam page = next(main, ActivityMyTeam.class).get();
		waitFor(() -> !text(page, R.id.my_team_name_tv).isEmpty());
		assertEquals("球队信息", text(page, R.id.top_title_bar_1_center));
		assertEquals("大理9014", text(page, R.id.my_team_name_tv));
		assertEquals("积分:3", text(page, R.id.my_team_jifen_tv));
		assertFalse(page.findViewById(R.id.my_team_summary_tv).isEnabled());
		assertEquals(View.GONE, page.findViewById(R.id.myteam_add_player).getVisibility());
		assertEquals("约战", text(page, R.id.top_title_bar_1_right));
		click(page, R.id.top_title_bar_1_right);
		Intent challenge = shadowOf(page).getNextStartedActivity();
		assertEquals(ActivityAppointMatch.class.getName(), challenge.getComponent().getClassName());
		assertEquals(otherTeam, challenge.getIntExtra("TeamId", 0));
		assertEquals("大理9014", challenge.getStringExtra("TeamName"));
	}

	@Test
	public void theCaptainChangesTheLogoAndTheSummary() throws Exception {
		int teamId = team(token("13800009016"), "勇士9016");
		ActivityMyTeam page = ownTeam("13800009016");
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
				page.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
		byte[] logo = pickPhoto(page, R.id.my_team_teamlogo_img);
		waitForToast("球队Logo修改成功！");
		assertArrayEquals(logo, fetch(team(teamId).get("Icon").getAsString()));
		// the keyboard opens (the window shrinks), the summary is rewritten, the keyboard closes
		View root = page.findViewById(R.id.keyboardRelativeLayout);
		int left = root.getLeft(), top = root.getTop(), right = root.getRight(), bottom = root.getBottom();
		root.layout(left, top, right, bottom - 300);
		type(page, R.id.my_team_summary_tv, "每周六下午");
		root.layout(left, top, right, bottom);
		waitForToast("球队简介修改成功！");
		assertEquals("每周六下午", team(teamId).get("Summary").getAsString());
	}

	@Test
	public void theCaptainSetsAMembersNumber() {
		int teamId = team(token("13800009017"), "马刺9017");
		join("13800009018", token("13800009018"), teamId);
		ActivityMyTeam page = ownTeam("13800009017");
		TextView number = numberOf(page, "13800009018");
		assertEquals("未设置", number.getText().toString());
		assertTrue(number.performClick());
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(23);
		assertTrue(picker.findViewById(R.id.numberPicker_submit_bt).performClick());
		waitForToast("球号修改成功！");
		assertEquals("23", number.getText().toString());
		assertEquals("23", user("13800009018").get("Number").getAsString());
	}

	@Test
	public void numbersAndDisbandingAreTheCaptainsAlone() {
		int teamId = team(token("13800009019"), "热火9019");
		join("13800009020", token("13800009020"), teamId);
		join("13800009021", token("13800009021"), teamId);
		// the member has left by the time the captain saves a number: refused, the list reloads
		ActivityMyTeam page = ownTeam("13800009019");
		assertTrue(numberOf(page, "13800009020").performClick());
		post("PlayerNum.ashx", "{\"Token\":\"" + user("13800009019").get("Token").getAsString() + "\",\"Id\":" + id("13800009020") + ",\"TeamId\":0}");
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(picker.findViewById(R.id.numberPicker_submit_bt).performClick());
		waitForToast("只有队长才能修改队员！");
		waitFor(() -> list(page, R.id.my_team_listview).getCount() == 2);
		// a member neither sets numbers nor disbands
		ActivityMyTeam memberPage = ownTeam("13800009021");
		assertEquals("我的球队", text(memberPage, R.id.top_title_bar_1_center));
		assertFalse(numberOf(memberPage, "13800009021").performClick());
		assertEquals(View.GONE, memberPage.findViewById(R.id.top_title_bar_1_right).getVisibility());
		assertFalse(memberPage.findViewById(R.id.my_team_summary_tv).isEnabled());
	}

	@Test
	public void theCaptainDisbandsTheTeamAndItsMembersAreFree() {
		String captain = token("13800009022");
		int teamId = team(captain, "篮网9022");
		join("13800009023", token("13800009023"), teamId);
		String invited = token("13800009024");
		post("TeamPlayerAdd.ashx", "{\"UserId\":" + id("13800009024") + ",\"TeamId\":" + teamId + "}");

		ActivityMyTeam page = ownTeam("13800009022");
		click(page, R.id.top_title_bar_1_right);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		waitForToast("解散成功！");
		assertTrue(page.isFinishing());
		assertEquals(0, PreferenceUtils.getPrefInt(page, Constants.Info.MyTeamId_key, -1));
		assertFalse(PreferenceUtils.getPrefBoolean(page, Constants.Info.TeamCaptainKey, true));
		assertNull(team(teamId));
		assertEquals(0, user("13800009022").get("TeamId").getAsInt());
		assertEquals(0, user("13800009023").get("TeamId").getAsInt());
		// its invitation is gone from the invited player's messages
		assertTrue(post("FrinedsMessage.ashx", "{\"Token\":\"" + invited + "\"}").contains("\"Teams\":[]"));
	}
}
