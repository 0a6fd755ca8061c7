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
		 // The press is PTT held, as the headset hook in HardButtonReceiver: down is the press the
		 // PTT.down receivers give (pttPressed), up the release the PTT.up receivers give (pttReleased).
		 // Both are consumed by abortBroadcast.
		 if (event.getAction() == KeyEvent.ACTION_DOWN) Main.pttPressed=true;
		 if (event.getAction() == KeyEvent.ACTION_UP) Main.pttReleased = true;
		 abortBroadcast();
		 
	}
}
