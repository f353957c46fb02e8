/*
 * Drives the city picker end to end under Robolectric. It logs in, opens the picker from the main
 * screen's title and waits for the full list. It then checks a keyword search, a search with no
 * hits that leaves the filtered rows in place, and a pull-down that brings the full list back.
 * Finally it checks that picking a row closes the picker, saves the city in preferences and on the
 * server, and updates the main screen's title.
 */
package com.misavo.basketball;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.misavo.AccountTestCase;
import com.misavo.beans.CityBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityCityTest extends AccountTestCase {

	/**
	 * Collects only CityBean items, so any non-city rows the adapter holds are skipped. A null
	 * adapter, as before the first load, gives an empty list instead of failing.
	 */
	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof CityBean) {
				names.add(((CityBean) adapter.getItem(i)).getName());
			}
		}
		return names;
	}

	/**
	 * All three events share the down time t, so the view reads them as one gesture. The 300-pixel
	 * drag from y 10 to y 310 is what triggers the refresh.
	 */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 310, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 310, 0));
	}

	@Test
	public void picksTheCity() {
		String phone = "13800000451";
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(phone)).setup().get();
		click(main, R.id.left_title_tv);
		ActivityCity activity = next(main, ActivityCity.class);
		View ptr = activity.findViewById(R.id.activity_city_list);
		ListView list = (ListView) ptr.findViewById(android.R.id.list);
		List<String> all = Arrays.asList("北京市", "上海市", "广州市", "昆明市", "大理市");
		// Polls until the asynchronous load has filled the adapter with exactly these five names,
		// in this order.
		waitFor(() -> rows(list).equals(all));

		type(activity, R.id.activity_city_input_et, "大");
		click(activity, R.id.activity_city_send_bt);
		waitFor(() -> rows(list).equals(Arrays.asList("大理市")));
		// Clears earlier toasts so waitForToast below can only match the toast raised by this
		// search.
		ShadowToast.reset();
		type(activity, R.id.activity_city_input_et, "纽约");
		click(activity, R.id.activity_city_send_bt);
		waitForToast("已加载所有数据!");
		// A search with no results keeps the previous filtered rows instead of emptying the list.
		assertEquals(Arrays.asList("大理市"), rows(list));
		pullDown(ptr);
		waitFor(() -> rows(list).equals(all));

		// There are five cities, so position 5 holding one means a non-city row sits at 0. That
		// makes position 5 the fifth city, 大理市, whose id must be 105.
		list.performItemClick(null, 5, 0);
		assertTrue(activity.isFinishing());
		assertEquals("105", PreferenceManager.getDefaultSharedPreferences(activity).getString("currentCityId", ""));
		waitFor(() -> "105".equals(user(phone).get("AreaId").getAsString()));
		waitFor(() -> "大理市".equals(text(main, R.id.left_title_tv)));
	}
}
