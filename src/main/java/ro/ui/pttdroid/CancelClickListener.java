/*
 * Plain cancel button; it does exactly what BnnCancelListener and DialCancelListener do, so any of
 * the three can stand in for another.
 */
package ro.ui.pttdroid;

import android.content.DialogInterface;

/** Dismisses the dialog and flags {@link Main#menuPending}. */
public final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        dialog.cancel();
        Main.menuPending = true;
    }
}
