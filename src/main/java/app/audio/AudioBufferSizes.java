/*
 * Computes, once at class load, the recording and playback buffer sizes for 8 kHz mono 16-bit PCM
 * from the platform minimums, and exposes them as constants.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

public abstract class AudioBufferSizes {

    public static final int recordBufferSize, playBufferSize;

    // Minimum buffer sizes at 8 kHz, rounded up to a multiple of 160 and never below 8000.
    static {
        final double minRecordSize = AudioRecord.getMinBufferSize(
                8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // For example, a minimum of 1024 gives ceil(6.4) = 7 and 7 × 160 = 1120, which the floor
        // raises to 8000; a negative error return also ends at 8000.
        recordBufferSize = Math.max(8000, (int) Math.ceil(
                minRecordSize / 160.0) * 160);

        final double minPlaySize = AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        playBufferSize = Math.max(8000, (int) Math.ceil(
                minPlaySize / 160.0) * 160);
    }
}
