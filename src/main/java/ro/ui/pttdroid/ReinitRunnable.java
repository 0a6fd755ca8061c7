package ro.ui.pttdroid;

import app.bluetooth.rx.AudioRecorderThread;

/** Resets the ID countdown and restarts the controller. */
public final class ReinitRunnable implements Runnable {
    @Override
    public final void run() {
        // idCountdown is reset to 1 before the controller restarts.
        AudioRecorderThread.idCountdown = 1;
        Main.controller.sendSot();
        Main.setSendState(1);
    }
}
