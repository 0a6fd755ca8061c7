package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.Button;

import app.bluetooth.rx.LocationTracker;
import app.bluetooth.rx.MainLoop;

/**
 * The foreground service, started by Main with the action "ro.ui.pttdroid.FOREGROUND". Each start
 * hands a new MainLoop to run; only the first one starts the worker threads and loops while enabled.
 */
public class Broadnet extends Service {

	public static Broadnet instance;

	// MainLoop runs while enabled; paused asks it to show the notification; active asks it to add
	// the overlay buttons; killRequested makes it end the process.
	public static boolean enabled;
	public static boolean paused;
	public static boolean active;
	public static boolean killRequested;
	public static boolean bd_connected;
	public static boolean _OLD_loaded;

	public static int callState;
	public static int counter;
	public static int beepCount;
	public static int beepTimer;

	public static int ledColor;
	public static int lastLedColor;
	public static boolean ledChanged;

	public static LocationTracker locationTracker;

	// Overlay: button at the top ("BN"), secondaryButton at the bottom (channel, touch to talk).
	public static Button button;
	public static Button secondaryButton;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		instance = this;
		enabled = true;
		paused = true;
		new MainLoop(this).start();
		return START_NOT_STICKY;
	}

	public void showForegroundNotification() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("broadnet", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			builder = new Notification.Builder(this, "broadnet");
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.status1);
		builder.setContentTitle(getString(R.string.app_name));
		startForeground(1, builder.build());
	}
}
