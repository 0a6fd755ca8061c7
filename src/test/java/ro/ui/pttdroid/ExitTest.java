package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 20, exit: Exit in the menu asks; YES reports the OFF status (handset_status 98) to the web API and stops the service. */
public class ExitTest extends ServerJobs {
	@Test
	public void exitFromTheMenuReportsOffAndStopsTheService() throws Exception {
		TalkTest.start();
		Main main = App.main;
		click(MenuTest.openMenu(main, null), "EXIT");
		assertTrue(App.runUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "CLOSING: Are you sure you want to exit?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(App.runUntil(10000, () -> StandIns.log("web").matches("(?s).*/status q=mode=0&.*handset_status=98.*")));
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(Broadnet.class.getName(), stopped.getComponent().getClassName());
		assertFalse(Broadnet.enabled);
	}
}
