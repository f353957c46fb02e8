/*
 * Drives the court upload screen end to end: text fields, popup choice lists, the location map
 * with its address search, and the photo strip fed from the album or the camera. It then checks
 * what the fake server stored and that a pull brings the new court into the main court list.
 * pickPhoto plays both sides of the photo flow: it taps a slot, picks the source in the popup, and
 * answers the started activity by writing the picture to the camera's output Uri or by returning a
 * content Uri from the media store. A second test opens the screen from a court's detail page to
 * send a correction, and a third checks the form and map refusals with no create request sent.
 */
package com.misavo.basketball;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonObject;
import com.ralleno.refresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityUpFieldTest extends CourtTestCase {

	/** The host's media store, with the photos picked from the album and those the camera took. */
	private MediaImages media;

	@Before
	public void openMediaStore() {
		media = mediaStore();
	}

	private static View popupButton(int id) {
		// The photo-source popup is the latest popup the application showed; it must be showing,
		// or the tap before it opened nothing.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(id);
	}

	/** Taps the view, picks where the photo comes from, and has the host's album or camera answer with it. */
	private void pickPhoto(ActivityUpField up, View tapped, File photo, boolean camera) throws Exception {
		assertTrue(tapped.performClick());
		assertTrue(popupButton(camera ? R.id.select_photo_mode_from_camera_btn : R.id.select_photo_mode_from_album_btn).performClick());
		// The popup button must have started an activity for result; its intent is checked and
		// then replayed as the request being answered.
		ShadowActivity.IntentForResult asked = shadowOf(up).getNextStartedActivityForResult();
		Intent answer = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// With EXTRA_OUTPUT a camera writes the picture to that Uri and returns no data, so
			// the file is copied there and the answer stays null.
			Files.copy(photo.toPath(), Paths.get(file(output)), StandardCopyOption.REPLACE_EXISTING);
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
			// The album answers with the picture's content Uri in the intent data.
			answer = new Intent().setData(media.add(photo.getPath()));
		}
		shadowOf(up).receiveResult(asked.intent, Activity.RESULT_OK, answer);
	}

	private static View thumbnail(LinearLayout strip, File photo) {
		for (int i = 0; i < strip.getChildCount(); i++) {
			// Thumbnails carry their photo's path as tag, which is how a picture is found again
			// after slots shift.
			if (photo.getPath().equals(strip.getChildAt(i).getTag())) {
				return strip.getChildAt(i);
			}
		}
		throw new AssertionError("no thumbnail of " + photo);
	}

	private static void choose(ActivityUpField up, int id, int item) {
		click(up, id);
		// The popup's content view is itself the choice list, and the tap picks by position.
		ListView choices = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		choices.performItemClick(null, item, item);
	}

	@Test
	public void uploadsACourtWithItsPlaceAndPhotos() throws Exception {
		Intent main = login("13800008031");
		// The phone's stored place lies close to the court's coordinates so the new court can come
		// first in the list.
		here(32.5f, 102.5f);
		// where the map service finds the address typed
		System.setProperty("misavo.latitude", "32.51");
		System.setProperty("misavo.longitude", "102.52");
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
			click(activity, R.id.btn_field);
			click(activity, R.id.self_tv);
			ActivityUpField up = Robolectric.buildActivity(ActivityUpField.class, shadowOf(activity).getNextStartedActivity()).setup().get();
			type(up, R.id.up_field_name_et, "金鼎山球场");
			type(up, R.id.up_field_phone_et, "13800008031");
			type(up, R.id.up_field_num, "2");
			type(up, R.id.up_field_cost, "免费");
			type(up, R.id.up_field_time, "全天");
			// Type choice 1 and material choice 2 come back as the stored Type and Ground values
			// checked below.
			choose(up, R.id.up_field_type, 1);
			choose(up, R.id.up_field_matetial, 2);

			click(up, R.id.up_field_location_et);
			Intent toMap = shadowOf(up).getNextStartedActivityForResult().intent;
			ActivityLocationMap map = Robolectric.buildActivity(ActivityLocationMap.class, toMap).setup().get();
			type(map, R.id.activity_location_map_address_et, "金鼎山北路");
			click(map, R.id.activity_location_map_address_bt);
			// The marker field is set once the address search answers; it is read by reflection.
			waitFor(() -> ReflectionHelpers.getField(map, "mMarkerD") != null);
			Marker marker = ReflectionHelpers.getField(map, "mMarkerD");
			// A tolerance of 1e-9 means the marker must sit exactly on the coordinates the system
			// properties give.
			assertEquals(32.51, marker.getPosition().latitude, 1e-9);
			assertEquals(102.52, marker.getPosition().longitude, 1e-9);
			click(map, R.id.top_title_bar_1_right);
			assertTrue(map.isFinishing());
			// The map's result is handed back to the upload screen by hand, as the system does
			// when an activity started for result finishes.
			shadowOf(up).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
			assertEquals("金鼎山北路", ((TextView) up.findViewById(R.id.up_field_location_display_et)).getText().toString());

			// three photos fill the strip; then one is replaced and another deleted
			LinearLayout strip = (LinearLayout) up.findViewById(R.id.up_field_ll);
			// Each picture has its own width so uploads can be told apart: a is 24, b 16, c 20 and
			// d 30.
			File a = photo("gold-a.png", 24, 16), b = photo("gold-b.png", 16, 24), c = photo("gold-c.png", 20, 20), d = photo("gold-d.png", 30, 10);
			pickPhoto(up, strip.getChildAt(0), a, false);
			pickPhoto(up, strip.getChildAt(1), b, true);
			pickPhoto(up, strip.getChildAt(2), c, false);
			// With three pictures the strip has four children, and the fourth, an empty slot,
			// stays invisible.
			assertEquals(4, strip.getChildCount());
			assertEquals(View.INVISIBLE, strip.getChildAt(3).getVisibility());
			// Picking d on c's thumbnail replaces c; deleting a then leaves b, d and a visible
			// empty slot.
			pickPhoto(up, thumbnail(strip, c), d, false);
			assertTrue(thumbnail(strip, a).performClick());
			assertTrue(popupButton(R.id.select_photo_mode_delete_btn).performClick());
			assertEquals(3, strip.getChildCount());
			assertEquals(View.VISIBLE, strip.getChildAt(2).getVisibility());

			click(up, R.id.top_title_bar_1_right);
			waitFor(up::isFinishing);
			assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
			JsonObject court = server.store.find(server.store.spaces, "Name", "金鼎山球场");
			// Expected values by key: the address from the map, Type and Ground from choices 1 and
			// 2, and the coordinates from the map search rather than the phone's own place.
			String[] sent = { "金鼎山北路", "13800008031", "2", "免费", "全天", "室外", "水泥地", "32.51", "102.52" };
			String[] keys = { "Address", "Tel", "Num", "Price", "bTime", "Type", "Ground", "Lat", "Lon" };
			for (int i = 0; i < keys.length; i++) {
				assertEquals(keys[i], sent[i], court.get(keys[i]).getAsString());
			}
			// PicUrl joins the uploaded paths with '|'; two remain, and widths 16 and 30 show they
			// are b then d, with a and c not sent.
			String[] pics = court.get("PicUrl").getAsString().split("\\|");
			assertEquals(2, pics.length);
			assertEquals(16, ImageIO.read(new URL(server.baseUrl() + pics[0])).getWidth());
			assertEquals(30, ImageIO.read(new URL(server.baseUrl() + pics[1])).getWidth());

			// back on the list, a pull brings it in, the nearest
			ListView rows = (ListView) activity.findViewById(R.id.field_listView).findViewById(android.R.id.list);
			// false pulls at the list's start, the refresh gesture; adapter position 1 must then
			// hold the new court.
			pull((PullToRefreshListView) activity.findViewById(R.id.field_listView), false);
			waitFor(() -> rows.getCount() > 1 && "金鼎山球场".equals(((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.field_name)).getText().toString()));
		} finally {
			// Cleared even when an assertion fails, so the fixed map answer never reaches other
			// tests.
			System.clearProperty("misavo.latitude");
			System.clearProperty("misavo.longitude");
		}
	}

	@Test
	public void reportsACorrectionAgainstTheCourt() throws Exception {
		login("13800008032");
		// Made through court(), so the server holds the fixed form values checked below.
		int id = court("大观楼球场", 25.03, 102.67);
		ActivityDetailField detail = Robolectric.buildActivity(ActivityDetailField.class,
				new Intent(app(), ActivityDetailField.class).putExtra("id", id)).setup().get();
		waitFor(() -> "大观楼球场".equals(((TextView) detail.findViewById(R.id.detail_fild_name_tv)).getText().toString()));
		click(detail, R.id.detail_fild_update_bt);
		ActivityUpField up = Robolectric.buildActivity(ActivityUpField.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		// The correction form arrives filled from the stored court; ids and filled pair up by
		// index.
		int[] ids = { R.id.up_field_name_et, R.id.up_field_location_display_et, R.id.up_field_phone_et, R.id.up_field_num,
				R.id.up_field_cost, R.id.up_field_time, R.id.up_field_type, R.id.up_field_matetial };
		String[] filled = { "大观楼球场", "大观楼球场路1号", "0871-1234567", "4", "20元", "8:00-22:00", "室外", "塑胶" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(filled[i], ((TextView) up.findViewById(ids[i])).getText().toString());
		}
		type(up, R.id.up_field_name_et, "大观楼篮球场");
		type(up, R.id.up_field_phone_et, "0871-7654321");
		// Choice 0 of the type list becomes the stored Type checked below.
		choose(up, R.id.up_field_type, 0);
		click(up, R.id.top_title_bar_1_right);
		waitFor(up::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// A correction is stored in spaceReports under the court id, and the court itself keeps
		// its old phone.
		JsonObject report = server.store.find(server.store.spaceReports, "SpaceId", "" + id);
		assertEquals("大观楼篮球场", report.get("Name").getAsString());
		assertEquals("0871-7654321", report.get("Tel").getAsString());
		assertEquals("室内", report.get("Type").getAsString());
		assertEquals("0871-1234567", server.store.find(server.store.spaces, "Id", "" + id).get("Tel").getAsString());
	}

	@Test
	public void refusesACourtWithoutNameOrPlace() {
		ActivityUpField up = Robolectric.buildActivity(ActivityUpField.class,
				new Intent(app(), ActivityUpField.class).putExtra("isUpdate", false)).setup().get();
		// Counts the create requests so far, so the final comparison shows this test added none.
		long sent = server.calls.stream().filter("createfield.ashx"::equals).count();
		click(up, R.id.top_title_bar_1_right);
		// Read without waiting, since these checks answer on the click itself.
		assertEquals("请填写球场名称！", ShadowToast.getTextOfLatestToast());
		type(up, R.id.up_field_name_et, "无名球场");
		click(up, R.id.top_title_bar_1_right);
		assertEquals("请填写球场位置！", ShadowToast.getTextOfLatestToast());

		// on the map: no address to look for, then no point found yet
		click(up, R.id.up_field_location_et);
		ActivityLocationMap map = Robolectric.buildActivity(ActivityLocationMap.class, shadowOf(up).getNextStartedActivityForResult().intent).setup().get();
		click(map, R.id.activity_location_map_address_bt);
		assertEquals("亲！请填写球场详细地址！", ShadowToast.getTextOfLatestToast());
		click(map, R.id.top_title_bar_1_right);
		assertEquals("亲！未定位球场地址！", ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
		// No search ran, so no marker was ever set.
		assertNull(ReflectionHelpers.getField(map, "mMarkerD"));

		settle();
		assertFalse(up.isFinishing());
		assertEquals(sent, server.calls.stream().filter("createfield.ashx"::equals).count());
	}
}
