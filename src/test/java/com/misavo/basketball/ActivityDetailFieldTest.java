/*
 * Follows a court from the court tab's list to its detail screen, then on to the photo viewer and
 * the map, under a faked location. The court is created on the fake server with three photos of
 * different widths, so each page can be identified by the width of the image it shows. A second
 * test opens a detail screen for an id the server has no court for. It checks the error toast and
 * that neither the update nor the address button starts anything.
 */
package com.misavo.basketball;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ActivityDetailFieldTest extends CourtTestCase {

	@Test
	public void showsACourtWithItsPhotosAndItsPlace() throws Exception {
		Intent main = login("13800008011");
		here(31.5f, 101.5f);
		// The widths 24, 16 and 20 all differ, so shownWidth tells which photo a page shows: 16
		// means the second photo.
		int id = court("西湖球场", 31.5, 101.5, photo("west1.png", 24, 16), photo("west2.png", 16, 24), photo("west3.png", 20, 20));
		// PicUrl holds the urls joined by a vertical bar. split takes a regex, hence the escaped
		// pipe.
		String[] pics = server.store.find(server.store.spaces, "Id", "" + id).get("PicUrl").getAsString().split("\\|");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		click(activity, R.id.btn_field);
		ListView rows = (ListView) activity.findViewById(R.id.field_listView).findViewById(android.R.id.list);
		// Waits for more than one row because the click below targets position 1.
		waitFor(() -> rows.getCount() > 1);
		// getChildAt counts only visible children, so subtracting the first visible position turns
		// adapter position 1 into its child view. The court id is passed as the row id.
		rows.performItemClick(rows.getChildAt(1 - rows.getFirstVisiblePosition()), 1, id);

		ActivityDetailField detail = Robolectric.buildActivity(ActivityDetailField.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		TextView name = (TextView) detail.findViewById(R.id.detail_fild_name_tv);
		waitFor(() -> "西湖球场".equals(name.getText().toString()));
		int[] ids = { R.id.detail_fild_address_tv, R.id.detail_fild_phone_tv, R.id.detail_fild_num, R.id.detail_fild_type,
				R.id.detail_fild_material, R.id.detail_fild_cost, R.id.detail_fild_time };
		String[] shown = { "西湖球场路1号", "0871-1234567", "4", "室外", "塑胶", "20元", "8:00-22:00" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], ((TextView) detail.findViewById(ids[i])).getText().toString());
		}
		ViewPager photos = (ViewPager) detail.findViewById(R.id.home_ad);
		LinearLayout dots = (LinearLayout) detail.findViewById(R.id.home_dot);
		assertEquals(3, photos.getAdapter().getCount());
		// There is one dot per photo, and dot 0 is marked while page 0 shows.
		assertEquals(3, dots.getChildCount());
		assertEquals(0, selectedDot(dots));
		swipe(photos);
		assertEquals(1, photos.getCurrentItem());
		assertEquals(1, selectedDot(dots));
		// Images load asynchronously, so the width is polled until the second photo, 16 wide, is
		// shown.
		waitFor(() -> shownWidth(page(photos)) == 16);

		// the photo opens all the photos, at that one
		page(photos).performClick();
		Intent all = shadowOf(detail).getNextStartedActivity();
		// The viewer gets every url in stored order and opens at the tapped index 1.
		assertEquals(Arrays.asList(pics), all.getStringArrayListExtra("images"));
		ActivityMultiImages viewer = Robolectric.buildActivity(ActivityMultiImages.class, all).setup().get();
		ViewPager big = (ViewPager) viewer.findViewById(R.id.multi_imgs_pager);
		LinearLayout bigDots = (LinearLayout) viewer.findViewById(R.id.multi_imgs_dot);
		assertEquals(1, big.getCurrentItem());
		assertEquals(1, selectedDot(bigDots));
		waitFor(() -> shownWidth(page(big)) == 16);
		swipe(big);
		assertEquals(2, selectedDot(bigDots));
		waitFor(() -> shownWidth(page(big)) == 20);

		// the address opens the map, centred on the court with a marker there
		click(detail, R.id.detail_fild_address_tv);
		ActivityFieldDIsLocation map = Robolectric.buildActivity(ActivityFieldDIsLocation.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		// mMarkerB and mBaiduMap are private, so they are read by reflection. mCenter is the
		// centre held by the map object.
		LatLng marker = ((Marker) ReflectionHelpers.getField(map, "mMarkerB")).getPosition();
		LatLng centre = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "mBaiduMap"), "mCenter");
		assertEquals(31.5, marker.latitude, 1e-9);
		assertEquals(101.5, marker.longitude, 1e-9);
		assertEquals(31.5, centre.latitude, 1e-9);
		assertEquals(101.5, centre.longitude, 1e-9);
	}

	@Test
	public void aCourtThatDoesNotLoadOpensNothing() {
		login("13800008012");
		ActivityDetailField detail = Robolectric.buildActivity(ActivityDetailField.class,
				new Intent(app(), ActivityDetailField.class).putExtra("id", 987654)).setup().get();
		// 987654 is an id the fresh server has no court for.
		waitForToast("球场不存在！");
		click(detail, R.id.detail_fild_update_bt);
		click(detail, R.id.detail_fild_address_tv);
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
