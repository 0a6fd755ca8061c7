package ro.ui.pttdroid;

import static org.junit.Assert.*;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

/** STREAM TO CAD opens frameupload1; while it is open its preview frames are posted to :8080/frameupload.php. */
public class VideoFrameTest extends ServerJobs {
	@Test
	public void framesPosted() throws Exception {
		ShadowBuild.setManufacturer("IRC");	// a handset that streams (a generic one is refused)
		ShadowBuild.setModel("IRC380");
		CadSteps.start();
		CadSteps.menu(23);
		TextureView view = CadSteps.started(frameupload1.class).textureView;
		SurfaceTexture s = new SurfaceTexture(0);
		view.setSurfaceTexture(s);	// the camera preview's texture
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(s, view.getWidth(), view.getHeight());
		for (int i = 0; i < 4; i++) view.getSurfaceTextureListener().onSurfaceTextureUpdated(s);
		assertTrue(CadSteps.web("POST https://console.example:8080 /frameupload.php", 0));
		assertTrue(CadSteps.web("/handsets/NET1001/image q=url=https://media.example/test/Aliceframe.jpg", 0));	// and CAD is told where
	}
}
