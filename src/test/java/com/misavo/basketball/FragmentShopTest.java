package com.misavo.basketball;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.misavo.AppTestCase;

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
		show(inner, inner.getCount() - 1);
		float y = list.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y - 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y - 300, 0));
	}

	@Test
	public void productsPageByPullUpAndOpenTheirPage() throws IOException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000521")).setup().get();
		click(main, R.id.btn_shop);
		View shop = main.findViewById(R.id.shop_listView);
		ListView list = (ListView) shop.findViewById(android.R.id.list);
		rows(list, 5);
		assertEquals("比赛用球", FragmentHomeTest.text(list, 1, R.id.product_name));
		assertEquals("￥199", FragmentHomeTest.text(list, 1, R.id.product_price));
		pullUp(shop);
		rows(list, 6);
		assertEquals("篮球架", FragmentHomeTest.text(list, 6, R.id.product_name));
		ShadowToast.reset();
		pullUp(shop);
		waitForToast("已加载所有数据!");
		assertEquals(7, list.getAdapter().getCount());
		tap(list, 6);
		String page = shownPage(shadowOf(main).getNextStartedActivity());
		assertTrue(page, page.startsWith(server.baseUrl() + "seed/goods2.html\n"));
	}
}
