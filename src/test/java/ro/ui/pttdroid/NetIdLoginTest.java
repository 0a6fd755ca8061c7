package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Issue 12, network-ID log-in: QR scan result, an unknown and a known network ID on unpwActivity. */
public class NetIdLoginTest extends ServerJobs {
	@Test
	public void networkIdStoresItsChannelsAndLogsInAsItsUser() throws Exception {
		App.start();
		assertTrue(App.runUntil(40000, () -> log("voice", "Alice -> .area")));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.main);
		ActivityController<unpwActivity> c = Robolectric.buildActivity(unpwActivity.class).setup();
		unpwActivity a = c.get();

		// SCAN QR: zxing's CaptureActivity answers with an emergency contact
		click(a, "SCAN QR");
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Emergency Contact\r\n07700900123"));
		assertEquals("07700900123", prefs.getString("smsno", ""));
		// a contact code without the line break after its marker is shown and stores nothing
		a.onActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Emergency Contact 07700900456"));
		assertEquals("07700900123", prefs.getString("smsno", ""));

		// an ID the web stand-in does not know: the error, and channels and log-in stay
		((TextView) a.findViewById(aacnet.eu.Broadnet.R.id.EditText02)).setText("NET9999");
		click(a, "DONE");
		assertTrue(App.runUntil(5000, () -> "Incorrect NETID. Retry...".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("Chan1|Alice|alice1", prefs.getString("pa1", "") + "|" + prefs.getString("broadcast_addr", "") + "|" + prefs.getString("multicast_addr", ""));

		// a known ID: its server, channels, user and password are stored, and the app logs in as that user
		((TextView) a.findViewById(aacnet.eu.Broadnet.R.id.EditText02)).setText("NET1002");
		click(a, "DONE");
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();	// as Android does after finish()
		assertEquals("BNET-MAIN|Bnet1|BNET-MAIN|Bnet2|Bob|bob2", prefs.getString("regserv", "") + "|" + prefs.getString("pa1", "") + "|" + prefs.getString("pa1s", "")
				+ "|" + prefs.getString("pa2", "") + "|" + prefs.getString("broadcast_addr", "") + "|" + prefs.getString("multicast_addr", ""));
		assertTrue(App.runUntil(40000, () -> log("voice", "Bob -> .")));
	}
}
