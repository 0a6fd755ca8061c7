package ro.ui.pttdroid;

import org.junit.Test;

public class ServerFullTest extends ServerJobs {
	/** With Bob and Carol on (max_users=2) the app's log-in gets "SYS: FULL -": it holds off ~30 s, not a quick retry. */
	@Test
	public void fullHoldsOff() throws Exception {
		StandIns.start();
		try (VoiceClient bob = new VoiceClient("bob", "bob2", "Chan1"); VoiceClient carol = new VoiceClient("carol", "carol3", "Chan2")) {
			App.start();
			await("full", () -> log("voice", "Alice <- SYS: FULL -"));
			await("held off", () -> app.bluetooth.rx.ServerConnector.connectState > 200);
		}
	}
}
