/*
 * Reports an uploaded video's media address, built from the outer VideoUpload's uploadName, to the
 * portal's handset image endpoint with a timeout of 9000. The outer uploadWaiting flag is then
 * cleared, after success or after a caught exception alike.
 */
package ro.ui.pttdroid;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;

public final class VideoUploadRunnable implements Runnable {
    public final VideoUpload.UploadTask uploadState;

    @Override
    public void run() {
        VideoUpload.UploadTask state = uploadState;
        String address;
        try {
            address = "https://media.example/test/" + state.outer.uploadName;
            if (Main.useHttp) address = "http://media.example/test/" + state.outer.uploadName;
            HttpHelper.fetchTextIfNonEmpty(9000, Main.portalUrl + "/api/v1/handsets/" + CommSettings.network + "/image?url=" + address);
        } catch (Exception e) {
            Main.errorLog = Main.errorLog + "Cad img upload error<br/>";
        }
        state.outer.uploadWaiting = false;
    }

    public VideoUploadRunnable(VideoUpload.UploadTask state) {
        this.uploadState = state;
    }
}
