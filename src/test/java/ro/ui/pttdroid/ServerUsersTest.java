package ro.ui.pttdroid;

import static org.junit.Assert.*;

import android.media.AudioTrack;
import android.preference.PreferenceManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAudioTrack;

@Config(shadows = ServerUsersTest.CountingAudioTrack.class)
public class ServerUsersTest extends ServerJobs {
	/** Counts the samples written to the app's AudioTrack. */
	@Implements(AudioTrack.class)
	public static class CountingAudioTrack extends ShadowAudioTrack {
		static final AtomicInteger played = new AtomicInteger();

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			played.addAndGet(size);
			return size;
		}
	}

	/** infoActivity lists Bob; PAGE and SUMMON reach him; once muted his overs are not played. */
	@Test
	public void listPageSummonMute() throws Exception {
		pref("vumeter", false);	// Main.vuMeter has no view yet (the voice receive job's)
		Main main = App.start();
		try (VoiceClient bob = bob()) {
			choose(main, "Bob", 5);
			assertEquals("Bob", infoActivity.userList.getItemAtPosition(1));
			await("page", () -> bob.got("Alice: PvTmBob PAGE"));
			choose(main, "Bob", 6);
			await("summon", () -> bob.got("SYS: Summoned by Alice"));

			talk(bob, "Bob", 20);
			await("played", () -> CountingAudioTrack.played.get() > 0);
			// a muted Bobby is not Bob
			PreferenceManager.getDefaultSharedPreferences(main).edit().putString("mutedusers", " Bobby ").commit();
			settingsClosed();
			choose(main, "Bob", 7);
			assertTrue(toast("ADDED TO MUTED LIST"));
			App.runUntil(2000, () -> false);
			int before = CountingAudioTrack.played.get();
			talk(bob, "Bob", 20);
			App.runUntil(3000, () -> false);
			// at most the start packet's filler frames (before the talker id names Bob), none of his voice packets
			assertTrue(CountingAudioTrack.played.get() - before < 4 * 160);
			assertEquals(" Bobby  Bob ", Main.mutedUsers);
			// a caller whose name is only part of Bob's is not muted
			int muted = CountingAudioTrack.played.get();
			talk(bob, "Bo", 20);
			await("Bo played", () -> CountingAudioTrack.played.get() - muted > 20 * 160);
		}
	}
}
