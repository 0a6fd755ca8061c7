package app.bluetooth.rx;

import android.util.Log;

import ro.ui.pttdroid.Main;

/**
 * Reads the newest build number from the first line of status.txt on the update host; a number
 * above Main.buildNumber sets updateState 2 (" *UPDATE AVAILABLE* ").
 */
public final class UpdateChecker extends Thread {
	@Override
	public final void run() {
		String status = "";
		try {
			status = HttpHelper.fetchTextIfNonEmpty(4000, "http://" + Main.hostName + "/status.txt");
			if (Integer.parseInt(status.split("\r\n")[0].trim()) > Main.buildNumber) {
				Main.updateState = 2;
			}
		} catch (Exception e) {
			Log.v("BTRX", "Update check: " + status);
		}
	}
}
