package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.bluetooth.rx.ServerConnector;
import ro.ui.pttdroid.settings.CommSettings;

/**
 * Issue 12, settings: a server address changed in CommSettings is loaded on return; the link is left as it was.
 * Issue 28: a setting changed through MENU > SETTINGS is in force once the screen closes; MENU > NETWORK ID fetches
 * the handset's data for the stored network ID again.
 */
public class SettingsScreenTest extends ServerJobs {
	@Test
	public void serverAddressChangedInSettingsIsInForceOnReturn() throws Exception {
		App.start();
		assertTrue(App.runUntil(40000, () -> log("voice", "Alice -> .area")));
		Intent open = settingsOpened();
		ActivityController<CommSettings> c = Robolectric.buildActivity(CommSettings.class, open).setup();
		PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
		((EditTextPreference) f.findPreference("server_addr")).setText("127.0.0.1:5062");
		c.get().onBackPressed();
		c.pause().stop().destroy();
		shadowOf(App.main).receiveResult(open, Activity.RESULT_CANCELED, null);
		// the address ServerConnector connects to next
		assertEquals("127.0.0.1:5062", CommSettings.serverAddress);
		assertEquals(0, ServerConnector.connectState);

		click(MenuTest.openMenu(App.main, null), "SETTINGS");
		c = Robolectric.buildActivity(CommSettings.class, next(20000, CommSettings.class.getName())).setup();
		f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
		((EditTextPreference) f.findPreference("smsno")).setText("07700900999");
		c.get().onBackPressed();
		c.pause().stop().destroy();
		assertTrue(App.runUntil(5000, () -> "07700900999".equals(Main.emergencyRecipient)));

		// the network ID a network-ID log-in stores (alice's at the web stand-in)
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.main);
		prefs.edit().putString("network", "NET1001").commit();
		click(MenuTest.openMenu(App.main, null), "NETWORK ID");
		assertTrue(App.runUntil(10000, () -> "Bnet1|Bnet2".equals(prefs.getString("pa1", "") + "|" + prefs.getString("pa2", ""))));

		// a user name cleared in the settings loads as empty, and the settings after it still load
		prefs.edit().putString("broadcast_addr", "").putInt("pttkeycode", 42).commit();
		settingsClosed();
		assertEquals("", CommSettings.broadcastAddress);
		assertEquals(42, Main.pttKeyCode);
	}
}
