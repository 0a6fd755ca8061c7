package ro.ui.pttdroid;

import android.content.DialogInterface;
import android.util.Log;

/** Cancel callback that dismisses the dialog and flags {@link Main#menuPending}. */
public final class LoggedCancelListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Same steps and log text as SelfDeployCancelListener: log, dismiss, then flag
        // menuPending.
        boolean wasActive = Main.isActive;
        Log.v("BTRX", "CL:Self deploy cancel");
        dialog.cancel();
        Main.menuPending = true;
    }
}
