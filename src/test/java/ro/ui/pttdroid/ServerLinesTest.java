package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServerLinesTest extends ServerJobs {
	/** The log-in INFO line shows its text; Bob's {FLASH} shows and its OK is acknowledged; his {CHANN} changes the channel. */
	@Test
	public void infoFlashChannel() throws Exception {
		pref("hideinfotext", false);
		App.start();
		try (VoiceClient bob = bob()) {
			await("info", () -> toast("MSG:\r\n1 users logged in\r\n"));
			bob.send("{FLASH}PvTmAlice Meet at gate 3");
			await("flash", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog flash = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Bob: Meet at gate 3", shadowOf(flash).getMessage().toString());
			flash.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			await("ack", () -> log("web", "/message_received q=msg= "));

			bob.send("PvTmAlice {CHANN}Chan2");
			await("Chan2", () -> log("voice", "Alice -> .area Chan2") && "Chan2".equals(Main.currentArea));
		}
	}
}
