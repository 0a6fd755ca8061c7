package ro.ui.pttdroid;

import org.junit.Test;

public class ServerP2pTest extends ServerJobs {
	/** Bob summons the app into a P2P call and returns it to Chan1; the app calls Bob from its user list (the CAD button shows P2P)
	 * and ends the call with it: Bob and the app are back in Chan1. */
	@Test
	public void callStartsAndReturns() throws Exception {
		Main main = App.start();
		try (VoiceClient bob = bob()) {
			bob.send(".area *Bo42p@\r\n.summon alice");
			await("in call", () -> Main.p2pMode && log("voice", "Alice <- Users in *Bo42p@:"));
			bob.send(".return alice");
			await("back", () -> !Main.p2pMode && "Chan1".equals(Main.currentArea));

			bob.send(".area Chan1");
			choose(main, "Bob", 0);
			await("Bob called", () -> bob.got("SYS: Summoned by Alice") && bob.got("PvTmBob P2P CALL! TALK TO ACCEPT."));
			await("P2P shown", () -> "P2P".contentEquals(Main.cadButton.getText()) && Main.statusBarText.equals("P2P Bob"));
			Main.cadButton.performClick();
			await("Bob back", () -> bob.got("SYS: Returned") && bob.lines.lastIndexOf("Users in Chan1:") > bob.lines.indexOf("SYS: Returned"));
			await("app back", () -> "Chan1".equals(Main.currentArea) && Main.statusBarText.equals("Chan1") && after("voice", "Alice -> .return Bob", "Alice -> .area Chan1"));
		}
	}
}
