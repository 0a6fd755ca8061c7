package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** UPLOAD PHOTO: the picture ImageUpload1 takes is stored by the web stand-in; Bob is told, then the CAD image route. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends ServerJobs {
	static byte[] jpeg() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		return o.toByteArray();
	}

	/** Picks the recipient in "Send pic to:", takes the picture (the camera's JPEG callback) and waits for the upload. */
	static ImageUpload1 photo(String to) throws Exception {
		CadSteps.menu(10);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < d.getListView().getCount(); i++)
			if (d.getListView().getItemAtPosition(i).toString().startsWith(to)) shadowOf(d).clickOnItem(i);
		ImageUpload1 a = started(ImageUpload1.class);
		Camera camera = a.camera;
		a.findViewById(aacnet.eu.Broadnet.R.id.capture_image).performClick();
		ReflectionHelpers.<Camera.PictureCallback>getField(camera, "mJpegCallback").onPictureTaken(jpeg(), camera);
		await("uploaded", a::isFinishing);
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
		}
	}
}
