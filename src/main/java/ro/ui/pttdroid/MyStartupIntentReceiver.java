package ro.ui.pttdroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class MyStartupIntentReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // Start the main screen on boot when the "boot" preference is enabled
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("boot", false)) {
            Intent intent2 = new Intent(context, Main.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        }
    }
}
