/*
 * Base for the app's Robolectric tests: one replacement Backend serves all test classes and sees
 * the requests sent through the app's HttpUtils. Small helpers type, click, read texts and write
 * images, and MediaImages stands in for the media store. Work on other threads, such as HTTP
 * replies, is awaited with waitFor, which alternates looper steps with real sleeps until a
 * condition holds.
 */
package com.misavo;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misavo.basketball.ActivityLogin;
import com.misavo.basketball.R;
import com.misavo.server.Backend;
import com.misavo.utils.HttpUtils;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the replacement server, started once on a free port before
 * any app class reads Constants.Urls.BASE_URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Being static, it starts once, when AppTestCase is first initialized and before any subclass
	 * test runs; port 0 lets the system pick a free port.
	 */
	protected static final Backend server = startServer();

	private static Backend startServer() {
		try {
			Backend backend = Backend.start(0);
			System.setProperty("misavo.server", backend.baseUrl());
			return backend;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Registers the phone on the server (password "secret1") and logs in through ActivityLogin;
	 * returns the intent it starts MainActivity with.
	 */
	protected static Intent login(String phone) {
		post("Register.ashx", "{\"LoginName\":\"" + phone + "\",\"Password\":\"secret1\"}");
		ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		type(activity, R.id.activity_login_count_et, phone);
		type(activity, R.id.activity_login_pwd_et, "secret1");
		click(activity, R.id.activity_login_login_bt);
		// Login answers on another thread, so the looper is stepped until the screen has started
		// its next activity; peek leaves that intent in place for the get below.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Sends a request to the server as the app does (HttpUtils: POST, body "param=<json>"); returns the reply. */
	protected static String post(String endpoint, String json) {
		return HttpUtils.getHttpString(server.baseUrl() + endpoint, json);
	}

	/** How many requests the endpoint (in lower case) has had. */
	protected static int calls(String endpoint) {
		// server.calls is shared by every test, so callers compare against a count taken
		// beforehand, as AccountTestCase.centre does.
		return Collections.frequency(server.calls, endpoint);
	}

	protected static JsonObject user(String phone) {
		return server.store.find(server.store.users, "LoginName", phone);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the view with this id in a row. */
	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Writes a small real image of this colour to the file, as the camera or album leaves one. */
	protected static File image(File file, int colour) {
		// The parent folder is created first so that a path in a new directory can be written; the
		// file is returned for use inline.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	/**
	 * The host's media store of images: a file path a row, content://media/external/images/media/N
	 * being row N. Robolectric's own needs its native SQLite, which the pinned runtime doesn't ship
	 * for Linux on Arm. A file handed to a camera intent is scanned in as a new row.
	 */
	public static class MediaImages extends ContentProvider {
		private final List<String> rows = new ArrayList<String>();

		/** Puts the file in as a new row; returns the row's Uri. */
		public Uri add(String path) {
			rows.add(path);
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size() - 1);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			// Any method name is treated as a scan of the path in arg; the new row's Uri comes
			// back under EXTRA_STREAM.
			scanned.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return scanned;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// The collection Uri returns every row in insertion order and ignores projection,
			// selection and sort order; any other Uri yields one row by its trailing id, so
			// .../media/1 gives rows.get(1).
			boolean all = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			for (String path : all ? rows : Collections.singletonList(rows.get((int) ContentUris.parseId(uri)))) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** Puts an empty media store of images in the host's place; returns it. */
	protected static MediaImages mediaStore() {
		// setupContentProvider creates and registers a fresh provider, so each call starts with no
		// rows.
		return Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
	}

	/** The file of a media store row, as the host's resolver answers for it. */
	protected static String file(Uri row) {
		// Even with a null projection the cursor has the single path column, so column 0 is the
		// file; try-with-resources closes the cursor.
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(row, null, null, null, null)) {
			cursor.moveToFirst();
			return cursor.getString(0);
		}
	}

	/**
	 * Lets the main looper run, its clock going on 20 ms a step, until the condition holds; fails
	 * after ten seconds.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round advances the looper clock 20 ms, runs what is due and then checks the
			// condition; the real 20 ms sleep lets other threads post their results. A condition
			// that is already true still costs one step, and the ten-second limit is measured in
			// wall-clock time.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets the main looper run for half a second, for what should not happen to show if it would. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 500;
		// The condition ignores the app, so this always runs about half a second of rounds and
		// cannot hit the timeout.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when no click listener is set, so the assertion fails on a
		// view that ignores taps.
		assertTrue(view.performClick());
	}
}
