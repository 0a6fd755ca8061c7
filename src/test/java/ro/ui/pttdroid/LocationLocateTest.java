package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** Issue 13, locate: LOCATE on Bob maps Bob's position, not the phone's own. */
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
		}
	}
}
