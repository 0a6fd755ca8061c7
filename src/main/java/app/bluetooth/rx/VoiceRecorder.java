/*
 * Captures microphone audio on its own thread, Speex-encodes 160-sample frames and packs them four
 * at a time into an 84-byte packet for ServerConnector's socket. The outer loop of run opens an
 * AudioRecord for each recording pass, and the inner loop runs while recording is true. Between
 * passes the thread releases the recorder and waits on its own monitor until notified, ending once
 * stopped is set. Both flags are read through synchronized accessors, and stopRecording clears
 * recording under the same lock.
 */
package app.bluetooth.rx;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import ro.ui.pttdroid.settings.AudioSettings;
import app.audio.AudioBufferSizes;

import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.codecs.Speex;
import ro.ui.pttdroid.settings.CommSettings;

// This class receives voice from the microphone and sends it to the server (byte 2 before each data frame).
public final class VoiceRecorder extends Thread {
    public int audioSource = 0;
    public boolean recording = false;
    public boolean stopped = false;
    public AudioRecord recorder;
    public final short[] pcmBuffer = new short[160]; // streaming audio buffer, 16-bits
    /**
     * Holds four 21-byte slots, each a 0x2 type byte followed by 20 encoded bytes, starting at
     * offsets 0, 21, 42 and 63.
     */
    public final byte[] packetBuffer = new byte[84];
    public int packetFill = 0;
    public byte[] encodedFrame;
    /**
     * Static, so one value serves every instance. A value above zero asks for a callsign frame to
     * take the place of an audio frame.
     */
    public static int callsignCountdown = 0;
    public String callsign;

    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        while (!isStopped()) {
            Log.e("BTRX", "Rec init");

            // The encoded size comes from Speex.frameSizes for the current audio mode and is
            // re-read each pass; only the first 20 bytes go into a packet slot.
            encodedFrame = new byte[Speex.frameSizes[AudioSettings.getAudioMode()]];

            Log.v("BTRX", "REC Stream\r\n");

            audioSource = MediaRecorder.AudioSource.MIC;

            if (Main.alternateKeyMode)
                audioSource = MediaRecorder.AudioSource.VOICE_PERFORMANCE;

            try {
                // 8000 Hz mono 16-bit PCM, so each 160-sample read is 20 ms of audio.
                this.recorder = new AudioRecord(audioSource, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioBufferSizes.recordBufferSize);
            } catch (Exception securityException) {
                Log.e("BTRX", "Security rec ex");
            }
            int state = recorder != null ? recorder.getState() : AudioRecord.STATE_UNINITIALIZED;

            // If the recorder cannot be set up, recording is cleared, so the inner loop is skipped
            // and the thread goes straight to its wait.
            if (state == AudioRecord.STATE_INITIALIZED) {
                this.recorder.startRecording();
            } else {
                Log.e("BTRX", "Unable to Audstr");
                this.recording = false;
            }

            packetFill = 0;

            while (this.isRecording()) {
                recorder.read(pcmBuffer, 0, 160);

                // With Main.isActive and Main.hy380Flag both set, attenuate runs twice and cuts
                // the level to about a quarter: 1000 becomes 500, then 250.
                if (Main.isActive) {
                    if (Main.hy380Flag) attenuate(pcmBuffer);
                    if (Main.hy380Flag) attenuate(pcmBuffer);
                }

                Speex.encode(pcmBuffer, encodedFrame);

                // The countdown is capped at 3 and drops by one per frame until it reaches 1, so 5
                // goes to 3, 2, then 1. The callsign is inserted only when packetFill is 0, so it
                // always occupies the first slot of a packet.
                if (callsignCountdown > 3)
                    callsignCountdown = 3;

                if (callsignCountdown > 1)
                    --callsignCountdown;

                if (callsignCountdown == 1 && packetFill == 0) {
                    callsignCountdown = 0;

                    String name = CommSettings.broadcastAddress;

                    if (name != null && name.length() != 0)
                        name = Character.toUpperCase(name.charAt(0)) + (name.length() > 1 ? name.substring(1) : "");

                    callsign = name;
                    encodedFrame[0] = 0x40;
                    encodedFrame[1] = 0x7e;
                    encodedFrame[2] = 0x2c;
                    for (int i = 0; i < callsign.length(); i++) {
                        encodedFrame[i + 3] = (byte) callsign.charAt(i);
                    }
                    encodedFrame[3 + callsign.length()] = 0x20;

                    encodedFrame[3 + name.length()] = 0x00;
                }


                for (int i = 0; i < 20; i++) {
                    packetBuffer[packetFill + i + 1] = encodedFrame[i];
                }

                packetBuffer[packetFill] = 0x2;
                // After four frames packetFill reaches 84 (4 × 21) and restarts at 0. The packet
                // is handed on only when ServerConnector has a socket and connectState is 0;
                // otherwise those 80 ms of audio are not sent.
                packetFill += 21; // +1 byte for audio data-type

                // Time to submit a full audio buffer!
                if (packetFill == 84) {
                    packetFill = 0;

                    if (ServerConnector.socket != null && ServerConnector.connectState == 0) {
                        new Thread(new SoundFileWriter(packetBuffer)).start();
                    }
                }
            } // while recording

            Log.e("BTRX", "Rec thread pause");

            if (recorder != null) {
                if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    recorder.stop();
                }

                recorder.release();
                Log.v("BTRX", "STREAM STOP1\r\n");
                packetFill = 0;
            }

            // Resuming requires a notify on this same instance. An interrupt is logged, and the
            // outer loop then rechecks stopped.
            synchronized (this) {
                try {
                    if (!this.isStopped()) {
                        this.wait();
                    }
                } catch (InterruptedException t) {
                    Log.v("BTRX", "Recorder :" + t.toString());
                }
            }
        } // while active

        Log.v("BTRX", "REC THREAD CLOSED");
    }

    /**
     * Clears recording so the inner loop exits after its current read, and resets packetFill;
     * frames in a partly filled packet are not sent.
     */
    public final synchronized void stopRecording() {
        this.recording = false;
        packetFill = 0;
    }

    public final synchronized boolean isStopped() {
        return this.stopped;
    }

    public final synchronized boolean isRecording() {
        return this.recording;
    }

    /**
     * Halves each sample with integer division, which truncates toward zero: 7 becomes 3, -7
     * becomes -3 and -32768 becomes -16384.
     */
    public static void attenuate(short[] samples) {
        for (int arrayLength = samples.length, i = 0; i < arrayLength; i++) {
            int one = samples[i];
            one = (one / 2);

            if (one < 32767 && one > -32768)
                samples[i] = (short) one;
            else if (one > 32767)       // fix clipping
                samples[i] = 32767;
            else if (one < -32767)
                samples[i] = -32767;
        }
    }

}
