package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 13 and 29, locate: the app loads the positions the handsets reported with its user list; LOCATE on Bob maps
 * his last fix, not the phone's own; NAV TO navigates there with an app installed; a user with no fix gets nothing.
 */
public class LocationLocateTest extends ServerJobs {
	/** Bob's handset reports a fix with its status, as TerminalTask does. */
	static void report(String lat, String lng) throws Exception {
		new URL("https://devices.example/api/v1/terminals/NET1002/status?mode=0&status=0&lat=" + lat + "&lng=" + lng).openStream().readAllBytes();
	}

	@Test
	public void locateMapsTheUser() throws Exception {
		CadSteps.start();	// network NET1001, where the app reports and loads the positions
		Main main = App.main;
		try (VoiceClient bob = bob()) {
			int loads = CadSteps.hits("/terminals/NET1001/locations");
			assertTrue(App.runUntil(60000, () -> CadSteps.hits("/terminals/NET1001/locations") > loads));
			choose(main, "Bob", 4);	// no fix from Bob yet: LOCATE opens nothing
			assertNull(next(1000, locateActivity.class.getName()));
			report("51.5033", "-0.1196");
			report("51.5079", "-0.0877");
			assertTrue(App.runUntil(60000, () -> Main.locationLatitudes.contains("51.5079")));	// the next user list load
			choose(main, "Bob", 4);
			started(locateActivity.class);
			assertEquals("https://maps.google.com/?q=51.5079,-0.0877", shadowOf(locateActivity.mapView).getLastLoadedUrl());
			// NAV TO: neither app installed says so; with Waze only, Google (preferred) fails over to Waze
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			choose(main, "Bob", 2);
			assertTrue(toast("WAZE OR GOOGLE MAPS NOT INSTALLED"));
			ComponentName waze = new ComponentName("com.waze", "com.waze.Nav");
			shadowOf(main.getPackageManager()).addActivityIfNotPresent(waze);
			IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
			f.addCategory(Intent.CATEGORY_DEFAULT);
			f.addDataScheme("waze");
			shadowOf(main.getPackageManager()).addIntentFilterForActivity(waze, f);
			choose(main, "Bob", 2);
			assertEquals("waze://ul?ll=51.5079%2C-0.0877&navigate=yes", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		}
	}
}
