/*
 * Any broadcast delivered here sets Main.pttReleased regardless of content; ordered ones are
 * aborted with RESULT_OK so lower-priority receivers skip them.
 */
package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

public class PTTUpReceiver102 extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		Main.pttReleased = true;
		if (isOrderedBroadcast())
		{
			setResultCode(android.app.Activity.RESULT_OK); 
			abortBroadcast();
		}
	}
}
