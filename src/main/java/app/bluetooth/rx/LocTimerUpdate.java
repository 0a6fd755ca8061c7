package app.bluetooth.rx;

import ro.ui.pttdroid.Broadnet;
import ro.ui.pttdroid.Main;

public final class LocTimerUpdate implements Runnable {
	@Override
	public final void run()
	{
		try
		{
		// Rebuilds the tracker when there is none (battery saver cleared it) or the interval changed.
		if(Broadnet.locationTracker == null || Broadnet.locationTracker.minTime != Main.timeoutSeconds * 1000) {
			android.util.Log.v("BTRX", "New interval " + Main.timeoutSeconds);
			LocationTracker session = Broadnet.locationTracker;
			if (session != null) {
				session.stopUpdates();
			}
			Broadnet.locationTracker = null;
			Broadnet.locationTracker = new LocationTracker(Main.appContext, Main.timeoutSeconds * 1000);
			Broadnet.locationTracker.startUpdates();
		}
		}
		catch(Exception e)
		{
			
		}
	}
}
