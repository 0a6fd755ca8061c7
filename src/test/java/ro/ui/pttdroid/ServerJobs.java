package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Base of the server-line, chat, user-list and P2P tests: waits, the app's own views, Bob's radio. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerJobs {
	static void await(String what, BooleanSupplier done) throws Exception {
		assertTrue(what, App.runUntil(20000, done));
	}

	static boolean log(String name, String text) {
		try { return StandIns.log(name).contains(text); } catch (Exception e) { return false; }
	}

	/** The stand-in's log has this line after that one. */
	static boolean after(String name, String first, String then) {
		try { String v = StandIns.log(name); return v.contains(first) && v.lastIndexOf(then) > v.indexOf(first); } catch (Exception e) { return false; }
	}

	static void pref(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
	}

	/** Bob joins Chan1 after the app, and the app has him in its user list. */
	static VoiceClient bob() throws Exception {
		await("app in Chan1", () -> log("voice", "Alice <- Users in Chan1:"));
		VoiceClient bob = new VoiceClient("bob", "bob2", "Chan1");
		await("app lists Bob", () -> Main.userListText.contains("Bob"));
		return bob;
	}

	/** A plain toast, or Main.showToast's, with this text. */
	static boolean toast(String text) {
		return ShadowToast.showedToast(text) || shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t ->
				t.getView() != null && text.equals(((TextView) t.getView().findViewById(aacnet.eu.Broadnet.R.id.txtvw)).getText().toString()));
	}

	/** The activity of this type that the app started, created as Android would. */
	static <T extends Activity> T opened(Class<T> type) {
		Intent i;
		do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (!i.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static void click(Activity a, String text) {
		ArrayList<View> views = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.stream().filter(v -> ((TextView) v).getText().toString().equals(text)).findFirst().get().performClick();
	}

	/** Opens infoActivity from Main's menu; taps the user and the item of the menu that opens. */
	static void choose(Main main, String user, int item) {
		shadowOf(main).clickMenuItem(aacnet.eu.Broadnet.R.id.info);
		opened(infoActivity.class);
		shadowOf(infoActivity.userList).performItemClick(shadowOf(infoActivity.userList).findIndexOfItemContainingText(user));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static byte[] packet(int fill) {
		byte[] p = new byte[84];
		for (int i = 0; i < 84; i++) p[i] = (byte) (i % 21 == 0 ? 2 : fill);
		return p;
	}

	/** An over as AudioRecorderThread sends it: start packet, talker id, 20 voice packets, end packet. */
	static void talk(VoiceClient radio, String name) throws Exception {
		radio.send(packet(1));
		byte[] id = packet(0x55), tag = ("@~," + name + "\0").getBytes();
		System.arraycopy(tag, 0, id, 1, tag.length);
		radio.send(id);
		for (int i = 0; i < 20; i++, Thread.sleep(80)) radio.send(packet(0x55));
		radio.send(packet(0));
	}
}
