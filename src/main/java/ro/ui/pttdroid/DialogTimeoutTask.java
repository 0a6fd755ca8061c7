package ro.ui.pttdroid;

import android.app.AlertDialog;

import java.util.TimerTask;

public final class DialogTimeoutTask extends TimerTask {
    public final AlertDialog dialog;

    public DialogTimeoutTask(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        // Report the timeout to the server and dismiss the dialog
        new Thread(new MainTimeoutAckTask()).start();
        this.dialog.cancel();
    }
}
