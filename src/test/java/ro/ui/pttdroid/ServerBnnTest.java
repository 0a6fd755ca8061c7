package ro.ui.pttdroid;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServerBnnTest extends ServerJobs {
	/** Bob's {ISSI1} starts a BNN call: the app logs in to the call's area and its label shows "BNN: Bob"; his {hangup} returns it to Chan1. */
	@Test
	public void issiCallAndHangup() throws Exception {
		App.start();
		// the call's server, "Broadnet system server", as the app's own look-up cache has it
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Broadnet system server", "127.0.0.1:5061")
				.putLong("Broadnet system servertm", System.currentTimeMillis()).commit();
		try (VoiceClient bob = bob()) {
			bob.send("PvTmAlice {ISSI1}*Bo55p@ Bob");
			await("in call", () -> after("voice", "Alice <- Bob: PvTmAlice {ISSI1}", "Alice -> .area *Bo55p@") && "BNN: Bob".contentEquals(Main.labelView.getText()));
			bob.send("PvTmAlice {hangup}");
			await("back", () -> after("voice", "Alice -> .area *Bo55p@", "Alice -> .area Chan1") && "Chan1".equals(Main.currentArea));
		}
	}
}
