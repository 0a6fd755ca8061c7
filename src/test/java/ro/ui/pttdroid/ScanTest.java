package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static ro.ui.pttdroid.ChannelTest.logged;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 8, scan: the scan button starts it, PTT leaves it for the channel it started from, traffic on a scanned group takes the app there;
 * issue 25: so does EXT_P1, pressed twice, and F2.
 */
public class ScanTest extends ServerJobs {
	@Test
	public void scanFollowsTrafficAndPttStopsIt() throws Exception {
		// Chan2 on the scan list, as a long press in the channel list stores it
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("areacheck1", true).commit();
		Main main = App.start();
		// the scan keeps the channel the app is in, which its user list gives
		await("app in Chan1", () -> "Chan1".equals(Main.currentArea));
		VoiceClient bob = new VoiceClient("bob", "bob2", "Chan2");
		Main.scanButton.performLongClick();
		assertTrue(App.runUntil(5000, () -> toast("SCAN TALKGROUPS ACTIVE")));
		assertTrue(logged("voice", 0, "Alice <- Users in *sbcp@:"));
		assertTrue(App.runUntil(5000, () -> App.screenText(main).contains("SCAN TGS")));

		int mark = StandIns.log("voice").length();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PTT.down"));
		assertTrue(logged("voice", mark, "Alice <- Users in Chan1:"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PTT.up"));
		assertTrue(App.runUntil(5000, () -> toast("SCAN TALKGROUPS OFF - PTT PRESSED")));
		assertFalse(StandIns.log("voice").substring(mark).contains("[SOT]"));

		// EXT_P1 pressed twice starts a scan and ends it back in the channel it started from
		mark = StandIns.log("voice").length();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.EXT_P1.up"));
		assertTrue(logged("voice", mark, "Alice <- Users in *sbcp@:"));
		mark = StandIns.log("voice").length();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.EXT_P1.up"));
		assertTrue(logged("voice", mark, "Alice <- Users in Chan1:"));
		// so does F2, released twice
		for (String area : new String[] {"*sbcp@", "Chan1"}) {
			mark = StandIns.log("voice").length();
			App.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 132));
			assertTrue(logged("voice", mark, "Alice <- Users in " + area + ":"));
		}
		mark = StandIns.log("voice").length();

		Main.scanButton.performLongClick();
		assertTrue(logged("voice", mark, "Alice <- Users in *sbcp@:"));
		bob.send(packet(1));	// a start packet
		assertTrue(logged("voice", mark, "Alice <- SHOUT: ACT Chan2\nAlice -> .area Chan2"));
		assertTrue(App.runUntil(5000, () -> App.screenText(main).contains("CHAN2")));
		bob.close();
	}
}
