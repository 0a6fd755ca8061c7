package ro.ui.pttdroid;

import android.content.DialogInterface;
import android.util.Log;

/** Self-deploy title-input cancel. Dismisses the dialog and flags {@link Main#menuPending}. */
public final class SelfDeployCancelListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Logs under the BTRX tag, then dismisses and marks the menu pending.
        boolean wasActive = Main.isActive;
        Log.v("BTRX", "CL:Self deploy cancel");
        dialog.cancel();
        Main.menuPending = true;
    }
}
