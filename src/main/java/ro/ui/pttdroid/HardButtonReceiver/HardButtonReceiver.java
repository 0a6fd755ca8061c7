package ro.ui.pttdroid.HardButtonReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import ro.ui.pttdroid.AppConfig;

/**
 * This class is used to communicate with a bluetooth hard button
 */
public class HardButtonReceiver
extends BroadcastReceiver
{

	private HardButtonListener callback;

	/**
	 * Creates a receiver that forwards button presses to the given listener
	 */
	public HardButtonReceiver(HardButtonListener callback)
	{
		super();
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v("BTRX", "HardButtonReceiver: Button press received");
		// With no listener the broadcast is not aborted, so other receivers still get it.
		if (callback != null)
		{
			// Do not process the key event further
			abortBroadcast();
			KeyEvent event;
			// The config flag picks which extra key holds the event; the event must be present
			// under that key, since it is used below without a check.
			if (!AppConfig.useKeyEventExtra)
				event = (KeyEvent) intent.getParcelableExtra("android.intent.action.MEDIA_BUTTON");
			else
				event = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
			Log.v("BTRX", "Keycode 5"+event.getKeyCode());
			// Hook is acted on at press; next-track and hook release only on the up action.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				int keyCode = event.getKeyCode();
				Log.v("BTRX", "Keycode n "+keyCode);
				if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
				{
					callback.onHookDown();
				}
			}

			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				int keyCode = event.getKeyCode();
				Log.v("BTRX", "Keycode 79!! "+keyCode);
				// Previous-track is still consumed, because the broadcast was already aborted.
				if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT)
					callback.onNextUp();
				else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
				{
					// previous track: no action
				}
				else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
					callback.onHookUp();
			}


		}
	}

}
