package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class CadUserDefTest extends ServerJobs {
	/** USER DEF lists the web stand-in's statuses; the one picked is the CAD button's label (kept over the ticks) and the status sent. */
	@Test
	public void userDefListsStandInStatusesAndSendsChosen() throws Exception {
		CadSteps.startWithNetworkPref();
		CadSteps.menu(1);
		UserdefActivity u = started(UserdefActivity.class);
		assertEquals("[Available, Busy, At scene, Clear scene, Rest]", u.items.toString());
		shadowOf(UserdefActivity.listView).performItemClick(2);
		assertEquals("ATS", Main.cadButton.getText().toString());
		assertTrue(CadSteps.web("/terminals/NET1001/status q=mode=0&status=12&", 0));
		App.runUntil(2500, () -> false);
		assertEquals("ATS", Main.cadButton.getText().toString());
	}
}
