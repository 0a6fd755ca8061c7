package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CadCheckpointTest {
	/** SCAN QR, the scanner gives back a checkpoint code: the web stand-in records the visit and the app says CHECK IN OK. */
	@Test
	public void scannedCodeChecksIn() throws Exception {
		CadSteps.start();
		checkpointActivity c = Robolectric.buildActivity(checkpointActivity.class).setup().get();
		CadSteps.click(c.getWindow().getDecorView(), "SCAN QR");
		Intent scan = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(c).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "CP-001"));
		assertTrue(CadSteps.web("/checkpoints/CP-001/visited q=net_id=NET1001", 0));
		assertEquals("CHECK IN OK", ShadowToast.getTextOfLatestToast());
	}
}
