package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import aacnet.eu.Broadnet.R;

/** Issue 20, main menu: behind its PIN; PttHW captures the next key, which then transmits; boostvol's slider stores "ampamt". */
public class MenuTest extends ServerJobs {
	/** The menu as the MENU button opens it, its PIN prompt (if pin is given) answered with pin. */
	static menuActivity openMenu(Main main, String pin) {
		main.findViewById(R.id.Button03).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		menuActivity menu = Robolectric.buildActivity(menuActivity.class, intent).setup().get();
		if (pin == null) return menu;
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(pin);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	@Test
	public void pinKeyCaptureAndBoost() throws Exception {
		TalkTest.start();
		Main main = App.main;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		VoiceClient bob = bob();
		prefs.edit().putString("codeword", "1234").commit();
		assertTrue(openMenu(main, "9999").isFinishing());
		menuActivity menu = openMenu(main, "1234");
		assertFalse(menu.isFinishing());

		click(menu, "SET PTT KEY");
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_1));
		assertEquals(KeyEvent.KEYCODE_BUTTON_1, prefs.getInt("pttkeycode", 0));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1));
		assertTrue(App.runUntil(10000, () -> log("voice", "Alice -> [SOT]")));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_1));

		click(openMenu(main, "alice1"), "BOOST VOLUME");	// the account password opens it too
		assertTrue(App.runUntil(5000, () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof SeekBar));
		SeekBar bar = (SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.6f, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, bar.getWidth() * 0.6f, 1, 0));
		assertEquals(bar.getProgress(), prefs.getInt("ampamt", -1));
		bob.close();
	}
}
