/*
 * Plays the end sound count times, 175 ms apart, sleeping on the thread that runs it.
 * Main.busyFlag stays true from the start until 3 s after the last beep.
 */
package app.bluetooth.rx;

import aacnet.eu.Broadnet.R;

import android.util.Log;

import ro.ui.pttdroid.Main;

public final class BeepBurst implements Runnable {

    public final int count;

    public BeepBurst(final int count) {
        this.count = count;
    }

    @Override
    public final void run() {
        try {
            Main.busyFlag = true;

            for (int n = 0; n < count; n++) {
                Main.soundPlayer.play(R.raw.end);
                Thread.sleep(175);
            }

            Thread.sleep(3000);
            Main.busyFlag = false;
        } catch (Exception x) {
            Log.v("BTRX", "Beeper ex");
        }
    }
}
