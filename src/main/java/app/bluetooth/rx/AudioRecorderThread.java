/*
 * Captures microphone audio in 20 ms blocks, processes it and streams it to the server as
 * Speex-encoded frames through ServerConnector.outStream. run() loops until paused. Each pass
 * rebuilds the local address list and opens an AudioRecord. While recording, it reads a block,
 * optionally downsamples, filters, amplifies or attenuates it, updates the VOX level, and packs
 * the encoded bytes into four 21-byte slots of txFrame, writing the frame once all four slots are
 * full. sendSot() sets recording, writes a start frame and notify()s the waiting loop; sendEot()
 * writes an end frame and clears recording so the inner loop stops.
 */
package app.bluetooth.rx;

import aacnet.eu.Broadnet.R;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import app.audio.AudioBufferSizes;
import app.audio.ClientAddresses;

import uk.me.berndporr.iirj.Butterworth;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.LinkedList;

import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.codecs.Speex;
import ro.ui.pttdroid.settings.CommSettings;

import ro.ui.pttdroid.settings.AudioSettings;

public final class AudioRecorderThread extends Thread {

    /**
     * Blocks left before the error sound plays. It is reloaded each time a recorder is opened,
     * counted down once per block, and set to -10 after firing so the > 0 checks stop it
     * repeating. At 20 ms per block, 5000 is about 100 s.
     */
    public static int errorCountdown = 1000;
    /**
     * Blocks to wait before the sender ID replaces the start of an encoded frame. It is clamped to
     * 3 and counts down to 1; the ID is sent when it is 1 at a slot-0 boundary, and the counter is
     * then left at 0.
     */
    public static int idCountdown = 3;
    public static int sequence;

    public AudioRecord recorder;
    public int audioSource = 0;

    public boolean recording = false;
    public boolean paused = false;

    /**
     * One 20 ms block of 160 samples at 8000 Hz, which is the unit Speex.encode consumes here.
     */
    public final short[] pcmBuffer = new short[160];
    /**
     * Four slots of 21 bytes, each a marker byte 2 followed by 20 payload bytes; eotFrame and
     * sotFrame use the same layout.
     */
    public final byte[] txFrame = new byte[84];
    public final byte[] eotFrame = new byte[84];
    public final byte[] sotFrame = new byte[84];

    /** Copy of the last frame written to the server */
    public final byte[] lastFrame = new byte[84];

    public String senderId;
    /**
     * Start of the next free slot in txFrame: 0, 21, 42 or 63. Reaching 84 sends the frame.
     */
    public int frameOffset = 0;
    public byte[] encodedFrame;

    public static boolean micInput = true;
    public static int averageLevel;
    public static int vuLevel;
    public static boolean bluetoothMicActive;
    public static int talkState;

    public static Butterworth filter;
    /**
     * Replaced by 8000 before the Butterworth filter is designed in run() and sendSot().
     */
    public static double sampleRate = 250;
    public static double filterFrequency = 10;

    public static boolean voxIdle = true;
    public static double maxAmplitude = 3767L;

    public final float gain = 1.0F;
    /**
     * 882 samples at 44100 Hz is also 20 ms, so one raw read yields exactly one 160-sample block
     * after downsampling.
     */
    public final short[] rawBuffer = new short[882];

    /**
     * Triples every sample in place, clamping to the 16-bit range. For example, 12000 becomes
     * 36000, which is clamped to 32767, and -5000 becomes -15000.
     */
    public static void amplify(short[] samplesBuffer) {
        for (int n = 0, len = samplesBuffer.length; n < len; ++n) {

            int amplified = samplesBuffer[n] * 3;
            if (amplified < 32767 && amplified > -32768) {
                samplesBuffer[n] = (short) amplified;
            } else if (amplified > 32767) {
                samplesBuffer[n] = 32767;
            } else if (amplified < -32768) {
                samplesBuffer[n] = -32768;
            }
        }
    }

    /**
     * Halves every sample in place. Integer division truncates toward zero, so -3 becomes -1.
     */
    public static void attenuate(short[] samplesBuffer) {
        for (int k = 0, len = samplesBuffer.length; k < len; ++k) {

            int attenuated = samplesBuffer[k] / 2;
            if (attenuated < 32767 && attenuated > -32768) {
                samplesBuffer[k] = (short) attenuated;
            } else if (attenuated > 32767) {
                samplesBuffer[k] = 32767;
            } else if (attenuated < -32767) {
                samplesBuffer[k] = -32767;
            }
        }
    }

