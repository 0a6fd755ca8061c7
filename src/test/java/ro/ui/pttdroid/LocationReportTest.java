package ro.ui.pttdroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 13, tracking: a fix of the location shadow starts a status report carrying it. */
public class LocationReportTest extends ServerJobs {
	static void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** A fix from the network provider the app's tracker listens to (60 s and 10 m apart; time in ms). */
	static void fix(double lat, double lon, long time) throws Exception {
		await("tracker", () -> Broadnet.locationTracker != null && Broadnet.locationTracker.listener != null);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setElapsedRealtimeNanos(time * 1000000);
		shadowOf(Broadnet.locationTracker.locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(Broadnet.locationTracker.locationManager).simulateLocation(l);
	}

	static boolean stored(String text) {
		try { return new String(new URL("http://127.0.0.1/_stub/state").openStream().readAllBytes()).contains(text); } catch (Exception e) { return false; }
	}

	@Test
	public void fixesReachTheReports() throws Exception {
		grant();
		CadSteps.start();
		fix(51.5007, -0.1246, System.currentTimeMillis());
		await("report", () -> stored("\"kind\":\"status\",\"net\":\"NET1001\"") && stored("\"lat\":\"51.5007\",\"lng\":\"-0.1246\""));
	}
}
