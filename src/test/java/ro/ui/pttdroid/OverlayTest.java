package ro.ui.pttdroid;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

/** Issue 17, overlay: on a RYD E288 the user button set to RAW puts the overlay up, and its group button talks. */
public class OverlayTest extends ServerJobs {
	static void touch(int action) {
		Broadnet.secondaryButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void groupButtonTransmits() throws Exception {
		ShadowBuild.setManufacturer("RYD");
		ShadowBuild.setModel("RYD E288");
		ShadowSettings.setCanDrawOverlays(true);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Rpackage", "RAW").commit();
		TalkTest.start();
		VoiceClient bob = bob();
		App.main.findViewById(aacnet.eu.Broadnet.R.id.fiveButtonWE).performClick();
		assertTrue(App.runUntil(5000, () -> Main.overlayAttached));
		assertEquals("BN", Broadnet.button.getText().toString());
		android.view.View shown = Broadnet.button;	// a second press while it is up keeps the buttons shown
		App.main.findViewById(aacnet.eu.Broadnet.R.id.fiveButtonWE).performClick();
		App.runUntil(1000, () -> false);
		assertSame(shown, Broadnet.button);
		assertNotNull(Broadnet.secondaryButton.getParent());
		touch(MotionEvent.ACTION_DOWN);
		assertTrue(App.runUntil(10000, () -> bob.packets.size() > 5));
		assertEquals("TRANSMIT", Broadnet.secondaryButton.getText().toString());
		touch(MotionEvent.ACTION_UP);
		assertTrue(App.runUntil(5000, () -> TalkTest.ended(bob)));
		bob.close();
	}
}
