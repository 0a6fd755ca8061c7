package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start: the launcher activity starts the service, which connects and logs in; the screen shows the channel. */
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
	}
}
