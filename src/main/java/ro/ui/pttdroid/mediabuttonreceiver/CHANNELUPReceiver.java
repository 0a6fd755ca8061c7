/*
 * On a channel-up broadcast, brings Main to the front, keeps the wake lock for 30 seconds, sets
 * fnKeyState to 1 and aborts ordered delivery.
 */
package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

public class CHANNELUPReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		Main.bringToFront();
		Main.wakeLock.acquire(30000);
		Main.fnKeyState = 1;
		if (isOrderedBroadcast())
		{
			setResultCode(android.app.Activity.RESULT_OK); 
			abortBroadcast();
		}
	}
}
