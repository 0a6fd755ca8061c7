package app.bluetooth.rx;

import ro.ui.pttdroid.Broadnet;
import ro.ui.pttdroid.Main;

/**
 * Replaces the shared location tracker. It stops and drops any existing tracker, builds a new one
 * with timeoutSeconds converted to milliseconds, and starts it only when cadsAvailable is set.
 */
public final class LocTimerStart implements Runnable {
	@Override
	public final void run()
	{
		LocationTracker session = Broadnet.locationTracker;
		if (session != null) {
			session.stopUpdates();
			Broadnet.locationTracker = null;
		}
		Broadnet.locationTracker = new LocationTracker(Main.appContext, Main.timeoutSeconds * 1000);
		if(Main.cadsAvailable) {
			Broadnet.locationTracker.startUpdates();
		}
	}
}
