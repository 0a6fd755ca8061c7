package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import ro.ui.pttdroid.settings.CommSettings;

/** Issue 9: the SOS key raises the emergency; helpers for the other emergency tests. */
public class EmergencySosKeyTest extends ServerJobs {
	/** Emergencies on, an emergency number, the app in Chan1 with bob beside it, the app's position set. */
	static VoiceClient startWithBob() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("emgchannels", true).putString("smsno", "07700900123").commit();
		TalkTest.start();
		VoiceClient bob = new VoiceClient("bob", "bob2", "Chan1");
		assertTrue(App.runUntil(10000, () -> bob.got("Users in Chan1")));
		// fixes are the location issue's job
		Main.latitude = 51.5;
		Main.longitude = -0.12;
		return bob;
	}

	/** Emgrx at the voice stand-in, the status report at the web one (after webBefore), the SMS, the toast, EMG. */
	static void assertEmergencySent(VoiceClient bob, int webBefore) throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		String report = "/api/v1/terminals/" + CommSettings.network + "/status q=mode=0&";
		boolean[] emg = {false};
		App.runUntil(40000, () -> (emg[0] |= "EMG".equals(String.valueOf(Main.cadButton.getText()))) && bob.got("Alice: Emgrx...")
				&& StandIns.log("web").substring(webBefore).contains(report) && sms.getLastSentTextMessageParams() != null);
		assertTrue("EMG shown", emg[0]);
		assertTrue("Emgrx", log("voice", "Alice -> Emgrx...") && bob.got("Alice: Emgrx..."));
		assertTrue("status report", StandIns.log("web").substring(webBefore).contains(report));
		assertEquals("07700900123", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms.getLastSentTextMessageParams().getText(), sms.getLastSentTextMessageParams().getText()
				.startsWith("EMERGENCY SENT FROM Alice http://maps.google.com/?q=51.5,-0.12 W3W="));
		assertTrue(ShadowToast.showedToast("EMERGENCY SENT"));
	}

	@Test
	public void sosKeyRaisesEmergency() throws Exception {
		VoiceClient bob = startWithBob();
		int webBefore = StandIns.log("web").length();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.SOS.down"));
		assertEmergencySent(bob, webBefore);
		// the app's own alarm opens no SOSActivity (the voice stand-in never returns a sender's line to it)
		assertNull(next(1000, SOSActivity.class.getName()));
	}
}
