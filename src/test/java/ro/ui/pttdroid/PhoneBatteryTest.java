package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import aacnet.eu.Broadnet.R;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Battery: ACTION_BATTERY_CHANGED at 4% on no power shows bat0 and, with CAD on, sends "PvTmCAD Battery low!". */
public class PhoneBatteryTest extends ServerJobs {
	@Test
	public void fourPercentShowsBat0AndSendsBatteryLow() throws Exception {
		App.start();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(App.runUntil(20000, () -> log("voice", "Alice <- Users in Chan1:")));
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 4).putExtra("plugged", 0));
		assertTrue(App.runUntil(10000, () -> log("voice", "Alice -> PvTmCAD Battery low!")));
		assertEquals(R.drawable.bat0, shadowOf(Main.batteryView.getBackground()).getCreatedFromResId());
	}
}
