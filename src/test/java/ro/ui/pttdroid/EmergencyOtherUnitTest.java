package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: another unit's "Emgrx" line opens SOSActivity, which names that unit. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyOtherUnitTest {
	@Test
	public void otherUnitsEmergencyOpensSosActivity() throws Exception {
		VoiceClient bob = EmergencySosKeyTest.startWithBob();
		bob.send("Emgrx...");
		assertTrue(App.runUntil(20000, EmergencySosKeyTest::startedSosActivity));
		Robolectric.buildActivity(SOSActivity.class).setup();
		assertEquals("Bob", SOSActivity.statusView.getText().toString());
	}
}
