package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CadCheckpointTest extends ServerJobs {
	/** SCAN QR, the scanner gives back a checkpoint code: the web stand-in records the visit and the app says CHECK IN OK. */
	@Test
	public void scannedCodeChecksIn() throws Exception {
		CadSteps.start();
		checkpointActivity c = Robolectric.buildActivity(checkpointActivity.class).setup().get();
		c.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Emergency Contact 07700900123"));	// a contact code without the line break after its marker
		click(c, "SCAN QR");
		Intent scan = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(c).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "CP-001"));
		assertTrue(CadSteps.web("/checkpoints/CP-001/visited q=net_id=NET1001", 0));
		assertTrue(App.runUntil(5000, () -> "CHECK IN OK".equals(ShadowToast.getTextOfLatestToast())));
	}
}
