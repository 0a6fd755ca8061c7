package ro.ui.pttdroid;

import java.net.URLEncoder;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;

/** Worker thread that sends a "nearly arrived" status update to the terminals API. */
public final class NearlyArrivedRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            // The query carries the scene coordinates, destination name and assigned call sign.
            String url = "https://api-terminals.example/api/v1/terminals/" + CommSettings.network + "/nearly_arrived?lat=" + Main.sceneLat + "&lng=" + Main.sceneLon + "&message=" + URLEncoder.encode(Main.destinationName, "utf-8") + "&number=" + Main.assignedCallSign;
            String arrivedReply = "";
            // Sent only outside emergency. During emergency arrivedReply stays empty. Every exception
            // is swallowed.
            if (Main.emergencyActive == false) {
                arrivedReply = HttpHelper.fetchTextIfNonEmpty(20000, url);
            }
            arrivedReply.contains("error");
        } catch (Exception ex) {
        }
    }
}
