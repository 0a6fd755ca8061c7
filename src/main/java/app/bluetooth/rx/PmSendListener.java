package app.bluetooth.rx;

import android.content.DialogInterface;
import android.widget.EditText;

import ro.ui.pttdroid.infoActivity;

/**
 * "SEND PRV MSG" OK: sends "PvTm<user> <text>" to the server for the user picked in the list
 * (suffixes[0]). Empty text sends nothing.
 */
public final class PmSendListener implements DialogInterface.OnClickListener {
	public final infoActivity activity;
	public final EditText editText;

	public PmSendListener(infoActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String text = editText.getText().toString();
		if (text.length() > 0) {
			ServerConnector.sendMessage("PvTm" + activity.suffixes[0] + " " + text + "\r\n");
		}
		dialog.cancel();
	}
}
