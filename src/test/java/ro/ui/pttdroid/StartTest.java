package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start: the launcher activity starts the service, which connects and logs in; the screen shows the channel; a dropped line is logged in again. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsConnectsAndShowsTheChannel() throws Exception {
		Main main = App.start();
		assertTrue(App.runUntil(20000, () -> App.screenText(main).contains("CHAN1")));
		String voice = StandIns.log("voice");
		assertTrue(voice, voice.contains("Alice -> [password]"));
		assertTrue(voice, voice.contains("Alice -> .area Chan1"));
		assertTrue(Broadnet.enabled);

		// a second log-in as alice makes the stand-in drop the app's line
		new VoiceClient("alice", "alice1", "Chan1");
		assertTrue(App.runUntil(30000, () -> logins() == 2));
	}

	/** The app's log-in lines ("Alice Android BN <build>.<sdk> ...") in the voice stand-in's log. */
	static long logins() {
		try { return java.util.regex.Pattern.compile("Alice Android BN \\d").matcher(StandIns.log("voice")).results().count(); } catch (Exception e) { return -1; }
	}
}
