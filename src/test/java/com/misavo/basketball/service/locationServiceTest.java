/*
 * Checks that the application has started locationService by the time the test runs, and that the
 * service, once started, writes the location reported by LocationClient into the default
 * SharedPreferences.
 */
package com.misavo.basketball.service;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.misavo.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class locationServiceTest extends AppTestCase {

	@Test
	public void storesWhereTheDeviceIs() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(locationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(locationService.class, started).create().startCommand(0, 1);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Waited for because LocationClient delivers its location through a post to the main
		// looper, not during startCommand.
		waitFor(() -> prefs.contains("currentAddress"));
		// 25.04 and 102.71 are the LocationClient defaults used when misavo.latitude and
		// misavo.longitude are unset; they are stored as floats, hence the 1e-4 tolerance.
		assertEquals(25.04f, prefs.getFloat("currentLatitude", 0), 1e-4f);
		assertEquals(102.71f, prefs.getFloat("currentLontitude", 0), 1e-4f);
		assertEquals("云南省昆明市五华区", prefs.getString("currentAddress", ""));
	}
}
