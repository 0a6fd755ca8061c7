/*
 * Toggles the secondary overlay button with a long press on Broadnet.button: depending on
 * Main.secondOverlayAttached, it either removes Broadnet.secondaryButton from the window manager
 * or adds it as a small floating window, and then flips that flag.
 */
package app.bluetooth.rx;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import ro.ui.pttdroid.Broadnet;
import ro.ui.pttdroid.Main;

public final class OverlayLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        if (view == Broadnet.button) {
            if (!Main.secondOverlayAttached) {
                WindowManager windowManager = (WindowManager) Broadnet.instance.getSystemService(Context.WINDOW_SERVICE);
                if (Main.overlayAttached) {
                   windowManager.removeView(Broadnet.secondaryButton);
               }
            } else if (Main.secondOverlayAttached) {
                // Android 8.0 (O) and later reject TYPE_PHONE for app overlay windows and require
                // TYPE_APPLICATION_OVERLAY instead.
                int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                params.setTitle("Load Average");
                WindowManager windowManager = (WindowManager) Broadnet.instance.getSystemService(Context.WINDOW_SERVICE);
                // Placed at the bottom centre, half transparent, 300 by 90 pixels;
                // FLAG_NOT_FOCUSABLE lets key input keep going to the window underneath.
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.alpha = 0.5f;
                params.width = 300;
                params.height = 90;
                windowManager.addView(Broadnet.secondaryButton, params);
            }
            Main.secondOverlayAttached = !Main.secondOverlayAttached;
            // Returning true consumes the long press, so the view's click listener is not also
            // fired for this press.
            return true;
        }
        // Other views are left to their default long-press handling.
        return false;
    }
}
