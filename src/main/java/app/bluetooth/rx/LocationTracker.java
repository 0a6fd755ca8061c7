/*
 * Registers a location listener with the Android LocationManager and picks which provider feeds
 * it. startUpdates removes any earlier listener and checks location permission against
 * Main.instance. It then registers a new LocationUpdateListener, whose fixes update shared static
 * state, and stopUpdates unregisters it. The listener field holds the registered listener.
 * LocationUpdateListener also clears that field when it suspends updates, so calling startUpdates
 * again re-arms tracking.
 */
package app.bluetooth.rx;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import java.util.Random;

import androidx.core.content.ContextCompat;

import ro.ui.pttdroid.Main;

public final class LocationTracker {
    /**
     * Most recent accepted fix, shared by every instance; LocationUpdateListener writes it only
     * after a fix passes its accuracy check.
     */
    public static Location lastLocation;
    public final LocationManager locationManager;
    public final boolean active;
    public final boolean preferGps;
    public final boolean usePassive;
    /**
     * Minimum time in milliseconds between updates, passed unchanged to every
     * requestLocationUpdates call.
     */
    public final long minTime;
    public LocationListener listener;

    static {
        new Random();
        Math.sqrt(2.0);
    }

    public LocationTracker(Context context, long updateMinIntervalMs) {

        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.minTime = updateMinIntervalMs;
        // preferGps, usePassive and active are final and set only here. As a result, startUpdates
        // always calls chooseProvider(true), and that call returns the GPS provider.
        this.preferGps = true;
        this.usePassive = false;
        this.active = true;
    }

    public final void startUpdates() {
        long minTime = this.minTime;
        LocationManager locationManager = this.locationManager;

        // Removing the old listener first keeps a repeated call from leaving two listeners
        // registered with the LocationManager.
        if (listener != null)
            stopUpdates();

        if (!active && lastLocation == null) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || ContextCompat.checkSelfPermission(Main.instance, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(Main.instance, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    locationManager.getLastKnownLocation(chooseProvider(preferGps));
            } catch (Exception ignored) {
            }
        }

        // From API 23 location permission is granted at run time. If neither the fine nor the
        // coarse permission is held, the method returns before a listener is created, so listener
        // stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(Main.instance, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(Main.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
        }

        listener = new LocationUpdateListener(this);

        // With Main.timeoutSet, updates come from chooseProvider(preferGps); otherwise they come
        // from the network provider. With Main.continuousLocation the request uses a zero minimum
        // distance and returns. Without it, the timeoutSet path still uses zero distance, while
        // the network path needs 10 m of movement between updates.
        if (Main.timeoutSet) {
            if (Main.continuousLocation)
                this.locationManager.requestLocationUpdates(chooseProvider(preferGps), minTime, 0.0f, this.listener);
            if (Main.continuousLocation)
                return;
            locationManager.requestLocationUpdates(chooseProvider(preferGps), minTime, 0.0f, this.listener);
        } else {
            if (Main.continuousLocation)
                this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0.0f, this.listener);
            if (Main.continuousLocation)
                return;
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 10.0f, this.listener);
        }
    }

    /**
     * Unregisters the current listener, if any, and nulls the field. A second call then sees null
     * and does nothing.
     */
    public final void stopUpdates() {
        LocationListener current = this.listener;
        if (current != null) {
            locationManager.removeUpdates(current);
            this.listener = null;
        }
    }

    /**
     * With useGps true, returns the passive provider if usePassive is set, else GPS. Otherwise it
     * checks network, then GPS, then passive with isProviderEnabled, treating an exception as
     * disabled. An enabled network gives network; an enabled GPS or passive gives
     * chooseProvider(true); none enabled falls back to network. Example: network and GPS off,
     * passive on, returns GPS because usePassive is false.
     */
    public final String chooseProvider(boolean useGps) {
        LocationManager locationManager = this.locationManager;
        String providerName;

        if (useGps) {
            if (this.usePassive) {
                providerName = LocationManager.PASSIVE_PROVIDER;
            } else {
                providerName = LocationManager.GPS_PROVIDER;
            }
        } else {
            boolean networkProviderFound = false;
            try {
                networkProviderFound = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ignored) {
                networkProviderFound = false;
            }

            if (!networkProviderFound) {

                boolean gpsProviderFound = false;
                try {
                    gpsProviderFound = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ignored) {
                    gpsProviderFound = false;
                }

                if (!gpsProviderFound) {
                    boolean passiveProviderFound = false;
                    try {
                        passiveProviderFound = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
                    } catch (Exception ignored) {
                        passiveProviderFound = false;
                    }

                    if (!passiveProviderFound) {
                        providerName = LocationManager.NETWORK_PROVIDER;
                    } else {
                        providerName = this.chooseProvider(true);
                    }
                } else {
                    providerName = this.chooseProvider(true);
                }
            } else {
                providerName = LocationManager.NETWORK_PROVIDER;
            }
        }
        return providerName;
    }
}
