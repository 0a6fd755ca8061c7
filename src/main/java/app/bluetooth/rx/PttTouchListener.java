/*
 * Turns Broadnet.secondaryButton into a push-to-talk control: a press shows TRANSMIT with the
 * mystatus1 background and raises Main.pttPressed, and a release restores Main.statusBarText with
 * the mystatus3 background and raises Main.pttReleased.
 */
package app.bluetooth.rx;

import aacnet.eu.Broadnet.R;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import ro.ui.pttdroid.Broadnet;
import ro.ui.pttdroid.Main;

public final class PttTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (view == Broadnet.secondaryButton) {
            int action = event.getAction();
            // Actions other than DOWN and UP, such as ACTION_MOVE, change nothing.
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP) {
                    Broadnet.secondaryButton.setText(Main.statusBarText);
                    Broadnet.secondaryButton.setBackgroundColor(Color.GREEN);
                    Broadnet.secondaryButton.setBackgroundResource(R.drawable.mystatus3);
                    Main.pttReleased = true;
                }
            } else {
                Broadnet.secondaryButton.setText("TRANSMIT");
                Broadnet.secondaryButton.setBackgroundColor(Color.RED);
                Broadnet.secondaryButton.setBackgroundResource(R.drawable.mystatus1);
                Main.pttPressed = true;
            }
        }
        // Returning false leaves the event unconsumed, so the button's own press and click
        // handling still runs.
        return false;
    }
}
