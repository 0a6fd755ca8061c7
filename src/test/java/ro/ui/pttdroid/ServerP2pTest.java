package ro.ui.pttdroid;

import org.junit.Test;

public class ServerP2pTest extends ServerJobs {
	/** Bob summons the app into a P2P call and returns it to Chan1; the app calls Bob from its user list and ends with P2P. */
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
			click(main, "P2P");
			await("Bob back", () -> bob.got("SYS: Returned") && bob.lines.lastIndexOf("Users in Chan1:") > bob.lines.indexOf("SYS: Returned"));
		}
	}
}
