package ro.ui.pttdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.bluetooth.rx.ServerConnector;
import ro.ui.pttdroid.settings.CommSettings;

/** Issue 12, settings: a server address changed in CommSettings is loaded on return; the link is left as it was. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	@Test
	public void serverAddressChangedInSettingsIsInForceOnReturn() throws Exception {
		App.start();
		assertTrue(App.runUntil(40000, () -> NetIdLoginTest.voice().contains("Alice -> .area")));
		shadowOf(App.main).clickMenuItem(aacnet.eu.Broadnet.R.id.settings_comm);
		ShadowActivity.IntentForResult open;
		do open = shadowOf(App.main).getNextStartedActivityForResult();
		while (!open.intent.getComponent().getClassName().equals(CommSettings.class.getName()));
		ActivityController<CommSettings> c = Robolectric.buildActivity(CommSettings.class, open.intent).setup();
		PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
		((EditTextPreference) f.findPreference("server_addr")).setText("127.0.0.1:5062");
		c.get().onBackPressed();
		c.pause().stop().destroy();
		shadowOf(App.main).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
		// the address ServerConnector connects to next
		assertEquals("127.0.0.1:5062", CommSettings.serverAddress);
		assertEquals(0, ServerConnector.connectState);
	}
}
