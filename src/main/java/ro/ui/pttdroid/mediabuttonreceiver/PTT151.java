/*
 * Sets Main.geoEnabled on any broadcast it receives, whatever its extras, and stops ordered
 * broadcasts from reaching lower-priority receivers.
 */
package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

public class PTT151 extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		Main.geoEnabled = true;
		if (isOrderedBroadcast())
		{
			setResultCode(android.app.Activity.RESULT_OK); 
			abortBroadcast();
		}
	}
}
