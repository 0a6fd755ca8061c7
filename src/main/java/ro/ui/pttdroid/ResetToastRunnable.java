/*
 * Shows a short centred toast confirming the PTT and SOS key reset, using Main.instance as its
 * context.
 */
package ro.ui.pttdroid;

import android.view.Gravity;
import android.widget.Toast;

import util.Helpers;

public final class ResetToastRunnable implements Runnable {
    @Override
    public void run() {
        Helpers.showToast(Main.instance, "PTT and SOS keys RESET.", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
    }
}
