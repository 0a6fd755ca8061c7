package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;

import java.net.URL;

import org.junit.Test;

public class CadNoteTest extends ServerJobs {
	/**
	 * NOTE on the open incident, then SEND: the web stand-in's incident shows the note. In never-down mode, with no portal,
	 * the note screen keeps the incident and says that the note was not sent.
	 */
	@Test
	public void noteIsStoredOnIncident() throws Exception {
		CadSteps.start();
		click(CadSteps.cad(), "NOTE");
		addnoteActivity n = started(addnoteActivity.class);
		((EditText) n.findViewById(aacnet.eu.Broadnet.R.id.cadshow1)).setText("Hydrant blocked");
		click(n, "SEND");
		assertTrue(CadSteps.web("/cads/100234/note", 0));
		assertTrue(new String(new URL("https://console.example/api/v1/cads/100234/getcad").openStream().readAllBytes()).contains("User alice: Hydrant blocked"));
		PreferenceManager.getDefaultSharedPreferences(App.main).edit().putInt("neverdown", 1).commit();
		settingsClosed();
		click(CadSteps.cad(), "NOTE");
		n = started(addnoteActivity.class);
		assertEquals("100234", n.cadId);
		click(n, "SEND");
		assertTrue(App.runUntil(5000, () -> toast("NOTE NOT SENT")));
	}
}
