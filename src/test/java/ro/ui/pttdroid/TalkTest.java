package ro.ui.pttdroid;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import ro.ui.pttdroid.codecs.Speex;

/** Issue 7, Talk: alone in Chan1 PTT is refused; with bob there a key press and a screen touch each send him an over; while he talks, three presses send the break-in. */
public class TalkTest extends ServerJobs {
	/** A 1 kHz tone at 8 kHz with a little noise, as a microphone hears it, in real time. */
	static final class Tone implements ShadowAudioRecord.AudioRecordSource {
		final Random noise = new Random(1);
		int n;

		@Override
		public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
			for (int i = 0; i < size; i++, n++)
				buffer[offset + i] = (short) (8000 * Math.sin(Math.PI * n / 4) + 2000 * (2 * noise.nextDouble() - 1));
			try { Thread.sleep(size / 8); } catch (InterruptedException e) { }
			return size;
		}
	}

	/** Mean share of each frame's power at 1 kHz (Goertzel): near 1 for the tone. */
	static double toneShare(List<short[]> frames) {
		double sum = 0;
		for (short[] frame : frames) {
			double c = Math.sqrt(2), s1 = 0, s2 = 0, power = 1;
			for (short x : frame) {
				double s0 = x + c * s1 - s2;
				s2 = s1;
				s1 = s0;
				power += (double) x * x;
			}
			sum += (s1 * s1 + s2 * s2 - c * s1 * s2) / (power * frame.length / 2);
		}
		return sum / frames.size();
	}

	static void start() throws Exception {
		App.start();
		assertTrue(App.runUntil(60000, () -> log("voice", "Alice -> .area Chan1")));
	}

	/** Start (all 1) and end (all 0) packets, tested on the bytes the app tests. */
	static boolean marker(byte[] p, int b) {
		return p[2] == b && p[3] == b && p[4] == b && p[6] == b && p[15] == b && p[18] == b;
	}

	static void ptt(String upDown) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PTT." + upDown));
	}

	static boolean ended(VoiceClient bob) {
		return marker(bob.packets.get(bob.packets.size() - 1), 0);
	}

	/** Bob's over on a thread of its own. */
	static Thread over(VoiceClient bob, int packets) {
		Thread t = new Thread(() -> {
			try { talk(bob, "Bob", packets); } catch (Exception e) { throw new RuntimeException(e); }
		});
		t.start();
		return t;
	}

	static int statusColour() {
		return ((ColorDrawable) Main.statusBar.getBackground()).getColor();
	}

	@Test
	public void pttSendsAnOverThatBobHears() throws Exception {
		ShadowAudioRecord.setSource(new Tone());
		start();
		ptt("down");
		assertTrue(App.runUntil(5000, () -> toast("No users in area: Not sending!")));
		ptt("up");
		assertTrue(App.runUntil(5000, () -> Main.cooldownTicks == 0));
		assertFalse(log("voice", "[SOT]"));

		VoiceClient bob = bob();
		ptt("down");
		assertTrue(App.runUntil(10000, () -> bob.packets.size() > 15));
		assertEquals(Color.rgb(200, 0, 0), statusColour());
		ptt("up");
		assertTrue(App.runUntil(5000, () -> ended(bob)));
		assertEquals(Color.rgb(0, 0, 90), statusColour());
		assertEquals("Chan1", Main.statusBarText);
		List<byte[]> packets = new ArrayList<>(bob.packets);
		assertTrue(marker(packets.get(0), 1));
		assertEquals("@~,Alice\0", new String(packets.get(1), 1, 9, "ISO-8859-1"));
		List<short[]> heard = new ArrayList<>();
		for (byte[] p : packets.subList(1, packets.size() - 1))
			for (int f = 0; f < 84; f += 21) {
				assertEquals(2, p[f]);
				heard.add(new short[160]);
				Speex.decode(Arrays.copyOfRange(p, f + 1, f + 21), 20, heard.get(heard.size() - 1));
			}
		double share = toneShare(heard.subList(8, heard.size()));
		assertTrue("1 kHz share " + share, share > 0.6);

		// the screen's PTT, the status line
		Main.statusBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(App.runUntil(10000, () -> bob.packets.size() > packets.size() + 5));
		Main.statusBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(App.runUntil(5000, () -> ended(bob)));
		assertTrue(marker(bob.packets.get(packets.size()), 1));

		// while Bob talks the third PTT press sends the break-in, in each of two busy spells
		for (int spell = 1; spell <= 2; spell++) {
			Thread over = over(bob, 40);
			assertTrue(App.runUntil(5000, () -> "BOB".contentEquals(Main.statusBar.getText())));
			for (int press = 0; press < 3; press++) {
				ptt("down");
				App.runUntil(150, () -> false);
				ptt("up");
				App.runUntil(150, () -> false);
			}
			int sent = spell;
			assertTrue(App.runUntil(5000, () -> CadSteps.hits("voice", "Alice -> PvTm x3@@") == sent));
			assertTrue(App.runUntil(10000, () -> !over.isAlive() && Main.cooldownTicks == 0 && "CHAN1".contentEquals(Main.statusBar.getText())));
		}
	}
}
