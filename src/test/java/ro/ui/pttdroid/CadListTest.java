package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class CadListTest extends ServerJobs {
	/** GET CADS shows the stand-in's incident list for the handset; ACCEPT there records A for its current incident. */
	@Test
	public void cadListShowsIncidentsAndAccepts() throws Exception {
		CadSteps.start();
		CadSteps.menu(7);
		cadlistActivity l = started(cadlistActivity.class);
		String url = shadowOf(cadlistActivity.webView).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/api/v1/handsets/NET1001/incident_list"));
		click(l, "ACCEPT");
		assertTrue(CadSteps.web("/cads/null/handset_response q=handset_id=NET1001&status=A", 0));
		// NOTE there before any incident has come opens the note screen
		CadSteps.menu(7);
		click(started(cadlistActivity.class), "NOTE");
		started(addnoteActivity.class);
	}
}
