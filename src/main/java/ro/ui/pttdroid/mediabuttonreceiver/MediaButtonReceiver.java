package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import ro.ui.pttdroid.Main;

public class MediaButtonReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
	    final boolean DEBUG = Main.debugMode;
		Log.v("BTRX", "BUTTON PRESSED");
		// Only media button intents that carry a key event go further.
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		 if (event == null) return;
		 // Only key-down sets the flag, but key-up events are consumed by abortBroadcast as well.
		 if (event.getAction() == KeyEvent.ACTION_DOWN) Main.pttKeyDown=true;
		 // The press is PTT held, as the headset hook in HardButtonReceiver: down is the press the
		 // PTT.down receivers give (fnPressed), up the release the PTT.up receivers give (atScene).
		 if (event.getAction() == KeyEvent.ACTION_DOWN) Main.fnPressed = Main.pttKeyDown;
		 if (event.getAction() == KeyEvent.ACTION_UP) Main.atScene = true;
		 abortBroadcast();
		 
	}
}
