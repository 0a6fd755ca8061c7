/*
 * Fetches text from a URL, using one timeout for both connect and read, and joins lines with CRLF.
 * Failures return an empty string. fetchTextBlocking hands the fetch to another thread and polls
 * the static busy and result fields, which every caller shares. The class also capitalizes strings
 * and sends a broadcast.
 */
package app.bluetooth.rx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLException;

import ro.ui.pttdroid.Main;

public final class HttpHelper {
	public static String result = "";
	public static boolean busy = false;

	/**
	 * Each line gets CRLF appended, so a one-line body "ok" comes back as "ok\r\n". An SSL failure
	 * commits the default preferences and returns an empty string. Any other exception also
	 * returns an empty string.
	 */
	public static String fetchText(int timeout, String url) {
		StringBuilder out = new StringBuilder();
		try {
			if (Build.VERSION.SDK_INT < 20 || Main.isActive) {
			}
			URLConnection connection = new URL(url).openConnection();
			connection.setReadTimeout(timeout);
			connection.setConnectTimeout(timeout);
			BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String textLine;
			while ((textLine = input.readLine()) != null)
				out.append(textLine + "\r\n");
			input.close();
		}
		catch(SSLException e) {
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
	        preference.edit().commit();
			return "";
		}
		catch(Exception e) {
			return "";
		}
		return out.toString();
	}

	// Starts the lookup on its own thread and waits until it clears the busy flag.
	public static String fetchTextBlocking(final int timeout, final String url) {
		if (Build.VERSION.SDK_INT < 20 || Main.isActive) {
		}
		busy = true;
		result = "";
		new Thread(new LookupRunnable(timeout, url)).start();
		// Polls every 30 ms and returns whatever result holds once busy is false. The loop has no
		// time limit of its own.
		while (busy) {
			try { Thread.sleep(30); } catch (InterruptedException e) { }
		}
		return result;
	}

	/**
	 * Uppercases only the first character: "abc" becomes "Abc". Null and empty strings are
	 * returned unchanged.
	 */
	public static final String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		char first = s.charAt(0);
		char upper = Character.toUpperCase(first);
		String tail = s.length() > 1 ? s.substring(1) : "";
		return new StringBuilder().append(upper).append(tail).toString();
	}

	public static String fetchTextIfNonEmpty(int timeout, String url) throws SSLException {
		try {
			StringBuilder temp = new StringBuilder();
			URLConnection connection = new URL(url).openConnection();
			connection.setReadTimeout(timeout);
			connection.setConnectTimeout(timeout);
			BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String textLine;
			while ((textLine = input.readLine()) != null)
				temp.append(textLine + "\r\n");
			input.close();
			// A body counts as present when it is longer than one character, CRLF included. A
			// single empty line (length 2) is therefore returned, while no lines at all gives
			// length 0 and falls through to the empty string.
			if (temp.length() > 1)
			{
				return temp.toString();
			}
		}
		catch(SSLException e) {
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
		}
		catch(Exception e) {
			
		}
		return "";
	}

	/**
	 * Sends the given data as a broadcast with the "aacnet.eu" action.
	 */
	public static void broadcastResponse(Context ctx, String data) {
		Intent bcast = new Intent("aacnet.eu");
		bcast.putExtra("aacnet.eu.response", data);
		ctx.sendBroadcast(bcast);
	}

}
