/*
 * Copies the battery level and plug state from a battery broadcast into static fields on Main,
 * where other code reads them.
 */
package ro.ui.pttdroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Monitors battery and power status
 */
public final class BatteryReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Missing extras read as 0, so an intent without them records level 0 and plug state 0.
        int level = intent.getIntExtra("level", 0);
        int plugged = intent.getIntExtra("plugged", 0);
        int voltage = intent.getIntExtra("voltage", -1);
        Main.batteryLevel = level;
        Main.chargeState = plugged;
    }
}
