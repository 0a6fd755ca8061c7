/*
 * Turns the action extra into a PTT press or release. Only ACTION_DOWN (0) counts as a press, so
 * any other value, including the -1 default when the extra is absent, sets pttReleased.
 */
package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import ro.ui.pttdroid.Main;

public class PTTUpReceiver59 extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		int status = intent.getIntExtra("action", -1);
		int keyCode = intent.getIntExtra("keycode", -1);
		if (status == KeyEvent.ACTION_DOWN) Main.pttPressed = true;	//down	
		else Main.pttReleased = true;	//up
		if (isOrderedBroadcast())
		{
			setResultCode(android.app.Activity.RESULT_OK); 
			abortBroadcast();
		}
	}
}
