package ro.ui.pttdroid;

import static org.junit.Assert.*;

import aacnet.eu.Broadnet.R;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Issue 15: the update request downloads the stand-in's APK and opens the installer; with the stand-in down the error state is set,
 * and the browser update opens the fallback server's package for this model. */
public class UpdateTest extends ServerJobs {
	@Test
	public void updateDownloadsAndInstallsOrShowsError() throws Exception {
		App.start();
		assertTrue(App.runUntil(20000, () -> Main.updateState == 2));	// UpdateChecker: the stand-in's status.txt names a newer build
		Main.updateMode = 1;	// as ChatActivity's "bnsetint" sets it: download, not the browser
		Main.buttonsEnabled = true;	// a handset with the CAD buttons: the QQT package still, fetched once
		try (VoiceClient bob = bob()) {
			bob.send("SYS: UPDATE SOON!");	// reaches the app inside Bob's relayed line, as the server's notice would
			started(UpdateActivity.class).findViewById(R.id.button).performClick();	// the user does not wait for the count
			Intent install = next(30000, Intent.ACTION_VIEW);
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(install.getData().toString(), install.getData().toString().startsWith("content://aacnet.eu.fileprovider/"));
			File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "update.apk");
			Matcher served = Pattern.compile("GET https://updates.example:443 /(broadnet\\S*\\.apk) .*-> 200").matcher(StandIns.log("web"));
			assertTrue(StandIns.log("web"), served.find());	// the APK for this device model (Robolectric gets the QQT one)
			assertArrayEquals(Files.readAllBytes(new File("stubs/web/data/apk/" + served.group(1)).toPath()), Files.readAllBytes(apk.toPath()));

			bob.send("PvTmAlice {UPDAT}");
			started(UpdateActivity.class);
		}
		for (Process p : StandIns.running) p.destroyForcibly().waitFor();	// down before the screen's 5 s count ends
		StandIns.stop();
		assertTrue(App.runUntil(30000, () -> toast("Update error!:\r\nUpdate\r\n")));
		assertNull(next(1000, Intent.ACTION_VIEW));

		Main.updateMode = 2;	// the browser update: with the update server down, its fallback's package for this model
		Robolectric.buildActivity(UpdateActivity.class).setup().get().findViewById(R.id.button).performClick();
		assertEquals("https://fallback.example/broadnet-qqt.apk", next(5000, Intent.ACTION_VIEW).getData().toString());
	}
}
