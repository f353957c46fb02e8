/*
 * Arranges other players, teams, friendships and played matches straight on the replacement
 * server. It then reaches the app's screens as a user does: log in, home page, personal centre,
 * then the team or friends page, each built from the intent the previous screen started. Tokens
 * and ids are read back from server.store after each request rather than from the replies. List
 * helpers count and tap rows with header rows left out.
 */
package com.misavo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.misavo.basketball.MainActivity;
import com.misavo.basketball.R;
import com.misavo.basketball.UserInfoCenter.ActivityInfoCenter;
import com.misavo.basketball.UserInfoCenter.ActivityMyTeam;
import com.misavo.basketball.UserInfoCenter.MyFrendsActivity;
import com.misavo.beans.MyTeamMembers;
import com.misavo.beans.Constants;
import com.misavo.utils.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the team and friend tests share: other players arranged on the server, the way in, photos. */
public abstract class TeamsTestCase extends AppTestCase {

	/** The token the player's last login handed out. */
	protected static String tokenOf(String phone) {
		return user(phone).get("Token").getAsString();
	}

	protected static int id(String phone) {
		return user(phone).get("Id").getAsInt();
	}

	/** AppTestCase's login, logged out first (else the login screen forwards at once, unanswered). */
	protected static Intent login(String phone) {
		// Static methods hide rather than override: calls to login from this class and its
		// subclasses land here, while AppTestCase's own helpers keep AppTestCase's version.
		PreferenceUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), Constants.Info.AutoLoginKey, false);
		return AppTestCase.login(phone);
	}

	/** Registers the phone, logs it in on the server alone (city as chosen here), names it "P" + phone; its token. */
	protected static String token(String phone) {
		// The area sent with the login comes from the app's preferences, or "104" when none is
		// stored.
		String city = PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "currentCityId", "104");
		post("Register.ashx", "{\"LoginName\":\"" + phone + "\",\"Password\":\"secret1\"}");
		post("Login.ashx", "{\"LoginName\":\"" + phone + "\",\"Password\":\"secret1\",\"areaId\":\"" + city + "\"}");
		// The token is read from the store after Login, which hands it out, and is then used to
		// set the name, e.g. P13800007041.
		String token = user(phone).get("Token").getAsString();
		post("EditInfo.ashx", "{\"id\":" + id(phone) + ",\"token\":\"" + token + "\",\"Name\":\"P" + phone + "\"}");
		return token;
	}

	/** A team (no logo) that the token's player makes and captains; its id. */
	protected static int team(String token, String name) {
		post("CreateTeam.ashx", "{\"Token\":\"" + token + "\",\"Name\":\"" + name + "\",\"Summary\":\"" + name + "简介\"}");
		// The reply is not parsed; the id is looked up by the team's name in the store.
		return server.store.find(server.store.teams, "Name", name).get("Id").getAsInt();
	}

	protected static void invite(String phone, int teamId) {
		// The invitation is always sent with the captain's token, found through the team's
		// AdminId, whichever player the test has logged in.
		String captain = server.store.user(server.store.team(teamId).get("AdminId").getAsInt()).get("Token").getAsString();
		post("TeamPlayerAdd.ashx", "{\"Token\":\"" + captain + "\",\"UserId\":" + id(phone) + ",\"TeamId\":" + teamId + "}");
	}

	/** The player is invited into the team and joins it. */
	protected static void join(String phone, String token, int teamId) {
		invite(phone, teamId);
		// The player's own request to the same endpoint, with Confirm 1, is the acceptance.
		post("TeamPlayerAdd.ashx", "{\"Token\":\"" + token + "\",\"TeamId\":" + teamId + ",\"Confirm\":1}");
	}

	/** The first player asks the second to be friends. */
	protected static void ask(String asking, String answering) {
		// token(asking) registers the asking player and logs them in again for a fresh token; the
		// answering player must already be in the store for id() to find them.
		post("FriendsAdd.ashx", "{\"Token\":\"" + token(asking) + "\",\"PlayerId\":" + id(answering) + "}");
	}

	protected static void befriend(String asking, String answering) {
		// The answering player is set up first so that ask can find their id, and their token is
		// kept for the confirmation.
		String token = token(answering);
		ask(asking, answering);
		post("FriendsConfirm.ashx", "{\"Token\":\"" + token + "\",\"PlayerId\":" + id(asking) + ",\"Confirm\":1}");
	}

	/** The first team challenges the second, which accepts; the first wins 60:50. */
	protected static void play(String one, int two, String twoToken) {
		post("CreateMatch.ashx", "{\"Token\":\"" + one + "\",\"TeamTwoId\":" + two + ",\"Time\":\"2015/3/7 14:05\",\"SpaceId\":0,\"Type\":\"5vs5\"}");
		// The new match is taken to be the last one in the store; its id is sent as a quoted
		// string.
		String match = "\"MatchId\":\"" + server.store.matches.get(server.store.matches.size() - 1).get("Id").getAsInt() + "\"";
		post("ConfirmMatch.ashx", "{\"Token\":\"" + twoToken + "\"," + match + ",\"Confirm\":1}");
		post("SaveScore.ashx", "{\"Token\":\"" + one + "\"," + match + ",\"ScoreOne\":\"60\",\"ScoreTwo\":\"50\"}");
		post("ConfirmScore.ashx", "{\"Token\":\"" + twoToken + "\"," + match + ",\"Confirm\":1}");
	}

	/** Pairs of a view id and the text it shows. */
	protected static void assertTexts(Activity activity, Object... idsAndTexts) {
		// Even indexes hold view ids and odd ones the expected texts, so (R.id.a, "x", R.id.b,
		// "y") checks two views.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			assertEquals(idsAndTexts[i + 1], text(activity, (Integer) idsAndTexts[i]));
		}
	}

	/** The intent the activity started the given screen with last. */
	protected static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the activity started last, built with that intent. */
	protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup();
	}

	/** Logs in, opens the personal centre from the home page and waits for the profile. */
	protected static ActivityController<ActivityInfoCenter> infoCenter(String phone) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(phone)).setup().get();
		click(main, R.id.self_btn);
		ActivityController<ActivityInfoCenter> center = next(main, ActivityInfoCenter.class);
		waitFor(() -> !text(center.get(), R.id.user_info_percent_tv).isEmpty());
		return center;
	}

	/** The player's own team page, opened from the personal centre once the team has loaded. */
	protected static ActivityMyTeam ownTeam(String phone) {
		ActivityInfoCenter center = infoCenter(phone).get();
		click(center, R.id.user_info_centet_my_team_ll);
		ActivityMyTeam page = next(center, ActivityMyTeam.class).get();
		waitFor(() -> !text(page, R.id.my_team_name_tv).isEmpty());
		return page;
	}

	/** The friends screen, opened from the personal centre. */
	protected static MyFrendsActivity myFriends(String phone) {
		ActivityInfoCenter center = infoCenter(phone).get();
		click(center, R.id.user_info_centet_my_frends_ll);
		// Unlike ownTeam, nothing is awaited here; callers wait for the list themselves, e.g. with
		// rows.
		return next(center, MyFrendsActivity.class).get();
	}

	/** The member's row on the team page; tapped if asked. */
	protected static View memberRow(ActivityMyTeam page, String phone, boolean tap) {
		ListView members = (ListView) page.findViewById(R.id.my_team_listview);
		int row = 0;
		// Linear search by member id; a phone not in the team runs past the last item and fails
		// there.
		while (((MyTeamMembers) members.getAdapter().getItem(row)).getId() != id(phone)) {
			row++;
		}
		// With tap false, the click is skipped by short-circuit. getChildAt(row) uses the adapter
		// position as the child index, which holds while the list is unscrolled and has no header.
		assertTrue(!tap || members.performItemClick(members.getChildAt(row), row, row));
		return members.getChildAt(row);
	}

	/** The list in a pull-to-refresh view, once it shows this many rows (header not counted). */
	protected static ListView rows(Activity activity, int id, int count) {
		ListView list = (ListView) activity.findViewById(id).findViewById(android.R.id.list);
		// The count must match exactly, so a list that goes past it keeps the wait running until
		// the timeout.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
		return list;
	}

	/** Taps the row (counted without the list's header). */
	protected static void tapRow(ListView list, int row) {
		// With one header row, row 0 is position 1; the view is built afresh by the adapter, so
		// the row need not be on screen.
		int position = row + list.getHeaderViewsCount();
		assertTrue(list.performItemClick(list.getAdapter().getView(position, null, list), position, position));
	}

	/** What the popup window shown last holds. */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps the view offering the photo popup, picks a photo from the album; its bytes. */
	protected static byte[] pickPhoto(Activity activity, int id) throws IOException {
		click(activity, id);
		assertTrue(popup().findViewById(R.id.select_photo_mode_from_album_btn).performClick());
		IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// The photo is written into the activity's external files folder only after the picker
		// request has been checked; its bytes are returned so a test can compare them with what
		// fetch gets back.
		File file = image(new File(activity.getExternalFilesDir(null), "photo.png"), 0);
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return Files.readAllBytes(file.toPath());
	}

	/** What the server hands out under this path. */
	protected static byte[] fetch(String path) throws IOException {
		try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
			return in.readAllBytes();
		}
	}
}
