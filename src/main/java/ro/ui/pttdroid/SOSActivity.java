/*
 * Shows the SOS text held in Main.sosMessage in large custom type, keeps the device awake and
 * closes itself after twenty seconds. onCreate clears Main.menuPending, and the back key, Back and
 * onDestroy set it again. The back key also cancels the close timer.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import ro.ui.pttdroid.settings.CommSettings;

public class SOSActivity extends Activity {
    /**
     * Static, so the latest SOS screen's text view can be reached without a reference to the
     * activity.
     */
    public static TextView statusView;
    public Timer timer;

    public void Back(View view) {
        Main.menuPending = true;
        finish();
    }

    @Override
    public final void onBackPressed() {
        Main.menuPending = true;
        timer.cancel();
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Main.menuPending = false;
        // Portrait is forced only when the orientation setting is on and the bn890 flag is off.
        if (!Main.bn890Flag && CommSettings.orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The wake lock times out after 30 s, which outlasts the 20 s auto close below.
        Main.wakeLock.acquire(30000L);
        setContentView(R.layout.sos);
        statusView = (TextView) findViewById(R.id.status);
        // The font is loaded from the app assets each time the screen is created.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/osbn.ttf");
        statusView.setTextSize(33.0F);
        statusView.setTypeface(typeface);
        statusView.setText(Main.sosMessage);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                SOSActivity.this.finish();
            }
        }, 20000L);
    }

    @Override
    public final void onDestroy() {
        Main.menuPending = true;
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
