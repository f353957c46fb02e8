/*
 * Static helpers shared by the court tests. app gives the Robolectric application; here and photo
 * set up the phone's stored place and picture files; court creates a court on the fake server
 * through the app's own upload utility. pull, swipe, page, selectedDot and shownWidth drive and
 * read lists, pagers and images the way a user sees them. The @Before hook puts instrumentation in
 * touch mode before every test of a subclass. court sends the id and token stored in preferences,
 * so a user must be logged in before it is called.
 */
package com.misavo.basketball;

import android.app.Application;
import android.app.Instrumentation;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.misavo.AppTestCase;
import com.misavo.beans.Constants;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.UploadFileUitls;
import com.ralleno.refresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the court tests share: courts put on the server, photos, the place the phone is at, a pull. */
abstract class CourtTestCase extends AppTestCase {

	/** A person's finger keeps the screen in touch mode, where a list selects no row (nor scrolls past its header). */
	@Before
	public void touchMode() throws Exception {
		// The registry class is found by name and called through reflection, giving the
		// Instrumentation without a compile-time reference to it.
		Instrumentation instrumentation = ReflectionHelpers.callStaticMethod(Class.forName("androidx.test.platform.app.InstrumentationRegistry"), "getInstrumentation");
		instrumentation.setInTouchMode(true);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The place the location service would store for the app. */
	static void here(float lat, float lon) {
		PreferenceUtils.setPrefFloat(app(), "currentLatitude", lat);
		PreferenceUtils.setPrefFloat(app(), "currentLontitude", lon);
	}

	/** A picture w × h pixels in the app's external files, as a camera or the album leaves one. */
	static File photo(String name, int w, int h) {
		File file = new File(app().getExternalFilesDir(null), name);
		try {
			// A blank RGB image is enough, since the tests here tell pictures apart by their size.
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	/** Puts a court on the server as the upload screen does, by the logged-in user; returns its id. */
	static int court(String name, double lat, double lon, File... photos) throws Exception {
		// The form carries fixed values, and ActivityUpFieldTest expects these same values filled
		// in on a correction; the address is the name plus "路1号".
		JSONObject form = new JSONObject().put("Name", name).put("Address", name + "路1号").put("Tel", "0871-1234567")
				.put("num", "4").put("btime", "8:00-22:00").put("price", "20元").put("type", "室外").put("ground", "塑胶")
				.put("lat", "" + lat).put("lon", "" + lon).put("UserId", PreferenceUtils.getPrefInt(app(), Constants.Info.Id_key, -1))
				.put("Token", PreferenceUtils.getPrefString(app(), Constants.Info.Token_key, ""));
		ArrayList<String> paths = new ArrayList<String>();
		for (File photo : photos) {
			paths.add(photo.getPath());
		}
		UploadFileUitls.uploadMutils(paths, Constants.Urls.UP_FIELD, form.toString());
		// The court is found in the store by name, so each test gives its court a name no other
		// court has.
		return server.store.find(server.store.spaces, "Name", name).get("Id").getAsInt();
	}

	/** Scrolls the list to its start (refresh) or end (more), drags on far enough there and lets go. */
	static void pull(PullToRefreshListView list, boolean up) {
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// Selects the last row when pulling up for more, otherwise the first, then waits until
		// that end of the list is on screen.
		rows.setSelection(up ? rows.getCount() - 1 : 0);
		waitFor(() -> up ? rows.getLastVisiblePosition() == rows.getCount() - 1 : rows.getFirstVisiblePosition() == 0);
		long t = SystemClock.uptimeMillis();
		// The drag runs 300 px from y = 200, to -100 when pulling up and to 500 when pulling down;
		// the down, move and up events share down time t and are 50 ms apart.
		float y = 200, to = up ? y - 300 : y + 300;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** Swipes the pager one page on, as a finger does. */
	static void swipe(ViewPager pager) {
		pager.beginFakeDrag();
		for (int step = 0; step < 4; step++) {
			// Four drags of a quarter width each add up to one full page leftward, which brings
			// the next page in.
			pager.fakeDragBy(-pager.getWidth() / 4f);
			waitFor(() -> true);
		}
		pager.endFakeDrag();
		waitFor(() -> true);
	}

	/** The page the pager shows. */
	static ImageView page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the pager's scroll offset; for
			// example, with width 480 and the second page shown, scrollX 480 matches the child at
			// left 480.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (ImageView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** Which of the dots is the selected one (there must be exactly one). */
	static int selectedDot(LinearLayout dots) {
		int selected = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Dots are compared by the drawable resource they were made from, and the assertion
			// fails if a second selected dot turns up.
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.comm_dot_sel) {
				assertEquals(-1, selected);
				selected = i;
			}
		}
		return selected;
	}

	/** The width of the picture an ImageView shows; 0 while it shows a placeholder. */
	static int shownWidth(ImageView view) {
		// Only a BitmapDrawable counts as a loaded picture; any other drawable gives 0.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}
}
