/*
 * On a channel-down broadcast, brings Main to the front, keeps the wake lock for 30 seconds, sets
 * fnKeyState to 2 and aborts ordered delivery.
 */
package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

public class CHANNELDOWNReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		Main.bringToFront();
		Main.wakeLock.acquire(30000);
		Main.fnKeyState = 2;
		if (isOrderedBroadcast())
		{
			setResultCode(android.app.Activity.RESULT_OK); 
			abortBroadcast();
		}
	}
}
