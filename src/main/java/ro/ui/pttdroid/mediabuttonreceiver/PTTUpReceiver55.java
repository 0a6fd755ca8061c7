/*
 * Reads the key-event extra as a string, where "down" sets pttPressed and "up" sets pttReleased.
 * When the extra is absent, contentEquals on null throws and the empty catch swallows it, so no
 * flag changes and the broadcast is not aborted.
 */
package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.ui.pttdroid.Main;

public class PTTUpReceiver55 extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		try
		{
		String body = intent.getStringExtra(Intent.EXTRA_KEY_EVENT);
		if (body.contentEquals("down")) Main.pttPressed = true;
		if (body.contentEquals("up")) Main.pttReleased = true;
		if (isOrderedBroadcast())
		{
			setResultCode(android.app.Activity.RESULT_OK); 
			abortBroadcast();
		}
		}
		catch (Exception ex) {}
	}
}
