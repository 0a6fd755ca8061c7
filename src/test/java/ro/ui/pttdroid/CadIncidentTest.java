package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import aacnet.eu.Broadnet.R;

public class CadIncidentTest extends ServerJobs {
	static int cadsBackground() {
		return shadowOf(App.main.cadsButton.getBackground()).getCreatedFromResId();
	}

	static final String A = "/cads/100234/handset_response q=handset_id=NET1001&status=A";

	static int dialogs() {
		return ShadowDialog.getShownDialogs().size();
	}

	/** The incident screen of class c as the app opens it for this id. */
	static <T extends Activity> T open(Class<T> c, String id) {
		Main.selectedCad = id;
		return Robolectric.buildActivity(c).setup().get();
	}

	/** One press of the star key. */
	static void star(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_STAR, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR));
		a.onKeyUp(KeyEvent.KEYCODE_STAR, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_STAR));
	}

	/**
	 * A CADCAD line for alice opens the incident as the web stand-in has it and flashes the CADS button until the list opens; Accept
	 * records A there, in never-down mode at the backup host, where a call-back request leaves the primary route alone. In the
	 * app's default layout an answer is final; where the layout has its buttons, Accept asks about navigation unless the
	 * incident has no position. One press of star answers once; ids of other lengths and a missing portal open the screens.
	 */
	@Test
	public void cadLineOpensIncidentAndAcceptRecordsA() throws Exception {
		CadSteps.start();
		CadActivity a = CadSteps.cad();
		assertTrue(a.cadDetails, a.cadDetails.contains("Type: Fire alarm") && a.cadDetails.contains("Location: 1 High Street"));
		assertTrue(App.runUntil(5000, () -> cadsBackground() == R.drawable.mystatus1));
		assertTrue(App.runUntil(5000, () -> cadsBackground() == R.drawable.mystatus2));
		int shown = dialogs();
		click(a, "ACCEPT");
		assertEquals(shown, dialogs());
		assertTrue(CadSteps.web(A, 0));
		CadSteps.menu(7);
		App.runUntil(2500, () -> false);
		assertEquals(R.drawable.mybutton, cadsBackground());
		int as = CadSteps.hits(A);
		star(open(CadActivity.class, "100234"));
		App.runUntil(3000, () -> false);
		assertEquals(as + 1, CadSteps.hits(A));
		Main.defaultModel = false;
		for (Class<? extends Activity> c : List.of(CadActivity.class, CadActivityP500.class)) {
			shown = dialogs();
			star(open(c, "100234"));
			assertEquals(shown + 1, dialogs());
			click(open(c, "100235"), "ACCEPT");
			assertEquals(shown + 1, dialogs());
		}
		Main.defaultModel = true;

		// never-down mode as the server-mode check stores it (with alice's network ID), in force once the settings screen closes
		PreferenceManager.getDefaultSharedPreferences(App.main).edit().putInt("neverdown", 1).putString("network", "NET1001").commit();
		settingsClosed();
		// REQ VOICE, two rows up in this mode's list
		CadSteps.menu(6);
		a = CadSteps.cad();
		click(a, "ACCEPT");
		assertTrue(CadSteps.web("https://backup.example:443 /api/v1/cads/100234/handset_response q=handset_id=NET1001&status=A", 0));
		assertEquals(0, CadSteps.hits("/request_callback"));
		// the P500 screen's fetch finds no portal in this mode
		shown = dialogs();
		for (String id : new String[] {"abc", "1234", "100234"}) {
			assertEquals(id, open(CadActivity.class, id).cadId);
			CadActivityP500 p = open(CadActivityP500.class, id);
			assertEquals(id, p.cadId);
			click(p, "ACCEPT");
		}
		assertEquals(shown, dialogs());
	}
}
