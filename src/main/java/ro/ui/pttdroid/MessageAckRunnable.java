package ro.ui.pttdroid;

import util.Helpers;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;

/** Worker thread for acknowledging a message — sends the pending message to the appropriate
 *  portal endpoint (emergency vs. normal) and clears {@link Main#pendingMessage}. */
public final class MessageAckRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            String baseUrl;

            // Emergency switches to the secondary base URL with its own query layout.
            if (Main.emergencyActive == false) {
                baseUrl =  Main.portalUrl + "/api/v1/handsets/" + CommSettings.network + "/message_received?msg=";
            } else {
                baseUrl = Main.secondaryBaseUrl + "/api/messageincrx.php?un=" + CommSettings.broadcastAddress + "&netid=" + CommSettings.network + "&addition=";
            }

            // The message is appended as-is and cleared before the request, so a failed ack is not
            // retried.
            String url = baseUrl + Main.pendingMessage;
            Main.pendingMessage = "";
            HttpHelper.fetchTextIfNonEmpty(12000, url);
        } catch (Exception ex) {
            Main.errorLog = Helpers.join(new StringBuilder(), Main.errorLog, "Msg ack failed<br/>");
        }
    }
}
