/*
 * Opens the team detail, member and friends screens directly, with no extras, and checks the lists
 * they fill on their own. The team detail shows six members and six matches, and each record
 * screen shows ten rows. It also checks that the member screen's title button opens an action
 * popup that its cancel button closes.
 */
package com.misavo.basketball;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misavo.AppTestCase;
import com.misavo.basketball.UserInfoCenter.ActivityTeamDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The member screens nothing in the app opens, started as the system would start them. */
public class ActivityGetMembersInfoTest extends AppTestCase {

	/**
	 * Counts adapter rows rather than child views, so rows that are off screen still count.
	 */
	private static int count(android.app.Activity activity, int id) {
		return ((ListView) activity.findViewById(id)).getAdapter().getCount();
	}

	@Test
	public void theTeamDetailScreenListsMembersAndMatches() {
		ActivityTeamDetail detail = Robolectric.setupActivity(ActivityTeamDetail.class);
		assertEquals(6, count(detail, R.id.my_team_listview));
		ListView matches = (ListView) detail.findViewById(R.id.my_team_match_detail_listview);
		assertEquals(6, matches.getAdapter().getCount());
		// getView with no convert view builds a fresh row for position 0 without laying out the
		// list.
		View row = matches.getAdapter().getView(0, null, matches);
		assertEquals("小火箭队", ((TextView) row.findViewById(R.id.team_detail_matche_counts_myname_tv)).getText().toString());
	}

	@Test
	public void theRecordScreensListTheRecordAndOfferTheirActions() {
		ActivityGetMembersInfo member = Robolectric.setupActivity(ActivityGetMembersInfo.class);
		assertEquals(10, count(member, R.id.activity_get_member_lv));
		click(member, R.id.top_title_bar_1_ll_right);
		// The actions are a PopupWindow, so they are fetched from the application shadow, not from
		// the activity's views.
		PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(actions.getContentView().findViewById(R.id.select_mode_cancel_btn).performClick());
		assertFalse(actions.isShowing());
		assertEquals(10, count(Robolectric.setupActivity(ActivityFrendsInfo.class), R.id.activity_get_member_lv));
	}
}
