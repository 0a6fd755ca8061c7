package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.TextureView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * STREAM TO CAD opens frameupload1; while it is open its preview frames are posted to :8080/frameupload.php, and its
 * loop stops when it is destroyed. A handset in alternateKeyMode opens a camera that lists two fps ranges.
 * Issue 25: with t8launch set, F3 (133) opens the streaming app's screen and pressed again tells it to stop; F10 with F9 opens the user list.
 */
public class VideoFrameTest extends ServerJobs {
	@Test
	public void framesPostedAndT8Keys() throws Exception {
		ShadowBuild.setManufacturer("IRC");	// a handset that streams (a generic one is refused)
		ShadowBuild.setModel("IRC380");
		pref("t8launch", true);
		ComponentName stream = new ComponentName("aacnet.eu", "aacnet.eu.Stream");	// the streaming app the key launches
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(stream);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(stream, launcher);
		CadSteps.start();
		CadSteps.menu(23);
		frameupload1 streaming = started(frameupload1.class);
		TextureView view = streaming.textureView;
		SurfaceTexture s = new SurfaceTexture(0);
		view.setSurfaceTexture(s);	// the camera preview's texture
		Main.alternateKeyMode = true;	// as a TELOX_CP680 sets it
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(s, view.getWidth(), view.getHeight());
		Main.alternateKeyMode = false;
		for (int i = 0; i < 4; i++) view.getSurfaceTextureListener().onSurfaceTextureUpdated(s);
		assertTrue(CadSteps.web("POST https://console.example:8080 /frameupload.php", 0));
		assertTrue(CadSteps.web("/handsets/NET1001/image q=url=https://media.example/test/Aliceframe.jpg", 0));	// and CAD is told where

		App.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 133));
		Intent i;
		do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); while (!stream.equals(i.getComponent()));
		assertEquals("NET1001", i.getStringExtra("net"));
		App.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 133));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(b -> "stop".equals(b.getStringExtra("aacnet.eu.response"))));

		for (int key : new int[] {140, 139}) RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.key.broadcast").putExtra("keyCode", key).putExtra("down", true));
		started(infoActivity.class);

		streaming.onDestroy();
		frameupload1.stopCountdown = 30;
		assertFalse(App.runUntil(500, () -> frameupload1.stopCountdown < 30));
	}
}
