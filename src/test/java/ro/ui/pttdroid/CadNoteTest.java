package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.net.URL;

import org.junit.Test;

public class CadNoteTest extends ServerJobs {
	/** NOTE on the open incident, then SEND: the web stand-in's incident shows the note. */
	@Test
	public void noteIsStoredOnIncident() throws Exception {
		CadSteps.start();
		click(CadSteps.cad(), "NOTE");
		addnoteActivity n = started(addnoteActivity.class);
		((EditText) n.findViewById(aacnet.eu.Broadnet.R.id.cadshow1)).setText("Hydrant blocked");
		click(n, "SEND");
		assertTrue(CadSteps.web("/cads/100234/note", 0));
		assertTrue(new String(new URL("https://console.example/api/v1/cads/100234/getcad").openStream().readAllBytes()).contains("User alice: Hydrant blocked"));
	}
}
