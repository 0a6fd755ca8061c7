package app.bluetooth.rx;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.frameupload1;

/**
 * Saves one JPEG frame into the stream's folder: internal files with alternateKeyMode, else
 * external files (the folder frameupload1 deletes when storage runs low).
 */
public final class FrameSaver implements Runnable {
	public final frameupload1 activity;
	public final String streamName;
	public final String fileName;
	public final ByteArrayOutputStream jpeg;

	public FrameSaver(frameupload1 activity, String streamName, String fileName, ByteArrayOutputStream jpeg) {
		this.activity = activity;
		this.streamName = streamName;
		this.fileName = fileName;
		this.jpeg = jpeg;
	}

	@Override
	public final void run() {
		try {
			File dir = new File(!Main.alternateKeyMode ? activity.getExternalFilesDir(null) : activity.getFilesDir(), streamName);
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			jpeg.writeTo(out);
			out.close();
		} catch (Exception e) {
			Log.v("BTRX", "bc write ex");
		}
	}
}
