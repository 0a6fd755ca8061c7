/*
 * Cancel button of the BNN number dialog: closes it and sets Main.menuPending, the flag the lookup
 * also sets for short input.
 */
package ro.ui.pttdroid;

import android.content.DialogInterface;

/** BNN lookup cancel. */
public final class BnnCancelListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Main.menuPending = true;
    }
}
