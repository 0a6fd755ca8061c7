package app.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

/**
 * Acquires the wake lock for 30 seconds and sets the function key state to 2.
 */
public final class WakeReceiverTwo extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Main.bringToFront();
        Main.wakeLock.acquire(30000L);
        Main.fnKeyState = 2;
        // Result code and abort only apply to ordered broadcasts.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
            abortBroadcast();
        }
    }
}
