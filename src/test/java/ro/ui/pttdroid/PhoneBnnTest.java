package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aacnet.eu.Broadnet.R;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** BNN CALL: the status menu's BNN prompt looks the number up (bnn_lookup); a number the web stand-in doesn't know says NO SUCH USER!. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBnnTest {
	static boolean voice(String text) {
		try { return StandIns.log("voice").contains(text); } catch (Exception e) { return false; }
	}

	static boolean toasted(String text) {
		return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t -> t.getView() != null
				&& ((TextView) t.getView().findViewById(R.id.txtvw)).getText().toString().equals(text));
	}

	@Test
	public void unknownNumberSaysNoSuchUser() throws Exception {
		// logged in with network ID NET1001, as unpwActivity stores it
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("network", "NET1001").commit();
		App.start();
		assertTrue(App.runUntil(20000, () -> voice("Alice <- Users in Chan1:")));
		Main.cadButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(13);
		AlertDialog bnn = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(bnn).getView()).setText("9999");
		bnn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(App.runUntil(20000, () -> toasted("Error:\r\nNO SUCH USER!\r\n")));
	}
}
