package ro.ui.pttdroid;

import android.view.Gravity;
import android.widget.Toast;

import kotlinx.coroutines.internal.i_2;

public final class ResetToastRunnable implements Runnable {
    @Override
    public void run() {
        i_2.k(Main.instance, "PTT and SOS keys RESET.", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
    }
}
