/*
 * Maps key broadcasts that carry keycode and action extras onto Main state. F12 drives the PTT
 * press and release flags, and F2 raises the app and holds hardKeyState at 400 until released.
 */
package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import ro.ui.pttdroid.Main;

public class PTT150 extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		int keyCode = intent.getIntExtra("keycode", 0);
		int action = intent.getIntExtra("action", 0);
		// Missing extras read as 0, so an intent without "keycode" changes no flag. Action 0 sets
		// pttPressed and action 1 sets pttReleased.
		if (keyCode == KeyEvent.KEYCODE_F12)
		{
			if (action == KeyEvent.ACTION_DOWN) Main.pttPressed = true;
			if (action == KeyEvent.ACTION_UP) Main.pttReleased = true;
		}
		if (keyCode == KeyEvent.KEYCODE_F2)
		{
			// On an F2 press the wake lock is held for 30 seconds while hardKeyState is 400; the
			// F2 release puts it back to 0.
			if (action == KeyEvent.ACTION_DOWN) {Main.bringToFront(); Main.wakeLock.acquire(30000); Main.hardKeyState=400;}
			if (action == KeyEvent.ACTION_UP) Main.hardKeyState = 0;
		}
		// Aborting with RESULT_OK keeps lower-priority receivers from also handling the key.
		if (isOrderedBroadcast())
		{
			setResultCode(android.app.Activity.RESULT_OK); 
			abortBroadcast();
		}
	}
}
