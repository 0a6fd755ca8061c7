package sound;

import aacnet.eu.Broadnet.R;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays the short R.raw tones (PTT, RX, error, alerts) through one SoundPool. Every tone is loaded
 * once in the constructor; soundIds maps the raw resource id to its SoundPool sample id.
 */
public class SoundPlayer {
	private static final int[] tones = { R.raw.almostlow, R.raw.batterylow, R.raw.cadk, R.raw.cadloud,
			R.raw.chancha, R.raw.connerror, R.raw.cookcoo, R.raw.end, R.raw.error, R.raw.imsg,
			R.raw.p2pactive, R.raw.p2pincomming, R.raw.p2preturn, R.raw.ptt, R.raw.pttalt, R.raw.pttoff,
			R.raw.rx, R.raw.rxrepeater, R.raw.sepuraemergency, R.raw.sepuraendptt, R.raw.sepurapttpressed,
			R.raw.sepurastartincomming, R.raw.silent, R.raw.smstone, R.raw.sos, R.raw.textmessage };

	public HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	public SoundPool soundPool;

	public SoundPlayer(Context context) {
		// Tones share the music stream with the received voice, so the volume keys set both.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int rawId : tones) {
			soundIds.put(rawId, soundPool.load(context, rawId, 1));
		}
	}

	public void play(int rawId) {
		Integer soundId = soundIds.get(rawId);
		// A tone still loading (or not in the table) is skipped.
		if (soundId != null) {
			soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
}
