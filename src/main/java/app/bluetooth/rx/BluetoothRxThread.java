/*
 * Receives the combined text and voice stream from the socket held in ServerConnector on a single
 * urgent-audio thread. Text lines update Main's shared static state, and audio packets become 8
 * kHz PCM written to an AudioTrack. The run loop reads one byte at a time into lineBuffer until a
 * carriage return hands the finished line to a long, ordered chain of checks; each check may act
 * and then blank currentLine, so later checks and the chat-history step at the end skip that line.
 * A byte of value 2 switches the loop to reading an 83-byte packet, which is tested for start, end
 * and CAD markers. Any other packet is split into four codec slots that Speex decodes into the
 * frameQueue ring, optionally filtered or scaled, and passed through startPlayback to the track.
 * Nearly all state is static and shared with Main, ServerConnector and AudioRecorderThread, so
 * values such as playState, channelRequest, pingKey and connectState are both read and written
 * here and elsewhere.
 */
package app.bluetooth.rx;

import aacnet.eu.Broadnet.R;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import app.audio.AudioBufferSizes;

import ro.ui.pttdroid.settings.AudioSettings;
import uk.me.berndporr.iirj.Butterworth;
import uk.me.berndporr.iirj.Cascade;
import sound.SoundPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import util.Helpers;

import ro.ui.pttdroid.Broadnet;
import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.codecs.Speex;
import ro.ui.pttdroid.settings.CommSettings;

/**
 * A Thread whose run method loops for the life of the process, since running is final and always
 * true. Most of its state is static, so a second instance would share the same buffers, frame ring
 * and track as the first.
 */
public final class BluetoothRxThread extends Thread
{
    public static boolean initialized;

    /**
     * Number of lines containing " - " seen since the last "Users in" header; reset to 0 when a
     * new header arrives.
     */
    public static int userLines;

    /**
     * Set back to 11 whenever a byte or packet read completes, and lowered to 3 when a single-byte
     * read throws before anything was read. This thread only writes it; it never reads the value
     * to make a decision.
     */
    public static int rxWatchdog = 11;

    /**
     * Name taken from the most recent name frame (a slot that starts with "@~,"); an empty value
     * blanks the status bar text for every later slot.
     */
    public static String talkerName = "";

    /**
     * Starts at 250 but is set to 8000 before the filter is first built and again on every
     * rebuild, matching the 8000 Hz rate of the AudioTrack.
     */
    public static double currentSampleRate = 250.0D;

    /**
     * Cutoff used to build the current audioFilter. Each received text byte compares it with
     * Main.filterCutoffSetting, and any difference rebuilds the filter.
     */
    public static double currentFilterCutoff = 10.0D;

    /**
     * Second-order Butterworth high-pass filter whose internal state carries over between calls to
     * applyFilter. Replacing it with a new instance restarts that state.
     */
    public static Butterworth audioFilter;

    /**
     * Set to 5 while a call is in progress, Main.holdIssiAudio is on and the call has not been
     * accepted; any non-zero value stops decoded audio from being processed or written.
     */
    public static int playbackHold;

    /**
     * Marks the current slot as silent: its decoded samples are zeroed, startPlayback is not
     * called for it, and the key is not applied to its bytes. It is set by start, end and name
     * frames and cleared again after each slot.
     */
    public static boolean muteFrame;

    /**
     * Counts "png" replies. When the count passes 20 (the 21st reply), ServerConnector.abandoned
     * is cleared and counting starts again.
     */
    public static int pingCount;

    /**
     * Talker of the last name frame, or the handset's own broadcast address while a summoned
     * peer-to-peer session is running. It is cleared when that session returns.
     */
    public static String currentUser = "";

    /**
     * True until the first slot is played after playbackStarted; that slot flushes the new track
     * once, except on the model380 variant.
     */
    public static boolean firstFrame = true;

    /**
     * Running count of slots played while playbackStarted was true; only ever incremented here.
     */
    public static int framesPlayed;

    /**
     * Guards the volume boost in startPlayback so the music volume is saved and raised only once
     * while this flag stays set.
     */
    public static boolean savedVolumeSet;

    /**
     * Music-stream volume read just before startPlayback raised it to the maximum.
     */
    public static int savedVolume;

    /**
     * Streaming track created by startPlayback; it is replaced, not reused, each time
     * startPlayback finds playback not yet started.
     */
    public static AudioTrack audioTrack;

    /**
     * True once startPlayback has created a track that initialised. While it is true,
     * startPlayback does nothing after the volume check, and each packet ends with a call to
     * play().
     */
    public static boolean playbackStarted;

    /**
     * Starts at -1 and is set to 0 after every slot, on end-of-transmission and on CAD packets;
     * nothing in this class reads it back.
     */
    public static int queueState = -1;

    /**
     * Zeroed alongside queueState after every slot, on end-of-transmission and on CAD packets.
     */
    public static int replayFrames;

    /**
     * frameIndex at the moment playback last started with startMode 0, marking where that
     * transmission begins in the ring.
     */
    public static int startFrame;

    /**
     * Slots played since playback last started with startMode 0.
     */
    public static int frameCounter;

    /**
     * When true, complete 83-byte packets are still read from the stream, so it stays in step, but
     * they are not decoded or examined.
     */
    public static boolean ignoreFrames;

    /**
     * 84 bytes: index 0 holds the start byte 2, and indices 1 to 83 hold the packet payload copied
     * from ServerConnector.buffer. Marker positions in the checks below are counted in this
     * layout.
     */
    public static final byte[] packetBuffer = new byte[84];

    /**
     * Five segments of one CAD text message; only the first 83 bytes of each 504-byte row are ever
     * filled, and the bytes after that stay zero.
     */
    public static final byte[][] cadData = new byte[5][504];

    /**
     * Index (0 to 4) of the next CAD segment expected. It returns to 0 after the fifth segment and
     * also whenever a voice slot is played, so a voice packet between segments restarts
     * collection.
     */
    public static int cadSegment = 0;

    /**
     * Text joined from the five CAD segments: 82 characters from the first and 67 from each of the
     * others, 350 in all.
     */
    public static String cadText = "";

    /**
     * Assigned packetBuffer for every accepted packet, so both names refer to the same array.
     * Filling frameBuffer with -127 therefore also overwrites packetBuffer.
     */
    public static byte[] frameBuffer = new byte[84];

    public static boolean frameQueued = false;

    /**
     * Ring of decoded 160-sample frames (20 ms each at 8000 Hz). Only rows 0 to 1200 are used,
     * because frameIndex wraps to 0 once it passes 1200.
     */
    public static final short[][] frameQueue = new short[1202][160];

    /**
     * Row of frameQueue the next slot decodes into. It advances only when a slot is processed with
     * playbackStarted true; otherwise the same row is overwritten by the next slot.
     */
    public static int frameIndex = 0;

    /**
     * Text line being examined. It holds the finished line after a carriage return, and the whole
     * 85-character buffer, including leftovers from earlier lines, while bytes are still arriving.
     */
    public String currentLine;

    /**
     * Lines added to the chat history since startup; once past 16, each new entry drops the oldest
     * line and this count stays at 16.
     */
    public int historyLines = 0;

    /**
     * 85 slots, but linePos never passes 79, so at most 80 characters are kept for one line. Slots
     * past the current line keep stale characters because the buffer is never cleared.
     */
    public final char[] lineBuffer = new char[85];

    /**
     * Next free slot in lineBuffer. The carriage-return path sets it to -1 so the shared increment
     * that follows brings it back to 0.
     */
    public int linePos = 0;

    /**
     * True from a "Users in" header until a line shorter than 4 characters; while it is set, lines
     * are appended to Main.userListText and "has left" lines do not request a new list.
     */
    public boolean inUserList = false;

    /**
     * Holds one codec slot's bytes. run replaces it with an array sized by Speex.getFrameSize for
     * the configured audio mode, while the copy loops fill positions 0 to 19.
     */
    public byte[] codecFrame = new byte[20];

    /**
     * Final and set to true by the constructor, so isRunning never returns false and the inner
     * loop in run only ends through its break statements.
     */
    public final boolean running;

    public BluetoothRxThread()
    {
        running = true;
    }

    /**
     * Synchronized read of running; it is checked once per pass of the receive loop.
     */
    public final synchronized boolean isRunning()
    {
        return running;
    }

    /**
     * Called at the top of each outer pass; it returns at once, so a break out of the inner loop
     * leads straight back into it.
     */
    public final synchronized void idleWait()
    {
    }

    /**
     * Halves each sample in place with integer division, which rounds toward zero, while leaving
     * small values untouched. Examples: 1000 becomes 500, -7 becomes -3, and 3 or -3 stay as they
     * are. The array length decides how many samples change.
     */
    public static void halveSamples(short[] samples)
    {
        int i = 0;
        for (int length = samples.length; i < length; i++)
        {
            int sample = samples[i];
            short result;
            try
            {
                // Values from -3 to 3 are left alone, because halving them would move quiet
                // residue toward zero.
                if (sample > 3 || sample < -3)
                {
                    result = (short) (sample / 2);
                }
                else
                {
                    result = (short) sample;
                }
            }
            catch (Exception ex)
            {
                result = 0;
            }
            if (result < Short.MAX_VALUE && result > Short.MIN_VALUE)
            {
                samples[i] = result;
            }
            else if (result > Short.MAX_VALUE)
            {
                samples[i] = Short.MAX_VALUE;
            }
            else if (result < Short.MIN_VALUE)
            {
                samples[i] = Short.MIN_VALUE;
            }
        }
    }

    /**
     * Runs every sample through the shared audioFilter in place. Because the cascade keeps its
     * history between calls, consecutive frames are filtered as one continuous signal. Results are
     * truncated to int and clamped into the short range. It requires audioFilter to be non-null,
     * which run ensures before any packet is read.
     */
    public static void applyFilter(short[] samples)
    {
        int i = 0;
        for (int length = samples.length; i < length; i++)
        {
            short sample = samples[i];

            double filtered = sample;

            Cascade filter = audioFilter;
            double processed = filtered;
            processed = filter.filter(processed);
            // Casting a double to int truncates toward zero, so 12.9 becomes 12 and -12.9 becomes
            // -12.
            int sampleInt = (int) processed;

            if (sampleInt < Short.MAX_VALUE && sampleInt > Short.MIN_VALUE)
            {
                samples[i] = (short) sampleInt;
            }
            else if (sampleInt > Short.MAX_VALUE)
            {
                samples[i] = Short.MAX_VALUE;
            }
            else if (sampleInt < Short.MIN_VALUE)
            {
                samples[i] = Short.MIN_VALUE;
            }
        }
    }

