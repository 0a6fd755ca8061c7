/*
 * Plays the end sound count times, 175 ms apart, sleeping on the running thread. Unlike BeepBurst,
 * it leaves Main.busyFlag untouched.
 */
package app.bluetooth.rx;

import aacnet.eu.Broadnet.R;

import android.util.Log;

import ro.ui.pttdroid.Main;

public final class BeepTask implements Runnable {

    public final int count;

    public BeepTask(final int count) {
        this.count = count;
    }

    @Override
    public final void run() {
        try {
            for (int k = 0; k < count; k++) {
                Main.soundPlayer.play(R.raw.end);
                Thread.sleep(175);
            }
        } catch (Exception x) {
            Log.v("BTRX", "Beeper ex");
        }
    }
}
