/*
 * Zeroes the shared Main.dmrToggleTime on every broadcast, then consumes ordered broadcasts with
 * RESULT_OK so receivers of lower priority do not see them.
 */
package app.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

/**
 * Resets {@code dmrToggleTime} to 0.
 */
public final class ClearTimestampReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // Any exception here is swallowed, so the broadcast is still consumed.
            Main.dmrToggleTime = 0L;
        } catch (Exception e) {
            // ignored
        }
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
            abortBroadcast();
        }
    }
}
