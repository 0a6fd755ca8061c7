package app.bluetooth.rx;

import android.app.AlertDialog;

/**
 * Dismisses a dialog
 */
public final class DismissDialogTask implements Runnable {

    public final AlertDialog dialog;

    /**
     * Create a new instance of DismissDialogTask object. It will be used
     * to dismiss the specified dialog
     *
     * @param dialog The dialog that will be dismissed
     */
    public DismissDialogTask(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.dismiss();
    }
}
