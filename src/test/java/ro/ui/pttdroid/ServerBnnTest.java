package ro.ui.pttdroid;

import org.junit.Test;

public class ServerBnnTest extends ServerJobs {
	/** Bob's {ISSI1} starts a BNN call: the app logs in to the call's area (its server, "Broadnet system server", found by the app's finder) and its label shows "BNN: Bob"; his {hangup} returns it to Chan1. */
	@Test
	public void issiCallAndHangup() throws Exception {
		App.start();
		try (VoiceClient bob = bob()) {
			bob.send("PvTmAlice {ISSI1}*Bo55p@ Bob");
			await("in call", () -> after("voice", "Alice <- Bob: PvTmAlice {ISSI1}", "Alice -> .area *Bo55p@") && "BNN: Bob".contentEquals(Main.labelView.getText()));
			bob.send("PvTmAlice {hangup}");
			await("back", () -> after("voice", "Alice -> .area *Bo55p@", "Alice -> .area Chan1") && "Chan1".equals(Main.currentArea));
		}
	}
}
