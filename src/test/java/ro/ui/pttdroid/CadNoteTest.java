package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CadNoteTest {
	/** NOTE on the open incident, then SEND: the web stand-in's incident shows the note. */
	@Test
	public void noteIsStoredOnIncident() throws Exception {
		CadSteps.start();
		CadSteps.click(CadSteps.cad().getWindow().getDecorView(), "NOTE");
		addnoteActivity n = CadSteps.started(addnoteActivity.class);
		((EditText) n.findViewById(aacnet.eu.Broadnet.R.id.cadshow1)).setText("Hydrant blocked");
		CadSteps.click(n.getWindow().getDecorView(), "SEND");
		assertTrue(CadSteps.web("/cads/100234/note", 0));
		assertTrue(new String(new URL("https://console.example/api/v1/cads/100234/getcad").openStream().readAllBytes()).contains("User alice: Hydrant blocked"));
	}
}
