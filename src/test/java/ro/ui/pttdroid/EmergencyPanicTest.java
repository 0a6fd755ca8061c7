package ro.ui.pttdroid;

import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 9: the panic countdown from a long press on Cads raises the emergency; AVAILABLE before its end cancels it. */
public class EmergencyPanicTest extends ServerJobs {
	@Test
	public void panicCountdownRaisesEmergencyAndAvailableCancelsIt() throws Exception {
		VoiceClient bob = EmergencySosKeyTest.startWithBob();
		App.main.findViewById(aacnet.eu.Broadnet.R.id.Button04).performLongClick();
		assertEquals(120, Main.panicState);
		// the last seconds of the two minutes, here and below
		Main.panicState = 3;
		App.main.findViewById(aacnet.eu.Broadnet.R.id.button22).performClick();
		assertTrue(toast("PANIC:\r\nPANIC CANCELLED!\r\n"));
		App.runUntil(10000, () -> false);
		assertFalse(StandIns.log("voice").contains("Emgrx"));

		int webBefore = StandIns.log("web").length();
		App.main.findViewById(aacnet.eu.Broadnet.R.id.Button04).performLongClick();
		Main.panicState = 3;
		EmergencySosKeyTest.assertEmergencySent(bob, webBefore);
		assertTrue(toast("PANIC:\r\nPANIC SENT!\r\n"));
	}
}
