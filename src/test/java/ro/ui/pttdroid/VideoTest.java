package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** VideoUpload's FILES opens VideoDirActivity; the clip chosen there is uploaded and the CAD image route records it. */
public class VideoTest extends ServerJobs {
	@Test
	public void clipUploaded() throws Exception {
		CadSteps.start();
		byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
		Files.write(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "sos-clip.mp4").toPath(), clip);
		Main.uploadActive = true;
		click(Robolectric.buildActivity(VideoUpload.class).setup().get(), "FILES");
		ListView list = CadSteps.started(VideoDirActivity.class).findViewById(aacnet.eu.Broadnet.R.id.listView1);
		int row = shadowOf(list).findIndexOfItemContainingText("sos-clip.mp4");
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(CadSteps.web("/handsets/NET1001/image q=url=https://media.example/test/sos-clip.mp4", 0));
		try (InputStream in = new URL("https://videohost.example/test/sos-clip.mp4").openStream()) {
			assertArrayEquals(clip, in.readAllBytes());
		}
	}
}
