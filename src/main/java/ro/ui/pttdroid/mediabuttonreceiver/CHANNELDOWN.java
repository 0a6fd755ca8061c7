/*
 * Handles a channel-down broadcast by bringing Main forward, holding its wake lock for 30 seconds
 * and setting fnKeyState to 2, then consuming ordered broadcasts.
 */
package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

public class CHANNELDOWN extends BroadcastReceiver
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
