package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import app.bluetooth.rx.AudioRecorderThread;
import app.bluetooth.rx.RadioState;
import app.bluetooth.rx.ServerConnector;
import util.AppStateChecker;
import events.EventHub;

public class Main extends Activity implements
		View.OnTouchListener, EventHub.ConnectionListener {

	public static AudioRecorderThread controller;
	public static boolean defaultToastText = true;
	public static Main instance;
	public static PowerManager.WakeLock wakeLock;
	public static ServerConnector connection;
	public static boolean alarmActive;
	public static boolean reloaded;
	public static String lastStatus;
	public static boolean restartPending;
	public TextView statusView;
	public CameraManager cameraManager;
	public String cameraId;
	public StateHolder stateHolder;
	public int txFrequency = 458825000;
	public int channelIndex = 6;
	public int zoneIndex = 0;
	public int counter = 0;
	public final byte keyByte;

	public final void showToast(final String header, String msg) {
		try {
			LayoutInflater inflater = getLayoutInflater();
			final View layout = inflater.inflate(R.layout.customtoast,
					(ViewGroup) findViewById(R.id.custom_toast_lay));
			TextView txvw = (TextView) layout.findViewById(R.id.txtvw);
			try {
				// 22sp applies only when defaultToastText is false; otherwise the layout's size
				// stays.
				if (!defaultToastText) {
					txvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				}
			} catch (Exception ex) {

			}
			txvw.setText(header + ":" + "\r\n" + msg + "\r\n");
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
			toast.setDuration(Toast.LENGTH_LONG);
			// adjust transparency
			layout.setAlpha(0.9f);
			toast.setView(layout);
			toast.show();
		} catch (Exception ex) {
			Log.e("BTRX", "Toast ex");
		}
	}

	public final class CrashHandler implements
			java.lang.Thread.UncaughtExceptionHandler {

		@Override
		public final void uncaughtException(Thread arg0, Throwable arg1) {
			// A null or unheld lock lands in the empty catch, so the crash path continues.
			try {
				// force release of wakelock if needed
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
			} catch (Exception ex) {
			}

			// force termination of all threads
			AudioRecorderThread recorder = controller;
			recorder.recording = false;
			recorder.paused = true;

			// need to synchronize an object
			synchronized (recorder) {
				recorder.sendEot();
				recorder.paused = true;

				// send a notify
				recorder.notify();
			}

			try {
				Thread.sleep(500);
			} catch (java.lang.InterruptedException e1) {
				e1.printStackTrace();
			}

			Intent startIntent = new Intent(
					"ro.ui.pttdroid.FOREGROUND");
			startIntent.setClass(Main.this, Broadnet.class);

			// schedule a restart of the main activity
			Intent aIntent = new Intent(instance, Main.class);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 129456, so
			// repeated crashes leave only one restart scheduled.
			PendingIntent pendingI = PendingIntent.getActivity(instance, 129456, aIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) instance
					.getSystemService(Context.ALARM_SERVICE);
			// RTC uses wall-clock time and does not wake a sleeping device; the restart fires
			// about 6.5 s after the crash, once the process is gone.
			am.set(AlarmManager.RTC,
					System.currentTimeMillis() + 6500L, pendingI);

			Broadnet._OLD_loaded = false;
			Broadnet.flag = true;
			RadioState.active = false;
			restartPending = false;
			restartPending = false;
			Main.connection.running = false;

			try {
				Main.this.stopService(startIntent);
			} catch (Exception e) {
			}
			try {
				Thread.sleep(800);
			} catch (java.lang.InterruptedException e1) {
				e1.printStackTrace();
			}

			try {
				// killProcess normally does not return; the sleep and System.exit below run only
				// if it did not end the process.
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception ex) {
				// killing the app has failed - try a system exit
			}
			try {
				Thread.sleep(500);
			} catch (java.lang.InterruptedException e) {
				e.printStackTrace();
			}
			System.exit(0);
		}
	}

	public final class PollHandler extends Handler {
		/** Enqueues a new periodic tick message. */
		public final void scheduleTick() {
			// Dropping pending ticks first keeps at most one queued, so repeated calls push the
			// next check 50 ms later instead of stacking.
			this.removeMessages(0);
			this.sendMessageDelayed(this.obtainMessage(0), 50);
		}

		@Override
		public final void handleMessage(Message msg) {
			// Every message runs the check, whatever its what value.
			Main.this.periodicCheck();
		}
	}

	public final class ExternalLinkClient extends WebViewClient {
		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true always stops the WebView's own load; a URL opens only when isAllowed
			// passes, otherwise the navigation is dropped.
			if (AppStateChecker.isAllowed(instance))
				view.loadUrl(url);
			return true; // indicating that we have handled it
		}
	}

	public final class BrowserLinkClient extends WebViewClient {
		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (AppStateChecker.isAllowed(instance))
				view.loadUrl(url);
			return true; // indicating that we have handled it
		}
	}
}
