/*
 * Receives the broadcast sent after the device connects to a suggested Wi-Fi network; onReceive
 * only compares the intent action with that broadcast's name and changes no shared state.
 */
package ro.ui.pttdroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Monitors suggested WiFi connectivity
 *
 */
public final class WifiSuggestionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean action = intent.getAction().equals("android.net.wifi.action.WIFI_NETWORK_SUGGESTION_POST_CONNECTION");
    }
}
