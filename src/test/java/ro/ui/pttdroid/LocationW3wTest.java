package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** Issue 13, what3words: the stand-in's words for the fix show; SEND puts them on the voice line (and the CAD copy on the web); SEND SMS texts them to the set number. */
public class LocationW3wTest extends ServerJobs {
	@Test
	public void wordsShownAndSent() throws Exception {
		LocationReportTest.grant();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("smsno", "07700900123").commit();
		App.start();
		await("app in Chan1", () -> log("voice", "Alice <- Users in Chan1:"));
		LocationReportTest.fix(51.5007, -0.1246, System.currentTimeMillis());
		await("fix", () -> Main.latitude == 51.5007);
		WhatWords w = Robolectric.buildActivity(WhatWords.class).setup().get();
		await("words", () -> w.wordsView.getText().toString().matches("\\w+\\.\\w+\\.\\w+"));
		String words = w.wordsView.getText().toString();
		click(w, "SEND");
		await("voice line", () -> log("voice", "Alice -> W3W=" + words));
		await("CAD copy", () -> log("web", "/message q=data=W3W%3D" + words));
		click(w, "SEND SMS");
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		await("sms", () -> sms.getLastSentTextMessageParams() != null);
		assertEquals("07700900123", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms.getLastSentTextMessageParams().getText().endsWith("?q=51.5007,-0.1246 W3W=" + words));
	}
}
