package ro.ui.pttdroid;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;

/**
 * Sends the stream-started request only while keyTonePending is set. The base URL is chosen by
 * useSecondaryApi, and any failure only appends to errorLog.
 */
public final class StreamStartedNotifier implements Runnable {
    @Override
    public final void run() {
        if (Main.keyTonePending) {
            try {
                String url = !Main.useSecondaryApi
                        ? "https://api-dispatch.example/api/v1/terminals/"
                                + CommSettings.network
                                + "/stream_started"
                        : Main.secondaryBaseUrl
                                + "/api/rmt/vid.php?un="
                                + CommSettings.broadcastAddress
                                + "&netid="
                                + CommSettings.network
                                + "&addition=None";
                HttpHelper.fetchTextIfNonEmpty(5_000, url);
            } catch (Exception ignored) {
                Main.errorLog = Main.errorLog + "Vid img req upload error<br/>";
            }
        }
    }
}
