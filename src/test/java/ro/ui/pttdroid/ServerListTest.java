package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 12, server list: the menu's SERVER row lists the web stand-in's servers; a tap connects there. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
	@Test
	public void tappedServerIsStoredAndConnected() throws Exception {
		App.start();
		assertTrue(App.runUntil(40000, () -> NetIdLoginTest.voice().contains("Alice -> .area")));
		menuActivity m = Robolectric.buildActivity(menuActivity.class).setup().get();
		NetIdLoginTest.button(m.getWindow().getDecorView(), "SERVER").performClick();
		ServerActivity s = Robolectric.buildActivity(ServerActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		assertEquals("[BNET-MAIN, BNET-NORTH]", s.servers.toString());

		s.searchInput.setText("BNET-N");
		assertTrue(App.runUntil(5000, () -> s.adapter.getCount() == 1));
		assertTrue(shadowOf(s.serverList).performItemClick(0));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.main);
		assertEquals("BNET-NORTH|127.0.0.1:5061", prefs.getString("regserv", "") + "|" + prefs.getString("server_addr", ""));
		assertTrue(s.isFinishing());
		assertTrue(App.runUntil(20000, () -> NetIdLoginTest.voice().split("Alice -> \\[password\\]").length == 3));
	}
}
