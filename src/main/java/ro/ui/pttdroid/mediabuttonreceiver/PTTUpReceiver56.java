/*
 * Treats keycode extras 1 and 2 as a PTT press and 3 as a release. A missing keycode defaults to
 * 222, which sets neither flag, and ordered broadcasts are consumed either way.
 */
package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

public class PTTUpReceiver56 extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		int keyCode = intent.getIntExtra("keycode", 222);
		if ((keyCode == 1) || (keyCode == 2)) Main.pttPressed = true;
		if (keyCode == 3) Main.pttReleased = true;
		if (isOrderedBroadcast())
		{
			setResultCode(android.app.Activity.RESULT_OK); 
			abortBroadcast();
		}
	}
}
