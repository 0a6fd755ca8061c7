package ro.ui.pttdroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import ro.ui.pttdroid.Main;

import app.bluetooth.rx.ServerConnector;

/**
 * This class is used to receive the notification from the system
 * about the connection state.
 * 
 * On every change it checks whether any network is connected and
 * updates the connect state and the status log accordingly.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * Runs on every connectivity broadcast. It always clears networkChangeFlag, then sets
	 * connectState from whether any network reports CONNECTED.
	 */
	@Override
	public final void onReceive(final Context context, final Intent intent) {

		// Get the connectivity manager
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		cm.getActiveNetworkInfo();

		// Get the network info
		cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Check connection status
		ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] info = conMan.getAllNetworkInfo();

			boolean networkFound = false;

			// Any network type in CONNECTED state counts, not only Wi-Fi. The first match ends the
			// scan.
			for (NetworkInfo ni : info) {
				if (ni.getState() == NetworkInfo.State.CONNECTED) {
					networkFound = true;
					break;
				}
			}
		Main.networkChangeFlag =0;

		if (networkFound) {
			ServerConnector.connectState = 5;
			// errorLog grows by one HTML line on every broadcast and is never trimmed here.
			Main.errorLog = Main.errorLog + "NC:Conn found<br/>";
			Log.e("BTRX", "***** Now network");
		} else {

				ServerConnector.connectState = 50;
				Main.errorLog = Main.errorLog + "NC:No conn<br/>";
				Log.e("BTRX", "***** No connection");
		}

	}
}
