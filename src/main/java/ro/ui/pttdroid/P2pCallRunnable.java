package ro.ui.pttdroid;

import util.Helpers;

import app.bluetooth.rx.BluetoothRxThread;

/** Sets the P2P delay and issues the flash "P2P CALL! TALK TO ACCEPT." message. */
public final class P2pCallRunnable implements Runnable {
    @Override
    public final void run() {
        // The 4000 ms delay is set before the call notice is built.
        Main.p2pDelayMs = 4000;

        Helpers.sendLine(new StringBuilder("{FLASH}PvTm"), BluetoothRxThread.currentUser, " P2P CALL! TALK TO ACCEPT.\r\n");
    }
}
