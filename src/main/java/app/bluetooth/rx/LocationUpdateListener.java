/*
 * Receives fixes for a LocationTracker and publishes accepted ones into static fields of Main.
 * Each fix increments Main.locUpdate and is dropped if its accuracy is 0 or above 2000 m. An
 * accepted fix may first unregister the listener in battery-saver mode, then updates position,
 * scene distance and speed.
 */
package app.bluetooth.rx;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import ro.ui.pttdroid.Main;

public final class LocationUpdateListener implements LocationListener {
    public final LocationTracker tracker;

    public LocationUpdateListener(final LocationTracker tracker) {
        this.tracker = tracker;
    }

    public final void onLocationChanged(final Location location) {
        ++Main.locUpdate;
        Log.v("BTRX", "onLocChanged()");
        if (Main.longitude != 0) {
            Log.v("BTRX", "onLocChanged() - Have loc!");
        }

        // getAccuracy is in meters, and 0 is treated as having no estimate. Rejected fixes return
        // before the battery-saver block, so the listener stays registered until an acceptable fix
        // arrives.
        if (location.getAccuracy() == 0.0f || location.getAccuracy() > 2000.0f) {
            Log.v("BTRX", "Not accurate- rejecting.");
            return;
        }
        if (Main.batterySaver) {
            final LocationTracker tracker = this.tracker;
            if (tracker.listener != null) {
                tracker.locationManager.removeUpdates(tracker.listener);
                tracker.listener = null;
            }

            Log.v("BTRX", "LOC: BAT SAVER SUSPD");
        }
        LocationTracker.lastLocation = location;
        Main.latitude = location.getLatitude();
        Main.longitude = location.getLongitude();
        final float[] sceneDistance = new float[1];
        // distanceBetween writes the distance in meters to element 0.
        Location.distanceBetween(Main.latitude, Main.longitude, Main.sceneLat, Main.sceneLon, sceneDistance);
        Main.sceneDistance = (double) sceneDistance[0];
        try {
            // getSpeed is in meters per second and 0.44704 m/s is one mph, so 10 m/s becomes about
            // 22.37 mph.
            Main.speedMph = location.getSpeed() / 0.44704d;
            Main.locationAccuracy = location.getAccuracy();
            location.getBearing();
        } catch (Exception ex) {
            Main.speedMph = 0.0d;
        }
        new TerminalTask(0).start();
        Main.p2pDelayMs = 0;
    }

    public final void onProviderDisabled(final String s) {
    }

    public final void onProviderEnabled(final String s) {
    }

    public final void onStatusChanged(final String s, final int n, final Bundle bundle) {
    }
}
