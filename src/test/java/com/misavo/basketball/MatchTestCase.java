/*
 * Base for the match tests, with static helpers of two kinds. The first kind posts JSON to the
 * test server to register players, teams, courts and matches, then reads the new records back from
 * server.store. The second kind works the screens as a person would: reading a view's text,
 * choosing from drop-downs, using the datetimepicker library's dialogs, dragging pull-to-refresh
 * lists, and opening 我的球赛 through MainActivity and the personal centre. A phone must go through
 * player (or another login) before token, court or match is used for it, because token reads the
 * token of the user's last login. Courts are kept in a shared static list that removeCourts
 * empties after every test.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.JsonObject;
import com.misavo.AppTestCase;
import com.misavo.basketball.UserInfoCenter.ActivityInfoCenter;
import com.misavo.basketball.UserInfoCenter.MyMatchsActivity;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Arranges teams, courts and matches through the server, and works the match screens' pickers and lists. */
public abstract class MatchTestCase extends AppTestCase {

	/** The user's token from the last login. */
	protected static String token(String phone) {
		// Reads the token from the user's record, so a login for this phone must already have
		// happened.
		return user(phone).get("Token").getAsString();
	}

	protected static String json(Object... keysAndValues) {
		JsonObject json = new JsonObject();
		// Arguments alternate key and value, and every key must be a String. An odd count fails at
		// keysAndValues[i + 1] with ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			// Numbers keep their JSON number type; anything else goes through String.valueOf, so
			// json("A", 1, "B", null) gives {"A":1,"B":"null"}.
			if (value instanceof Number) {
				json.addProperty((String) keysAndValues[i], (Number) value);
			} else {
				json.addProperty((String) keysAndValues[i], String.valueOf(value));
			}
		}
		return json.toString();
	}

	/** Registers the phone and logs it in through the server, with a team of this name if one is given; returns its id (0 for none). */
	protected static int player(String phone, String team) {
		post("Register.ashx", json("LoginName", phone, "Password", "secret1"));
		post("Login.ashx", json("LoginName", phone, "Password", "secret1", "areaId", "104"));
		if (team == null) {
			return 0;
		}
		post("CreateTeam.ashx", json("Token", token(phone), "Name", team, "Summary", ""));
		// The new team's id is read back from the user's record, which must now carry TeamId.
		return user(phone).get("TeamId").getAsInt();
	}

	/** A court that the phone's user adds, for this test only; returns its id. */
	protected static int court(String phone, String name) {
		post("CreateField.ashx", json("Token", token(phone), "Name", name, "Address", name + "路1号"));
		// Looks the new court up in the store's spaces by its name and remembers it so that
		// removeCourts can take it out again.
		courts.add(server.store.find(server.store.spaces, "Name", name));
		return id(courts.get(courts.size() - 1));
	}

	/**
	 * Static, so it is shared by every test in the JVM; removeCourts clears it after each test.
	 */
	protected static final List<JsonObject> courts = new ArrayList<JsonObject>();

	/** The courts a test made go, so that the 附近球场 tab of the tests after it starts as it was. */
	@After
	public void removeCourts() {
		server.store.spaces.removeAll(courts);
		courts.clear();
	}

	/** The phone's team makes a match against another team (0: an open one); returns it as the server keeps it. */
	protected static JsonObject match(String phone, int teamTwo, String time, int court) {
		// Every match is made as 3vs3, and teamTwo and court go in as JSON numbers through json.
		post("CreateMatch.ashx", json("Token", token(phone), "TeamTwoId", teamTwo, "Time", time, "SpaceId", court, "Type", "3vs3"));
		// Takes the store's last match to be the new one, which holds only if CreateMatch appended
		// it.
		return server.store.matches.get(server.store.matches.size() - 1);
	}

	protected static int id(JsonObject record) {
		return record.get("Id").getAsInt();
	}

	protected static int num(JsonObject record, String key) {
		return record.get(key).getAsInt();
	}

	/** All the text a view shows, its children's joined by spaces. */
	protected static String text(View view) {
		// Any TextView, including buttons and edit boxes, gives its own text, and no children are
		// visited.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Recursion joins each child's text with a trailing space that trim removes at the
				// end. For example, children "A", an empty view and "B" give "A  B", with two
				// spaces. Views that are neither TextView nor ViewGroup give "".
				text.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
			}
		}
		return text.toString().trim();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/** Clicks the view until its drop-down lists a row with this text, and picks that row. */
	protected static void choose(Activity activity, int id, String word) {
		// Each attempt clicks the view again and searches the newest popup, so the check also
		// covers lists whose data arrives after the first click.
		waitFor(() -> {
			click(activity, id);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView list = (ListView) popup.getContentView();
			for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
				// getView with no recycled view builds a fresh row for every adapter item, so rows
				// that are off screen are matched too.
				if (text(list.getAdapter().getView(i, null, list)).contains(word)) {
					list.performItemClick(null, i, i);
					return true;
				}
			}
			// A miss closes the popup, so the next click opens a new one rather than stacking on
			// it.
			popup.dismiss();
			return false;
		});
	}

	/** Picks a date in the library's dialog that the date view opens, as a person's taps do. */
	protected static void pickDate(FragmentActivity activity, int year, int month, int day) {
		click(activity, R.id.activity_create_match_datetime_tv);
		waitFor(() -> true);
		// The dialog is found under the "datepicker" tag that the screen shows it with.
		DatePickerDialog date = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("datepicker");
		date.onDayOfMonthSelected(year, month, day);
		// performClick returns true only when the done button has a click listener, so the
		// assertion fails if the button does nothing.
		assertTrue(date.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick());
	}

	/** Picks a time in the library's dialog that the time view opens. */
	protected static void pickTime(FragmentActivity activity, int hour, int minute) {
		click(activity, R.id.activity_create_match_datetime_time_tv);
		waitFor(() -> true);
		TimePickerDialog time = (TimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("timepicker");
		((RadialPickerLayout) time.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(hour, minute);
		assertTrue(time.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick());
		waitFor(() -> true);
	}

	/**
	 * MainActivity's 约球 page on this inner tab, once its first list (梦想约场) has come in and the
	 * loading dialog has closed, as a person waits for it; returns the shared list.
	 */
	protected static View dateTab(MainActivity main, int tab) {
		click(main, R.id.btn_date);
		// Waits until no dialog that Robolectric has seen is still showing, that is until the
		// loading dialog has closed, before the inner tab is tapped.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		click(main, tab);
		// All three inner tabs share this one pull-to-refresh view.
		return main.findViewById(R.id.date_listView);
	}

	/** Scrolls the list to its end and pulls it up, as a finger does, for the next page. */
	protected static void pullUp(View pullList) {
		ListView list = pullList.findViewById(android.R.id.list);
		// The ListView's own count catches up with its adapter only after a layout, so the wait
		// keeps setSelection from aiming at a stale last row.
		waitFor(() -> list.getCount() == list.getAdapter().getCount());
		list.setSelection(list.getCount() - 1);
		// The pull is treated as a load-more gesture only once the last row is really on screen,
		// hence this second wait.
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// Moves the finger from y = 400 up to y = 100, a 300-pixel pull upward.
		drag(pullList, 400, 100);
	}

	/** Scrolls the list to its start and pulls it down, as a finger does, to load it again. */
	protected static void pullDown(View pullList) {
		ListView list = pullList.findViewById(android.R.id.list);
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		// Moves the finger from y = 100 down to y = 400, a 300-pixel pull downward.
		drag(pullList, 100, 400);
	}

	/** A finger put down at y = from, moved to y = to and lifted. */
	private static void drag(View pullList, int from, int to) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// All three events share the down time t and are stamped t, t + 50 and t + 100, at x =
			// 50. Only the down is at y = from; the move and the up are both at y = to.
			MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], 50, i == 0 ? from : to, 0);
			pullList.dispatchTouchEvent(event);
			// Each event goes back to MotionEvent's pool once the view has dispatched it.
			event.recycle();
		}
	}

	/** The rows a pull-to-refresh list shows (its header row left out). */
	protected static int rows(View pullList) {
		ListView list = pullList.findViewById(android.R.id.list);
		// With no adapter yet the count is 0. Otherwise header rows are subtracted: an adapter
		// count of 6 with 1 header gives 5.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** 我的球赛 as the personal centre's item opens it, with no extras (the centre itself needs another job's photo bar). */
	protected static ActivityController<MyMatchsActivity> myMatches(String phone) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(phone)).setup().get();
		// Each screen is built from the intent the previous one started: MainActivity's self_btn
		// opens ActivityInfoCenter, and its my-matches item opens MyMatchsActivity. The controller
		// is returned after setup so that the caller can drive the rest of the lifecycle.
		click(main, R.id.self_btn);
		ActivityInfoCenter centre = Robolectric.buildActivity(ActivityInfoCenter.class, shadowOf(main).getNextStartedActivity()).setup().get();
		click(centre, R.id.user_info_centet_my_matches_ll);
		return Robolectric.buildActivity(MyMatchsActivity.class, shadowOf(centre).getNextStartedActivity()).setup();
	}

	/** The row on screen that shows these words; null when none does. */
	protected static View row(View pullList, String words) {
		ListView list = pullList.findViewById(android.R.id.list);
		// Only rows laid out as children are searched, so an off-screen row gives null; the first
		// match wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).contains(words)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits for a row that shows these words, and returns it. */
	protected static View shown(View pullList, String words) {
		waitFor(() -> row(pullList, words) != null);
		return row(pullList, words);
	}

	/** Row i's adapter item. */
	@SuppressWarnings("unchecked")
	protected static <T> T item(View pullList, int i) {
		ListView list = pullList.findViewById(android.R.id.list);
		// Adds the header count so that i counts data rows: item 0 is the first row below the
		// pull-to-refresh header.
		return (T) list.getItemAtPosition(i + list.getHeaderViewsCount());
	}
}
