package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static ro.ui.pttdroid.ChannelTest.logged;

import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 8, link/priority: LINK TALKGROUPS links Chan2 to the app's Chan1 on the stand-in, checks and clears the link. */
public class LinkTest extends ServerJobs {
	@Test
	public void linksChecksAndUnlinksTalkgroups() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("allowlinkingmenu", true).commit();
		App.start();
		assertTrue(logged("voice", 0, "Alice -> .area Chan1"));
		CadSteps.menu(19);
		ListView list = started(ChannelPriority.class).listView;
		assertEquals("L>Chan1", list.getAdapter().getItem(0));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		list.performItemClick(null, 18, 18);
		assertTrue(logged("voice", 0, "Alice -> .addl Chan1 Chan2"));
		assertTrue(App.runUntil(5000, () -> toast("SAVED!")));
		list.performItemClick(null, 20, 20);
		assertTrue(logged("voice", 0, "Alice <- SYS: Chk a link YES.Chan1 Chan2"));
		assertTrue(App.runUntil(5000, () -> toast("LINKED: Chan1 Chan2")));
		list.performItemClick(null, 19, 19);
		list.performItemClick(null, 20, 20);
		assertTrue(logged("voice", 0, "Alice -> .dell Chan1\nAlice -> .chel Chan1\nAlice <- SYS: Chk a link NO.."));
		assertTrue(App.runUntil(5000, () -> toast("LINKED: NO")));
	}
}
