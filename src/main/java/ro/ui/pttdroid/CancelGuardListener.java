package ro.ui.pttdroid;

import android.content.DialogInterface;

/**
 * Unless {@link Main#cancelLocked} is set, flags {@link Main#exitConfirmed} and dismisses the dialog.
 */
public final class CancelGuardListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // While cancelLocked is set, exitConfirmed stays unchanged and cancel() is not called.
        if (Main.cancelLocked) return;
        Main.exitConfirmed = true;
        dialog.cancel();
    }
}
