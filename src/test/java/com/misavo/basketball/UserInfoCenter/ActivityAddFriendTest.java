/*
 * Tests ActivityAddFriend, the player list that MyFrendsActivity's right title button opens. First
 * the list arrives five rows per page. A pull up at its end appends the next page. A search sent
 * from the input box replaces the rows with the matches and empties the box. Each test calls token
 * for its own block of phone numbers before opening the screen, so the tests do not share players.
 * This class's pullUp drags the pull-to-refresh view named date_listView, while rows are counted
 * and tapped on the ListView inside it.
 */
package com.misavo.basketball.UserInfoCenter;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.misavo.TeamsTestCase;
import com.misavo.basketball.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ActivityAddFriendTest extends TeamsTestCase {

	/** The list shown at its end, a finger pulls it up. */
	private static void pullUp(ActivityAddFriend add, ListView list) {
		list.setSelection(list.getCount() - 1);
		// A pull counts as a request for more only once the last row is really on screen.
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		View pull = add.findViewById(R.id.date_listView);
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// All three events carry the same time, at x = 100: down at y = 400, then move and up
			// at y = 100, so the finger moves up by 300 pixels.
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 100, i == 0 ? 400 : 100, 0));
		}
	}

	@Test
	public void freePlayersComePageByPageAndBySearch() {
		for (int i = 0; i < 6; i++) {
			// Uses phones 13800009070 to 13800009075, six players.
			token("1380000907" + i);
		}
		MyFrendsActivity friends = myFriends("13800009079");
		click(friends, R.id.top_title_bar_1_right);
		ActivityAddFriend add = next(friends, ActivityAddFriend.class).get();
		ListView list = rows(add, R.id.date_listView, 5);
		// pulled up at the end of the list: the next page
		long free = server.store.users.stream().filter(u -> u.get("TeamId").getAsInt() == 0).count();
		pullUp(add, list);
		rows(add, R.id.date_listView, (int) Math.min(10, free));
		// a search by phone finds the one player and empties the box
		type(add, R.id.fragment_date_input_et, "13800009073");
		click(add, R.id.fragment_date_send_btn);
		rows(add, R.id.date_listView, 1);
		assertEquals("", text(add, R.id.fragment_date_input_et));
		tapRow(list, 0);
		// Tapping the single result starts an activity whose "userId" extra is the found player's
		// id.
		assertEquals(id("13800009073"), shadowOf(add).getNextStartedActivity().getIntExtra("userId", 0));
		// nobody found: the list empties
		ShadowToast.reset();
		type(add, R.id.fragment_date_input_et, "无此球员");
		click(add, R.id.fragment_date_send_btn);
		waitForToast("已加载所有数据!");
		rows(add, R.id.date_listView, 0);
	}

	@Test
	public void theListEmptiedForASearchScrollsBeforeItsAnswer() {
		for (int i = 0; i < 12; i++) {
			// Uses phones 13800009230 to 13800009241, twelve players, so that two full pages of
			// five exist.
			token("138000092" + (30 + i));
		}
		MyFrendsActivity friends = myFriends("13800009242");
		click(friends, R.id.top_title_bar_1_right);
		ActivityAddFriend add = next(friends, ActivityAddFriend.class).get();
		ListView list = rows(add, R.id.date_listView, 5);
		pullUp(add, list);
		rows(add, R.id.date_listView, 10);
		type(add, R.id.fragment_date_input_et, "13800009231");
		click(add, R.id.fragment_date_send_btn);
		// before the answer a finger drags the list, shown at its end, back down
		long now = SystemClock.uptimeMillis();
		// The finger goes down at y = 100, moves through 150 to 350 and lifts at 400, a downward
		// drag sent straight to the inner ListView while the search is still pending. The list
		// must still end with the single result.
		for (int y = 100; y <= 400; y += 50) {
			int action = y == 100 ? MotionEvent.ACTION_DOWN : y == 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
		}
		rows(add, R.id.date_listView, 1);
	}

	@Test
	public void aSearchResultTakesAnyNameAndGetsNoNearbyPlayersAppended() {
		String found = "13800009221";
		token("13800009220");
		token(found);
		// The name holds & and +, characters that carry meaning in a URL query, and the search
		// below sends part of it.
		post("EditInfo.ashx", "{\"id\":" + id(found) + ",\"token\":\"" + tokenOf(found) + "\",\"Name\":\"快&准+稳9221\"}");
		MyFrendsActivity friends = myFriends("13800009222");
		click(friends, R.id.top_title_bar_1_right);
		ActivityAddFriend add = next(friends, ActivityAddFriend.class).get();
		ListView list = (ListView) add.findViewById(android.R.id.list);
		// Typing starts only after the first load has given the list an adapter.
		waitFor(() -> list.getAdapter() != null);
		type(add, R.id.fragment_date_input_et, "快&准+稳");
		click(add, R.id.fragment_date_send_btn);
		rows(add, R.id.date_listView, 1);
		tapRow(list, 0);
		assertEquals(id(found), shadowOf(add).getNextStartedActivity().getIntExtra("userId", 0));
		// pulled up, the search result gets no nearby players appended
		ShadowToast.reset();
		pullUp(add, list);
		waitForToast("已加载所有数据!");
		// The header row is left out of the count, so exactly the one search result remains after
		// the pull.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
	}
}
