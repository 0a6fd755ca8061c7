package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import aacnet.eu.Broadnet.R;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import app.bluetooth.rx.ServerConnector;

/** Start: the launcher activity starts the service, which connects and logs in; the screen shows the channel; after a dropped line
 * and after a voice stand-in outage the app logs in again and is heard in its channel; the conbeep error beep stops once the line
 * is back; STAR's long press takes it to the dispatch area. */
public class StartTest extends ServerJobs {
	@Test
	public void startsConnectsAndShowsTheChannel() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("emgchannels", true).commit();
		Main main = App.start();
		assertTrue(App.runUntil(20000, () -> App.screenText(main).contains("CHAN1")));
		String voice = StandIns.log("voice");
		assertTrue(voice, voice.contains("Alice -> [password]"));
		assertTrue(voice, voice.contains("Alice -> .area Chan1"));
		assertTrue(Broadnet.enabled);

		// a second log-in as alice makes the stand-in drop the app's line
		new VoiceClient("alice", "alice1", "Chan1");
		assertTrue(App.runUntil(30000, () -> logins() == 2));
		heardInChan1();

		// conbeep: the error beep sounds while the line is down (a user name the server refuses: no retry for 40 s)
		// and stops once the app is logged in again
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		prefs.edit().putBoolean("conbeep", true).putString("broadcast_addr", "zed").commit();
		new VoiceClient("alice", "alice1", "Chan1");
		assertTrue(App.runUntil(30000, () -> CadSteps.hits("voice", "SYS: Auth users only.") == 1));
		prefs.edit().putString("broadcast_addr", "alice").commit();
		ShadowSoundPool tones = shadowOf(Main.soundPlayer.soundPool);
		assertTrue(App.runUntil(60000, () -> tones.wasResourcePlayed(R.raw.connerror)));
		assertTrue(App.runUntil(60000, () -> logins() == 3 && ServerConnector.connectState == 0));
		App.runUntil(4000, () -> false);
		tones.clearPlayed();
		App.runUntil(8000, () -> false);
		assertFalse(tones.wasResourcePlayed(R.raw.connerror));
		assertEquals(0, ServerConnector.connectState);

		// the voice stand-in is down for 20 s; the app finds its server ("Broadnet system server") again
		Process down = StandIns.running.remove(0);
		down.destroy();
		down.waitFor();
		App.runUntil(20000, () -> false);
		StandIns.voice();
		assertTrue(App.runUntil(120000, () -> logins() == 1));
		heardInChan1();

		// STAR held: the emergency-dispatch area on "Broadnet system server"
		main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR, 0));
		main.dispatchKeyEvent(new KeyEvent(0, 500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
		main.dispatchKeyEvent(new KeyEvent(0, 600, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_STAR, 0));
		assertTrue(App.runUntil(60000, () -> log("voice", "Alice <- Users in Ukemgdisp:")));
	}

	/** The app's log-in lines ("Alice Android BN <build>.<sdk> ...") in the voice stand-in's log. */
	static long logins() {
		return java.util.regex.Pattern.compile("Alice Android BN \\d").matcher(StandIns.log("voice")).results().count();
	}

	/** The voice stand-in has the app in Chan1 after its last log-in; bob's over there shows on the app as his. */
	static void heardInChan1() throws Exception {
		await("in Chan1", () -> StandIns.log("voice").lastIndexOf("Alice <- Users in Chan1:") > StandIns.log("voice").lastIndexOf("Alice Android BN "));
		try (VoiceClient bob = new VoiceClient("bob", "bob2", "Chan1")) {
			assertTrue(App.runUntil(10000, () -> bob.got("Users in Chan1:")));
			new Thread(() -> { try { talk(bob, "Bob", 20); } catch (Exception e) { } }).start();
			assertTrue(App.runUntil(10000, () -> "BOB".contentEquals(Main.statusBar.getText())));
			assertTrue(App.runUntil(10000, () -> "CHAN1".contentEquals(Main.statusBar.getText())));
		}
	}
}
