package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.ui.pttdroid.ChannelTest.logged;
import static ro.ui.pttdroid.ChannelTest.toasted;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 8, link/priority: LINK TALKGROUPS links Chan2 to the app's Chan1 on the stand-in, checks and clears the link. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	@Test
	public void linksChecksAndUnlinksTalkgroups() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("allowlinkingmenu", true).commit();
		App.start();
		assertTrue(logged("voice", 0, "Alice -> .area Chan1"));
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
		Main.cadButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(19);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(started.getComponent().getClassName().endsWith(".ChannelPriority"));
		ListView list = Robolectric.buildActivity(ChannelPriority.class, started).setup().get().listView;
		assertEquals("L>Chan1", list.getAdapter().getItem(0));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		list.performItemClick(null, 18, 18);
		assertTrue(logged("voice", 0, "Alice -> .addl Chan1 Chan2"));
		assertTrue(toasted("SAVED!"));
		list.performItemClick(null, 20, 20);
		assertTrue(logged("voice", 0, "Alice <- SYS: Chk a link YES.Chan1 Chan2"));
		assertTrue(toasted("LINKED: Chan1 Chan2"));
		list.performItemClick(null, 19, 19);
		list.performItemClick(null, 20, 20);
		assertTrue(logged("voice", 0, "Alice -> .dell Chan1\nAlice -> .chel Chan1\nAlice <- SYS: Chk a link NO.."));
		assertTrue(toasted("LINKED: NO"));
	}
}
