package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * UPLOAD PHOTO: the picture ImageUpload1 takes is stored by the web stand-in; Bob is told, then the CAD image route. With
 * the stand-in down, an upload that fails tells no one (ImageUpload1, ImageUpload); the cameras open again after a pause.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends ServerJobs {
	static byte[] jpeg() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		return o.toByteArray();
	}

	/** Picks the recipient in "Send pic to:", takes the picture (the camera's JPEG callback) and waits for the upload. */
	static ImageUpload1 taken(String to) throws Exception {
		CadSteps.menu(10);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < d.getListView().getCount(); i++)
			if (d.getListView().getItemAtPosition(i).toString().startsWith(to)) shadowOf(d).clickOnItem(i);
		ImageUpload1 a = started(ImageUpload1.class);
		Camera camera = a.camera;
		a.findViewById(aacnet.eu.Broadnet.R.id.capture_image).performClick();
		ReflectionHelpers.<Camera.PictureCallback>getField(camera, "mJpegCallback").onPictureTaken(jpeg(), camera);
		await("uploaded", a::isFinishing);
		return a;
	}

	/** As taken, and the web stand-in has the picture. */
	static ImageUpload1 photo(String to) throws Exception {
		ImageUpload1 a = taken(to);
		try (InputStream in = new URL("https://imagehost.example/test/" + a.imageName).openStream()) {
			assertTrue(Arrays.equals(Base64.decode(a.base64Image, 0), in.readAllBytes()));
		}
		return a;
	}

	@Test
	public void takeUploadTell() throws Exception {
		CadSteps.start();
		try (VoiceClient bob = bob()) {
			String name = photo("Bob").imageName;
			await("Bob told", () -> bob.got("Alice: PvTmBob") && bob.got("PhOtO " + name));
			assertTrue(CadSteps.web("/handsets/NET1001/image q=url=https://media.example/test/" + photo("SEND TO CAD").imageName, 0));
			ImageUpload1 paused = Robolectric.buildActivity(ImageUpload1.class).setup().pause().resume().get();
			assertFalse(shadowOf(paused.camera).isReleased());	// onResume opens again the camera that onPause released

			StandIns.running.get(1).destroyForcibly().waitFor();	// the web stand-in is down: uploads fail
			String lost = taken("Bob").imageName;
			assertFalse(App.runUntil(8000, () -> bob.got("PhOtO " + lost)));
			ImageUpload u = Robolectric.buildActivity(ImageUpload.class).setup().get();
			u.base64Image = Base64.encodeToString(jpeg(), 0);	// as onActivityResult leaves it for Bob
			u.new Base64PhotoUploadTask().execute();
			await("upload tried", u::isFinishing);
			assertFalse(Main.errorLog.contains("Image-upload ex<br/>Image upload ok"));
		}
		// ImageUpload2 (video): after a pause and resume its buttons have a camera; no media folder means no recording
		ImageUpload2 v = Robolectric.buildActivity(ImageUpload2.class).setup().pause().resume().get();
		v.findViewById(aacnet.eu.Broadnet.R.id.rotate_image).performClick();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());	// facing back
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(10, 1, 2, 2, 1000, 30, 64, 48, 3, 64000, 8000, 1));
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/proc/no-media"));
		v.findViewById(aacnet.eu.Broadnet.R.id.capture_image).performClick();
		assertNull(v.recorder);
	}
}
