package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

public class PTTDownReceiver105 extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// The press is ignored once dmrAvailable and dmrReady are both true.
		if ((!Main.dmrAvailable) || (!Main.dmrReady)) Main.pttPressed = true;
		if (isOrderedBroadcast())
		{
			setResultCode(android.app.Activity.RESULT_OK); 
			abortBroadcast();
		}
	}
}
