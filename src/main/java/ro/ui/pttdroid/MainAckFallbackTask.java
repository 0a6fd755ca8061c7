package ro.ui.pttdroid;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;

public final class MainAckFallbackTask implements Runnable {
    @Override
    public final void run() {
        try {
            final String dynamicUrl = (Main.serverBaseUrl + "/api/v1/handsets/" + CommSettings.network + "/ack?resp=" + Main.optionTwo);
            // A configured custom host replaces the default acknowledgement URL
            HttpHelper.fetchTextIfNonEmpty(20000, (Main.callSign.length() > 3) ? (Main.useHttp ? ("http://" + Main.callSign) : ("https://" + Main.callSign)) : dynamicUrl).contains("error");
        } catch (Exception unused) {
        }
    }
}
