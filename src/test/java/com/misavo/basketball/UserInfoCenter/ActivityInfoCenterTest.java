/*
 * Exercises the user info centre. It checks what the centre shows for a fresh account and after
 * server-side edits, logging out, replacing the avatar from the album and from the camera,
 * reloading after a cancelled or dismissed picker, and the update check. Several tests change the
 * server's records directly and then pause and resume the controller, relying on the resume to
 * make the centre load again. sameBytes compares a local file with what the test server serves at
 * a stored path, so each upload is proven byte for byte.
 */
package com.misavo.basketball.UserInfoCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misavo.AccountTestCase;
import com.misavo.basketball.ActivityLogin;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityInfoCenterTest extends AccountTestCase {

	/**
	 * Reads the app's default shared preferences and returns an empty string for a missing key, so
	 * the later equals check never meets null.
	 */
	private static String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
	}

	/**
	 * Fetches the path relative to the test server's base URL and compares the whole body with the
	 * file. Try-with-resources closes the stream even when the assertion fails.
	 */
	private static void sameBytes(File file, String path) throws IOException {
		try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
			assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void showsOwnProfile() {
		String phone = "13800000421";
		ActivityController<ActivityInfoCenter> controller = centre(phone);
		ActivityInfoCenter centre = controller.get();
		// A user without a team sees the create-team text in the team-name slot and no team logo.
		assertEquals("创建球队", text(centre, R.id.user_info_name_tv));
		assertEquals(View.GONE, centre.findViewById(R.id.user_info_teamLogo_img).getVisibility());
		assertEquals("请点击设置个性签名！", text(centre, R.id.user_info_centet_signature_tv));
		assertEquals("0%", text(centre, R.id.user_info_percent_tv));

		JsonObject user = user(phone);
		String token = user.get("Token").getAsString();
		// The team and the profile are created through the server's own endpoints with the
		// account's token, as another client would create them, not through this screen.
		post("CreateTeam.ashx", "{\"UserId\":" + user.get("Id") + ",\"Token\":\"" + token + "\",\"Name\":\"闪电队\",\"Summary\":\"周末\"}");
		post("EditInfo.ashx", "{\"id\":" + user.get("Id") + ",\"token\":\"" + token + "\",\"Name\":\"小飞\",\"Sex\":\"男\",\"Height\":\"180\",\"Signature\":\"天天打球\"}");
		// Win and Lose are set directly on the stored record. Three wins and one loss must show as
		// 4 matches, 3 wins and 1 loss.
		user.addProperty("Win", 3);
		user.addProperty("Lose", 1);
		// The pause and resume start a new load. waitFor polls until the new name appears, because
		// the load is asynchronous.
		controller.pause().resume();
		waitFor(() -> text(centre, R.id.user_info_centet_userName_tv).equals("小飞"));
		assertEquals("闪电队", text(centre, R.id.user_info_name_tv));
		assertEquals("天天打球", text(centre, R.id.user_info_centet_signature_tv));
		assertEquals("4场", text(centre, R.id.user_info_matches_total_tv));
		assertEquals("3胜", text(centre, R.id.user_info_matches_win_tv));
		assertEquals("1负", text(centre, R.id.user_info_matches_lose_tv));
		assertEquals("42%", text(centre, R.id.user_info_percent_tv));
		assertEquals("当前版本 1.0", text(centre, R.id.user_info_centet_version_nums_tv));
	}

	@Test
	public void logsOut() {
		ActivityInfoCenter centre = centre("13800000422").get();
		click(centre, R.id.user_info_centet_logout_bt);
		assertTrue(centre.isFinishing());
		assertTrue(main.isFinishing());
		// Logging out clears the auto-login flag. Because the default passed to getBoolean is
		// true, a missing key would also fail this check.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(centre).getBoolean(Constants.Info.AutoLoginKey, true));
		ActivityLogin start = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// A freshly built login screen must start no other activity, so no automatic login follows
		// the logout.
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void changesTheAvatarFromAlbumOrCamera() throws IOException {
		String phone = "13800000423";
		ActivityController<ActivityInfoCenter> controller = centre(phone);
		ActivityInfoCenter centre = controller.get();
		// The album answer points at an image file written under the app's external files
		// directory.
		File photo = image(new File(centre.getExternalFilesDir(null), "album.png"), 0xFFFF8800);
		pickFromAlbum(centre, R.id.user_info_userLogo_img, photo);
		waitForToast("头像修改成功！");
		// The server records the uploaded path under icon, and the bytes served there must equal
		// the picked file.
		String icon = user(phone).get("icon").getAsString();
		sameBytes(photo, icon);
		controller.pause().resume();
		// After the resume, the centre is expected to store the new icon path in preferences. It
		// arrives later, so the test polls for it.
		waitFor(() -> pref(Constants.Info.icon_key).equals(icon));

		ShadowActivity.IntentForResult shot = photoPopup(centre, R.id.user_info_userLogo_img, R.id.select_photo_mode_from_camera_btn);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The camera intent names its output Uri. The test writes the photo there itself before
		// returning RESULT_OK with no data intent.
		File taken = image(new File(file((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), 0xFFFF8800);
		shadowOf(centre).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// The stored icon changing away from the album path shows that a second upload took place.
		waitFor(() -> !user(phone).get("icon").getAsString().equals(icon));
		sameBytes(taken, user(phone).get("icon").getAsString());
	}

	/** Picks from the album as a person does: the centre pauses for the picker and resumes after its answer. */
	private static void pickWhilePaused(ActivityController<ActivityInfoCenter> controller, int result, File photo) {
		// Passing a null photo delivers a null data intent, which is how this helper models a
		// cancelled pick.
		ShadowActivity.IntentForResult pick = photoPopup(controller.get(), R.id.user_info_userLogo_img, R.id.select_photo_mode_from_album_btn);
		controller.pause();
		shadowOf(controller.get()).receiveResult(pick.intent, result, photo == null ? null : new Intent().setData(Uri.fromFile(photo)));
		controller.resume();
	}

	@Test
	public void reloadsAfterACancelledPickAndClosesEachUploadDialog() {
		String phone = "13800000425";
		ActivityController<ActivityInfoCenter> controller = centre(phone);
		ActivityInfoCenter centre = controller.get();
		JsonObject user = user(phone);
		// The name is changed only on the server, so seeing it on screen later proves that a
		// reload ran.
		user.addProperty("Name", "小雨");
		pickWhilePaused(controller, Activity.RESULT_CANCELED, null);
		waitFor(() -> text(centre, R.id.user_info_centet_userName_tv).equals("小雨"));
		click(centre, R.id.user_info_userLogo_img);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // back, or a tap outside
		user.addProperty("Name", "小雪");
		// After the popup is dismissed without a choice, a plain pause and resume must still
		// reload the profile.
		controller.pause().resume();
		waitFor(() -> text(centre, R.id.user_info_centet_userName_tv).equals("小雪"));

		File photo = image(new File(centre.getExternalFilesDir(null), "again.png"), 0xFF0088FF);
		// The upload runs twice, so a dialog left over from the first upload would be caught still
		// showing after the second.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			pickWhilePaused(controller, Activity.RESULT_OK, photo);
			waitForToast("头像修改成功！");
			// Lets the remaining background and main-thread work finish before the dialogs are
			// inspected.
			settle();
			// getShownDialogs covers every dialog shown so far in the test, so each dialog that
			// either upload opened must be closed.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertFalse(dialog.isShowing());
			}
		}
	}

	@Test
	public void checksForANewVersion() {
		ActivityInfoCenter centre = centre("13800000424").get();
		click(centre, R.id.user_info_centet_check_version_ll);
		// While the server's version equals the app's, only a toast appears and no dialog is
		// opened.
		waitForToast("已是最新版本");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The seeded version entry is changed in place. The finally block restores 1.0 so later
		// tests still see the app as current.
		JsonObject version = server.store.seed.getAsJsonObject("version");
		version.addProperty("version", "1.1");
		try {
			click(centre, R.id.user_info_centet_check_version_ll);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog shows the server's version with a V prefix.
			assertEquals("V1.1", ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
			dialog.findViewById(R.id.accept_btn).performClick();
			// what comes down is not this app signed as this app: it is not installed
			waitForToast("安装包校验失败，请稍后再试");
			// The total line is filled in, which shows the package was downloaded before the check
			// refused it.
			assertEquals("共: 2k", ((TextView) dialog.findViewById(R.id.total_tv)).getText().toString());
			assertFalse(dialog.isShowing());
			// No install activity is started after the check fails.
			assertNull(shadowOf(centre).getNextStartedActivity());
		} finally {
			version.addProperty("version", "1.0");
		}
	}
}
