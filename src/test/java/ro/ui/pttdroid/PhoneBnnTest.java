package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** BNN CALL: the status menu's BNN prompt looks the number up (bnn_lookup); a number the web stand-in doesn't know says NO SUCH USER!.
 * BNN CALL of Carol's number 2001, and then her {P2P}carol, each put the app in a P2P call with her. */
public class PhoneBnnTest extends ServerJobs {
	/** The CAD button and the status line show the P2P call with Carol. */
	static boolean inCall() {
		return "P2P".contentEquals(Main.cadButton.getText()) && Main.statusBarText.equals("P2P carol");
	}

	static void bnnCall(String number) {
		Main.cadButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(13);
		AlertDialog bnn = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(bnn).getView()).setText(number);
		bnn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void unknownNumberSaysNoSuchUser() throws Exception {
		// logged in with network ID NET1003 (alice's handset whose channel 1 is Chan1), as unpwActivity stores it
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("network", "NET1003").putString("regserv", "BNET-MAIN").commit();
		App.start();
		assertTrue(App.runUntil(20000, () -> log("voice", "Alice <- Users in Chan1:")));
		// the start-up refresh of the network ID logs the app in again
		assertTrue(App.runUntil(60000, () -> CadSteps.hits("voice", "Alice <- INFO:") > 1));
		bnnCall("9999");
		assertTrue(App.runUntil(20000, () -> toast("Error:\r\nNO SUCH USER!\r\n")));

		try (VoiceClient carol = new VoiceClient("carol", "carol3", "Chan1")) {
			assertTrue(App.runUntil(20000, () -> carol.got("Users in Chan1:")));
			bnnCall("2001");
			assertTrue(App.runUntil(20000, () -> carol.got("SYS: Summoned by Alice") && inCall()));
			Main.cadButton.performClick();
			assertTrue(App.runUntil(20000, () -> carol.got("SYS: Returned") && !Main.p2pActive));
			carol.send("PvTmAlice {P2P}carol");
			assertTrue(App.runUntil(20000, () -> carol.lines.stream().filter(l -> l.contains("SYS: Summoned by Alice")).count() == 2 && inCall()));
		}
	}
}
