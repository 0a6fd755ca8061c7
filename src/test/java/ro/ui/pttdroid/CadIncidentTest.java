package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CadIncidentTest {
	/** A CADCAD line for alice opens the incident as the web stand-in has it; Accept records A there. */
	@Test
	public void cadLineOpensIncidentAndAcceptRecordsA() throws Exception {
		CadSteps.start();
		CadActivity a = CadSteps.cad();
		assertTrue(a.cadDetails, a.cadDetails.contains("Type: Fire alarm") && a.cadDetails.contains("Location: 1 High Street"));
		CadSteps.click(a.getWindow().getDecorView(), "ACCEPT");
		// "Do you want to use navigation?" NO
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(CadSteps.web("/cads/100234/handset_response q=handset_id=NET1001&status=A", 0));
	}
}
