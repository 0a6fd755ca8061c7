package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** NFC: a tag reaches NfcActivity as the foreground-dispatch Intent; "LOG IN" sends the LOGON line to the voice server. */
public class PhoneNfcTest extends ServerJobs {
	@Test
	public void logInTagSendsLogon() throws Exception {
		App.start();
		assertTrue(App.runUntil(20000, () -> log("voice", "Alice <- Users in Chan1:")));
		Tag tag = Tag.createMockTag(new byte[] {0x39, 0x30}, new int[0], new Bundle[0], 0);
		Robolectric.buildActivity(NfcActivity.class).setup()
				.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(App.runUntil(10000, () -> log("voice", "Alice -> PvTmCAD ") && log("voice", " LOGON: 12345")));
	}
}
