package ro.ui.pttdroid;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.*;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Bob's "PvTm<user>PhOtO <file>" line: the name joins the received list and imageActivity shows the stored picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoReceivedTest extends ServerJobs {
	@Test
	public void receivedShown() throws Exception {
		CadSteps.start();
		try (VoiceClient bob = bob()) {
			String form = "netid=NET1002&ImageName=bob-7.jpg&base64=" + URLEncoder.encode(Base64.getEncoder().encodeToString(PhotoTest.jpeg()), "UTF-8");
			HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("https://uploads.example/test/testupload.php"))
					.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
			bob.send("PvTmAlicePhOtO bob-7.jpg");
			ImageView v = started(imageActivity.class).findViewById(aacnet.eu.Broadnet.R.id.imageView001);
			assertTrue(Main.photoList.contains("bob-7.jpg"));
			await("shown", () -> v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 64);
		}
	}
}
