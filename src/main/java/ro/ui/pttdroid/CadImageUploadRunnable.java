/*
 * Runs on a worker thread after a photo upload and tells the server where the image now lives. It
 * builds the media address from the outer uploader's imageName, using http instead of https when
 * Main.useHttp is set. The address goes to the portal's handset image endpoint, or, while
 * Main.emergencyActive is set, to the secondary server's message endpoint. The uploader's
 * waitingForResult flag is cleared at the end.
 */
package ro.ui.pttdroid;

import java.net.URLEncoder;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;

public final class CadImageUploadRunnable implements Runnable {
    public final ImageUpload.Base64PhotoUploadTask uploadTask;

    @Override
    public void run() {
        ImageUpload.Base64PhotoUploadTask task = this.uploadTask;
        try {
            String address = "https://media.example/test/" + task.outer.imageName;
            if (Main.useHttp) address = "http://media.example/test/" + task.outer.imageName;
            String extra = URLEncoder.encode(address, "utf-8");
            if (!Main.emergencyActive) {
                HttpHelper.fetchTextIfNonEmpty(10000, Main.portalUrl + "/api/v1/handsets/" + CommSettings.network + "/image?url=" + address);
            } else {
                HttpHelper.fetchTextIfNonEmpty(10000, Main.secondaryBaseUrl + "/api/messageinc.php?un=" + CommSettings.broadcastAddress + "&netid=" + CommSettings.network + "&addition=" + extra);
            }
        } catch (Exception e) {
            Main.errorLog = Main.errorLog + "Cad img upload error<br/>";
        }
        // This is reached after a successful report and after a caught exception alike, so a
        // failed report does not leave the flag set.
        task.outer.waitingForResult = false;
    }

    public CadImageUploadRunnable(ImageUpload.Base64PhotoUploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }
}
