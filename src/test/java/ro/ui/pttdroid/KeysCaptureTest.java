package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;

/** Issue 17, keys: BACK sends the app to the background; SET SOS KEY stores the next key (POUND cancels), which held raises the emergency. */
public class KeysCaptureTest extends ServerJobs {
	static void press(int keyCode) {
		App.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		App.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	static void setSosKey() {
		while (shadowOf(App.main).getNextStartedActivity() != null);
		click(MenuTest.openMenu(App.main, null), "SET SOS KEY");
	}

	@Test
	public void backAndCapturedSosKey() throws Exception {
		VoiceClient bob = EmergencySosKeyTest.startWithBob();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.main);
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(shadowOf(App.main).isTaskMovedToBack());

		setSosKey();
		press(KeyEvent.KEYCODE_POUND);
		press(KeyEvent.KEYCODE_BUTTON_2);
		assertEquals(-99, prefs.getInt("soskeycode", -99));
		setSosKey();
		press(KeyEvent.KEYCODE_BUTTON_2);
		assertEquals(KeyEvent.KEYCODE_BUTTON_2, prefs.getInt("soskeycode", -99));
		for (int repeat = 0; repeat <= 31; repeat++)
			App.main.dispatchKeyEvent(new KeyEvent(0, repeat * 50, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_2, repeat));
		assertTrue(App.runUntil(20000, () -> bob.got("Alice: Emgrx...")));
		bob.close();
	}
}
