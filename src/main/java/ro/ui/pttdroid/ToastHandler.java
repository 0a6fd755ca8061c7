/*
 * Shows each received message's object, cast to a string, as a short toast using Main's
 * application context.
 */
package ro.ui.pttdroid;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public final class ToastHandler  extends Handler {
	@Override
	public final void handleMessage(Message msg) {
	String text = (String) msg.obj;
	Toast.makeText(Main.appContext, text, Toast.LENGTH_SHORT).show();
}
}
