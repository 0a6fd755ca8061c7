package app.bluetooth.rx;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;

import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.frameupload1;

/**
 * Appends "<frame name> <ms since the first frame>" to timecode.txt in the stream's folder (same
 * folder as FrameSaver).
 */
public final class TimecodeWriter implements Runnable {
	public final frameupload1 activity;
	public final String streamName;

	public TimecodeWriter(frameupload1 activity, String streamName) {
		this.activity = activity;
		this.streamName = streamName;
	}

	@Override
	public final void run() {
		try {
			File dir = new File(!Main.alternateKeyMode ? activity.getExternalFilesDir(null) : activity.getFilesDir(), streamName);
			dir.mkdirs();
			FileWriter out = new FileWriter(new File(dir, "timecode.txt"), true);
			out.write(activity.frameName + " " + activity.elapsed + "\r\n");
			out.close();
		} catch (Exception e) {
			Log.v("BTRX", "bc write ex");
		}
	}
}
