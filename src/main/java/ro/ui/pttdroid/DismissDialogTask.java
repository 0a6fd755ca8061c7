/*
 * Cancels the given AlertDialog when the timer fires; CadActivityP500 uses it to close its menu.
 */
package ro.ui.pttdroid;

import android.app.AlertDialog;

import java.util.TimerTask;

public final class DismissDialogTask extends TimerTask {
    private final AlertDialog dialog;

    public DismissDialogTask(AlertDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.cancel();
    }
}
