/*
 * Tests the two team-creation screens: one opened from the info centre's team row when the player
 * has no team, and a second standalone one. Each picks a logo through the select-photo popup,
 * fills in name and summary, and saves. The test then checks the stored team, that the user is its
 * admin and member, that the icon bytes match the picked photo, and the captain flags kept in
 * preferences. The last test walks both forms through their validation toasts, which the two
 * screens raise in different orders.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.google.gson.JsonObject;
import com.misavo.TeamsTestCase;
import com.misavo.basketball.UserInfoCenter.ActivityInfoCenter;
import com.misavo.beans.Constants;
import com.misavo.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ActivityCreateMyTeamTest extends TeamsTestCase {

	/**
	 * Taps save and reads the latest toast at once. That only suits checks the screen makes before
	 * sending any request.
	 */
	private static void refused(Activity create, String toast) {
		click(create, R.id.top_title_bar_1_right);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPlayerWithoutATeamCreatesOneWithALogo() throws Exception {
		ActivityController<ActivityInfoCenter> center = infoCenter("13800009001");
		// With no team yet, the centre's name field offers "创建球队" in place of a team name.
		assertEquals("创建球队", text(center.get(), R.id.user_info_name_tv));
		click(center.get(), R.id.user_info_centet_my_team_ll);
		ActivityCreateMyTeam create = next(center.get(), ActivityCreateMyTeam.class).get();
		// pickPhoto returns the picked image's bytes so they can be compared with the icon the
		// server stored.
		byte[] logo = pickPhoto(create, R.id.create_my_teams_logo_ll);
		assertEquals(View.VISIBLE, create.findViewById(R.id.create_my_teams_logo_img).getVisibility());
		assertEquals(View.GONE, create.findViewById(R.id.create_my_teams_logo_tv).getVisibility());
		type(create, R.id.create_my_teams_logo_name, "闪电9001");
		type(create, R.id.create_my_teams_summary_et, "周末打球");
		click(create, R.id.top_title_bar_1_right);
		waitForToast("创建成功！");
		assertTrue(create.isFinishing());

		JsonObject team = server.store.find(server.store.teams, "Name", "闪电9001");
		assertEquals("周末打球", team.get("Summary").getAsString());
		assertEquals(id("13800009001"), team.get("AdminId").getAsInt());
		assertEquals(team.get("Id"), user("13800009001").get("TeamId"));
		assertArrayEquals(logo, fetch(team.get("Icon").getAsString()));
		// back in the centre the team is the player's own, with the player as its captain
		center.pause().resume();
		waitFor(() -> text(center.get(), R.id.user_info_name_tv).equals("闪电9001"));
		assertEquals(team.get("Id").getAsInt(), PreferenceUtils.getPrefInt(create, Constants.Info.MyTeamId_key, 0));
		assertTrue(PreferenceUtils.getPrefBoolean(create, Constants.Info.TeamCaptainKey, false));
	}

	@Test
	public void theOtherCreateScreenMakesATeamToo() throws Exception {
		login("13800009002");
		ActivityCreateTeam create = Robolectric.buildActivity(ActivityCreateTeam.class).setup().get();
		byte[] logo = pickPhoto(create, R.id.activity_create_team_logo_rl);
		// the popup opened again and cancelled keeps the logo picked
		click(create, R.id.activity_create_team_logo_img);
		assertTrue(popup().findViewById(R.id.select_photo_mode_cancel_btn).performClick());
		type(create, R.id.activity_create_team_name_et, "雷霆9002");
		type(create, R.id.activity_create_team_detail_et, "晚上打球");
		// Counts createteam calls before two quick taps, so the test can prove the second tap
		// sends no second request.
		int creates = calls("createteam.ashx");
		click(create, R.id.top_title_bar_1_right);
		click(create, R.id.top_title_bar_1_right);
		waitForToast("创建成功！");
		// Flushes any request the second tap might have queued before the count is checked.
		settle();
		assertEquals(creates + 1, calls("createteam.ashx"));
		assertTrue(create.isFinishing());
		assertTrue(PreferenceUtils.getPrefBoolean(create, Constants.Info.TeamCaptainKey, false));
		JsonObject team = server.store.find(server.store.teams, "Name", "雷霆9002");
		assertEquals(team.get("Id"), user("13800009002").get("TeamId"));
		assertArrayEquals(logo, fetch(team.get("Icon").getAsString()));
	}

	@Test
	public void bothScreensRefuseAnIncompleteForm() throws Exception {
		login("13800009003");
		ActivityCreateMyTeam create = Robolectric.buildActivity(ActivityCreateMyTeam.class).setup().get();
		// With nothing filled in, this screen checks the logo first.
		refused(create, "请选择球队标志！");
		// a popup opened (light black behind its buttons) and cancelled picks no logo
		click(create, R.id.create_my_teams_logo_ll);
		// Reads the background colour of the most recent popup and compares it with the
		// light_black resource.
		assertEquals(create.getResources().getColor(R.color.light_black),
				((ColorDrawable) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getBackground()).getColor());
		assertTrue(popup().findViewById(R.id.select_photo_mode_cancel_btn).performClick());
		type(create, R.id.create_my_teams_logo_name, "缺队标志");
		type(create, R.id.create_my_teams_summary_et, "有简介");
		refused(create, "请选择球队标志！");
		// After the refusal, no dialog the screen showed is still open.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// The summary is emptied here, before the logo is picked, so a later save can fail on the
		// summary alone.
		type(create, R.id.create_my_teams_summary_et, "");
		pickPhoto(create, R.id.create_my_teams_logo_ll);
		type(create, R.id.create_my_teams_logo_name, "");
		refused(create, "请填写球队名称！");
		type(create, R.id.create_my_teams_logo_name, "缺简介");
		refused(create, "请填写球队简介！");
		// This screen checks name, then summary, then logo, unlike the logo, name, summary order
		// above.
		ActivityCreateTeam other = Robolectric.buildActivity(ActivityCreateTeam.class).setup().get();
		refused(other, "请填写球队名称！");
		type(other, R.id.activity_create_team_name_et, "缺队标");
		refused(other, "请填写球队简介！");
		type(other, R.id.activity_create_team_detail_et, "有简介");
		refused(other, "请上传球队标志！");
		// Lets any request that got through reach the server before asserting that none of the
		// three teams exists.
		settle();
		assertNull(server.store.find(server.store.teams, "Name", "缺简介"));
		assertNull(server.store.find(server.store.teams, "Name", "缺队标志"));
		assertNull(server.store.find(server.store.teams, "Name", "缺队标"));
	}
}
