package ro.ui.pttdroid;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

/** Reacts to volume-boost slider movements: live-updates {@link Main#boostLevel} during drag,
 *  persists to preferences (under the {@code "ampamt"} key) on touch release. */
public final class AmpSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for user drags and programmatic changes alike, so boostLevel follows every
        // update.
        Main.boostLevel = progress;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Saved once per touch release, not on every step.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.instance);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ampamt", Main.boostLevel);
        edit.apply();
    }
}
