/*
 * Only shows a short "BN MODE" toast and touches no Main state, then aborts ordered broadcasts so
 * lower-priority receivers skip them.
 */
package ro.ui.pttdroid.mediabuttonreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class PTTUpReceiver57 extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		Toast.makeText(context, "BN MODE", Toast.LENGTH_SHORT).show();
		if (isOrderedBroadcast())
		{
			setResultCode(android.app.Activity.RESULT_OK); 
			abortBroadcast();
		}
	}
}
