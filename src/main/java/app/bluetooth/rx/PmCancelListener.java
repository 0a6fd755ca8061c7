package app.bluetooth.rx;

import android.content.DialogInterface;

import ro.ui.pttdroid.infoActivity;

/**
 * "SEND PRV MSG" Cancel: closes the message prompt; the user list stays open.
 */
public final class PmCancelListener implements DialogInterface.OnClickListener {
	public final infoActivity activity;

	public PmCancelListener(infoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
