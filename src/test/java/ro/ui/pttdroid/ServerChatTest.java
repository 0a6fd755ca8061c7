package ro.ui.pttdroid;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ServerChatTest extends ServerJobs {
	/** A line typed in ChatActivity reaches Bob; Bob's lines show there, with the message alert. */
	@Test
	public void chatBothWays() throws Exception {
		Main main = App.start();
		try (VoiceClient bob = bob()) {
			click(main, "CHAT");
			ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, next(20000, ChatActivity.class.getName())).setup();
			ChatActivity chat = c.get();
			ChatActivity.inputView.setText("hello bob");
			click(chat, "SEND");
			await("Bob has it", () -> bob.got("Alice: hello bob"));
			bob.send("hi alice");
			await("Bob's line", () -> ChatActivity.outputView.getText().toString().contains("Bob: hi alice"));
			assertTrue(toast("MSG:\r\nMessage received. Press TXT to access.\r\n"));
			// a chat line naming a .png file is no ping reply: the audio key stays
			Main.keepAliveTimer = 100000;
			Main.pingKey = "k3y4u5v6";
			bob.send("see map.png");
			await("png line", () -> ChatActivity.outputView.getText().toString().contains("Bob: see map.png"));
			assertEquals("k3y4u5v6", Main.pingKey);
			// closed, the screen's 750 ms refresh stops
			c.pause().stop().destroy();
			App.runUntil(1000, () -> false);
			assertFalse(chat.messageHandler.hasMessages(0));
		}
	}
}