    /**
     * Turns a channel name from a "{CHANN}" command into a request number in Main.channelRequest.
     * Names are compared ignoring case against channel 1 to 16 and three fixed names, which map to
     * 20, 21 and 22. Every test runs, so the last match wins, and a name that matches none leaves
     * channelRequest unchanged. A null argument matches no channel name and then throws at the
     * first fixed-name comparison, which the empty catch absorbs.
     */
    public static void selectChannel(String s)
    {
        try
        {
            if (Main.channel1Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 1;
            }
            if (Main.channel2Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 2;
            }
            if (Main.channel3Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 3;
            }
            if (Main.channel4Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 4;
            }
            if (Main.channel5Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 5;
            }
            if (Main.channel6Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 6;
            }
            if (Main.channel7Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 7;
            }
            if (Main.channel8Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 8;
            }
            if (Main.channel9Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 9;
            }
            if (Main.channel10Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 10;
            }
            if (Main.channel11Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 11;
            }
            if (Main.channel12Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 12;
            }
            if (Main.channel13Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 13;
            }
            if (Main.channel14Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 14;
            }
            if (Main.channel15Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 15;
            }
            if (Main.channel16Name.equalsIgnoreCase(s))
            {
                Main.channelRequest = 16;
            }
            // These three fixed names are checked after the configured channel names, so one of
            // them wins over a configured channel of the same name.
            if (s.equalsIgnoreCase("Ukemgdisp"))
            {
                Main.channelRequest = 20;
            }
            if (s.equalsIgnoreCase("Ukemg1"))
            {
                Main.channelRequest = 21;
            }
            if (s.equalsIgnoreCase("Ukemg2"))
            {
                Main.channelRequest = 22;
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Case-insensitive substring test that scans start positions from the last possible one back
     * toward 0. An empty needle always returns true, and a needle longer than the text returns
     * false without any comparison. Example: text "abcDEF" and needle "de" give j = 2 and start at
     * i = 4; 'E' fails the first-character test, then at i = 3 'D' passes and regionMatches
     * confirms the match.
     */
    public static boolean containsIgnoreCase(String s, String s1)
    {
        int j = s1.length();
        if (j == 0)
        {
            return true;
        }
        // Comparing the first character in lower and upper case first avoids calling regionMatches
        // at positions that cannot match.
        char c1 = Character.toLowerCase(s1.charAt(0));
        char c2 = Character.toUpperCase(s1.charAt(0));
        int i = s.length() - j;
        do
        {
            if (i < 0)
            {
                break;
            }
            char c = s.charAt(i);
            if ((c == c1 || c == c2) && s.regionMatches(true, i, s1, 0, j))
            {
                return true;
            }
            i--;
        }
        while (true);
        return false;
    }

    /**
     * Returns the text with its first character upper-cased, so "unit5" becomes "Unit5". Null or
     * empty input is returned unchanged. Several checks compare lines with the capitalised
     * broadcast address.
     */
    public static final String capitalize(String s)
    {
        if (s != null && s.length() != 0)
        {
            return (new StringBuilder()).append(Character.toUpperCase(s.charAt(0))).append(s.length() <= 1 ? "" : s.substring(1)).toString();
        }
        else
        {
            return s;
        }
    }

    /**
     * Sums only the positive samples and divides by half the array length, approximating the mean
     * of the positive half-waves. Example: 80 samples at 500 and 80 at -500 give 40000 / 80 = 500.
     * At least two samples are needed, because the divisor is length / 2; with 160-sample frames
     * the int sum cannot overflow.
     */
    public static int averageLevel(short[] samples)
    {
        int sum = 0;
        for (int i = 0; i < samples.length; i++)
        {
            if (samples[i] > 0)
            {
                sum += samples[i];
            }
        }
        return sum / (samples.length / 2);
    }

    /**
     * Creates and configures a new streaming AudioTrack the first time audio arrives after
     * playback stopped, and resets call state in Main, Broadnet and the controller. One of three
     * output routes is chosen in this order: primary audio on the system stream; otherwise, when
     * btMoEnabled is off, a route that depends on AudioRecorderThread.micInput and
     * CommSettings.btMic; otherwise the music stream. In every route playbackStarted falls back to
     * false when the track fails to initialise, so the next unmuted slot tries again.
     */
    public static void startPlayback(int startMode)
    {
        LoudnessEnhancer loudnessEnhancer = null;
        // Done once, while savedVolumeSet stays true: without a wired headset, and with upVolume
        // on, the current music volume is saved and then raised to its maximum without showing UI.
        if (!Main.audioManager.isWiredHeadsetOn() && !savedVolumeSet && CommSettings.upVolume)
        {
            savedVolumeSet = true;
            savedVolume = Main.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = Main.audioManager;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
        // Primary route. Its closing return keeps the later btMoEnabled route from also building a
        // track when this one fails to initialise.
        if (!playbackStarted && Main.primaryAudioEnabled)
        {
            playbackStarted = true;
            // Brings the app to the front only when both the popup setting and a pending message
            // alert are on.
            if (Main.popupEnabled && Main.messageAlert)
            {
                Main.bringToFront();
            }
            if (Main.screenOn)
            {
                // Keeps the device awake for 30 seconds, the timeout given in milliseconds, so the
                // start of the call can be heard with the screen on.
                Main.wakeLock.acquire(30000L);
            }
            // Every route resets these same call fields, so a new transmission always starts with
            // no accepted call and shoutState 2.
            Broadnet.beepCount = 6;
            Broadnet.callState = 0;
            Main.callAccepted = false;
            Main.controller.reset();
            Main.shoutState = 2;
            // startMode 0 marks the current ring position as the start of a new transmission and
            // zeroes the slot counter; other modes keep both values. run only ever passes 0.
            if (startMode == 0)
            {
                startFrame = frameIndex;
            }
            if (startMode == 0)
            {
                frameCounter = 0;
            }
            // 8000 Hz mono 16-bit PCM in streaming mode, the same format Speex decodes to, sized
            // by AudioBufferSizes.playBufferSize.
            audioTrack = new AudioTrack(AudioManager.STREAM_SYSTEM, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioBufferSizes.playBufferSize, AudioTrack.MODE_STREAM);
            try
            {
                // When loudness boosting is enabled, a LoudnessEnhancer is attached to the new
                // track's session with a target gain of 1000 millibels, that is 10 dB, at full
                // send level. Below KitKat the enhancer is never created, so the first call on it
                // throws and the empty catch leaves the track without the effect.
                if (Main.loudnessEnabled)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        loudnessEnhancer = new LoudnessEnhancer(audioTrack.getAudioSessionId());
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        loudnessEnhancer.setTargetGain(1000);
                    }
                    loudnessEnhancer.setEnabled(true);
                    audioTrack.attachAuxEffect(loudnessEnhancer.getId());
                    audioTrack.setAuxEffectSendLevel(1.0F);
                }
            }
            catch (Exception ex)
            {
            }
            // A track that could not claim audio resources reports STATE_UNINITIALIZED; clearing
            // the flag lets the next unmuted slot build a new one.
            if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
            {
                playbackStarted = false;
            }
            return;
        }
        else if (!playbackStarted && !Main.btMoEnabled)
        {
            if (!AudioRecorderThread.micInput)
            {
                if (Main.popupEnabled && Main.messageAlert)
                {
                    Main.bringToFront();
                }
                // In this sub-case the wake lock needs the popup and alert conditions as well as
                // screenOn, unlike the other routes.
                if (Main.screenOn && Main.popupEnabled && Main.messageAlert)
                {
                    Main.wakeLock.acquire(30000L);
                }
                playbackStarted = true;
                Broadnet.beepCount = 6;
                Broadnet.callState = 0;
                Main.callAccepted = false;
                Main.controller.reset();
                Main.shoutState = 2;
                if (startMode == 0)
                {
                    startFrame = frameIndex;
                }
                if (startMode == 0)
                {
                    frameCounter = 0;
                }
                System.out.println((new StringBuilder()).append("BT:ON ").append(AudioBufferSizes.playBufferSize).toString());
                // With the headset microphone setting the track plays on the music stream;
                // otherwise it plays on the voice-call stream.
                if (CommSettings.btMic)
                {
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioBufferSizes.playBufferSize, AudioTrack.MODE_STREAM);
                }
                else
                {
                    audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioBufferSizes.playBufferSize, AudioTrack.MODE_STREAM);
                }
                try
                {
                    if (Main.loudnessEnabled)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            loudnessEnhancer = new LoudnessEnhancer(audioTrack.getAudioSessionId());
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            loudnessEnhancer.setTargetGain(1000);
                        }
                        loudnessEnhancer.setEnabled(true);
                        audioTrack.attachAuxEffect(loudnessEnhancer.getId());
                        audioTrack.setAuxEffectSendLevel(1.0F);
                    }
                }
                catch (Exception ex)
                {
                }
                if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
                {
                    playbackStarted = false;
                }
            }
            else
            {
                if (Main.popupEnabled && Main.messageAlert)
                {
                    Main.bringToFront();
                }
                if (Main.screenOn)
                {
                    Main.wakeLock.acquire(30000L);
                }
                playbackStarted = true;
                Broadnet.beepCount = 6;
                Broadnet.callState = 0;
                // This sub-case also resets Main.menuState to 0, which the other routes leave
                // alone.
                Main.menuState = 0;
                Main.callAccepted = false;
                Main.controller.reset();
                Main.shoutState = 2;
                if (startMode == 0)
                {
                    startFrame = frameIndex;
                }
                if (startMode == 0)
                {
                    frameCounter = 0;
                }
                System.out.println((new StringBuilder()).append("BT:OFF ").append(AudioBufferSizes.playBufferSize).toString());
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioBufferSizes.playBufferSize, AudioTrack.MODE_STREAM);
            }
            // This loudness block runs after either sub-case, so it configures the track just
            // created by whichever one ran, followed by the same initialisation check.
            try
            {
                if (Main.loudnessEnabled)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        loudnessEnhancer = new LoudnessEnhancer(audioTrack.getAudioSessionId());
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        loudnessEnhancer.setTargetGain(1000);
                    }
                    loudnessEnhancer.setEnabled(true);
                    audioTrack.attachAuxEffect(loudnessEnhancer.getId());
                    audioTrack.setAuxEffectSendLevel(1.0F);
                }
            }
            catch (Exception ex)
            {
            }
            if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
            {
                playbackStarted = false;
            }
        }
        // Third route, reached only when primary audio is off and btMoEnabled is on, because the
        // second route runs only when btMoEnabled is off. It always plays on the music stream.
        if (!playbackStarted && Main.btMoEnabled)
        {
            if (Main.popupEnabled && Main.messageAlert)
            {
                Main.bringToFront();
            }
            if (Main.screenOn)
            {
                Main.wakeLock.acquire(30000L);
            }
            playbackStarted = true;
            Broadnet.beepCount = 6;
            Broadnet.callState = 0;
            Main.callAccepted = false;
            Main.controller.reset();
            Main.shoutState = 2;
            if (startMode == 0)
            {
                startFrame = frameIndex;
            }
            if (startMode == 0)
            {
                frameCounter = 0;
            }
            System.out.println((new StringBuilder()).append("BTMO:TRUE ").append(AudioBufferSizes.playBufferSize).toString());
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioBufferSizes.playBufferSize, AudioTrack.MODE_STREAM);
            try
            {
                if (Main.loudnessEnabled)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        loudnessEnhancer = new LoudnessEnhancer(audioTrack.getAudioSessionId());
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        loudnessEnhancer.setTargetGain(1000);
                    }
                    loudnessEnhancer.setEnabled(true);
                    audioTrack.attachAuxEffect(loudnessEnhancer.getId());
                    audioTrack.setAuxEffectSendLevel(1.0F);
                }
            }
            catch (Exception ex)
            {
            }
            if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED)
            {
                playbackStarted = false;
            }
        }
    }

    /**
     * Scales the first count samples by one half in place, truncating toward zero: 1001 becomes
     * 500 and -7 becomes -3. count must not exceed the array length. run applies it only to the
     * device variant where hytDevice is set and model380, qqtDevice and model550 are all clear.
     */
    public static void attenuate(short[] samples, int count)
    {
        for (int i = 0; i < count; i++)
        {
            double sample = samples[i];
            Double.isNaN(sample);
            sample *= 0.5;
            samples[i] = (short) (int) sample;
            if (samples[i] > 32767)
            {
                samples[i] = Short.MAX_VALUE;
            }
            else if (samples[i] < -32767)
            {
                samples[i] = -32767;
            }
        }
    }

    @Override
    public final void run()
    {
        // Urgent-audio priority lets the thread keep feeding the track without gaps while the UI
        // is busy.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Sized by the codec for the current audio mode before any packet is read.
        codecFrame = new byte[Speex.getFrameSize(AudioSettings.getAudioMode())];
        try
        {
            // Builds the initial high-pass filter at 8000 Hz with Main.filterCutoffSetting. Any
            // exception is swallowed, leaving audioFilter as it was, possibly null.
            currentSampleRate = 8000.0;
            currentFilterCutoff = Main.filterCutoffSetting;
            audioFilter = new Butterworth();
            audioFilter.highPass(2, currentSampleRate, Main.filterCutoffSetting);
        }
        catch (Exception ex)
        {
        }

        // Outer loop; a break from the inner loop, on stream end or on end-of-transmission, comes
        // back here and re-enters at once.
        while (true)
        {
            idleWait();
            while (isRunning())
            {
                // Socket traffic is handled only while connectState is 0 and a socket exists;
                // otherwise the thread sleeps 100 ms per pass until ServerConnector reconnects.
                if (ServerConnector.connectState == 0 && ServerConnector.socket != null)
                {
                    byte[] buffer;
                    // Byte-at-a-time text loop. It ends when buffer[0] holds 2, the start byte of
                    // a binary packet, or when the stream reports its end.
                    while (true)
                    {
                        buffer = ServerConnector.buffer;
                        // buffer[0] receives each single byte read below, so a 2 seen here is the
                        // start byte read on the previous pass; the packet read after the loop
                        // then overwrites it.
                        if (buffer[0] == 2)
                        {
                            break;
                        }
                        try
                        {
                            // If the connection dropped while this loop was running, it sleeps 50
                            // ms instead of reading; bytesRead then keeps its last value.
                            if (ServerConnector.socket == null || ServerConnector.connectState != 0)
                            {
                                Thread.sleep(50L);
                            }
                            else
                            {
                                ServerConnector.bytesRead = ServerConnector.inStream.read(buffer, 0, 1);
                            }
                        }
                        catch (IOException ioexception)
                        {
                            ServerConnector.socket.isConnected();
                            // A closed socket while connectState still says connected is marked
                            // with state 8, so the outer check stops reading from it.
                            if (ServerConnector.socket.isClosed() && ServerConnector.connectState == 0)
                            {
                                ServerConnector.connectState = 8;
                                Log.v("BTRX", "Sock not Open");
                            }
                            // A read that threw before any byte arrived drops the watchdog from
                            // above 3 to 3; bytesRead is then zeroed so the byte is not processed.
                            if (ServerConnector.bytesRead == 0 && rxWatchdog > 3)
                            {
                                rxWatchdog = 3;
                            }
                            ServerConnector.bytesRead = 0;
                        }
                        catch (Exception ex)
                        {
                            ServerConnector.bytesRead = 0;
                        }
                        int readCount = ServerConnector.bytesRead;
                        // -1 means the peer closed the stream. connectState is set to
                        // Main.reconnectDelay, which is non-zero unless that setting is 0, so the
                        // packet step that follows sleeps instead of reading and still sees -1.
                        if (readCount == -1)
                        {
                            Log.v("BTRX", "byte -1 error 453");
                            ServerConnector.connectState = Main.reconnectDelay;
                            // A stream end within the first 30 uptime ticks and before any restart
                            // increments restartCount, capped below 100, and flags a restart.
                            if (Main.uptimeTicks < 30 && Main.restartCount < 1)
                            {
                                int c = Main.restartCount;
                                if (Main.restartCount < 100)
                                {
                                    Main.restartCount = ++c;
                                }
                                Main.restartPending = true;
                            }
                            break;
                        }
                        // Each received byte refreshes the watchdog. Line feeds are dropped, and a
                        // 2 is left in buffer[0] for the top of the loop to act on.
                        if (readCount > 0)
                        {
                            rxWatchdog = 11;
                            byte firstByte = buffer[0];
                            if (firstByte != 10 && firstByte != 2)
                            {
                                if (firstByte == 13)
                                {
                                    // The space written at linePos is cut off by the substring
                                    // that follows, which keeps only the characters before the
                                    // carriage return.
                                    lineBuffer[linePos] = ' ';
                                    currentLine = String.valueOf(lineBuffer);
                                    currentLine = currentLine.substring(0, linePos);
                                    // Logging only; the line carries on through the checks.
                                    if (currentLine.contains("p2p") && Main.p2pCallScanning)
                                    {
                                        Log.v("BTRX", "***P2P CALL SCANNING USER***");
                                    }
                                    // Lines containing "Xdtmf" are blanked first, so none of the
                                    // later handlers or the chat history see them.
                                    if (currentLine.contains("Xdtmf"))
                                    {
                                        currentLine = "";
                                    }
                                    // Scan handling for channel 1, which uses Main.talkgroup as
                                    // its name. The channel's scan flag must be set, the name must
                                    // be longer than one character, and the line must be matched
                                    // by Helpers.lineContains with the 11-character "SHOUT: ACT "
                                    // prefix. The length test allows nothing beyond those 11
                                    // characters plus the name.
                                    if (Main.scanOn && Main.scanFlags[0] && Main.talkgroup.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.talkgroup, currentLine) && currentLine.length() == Main.talkgroup.length() + 11)
                                    {
                                        Main.channelRequest = 1;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    // Channels 2 to 18 repeat the channel 1 test with scanFlags[n
                                    // - 1] and channelNName. Each test runs, so when several
                                    // match, the highest channel number wins.
                                    if (Main.scanOn && Main.scanFlags[1] && Main.channel2Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel2Name, currentLine) && currentLine.length() == Main.channel2Name.length() + 11)
                                    {
                                        Main.channelRequest = 2;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[2] && Main.channel3Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel3Name, currentLine) && currentLine.length() == Main.channel3Name.length() + 11)
                                    {
                                        Main.channelRequest = 3;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[3] && Main.channel4Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel4Name, currentLine) && currentLine.length() == Main.channel4Name.length() + 11)
                                    {
                                        Main.channelRequest = 4;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[4] && Main.channel5Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel5Name, currentLine) && currentLine.length() == Main.channel5Name.length() + 11)
                                    {
                                        Main.channelRequest = 5;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[5] && Main.channel6Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel6Name, currentLine) && currentLine.length() == Main.channel6Name.length() + 11)
                                    {
                                        Main.channelRequest = 6;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[6] && Main.channel7Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel7Name, currentLine) && currentLine.length() == Main.channel7Name.length() + 11)
                                    {
                                        Main.channelRequest = 7;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[7] && Main.channel8Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel8Name, currentLine) && currentLine.length() == Main.channel8Name.length() + 11)
                                    {
                                        Main.channelRequest = 8;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[8] && Main.channel9Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel9Name, currentLine) && currentLine.length() == Main.channel9Name.length() + 11)
                                    {
                                        Main.channelRequest = 9;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[9] && Main.channel10Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel10Name, currentLine) && currentLine.length() == Main.channel10Name.length() + 11)
                                    {
                                        Main.channelRequest = 10;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[10] && Main.channel11Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel11Name, currentLine) && currentLine.length() == Main.channel11Name.length() + 11)
                                    {
                                        Main.channelRequest = 11;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[11] && Main.channel12Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel12Name, currentLine) && currentLine.length() == Main.channel12Name.length() + 11)
                                    {
                                        Main.channelRequest = 12;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[12] && Main.channel13Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel13Name, currentLine) && currentLine.length() == Main.channel13Name.length() + 11)
                                    {
                                        Main.channelRequest = 13;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[13] && Main.channel14Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel14Name, currentLine) && currentLine.length() == Main.channel14Name.length() + 11)
                                    {
                                        Main.channelRequest = 14;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[14] && Main.channel15Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel15Name, currentLine) && currentLine.length() == Main.channel15Name.length() + 11)
                                    {
                                        Main.channelRequest = 15;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[15] && Main.channel16Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel16Name, currentLine) && currentLine.length() == Main.channel16Name.length() + 11)
                                    {
                                        Main.channelRequest = 16;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[16] && Main.channel17Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel17Name, currentLine) && currentLine.length() == Main.channel17Name.length() + 11)
                                    {
                                        Main.channelRequest = 17;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    if (Main.scanOn && Main.scanFlags[17] && Main.channel18Name.length() > 1 && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.channel18Name, currentLine) && currentLine.length() == Main.channel18Name.length() + 11)
                                    {
                                        Main.channelRequest = 18;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    // The last geographic area, when longer than two characters
                                    // and with location enabled, selects request 27; this test has
                                    // no length limit, so extra text after the area name still
                                    // matches.
                                    if (Main.scanOn && Main.lastGeoArea.length() > 2 && Main.locationEnabled && Helpers.lineContains(new StringBuilder("SHOUT: ACT "), Main.lastGeoArea, currentLine))
                                    {
                                        Main.channelRequest = 27;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    // The display channel matches on a plain contains test and
                                    // selects request 20, overriding any channel matched above.
                                    if (Main.scanOn && Main.scanDisplayEnabled && currentLine.contains("SHOUT: ACT Ukemgdisp"))
                                    {
                                        Main.channelRequest = 20;
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    // Once any request is pending while scanning, the line is
                                    // logged and blanked and the scan target is reset. This also
                                    // applies when channelRequest was already set before this line
                                    // arrived.
                                    if (Main.scanOn && Main.channelRequest > 0)
                                    {
                                        Log.v("BTRX", (new StringBuilder()).append("**Scan ").append(currentLine).append("**").toString());
                                        currentLine = "";
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    // Any remaining "SHOUT: ACT " line is logged while scanning
                                    // and blanked in every case, so activity notices never reach
                                    // the chat history.
                                    if (Main.scanOn && currentLine.contains("SHOUT: ACT "))
                                    {
                                        Log.v("BTRX", (new StringBuilder()).append("**Scan ").append(currentLine).append("**").toString());
                                        currentLine = "";
                                    }
                                    if (currentLine.contains("SHOUT: ACT "))
                                    {
                                        currentLine = "";
                                    }
                                    // A "SYS: FULL -" notice sets connectState to 300, which stops
                                    // socket reading on the next pass, and shows "SERVER FULL";
                                    // the line itself is not blanked.
                                    if (currentLine.contains("SYS: FULL -"))
                                    {
                                        ServerConnector.connectState = 300;
                                        Main.statusBarText = "SERVER FULL";
                                    }
                                    // Status-change notices longer than 22 characters are acted on
                                    // only when they name this handset's capitalised broadcast
                                    // address, ignoring case; otherwise they are just blanked.
                                    // Either way, the line goes no further.
                                    if (currentLine.contains("CAD: STATUS CHANGE ") && currentLine.length() > 22)
                                    {
                                        if (containsIgnoreCase(currentLine, capitalize(CommSettings.getBroadcastAddress())))
                                        {
                                            Main.panicActive = false;
                                            Main.emergencyAcked = false;
                                            // The two characters after the 19-character "CAD:
                                            // STATUS CHANGE " prefix hold the status number.
                                            String statusDigits = currentLine.substring(19, 21);
                                            int status = 0;
                                            try
                                            {
                                                // The status is stored one lower, and values 29 to
                                                // 49 are then shifted up by one. For example "05"
                                                // gives 4, "29" gives 28, "30" gives 30 and "31"
                                                // gives 31. Text that is not a number leaves status
                                                // at 0.
                                                status = Integer.valueOf(statusDigits).intValue() - 1;
                                                if (status > 28 && status < 50)
                                                {
                                                    status++;
                                                }
                                            }
                                            catch (Exception ex)
                                            {
                                            }
                                            Main.handsetStatus = status;
                                            currentLine = "";
                                            Main.statusUpdated = true;
                                        }
                                        else
                                        {
                                            currentLine = "";
                                        }
                                    }
                                    if (currentLine.contains("SYS: UPDATE SOON!"))
                                    {
                                        Main.updateRequested = true;
                                    }
                                    if (currentLine.contains("SYS: No subscription"))
                                    {
                                        Main.notSubscribed = true;
                                    }
                                    if (currentLine.contains("SYS: Auth users only."))
                                    {
                                        Main.accessDenied = true;
                                        ServerConnector.connectState = 400;
                                    }
                                    // The sender is the text before the first colon; an emergency
                                    // notice from anyone other than this handset raises the SOS
                                    // display for that sender.
                                    if (currentLine.contains("Emgrx..."))
                                    {
                                        Main.emgrxSender = currentLine.split(":")[0];
                                        if (!Main.emgrxSender.contains(capitalize(CommSettings.getBroadcastAddress())))
                                        {
                                            Main.showSos = true;
                                            Main.sosUser = Main.emgrxSender;
                                        }
                                    }
                                    if (currentLine.startsWith("png"))
                                    {
                                        // Round-trip time is measured from Main.lastKeepAliveTime
                                        // and stored in both latency fields.
                                        Main.latency = Main.pingElapsedMs = System.currentTimeMillis() - Main.lastKeepAliveTime;
                                        if (currentLine.contains(":"))
                                        {
                                            String[] tokens = currentLine.split(":");
                                            if (tokens[1] != null)
                                            {
                                                // diagState is set to 1 only when the previous key
                                                // was shorter than three characters, before the new
                                                // key replaces it.
                                                if (Main.pingKey.length() < 3)
                                                {
                                                    Main.diagState = 1;
                                                }
                                                String nonce = tokens[1];
                                                Main.pingKey = "";
                                                // A key is built only from an 8-character nonce and
                                                // an area name longer than two characters; otherwise
                                                // pingKey stays empty, and audio bytes are then
                                                // decoded without any XOR.
                                                if (nonce.length() == 8 && Main.currentArea.length() > 2)
                                                {
                                                    // the 8-character nonce is XORed with the area name to form the audio key
                                                    int areaPos = 0;
                                                    for (int noncePos = 0; noncePos < 8; noncePos++)
                                                    {
                                                        // The area position cycles independently of the
                                                        // nonce. With a 3-character area, nonce positions 0
                                                        // to 7 use area positions 0, 1, 2, 0, 1, 2, 0, 1.
                                                        char keyChar = (char) (Main.currentArea.charAt(areaPos) ^ nonce.charAt(noncePos));
                                                        Main.pingKey = Main.pingKey + String.valueOf(keyChar);
                                                        areaPos++;
                                                        if (areaPos == Main.currentArea.length())
                                                        {
                                                            areaPos = 0;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        else
                                        {
                                            Main.pingKey = "";
                                        }
                                        pingCount++;
                                        // On every 21st "png" reply the abandoned flag is cleared
                                        // and the count restarts.
                                        if (pingCount > 20)
                                        {
                                            ServerConnector.abandoned = false;
                                            pingCount = 0;
                                        }
                                        Log.v("BTRX", (new StringBuilder()).append("PING REC ").append(Long.toString(Main.pingElapsedMs)).toString());
                                    }
                                    // Only lines that begin with "IN" and contain "INFO:" count as
                                    // notices; each one is answered with a ".png" request.
                                    if (currentLine.contains("INFO:") && currentLine.charAt(0) == 'I' && currentLine.charAt(1) == 'N')
                                    {
                                        ServerConnector.sendMessage(".png\r\n");
                                        if (Main.hideInfoText)
                                        {
                                            currentLine = "";
                                        }
                                        else
                                        {
                                            // With limit -1 trailing empty strings are kept, so
                                            // "INFO:" at the very end of a line gives an empty
                                            // notice rather than an index error.
                                            String[] tokens = currentLine.split("INFO:", -1);
                                            Main.noticeText = tokens[1];
                                            Main.infoIndex = 0;
                                            Main.noticePending = true;
                                        }
                                    }
                                    // Lines containing "MM : ON" are discarded.
                                    if (currentLine.contains("MM : ON"))
                                    {
                                        currentLine = "";
                                    }
                                    // A summons while scanning ends the scan and enters
                                    // peer-to-peer mode with area "tmp" and connectState 30. It
                                    // blanks the line, so the later summons check does not handle
                                    // the same line again.
                                    if (currentLine.contains("SYS: Summoned") && Main.scanOn)
                                    {
                                        Main.scanOn = false;
                                        Main.scanIndex = -1;
                                        Main.scanOn = false;
                                        Main.p2pCallScanning = true;
                                        Main.p2pMode = true;
                                        Main.p2pTicks = 0;
                                        Main.p2pActive = false;
                                        Main.currentArea = "tmp";
                                        Main.statusBarText = "P2P";
                                        currentUser = CommSettings.getBroadcastAddress();
                                        Main.soundPlayer.play(R.raw.p2pactive);
                                        currentLine = "";
                                        Main.errorCount = 0;
                                        ServerConnector.connectState = 30;
                                    }
                                    // Splitting on the whole "SYS: Chk a link YES." text leaves
                                    // two parts when it appears once; the part after it is shown
                                    // as the linked target in the lock message.
                                    if (currentLine.contains("SYS: Chk a link YES."))
                                    {
                                        try
                                        {
                                            String[] tokens = currentLine.split("SYS: Chk a link YES.", 50);
                                            if (tokens.length == 2)
                                            {
                                                Main.lockTitle = "TG LINKING";
                                                Main.lockMessage = (new StringBuilder()).append("LINKED: ").append(tokens[1]).toString();
                                                Main.lockActive = true;
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                        }
                                    }
                                    if (currentLine.contains("SYS: Chk a link NO.."))
                                    {
                                        Main.lockTitle = "TG LINKING";
                                        Main.lockMessage = (new StringBuilder()).append("LINKED: ").append("NO").toString();
                                        Main.lockActive = true;
                                    }
                                    // Handles a summons when not scanning: peer-to-peer mode
                                    // starts but the area is left unchanged.
                                    if (currentLine.contains("SYS: Summoned") && !Main.p2pMode)
                                    {
                                        Main.p2pCallScanning = true;
                                        Main.p2pMode = true;
                                        Main.p2pTicks = 0;
                                        Main.p2pActive = false;
                                        currentUser = CommSettings.getBroadcastAddress();
                                        Main.soundPlayer.play(R.raw.p2pactive);
                                    }
                                    // Leaves peer-to-peer mode and clears both the area and the
                                    // current user; the line continues to the later checks.
                                    if (currentLine.contains("SYS: Returned") && Main.p2pMode)
                                    {
                                        Main.p2pMode = false;
                                        Main.currentArea = "";
                                        currentUser = "";
                                        Main.soundPlayer.play(R.raw.p2preturn);
                                    }
                                    // On a security notice that the session was returned, any
                                    // missed call text is stamped with the time and saved,
                                    // peer-to-peer mode ends, the handset rejoins
                                    // Main.currentArea, and p2pDelayMs is set to 4000.
                                    if (currentLine.contains("SEC: ") && currentLine.contains("has been returned") && Main.p2pMode)
                                    {
                                        if (Main.p2pCallScanning)
                                        {
                                            Calendar calendar = Calendar.getInstance();
                                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM HH:mm");
                                            String header = sdf.format(calendar.getTime());
                                            Main.savedText = Main.savedText + header + (":\r\n**Missed! " + Main.missedText + "\r\n");
                                            Main.missedText = "";
                                            Main.messageReceived = true;
                                        }
                                        Main.p2pMode = false;
                                        Helpers.sendLine(new StringBuilder(".area "), Main.currentArea, "\r\n");
                                        currentLine = "";
                                        Main.soundPlayer.play(R.raw.p2preturn);
                                        Main.p2pDelayMs = 4000;
                                    }
                                    // A CAD addressed to "To:" plus this handset's address,
                                    // ignoring case, stores the text after "CADCAD " as the
                                    // selected CAD and opens it; with autoTransmit on it also
                                    // starts transmitting.
                                    if (currentLine.contains("CADCAD ") && containsIgnoreCase(currentLine, (new StringBuilder()).append("To:").append(CommSettings.getBroadcastAddress()).toString()))
                                    {
                                        String[] tokens = currentLine.split("CADCAD ");
                                        Main.selectedCad = tokens[1];
                                        Main.openCad = true;
                                        Main.cadsPending = true;
                                        if (Main.autoTransmit)
                                        {
                                            Main.transmitting = true;
                                        }
                                        currentLine = "";
                                    }
                                    // The broadcast form, with "To:All" matched case-sensitively,
                                    // is handled the same way as an addressed CAD.
                                    if (currentLine.contains("CADCAD ") && currentLine.contains("To:All"))
                                    {
                                        String[] tokens = currentLine.split("CADCAD ");
                                        Main.selectedCad = tokens[1];
                                        Main.openCad = true;
                                        Main.cadsPending = true;
                                        if (Main.autoTransmit)
                                        {
                                            Main.transmitting = true;
                                        }
                                        currentLine = "";
                                    }
                                    if (currentLine.contains("CADUPD "))
                                    {
                                        Main.cadUpdated = true;
                                        currentLine = "";
                                    }
                                    // Any "CADCAD " line not handled above is addressed to someone
                                    // else and is discarded.
                                    if (currentLine.contains("CADCAD "))
                                    {
                                        currentLine = "";
                                    }
                                    if (currentLine.contains("{cadms}"))
                                    {
                                        // Two variants exist: the default portal and a
                                        // configurable secondary base URL. Each acts only when the
                                        // line contains this handset's address in any case, and
                                        // each fetches the message body by reference.
                                        if (!Main.useSecondaryApi)
                                        {
                                            if (currentLine.toLowerCase().contains(CommSettings.getBroadcastAddress().toLowerCase()))
                                            {
                                                try
                                                {
                                                    // The reference is the third space-separated word of
                                                    // the line. A line with fewer words throws, and the
                                                    // outer catch logs "CMSG ex2".
                                                    String[] p = currentLine.split(" ");
                                                    Main.cadMessageRef = p[2];
                                                    Main.errorLog = (new StringBuilder()).append(Main.errorLog).append("cadmsg=").append(p[2]).append("<br/>").toString();
                                                    try
                                                    {
                                                        if (Main.cadMessageRef.length() > 1)
                                                        {
                                                            // The fetch runs on this receive thread, so no
                                                            // socket bytes are read until it returns or throws.
                                                            // The reference is URL-encoded as UTF-8.
                                                            String webResponse = HttpHelper.fetchTextIfNonEmpty(12000, (new StringBuilder()).append("https://portal.handset-service.example/api/v1/handsets/").append(CommSettings.network).append("/get_message?ref=").append(URLEncoder.encode(Main.cadMessageRef, "UTF-8")).toString());
                                                            // The body is taken between the first two "p>"
                                                            // splits with "</" removed. For example
                                                            // "<p>hello</p>" splits into "<" and "hello</",
                                                            // which gives "hello".
                                                            String[] messageLines = webResponse.split("p>");
                                                            String messageBody;
                                                            if (messageLines[1] != null)
                                                            {
                                                                messageBody = messageLines[1].replace("</", "");
                                                            }
                                                            else
                                                            {
                                                                messageBody = "";
                                                            }
                                                            // A flash marker, in either the body or the line,
                                                            // shows the message at once and saves it; other
                                                            // messages are saved and raise the message, alert
                                                            // and restore flags instead.
                                                            if (messageBody.contains("{FLASH}") || currentLine.contains("{FLASH}"))
                                                            {
                                                                Main.incomingMessage = (new StringBuilder()).append("CAD: ").append(messageBody).toString();
                                                                Main.cadMessageRef = "";
                                                                Main.savedText += (new StringBuilder()).append("CAD:\r\n").append(messageBody).append("\r\n").toString();
                                                            }
                                                            else
                                                            {
                                                                if (messageLines[1] != null)
                                                                {
                                                                    Main.savedText += (new StringBuilder()).append("CAD:\r\n").append(messageBody).append("\r\n").toString();
                                                                }
                                                                // With scan status enabled, the CAD body also
                                                                // becomes the scan status text.
                                                                if (Main.scanStatusEnabled)
                                                                {
                                                                    Main.scanStatus = messageBody;
                                                                }
                                                                Main.cadMessageRef = "";
                                                                Main.messageReceived = true;
                                                                Main.messageAlert = true;
                                                                Main.restorePending = true;
                                                            }
                                                        }
                                                    }
                                                    catch (Exception ex)
                                                    {
                                                        Main.cadMessageRef = "";
                                                        Main.errorLog = (new StringBuilder()).append(Main.errorLog).append("CMSG ex1<br/>").toString();
                                                    }
                                                    currentLine = "";
                                                }
                                                catch (Exception ex)
                                                {
                                                    currentLine = "";
                                                    Main.errorLog = (new StringBuilder()).append(Main.errorLog).append("CMSG ex2<br/>").toString();
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // Same steps as the default variant, but the request
                                            // goes to Main.secondaryBaseUrl and errors are logged
                                            // as "CMSG ex3" and "CMSG ex4".
                                            if (currentLine.toLowerCase().contains(CommSettings.getBroadcastAddress().toLowerCase()))
                                            {
                                                try
                                                {
                                                    String[] p = currentLine.split(" ");
                                                    Main.cadMessageRef = p[2];
                                                    Main.errorLog = (new StringBuilder()).append(Main.errorLog).append("cadmsg=").append(p[2]).append("<br/>").toString();
                                                    try
                                                    {
                                                        if (Main.cadMessageRef.length() > 1)
                                                        {
                                                            String webResponse = HttpHelper.fetchTextIfNonEmpty(12000, (new StringBuilder()).append(Main.secondaryBaseUrl).append("/api/messageshow.php?netid=").append(CommSettings.network).append("&num=").append(URLEncoder.encode(Main.cadMessageRef, "UTF-8")).toString());
                                                            String[] messageLines = webResponse.split("p>");
                                                            String messageBody;
                                                            if (messageLines[1] != null)
                                                            {
                                                                messageBody = messageLines[1].replace("</", "");
                                                            }
                                                            else
                                                            {
                                                                messageBody = "";
                                                            }
                                                            // The secondary service marks line breaks with
                                                            // "<br/>", which become CRLF for display and
                                                            // history.
                                                            String displayBody = messageBody.replace("<br/>", "\r\n");
                                                            if (messageBody.contains("{FLASH}") || currentLine.contains("{FLASH}"))
                                                            {
                                                                Main.incomingMessage = (new StringBuilder()).append("CAD: ").append(displayBody).toString();
                                                                Main.cadMessageRef = "";
                                                                Main.savedText += (new StringBuilder()).append("CAD:\r\n").append(displayBody).append("\r\n").toString();
                                                            }
                                                            else
                                                            {
                                                                if (messageLines[1] != null)
                                                                {
                                                                    Main.savedText += (new StringBuilder()).append("CAD:\r\n").append(displayBody).append("\r\n").toString();
                                                                }
                                                                if (Main.scanStatusEnabled)
                                                                {
                                                                    Main.scanStatus = displayBody;
                                                                }
                                                                Main.cadMessageRef = "";
                                                                Main.messageReceived = true;
                                                                Main.messageAlert = true;
                                                                Main.restorePending = true;
                                                            }
                                                        }
                                                    }
                                                    catch (Exception ex)
                                                    {
                                                        Main.cadMessageRef = "";
                                                        Main.errorLog = (new StringBuilder()).append(Main.errorLog).append("CMSG ex3<br/>").toString();
                                                    }
                                                    currentLine = "";
                                                }
                                                catch (Exception ex)
                                                {
                                                    currentLine = "";
                                                    Main.errorLog = (new StringBuilder()).append(Main.errorLog).append("CMSG ex4<br/>").toString();
                                                }
                                            }
                                        }
                                        // Whether or not the message was fetched, the line and
                                        // reference are cleared so no later check reprocesses it.
                                        currentLine = "";
                                        Main.cadMessageRef = "";
                                    }

                                    // Every line containing "{hangup}", in any case, is blanked
                                    // here; only one that Helpers.isToMe accepts with the "PvTm"
                                    // prefix ends a call.
                                    if (containsIgnoreCase(currentLine, "{hangup}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine) && containsIgnoreCase(currentLine, "{hangup}"))
                                        {
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                                            // "issiresume1" stores the channel to go back to after
                                            // a call, with 99 meaning none. It is reset to 99 as
                                            // soon as it is used.
                                            int resume = prefs.getInt("issiresume1", 99);
                                            if (resume != 99)
                                            {
                                                Main.soundPlayer.play(R.raw.pttalt);
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putInt("issiresume1", 99);
                                                editor.apply();
                                                Main.p2pCallTicks = 0;
                                                Main.issiPending = false;
                                                // Stored value 26 rejoins the area by sending a
                                                // command instead of a channel request. Values below
                                                // 90 request the next number, so 3 requests channel
                                                // 4, and anything else requests channel 1.
                                                if (resume == 26)
                                                {
                                                    ServerConnector.sendMessage(".area *sbcp@\r\n");
                                                }
                                                else
                                                {
                                                    if (resume < 90)
                                                    {
                                                        resume++;
                                                        Main.channelRequest = resume;
                                                    }
                                                    else
                                                    {
                                                        Main.channelRequest = 1;
                                                    }
                                                }
                                            }
                                            Log.v("BTRX", "P2P Hangup :");
                                        }
                                        currentLine = "";
                                    }
                                    // Addressed "{P1}" lines longer than two characters after the
                                    // marker set Main.customHost to that text; the line is blanked
                                    // whenever it is addressed to this handset.
                                    if (containsIgnoreCase(currentLine, "{P1}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            String[] tokens = currentLine.split("\\{P1\\}");
                                            if (tokens[1].length() > 2)
                                            {
                                                try
                                                {
                                                    Main.customHost = tokens[1];
                                                    currentLine = "";
                                                }
                                                catch (Exception ex)
                                                {
                                                }
                                            }
                                            currentLine = "";
                                        }
                                    }
                                    // Same rule as "{P1}", but the text after the marker becomes
                                    // Main.callSign.
                                    if (containsIgnoreCase(currentLine, "{P2}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            String[] tokens = currentLine.split("\\{P2\\}");
                                            if (tokens[1].length() > 2)
                                            {
                                                try
                                                {
                                                    Main.callSign = tokens[1];
                                                    currentLine = "";
                                                }
                                                catch (Exception ex)
                                                {
                                                }
                                            }
                                            currentLine = "";
                                        }
                                    }
                                    // The text after "{P}" holds three '@'-separated fields: a
                                    // dialog title and two option labels, after which a restart
                                    // prompt is flagged. With fewer fields the catch skips the
                                    // update, but the line is still blanked.
                                    if (containsIgnoreCase(currentLine, "{P}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            String[] tokens = currentLine.split("\\{P\\}");
                                            if (tokens[1].length() > 2)
                                            {
                                                try
                                                {
                                                    String[] fields = tokens[1].split("@");
                                                    Main.dialogTitle = fields[0];
                                                    Main.optionOne = fields[1];
                                                    Main.optionTwo = fields[2];
                                                    Main.pendingRestart = true;
                                                    currentLine = "";
                                                }
                                                catch (Exception ex)
                                                {
                                                }
                                            }
                                            currentLine = "";
                                        }
                                    }
                                    // Scene details arrive as latitude@longitude@call sign. For
                                    // example "12.5@-3.25@ABC" sets sceneLat to 12.5, sceneLon to
                                    // -3.25 and assignedCallSign to "ABC". A bad number stops the
                                    // update partway.
                                    if (containsIgnoreCase(currentLine, "{D}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            String[] tokens = currentLine.split("\\{D\\}");
                                            if (tokens[1].length() > 2)
                                            {
                                                try
                                                {
                                                    String[] fields = tokens[1].split("@");
                                                    Main.sceneLat = Double.parseDouble(fields[0]);
                                                    Main.sceneLon = Double.parseDouble(fields[1]);
                                                    Main.assignedCallSign = fields[2];
                                                    currentLine = "";
                                                }
                                                catch (Exception ex)
                                                {
                                                }
                                            }
                                            currentLine = "";
                                            Log.e("BTRX", "SET COORDS ARRIVED ");
                                        }
                                    }
                                    // The text after "{D1}" becomes the destination name when it
                                    // is longer than two characters.
                                    if (containsIgnoreCase(currentLine, "{D1}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            String[] tokens = currentLine.split("\\{D1\\}");
                                            if (tokens[1].length() > 2)
                                            {
                                                try
                                                {
                                                    Main.destinationName = tokens[1];
                                                    Log.e("BTRX", (new StringBuilder()).append("SET MESSAGE ARRIVED: ").append(Main.destinationName).toString());
                                                    currentLine = "";
                                                }
                                                catch (Exception ex)
                                                {
                                                }
                                            }
                                            currentLine = "";
                                        }
                                    }
                                    try
                                    {
                                        // Peer-to-peer requests must contain "PvTm", the broadcast
                                        // address and a space, in any case; the third
                                        // space-separated word carries the peer after its
                                        // 5-character "{P2P}" marker.
                                        if (containsIgnoreCase(currentLine, "{P2P}") && containsIgnoreCase(currentLine, (new StringBuilder()).append("PvTm").append(CommSettings.getBroadcastAddress()).append(" ").toString()))
                                        {
                                            String[] tokens = currentLine.split(" ");
                                            if (containsIgnoreCase(currentLine, "{hangup}"))
                                            {
                                                Log.v("BTRX", (new StringBuilder()).append("P2P req - to user :").append(tokens[2].substring(5)).toString());
                                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                                                int resume = prefs.getInt("issiresume1", 99);
                                                if (resume != 99)
                                                {
                                                    Main.soundPlayer.play(R.raw.pttalt);
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.putInt("issiresume1", 99);
                                                    editor.apply();
                                                    Main.p2pCallTicks = 0;
                                                    Main.issiPending = false;
                                                    if (resume == 26)
                                                    {
                                                        ServerConnector.sendMessage(".area *sbcp@\r\n");
                                                    }
                                                    else
                                                    {
                                                        if (resume < 90)
                                                        {
                                                            resume++;
                                                            Main.channelRequest = resume;
                                                        }
                                                        else
                                                        {
                                                            Main.channelRequest = 1;
                                                        }
                                                    }
                                                }
                                                Log.v("BTRX", (new StringBuilder()).append("P2P Hangup :").append(tokens[2].substring(5)).toString());
                                            }
                                            else
                                            {
                                                // A new peer address is taken only when not already
                                                // in peer-to-peer mode and no call timer is running.
                                                // The line is blanked either way, and any index
                                                // error is logged as "P2P ex".
                                                if (tokens[2].length() > 2 && !Main.p2pMode && Main.p2pCallTicks == 0)
                                                {
                                                    Main.p2pAddress = tokens[2].substring(5);
                                                    Main.hasButtonHook = true;
                                                    Main.issiPending = true;
                                                }
                                                currentLine = "";
                                            }
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        Main.errorLog = (new StringBuilder()).append(Main.errorLog).append("P2P ex<br/>").toString();
                                        currentLine = "";
                                    }
                                    try
                                    {
                                        // The third word holds the 7-character "{WIFIC}" marker
                                        // followed by ssid:password. Both parts are stored and a
                                        // Wi-Fi join is requested, and a tone confirms the
                                        // command.
                                        if (containsIgnoreCase(currentLine, "{WIFIC}") && containsIgnoreCase(currentLine, (new StringBuilder()).append("PvTm").append(CommSettings.getBroadcastAddress()).append(" ").toString()))
                                        {
                                            String[] tokens = currentLine.split(" ");
                                            currentLine = "";
                                            if (tokens[2].length() > 1)
                                            {
                                                String[] credentials = tokens[2].substring(7).split(":");
                                                String ssid = credentials[0];
                                                String pw = credentials[1];
                                                Log.v("BTRX", ssid);
                                                Main.wifiSsid = ssid;
                                                Main.wifiPassword = pw;
                                                Main.wifiListenRequested = true;
                                            }
                                            Main.soundPlayer.play(R.raw.chancha);
                                            currentLine = "";
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        Main.errorLog = (new StringBuilder()).append(Main.errorLog).append("Wific ex<br/>").toString();
                                        currentLine = "";
                                    }
                                    try
                                    {
                                        // An addressed "{WIFID}" only plays the confirmation tone
                                        // and discards the line.
                                        if (containsIgnoreCase(currentLine, "{WIFID}") && containsIgnoreCase(currentLine, (new StringBuilder()).append("PvTm").append(CommSettings.getBroadcastAddress()).append(" ").toString()))
                                        {
                                            currentLine = "";
                                            Main.soundPlayer.play(R.raw.chancha);
                                            currentLine = "";
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        Main.errorLog = (new StringBuilder()).append(Main.errorLog).append("Wifid ex<br/>").toString();
                                        currentLine = "";
                                    }
                                    try
                                    {
                                        // The text after the 7-character "{CHANN}" marker in the
                                        // third word is passed to selectChannel to request that
                                        // channel by name.
                                        if (containsIgnoreCase(currentLine, "{CHANN}") && containsIgnoreCase(currentLine, (new StringBuilder()).append("PvTm").append(CommSettings.getBroadcastAddress()).append(" ").toString()))
                                        {
                                            String[] tokens = currentLine.split(" ");
                                            currentLine = "";
                                            if (tokens[2].length() > 1)
                                            {
                                                selectChannel(tokens[2].substring(7));
                                            }
                                            Main.soundPlayer.play(R.raw.chancha);
                                            currentLine = "";
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        Main.errorLog = (new StringBuilder()).append(Main.errorLog).append("Wific ex<br/>").toString();
                                        currentLine = "";
                                    }
                                    try
                                    {
                                        // An addressed scan command sets Main.reqsy and restarts
                                        // the scan resume timer from 0.
                                        if (containsIgnoreCase(currentLine, "{SCANN}SCAN") && containsIgnoreCase(currentLine, (new StringBuilder()).append("PvTm").append(CommSettings.getBroadcastAddress()).append(" ").toString()))
                                        {
                                            currentLine = "";
                                            Main.reqsy = true;
                                            Main.scanResumeTimer = 0;
                                            currentLine = "";
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        Main.errorLog = (new StringBuilder()).append(Main.errorLog).append("Wific ex<br/>").toString();
                                        currentLine = "";
                                    }
                                    try
                                    {
                                        // The fourth word is the caller's network id and the third
                                        // word, after its 7-character marker, is the peer address.
                                        // A call timer of 1 and channel request 28 then start the
                                        // call.
                                        if (containsIgnoreCase(currentLine, "{ISSI1}") && containsIgnoreCase(currentLine, (new StringBuilder()).append("PvTm").append(CommSettings.getBroadcastAddress()).append(" ").toString()))
                                        {
                                            String[] tokens = currentLine.split(" ");
                                            currentLine = "";
                                            Main.netIdText = tokens[3];
                                            Log.v("BTRX", (new StringBuilder()).append("ISSI=").append(tokens[2].substring(7)).append(" who=").append(Main.netIdText).toString());
                                            Main.soundPlayer.play(R.raw.chancha);
                                            currentLine = "";
                                            // Calls from another network id are logged in the
                                            // history with a timestamp and need acceptance,
                                            // because bnnAccepted is cleared; audio is then held
                                            // while holdIssiAudio is on.
                                            if (!Main.netIdText.contains(CommSettings.getBroadcastAddress()))
                                            {
                                                Calendar calendar = Calendar.getInstance();
                                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM HH:mm");
                                                String header = sdf.format(calendar.getTime());
                                                Main.savedText = Main.savedText + header + (":\r\n**BNN: " + Main.netIdText + "\r\n");
                                                Main.bnnAccepted = false;
                                            }
                                            Main.p2pAddress = tokens[2].substring(7);
                                            Main.p2pCallTicks = 1;
                                            Main.channelRequest = 28;
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        Main.errorLog = (new StringBuilder()).append(Main.errorLog).append("Issi1 ex<br/>").toString();
                                        currentLine = "";
                                    }
                                    // Device-type commands set exactly one combination of the six
                                    // model flags; these flags later decide whether the track is
                                    // flushed, whether samples are attenuated, and how photos are
                                    // handled.
                                    if (containsIgnoreCase(currentLine, "{UPDATHYT}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            currentLine = "";
                                            Main.hytDevice = true;
                                            Main.model550 = false;
                                            Main.qqtDevice = false;
                                            Main.model380 = false;
                                            Main.medMode = false;
                                            Main.altDevice = false;
                                        }
                                    }
                                    // This setting is written with commit, so it is on disk before
                                    // the update flag is raised.
                                    if (containsIgnoreCase(currentLine, "{UPDATSETBN220}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            currentLine = "";
                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
                                            editor.putBoolean("bn220", true);
                                            editor.commit();
                                            Main.bn220Updated = true;
                                        }
                                    }
                                    if (containsIgnoreCase(currentLine, "{UPDAT380}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            currentLine = "";
                                            Main.hytDevice = true;
                                            Main.model550 = false;
                                            Main.qqtDevice = false;
                                            Main.model380 = true;
                                            Main.medMode = false;
                                            Main.altDevice = false;
                                        }
                                    }
                                    if (containsIgnoreCase(currentLine, "{UPDATQQT}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            currentLine = "";
                                            Main.hytDevice = true;
                                            Main.model550 = false;
                                            Main.qqtDevice = true;
                                            Main.model380 = false;
                                            Main.medMode = false;
                                            Main.altDevice = false;
                                        }
                                    }
                                    if (containsIgnoreCase(currentLine, "{UPDAT550}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            currentLine = "";
                                            Main.hytDevice = true;
                                            Main.model550 = true;
                                            Main.qqtDevice = false;
                                            Main.model380 = false;
                                            Main.medMode = false;
                                            Main.altDevice = false;
                                        }
                                    }
                                    if (containsIgnoreCase(currentLine, "{UPDATMED}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            currentLine = "";
                                            Main.hytDevice = false;
                                            Main.model550 = false;
                                            Main.qqtDevice = false;
                                            Main.model380 = false;
                                            Main.medMode = true;
                                            Main.altDevice = false;
                                        }
                                    }
                                    if (containsIgnoreCase(currentLine, "{UPDATMED}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            currentLine = "";
                                            Main.hytDevice = false;
                                            Main.model550 = false;
                                            Main.qqtDevice = false;
                                            Main.model380 = false;
                                            Main.medMode = false;
                                            Main.altDevice = false;
                                        }
                                    }
                                    // Clears every stored preference synchronously and then flags
                                    // the rest of the app to act on the cleared state.
                                    if (containsIgnoreCase(currentLine, "{UPDATEXPLODE}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            currentLine = "";
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.clear().commit();
                                            Main.clearPrefsRequested = true;
                                        }
                                    }
                                    if (containsIgnoreCase(currentLine, "{UPDATPING}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            // The reply echoes the text before the first colon
                                            // after "OK-PvTm", followed by a fixed literal field
                                            // and the last measured ping time in milliseconds.
                                            String[] tokens = currentLine.split(":");
                                            if (tokens.length > 0)
                                            {
                                                ServerConnector.sendMessage((new StringBuilder()).append("OK-PvTm").append(tokens[0]).append(" ").append("35.0.541 ").append(Main.pingElapsedMs).append("\r\n").toString());
                                            }
                                            currentLine = "";
                                        }
                                    }
                                    if (containsIgnoreCase(currentLine, "{UPDAT}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            currentLine = "";
                                            Main.updateRequested = true;
                                        }
                                    }
                                    // Besides flagging the app as disabled, it stores "disable"
                                    // under "imc_key" so the state persists in preferences.
                                    if (containsIgnoreCase(currentLine, "{DISAB}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            currentLine = "";
                                            Main.appDisabled = true;
                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
                                            editor.putString("imc_key", "disable");
                                            editor.apply();
                                        }
                                    }
                                    // Remote push-to-talk press and release take effect only when
                                    // Main.vibrateEnabled is set, but the addressed line is
                                    // discarded either way.
                                    if (containsIgnoreCase(currentLine, "{PTTON}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            if (Main.vibrateEnabled)
                                            {
                                                Main.pttPressed = true;
                                            }
                                            currentLine = "";
                                        }
                                    }
                                    // Video on and off commands raise separate flags for other
                                    // code to act on.
                                    if (containsIgnoreCase(currentLine, "{VIDON}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            Main.videoUploadRequested = true;
                                            currentLine = "";
                                        }
                                    }
                                    if (containsIgnoreCase(currentLine, "{VIDOF}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            Main.videoOff = true;
                                            currentLine = "";
                                        }
                                    }
                                    if (containsIgnoreCase(currentLine, "{PTTOF}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            if (Main.vibrateEnabled)
                                            {
                                                Main.pttReleased = true;
                                            }
                                            currentLine = "";
                                        }
                                    }
                                    if (containsIgnoreCase(currentLine, "{REFRE}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            Main.refreshRequested = true;
                                            currentLine = "";
                                        }
                                    }
                                    // Unlike the addressed check just above, this one refreshes on
                                    // any line containing "{REFRE}", whoever it is addressed to.
                                    if (containsIgnoreCase(currentLine, "{REFRE}"))
                                    {
                                        Main.refreshRequested = true;
                                        currentLine = "";
                                    }
                                    // Only with the secondary API in use can the server switch its
                                    // base URL and key between the two stored sets.
                                    if (Main.useSecondaryApi)
                                    {
                                        if (containsIgnoreCase(currentLine, "{ND1}") && Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            Main.secondaryBaseUrl = Main.nd1BaseUrl;
                                            Main.secondaryKey = Main.nd1Key;
                                            currentLine = "";
                                        }
                                        if (containsIgnoreCase(currentLine, "{ND2}") && Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            Main.secondaryBaseUrl = Main.nd2BaseUrl;
                                            Main.secondaryKey = Main.nd2Key;
                                            currentLine = "";
                                        }
                                    }
                                    // Flash messages to this handset have the
                                    // "{FLASH}PvTm"+address+" " prefix removed. A peer-to-peer
                                    // call invitation is kept as the pending talkgroup and
                                    // missed-call text and wakes the screen for 30 seconds;
                                    // anything else is shown as an incoming message.
                                    if (containsIgnoreCase(currentLine, "{FLASH}"))
                                    {
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            if (containsIgnoreCase(currentLine, "P2P CALL! TALK TO ACCEPT."))
                                            {
                                                Main.pendingTalkgroup = currentLine.replace((new StringBuilder()).append("{FLASH}PvTm").append(CommSettings.getBroadcastAddress()).append(" ").toString(), "");
                                                currentLine = "";
                                                Main.missedText = Main.pendingTalkgroup;
                                                Main.wakeLock.acquire(30000L);
                                            }
                                            else
                                            {
                                                Main.incomingMessage = currentLine.replace((new StringBuilder()).append("{FLASH}PvTm").append(CommSettings.getBroadcastAddress()).append(" ").toString(), "");
                                                currentLine = "";
                                            }
                                        }
                                        // A flash with no "PvTm" at all is treated as a broadcast
                                        // and shown with only the marker removed; the line is then
                                        // blanked in every case.
                                        if (!currentLine.contains("PvTm") && currentLine.length() > 3)
                                        {
                                            currentLine.replace("{FLASH}", "");
                                            Main.incomingMessage = currentLine.replace("{FLASH}", "");
                                            currentLine = "";
                                        }
                                        currentLine = "";
                                    }
                                    else
                                    {
                                        // A photo notice for this handset has its prefix removed,
                                        // and its second space-separated word is taken as the file
                                        // name. The qqt variant records the name in the list but
                                        // not as the last photo.
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), "PhOtO ", currentLine))
                                        {
                                            currentLine = currentLine.replace((new StringBuilder()).append("PvTm").append(CommSettings.getBroadcastAddress()).append("PhOtO ").toString(), "");
                                            String[] file = currentLine.split(" ");
                                            Log.v("BTRX", (new StringBuilder()).append("Photo fetch5:").append(file[1]).toString());
                                            if (!Main.qqtDevice)
                                            {
                                                Main.lastPhotoName = file[1];
                                            }
                                            // The list is kept as comma-terminated names; split
                                            // drops the trailing empty entry, so the array length
                                            // equals the number of names.
                                            Main.photoList += file[1];
                                            Main.photoList = (new StringBuilder()).append(Main.photoList).append(",").toString();
                                            file = Main.photoList.split(",");
                                            // Past 20 names, the oldest is dropped. For example,
                                            // 21 names are copied from index 1 and rebuilt as 20.
                                            if (file.length > 20)
                                            {
                                                String[] temp = Arrays.copyOfRange(file, 1, file.length);
                                                Main.photoList = "";
                                                int i = 0;
                                                for (int i2 = temp.length; i < i2; i++)
                                                {
                                                    Main.photoList += (new StringBuilder()).append(temp[i]).append(",").toString();
                                                }
                                            }
                                            // The trimmed list is saved under "receivedpictures"
                                            // so it survives a restart.
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("receivedpictures", Main.photoList);
                                            editor.apply();
                                            currentLine = "";
                                            // Outside the qqt variant, a photo raises the image
                                            // flag, or in med mode sets Main.mapUrl from the photo
                                            // name and network id.
                                            if (!Main.qqtDevice)
                                            {
                                                if (!Main.medMode)
                                                {
                                                    Main.imageReceived = true;
                                                }
                                                else
                                                {
                                                    Main.mapUrl = (new StringBuilder()).append("https://images.radiolink.example/test/disp.php?img=").append(Main.lastPhotoName).append("&netid=").append(CommSettings.network).toString();
                                                }
                                            }
                                        }
                                        // Photos sent to everyone follow the same steps, but the
                                        // map URL built in med mode carries only the photo name.
                                        if (containsIgnoreCase(currentLine, "PvTmAllPhOtO "))
                                        {
                                            currentLine = currentLine.replace("PvTmAllPhOtO ", "");
                                            String[] file = currentLine.split(" ");
                                            Log.v("BTRX", (new StringBuilder()).append("Photo fetch ALL:").append(file[1]).toString());
                                            if (!Main.qqtDevice)
                                            {
                                                Main.lastPhotoName = file[1];
                                            }
                                            Main.photoList += file[1];
                                            Main.photoList = (new StringBuilder()).append(Main.photoList).append(",").toString();
                                            file = Main.photoList.split(",");
                                            if (file.length > 20)
                                            {
                                                String[] temp = Arrays.copyOfRange(file, 1, file.length);
                                                Main.photoList = "";
                                                int i = 0;
                                                for (int i2 = temp.length; i < i2; i++)
                                                {
                                                    Main.photoList += (new StringBuilder()).append(temp[i]).append(",").toString();
                                                }
                                            }
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putString("receivedpictures", Main.photoList);
                                            editor.apply();
                                            currentLine = "";
                                            if (!Main.qqtDevice)
                                            {
                                                if (!Main.medMode)
                                                {
                                                    Main.imageReceived = true;
                                                }
                                                else
                                                {
                                                    Main.mapUrl = (new StringBuilder()).append("https://images.radiolink.example/test/").append(Main.lastPhotoName).toString();
                                                }
                                            }
                                        }
                                        // "x3@@" signals a remote push-to-talk release.
                                        if (currentLine.contains("x3@@"))
                                        {
                                            Main.pttReleased = true;
                                            currentLine = "";
                                        }
                                        // Any line still holding a "{" here is an unhandled or
                                        // foreign command and is discarded before the chat-message
                                        // handling.
                                        if (containsIgnoreCase(currentLine, "{"))
                                        {
                                            currentLine = "";
                                        }
                                        // A private message to this handset has its addressing
                                        // removed and is marked "[Pr] "; private messages for
                                        // others are dropped.
                                        if (Helpers.isToMe(new StringBuilder("PvTm"), " ", currentLine))
                                        {
                                            currentLine = (new StringBuilder()).append("[Pr] ").append(currentLine.replace((new StringBuilder()).append("PvTm").append(CommSettings.getBroadcastAddress()).append(" ").toString(), "")).toString();
                                            Main.messageReceived = true;
                                        }
                                        else if (currentLine.contains("PvTm"))
                                        {
                                            currentLine = "";
                                        }
                                    }
                                    // A join, or a leave seen outside a user listing, asks the
                                    // server for a fresh user list with ".area".
                                    if (currentLine.contains("has entered") || (currentLine.contains("has left") && !inUserList))
                                    {
                                        ServerConnector.sendMessage(".area\r\n");
                                    }
                                    // A "Users in" header starts a new listing and resets the
                                    // connection and password error counters. Outside peer-to-peer
                                    // use, the area name comes from the rest of the header without
                                    // its first and last characters; for example " Ops:" gives
                                    // "Ops".
                                    if (currentLine.contains("Users in"))
                                    {
                                        try
                                        {
                                            String[] userSplit = currentLine.split("Users in");
                                            ServerConnector.connectAttempts = 0;
                                            inUserList = true;
                                            Main.pwdErrorCount = 0;
                                            Main.userCount = 0;
                                            userLines = 0;
                                            Main.userListText = "";
                                            if (!Main.p2pMode && !Main.p2pActive && userSplit[1] != null)
                                            {
                                                Main.currentGroup = Main.currentArea = userSplit[1].substring(1, userSplit[1].length() - 1);
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                        }
                                    }
                                    // The header line itself is also processed here, because
                                    // inUserList is set just above.
                                    if (inUserList)
                                    {
                                        try
                                        {
                                            int length = currentLine.length();
                                            // Lines containing "[1" lose their last 10 characters,
                                            // and only the text before the first " - " is added.
                                            // For example, "Unit7 - idle [12345678]" becomes
                                            // "Unit7".
                                            if (currentLine.contains("[1"))
                                            {
                                                String line = currentLine.substring(0, length - 10) + "\r\n";
                                                int dash = line.indexOf(" - ");
                                                if (dash > 0)
                                                {
                                                    line = Main.userListText + line.substring(0, dash) + "\r\n";
                                                    Main.userListText = line;
                                                }
                                            }
                                            else
                                            {
                                                if (userLines == 0)
                                                {
                                                    Main.userListText = Main.userListText + currentLine;
                                                }
                                                else
                                                {
                                                    Main.userListText = Main.userListText + currentLine;
                                                }

                                                Main.userListText = Main.userListText + "\r\n";
                                            }
                                            if (currentLine.contains(" - "))
                                            {
                                                userLines = userLines + 1;
                                            }
                                            // A line shorter than 4 characters, such as an empty
                                            // one, ends the listing and adds a blank line to the
                                            // list text.
                                            if (currentLine.length() < 4)
                                            {
                                                inUserList = false;
                                                Main.userListText = "" + Main.userListText;
                                                Main.userListText = Main.userListText + "\r\n";
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                        }
                                    }
                                    // -1 plus the shared increment that follows makes the next
                                    // line start at slot 0.
                                    linePos = -1;
                                    // A surviving line with ": ", more than 5 characters and no
                                    // "SYS" or "SEC" counts as a chat line: it is timestamped and
                                    // added to the history unless scanning.
                                    if (String.valueOf(currentLine).contains(": ") && String.valueOf(currentLine).length() > 5 && !String.valueOf(currentLine).contains("SYS") && !String.valueOf(currentLine).contains("SEC"))
                                    {
                                        Calendar calendar = Calendar.getInstance();
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM HH:mm");
                                        String header = sdf.format(calendar.getTime());
                                        if (Main.scanStatusEnabled)
                                        {
                                            if (!currentLine.contains("INFO:"))
                                            {
                                                Main.scanStatus = currentLine;
                                            }
                                        }
                                        if (!Main.scanOn)
                                        {
                                            Main.savedText += (new StringBuilder()).append(header).append(":\r\n").append(currentLine).append("\r\n").toString();
                                        }
                                        // Only chat lines from others raise messageReceived. Lines
                                        // from this handset, or holding system, error or command
                                        // text, are blanked after being saved.
                                        if (String.valueOf(currentLine).contains(": ") && !String.valueOf(currentLine).contains("INFO:") && !String.valueOf(currentLine).contains("SHOUT: ACT") && !String.valueOf(currentLine).contains("MM :") && !String.valueOf(currentLine).contains("SYS") && !String.valueOf(currentLine).contains("SEC")
                                                && !String.valueOf(currentLine).contains("ERR") && !String.valueOf(currentLine).contains("x3@@") && !String.valueOf(currentLine).contains(capitalize(CommSettings.getBroadcastAddress())))
                                        {
                                            Main.messageReceived = true;
                                        }
                                        else
                                        {
                                            currentLine = "";
                                        }
                                        historyLines = historyLines + 1;
                                        // Once past 16 entries and with more than 14 characters of
                                        // history, the oldest line up to the first CRLF is
                                        // removed; each entry adds two lines, so history still
                                        // grows slowly.
                                        if (historyLines > 16 && Main.savedText.length() > 14)
                                        {
                                            historyLines = historyLines + -1;
                                            int lineEnd = Main.savedText.indexOf("\r\n");
                                            if (lineEnd > 0 && lineEnd < Main.savedText.length() - 3)
                                            {
                                                Main.savedText = Main.savedText.substring(lineEnd + 2, Main.savedText.length());
                                            }
                                        }
                                        // restorePending is raised for every chat line, whether or
                                        // not it counted as a new message.
                                        Main.restorePending = true;
                                    }
                                }
                                else
                                {
                                    // While a line is still arriving, currentLine is the whole
                                    // 85-character buffer, so the checks below can also match
                                    // stale characters left from longer earlier lines.
                                    lineBuffer[linePos] = (char) firstByte;
                                    currentLine = String.valueOf(lineBuffer);
                                    // String.valueOf of the 85-character buffer always has length
                                    // 85, so "pix" anywhere in the buffer restarts the line at
                                    // slot 0.
                                    if (currentLine.contains("pix") && currentLine.length() == 85)
                                    {
                                        linePos = -1;
                                    }
                                    // A login prompt sends the credentials once; loginStep 50
                                    // blocks a repeat until other code changes it.
                                    if (currentLine.contains("UN:"))
                                    {
                                        if (Main.loginStep != 50)
                                        {
                                            ServerConnector.sendLogin();
                                            Main.loginStep = 50;
                                            Main.loginAttempts = 0;
                                            Log.v("BTRX", "Login triggered via login script... ");
                                        }
                                    }
                                    // A changed cutoff setting is picked up here, on each received
                                    // text byte, by building a new filter at 8000 Hz, which also
                                    // discards the old filter's history.
                                    if (currentFilterCutoff != Main.filterCutoffSetting.doubleValue())
                                    {
                                        currentSampleRate = 8000.0;
                                        audioFilter = new Butterworth();
                                        audioFilter.highPass(2, 8000.0, Main.filterCutoffSetting);
                                        currentFilterCutoff = Main.filterCutoffSetting;
                                        Log.e("BTRX", "filter change P");
                                    }
                                    // A second prompt after login means the credentials were
                                    // rejected: connectState 200 stops reading and the error is
                                    // counted.
                                    if (currentLine.contains("UN:PW:PW:"))
                                    {
                                        Main.errorLog = (new StringBuilder()).append(Main.errorLog).append("PWD:INCORRECT PASSWORD/NETID<br/>").toString();
                                        currentLine = "";
                                        ServerConnector.connectState = 200;
                                        Main.statusBarText = "Pw error,try Chan";
                                        ++Main.pwdErrorCount;
                                        // After more than 220 password errors, connectState 2000
                                        // and "Auth Lock" are set.
                                        if (Main.pwdErrorCount > 220)
                                        {
                                            ServerConnector.connectState = 2000;
                                            Main.statusBarText = "Auth Lock";
                                        }
                                        Log.v("BTRX", "Password error3");
                                        CommSettings.getBroadcastAddress().contains("User");
                                    }
                                }
                                linePos = linePos + 1;
                                // Characters beyond 80 per line are not kept: the position wraps
                                // to 0 and the following characters overwrite the start of the
                                // buffer.
                                if (linePos > 79)
                                {
                                    linePos = 0;
                                    System.out.println("Dumped");
                                }
                            }
                        }
                    }
                    try
                    {
                        if (ServerConnector.socket != null && ServerConnector.connectState == 0)
                        {
                            // Reads the 83-byte packet that follows the start byte into
                            // ServerConnector.buffer from index 0, overwriting the 2 that ended
                            // the text loop.
                            ServerConnector.bytesRead = ServerConnector.inStream.read(buffer, 0, 83);
                            if (ServerConnector.bytesRead > 0 && ServerConnector.bytesRead < 83)
                            {
                                // the rest of a packet that arrived in more than one piece
                                ServerConnector.inStream.readFully(buffer, ServerConnector.bytesRead, 83 - ServerConnector.bytesRead);
                                ServerConnector.bytesRead = 83;
                            }
                        }
                        else
                        {
                            Thread.sleep(50L);
                        }
                    }
                    catch (IOException ioexception)
                    {
                        // An I/O failure is treated like a closed stream; any other exception
                        // counts as no data.
                        ServerConnector.bytesRead = -1;
                        Log.v("BTRX", "EX WAIT3 - Packet length");
                    }
                    catch (Exception ex)
                    {
                        ServerConnector.bytesRead = 0;
                        Log.v("BTRX", "EX WAIT4");
                    }
                    int packetLength = ServerConnector.bytesRead;
                    // On stream end or read failure, connectState is set to the reconnect delay
                    // and the inner loop is left, so the thread idles until ServerConnector
                    // reconnects.
                    if (packetLength == -1)
                    {
                        Log.v("BTRX", "socket 1a 674");
                        try
                        {
                            // One more read is attempted before giving up; any I/O error it raises
                            // is only logged.
                            ServerConnector.inStream.read(buffer, 0, 83);
                        }
                        catch (IOException ioexception)
                        {
                            Log.v("BTRX", "EX WAIT5");
                        }
                        ServerConnector.connectState = Main.reconnectDelay;
                        break;
                    }
                    // The watchdog is refreshed even when the read returned no data.
                    rxWatchdog = 11;
                    // Only full 83-byte packets are examined; anything shorter leaves the state
                    // unchanged and the loop goes back to text mode.
                    if (packetLength == 83 && !ignoreFrames)
                    {
                        // Packet bytes are stored one place higher behind a leading 2, so
                        // buffer[k] becomes packetBuffer[k + 1].
                        packetBuffer[0] = 2;
                        for (int pos = 0; pos < 83; pos++)
                        {
                            packetBuffer[pos + 1] = buffer[pos];
                        }
                        // Clearing buffer[0] stops the next pass of the text loop from seeing the
                        // old start byte and reading another packet at once.
                        buffer[0] = 0;
                        byte[] packet = packetBuffer;
                        frameBuffer = packet;
                        // start-of-transmission marker
                        if (packet[2] == 1 && packet[3] == 1 && packet[4] == 1 && packet[6] == 1 && packet[15] == 1 && packet[18] == 1)
                        {
                            // The incoming-call tone is played only when Main.cuckooEnabled is
                            // set; a flag in Main picks one of two tone resources.
                            if (Main.cuckooEnabled)
                            {
                                SoundPlayer player;
                                int tone;
                                if (Main.sepuraTones)
                                {
                                    player = Main.soundPlayer;
                                    tone = R.raw.sepurastartincomming;
                                }
                                else
                                {
                                    player = Main.soundPlayer;
                                    tone = R.raw.cookcoo;
                                }
                                player.play(tone);
                            }
                            Log.e("BTRX", "SOT RX");
                            Main.radioState = 2;
                            Main.rxTalkerId = 255;
                            muteFrame = true;
                            Main.rxTimeout = 0;
                            // The talker id is read from byte 70 of the marker packet before the
                            // packet is overwritten.
                            Main.rxTalkerId = frameBuffer[70];
                            // Filling the packet with -127 means its slots decode from filler
                            // rather than marker bytes, and it can no longer match the all-zero
                            // end marker tested next.
                            for (int pos = 0; pos < 84; pos++)
                            {
                                frameBuffer[pos] = -127;
                            }
                        }
                        // end-of-transmission marker
                        if (Main.playState > 3)
                        {
                            byte[] frame = frameBuffer;
                            // Checked only while playState is above 3; each fully processed packet
                            // sets it to 20. The end marker has zeros at the same six positions
                            // that the start marker sets to 1.
                            if (frame[2] == 0 && frame[3] == 0 && frame[4] == 0 && frame[6] == 0 && frame[15] == 0 && frame[18] == 0)
                            {
                                Log.e("BTRX", "EOT RX");
                                Main.radioState = 0;
                                // playState 3 keeps later packets from matching the end marker
                                // again until audio has been processed.
                                Main.playState = 3;
                                replayFrames = 0;
                                queueState = 0;
                                muteFrame = true;
                                Main.rxTimeout = 0;
                                Main.mutedCaller = false;
                                for (int pos = 0; pos < 84; pos++)
                                {
                                    frameBuffer[pos] = -127;
                                }
                                // Leaves the inner loop, so this packet is not decoded and play()
                                // and playState 20 are skipped; the outer loop re-enters straight
                                // away.
                                break;
                            }
                        }
                        byte[] frame = frameBuffer;
                        // "cadcad" header: a CAD text message sent in five packet segments
                        if (frame[1] == 99 && frame[2] == 97 && frame[3] == 100 && frame[4] == 99 && frame[5] == 97 && frame[6] == 100)
                        {
                            Log.e("BTRX", "CAD PACKET RX");
                            replayFrames = 0;
                            queueState = 0;
                            // Each CAD packet is copied, 83 bytes starting at index 0 (the start
                            // byte), into the row selected by cadSegment, and the packet is not
                            // decoded as audio.
                            if (cadSegment == 0)
                            {
                                System.arraycopy(frameBuffer, 0, cadData[0], 0, 83);
                            }
                            if (cadSegment == 1)
                            {
                                System.arraycopy(frameBuffer, 0, cadData[1], 0, 83);
                            }
                            if (cadSegment == 2)
                            {
                                System.arraycopy(frameBuffer, 0, cadData[2], 0, 83);
                            }
                            if (cadSegment == 3)
                            {
                                System.arraycopy(frameBuffer, 0, cadData[3], 0, 83);
                            }
                            // The fifth segment completes the message; segment rows are read back
                            // as ASCII text.
                            if (cadSegment == 4)
                            {
                                System.arraycopy(frameBuffer, 0, cadData[4], 0, 83);
                                try
                                {
                                    String part1 = new String(cadData[0], "ASCII");
                                    String part2 = new String(cadData[1], "ASCII");
                                    String part3 = new String(cadData[2], "ASCII");
                                    String part4 = new String(cadData[3], "ASCII");
                                    String part5 = new String(cadData[4], "ASCII");
                                    // The first segment contributes characters 1 to 82, skipping
                                    // the start byte; the others contribute 16 to 82, skipping
                                    // their repeated headers: 82 + 4 × 67 = 350 characters in all.
                                    cadText = part1.substring(1, 83) + part2.substring(16, 83) + part3.substring(16, 83) + part4.substring(16, 83) + part5.substring(16, 83);
                                    // Messages addressed to this handset or to "To:ALL" open the
                                    // CAD screen and, with autoTransmit, start transmitting; other
                                    // messages are assembled but not shown.
                                    if (cadText.contains("To:" + CommSettings.getBroadcastAddress()))
                                    {
                                        cadSegment = 0;
                                        Main.cadsPending = true;
                                        Main.openCad = true;
                                        if (Main.autoTransmit)
                                        {
                                            Main.transmitting = true;
                                        }
                                    }
                                    else if (cadText.contains("To:ALL"))
                                    {
                                        cadSegment = 0;
                                        Main.cadsPending = true;
                                        Main.openCad = true;
                                        if (Main.autoTransmit)
                                        {
                                            Main.transmitting = true;
                                        }
                                    }
                                }
                                catch (UnsupportedEncodingException ex)
                                {
                                }
                                // Collection restarts for every completed message whether or not
                                // it was addressed here. Changing byte 1 breaks the header so the
                                // shared buffer cannot be mistaken for another CAD packet.
                                cadSegment = 0;
                                ServerConnector.bytesRead = 0;
                                frameBuffer[1] = 97;
                                // Skips audio decoding for CAD packets and returns to text
                                // reading.
                                continue;
                            }
                            cadSegment++;
                            ServerConnector.bytesRead = 0;
                            continue;
                        }
                        // Four slots at offsets 0, 21, 42 and 63 each take 20 codec bytes, from
                        // packet bytes 1–20, 22–41, 43–62 and 64–83; bytes 21, 42 and 63 are not
                        // used.
                        for (int offset = 0; offset < 84; offset += 21)
                        {
                            // With an 8-character key and an unmuted slot, each byte is XORed with
                            // the key, cycling every 8 bytes, so bytes 0 and 8 use key character
                            // 0.
                            if (Main.pingKey.length() == 8 && !muteFrame)
                            {
                                int keyPos = 0;
                                for (int pos = 0; pos < 20; pos++)
                                {
                                    codecFrame[pos] = (byte) ((frameBuffer[pos + 1 + offset] ^ Main.pingKey.charAt(keyPos)) & 0xff);
                                    if (++keyPos == 8)
                                    {
                                        keyPos = 0;
                                    }
                                }
                            }
                            else
                            {
                                // Without a full key, or for a muted slot, the bytes are copied
                                // unchanged.
                                for (int pos = 0; pos < 20; pos++)
                                {
                                    codecFrame[pos] = frameBuffer[pos + 1 + offset];
                                }
                            }
                            // "@~," prefix: the frame carries the talker's name instead of audio
                            if (codecFrame[0] == 64 && codecFrame[1] == 126 && codecFrame[2] == 44)
                            {
                                try
                                {
                                    Log.v("BTRX", "Got Match");
                                    muteFrame = true;
                                    talkerName = "";
                                    // The name is read from bytes 3 to 19 and stops at the first
                                    // zero byte, so it has at most 17 characters.
                                    for (int pos = 3; pos < 20 && codecFrame[pos] != 0; pos++)
                                    {
                                        talkerName = talkerName + String.valueOf((char) codecFrame[pos]);
                                    }
                                    String name = talkerName;
                                    talkerName = name.substring(0, name.length());
                                    Log.v("BTRX", "Got " + talkerName);
                                    // Muted users are stored space-separated, and a name must
                                    // appear with a space on both sides to count. A list of 3
                                    // characters or fewer mutes nobody.
                                    if (Main.mutedUsers.contains(" " + talkerName + " ") && Main.mutedUsers.length() > 3)
                                    {
                                        Main.mutedCaller = true;
                                    }
                                    else
                                    {
                                        Main.mutedCaller = false;
                                    }
                                    currentUser = talkerName;
                                }
                                catch (Exception ex)
                                {
                                    talkerName = "";
                                }
                                // The name bytes are replaced with filler so the codec never
                                // decodes them as audio; the slot is also muted.
                                for (int pos = 0; pos < 20; pos++)
                                {
                                    codecFrame[pos] = -127;
                                }
                            }
                            if (talkerName.length() < 1)
                            {
                                Main.statusBarText = "";
                            }
                            else
                            {
                                String caller = "";
                                try
                                {
                                    // Only the part before '@' is shown, so "unit5@net1" displays
                                    // "unit5".
                                    caller = talkerName.split("@")[0];
                                }
                                catch (Exception ex)
                                {
                                }
                                Main.statusBarText = "" + caller;
                                Main.callerShown = true;
                            }
                            // The decoded samples go straight into the current ring row and are
                            // companded there before any filtering or scaling.
                            Speex.decode(codecFrame, codecFrame.length, frameQueue[frameIndex]);
                            short[] decoded = frameQueue[frameIndex];
                            CompandTable.compand(decoded, decoded.length);
                            // Muted slots are still decoded, which keeps the codec state
                            // continuous, but their samples are zeroed.
                            if (muteFrame)
                            {
                                short[] silent = frameQueue[frameIndex];
                                for (int pos = 0; pos < silent.length; pos++)
                                {
                                    silent[pos] = 0;
                                }
                            }
                            if (Main.halfVolume)
                            {
                                halveSamples(frameQueue[frameIndex]);
                            }
                            // Only unmuted audio can start playback; marker and name frames never
                            // create the track on their own.
                            if (!muteFrame)
                            {
                                startPlayback(0);
                            }
                            if (playbackStarted)
                            {
                                // The first played slot flushes anything buffered in the track,
                                // except on the model380 variant.
                                if (firstFrame)
                                {
                                    firstFrame = false;
                                    if (!Main.model380)
                                    {
                                        audioTrack.flush();
                                    }
                                }
                                try
                                {
                                    Main.p2pTicks = 0;
                                    // Incoming audio keeps the call and scan timers alive:
                                    // p2pTicks returns to 0, a running call timer returns to 1,
                                    // and an active scan returns to its default target.
                                    if (Main.p2pCallTicks > 0)
                                    {
                                        Main.p2pCallTicks = 1;
                                    }
                                    if (Main.scanIndex > 0)
                                    {
                                        Main.scanIndex = Main.defaultScanTarget;
                                    }
                                    playbackHold = 0;
                                    if (Main.p2pCallTicks > 0 && Main.holdIssiAudio && !Main.bnnAccepted)
                                    {
                                        playbackHold = 5;
                                    }
                                    // A muted caller or a held call skips filtering, scaling,
                                    // writing and the level meter, though the ring index still
                                    // advances.
                                    if (!Main.mutedCaller && playbackHold == 0)
                                    {
                                        if (Main.playBiquad)
                                        {
                                            applyFilter(frameQueue[frameIndex]);
                                        }
                                        // Attenuation applies only to the plain hyt variant, where
                                        // model380, qqtDevice and model550 are all clear.
                                        if (Main.hytDevice && !Main.model380 && !Main.qqtDevice && !Main.model550)
                                        {
                                            short[] samples = frameQueue[frameIndex];
                                            attenuate(samples, samples.length);
                                        }
                                        // Writes exactly one 160-sample frame, 20 ms at 8000 Hz.
                                        if (!muteFrame)
                                        {
                                            audioTrack.write(frameQueue[frameIndex], 0, 160);
                                        }
                                        // A played voice slot abandons any partly collected CAD
                                        // message.
                                        cadSegment = 0;
                                        muteFrame = false;
                                        // The meter reads the frame 8 slots behind the current
                                        // one. Until frameIndex passes 8, the meter shows 0.
                                        int levelIndex = frameIndex;
                                        if (levelIndex > 8)
                                        {
                                            levelIndex -= 8;
                                            int level = averageLevel(frameQueue[levelIndex]);
                                            // The level maps to a meter value by range, for
                                            // example 800 gives 18 and 3000 gives 32. Values of
                                            // exactly 300, 600, 1000, 1700 or 2600 fall in no
                                            // range and leave the meter unchanged.
                                            if (level < 300)
                                            {
                                                AudioRecorderThread.vuLevel = 0;
                                            }
                                            if (level > 300 && level < 600)
                                            {
                                                AudioRecorderThread.vuLevel = 9;
                                            }
                                            if (level > 600 && level < 1000)
                                            {
                                                AudioRecorderThread.vuLevel = 18;
                                            }
                                            if (level > 1000 && level < 1700)
                                            {
                                                AudioRecorderThread.vuLevel = 28;
                                            }
                                            if (level > 1700 && level < 2600)
                                            {
                                                AudioRecorderThread.vuLevel = 30;
                                            }
                                            if (level > 2600)
                                            {
                                                AudioRecorderThread.vuLevel = 32;
                                            }
                                        }
                                        else
                                        {
                                            AudioRecorderThread.vuLevel = 0;
                                        }
                                    }
                                }
                                catch (Exception ex)
                                {
                                }
                                // The ring wraps after row 1200, so rows 0 to 1200 are reused in
                                // turn.
                                if (++frameIndex > 1200)
                                {
                                    frameIndex = 0;
                                }
                                frameCounter++;
                                framesPlayed++;
                                if (muteFrame)
                                {
                                    muteFrame = false;
                                }
                            }
                            // After every slot, whether played or not, these fields return to 0
                            // and the mute ends, so a start, end or name marker mutes only the
                            // slot it arrives in.
                            replayFrames = 0;
                            queueState = 0;
                            if (muteFrame)
                            {
                                muteFrame = false;
                            }
                        }
                        // play() is called after every packet while playback is on; any failure is
                        // ignored so that one bad call does not stop reception.
                        if (playbackStarted)
                        {
                            try
                            {
                                audioTrack.play();
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        // Marks that an audio packet was processed, which allows the next all-zero
                        // marker packet to be treated as the end of the transmission.
                        Main.playState = 20;
                    }
                    continue;
                }
                try
                {
                    // Waits 100 ms between connection checks while the socket is missing or
                    // connectState is non-zero.
                    Thread.sleep(100L);
                }
                catch (InterruptedException interruptedexception)
                {
                    interruptedexception.printStackTrace();
                }
            }
        }
    }
}
