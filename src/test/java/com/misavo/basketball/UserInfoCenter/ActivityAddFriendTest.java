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

	@Test
	public void freePlayersComePageByPageAndBySearch() {
		for (int i = 0; i < 6; i++) {
			token("1380000907" + i);
		}
		MyFrendsActivity friends = myFriends("13800009079");
		click(friends, R.id.top_title_bar_1_right);
		ActivityAddFriend add = next(friends, ActivityAddFriend.class).get();
		ListView list = rows(add, R.id.date_listView, 5);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// pulled up at the end of the list: the next page
		long free = server.store.users.stream().filter(u -> u.get("TeamId").getAsInt() == 0).count();
		View pull = add.findViewById(R.id.date_listView);
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 100, i == 0 ? 400 : 100, 0));
		}
		rows(add, R.id.date_listView, (int) Math.min(10, free));
		// a search by phone finds the one player and empties the box
		type(add, R.id.fragment_date_input_et, "13800009073");
		click(add, R.id.fragment_date_send_btn);
		rows(add, R.id.date_listView, 1);
		assertEquals("", text(add, R.id.fragment_date_input_et));
		tapRow(list, 0);
		assertEquals(id("13800009073"), shadowOf(add).getNextStartedActivity().getIntExtra("userId", 0));
		// nobody found: the list empties
		ShadowToast.reset();
		type(add, R.id.fragment_date_input_et, "无此球员");
		click(add, R.id.fragment_date_send_btn);
		waitForToast("已加载所有数据!");
		rows(add, R.id.date_listView, 0);
	}
}
