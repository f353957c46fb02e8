package com.misavo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.misavo.basketball.ActivityLogin;
import com.misavo.basketball.R;
import com.misavo.server.Backend;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Sends a request to the server as the app does: POST, body "param=<json>"; returns the reply. */
	protected static String post(String endpoint, String json) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(("param=" + json).getBytes(StandardCharsets.UTF_8));
			}
			return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets the main looper run, its clock going on 20 ms a step, until the condition holds; fails
	 * after ten seconds.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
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
		assertTrue(view.performClick());
	}
}
