package com.misavo;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.misavo.server.Backend;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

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

	/** Lets the main looper run until the condition holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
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
