/*
 * Handles a broadcast by bringing the main screen forward, holding Main's wake lock for up to 30
 * seconds, counting the press in Main's shared state, then stopping further delivery.
 */
package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

public class SOSDownReceiver
extends BroadcastReceiver {

	private static final String tag = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Main.bringToFront();
		// The timed acquire lets the wake lock release itself after 30000 ms.
		Main.wakeLock.acquire(30000);
		
		Main.hardKeyState++;
		abortBroadcast();
	}

}
