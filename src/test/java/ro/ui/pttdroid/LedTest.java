package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

/** Issue 17, LEDs: a T28 writes its LED files (here in a temporary folder): red while sending, green when idle; receiving Bob's over shows the receive state (red). */
public class LedTest extends ServerJobs {
	static Path dir;

	static boolean leds(String red, String green) {
		try { return Files.readString(dir.resolve("red")).equals(red) && Files.readString(dir.resolve("green")).equals(green); } catch (Exception e) { return false; }
	}

	@Test
	public void sendingIsRedIdleIsGreen() throws Exception {
		ShadowBuild.setManufacturer("");
		ShadowBuild.setModel("T28");
		TalkTest.start();
		dir = Files.createTempDirectory("leds");
		for (String led : new String[] {"red", "green", "blue"}) {
			Field f = Main.class.getField(led + "LedFile");
			f.setAccessible(true);
			f.set(App.main, dir.resolve(led).toString());
		}
		VoiceClient bob = bob();
		TalkTest.ptt("down");
		assertTrue(App.runUntil(10000, () -> bob.packets.size() > 5 && leds("1", "0")));
		TalkTest.ptt("up");
		assertTrue(App.runUntil(10000, () -> TalkTest.ended(bob) && leds("0", "1")));

		Thread over = TalkTest.over(bob, 60);
		assertTrue(App.runUntil(10000, () -> over.isAlive() && leds("1", "0")));
		assertTrue(App.runUntil(10000, () -> !over.isAlive() && leds("0", "1")));
		bob.close();
	}
}
