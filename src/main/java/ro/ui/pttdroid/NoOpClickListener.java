package ro.ui.pttdroid;

import android.content.DialogInterface;

/** Dialog listener that only reads {@link Main#isActive} and does nothing else. */
public final class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Reads isActive and changes no state.
        boolean active = Main.isActive;
    }
}
