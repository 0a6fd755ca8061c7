/*
 * Turns incoming broadcasts into changes to static flags on Main; each instance gets one behaviour
 * from the type passed at construction. Types 0, 2, 7 and 8 set the press or release flag
 * unconditionally, types 3 and 4 set them only while DMR is available and ready, and type 1 calls
 * toggleScan. Type 5 reads a key code and direction, type 6 reads a channel index, and any other
 * type reads a response code. Flags are only ever set to true here, never cleared.
 */
package app.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import ro.ui.pttdroid.Main;

/**
 * Handles several key broadcasts; the behaviour is selected by the {@code type}
 * constructor argument.
 *
 * Every path ends by aborting the ordered broadcast (when it is one).
 */
public final class KeyEventReceiver extends BroadcastReceiver {

    /**
     * Fixed for each instance; the values 0 through 8 have their own branches and every other
     * value falls through to the response-code handling in default.
     */
    public final int type;

    public KeyEventReceiver(int type) {
        this.type = type;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (type) {
            case 0:
                // No extras are read, so any broadcast delivered to a type-0 instance counts as a
                // press.
                Main.pttPressed = true;
                // The result code is RESULT_OK; aborting keeps lower-priority receivers from seeing
                // the broadcast, and both apply only when it is ordered.
                if (isOrderedBroadcast()) {
                    setResultCode(Activity.RESULT_OK);
                    abortBroadcast();
                }
                break;

            case 1:
                // Delegates entirely to Main.toggleScan and sets no flag here.
                Main.toggleScan();
                if (isOrderedBroadcast()) {
                    setResultCode(Activity.RESULT_OK);
                    abortBroadcast();
                }
                break;

            case 2:
                // Release counterpart of type 0; again no extras are read.
                Main.pttReleased = true;
                if (isOrderedBroadcast()) {
                    setResultCode(Activity.RESULT_OK);
                    abortBroadcast();
                }
                break;

            case 3:
                // Unlike type 0, the flag is set only while both dmrAvailable and dmrReady hold;
                // otherwise the broadcast is still consumed.
                if (Main.dmrAvailable && Main.dmrReady) {
                    Main.pttPressed = true;
                }
                if (isOrderedBroadcast()) {
                    setResultCode(Activity.RESULT_OK);
                    abortBroadcast();
                }
                break;

            case 4:
                // Same gating as type 3, applied to pttReleased.
                if (Main.dmrAvailable && Main.dmrReady) {
                    Main.pttReleased = true;
                }
                if (isOrderedBroadcast()) {
                    setResultCode(Activity.RESULT_OK);
                    abortBroadcast();
                }
                break;

            case 5: {
                // Raise the F10, F9 and camera key flags on key-down when enabled.
                int keyCode = intent.getIntExtra("keyCode", 0);
                // Missing extras read as key code 0 and key-up, which match none of the checks
                // below, so such a broadcast is only logged and consumed.
                boolean isDown = intent.getBooleanExtra("down", false);

                if (keyCode == KeyEvent.KEYCODE_F9) {
                    // F9 gets one more log line before the general one, for both key-down and
                    // key-up.
                    Log.v("BTRX", "F9 " + isDown);
                }
                Log.v("BTRX", "COM KEY " + keyCode + " " + isDown);
                // Only key-down events count, and only while commSettingsFlag is set; key-up
                // events leave every flag unchanged.
                if (Main.commSettingsFlag && keyCode == KeyEvent.KEYCODE_F10 && isDown) {
                    Main.infoKeyFirst = true;
                }
                if (Main.commSettingsFlag && keyCode == KeyEvent.KEYCODE_F9 && isDown) {
                    Main.infoKeySecond = true;
                }
                if (Main.commSettingsFlag && keyCode == KeyEvent.KEYCODE_CAMERA && isDown) {
                    Main.cameraKeyPressed = true;
                }
                if (isOrderedBroadcast()) {
                    setResultCode(Activity.RESULT_OK);
                    abortBroadcast();
                }
                break;
            }

            case 6: {
                // Map a 1..16 index to a channel; 15 and 16 map to channels 23 and 20.
                int frequencyNum = intent.getIntExtra("frequencyNum", 0);
                // A missing extra reads as 0, so zero or negative values leave channelRequest and
                // channelChanged untouched.
                if (frequencyNum > 0) {
                    if (frequencyNum == 1) {
                        Main.channelRequest = 1;
                    }
                    if (frequencyNum == 2) {
                        Main.channelRequest = 2;
                    }
                    if (frequencyNum == 3) {
                        Main.channelRequest = 3;
                    }
                    if (frequencyNum == 4) {
                        Main.channelRequest = 4;
                    }
                    if (frequencyNum == 5) {
                        Main.channelRequest = 5;
                    }
                    if (frequencyNum == 6) {
                        Main.channelRequest = 6;
                    }
                    if (frequencyNum == 7) {
                        Main.channelRequest = 7;
                    }
                    if (frequencyNum == 8) {
                        Main.channelRequest = 8;
                    }
                    if (frequencyNum == 9) {
                        Main.channelRequest = 9;
                    }
                    if (frequencyNum == 10) {
                        Main.channelRequest = 10;
                    }
                    if (frequencyNum == 11) {
                        Main.channelRequest = 11;
                    }
                    if (frequencyNum == 12) {
                        Main.channelRequest = 12;
                    }
                    if (frequencyNum == 13) {
                        Main.channelRequest = 13;
                    }
                    if (frequencyNum == 14) {
                        Main.channelRequest = 14;
                    }
                    if (frequencyNum == 15) {
                        Main.channelRequest = 23;
                    }
                    if (frequencyNum == 16) {
                        Main.channelRequest = 20;
                    }
                    // Set for any positive index, including values above 16 that match no mapping;
                    // in that case channelRequest keeps its previous value but the changed and
                    // announce flags are still raised.
                    Main.announceChannel = Main.channelChanged = true;
                }
                if (isOrderedBroadcast()) {
                    setResultCode(Activity.RESULT_OK);
                    abortBroadcast();
                }
                break;
            }

            case 7:
                // Same effect as type 0, plus an error-level log line.
                Log.e("BTRX", "kodiak triggered");
                Main.pttPressed = true;
                if (isOrderedBroadcast()) {
                    setResultCode(Activity.RESULT_OK);
                    abortBroadcast();
                }
                break;

            case 8:
                // Same effect as type 2, with the same log line as type 7.
                Log.e("BTRX", "kodiak triggered");
                Main.pttReleased = true;
                if (isOrderedBroadcast()) {
                    setResultCode(Activity.RESULT_OK);
                    abortBroadcast();
                }
                break;

            default: {
                // Response codes 3 and 4 set the same flags as types 0 and 2 when enabled.
                try {
                    // A missing extra reads as -1, which matches neither code, so only the
                    // ordered-broadcast handling runs.
                    int keyResponse = intent.getIntExtra("com.android.extra.RESPONSE_DATA", -1);
                    if (keyResponse == 3 && Main.keyResponseEnabled) {
                        Main.pttPressed = true;
                    }
                    if (keyResponse == 4 && Main.keyResponseEnabled) {
                        Main.pttReleased = true;
                    }
                    // This sits inside the try, so an exception thrown earlier in the block also
                    // skips consuming the broadcast.
                    if (isOrderedBroadcast()) {
                        setResultCode(Activity.RESULT_OK);
                        abortBroadcast();
                    }
                } catch (Exception e) {
                    // ignore
                }
                break;
            }
        }
    }
}
