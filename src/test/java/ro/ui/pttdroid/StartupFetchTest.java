package ro.ui.pttdroid;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 6: the start-up threads bring the web stand-in's statuses and remote settings into the app. */
public class StartupFetchTest extends ServerJobs {
	@Test
	public void statusesAndRemoteSettingsArrive() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("network", "NET1001").commit();
		App.start();
		assertTrue(App.runUntil(60000, () -> Main.statusCodes.contains("Clear scene") && prefs.contains("contacts")));
		assertEquals("bob:1002,carol:2001|60", prefs.getString("contacts", "") + "|" + prefs.getString("defvox", ""));
		String web = StandIns.log("web");
		assertTrue(web, web.contains("/api/v1/handsets/NET1001/states") && web.contains("GET https://portal.handsets.example:443 /api/v1/handsets/NET1001/settings"));
	}
}
