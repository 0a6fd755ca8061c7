package ro.ui.pttdroid;

import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 9: another unit's "Emgrx" line opens SOSActivity, which names that unit. */
public class EmergencyOtherUnitTest extends ServerJobs {
	@Test
	public void otherUnitsEmergencyOpensSosActivity() throws Exception {
		VoiceClient bob = EmergencySosKeyTest.startWithBob();
		bob.send("Emgrx...");
		started(SOSActivity.class);
		assertEquals("Bob", SOSActivity.statusView.getText().toString());
	}
}
