package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServerLinesTest extends ServerJobs {
	/** The log-in INFO line shows its text; Bob's {FLASH} shows and its OK is acknowledged; his {CHANN} changes the channel.
	 * His {D} before any {D1} leaves the app running: his {SCANN}SCAN starts a scan, his {P} question, under its title, offers both answers and the one
	 * chosen reaches the web; a fix 1 km from the scene and his {D1} show the distance. */
	@Test
	public void infoFlashChannel() throws Exception {
		pref("hideinfotext", false);
		LocationReportTest.grant();
		App.start();
		try (VoiceClient bob = bob()) {
			await("info", () -> toast("MSG:\r\n1 users logged in\r\n"));
			bob.send("{cadms} 5001 alice");
			await("message fetched", () -> log("web", "GET https://portal.handset-service.example:443 /api/v1/handsets//get_message q=ref=5001"));
			bob.send("{FLASH}PvTmAlice Meet at gate 3");
			await("flash", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog flash = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Bob: Meet at gate 3", shadowOf(flash).getMessage().toString());
			flash.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			await("ack", () -> log("web", "/message_received q=msg= "));

			bob.send("PvTmAlice {CHANN}Chan2");
			await("Chan2", () -> log("voice", "Alice -> .area Chan2") && "Chan2".equals(Main.currentArea));

			bob.send("PvTmAlice {D}51.5000@-0.1000@07700900123");
			bob.send("PvTmAlice {SCANN}SCAN");
			await("scan", () -> log("voice", "Alice -> .area *sbcp@"));
			bob.send("PvTmAlice {P}Which unit?@Accept@Decline");
			await("question", () -> ShadowAlertDialog.getLatestAlertDialog() != flash);
			ShadowAlertDialog question = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("Which unit?", question.getTitle().toString());
			assertArrayEquals(new String[] {"Accept", "Decline"}, question.getItems());
			question.clickOnItem(0);
			await("answer", () -> log("web", "/ack q=resp=Accept"));

			LocationReportTest.fix(51.509, -0.1000, System.currentTimeMillis());
			bob.send("PvTmAlice {D1}Station 4");
			await("distance", () -> Main.labelView.getText().toString().matches("Dest\\(m\\): 10\\d\\d"));
		}
	}
}
