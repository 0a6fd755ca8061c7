package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

public class SOSUpReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// The reset comes first, so hardKeyState ends at 0 on every path. When stillDetected is
		// true, sensorCounter is cleared as well.
		Main.hardKeyState = 0;
		try {if (!Main.stillDetected) Main.hardKeyState = 0; else Main.sensorCounter = 0;} catch (Exception ex) {Main.hardKeyState = 0;}
		if (isOrderedBroadcast())
		{
			setResultCode(android.app.Activity.RESULT_OK); 
			abortBroadcast();
		}
	}
}
