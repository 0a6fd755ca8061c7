package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.bluetooth.rx.BluetoothRxThread;
import app.bluetooth.rx.ServerConnector;

import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.settings.CommSettings;

/** Shared helpers: text joins, server lines, toasts and spoken notices. */
public final class Helpers {
	/** Returns prefix + a + b. */
	public static String join(StringBuilder prefix, String a, String b) {
		return prefix.append(a).append(b).toString();
	}

	/** Stores two string settings and saves them. */
	public static void putStrings(SharedPreferences.Editor editor, String key1, String value1, String key2, String value2) {
		editor.putString(key1, value1);
		editor.putString(key2, value2);
		editor.apply();
	}

	/** Sends prefix + a + b to the server as one line. */
	public static void sendLine(StringBuilder prefix, String a, String b) {
		ServerConnector.sendMessage(prefix.append(a).append(b).toString());
	}

	/** Shows a toast at the given gravity and offset. */
	public static void showToast(Context context, String text, int duration, int gravity, int x, int y) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(gravity, x, y);
		toast.show();
	}

	/** True when line contains prefix + a. */
	public static boolean lineContains(StringBuilder prefix, String a, String line) {
		return line.contains(prefix.append(a).toString());
	}

	/** Speaks prefix + a + b. */
	public static void speak(StringBuilder prefix, String a, String b) {
		Main.speak(prefix.append(a).append(b).toString());
	}

	/** True when line holds prefix + own user name + suffix, in any case (a private message to us). */
	public static boolean isToMe(StringBuilder prefix, String suffix, String line) {
		return BluetoothRxThread.containsIgnoreCase(line, prefix.append(CommSettings.getBroadcastAddress()).append(suffix).toString());
	}
}
