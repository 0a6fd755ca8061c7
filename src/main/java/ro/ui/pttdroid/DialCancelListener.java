/*
 * Cancel button of the phone number dialog built by MainMenuListener; it closes the dialog and
 * sets Main.menuPending.
 */
package ro.ui.pttdroid;

import android.content.DialogInterface;

/** Dial-number cancel. */
public final class DialCancelListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Main.menuPending = true;
    }
}
