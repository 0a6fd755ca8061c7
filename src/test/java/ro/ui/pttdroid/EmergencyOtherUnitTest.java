package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** Issue 9: another unit's "Emgrx" line opens SOSActivity, which names that unit, with the Sepura tone where those tones are on. */
public class EmergencyOtherUnitTest extends ServerJobs {
	@Test
	public void otherUnitsEmergencyOpensSosActivity() throws Exception {
		pref("sepuratones", true);
		VoiceClient bob = EmergencySosKeyTest.startWithBob();
		bob.send("Emgrx...");
		started(SOSActivity.class);
		assertEquals("Bob", SOSActivity.statusView.getText().toString());
		assertTrue(shadowOf(Main.soundPlayer.soundPool).wasResourcePlayed(aacnet.eu.Broadnet.R.raw.sepuraemergency));
	}
}