    @Override
    public final void run() {
        // Urgent-audio priority keeps the 20 ms reads on time so the recorder buffer is drained
        // between blocks.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        try {
            // Designs a sixth-order high-pass at Main.cutoffFrequency. filterFrequency records
            // that cutoff so sendSot() can detect a change and rebuild the filter as second-order.
            // Any failure here is swallowed.
            sampleRate = 8000.0d;
            filterFrequency = Main.cutoffFrequency;
            filter = new Butterworth();
            filter.highPass(6, sampleRate, Main.cutoffFrequency);
        } catch (Exception x13) {
        }

        // Each pass is one recording session: create the recorder, use it while recording is true,
        // release it, then wait for sendSot(). The loop exits once isPaused() is true at the top
        // of a pass.
        while (!isPaused()) {
            Log.e("BTRX", "Rec init");

            InetAddress inetAddress;
            LinkedList<InetAddress> list = ClientAddresses.addresses;
            // The shared list is cleared and refilled with every address of every local interface,
            // so it reflects the interfaces present when this session starts.
            list.clear();

            try {
                Enumeration interfaceEnumeration = NetworkInterface.getNetworkInterfaces();
                Enumeration inetEnumeration;

                while (interfaceEnumeration.hasMoreElements()) {
                    inetEnumeration = ((NetworkInterface) interfaceEnumeration.nextElement()).getInetAddresses();
                    while (inetEnumeration.hasMoreElements()) {
                        inetAddress = (InetAddress) inetEnumeration.nextElement();
                        list.add(inetAddress);
                    }
                }
            } catch (IOException x17) {
                Log.d("MyNetworkInterfaces", x17.toString());
            }

            // Sized for the current audio mode. Each slot copies encodedFrame[0] to [19], so the
            // array must hold at least 20 bytes.
            encodedFrame = new byte[Speex.frameSizes[AudioSettings.getAudioMode()]];

            try {
                // Without micInput the recorder still uses the MIC source at 8000 Hz. Only the
                // error countdown differs: 5000 with muted PTT and voxIdle false, and 20000 when
                // the first channel name contains "Bnet".
                if (!micInput) {
                    errorCountdown = CommSettings.defaultVox;

                    if (Main.mutedPtt && !voxIdle)
                        errorCountdown = 5000;

                    if (Main.channel1Name.contains("Bnet"))
                        errorCountdown = 20000;

                    audioSource = MediaRecorder.AudioSource.MIC;
                    Log.v("BTRX", "REC Bluetooth\r\n");

                    recorder = new AudioRecord(
                            audioSource,
                            8000,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            AudioBufferSizes.recordBufferSize);

                } else { // micInput == true

                    Log.v("BTRX", "REC Mic\r\n");
                    audioSource = MediaRecorder.AudioSource.MIC;

                    // alternateKeyMode records from VOICE_PERFORMANCE at 44100 Hz, which the read
                    // loop downsamples to 8000 Hz.
                    if (Main.alternateKeyMode) {
                        audioSource = MediaRecorder.AudioSource.VOICE_PERFORMANCE;
                    }

                    errorCountdown = CommSettings.defaultVox;
                    if (Main.mutedPtt) {
                        errorCountdown = 5000;
                    }

                    if (Main.alternateKeyMode) {
                        recorder = new AudioRecord(
                                audioSource,
                                44100,
                                AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                Math.max(882 * 2, AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT))); // at least the minimum, and the rawBuffer's 882 samples in bytes

                    } else {
                        // Creates the AudioRecord object
                        recorder = new AudioRecord(
                                audioSource,
                                8000,
                                AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                AudioBufferSizes.recordBufferSize
                        );
                    }
                }
            } catch (Exception x8) {
                Log.e("BTRX", "Security rec ex");
            }

