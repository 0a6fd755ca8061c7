package ro.ui.pttdroid;

import java.util.TimerTask;

import ro.ui.pttdroid.settings.CommSettings;

/** Timer task that builds the plot URL for the current group from the target's
 *  location and writes it into {@link Main#mapUrl}. */
public final class LocationPlotTask extends TimerTask {
    @Override
    public final void run() {
        // Each run overwrites mapUrl using the current group and target position.
        Main.mapUrl = "http://portal.example/logon/locdbase/plotc.php?c=" + Main.currentGroup + "&netid=" +
                CommSettings.network + "&ilon=" + Main.targetLon + "&ilat=" + Main.targetLat + "&un=" + CommSettings.broadcastAddress;
    }
}
