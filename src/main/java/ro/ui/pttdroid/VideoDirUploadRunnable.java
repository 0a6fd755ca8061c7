/*
 * Reports an uploaded video's media address, built from the outer VideoDirActivity's uploadName,
 * to the portal's handset image endpoint with a timeout of 5000. Unlike the photo reporters, it
 * has no emergency branch. The outer waiting flag is cleared afterwards, whether the request
 * succeeded or threw.
 */
package ro.ui.pttdroid;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;

public final class VideoDirUploadRunnable implements Runnable {
    public final VideoDirActivity.UploadTask uploadState;

    @Override
    public void run() {
        String address;
        VideoDirActivity.UploadTask state = this.uploadState;
        try {
            address = "https://media.example/test/" + state.outer.uploadName;
            if (Main.useHttp) address = "http://media.example/test/" + state.outer.uploadName;
            HttpHelper.fetchTextIfNonEmpty(5000, Main.portalUrl + "/api/v1/handsets/" + CommSettings.network + "/image?url=" + address);
        } catch (Exception e) {
            Main.errorLog = Main.errorLog + "Cad img upload error<br/>";
        }
        state.outer.waiting = false;
    }

    public VideoDirUploadRunnable(VideoDirActivity.UploadTask state) {
        this.uploadState = state;
    }
}
