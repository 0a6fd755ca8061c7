package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 13, locate: LOCATE on Bob maps Bob's position, not the phone's own; NAV TO navigates there with an app installed. */
public class LocationLocateTest extends ServerJobs {
	@Test
	public void locateMapsTheUser() throws Exception {
		Main main = App.start();
		try (VoiceClient bob = bob()) {
			// nothing in the app fills these lists (no position feed): put Bob's entry where LOCATE reads it
			Main.locationEntries.add("bob");
			Main.locationNames.add("bob");
			Main.locationLatitudes.add("51.5079");
			Main.locationLongitudes.add("-0.0877");
			choose(main, "Bob", 4);
			opened(locateActivity.class);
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
