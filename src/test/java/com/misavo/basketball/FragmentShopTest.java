/*
 * Tests the shop tab's paged product list and adds touch and server-failure helpers that other
 * list tests reuse. pull sends a down, move and up sequence; down swaps in a throwing handler for
 * an endpoint and returns a Runnable that restores it; failedReload combines the two to check the
 * app's error toast and always restores the endpoint.
 */
package com.misavo.basketball;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.misavo.AppTestCase;
import com.misavo.server.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.misavo.basketball.FragmentHomeTest.rows;
import static com.misavo.basketball.FragmentHomeTest.shownPage;
import static com.misavo.basketball.FragmentHomeTest.show;
import static com.misavo.basketball.FragmentHomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentShopTest extends AppTestCase {

	/** A finger pulling the pull-to-refresh list up by 300 px. */
	static void pullUp(View list) {
		ListView inner = (ListView) list.findViewById(android.R.id.list);
		// The list must first be at its last row, or the upward drag would only scroll it.
		show(inner, inner.getCount() - 1);
		pull(list, -300);
	}

	/** A finger dragging on the pull-to-refresh list by dy px where the list is: down (dy > 0) pulls at its top. */
	static void pull(View list, float dy) {
		// Dragging from mid-height with the same x keeps both points inside the list for any drag
		// of up to half its height.
		float y = list.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/** Makes the endpoint answer with a server error, as a failing server does; running the result puts it back. */
	static Runnable down(String endpoint) {
		// server.on returns the handler it replaces, and the restoring Runnable puts that handler
		// back.
		Backend.Endpoint working = server.on(endpoint, req -> {
			throw new IllegalStateException(endpoint + " is down");
		});
		return () -> server.on(endpoint, working);
	}

	/** Pulls the list down at its top while the endpoint fails: the failure is told. */
	static void failedReload(View list, String endpoint) {
		Runnable up = down(endpoint);
		try {
			pull(list, 300);
			waitForToast("数据请求异常，请稍后再试");
		} finally {
			// The endpoint is restored in finally, so a toast that never arrives cannot leave it
			// failing for later tests.
			up.run();
		}
		// Clearing the toast means a later waitForToast cannot match this failure message.
		ShadowToast.reset();
	}

	@Test
	public void productsPageByPullUpAndOpenTheirPage() throws IOException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000521")).setup().get();
		click(main, R.id.btn_shop);
		View shop = main.findViewById(R.id.shop_listView);
		ListView list = (ListView) shop.findViewById(android.R.id.list);
		rows(list, 5);
		failedReload(shop, "goods");
		pull(shop, 300);
		rows(list, 5);
		assertEquals("比赛用球", FragmentHomeTest.text(list, 1, R.id.product_name));
		assertEquals("￥199", FragmentHomeTest.text(list, 1, R.id.product_price));
		pullUp(shop);
		// With the header row, 6 means the pull added one product to the first five.
		rows(list, 6);
		assertEquals("篮球架", FragmentHomeTest.text(list, 6, R.id.product_name));
		ShadowToast.reset();
		pullUp(shop);
		waitForToast("已加载所有数据!");
		// The adapter count of 7 is the header plus six products, so the extra pull added nothing.
		assertEquals(7, list.getAdapter().getCount());
		tap(list, 6);
		String page = shownPage(shadowOf(main).getNextStartedActivity());
		assertTrue(page, page.startsWith(server.baseUrl() + "seed/goods2.html\n"));
	}
}
