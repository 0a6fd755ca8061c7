/*
 * Flips Main.longPressFlag and sets lockTogglePending on each broadcast, so two deliveries restore
 * the original flag while the pending flag stays true. Ordered broadcasts are then consumed with
 * RESULT_OK, even if the update threw.
 */
package app.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

/**
 * Toggles {@code longPressFlag} and sets {@code lockTogglePending}.
 */
public final class ToggleReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            Main.longPressFlag = !Main.longPressFlag;
            Main.lockTogglePending = true;
        } catch (Exception e) {
            // ignored
        }
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
            abortBroadcast();
        }
    }
}
