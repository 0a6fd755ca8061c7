package ro.ui.pttdroid;

import android.content.DialogInterface;

import ro.ui.pttdroid.settings.CommSettings;

/** Stores the picture picked from the picture list, then either points the map URL at it
 *  (if buttons enabled and not mdtradio) or queues it via {@link Main#imageReceived}. */
public final class PicSelectListener implements android.content.DialogInterface.OnClickListener {

    /**
     * Whole comma-separated entries, indexed like the labels shown, so which selects the matching
     * entry.
     */
    public final String[] names;

    public PicSelectListener(String[] names) {
        this.names = names;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Main.lastPhotoName = names[which];
        // With buttons enabled and mdtradio off, the map URL changes at once; otherwise the pick
        // is only flagged.
        if (Main.buttonsEnabled && !Main.mdtradioFlag) {
            Main.mapUrl = "https://portal.example/test/disp.php?img=" + Main.lastPhotoName + "&netid=" + CommSettings.network;
        } else {
            Main.imageReceived = true;
        }
        dialog.cancel();
    }
}
