package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aacnet.eu.Broadnet.R;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import app.bluetooth.rx.ServerConnector;

/** Start: the launcher activity starts the service, which connects and logs in; the screen shows the channel; a dropped line is logged in again; the conbeep error beep stops once the line is back. */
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
	}

	/** The app's log-in lines ("Alice Android BN <build>.<sdk> ...") in the voice stand-in's log. */
	static long logins() {
		try { return java.util.regex.Pattern.compile("Alice Android BN \\d").matcher(StandIns.log("voice")).results().count(); } catch (Exception e) { return -1; }
	}
}
