package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The server's {VIDON} opens VideoUpload, its FILES opens VideoDirActivity; the clip chosen there is uploaded and the CAD
 * image route records it, a non-video row offers nothing; {VIDOF} ends VideoUpload. The host has no front camera: the
 * screen shows its surface and goes to standby, and is destroyed without a crash; back closes it when not recording.
 */
public class VideoTest extends ServerJobs {
	@Test
	public void clipUploaded() throws Exception {
		CadSteps.start();
		byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		Files.write(new File(dir, "sos-clip.mp4").toPath(), clip);
		Files.write(new File(dir, "notes.txt").toPath(), clip);
		try (VoiceClient bob = bob()) {
			bob.send("PvTmAlice {VIDON}");
			VideoUpload upload = started(VideoUpload.class);
			SurfaceHolder holder = ((SurfaceView) upload.findViewById(aacnet.eu.Broadnet.R.id.surfaceView)).getHolder();
			upload.surfaceCreated(holder);
			upload.surfaceChanged(holder, 0, 320, 240);
			assertTrue(App.runUntil(5000, () -> App.screenText(upload).contains("Video standby")));
			click(upload, "FILES");
			ListView list = started(VideoDirActivity.class).findViewById(aacnet.eu.Broadnet.R.id.listView1);
			Dialog before = ShadowAlertDialog.getLatestAlertDialog();
			int other = shadowOf(list).findIndexOfItemContainingText("Not a video file");
			list.getOnItemLongClickListener().onItemLongClick(list, null, other, other);
			assertSame(before, ShadowAlertDialog.getLatestAlertDialog());	// no UPLOAD/DELETE for notes.txt
			int row = shadowOf(list).findIndexOfItemContainingText("sos-clip.mp4");
			list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertTrue(CadSteps.web("/handsets/NET1001/image q=url=https://media.example/test/sos-clip.mp4", 0));
			try (InputStream in = new URL("https://videohost.example/test/sos-clip.mp4").openStream()) {
				assertArrayEquals(clip, in.readAllBytes());
			}
			bob.send("PvTmAlice {VIDOF}");
			assertTrue(App.runUntil(10000, upload::isFinishing));
			upload.onDestroy();
			bob.send("PvTmAlice {VIDON}");
			VideoUpload again = started(VideoUpload.class);
			again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(again.isFinishing());
		}
	}
}
