package ro.ui.pttdroid;

import android.content.DialogInterface;

/** Click-listener for the message-ack confirmation dialog. Spawns a worker thread to send
 *  the ack via HTTP and dismisses the dialog. */
public final class MessageAckClickListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        // The ack runs on its own thread so this click never waits on the network. The dialog
        // closes at once.
        new Thread(new MessageAckRunnable()).start();
        dialog.cancel();
    }
}
