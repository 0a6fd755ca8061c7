package app.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

/**
 * Acquires the wake lock and sets the hard key state, or resets the sensor
 * counter while the sensor is still.
 */
public final class PowerWakeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Either wakes up or, while the sensor is still, only resets the counter.
        try {
            if (!Main.stillDetected) {
                Main.bringToFront();
                Main.wakeLock.acquire(30000L);
                Main.hardKeyState = 400;
            } else {
                Main.sensorCounter = 55;
            }
        } catch (Exception e) {
            Main.bringToFront();
            Main.wakeLock.acquire(30000L);
            Main.hardKeyState = 400;
        }
        // Result code and abort only apply to ordered broadcasts.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
            abortBroadcast();
        }
    }
}
