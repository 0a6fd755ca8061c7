package volume;

import android.media.AudioManager;

/** Volume reads for the music stream, which carries the received voice and the tones. */
public class VolumeHelper {
	public static int getCurrentVolume(AudioManager audioManager) {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
}
