package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import aacnet.eu.Broadnet.R;

public class CadIncidentTest extends ServerJobs {
	static int cadsBackground() {
		return shadowOf(App.main.cadsButton.getBackground()).getCreatedFromResId();
	}

	/**
	 * A CADCAD line for alice opens the incident as the web stand-in has it and flashes the CADS button until the list opens; Accept
	 * records A there, in never-down mode at the backup host, where a call-back request leaves the primary route alone.
	 */
	@Test
	public void cadLineOpensIncidentAndAcceptRecordsA() throws Exception {
		CadSteps.start();
		CadActivity a = CadSteps.cad();
		assertTrue(a.cadDetails, a.cadDetails.contains("Type: Fire alarm") && a.cadDetails.contains("Location: 1 High Street"));
		assertTrue(App.runUntil(5000, () -> cadsBackground() == R.drawable.mystatus1));
		assertTrue(App.runUntil(5000, () -> cadsBackground() == R.drawable.mystatus2));
		click(a, "ACCEPT");
		// "Do you want to use navigation?" NO
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(CadSteps.web("/cads/100234/handset_response q=handset_id=NET1001&status=A", 0));
		CadSteps.menu(7);
		App.runUntil(2500, () -> false);
		assertEquals(R.drawable.mybutton, cadsBackground());

		// never-down mode as the server-mode check stores it (with alice's network ID), in force once the settings screen closes
		PreferenceManager.getDefaultSharedPreferences(App.main).edit().putInt("neverdown", 1).putString("network", "NET1001").commit();
		settingsClosed();
		// REQ VOICE, two rows up in this mode's list
		CadSteps.menu(6);
		a = CadSteps.cad();
		click(a, "ACCEPT");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(CadSteps.web("https://backup.example:443 /api/v1/cads/100234/handset_response q=handset_id=NET1001&status=A", 0));
		assertEquals(0, CadSteps.hits("/request_callback"));
	}
}
