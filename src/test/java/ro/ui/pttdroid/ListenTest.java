package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import app.bluetooth.rx.AudioRecorderThread;
import ro.ui.pttdroid.codecs.Speex;

/** Issue 7, Listen: bob's over in Chan1 is played with his name, the start and end tones and the VU level; RPT replays it. */
@Config(shadows = ListenTest.PlayedTrack.class)
public class ListenTest extends ServerJobs {
	/** AudioTrack keeping the 16-bit samples the app writes. */
	@Implements(AudioTrack.class)
	public static class PlayedTrack extends ShadowAudioTrack {
		static final List<short[]> played = new CopyOnWriteArrayList<>();

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			played.add(Arrays.copyOfRange(data, offset, offset + size));
			return size;
		}
	}

	/** bob's over in real time: start packet, 40 voice packets (his name first), end packet. */
	static void talk(VoiceClient bob) throws Exception {
		byte[] p = new byte[84];
		TalkTest.Tone tone = new TalkTest.Tone();
		short[] pcm = new short[160];
		byte[] frame = new byte[20];
		for (int k = -1; k <= 40; k++) {
			for (int f = 0; f < 84; f += 21) {
				p[f] = 2;
				Arrays.fill(p, f + 1, f + 21, (byte) (k < 0 ? 1 : 0));
				if (k >= 0 && k < 40) {
					tone.readInShortArray(pcm, 0, 160, true);
					Speex.encode(pcm, frame);
					System.arraycopy(frame, 0, p, f + 1, 20);
				}
			}
			if (k == 0)
				System.arraycopy("@~,Bob\0".getBytes("ISO-8859-1"), 0, p, 1, 7);
			bob.send(p.clone());
		}
	}

	static String status() {
		return String.valueOf(Main.statusBar.getText());
	}

	@Test
	public void overFromBobIsPlayedNamedAndReplayed() throws Exception {
		// the end tone is the repeater beep (pref "repeater")
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("repeater", true).commit();
		TalkTest.start();
		VoiceClient bob = bob();
		assertTrue(App.runUntil(10000, () -> status().equals("CHAN1")));
		Thread over = new Thread(() -> {
			try { talk(bob); } catch (Exception e) { throw new RuntimeException(e); }
		});
		over.start();
		boolean[] named = {false};
		int[] vu = {0};
		assertTrue(App.runUntil(20000, () -> {
			named[0] |= status().equals("BOB");
			vu[0] = Math.max(vu[0], AudioRecorderThread.vuLevel);
			return !over.isAlive() && status().equals("CHAN1");
		}));
		assertTrue(named[0] && vu[0] > 0);
		assertTrue(shadowOf(Main.soundPlayer.soundPool).wasResourcePlayed(aacnet.eu.Broadnet.R.raw.cookcoo));
		assertTrue(App.runUntil(10000, () -> shadowOf(Main.soundPlayer.soundPool).wasResourcePlayed(aacnet.eu.Broadnet.R.raw.rxrepeater)));
		int heard = PlayedTrack.played.size();
		assertTrue("frames " + heard, heard > 120);
		double share = TalkTest.toneShare(PlayedTrack.played.subList(20, heard));
		assertTrue("1 kHz share " + share, share > 0.6);

		App.main.findViewById(aacnet.eu.Broadnet.R.id.Button01).performClick();
		assertTrue(App.runUntil(10000, () -> PlayedTrack.played.size() > heard + 120));
		share = TalkTest.toneShare(new java.util.ArrayList<>(PlayedTrack.played).subList(heard + 20, heard + 120));
		assertTrue("replay 1 kHz share " + share, share > 0.6);

		// the halve-volume option halves both halves of the wave
		short[] halved = {1000, -1000};
		app.bluetooth.rx.BluetoothRxThread.halveSamples(halved);
		assertArrayEquals(new short[] {500, -500}, halved);
	}
}
