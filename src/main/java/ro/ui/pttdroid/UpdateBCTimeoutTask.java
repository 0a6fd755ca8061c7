package ro.ui.pttdroid;

import java.util.TimerTask;

public final class UpdateBCTimeoutTask extends TimerTask {
	public UpdateBCTimeoutTask() {
	}

	@Override
	public final void run() {
		// The timeout takes no action
	}
}
