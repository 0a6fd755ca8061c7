package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import java.util.regex.Pattern;

import app.bluetooth.rx.ServerConnector;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps of the issue 11 tests (CAD incidents, terminal menu); alice is network NET1001 at the web stand-in. */
final class CadSteps {
	/**
	 * Network NET1001 stored as the "network" pref and loaded as the app loads a changed setting, once the start-up threads
	 * have fetched without one: with the pref at start, networkid.php and the remote settings make the app log in again, and
	 * it rejoins no channel.
	 */
	static void start() throws Exception {
		App.start();
		assertTrue(App.runUntil(120000, () -> ServerConnector.connectState == 0 && hits("/handsets//settings") > 0));
		PreferenceManager.getDefaultSharedPreferences(App.main).edit().putString("network", "NET1001").commit();
		ServerJobs.settingsClosed();
	}

	/** With the "network" pref: the statuses are fetched, then the app logs in again as networkid.php says. */
	static void startWithNetworkPref() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("network", "NET1001").putString("regserv", "BNET-MAIN").commit();
		App.start();
		assertTrue(App.runUntil(120000, () -> Main.statusCodes.size() > 0 && hits("voice", "Alice -> [password]") > 1 && ServerConnector.connectState == 0));
	}

	static int hits(String text) {
		return hits("web", text);
	}

	static int hits(String standIn, String text) {
		return StandIns.log(standIn).split(Pattern.quote(text), -1).length - 1;
	}

	/** Waits for the web stand-in to log more requests with text than before. */
	static boolean web(String text, int before) throws Exception {
		return App.runUntil(15000, () -> hits(text) > before);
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
			return ServerJobs.started(CadActivity.class);
		}
	}
}
