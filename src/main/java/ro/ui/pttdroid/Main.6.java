package ro.ui.pttdroid;

import android.app.Activity;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import audio.SoundPlayer;

import kotlinx.coroutines.internal.i_2;

import prefs.PrefsProvider;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.PrimaryServerProbe;
import app.bluetooth.rx.ServerConnector;
import app.bluetooth.rx.StreamClient;
import app.bluetooth.rx.TerminalTask;

import w2.EventHub;

/**
 * Activity driving push-to-talk from hardware keys. Nearly all state is static, so it outlives any
 * single Activity instance and lasts as long as the process.
 */
public class Main
extends Activity
implements View.OnTouchListener,
EventHub.ConnectionListener {
    public static LinearLayout videoLayout;
    public static TextView cadButton;
    public static TextView scanButton;
    public static SoundPlayer soundPlayer;
    public static boolean isActive = true;
    public static boolean defaultToastText = true;
    public static boolean hy380Flag;
    public static boolean inCall;
    public static boolean centerKeyMode;
    public static boolean alternateKeyMode;
    public static boolean buttonsEnabled;
    public static Main instance;
    public static PowerManager.WakeLock wakeLock2;
    public static boolean longPressFlag = false;
    public static int sequenceCount = 0;
    public static boolean busyLock = false;
    public static boolean inEmergencyMode = false;
    public static boolean inSosMode = false;
    public static boolean inPttLockMode = false;
    public static int lastKeyCode = 0;
    /**
     * Prefix for the position data sent when a stream stops. It is reset to this value after each
     * send.
     */
    public static String logBuffer = "meta ";
    public static String lastMessage = "";
    public static boolean videoMode = false;
    public static boolean dmrAvailable;
    public static boolean secondaryMode;
    public static boolean longPressHandled;
    public static boolean exitConfirmed2;
    public static boolean fallbackFlag;
    public static boolean commSettingsFlag;
    public static boolean panicActive;
    public static boolean emergencyAcked;
    public static boolean pendingUpdate;
    public static String savedText;
    public static String pendingText;
    public static String scanStatus;
    public static Boolean scanStatusEnabled;
    public static int errorCount;
    public static boolean sosKeyEnabled;
    public static int fnKeyState;
    public static boolean emergencyEnabled;
    public static boolean channelKeysEnabled;
    public static boolean channelDebug;
    public static final int ignoredKey;
    /**
     * 0-based position used for cycling and scanning. channelNumber holds the 1-based channel.
     */
    public static int channelIndex;
    public static int panicState;
    public static int keyChannel;
    public static int statusCode;
    public static int scanIndex;
    public static int channelNumber;
    public static boolean scanning;
    public static Double latitude;
    public static Double longitude;
    public static int hardKeyState;
    public static String currentGroup;
    public static boolean cadEnabled;
    public static boolean fnPressed;
    public static boolean atScene;
    public static boolean awaitingPttKey;
    public static boolean awaitingSosKey;
    public static int keyCodeAlt;
    public static int keyCodeMain;
    public static String channel1Name;
    public static String channel2Name;
    public static String channel3Name;
    public static String channel4Name;
    public static String channel5Name;
    public static String channel6Name;
    public static String channel7Name;
    public static String channel8Name;
    public static String channel9Name;
    public static String channel10Name;
    public static String scanGroup11;
    public static String scanGroup12;
    public static String scanGroup13;
    public static String scanGroup14;
    public static String scanGroup15;
    public static String scanGroup16;
    public static String scanGroup17;
    public static String scanGroup18;
    public static boolean mutedPtt;
    public ComponentName componentName;
    public TextView headerText;
    public TextView statusText;
    public TextView cadsButton;
    public CameraManager cameraManager;
    public PrimaryServerProbe serverProbe;
    public TerminalTask terminalTask;
    public int delayMillis = 1000;
    public TerminalTask statusTask = null;
    public final byte markerByte;
    public final byte separatorByte;
    public String lastInput;

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Recorded before any filtering, so even keys swallowed by the checks below are
        // remembered.
        lastKeyCode = keyCode;

        if (keyCode == KeyEvent.KEYCODE_CALL && centerKeyMode) {
            // startTracking is what lets onKeyLongPress fire for this key. Any key that needs a
            // long-press action must be tracked in onKeyDown.
            event.startTracking();
            return true;
        }

        if (keyCode == 303 && alternateKeyMode) {
            hardKeyState++;
            return true;
        }

        if (alternateKeyMode) {
            if (keyCode == 289) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_POWER) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DEL && inPttLockMode) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU && inCall) {
            event.startTracking();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CALL && inPttLockMode) {
            event.startTracking();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && (busyLock || inEmergencyMode || dmrAvailable || inSosMode)) {
            Log.e("BTRX", "TRACKING CH 04");
            event.startTracking();
            return true;
        }

        if ((exitConfirmed2) && (inCall || busyLock || inEmergencyMode || dmrAvailable || inSosMode)) {
            return true;
        }

        if ((commSettingsFlag && (keyCode == KeyEvent.KEYCODE_BACK))) {
            return true;
        }

        // Each 133 press flips fallbackFlag. When it becomes true, touch input is blocked and a
        // stream starts. When it becomes false, touch is restored and the stream is stopped.
        if (commSettingsFlag && (keyCode == 133)) {

            fallbackFlag = (fallbackFlag == false);

            if (fallbackFlag == true) {

                if (videoMode) {
                    (wakeLock2).acquire(30000L);
                }
                if (videoMode) {
                    (wakeLock2).acquire(30000L);
                }

                try {
                    // Touch is blocked before the network check. If network has 3 characters or
                    // fewer, the key returns with touch still blocked and fallbackFlag true, and
                    // only the next 133 press clears them.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    soundPlayer.play(aacnet.eu.Broadnet.R.raw.pttalt);

                    if ((CommSettings.network.length()) <= 3) {
                        return true;
                    }

                    if (videoMode) {
                        startStream(this, CommSettings.network + "showvideo");

                        if (videoLayout != null) {
                            try {
                                videoLayout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }

                        return true;

                    } else {

                        startStream(this, CommSettings.network);

                        if (videoLayout != null) {
                            videoLayout.setVisibility(View.GONE);
                        }
                        return true;
                    }

                } catch (Exception e) {

                    // A failure while starting still consumes the key, and fallbackFlag stays
                    // flipped.
                    return true;
                }

            } else {

                try {
                    soundPlayer.play(aacnet.eu.Broadnet.R.raw.error);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    // The position is appended and sent before "stop". The buffer then goes back
                    // to "meta " so the next session carries only that prefix. A null coordinate
                    // is written as "null".
                    logBuffer = logBuffer + "lat:" + latitude + "\r\n" + "lon:" + longitude + "\r\n";
                    StreamClient.send(instance, logBuffer);
                    logBuffer = "meta ";
                    StreamClient.send(instance, "stop");

                    if (videoLayout != null && videoMode) {
                        try {
                            videoLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }

                    return true;

                } catch (Exception e) {

                    return true;
                }
            }

        }

        if (dmrAvailable && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == 287)) {
            return true;
        }

        if (inCall && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }

        if (isActive) {
            if (defaultToastText) {
                if (keyCode == 134) {
                    fnKeyState = 1;
                    return true;
                }

                if (keyCode == 135) {
                    fnKeyState = 2;
                    return true;
                }

                if (keyCode == 133) {

                    if (cadEnabled) {
                        cad(null);
                    } else {
                        refreshStatusButton();
                    }

                    return true;
                }
            }
        }

        // Direct channel keys: 132, 133 and 134 select channels 1 to 3. Key 133 reaches this point
        // only when neither the stream toggle nor the status-button branch took it.
        if (keyCode == 132 && channelKeysEnabled) {
            channelNumber = 1;

            if (channelDebug) {
                i_2.n(new StringBuilder("Channel 1, "), channel1Name, " connecting");
            }

            return true;
        }

        if (keyCode == 133 && channelKeysEnabled) {

            if (channelDebug) {
                i_2.n(new StringBuilder("Channel 2, "), channel2Name, " connecting");
            }

            channelNumber = 2;
            return true;
        }

        if (keyCode == 134 && channelKeysEnabled) {

            if (channelDebug) {
                i_2.n(new StringBuilder("Channel 3, "), channel3Name, " connecting");
            }

            channelNumber = 3;
            return true;
        }

        // Consuming 131 here means it is never tracked, so the scan long press is unavailable
        // while channel keys are enabled.
        if (keyCode == 131 && channelKeysEnabled) {
            return true;
        }

        // One-shot capture of the SOS key. The flag is cleared first, so 18 cancels the capture
        // without saving. Any other key is saved under "soskeycode" and kept in keyCodeMain.
        if (awaitingSosKey) {
            awaitingSosKey = false;

            if (keyCode == 18) {
                return true;
            }

            SharedPreferences.Editor wipdic = PrefsProvider.get(instance).edit();
            wipdic.putInt("soskeycode", keyCode);
            wipdic.apply();

            keyCodeMain = keyCode;
            soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);

            return true;
        }

        // Checked after the capture, so pressing the current SOS key while capturing saves it
        // again instead of counting a press.
        if (keyCode == keyCodeMain && sosKeyEnabled) {
            hardKeyState++;
            return true;
        }

        // Only keys equal to ignoredKey or 231 skip this block. Every other key returns inside it,
        // so the channel-cycle code after the block runs only for those two codes.
        if (keyCode != ignoredKey && keyCode != 231) {

            Log.v("BTRX", "Keycode :" + keyCode);

            if (inCall && keyCode == 140) {
                sequenceCount++;
            }

            // Same one-shot capture for the PTT key ("pttkeycode", keyCodeAlt). It runs before the
            // keyCodeAlt check so the current PTT key can be captured again.
            if (awaitingPttKey) {
                awaitingPttKey = false;

                if (keyCode == 18) {
                    return true;
                }

                final SharedPreferences.Editor wipdic2 = PrefsProvider.get(instance).edit();

                wipdic2.putInt("pttkeycode", keyCode);

                wipdic2.apply();

                keyCodeAlt = keyCode;

                soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);

                return true;
            }

            if (keyCode == 142 && isActive && !defaultToastText && !hy380Flag) {

                fnPressed = true;

                return true;
            }

            if (keyCode == keyCodeAlt) {
                fnPressed = true;
                return true;
            }

            if (keyCode == 131 && isActive && !defaultToastText) {
                event.startTracking();
                return true;
            }

            // Keys 7 to 17 and CALL are only tracked here. Their actions run in onKeyLongPress, so
            // a short press does nothing.
            if (keyCode == 8) {
                event.startTracking();
                return true;
            }

            if (keyCode == 9) {
                event.startTracking();
                return true;
            }

            if (keyCode == 10) {
                event.startTracking();
                return true;
            }

            if (keyCode == 11) {
                event.startTracking();
                return true;
            }

            if (keyCode == 12) {
                event.startTracking();
                return true;
            }

            if (keyCode == 13) {
                event.startTracking();
                return true;
            }

            if (keyCode == 14) {
                event.startTracking();
                return true;
            }

            if (keyCode == 15) {
                event.startTracking();
                return true;
            }

            if (keyCode == 16) {
                event.startTracking();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_CALL) {
                event.startTracking();
                return true;
            }

            if (keyCode == 7) {
                event.startTracking();
                return true;
            }

            if (keyCode == 17) {
                event.startTracking();
                return true;
            }

            // Back moves the task to the background instead of finishing the activity, except
            // during a call. The key is consumed either way.
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                if (!inCall) {
                    moveTaskToBack(true);
                }

                return true;
            }

            return super.onKeyDown(keyCode, event);
        }

        // Channel-cycle key: step to the next channel, wrapping after the last configured one
        int lastChannel = channel1Name.length() > 2 ? 0 : 9;
        // lastChannel ends as the 0-based index of the highest channel whose name is longer than 2
        // characters, and gaps are not skipped. Example: names 1, 2 and 5 set gives 4, so the
        // cycle also visits unset channels 3 and 4. With no names set it stays 9. A null name
        // throws NullPointerException.
        if (channel2Name.length() > 2) {
            lastChannel = 1;
        }
        if (channel3Name.length() > 2) {
            lastChannel = 2;
        }
        if (channel4Name.length() > 2) {
            lastChannel = 3;
        }
        if (channel5Name.length() > 2) {
            lastChannel = 4;
        }
        if (channel6Name.length() > 2) {
            lastChannel = 5;
        }
        if (channel7Name.length() > 2) {
            lastChannel = 6;
        }
        if (channel8Name.length() > 2) {
            lastChannel = 7;
        }
        if (channel9Name.length() > 2) {
            lastChannel = 8;
        }
        if (channel10Name.length() > 2) {
            lastChannel = 9;
        }

        // Any index past lastChannel wraps to 0, including the higher values set when scanning
        // starts (up to 26). Example: lastChannel 2 and channelIndex 2 gives 3, which wraps to 0,
        // so channel 1.
        if (++channelIndex > lastChannel) {
            channelIndex = 0;
        }

        // channelNumber is always channelIndex plus one.
        if (channelIndex == 0) {
            channelNumber = 1;
            if (channelDebug) {
                i_2.n(new StringBuilder("Channel 1, "), channel1Name, " connecting");
            }
        }

        if (channelIndex == 1) {
            channelNumber = 2;
            if (channelDebug) {
                i_2.n(new StringBuilder("Channel 2, "), channel2Name, " connecting");
            }
        }

        if (channelIndex == 2) {
            channelNumber = 3;
            if (channelDebug) {
                i_2.n(new StringBuilder("Channel 3, "), channel3Name, " connecting");
            }
        }

        if (channelIndex == 3) {
            channelNumber = 4;
            if (channelDebug) {
                i_2.n(new StringBuilder("Channel 4, "), channel4Name, " connecting");
            }
        }

        if (channelIndex == 4) {
            channelNumber = 5;
            if (channelDebug) {
                i_2.n(new StringBuilder("Channel 5, "), channel5Name, " connecting");
            }
        }

        if (channelIndex == 5) {
            channelNumber = 6;
            if (channelDebug) {
                i_2.n(new StringBuilder("Channel 6, "), channel6Name, " connecting");
            }
        }

        if (channelIndex == 6) {
            channelNumber = 7;
            if (channelDebug) {
                i_2.n(new StringBuilder("Channel 7, "), channel7Name, " connecting");
            }
        }

        if (channelIndex == 7) {
            channelNumber = 8;
            if (channelDebug) {
                i_2.n(new StringBuilder("Channel 8, "), channel8Name, " connecting");
            }
        }

        if (channelIndex == 8) {
            channelNumber = 9;
            if (channelDebug) {
                i_2.n(new StringBuilder("Channel 9, "), channel9Name, " connecting");
            }
        }

        if (channelIndex == 9) {
            channelNumber = 10;
            if (channelDebug) {
                i_2.n(new StringBuilder("Channel 10, "), channel10Name, " connecting");
            }
        }

        soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
        return true;
    }

    @Override
    public final boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
        if ((dmrAvailable) && (keyCode == 287)) {
            return true;
        }

        if ((keyCode == KeyEvent.KEYCODE_MENU) && (inCall)) {
            longPressFlag = !longPressFlag;
            longPressHandled = true;
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CALL && inPttLockMode) {
            longPressFlag = !longPressFlag;
            longPressHandled = true;
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CALL && centerKeyMode) {
            longPressFlag = !longPressFlag;
            longPressHandled = true;
            return true;
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (busyLock || inEmergencyMode || dmrAvailable || inSosMode)) {
            longPressFlag = !longPressFlag;
            longPressHandled = true;
            return true;
        }

        // Long-pressing 131 toggles talkgroup scanning, and errorCount is reset on every toggle.
        if (keyCode == 131 && isActive && !defaultToastText) {

            soundPlayer.play(aacnet.eu.Broadnet.R.raw.error);

            errorCount = 0;

            // A scan position left while not scanning is cleared without restoring a channel.
            if (!scanning && scanIndex > 0) {

                scanIndex = -1;
                i_2.k(instance, "SCAN TALKGROUPS OFF", 0, 17, 0, 0);

                if (scanStatusEnabled) {
                    scanStatus = "Scan off";
                }

                if (buttonsEnabled) {
                    scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
                } else {
                    scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                }

                return true;

            } else if (scanning) {

                i_2.k(instance, "SCAN TALKGROUPS OFF", 0, 17, 0, 0);

                if (scanStatusEnabled) {
                    scanStatus = "Scan off";
                }

                if (buttonsEnabled) {
                    scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
                } else {
                    scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                }

                scanIndex = -1;
                scanning = false;

                // Restores the channel saved when the scan began, as the stored index plus 1.
                // Missing (default 99) or any value of 90 or more gives channel 1. Example: saved
                // 4 gives channel 5, and saved 26 gives channel 27.
                final int prevCh = PrefsProvider.get(instance).getInt("scanresume1", 99);

                if (prevCh < 90) {
                    channelNumber = prevCh + 1;
                } else {
                    channelNumber = 1;
                }

                return true;
            }

            scanning = true;
            i_2.k(instance, "SCAN TALKGROUPS ACTIVE", 0, 17, 0, 0);

            if (scanStatusEnabled) {
                scanStatus = "Scan active";
            }

            scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus2);

            // Later matches override earlier ones, so the last entry containing currentGroup wins.
            // contains() matches substrings, so an empty currentGroup matches every entry and ends
            // at 17. currentGroup and every entry must be non-null.
            channelIndex = 0;

            if (channel1Name.contains(currentGroup)) {
                channelIndex = 0;
            }

            if (channel2Name.contains(currentGroup)) {
                channelIndex = 1;
            }

            if (channel3Name.contains(currentGroup)) {
                channelIndex = 2;
            }

            if (channel4Name.contains(currentGroup)) {
                channelIndex = 3;
            }

            if (channel5Name.contains(currentGroup)) {
                channelIndex = 4;
            }

            if (channel6Name.contains(currentGroup)) {
                channelIndex = 5;
            }

            if (channel7Name.contains(currentGroup)) {
                channelIndex = 6;
            }

            if (channel8Name.contains(currentGroup)) {
                channelIndex = 7;
            }

            if (channel9Name.contains(currentGroup)) {
                channelIndex = 8;
            }

            if (channel10Name.contains(currentGroup)) {
                channelIndex = 9;
            }

            if (scanGroup11.contains(currentGroup)) {
                channelIndex = 10;
            }

            if (scanGroup12.contains(currentGroup)) {
                channelIndex = 11;
            }

            if (scanGroup13.contains(currentGroup)) {
                channelIndex = 12;
            }

            if (scanGroup14.contains(currentGroup)) {
                channelIndex = 13;
            }

            if (scanGroup15.contains(currentGroup)) {
                channelIndex = 14;
            }

            if (scanGroup16.contains(currentGroup)) {
                channelIndex = 15;
            }

            if (scanGroup17.contains(currentGroup)) {
                channelIndex = 16;
            }

            if (scanGroup18.contains(currentGroup)) {
                channelIndex = 17;
            }

            // These exact names, and any group with "p@" but no "*", override the list matches
            // with indexes past the list. They are saved the same way for the restore.
            if (currentGroup.equalsIgnoreCase("Ukemgdisp")) {
                channelIndex = 19;
            }

            if (currentGroup.equalsIgnoreCase("Ukemg1")) {
                channelIndex = 20;
            }

            if (currentGroup.equalsIgnoreCase("Ukemg2")) {
                channelIndex = 21;
            }

            if (currentGroup.equalsIgnoreCase("Ukemgecho")) {
                channelIndex = 22;
            }

            if (currentGroup.contains("p@") && !currentGroup.contains("*")) {
                channelIndex = 26;
            }

            // Saved before the message is sent, so stopping the scan can return to this channel.
            final SharedPreferences.Editor wipdic = PrefsProvider.get(instance).edit();
            wipdic.putInt("scanresume1", channelIndex);
            wipdic.apply();

            ServerConnector.sendMessage(".area *sbcp@\r\n");
            return true;
        }

        if (keyCode == 8) {
            grp(null);
            return true;
        }

        if (keyCode == 9) {
            cads(null);
            return true;
        }

        if (keyCode == 10) {
            Rpt(null);
            return true;
        }

        if (keyCode == 11) {
            cht(null);
            return true;
        }

        if (keyCode == 12) {
            cha(null);
            return true;
        }

        if (keyCode == 13) {
            cad(null);
            return true;
        }

        if (keyCode == 14) {
            Toast.makeText(instance, "At Scene", Toast.LENGTH_SHORT).show();

            mutedPtt = false;

            atScene = true;
            clearStatus();

            statusCode = 5;

            cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
            cadButton.setText("ASN");

            // A new TerminalTask is started on every status change, and statusTask keeps only the
            // latest one.
            statusTask = new TerminalTask(0);
            statusTask.start();

            updateButtonAlphas(1);

            return true;
        }

        if (keyCode == 15) {
            Toast.makeText(instance, "Available", Toast.LENGTH_SHORT).show();

            clearStatus();

            panicActive = false;
            emergencyAcked = false;

            // The sound, alert and Cads button reset happen only if panic was active. The panic
            // flags are cleared either way.
            if (panicState != 0) {
                soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
                showAlert("PANIC", "PANIC CANCELLED!");
                cadsButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                cadsButton.setText("Cads");
                panicState = 0;
            }

            statusCode = 0;

            cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
            cadButton.setText("AVL");

            statusTask = new TerminalTask(0);
            statusTask.start();

            updateButtonAlphas(1);

            return true;
        }

        if (keyCode == 16) {
            toggleMute();
            return true;
        }

        // Reached only when neither PTT lock mode nor center key mode took the CALL long press
        // above.
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            refreshStatusButton();
            return true;
        }

        if (keyCode == 7) {
            refreshStatusButton();
            return true;
        }

        // Requires emergencyEnabled, otherwise the default handler runs. It sets channel 20
        // directly and leaves channelIndex unchanged.
        if (keyCode == 17 && emergencyEnabled) {
            keyChannel = 0;
            channelNumber = 20;
            soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }
}
