package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ro.ui.pttdroid.settings.CommSettings;

/** Base of the tests: waits, the app's own views, Bob's radio. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerJobs {
	static void await(String what, BooleanSupplier done) throws Exception {
		assertTrue(what, App.runUntil(20000, done));
	}

	static boolean log(String name, String text) {
		return StandIns.log(name).contains(text);
	}

	/** The stand-in's log has this line after that one. */
	static boolean after(String name, String first, String then) {
		String v = StandIns.log(name);
		return v.contains(first) && v.lastIndexOf(then) > v.indexOf(first);
	}

	static void pref(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
	}

	/** The intent with which the options menu's settings item opens CommSettings for a result. */
	static Intent settingsOpened() {
		shadowOf(App.main).clickMenuItem(aacnet.eu.Broadnet.R.id.settings_comm);
		ShadowActivity.IntentForResult open;
		do open = shadowOf(App.main).getNextStartedActivityForResult();
		while (!open.intent.getComponent().getClassName().equals(CommSettings.class.getName()));
		return open.intent;
	}

	/** The settings screen opened from the options menu and closed, as after a change: the app loads its settings again. */
	static void settingsClosed() {
		shadowOf(App.main).receiveResult(settingsOpened(), Activity.RESULT_CANCELED, null);
	}

	/** Bob joins Chan1 after the app, and the app has him in its user list. */
	static VoiceClient bob() throws Exception {
		await("app in Chan1", () -> log("voice", "Alice <- Users in Chan1:"));
		VoiceClient bob = new VoiceClient("bob", "bob2", "Chan1");
		await("app lists Bob", () -> Main.userListText.contains("Bob"));
		return bob;
	}

	/** A plain toast with this text, or one of the app's own toast views holding it. */
	static boolean toast(String text) {
		return ShadowToast.showedToast(text) || shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t -> {
			StringBuilder sb = new StringBuilder();
			if (t.getView() != null) App.collect(t.getView(), sb);
			return sb.toString().contains(text);
		});
	}

	/** Waits for the app to start an activity of the class (or with the action), skipping others; null if none. */
	static Intent next(long ms, String what) throws Exception {
		Intent[] found = new Intent[1];
		App.runUntil(ms, () -> {
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** The next activity of class c the app starts, built as Android would. */
	static <T extends Activity> T started(Class<T> c) throws Exception {
		Intent i = next(20000, c.getName());
		assertNotNull(c.getName(), i);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Taps the visible view of the activity with exactly this text. */
	static void click(Activity a, String text) {
		ArrayList<View> views = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.stream().filter(v -> ((TextView) v).getText().toString().equals(text)).findFirst().get().performClick();
	}

	/** Opens infoActivity from Main's menu; taps the user and the item of the menu that opens. */
	static void choose(Main main, String user, int item) throws Exception {
		shadowOf(main).clickMenuItem(aacnet.eu.Broadnet.R.id.info);
		started(infoActivity.class);
		shadowOf(infoActivity.userList).performItemClick(shadowOf(infoActivity.userList).findIndexOfItemContainingText(user));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static byte[] packet(int fill) {
		byte[] p = new byte[84];
		for (int i = 0; i < 84; i++) p[i] = (byte) (i % 21 == 0 ? 2 : fill);
		return p;
	}

	/** An over as AudioRecorderThread sends it: start packet, talker id, voice packets 80 ms apart, end packet. */
	static void talk(VoiceClient radio, String name, int packets) throws Exception {
		radio.send(packet(1));
		byte[] id = packet(0x55), tag = ("@~," + name + "\0").getBytes();
		System.arraycopy(tag, 0, id, 1, tag.length);
		radio.send(id);
		for (int i = 0; i < packets; i++, Thread.sleep(80)) radio.send(packet(0x55));
		radio.send(packet(0));
	}
}
