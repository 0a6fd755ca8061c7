package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: the panic countdown from a long press on Cads raises the emergency; AVAILABLE before its end cancels it. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyPanicTest {
	@Test
	public void panicCountdownRaisesEmergencyAndAvailableCancelsIt() throws Exception {
		VoiceClient bob = EmergencySosKeyTest.startWithBob();
		App.main.findViewById(aacnet.eu.Broadnet.R.id.Button04).performLongClick();
		assertEquals(120, Main.panicState);
		// the last seconds of the two minutes, here and below
		Main.panicState = 3;
		App.main.findViewById(aacnet.eu.Broadnet.R.id.button22).performClick();
		assertTrue(EmergencySosKeyTest.showedCustomToast("PANIC:\r\nPANIC CANCELLED!\r\n"));
		App.runUntil(10000, () -> false);
		assertFalse(EmergencySosKeyTest.log("voice").contains("Emgrx"));

		int webBefore = EmergencySosKeyTest.log("web").length();
		App.main.findViewById(aacnet.eu.Broadnet.R.id.Button04).performLongClick();
		Main.panicState = 3;
		EmergencySosKeyTest.assertEmergencySent(bob, webBefore);
		assertTrue(EmergencySosKeyTest.showedCustomToast("PANIC:\r\nPANIC SENT!\r\n"));
	}
}
