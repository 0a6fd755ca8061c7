/*
 * Long-click handler that clears the PTT and SOS hardware key codes in both the shared Main fields
 * and the default preferences. It then adds a line to Main.errorLog and posts a confirmation toast
 * to the main looper.
 */
package ro.ui.pttdroid;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import util.Helpers;

public final class PttSosResetListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        Main.sosKeyCode = -99;
        Main.pttKeyCode = -99;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.instance);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("pttkeycode", -99);
        editor.putInt("soskeycode", -99);
        editor.apply();

        Main.errorLog = Helpers.join(new StringBuilder(), Main.errorLog, "Ptt and sos reset via menu...<br/>");

        new Handler(Looper.getMainLooper()).post(new ResetToastRunnable());

        // Returning true consumes the long click, so no ordinary click is delivered after it.
        return true;
    }
}
