/*
 * Stores the current wall-clock time in milliseconds into the shared Main.dmrToggleTime, which
 * ClearTimestampReceiver sets back to 0. Ordered broadcasts are then consumed with RESULT_OK, even
 * if the assignment threw.
 */
package app.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

/**
 * Stores the current time in {@code dmrToggleTime}.
 */
public final class TimestampReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            Main.dmrToggleTime = System.currentTimeMillis();
        } catch (Exception e) {
            // ignored
        }
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
            abortBroadcast();
        }
    }
}
