package ro.ui.pttdroid;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import org.junit.Test;

public class CadMenuTest extends ServerJobs {
	/**
	 * Terminal menu rows AT SCENE (CAD button label, status at the web stand-in) and REQ VOICE; the
	 * label stays over the next tick cycle (status 5 is drawn "ASC" there).
	 */
	@Test
	public void menuRowsReachStandIn() throws Exception {
		CadSteps.start();
		String[][] rows = {{"4", "ASN", "/terminals/NET1001/status q=mode=0&status=5&", "ASC"}, {"8", "ASC", "/handsets/NET1001/request_callback", "ASC"}};
		for (String[] r : rows) {
			int before = CadSteps.hits(r[2]);
			CadSteps.menu(Integer.parseInt(r[0]));
			assertEquals(r[1], Main.cadButton.getText().toString());
			assertTrue(r[2], CadSteps.web(r[2], before));
			App.runUntil(2500, () -> false);
			assertEquals(r[3], Main.cadButton.getText().toString());
		}
		// NeverDown mode: its list is the one the listener reads two rows on (ACCEPT acts as AT SCENE)
		PreferenceManager.getDefaultSharedPreferences(App.main).edit().putInt("neverdown", 1).commit();
		settingsClosed();
		assertEquals("ACCEPT", CadSteps.menu(2).getListView().getItemAtPosition(2));
		assertEquals("ACC", Main.cadButton.getText().toString());
	}
}
