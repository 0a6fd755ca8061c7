package app.bluetooth.rx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

import ro.ui.pttdroid.Main;

/**
 * Tries a TCP connect to the primary server ("host" or "host:port", port 5061 by default). When it
 * answers, it becomes server_addr, the app counts itself back on its primary (the tick probes no
 * more) and the link reconnects to it.
 */
public final class PrimaryServerProbe extends Thread {
	public static String address = "";

	public static void setAddress(String s) {
		address = s;
	}

	@Override
	public final void run() {
		String host = address;
		int port = 5061;
		try {
			if (host.contains(":")) {
				String[] split = host.split(":");
				host = split[0];
				port = Integer.parseInt(split[1].replace(" ", ""));
			}
			Socket probe = new Socket();
			probe.connect(new InetSocketAddress(host, port), 1799);
			probe.close();
			Log.e("BTRX", "Primary back " + address);
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
			edit.putString("server_addr", address);
			edit.apply();
			Main.primaryServer = true;
			ServerConnector.connectState = 3;
		} catch (Exception e) {
			Log.v("BTRX", "Primary still down");
		}
	}
}
