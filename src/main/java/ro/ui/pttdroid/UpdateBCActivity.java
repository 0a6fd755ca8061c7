/*
 * Shows the update screen, and when Back is called it downloads bodycam.apk from a fixed update
 * host through UpdateDownloader, using HTTP or HTTPS according to Main.useHttp.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.Timer;

import app.bluetooth.rx.UpdateDownloader;

public class UpdateBCActivity extends Activity {
	public Timer timeoutTimer;

	public UpdateBCActivity() {
	}

	@Override
	public final void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_update);
		Main.screenWakeLock.acquire(30000);
		timeoutTimer = new Timer();
		// Schedules a one-shot task after 60 s; UpdateBCTimeoutTask's run is empty, so this timer
		// changes no state.
		timeoutTimer.schedule(new UpdateBCTimeoutTask(), 60000L);
	}

	@Override
	public final void onDestroy() {
		Main.menuPending = true;
		super.onDestroy();
	}

	@Override
	public final void onBackPressed() {
		Main.menuPending = true;
		timeoutTimer.cancel();
		finish();
	}

	public void Back(View view) {
		timeoutTimer.cancel();

		{
			// The downloader is given the application context rather than this activity, because
			// the activity finishes right after starting it.
			UpdateDownloader downloadTask = new UpdateDownloader();
			downloadTask.context = getApplicationContext();

			if (Main.useHttp == true) {
				downloadTask.execute("http://updates.example/bodycam.apk");
			} else {
				downloadTask.execute("https://updates.example/bodycam.apk");
			}
		}
		finish();
	}
}
