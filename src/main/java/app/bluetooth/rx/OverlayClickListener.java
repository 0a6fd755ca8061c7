/*
 * Handles a tap on the floating Broadnet.button: the overlay views are removed from the window
 * manager, both of Main's attachment flags are cleared, and Main.bringToFront() is called; taps on
 * any other view are ignored.
 */
package app.bluetooth.rx;

import android.content.Context;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import ro.ui.pttdroid.Broadnet;
import ro.ui.pttdroid.Main;

public final class OverlayClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        if (view == Broadnet.button) {
            ViewManager viewManager = (WindowManager) Broadnet.instance.getSystemService(Context.WINDOW_SERVICE);
            if (Main.overlayAttached) {
                // removeView is only called while the flag says the view is attached, since
                // removing a view that is not in the window throws.
                viewManager.removeView(Broadnet.button);
            }
            if (Main.overlayAttached && !Main.secondOverlayAttached) {
                viewManager.removeView(Broadnet.secondaryButton);
            }
            Main.overlayAttached = false;
            Main.secondOverlayAttached = false;
            Main.bringToFront();
        }
    }
}
