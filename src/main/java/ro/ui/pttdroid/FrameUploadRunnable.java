package ro.ui.pttdroid;

import java.net.URLEncoder;

import ro.ui.pttdroid.settings.CommSettings;

public final class FrameUploadRunnable implements Runnable {
    public final frameupload1.UploadFrameTask uploadState;

    @Override
    public void run() {
        frameupload1.UploadFrameTask state = uploadState;
        String address;
        try {
            address = "https://media.example/test/" + state.outer.imageName;
            if (Main.useHttp) address = "http://media.example/test/" + state.outer.imageName;
            URLEncoder.encode(address, "utf-8");
            // only the address is prepared here; no request is sent
            if (!Main.emergencyActive) {
                boolean uploadFlag = Main.uploadFlag;
            } else {
                boolean uploadFlag = Main.uploadFlag;
                String network = CommSettings.network;
            }
            String network = CommSettings.network;
        } catch (Exception e1) {
            Main.logBuffer2 = Main.logBuffer2 + "Cad img upload error<br/>";
        }
        state.outer.waitingForCad = false;
    }

    public FrameUploadRunnable(frameupload1.UploadFrameTask uploadState) {
        this.uploadState = uploadState;
    }
}
