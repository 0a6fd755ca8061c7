package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import aacnet.eu.Broadnet.R;

/** Issue 18: user buttons (app launch, SOS), channel announcement and RxonlyActivity, listmp3. */
public class ButtonsTest extends ServerJobs {
	@Test
	public void buttonsAndChannelAnnouncement() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putBoolean("emgchannels", true).putString("Rpackage", "com.example.other").putString("Rclass", "com.example.other.Start").commit();
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		TalkTest.start();
		Main main = App.main;
		while (shadowOf(main).getNextStartedActivity() != null);
		main.findViewById(R.id.fiveButtonWE).performClick();
		assertEquals("com.example.other", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

		prefs.edit().putString("Rpackage", "SOS").commit();
		main.findViewById(R.id.fiveButtonWE).performClick();
		await("Emgrx", () -> log("voice", "Emgrx"));

		// The channel-cycle key moves to channel 2, here "Rxonly"; the ready TTS announces it.
		prefs.edit().putString("pa2", "Rxonly").commit();
		settingsClosed();
		shadowOf(Main.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);	// the TTS engine is ready
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 231));
		assertNotNull(next(20000, RxonlyActivity.class.getName()));
		assertEquals("Rxonly", Main.currentArea);
		assertTrue(shadowOf(Main.textToSpeech).getSpokenTextList() + " " + Main.channelDebug, shadowOf(Main.textToSpeech).getSpokenTextList().contains("Channel 2, Rxonly connecting"));
	}

	/** The media store as Robolectric holds it: two audio titles on the external volume (the user's music), none on the internal one. */
	public static class Media extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE });
			if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) return c;
			c.addRow(new Object[] { 1, "First song" });
			c.addRow(new Object[] { 2, "Second song" });
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void listmp3ListsTheMediaStoreTitles() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		listmp3 screen = Robolectric.buildActivity(listmp3.class).setup().get();
		screen.findViewById(R.id.buttoncv).performClick();
		ListView list = screen.findViewById(R.id.listView1cv);
		assertEquals(ShadowToast.getTextOfLatestToast(), 2, list.getAdapter().getCount());
		assertEquals("Second song", list.getAdapter().getItem(1));
	}
}
