package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CadMenuPinTest {
	@Test
	public void wrongMenuPinKeepsMenuShut() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("codeword", "1234").commit();
		App.start();
		CadSteps.click(App.main.getWindow().getDecorView(), "MENU");
		menuActivity m = CadSteps.started(menuActivity.class);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("9999");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(App.runUntil(2000, m::isFinishing));
	}
}