            // A recorder that failed to initialise clears recording, so the inner loop is skipped
            // and the thread goes straight to release and wait.
            if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.startRecording();
            } else {
                Log.e("BTRX", "Unable to rec");
                recording = false;
            }

            // Each session starts filling txFrame from its first slot.
            frameOffset = 0;

            while (isRecording()) {
                // Every block resets these shared counters, and holds scanIndex at 360 and
                // p2pCallTicks at 1 while they are positive, for as long as recording continues.
                BluetoothRxThread.framesPlayed = 0;
                Main.idleCounter = 0;
                if (Main.p2pCallTicks > 0)
                    Main.p2pCallTicks = 1;
                Main.transmitting = true;
                if (Main.scanIndex > 0)
                    Main.scanIndex = 360;

                if (Main.alternateKeyMode) {
                    recorder.read(rawBuffer, 0, 882);

                    // downsample 44.1 kHz to 8 kHz by averaging 5 or 6 raw samples per output sample
                    int k = 0, fractionAcc = 0, rawIndex = 0;

                    // 44100 / 8000 = 5.5125, so each output averages 5 raw samples plus a carried
                    // fraction in units of 1/10000. The first output takes 5 samples (acc 5125);
                    // the second takes 6 (acc 10250 drops to 250). Over 160 outputs that is 800 +
                    // 820000 / 10000 = 882 raw samples, exactly rawBuffer's length.
                    while (k < 160) {
                        int intPart = 55125 / 10000;
                        fractionAcc += 55125 - intPart * 10000;

                        if (fractionAcc >= 10000) {
                            fractionAcc -= 10000;
                            ++intPart;
                        }

                        double sum = 0.0d;

                        for (int i = rawIndex; i < intPart + rawIndex; i++) {
                            sum += gain * rawBuffer[i];
                        }

                        double divided = sum / intPart;

                        if (32767.0d < divided) {
                            divided = Short.MAX_VALUE;
                        } else if (-32768.0d > divided) {
                            divided = Short.MIN_VALUE;
                        }

                        short dividedShort = (short) (int) divided;

                        pcmBuffer[k] = dividedShort;
                        rawIndex += intPart;
                        ++k;
                    }

                } else { // !alternateKeyMode
                    recorder.read(pcmBuffer, 0, 160);
                }

                Main.receiveTicks = 0;

                // The Butterworth filter keeps state between calls, so samples pass through it in
                // order across blocks. Each result is truncated to int and clamped to 16 bits.
                if (Main.recBiquad) {
                    short[] samples = pcmBuffer;

                    for (int length = samples.length,l = 0; l < length; l++) {
                        double value = samples[l];

                        value = filter.filter(value);

                        int clipped = (int) value;

                        short filtered;
                        if (clipped < 32767 && clipped > -32768) {
                            filtered = (short) clipped;
                        } else if (clipped > 32767) {
                            filtered = 32767;
                        } else if (clipped < -32768) {
                            filtered = -32768;
                        } else {
                            filtered = pcmBuffer[l];
                        }

                        samples[l] = filtered;
                    }
                }

                // Gain stages multiply, with a clamp at each step. micAmp alone gives ×3, maxAmp
                // gives ×9, and bn890Flag adds a further ×9, so maxAmp with bn890Flag gives ×81.
                if (Main.micAmp && !Main.maxAmp) {
                    amplify(pcmBuffer);
                }

                if (Main.maxAmp) {
                    amplify(pcmBuffer);
                    amplify(pcmBuffer);
                }

                if (Main.bn890Flag) {
                    amplify(pcmBuffer);
                    amplify(pcmBuffer);
                }

                // With isActive and hy380Flag both set, the block is halved twice, a quarter
                // overall.
                if (Main.isActive && Main.hy380Flag) {
                    attenuate(pcmBuffer);

                    if (Main.hy380Flag) {
                        attenuate(pcmBuffer);
                    }
                }

                // Without muted PTT the countdown runs on every block; with muted PTT it runs only
                // while voxIdle is false.
                if (errorCountdown > 0 && !Main.mutedPtt) {
                    --errorCountdown;
                }

                if (errorCountdown > 0 && Main.mutedPtt && !voxIdle) {
                    --errorCountdown;
                }

                // The sound fires once here. -10 is never decremented, so it does not repeat until
                // a new session reloads the countdown.
                if (errorCountdown == 0) {
                    Main.soundPlayer.play(R.raw.error);
                    errorCountdown = -10;
                    Main.cooldownTicks = 8;
                }

                // The level is the mean of positive samples only. For samples 100, -50 and 300 it
                // is 400 / 2 = 200; a block with no positive sample gives 0.
                averageLevel = 0;
                int positiveSum = 0;
                int positiveSamples = 0;

                for (int k = 0; k < 160; k++) {
                    int sample = pcmBuffer[k];

                    if (sample > 0) {
                        ++positiveSamples;
                        positiveSum += sample;
                    }
                }

                if (positiveSamples > 0) {
                    averageLevel = positiveSum / positiveSamples;
                }

                // A loud block, or any block when PTT is not muted, reloads 50 blocks (about 1 s)
                // of hang time. Frames are encoded and sent only while hang time remains.
                if (averageLevel > Main.voxThreshold) {
                    Main.voxHangTime = 50;
                }

                if (!Main.mutedPtt) {
                    Main.voxHangTime = 50;
                }

                if (Main.voxHangTime > 0) {
                    if (Main.mutedPtt && Main.voxHangTime > 0) {
                        Main.statusBarText = "VOX SEND";
                    }

                    --Main.voxHangTime;

                    if (Main.mutedPtt && Main.voxHangTime == 0) {
                        Main.statusBarText = "VOX STANDBY";
                    }

                    Speex.encode(pcmBuffer, encodedFrame);

                    BluetoothRxThread.rxWatchdog = 11;
                    if (idCountdown > 3) {
                        idCountdown = 3;
                    }

                    if (idCountdown > 1) {
                        --idCountdown;
                    }

                    // The ID is sent only at a frame boundary, so it always lands in slot 0. For
                    // example, broadcastAddress "alpha" gives senderId "Alpha", and the frame
                    // starts with 64, 126, 44 followed by the name's character codes. Only the
                    // first 20 encoded bytes reach a slot, so the three header bytes and at most
                    // 17 characters are sent.
                    if (idCountdown == 1 && frameOffset == 0) {
                        idCountdown = 0;
                        String name = CommSettings.broadcastAddress;

                        if (name != null && name.length() != 0) {
                            StringBuilder capitalized = new StringBuilder();
                            capitalized.append(Character.toUpperCase(name.charAt(0)));

                            if (name.length() > 1) {
                                capitalized.append(name.substring(1));
                            }
                            name = capitalized.toString();
                        }

                        senderId = name;

                        encodedFrame[0] = 64;
                        encodedFrame[1] = 126;
                        encodedFrame[2] = 44;

                        int k;
                        for (k = 0; k < senderId.length(); k++) {
                            encodedFrame[k + 3] = (byte) senderId.charAt(k);
                        }

                        encodedFrame[k + 3] = 32;
                        encodedFrame[k + 3] = 0;

                        if (txFrame[0] == 2) {
                            Log.v("BTRX", "Send ID " + senderId);
                        }
                    }

                    // With an 8-character pingKey, each payload byte is XORed with the low 8 bits
                    // of successive key characters, cycling every 8 bytes. Any other key length
                    // sends the bytes unchanged.
                    if (Main.pingKey.length() == 8) {

                        int keyPos = 0;

                        for (int k = 0; k < 20; ++k) {
                            byte xorResult = (byte) (encodedFrame[k] ^ Main.pingKey.charAt(keyPos) & 255);
                            txFrame[k + 1 + frameOffset] = xorResult;
                            ++keyPos;
                            if (keyPos == 8) {
                                keyPos = 0;
                            }
                        }
                    } else { // pingKey.length != 8

                        for (int k = 0; k < 20; ++k) {
                            txFrame[k + 1 + frameOffset] = encodedFrame[k];
                        }
                    }

                    // Marker 2 opens each slot; after four slots frameOffset reaches 84.
                    txFrame[frameOffset] = 2;
                    frameOffset += 21;

                    if (frameOffset == 84) {
                        frameOffset = 0;

                        try {
                            // The frame is written only when a socket exists and connectState is
                            // 0. Otherwise the full frame is dropped and the next one overwrites
                            // it. lastFrame keeps a copy of only what was written.
                            if (ServerConnector.socket != null && ServerConnector.connectState == 0) {
                                Main.statusBarText = "Sending";
                                ServerConnector.outStream.write(txFrame);
                                ServerConnector.outStream.flush();

                                for (int k=0; k < 84; k++) {
                                    lastFrame[k] = txFrame[k];
                                }
                            }
                        } catch (IOException e2) {
                            // A write failure moves connectState off 0, so the check above skips
                            // later frames until connectState returns to 0.
                            ServerConnector.connectState = 5;
                            Main.statusBarText = "Connecting";
                        }
                    }
                }
            }

            Log.e("BTRX", "Rec thread pause");

            // stop() is called only on an initialised recorder; release() frees it either way, and
            // recorderStopped tells Main it is gone.
            if (recorder != null) {
                if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    recorder.stop();
                }

                recorder.release();
                Log.v("BTRX", "REC STOP1\r\n");
                frameOffset = 0;
                Main.recorderStopped = true;
            }

            synchronized (this) {
                try {
                    if (!isPaused() && !recording) { // a sendSot since the loop ended has already notified
                        wait();
                    }
                } catch (InterruptedException e3) {
                    Log.v("BTRX", "Recorder :" + e3.toString());
                }
            }
        }

        Log.v("BTRX", "REC THREAD CLOSED");
    }

    /**
     * Both getters synchronize on this thread, so the run loop sees the paused and recording
     * values set by the synchronized methods called from other threads.
     */
    public final synchronized boolean isPaused() {
        return paused;
    }

    public final synchronized boolean isRecording() {
        return recording;
    }

    /** Drops a partly filled transmit frame, so the next one starts at its first slot. */
    public final synchronized void reset() {
        frameOffset = 0;
    }

    /**
     * The status text returns to the group name only while connected. The end frame is built and
     * sent only if a session was recording: four slots of marker 2, each with 20 zero bytes.
     */
    public final synchronized void sendEot() {
        if (ServerConnector.connectState == 0) {
            Main.statusBarText = Main.currentGroup;
        }

        if (recording) {
            int c = 0;

            for (int k = 0; k < 4; k++) {

                for (int k2 = 0; k2 < 20; ++k2) {
                    eotFrame[k2 + 1 + c] = 0;
                }

                eotFrame[c] = 2;
                c += 21;
            }

            if (ServerConnector.connectState == 0) {
                // The write runs on a new thread, so this synchronized method does not wait on the
                // socket.
                new Thread() {
                    @Override
                    public final void run() {
                        try {
                            Log.e("BTRX", "EOT");
                            ServerConnector.outStream.write(eotFrame);
                            ServerConnector.outStream.flush();

                        } catch (IOException x2) {
                            Log.v("BTRX", "EX- EOT");
                        }
                    }
                } .start();
            }
        }

        // Clearing recording ends the inner read loop after its current block, and resetting the
        // offset discards a partly filled frame.
        recording = false;
        frameOffset = 0;
    }

    public final synchronized void sendSot() {

        // The filter is rebuilt, second-order here, only when Main.cutoffFrequency differs from
        // the cutoff last used.
        if (filterFrequency != Main.cutoffFrequency) {
            sampleRate = 8000.0d;
            filter = new Butterworth();
            filter.highPass(2, sampleRate, Main.cutoffFrequency);
            filterFrequency = Main.cutoffFrequency;
            Log.e("BTRX", "filter change R");
        }

        // recording is set before notify(), so run() skips its wait if it has not reached it yet.
        recording = true;
        Main.rxActive = false;
        int c = 0;

        // Builds four slots of marker 2 with 20 bytes of 1. Bytes 70, 72 and 74 lie inside the
        // fourth slot's payload and are then overwritten.
        for (int k = 0; k < 4; k++) {

            for (int k2 = 0; k2 < 20; ++k2) {
                sotFrame[c + 1 + k2] = 1;
            }

            sotFrame[c] = 2;
            c += 21;
        }

        int level = Main.sotLevel;

        // Both values are capped at 254 before the byte cast; sotValue is capped in Main itself.
        // Values from 128 to 254 keep their bit pattern as negative bytes, so 254 is sent as 0xFE.
        if (level > 254) {
            level = 254;
        }

        if (Main.sotValue > 254)
            Main.sotValue = 254;

        sotFrame[70] = (byte) level;
        sotFrame[72] = (byte) Main.sotValue;

        if (Main.sotFlag) {
            sotFrame[74] = 2;
        } else {
            sotFrame[74] = 3;
        }

        if (ServerConnector.socket != null && ServerConnector.connectState == 0) {
            new Thread() {
                @Override
                public final void run() {
                    try {
                        Log.v("BTRX", "SOT");
                        ServerConnector.outStream.write(sotFrame);
                        ServerConnector.outStream.flush();

                        if (Main.recordEnabled) {
                            new Thread(new SoundFileWriter(txFrame)).start();
                        }
                    } catch (IOException x1) {
                    }
                }
            } .start();
        }

        // Wakes run() if it is waiting after a previous session, which starts a new recorder.
        notify();
    }
}
