package ro.ui.pttdroid;

import android.content.DialogInterface;

public final class NewsP500CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();

	}



}
