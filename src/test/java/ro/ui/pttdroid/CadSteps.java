package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.regex.Pattern;

import app.bluetooth.rx.ServerConnector;
import ro.ui.pttdroid.settings.CommSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps of the issue 11 tests (CAD incidents, terminal menu); alice is network NET1001 at the web stand-in. */
final class CadSteps {
	/**
	 * Network NET1001 set where loadSettings puts the "network" pref, once the start-up threads have fetched without
	 * one: with the pref, networkid.php and the remote settings make the app log in again, and it rejoins no channel.
	 */
	static void start() throws Exception {
		App.start();
		assertTrue(App.runUntil(120000, () -> ServerConnector.connectState == 0 && hits("/handsets//settings") > 0));
		CommSettings.network = "NET1001";
	}

	/** With the "network" pref: the statuses are fetched, then the app logs in again as networkid.php says. */
	static void startWithNetworkPref() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("network", "NET1001").putString("regserv", "BNET-MAIN").commit();
		App.start();
		assertTrue(App.runUntil(120000, () -> Main.statusCodes.size() > 0 && hits("voice", "Alice -> [password]") > 1 && ServerConnector.connectState == 0));
	}

	/** The next activity of class c the app starts, built as Android would. */
	static <T extends Activity> T started(Class<T> c) throws Exception {
		Intent[] found = new Intent[1];
		assertTrue(c.getName(), App.runUntil(20000, () -> {
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) found[0] = i;
			return found[0] != null;
		}));
		return Robolectric.buildActivity(c, found[0]).setup().get();
	}

	static int hits(String text) {
		return hits("web", text);
	}

	static int hits(String standIn, String text) {
		try { return StandIns.log(standIn).split(Pattern.quote(text), -1).length - 1; } catch (Exception e) { return 0; }
	}

	/** Waits for the web stand-in to log more requests with text than before. */
	static boolean web(String text, int before) throws Exception {
		return App.runUntil(15000, () -> hits(text) > before);
	}

	static void click(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) v.performClick();
		else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click(((ViewGroup) v).getChildAt(i), text);
	}

	/** The terminal menu as the CAD button opens it, one row picked. */
	static AlertDialog menu(int row) {
		Main.cadButton.performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(row);
		return d;
	}

	/** Bob's radio sends incident 100234 to alice; the app opens it. */
	static CadActivity cad() throws Exception {
		try (VoiceClient bob = new VoiceClient("bob", "bob2", "Chan1")) {
			App.runUntil(5000, () -> bob.got("Alice"));
			bob.send("CADCAD 100234 Fire alarm To:alice");
			return started(CadActivity.class);
		}
	}
}
