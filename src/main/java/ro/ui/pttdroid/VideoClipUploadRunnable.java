/*
 * Reports an uploaded clip from a worker thread. The media address is built from the outer
 * ImageUpload1's imageName, using http instead of https when Main.useHttp is set. It goes to the
 * portal's handset image endpoint, or, while Main.emergencyActive is set, to the secondary
 * server's video message endpoint. The outer waitingForResult flag is cleared last.
 */
package ro.ui.pttdroid;

import java.net.URLEncoder;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;

public final class VideoClipUploadRunnable implements Runnable {
    public final ImageUpload1.PhotoUploadTask uploadTask;

    @Override
    public void run() {
        ImageUpload1.PhotoUploadTask task = uploadTask;
        String extra = "";
        String address;
        try {
            address = "https://media.example/test/" + task.outer.imageName;
            if (Main.useHttp) address = "http://media.example/test/" + task.outer.imageName;
            extra = URLEncoder.encode(address, "utf-8");
            if (!Main.emergencyActive) {
                HttpHelper.fetchTextIfNonEmpty(10000, ro.ui.pttdroid.Main.portalUrl + "/api/v1/handsets/" + CommSettings.network + "/image?url=" + address);
            } else {
                HttpHelper.fetchTextIfNonEmpty(10000, Main.secondaryBaseUrl + "/api/messagevid.php?un=" + CommSettings.broadcastAddress + "&netid=" + CommSettings.network + "&addition="+extra);
            }
        } catch (Exception e1) {
            Main.errorLog = Main.errorLog + "Cad img upload error<br/>";
        }
        // Reached after success and after a caught exception, so the flag is cleared either way.
        task.outer.waitingForResult = false;
    }

    public VideoClipUploadRunnable(ImageUpload1.PhotoUploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }
}
