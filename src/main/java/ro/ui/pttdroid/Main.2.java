package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import kotlinx.coroutines.internal.i_2;

import sound.SoundPlayer;
import prefs.PrefsProvider;
import ro.ui.pttdroid.settings.CommSettings;

import connection.ConnectionMonitor;
import app.bluetooth.rx.AudioRecorderThread;
import app.bluetooth.rx.BluetoothRxThread;
import app.bluetooth.rx.PrimaryServerProbe;
import app.bluetooth.rx.ServerConnector;
import app.bluetooth.rx.TerminalTask;

/**
 * Activity whose push-to-talk and scan state lives in static fields, so it is shared by every
 * caller of the static methods.
 */
public class Main extends Activity implements View.OnTouchListener, ConnectionMonitor.ConnectionListener {

    public static TextView scanButton;
    public static AudioRecorderThread controller;
    public static SoundPlayer soundPlayer;
    public static boolean buttonsEnabled;
    public static Main instance;
    public static boolean sepuraMode = false;
    public static boolean busy2 = false;
    public static boolean issiPending;
    public static String lastStatus;
    public static String lastInfo;
    public static int issiIndex;
    public static boolean altPttMode;
    public static String scanStatus;
    public static Boolean scanStatusEnabled;
    public static int errorCount;
    public static int channelIndex;
    public static int scanIndex;
    public static int channelNumber;
    public static boolean scanning;
    public static String currentGroup;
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
    public static int cooldownTicks;
    public static boolean transmitting;

    public TextView statusView;
    public TextView infoView;
    public CameraManager cameraManager;
    public PrimaryServerProbe serverProbe;
    public int rxFrequency = 458825000;
    public int mode = 2;
    public int delayMs = 1000;
    public TerminalTask activeThread = null;
    public final byte keyCodeA;
    public final byte keyByte;
    public boolean busy;

    // ---------------------------------------------------------------------------
    // Talkgroup Scan Button
    // ---------------------------------------------------------------------------

    /**
     * Toggles talkgroup scanning, or clears a pending ISSI resume if one is stored.
     */
    public static void toggleScan() {
        // toggleScan reads preferences through the static instance, which must already be set
        // before this is called.
        SharedPreferences scanPref = PrefsProvider.getPreferences(instance);
        // 99 means no ISSI resume slot is stored. Any other value is cleared first, and the scan
        // toggle is skipped for this press.
        int j = scanPref.getInt("issiresume1", 99);

        if (j != 99) {
            soundPlayer.play(R.raw.error);
            SharedPreferences.Editor scanEditor = scanPref.edit();
            scanEditor.putInt("issiresume1", 99);
            scanEditor.apply();
            issiIndex = 0;
            issiPending = false;
            // Slot 26 stands for a "p@" group rather than a numbered channel, so the area request
            // is sent again instead of picking a channel.
            if (j == 26) {
                ServerConnector.sendMessage(".area *sbcp@\r\n");
            } else if (j < 90) {
                // Stored slots are zero-based and channel numbers one-based: slot 4 gives channel
                // 5. Slots of 90 and above fall back to channel 1.
                channelNumber = j + 1;
            } else {
                channelNumber = 1;
            }
            return;
        }
        errorCount = 0;
        // A positive scanIndex while not scanning still counts as scan on, so this press only
        // switches it off and leaves channelNumber alone.
        if (!scanning && scanIndex > 0) {
            soundPlayer.play(R.raw.pttalt);
            scanIndex = -1;
            i_2.k(instance, "SCAN TALKGROUPS OFF", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

            if (scanStatusEnabled) {
                scanStatus = "Scan off";
            }

            if (buttonsEnabled) {
                scanButton.setBackgroundResource(R.drawable.mystatus3);
            } else {
                scanButton.setBackgroundResource(R.drawable.mybutton);
            }
            return;
        }
        if (scanning) {
            soundPlayer.play(R.raw.pttalt);
            i_2.k(instance, "SCAN TALKGROUPS OFF", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

            if (scanStatusEnabled) {
                scanStatus = "Scan off";
            }

            if (buttonsEnabled) {
                scanButton.setBackgroundResource(R.drawable.mystatus3);
            } else {
                scanButton.setBackgroundResource(R.drawable.mybutton);
            }
            scanIndex = -1;
            scanning = false;
            // Restores the channel saved when the scan started, using the same 99 rule and slot+1
            // mapping as the ISSI resume above.
            int j2 = scanPref.getInt("scanresume1", 99);
            if (j2 < 90) {
                channelNumber = j2 + 1;
            } else {
                channelNumber = 1;
            }
            return;
        }
        soundPlayer.play(R.raw.error);
        scanning = true;
        i_2.k(instance, "SCAN TALKGROUPS ACTIVE", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

        if (scanStatusEnabled) {
            scanStatus = "Scan active";
        }

        scanButton.setBackgroundResource(R.drawable.mystatus2);
        // Every test below runs, so the last match wins. A group found in several names gets the
        // highest index, and the order of these checks decides the slot.
        channelIndex = 0;
        // The name fields hold the group as a substring, not an exact match.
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

        // These four names are matched exactly, ignoring case, and override any substring match
        // above.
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

        // A "p@" group without "*" maps to slot 26, the slot the ISSI resume branch treats
        // specially.
        if (currentGroup.contains("p@") && !currentGroup.contains("*")) {
            channelIndex = 26;
        }
        // Saved so that stopping the scan can return to the group that was active when it began.
        SharedPreferences.Editor scanEditor2 = scanPref.edit();
        scanEditor2.putInt("scanresume1", channelIndex);
        scanEditor2.apply();
        ServerConnector.sendMessage(".area *sbcp@\r\n");
    }


    // ---------------------------------------------------------------------------
    // Push-to-Talk Handling
    // ---------------------------------------------------------------------------

    /**
     * Starts a transmission when none is active; otherwise ends the current one.
     */
    public final void onPlayPause() {
        Log.v("BTRX", "Play / Pause button PRESS");
        if (!transmitting) {
            if (BluetoothRxThread.userLines < 1 || currentGroup.contains("Rxonly")) {
                showToast("Error", "No users in area: Not sending!");
                soundPlayer.play(R.raw.error);

                // With "Samplehid" in the broadcast address, the error tone plays but transmission
                // still goes ahead.
                if (!CommSettings.broadcastAddress.contains("Samplehid")) {
                    return;
                }
            }
            // Set before the tx state check, so a state of 2 goes through the release path below
            // and starts the cooldown.
            transmitting = true;


            if (getTxState() != 2) {

                if (!mutedPtt) {
                    if (sepuraMode) {
                        soundPlayer.play(R.raw.sepurapttpressed);

                    } else if (altPttMode) {
                        soundPlayer.play(R.raw.pttalt);
                    } else {
                        soundPlayer.play(R.raw.ptt);
                    }
                }

                // Gives the PTT tone 90 ms before the start of transmission is sent. If the sleep
                // is interrupted, sending goes ahead at once.
                try {
                    Thread.sleep(90);
                } catch (InterruptedException e) {
                }

                // Set before sendSot, so it is already in place when the start of transmission
                // goes out.
                AudioRecorderThread.idCountdown = 1;
                controller.sendSot();
                setTxState(1);
            } else {
                if (transmitting) {
                    transmitting = false;
                    // A release always arms a cooldown of 8 ticks.
                    cooldownTicks = 8;
                }
            }
        } else {
            if (transmitting) {
                transmitting = false;
                cooldownTicks = 8;
            }
        }

    }


}
