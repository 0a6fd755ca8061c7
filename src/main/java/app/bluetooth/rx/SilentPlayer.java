/*
 * Plays about 300 ms of Main.silenceBuffer through a short static AudioTrack at 8000 Hz, then
 * stops and releases it. The static playing flag makes any run that finds it set return at once.
 * The stream is STREAM_VOICE_CALL only when micInput is false and CommSettings.btMic is off;
 * otherwise it is STREAM_MUSIC.
 */
package app.bluetooth.rx;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.settings.CommSettings;

public final class SilentPlayer implements Runnable {

    public static boolean playing;

    static {
        byte[] silence = new byte[950 * 2];
    }

    @Override
    public final void run() {
        if (playing) {
            return;
        }

        Log.v("BTRX", "Playing silent");
        playing = true;

        AudioTrack audioTrack;

        if (!AudioRecorderThread.micInput) {
            if (CommSettings.btMic) {
                audioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        8000,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        950,
                        AudioTrack.MODE_STATIC);
            } else {
                audioTrack = new AudioTrack(
                        AudioManager.STREAM_VOICE_CALL,
                        8000,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        950,
                        AudioTrack.MODE_STATIC);
            }
        } else { // micInput
            audioTrack = new AudioTrack (
                    AudioManager.STREAM_MUSIC,
                    8000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    950,
                    AudioTrack.MODE_STATIC);
        }

        // A track that failed to initialise cannot be written or played, so the flag is cleared
        // and nothing plays.
        if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            playing = false;
            return;
        }

        // In MODE_STATIC the data must be written before play(); 480 elements are taken from the
        // start of the shared silence buffer.
        try {
            audioTrack.write(Main.silenceBuffer, 0, 480);
        } catch (Exception e0) {
        }

        try {
            audioTrack.play();
        } catch (Exception e0) {
        }

        // The sleep keeps the track playing for 300 ms before it is stopped. Each step swallows
        // its exceptions, so a failing step does not skip the later ones or the flag reset.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e0) {
        }

        try {
            audioTrack.stop();
            audioTrack.flush();
            audioTrack.release();
        } catch (Exception e0) {
        }

        playing = false;
    }
}
