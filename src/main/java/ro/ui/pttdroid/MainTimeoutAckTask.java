package ro.ui.pttdroid;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;

public final class MainTimeoutAckTask implements Runnable {
    @Override
    public final void run() {
        try {
            final String dynamicUrl = (Main.serverBaseUrl + "/api/v1/handsets/" + CommSettings.network + "/ack?resp=timeout&netid=" + CommSettings.network);
            HttpHelper.fetchTextIfNonEmpty(20000, dynamicUrl).contains("error");
        } catch (Exception unused) {
        }
    }
}
