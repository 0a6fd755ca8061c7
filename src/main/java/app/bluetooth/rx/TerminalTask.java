package app.bluetooth.rx;

import android.telephony.SmsManager;
import android.util.Log;

import java.net.URLEncoder;

import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.settings.CommSettings;

/**
 * One report per thread. Mode 1 sends message as an SMS to recipient. Every other mode reports
 * the status and position to the terminals API: 0 status/location, 2 refresh, 3 PTT released
 * (CAD on), 4 PTT pressed (CADs available); the mode goes with the report.
 */
public final class TerminalTask extends Thread {
	public static String message = "";
	public static String recipient = "";
	public final int mode;

	public TerminalTask(int mode) {
		this.mode = mode;
	}

	@Override
	public final void run() {
		if (mode == 1) {
			// Static fields: read once, before another TerminalTask(1) can overwrite them.
			String text = message;
			String number = recipient;
			try {
				SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
				Main.smsSent = true;
			} catch (Exception e) {
				// An empty or missing number throws here; Main shows "Set EMG sms number?".
				Log.e("BTRX", "SMS ex " + e.toString());
				Main.smsFailed = true;
			}
			return;
		}
		try {
			String url = Main.terminalApiUrl + "/api/v1/terminals/" + CommSettings.network + "/status?mode=" + mode
					+ "&status=" + Main.statusCode + "&handset_status=" + Main.handsetStatus
					+ "&lat=" + Main.latitude + "&lng=" + Main.longitude
					+ "&speed=" + Main.speedMph + "&accuracy=" + Main.locationAccuracy
					+ "&area=" + Main.currentArea;
			// A self deploy sends its title with the next report only.
			if (Main.pendingAudio) {
				Main.pendingAudio = false;
				url = url + "&title=" + URLEncoder.encode(Main.deployTitle, "utf-8");
			}
			HttpHelper.fetchTextIfNonEmpty(20000, url);
		} catch (Exception e) {
			Log.v("BTRX", "CL update ex");
		}
	}
}
