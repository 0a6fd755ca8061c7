/*
 * Sets Main.pttPressed whenever it fires, whatever the intent holds, then consumes ordered
 * broadcasts with RESULT_OK so receivers of lower priority do not see them.
 */
package app.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

/**
 * Sets {@code pttPressed}; no extras are read.
 */
public final class SetFnPressedReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Main.pttPressed = true;
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
            abortBroadcast();
        }
    }
}
