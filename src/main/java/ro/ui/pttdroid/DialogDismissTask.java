/*
 * A TimerTask that cancels the AlertDialog given to its constructor when its Timer runs it.
 */
package ro.ui.pttdroid;

import android.app.AlertDialog;

import java.util.TimerTask;

public final class DialogDismissTask extends TimerTask  {
	  public final AlertDialog dialog;

	  public DialogDismissTask(AlertDialog dialog) {
	    this.dialog = dialog;
	  }

	  @Override
	  public void run() {
	    dialog.cancel();
	  }
	}
