/*
 * Drives the court list on a pretend phone: six courts are stored 1 to 6 km north of a set
 * location, in shuffled order, and the 球场 tab must list them nearest first, five per page. It also
 * checks that the first court's first photo loads, that a failed pull-down reload leaves the first
 * page in place, and that pulling for more brings in the sixth court.
 */
package com.misavo.basketball;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralleno.refresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class FragmentFieldTest extends CourtTestCase {

	@Test
	public void listsTheCourtsNearestFirstFiveAtATime() throws Exception {
		Intent main = login("13800008001");
		here(30.5f, 100.5f);
		File first = photo("north1a.png", 24, 16), second = photo("north1b.png", 16, 24);
		// six courts 1..6 km north of here, put up out of order
		for (int km : new int[] { 3, 1, 6, 2, 5, 4 }) {
			// One degree of latitude is about 111 km, so 0.009° is about 1 km; km = 3 lands about
			// 3 km away and must show as "3.00 km". Only the 1 km court gets photos: first is 24
			// px wide, second 16 px.
			court("北坡" + km + "号球场", 30.5 + km * 0.009, 100.5, km == 1 ? new File[] { first, second } : new File[0]);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		click(activity, R.id.btn_field);
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.field_listView);
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// The count includes the list's header row at position 0, so 1 + 5 means a first page of
		// five courts.
		waitFor(() -> rows.getCount() == 1 + 5);
		for (int km = 1; km <= 5; km++) {
			// Position km is the court km km away, because the header takes position 0 and rows
			// are sorted by distance.
			View row = rows.getAdapter().getView(km, null, rows);
			assertEquals("北坡" + km + "号球场", text(row, R.id.field_name));
			assertEquals("北坡" + km + "号球场路1号", text(row, R.id.date_address));
			assertEquals(km + ".00 km", text(row, R.id.date_distance));
		}
		// getChildAt indexes visible children only, so position 1 is offset by the first visible
		// position.
		ImageView photo = (ImageView) rows.getChildAt(1 - rows.getFirstVisiblePosition()).findViewById(R.id.field_img);
		// A width of 24 means the row shows first, not second, which is 16 px wide.
		waitFor(() -> shownWidth(photo) == 24);
		FragmentShopTest.failedReload(list, "Space");
		pull(list, false);
		waitFor(() -> rows.getCount() == 1 + 5);
		assertEquals("北坡1号球场", text(rows.getAdapter().getView(1, null, rows), R.id.field_name));

		pull(list, true);
		waitFor(() -> rows.getCount() > 1 + 5);
		assertEquals("北坡6号球场", text(rows.getAdapter().getView(6, null, rows), R.id.field_name));
	}
}
