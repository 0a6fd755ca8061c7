package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issues 12 and 24, servers: after a network-ID log-in on a backup the primary-server probe returns the app once to the primary
 * its remote settings name; the menu's SERVER row lists the web stand-in's servers, a long press stores the backup, a tap connects. */
public class ServerListTest extends ServerJobs {
	@Test
	public void tappedServerIsStoredAndConnected() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.start());
		// network ID NET1004 at once: server BNET-SOUTH, which the finder knows only a backup of
		ActivityController<unpwActivity> c = Robolectric.buildActivity(unpwActivity.class).setup();
		((TextView) c.get().findViewById(aacnet.eu.Broadnet.R.id.EditText02)).setText("NET1004");
		click(c.get(), "DONE");
		// the app logs in on the backup, its remote settings come, the probe finds the primary they name: the app logs in there, once
		long[] n = {0};
		assertTrue(App.runUntil(150000, () -> ServerJobs.log("web", "desc=Backup+BNET-SOUTH") && (n[0] = StartTest.logins()) > 0
				&& "localhost:5061".equals(prefs.getString("server_addr", ""))));
		assertTrue(App.runUntil(20000, () -> StartTest.logins() == n[0] + 1));
		App.runUntil(40000, () -> false);
		assertEquals(n[0] + 1, StartTest.logins());

		ServerActivity b = list();
		assertEquals("[BNET-MAIN, BNET-NORTH, BNET-SOUTH, Broadnet system server, Relaynet system server, South server]", b.servers.toString());
		b.serverList.getOnItemLongClickListener().onItemLongClick(b.serverList, null, 0, 0);
		assertEquals("BNET-MAIN Backup", prefs.getString("regserv1", ""));
		assertTrue(b.isFinishing());

		ServerActivity s = list();
		s.searchInput.setText("BNET-N");
		assertTrue(App.runUntil(5000, () -> s.adapter.getCount() == 1));
		assertTrue(shadowOf(s.serverList).performItemClick(0));
		assertEquals("BNET-NORTH|127.0.0.1:5061", prefs.getString("regserv", "") + "|" + prefs.getString("server_addr", ""));
		assertTrue(s.isFinishing());
		assertTrue(App.runUntil(20000, () -> StartTest.logins() == n[0] + 2));
	}

	/** The server list, opened from the menu's SERVER row. */
	static ServerActivity list() throws Exception {
		click(Robolectric.buildActivity(menuActivity.class).setup().get(), "SERVER");
		return started(ServerActivity.class);
	}
}
