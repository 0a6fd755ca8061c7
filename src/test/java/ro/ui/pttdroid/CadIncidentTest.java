package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ro.ui.pttdroid.settings.CommSettings;

public class CadIncidentTest extends ServerJobs {
	/** A CADCAD line for alice opens the incident as the web stand-in has it; Accept records A there, in never-down mode at the backup host. */
	@Test
	public void cadLineOpensIncidentAndAcceptRecordsA() throws Exception {
		CadSteps.start();
		CadActivity a = CadSteps.cad();
		assertTrue(a.cadDetails, a.cadDetails.contains("Type: Fire alarm") && a.cadDetails.contains("Location: 1 High Street"));
		click(a, "ACCEPT");
		// "Do you want to use navigation?" NO
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(CadSteps.web("/cads/100234/handset_response q=handset_id=NET1001&status=A", 0));

		// never-down mode as the server-mode check stores it (with alice's network ID), in force once the settings screen closes
		PreferenceManager.getDefaultSharedPreferences(App.main).edit().putInt("neverdown", 1).putString("network", "NET1001").commit();
		shadowOf(App.main).clickMenuItem(aacnet.eu.Broadnet.R.id.settings_comm);
		ShadowActivity.IntentForResult open;
		do open = shadowOf(App.main).getNextStartedActivityForResult();
		while (!open.intent.getComponent().getClassName().equals(CommSettings.class.getName()));
		shadowOf(App.main).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
		a = CadSteps.cad();
		click(a, "ACCEPT");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(CadSteps.web("https://backup.example:443 /api/v1/cads/100234/handset_response q=handset_id=NET1001&status=A", 0));
	}
}
