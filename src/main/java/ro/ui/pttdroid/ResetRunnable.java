package ro.ui.pttdroid;

import comms.AudioController;

/** Resets the ID countdown and restarts the controller. */
public final class ResetRunnable implements Runnable {
    @Override
    public final void run() {
        // idCountdown is reset to 1 before the controller restarts.
        AudioController.idCountdown = 1;
        Main.controller.restart();
        Main.setAudioMode(1);
    }
}
