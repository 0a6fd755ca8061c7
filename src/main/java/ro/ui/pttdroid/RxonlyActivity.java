/*
 * Shows a receive-only notice that closes itself seven seconds after creation unless the user
 * leaves first. Each exit path sets Main.menuPending, and the back key also cancels the pending
 * close.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class RxonlyActivity extends Activity {
    public Timer timer;

    public void Back(View view) {
        Main.menuPending = true;
        finish();
    }

    @Override
    public final void onBackPressed() {
        Main.menuPending = true;
        // Cancelling stops the scheduled finish from firing after the user has already left.
        timer.cancel();
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_rxonly);
        // A one-shot timer that finishes the activity 7000 ms after creation.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                RxonlyActivity.this.finish();
            }
        }, 7000L);
    }

    @Override
    public final void onDestroy() {
        Main.menuPending = true;
        super.onDestroy();
    }
}
