/*
 * Reports a just-uploaded frame from a worker thread. The media address is built from the outer
 * uploader's imageName and goes to the portal's handset image endpoint. While Main.emergencyActive
 * is set it goes to the secondary server's video message endpoint instead. Afterwards the
 * uploader's waitingForCad flag is cleared.
 */
package ro.ui.pttdroid;

import java.net.URLEncoder;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;

public final class FrameUploadRunnable implements Runnable {
    public final frameupload1.UploadFrameTask uploadState;

    @Override
    public void run() {
        frameupload1.UploadFrameTask state = uploadState;
        String address;
        try {
            address = "https://media.example/test/" + state.outer.imageName;
            if (Main.useHttp) address = "http://media.example/test/" + state.outer.imageName;
            String extra = URLEncoder.encode(address, "utf-8");
            if (!Main.emergencyActive) {
                HttpHelper.fetchTextIfNonEmpty(10000, Main.portalUrl + "/api/v1/handsets/" + CommSettings.network + "/image?url=" + address);
            } else {
                HttpHelper.fetchTextIfNonEmpty(10000, Main.secondaryBaseUrl + "/api/messagevid.php?un=" + CommSettings.broadcastAddress + "&netid=" + CommSettings.network + "&addition=" + extra);
            }
        } catch (Exception e1) {
            Main.errorLog = Main.errorLog + "Cad img upload error<br/>";
        }
        // This runs whether the report succeeded or threw a caught exception, so the uploader is
        // released either way.
        state.outer.waitingForCad = false;
    }

    public FrameUploadRunnable(frameupload1.UploadFrameTask uploadState) {
        this.uploadState = uploadState;
    }
}
