/*
 * Timer task that, when run, rebuilds Main.mapUrl from Main's status bar text and target
 * coordinates and from CommSettings.network.
 */
package ro.ui.pttdroid;

import java.util.TimerTask;

import ro.ui.pttdroid.settings.CommSettings;

public final class PlotUrlTask extends TimerTask {
    @Override
    public void run() {
        Main.mapUrl = "http://plots.example/logon/locdbase/plotc.php?c=" + Main.statusBarText + "&netid=" + CommSettings.network + "&ilon=" + Main.targetLon + "&ilat=" + Main.targetLat;
    }
}
