package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 8, change channel: the channel list moves the app (channel up is KeysTest's), a row past the configured channels does not,
 * and a channel on another server (a second voice stand-in) makes the app log in there.
 */
public class ChannelTest extends ServerJobs {
	/** Waits for text in the stand-in's log past its first from characters. */
	static boolean logged(String name, int from, String text) throws Exception {
		return App.runUntil(30000, () -> StandIns.log(name).indexOf(text, from) >= 0);
	}

	/** Opens the channel list with the CH button and taps a row. */
	static void tapRow(Main main, int row) throws Exception {
		main.findViewById(aacnet.eu.Broadnet.R.id.Button06).performClick();
		started(ChannelActivity.class);
		ChannelActivity.listView.performItemClick(null, row, row);
	}

	@Test
	public void channelListChangesChannel() throws Exception {
		// channel 3 is on "South server", which the finder places on port 5062
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pa3", "Chan3").putString("pa3s", "South server").commit();
		Main main = App.start();
		assertTrue(logged("voice", 0, "Alice -> .area Chan1"));
		VoiceClient bob = new VoiceClient("bob", "bob2", "Chan2");
		tapRow(main, 1);
		assertTrue(logged("voice", 0, "Alice <- Users in Chan2:\nAlice <- Bob - "));
		assertTrue(App.runUntil(5000, () -> App.screenText(main).contains("CHAN2") && Main.userListText.contains("Bob")));

		// row 3 is the code's default "Bnet4", past the configured channels: the stand-in refuses it
		int mark = StandIns.log("voice").length();
		tapRow(main, 3);
		assertTrue(logged("voice", mark, "Alice <- SYS: No subscription"));
		assertTrue(App.runUntil(5000, () -> toast("Not subscribed to that talkgroup!")));
		assertTrue(Main.currentArea.equals("Chan2") && App.screenText(main).contains("CHAN2"));
		bob.close();

		Path settings = Files.writeString(Path.of("target/stubs/voice2.properties"), "port=5062\nuser.alice=alice1\nchannels=Chan3\n");
		StandIns.launch("voice2", 5062, "stubs/voice/VoiceServer.java", settings.toString());
		tapRow(main, 2);
		assertTrue(logged("voice2", 0, "Alice -> .area Chan3\nAlice <- Users in Chan3:"));
		assertTrue(App.runUntil(5000, () -> App.screenText(main).contains("CHAN3")));

		// channel 3 cleared: its row goes, and a tap, a long tap and the EchoTest row act on what each row shows
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pa3", " ").commit();
		settingsClosed();
		mark = StandIns.log("voice2").length();
		tapRow(main, 2);
		assertTrue(logged("voice2", mark, "Alice -> .area Bnet4") && Main.channelIndex == 3);
		main.findViewById(aacnet.eu.Broadnet.R.id.Button06).performClick();
		started(ChannelActivity.class);
		ChannelActivity.listView.getOnItemLongClickListener().onItemLongClick(null, null, 2, 2);
		assertTrue(Main.scanFlags[3] && !Main.scanFlags[2] && "S>Bnet4".equals(ChannelActivity.listView.getItemAtPosition(2)));
		int echo = ((android.widget.ArrayAdapter<String>) ChannelActivity.listView.getAdapter()).getPosition("EchoTest");
		ChannelActivity.listView.performItemClick(null, echo, echo);
		assertEquals(23, Main.channelIndex);
	}
}
