/*
 * Drives MainActivity under Robolectric, each test logging in its own phone number and building
 * the activity from the intent that login returns. The tests check that the bottom tab buttons and
 * finger swipes move the ViewPager and rewrite the title bar. They check that volume keys pass
 * through while Back asks before leaving. They also check that the version check ends without an
 * alert dialog. Every assertion reads the live views or Robolectric's shadows (toasts, dialogs,
 * started activities) rather than the activity's fields.
 */
package com.misavo.basketball;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.misavo.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

	@Test
	public void tabButtonsSwitchSections() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, login("13900000021")).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
		int[] tabs = { R.id.btn_home, R.id.btn_friend, R.id.btn_date, R.id.btn_field, R.id.btn_shop };
		String[] titles = { "", "球友圈", "约球", "附近球场", "商城" };
		String[] actions = { "", "", "发起球赛", "上传球场", "" };
		// Walks from the last tab to the first, so the home button is pressed last, after the
		// pager has been moved away from it.
		for (int i = tabs.length - 1; i >= 0; i--) {
			click(activity, tabs[i]);
			assertEquals(i, pager.getCurrentItem());
			assertEquals(titles[i], text(activity, R.id.middle_title_tv));
			assertEquals(actions[i], text(activity, R.id.self_tv));
			// self_btn is enabled only on the first two pages (i = 0 and 1) and disabled on 约球,
			// 附近球场 and 商城.
			assertEquals(i < 2, activity.findViewById(R.id.self_btn).isEnabled());
		}
		// 约球 opens on its first inner tab, coloured as selected before any tap
		int[] dateTabs = { R.id.date_match_area, R.id.date_wait_area, R.id.date_player_area };
		for (int i = 0; i < dateTabs.length; i++) {
			TextView tab = (TextView) activity.findViewById(dateTabs[i]);
			// Index 0 is the selected inner tab, with a white background and orange text; the
			// other two keep an orange background and gray text.
			int background = i == 0 ? R.color.home_bg_white : R.color.date_tab_bg_orange;
			int textColour = i == 0 ? R.color.date_tab_text_orange : R.color.date_tab_text_gray;
			// The cast holds only while each inner tab's background is a plain colour drawable.
			assertEquals(activity.getColor(background), ((ColorDrawable) tab.getBackground()).getColor());
			assertEquals(activity.getColor(textColour), tab.getCurrentTextColor());
		}
	}

	@Test
	public void swipingMovesTheTitleBarAlong() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, login("13900000022")).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
		// Three one-page drags take the pager from page 0 to page 3, 附近球场, whose action text is
		// then clicked.
		for (int page = 1; page <= 3; page++) {
			assertTrue(pager.beginFakeDrag());
			// a whole page's width, so that the pager rests on the next page without animating
			for (int step = 0; step < 4; step++) {
				// A negative x offset moves the content left, toward the next page; four
				// quarter-widths add up to exactly one page.
				pager.fakeDragBy(-pager.getWidth() / 4f);
				waitFor(() -> true);
			}
			pager.endFakeDrag();
			waitFor(() -> true);
		}
		assertEquals(3, pager.getCurrentItem());
		assertEquals("附近球场", text(activity, R.id.middle_title_tv));
		click(activity, R.id.self_tv);
		// On 附近球场 the action text starts ActivityUpField; getNextStartedActivity returns that
		// intent.
		assertEquals(ActivityUpField.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void volumeKeysAreLeftToTheSystemAndBackAsksFirst() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, login("13900000024")).setup().get();
		// False means the activity did not consume the key, so volume presses reach the system.
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		// The first Back press is consumed: it only shows a toast, and the activity keeps running.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("在按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noDialogWithoutANewerVersion() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, login("13900000023")).setup().get();
		// Waits until the test server has recorded the checkversion.ashx call, so the assertions
		// below come after the check and not before it.
		waitFor(() -> server.calls.contains("checkversion.ashx"));
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(activity.isFinishing());
	}
}
