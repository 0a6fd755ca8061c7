package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CadMenuTest {
	/** Terminal menu rows AVAILABLE, BUSY, AT SCENE (CAD button label, status at the web stand-in) and REQ VOICE. */
	@Test
	public void menuRowsReachStandIn() throws Exception {
		CadSteps.start();
		String[][] rows = {{"2", "AVL", "/terminals/NET1001/status q=mode=0&status=0&"}, {"3", "BSY", "/terminals/NET1001/status q=mode=0&status=1&"},
				{"4", "ASN", "/terminals/NET1001/status q=mode=0&status=5&"}, {"8", "ASN", "/handsets/NET1001/request_callback"}};
		for (String[] r : rows) {
			int before = CadSteps.hits(r[2]);
			CadSteps.menu(Integer.parseInt(r[0]));
			assertEquals(r[1], Main.cadButton.getText().toString());
			assertTrue(r[2], CadSteps.web(r[2], before));
		}
		// NeverDown mode: its list is the one the listener reads two rows on (ACCEPT acts as AT SCENE)
		Main.emergencyActive = true;
		assertEquals("ACCEPT", CadSteps.menu(2).getListView().getItemAtPosition(2));
		assertEquals("ACC", Main.cadButton.getText().toString());
	}
}
