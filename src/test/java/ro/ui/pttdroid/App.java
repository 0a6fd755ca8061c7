package ro.ui.pttdroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app in its host: the stand-ins' settings as the user's preferences, the launcher activity,
 * the services it starts (Robolectric records them; here they are started as Android would), and the
 * main looper turning in real time.
 */
public final class App {
	static Main main;

	static Main start() throws Exception {
		if (!Boolean.getBoolean("no.standins"))
			StandIns.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
		e.putString("server_addr", "127.0.0.1:5061");
		e.putString("broadcast_addr", "alice");
		e.putString("multicast_addr", "alice1");
		e.putString("unicast_addr", "Chan1");
		e.putString("pa1", "Chan1");
		e.putString("pa2", "Chan2");
		e.commit();
		main = Robolectric.buildActivity(Main.class).setup().get();
		startServices();
		return main;
	}

	/** Starts each service the app asked for, as Android would. */
	static void startServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (Broadnet.class.getName().equals(intent.getComponent().getClassName()))
				Robolectric.buildService(Broadnet.class, intent).create().startCommand(0, 1);
		}
	}

	/** Turns the main looper in real time until the condition holds or the time is up. */
	static boolean runUntil(long ms, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			startServices();
			if (done.getAsBoolean()) return true;
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	/** The visible text of the activity's window, one view a line. */
	static String screenText(android.app.Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
