/*
 * Helpers for account and profile tests: they log a phone in and open each screen from the intent
 * the previous screen started. They also drive the photo popup through to a picked album file.
 * Each helper reads the activity that the last click started, so calls must follow the click that
 * starts their screen, one screen at a time.
 */
package com.misavo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import com.misavo.basketball.MainActivity;
import com.misavo.basketball.R;
import com.misavo.basketball.UserInfoCenter.ActivityInfoCenter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the account and profile tests share: the way to the personal centre, images, the stored user. */
public abstract class AccountTestCase extends AppTestCase {

	protected MainActivity main;

	/** Logs in, lets MainActivity's own version check finish, and opens the personal centre from its head button. */
	protected ActivityController<ActivityInfoCenter> centre(String phone) {
		// Counting before MainActivity is built makes the wait below end on this activity's own
		// checkversion request, not on requests that earlier tests sent to the shared server.
		int checks = calls("checkversion.ashx");
		main = Robolectric.buildActivity(MainActivity.class, login(phone)).setup().get();
		waitFor(() -> calls("checkversion.ashx") > checks);
		click(main, R.id.self_btn);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<ActivityInfoCenter> centre = Robolectric.buildActivity(ActivityInfoCenter.class, intent).setup();
		// An empty completion text means the profile has not arrived yet.
		waitFor(() -> text(centre.get(), R.id.user_info_percent_tv).length() > 0);
		return centre;
	}

	/** The screen the activity started last, built from the intent it sent. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the view that opens the photo popup, then its button; returns the picker or camera request. */
	protected static ShadowActivity.IntentForResult photoPopup(Activity activity, int viewId, int buttonId) {
		// An empty media store is installed first, so whatever the button's action queries or
		// inserts goes to MediaImages.
		mediaStore();
		click(activity, viewId);
		PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		bar.getContentView().findViewById(buttonId).performClick();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Picks the photo from the album: the picker hands back its file Uri. */
	protected static void pickFromAlbum(Activity activity, int viewId, File photo) {
		ShadowActivity.IntentForResult pick = photoPopup(activity, viewId, R.id.select_photo_mode_from_album_btn);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// receiveResult matches the request the activity started with this intent and delivers
		// RESULT_OK with the file Uri as data.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}
}
