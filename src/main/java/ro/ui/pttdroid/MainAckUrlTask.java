package ro.ui.pttdroid;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;

public final class MainAckUrlTask implements Runnable {
    @Override
    public final void run() {
        try {
            final String dynamicUrl = (Main.serverBaseUrl + "/api/v1/handsets/" + CommSettings.network + "/ack?resp=" + Main.optionOne + "&netid=" + CommSettings.network);
            // A configured custom host replaces the default acknowledgement URL
            HttpHelper.fetchTextIfNonEmpty(20000, (Main.customHost.length() > 3) ? (Main.useHttp ? ("http://" + Main.customHost) : ("https://" + Main.customHost)) : dynamicUrl).contains("error");
        } catch (Exception unused) {
        }
    }
}
