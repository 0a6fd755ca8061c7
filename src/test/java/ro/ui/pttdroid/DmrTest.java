package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import rich.dmr.IDmrManager;

/** Issue 17, DMR: with a "dmrservice" that records its calls, the module is polled, and a held SPK key programs it; BACK locks the screen. */
public class DmrTest extends ServerJobs {
	@Test
	public void spkKeyProgramsTheModule() throws Exception {
		List<String> calls = Collections.synchronizedList(new ArrayList<>());
		Object dmr = Proxy.newProxyInstance(IDmrManager.class.getClassLoader(), new Class<?>[] {IDmrManager.class}, (p, m, a) -> {
			calls.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
			return m.getReturnType() == int.class ? 0 : null;
		});
		shadowOf(RuntimeEnvironment.getApplication()).setSystemService("dmrservice", dmr);
		App.start();
		assertTrue(App.runUntil(10000, () -> calls.contains("getReceiveFrequency")));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.SPK.down"));
		assertTrue(App.runUntil(5000, () -> calls.contains("setDigitalChannel")));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.SPK.up"));
		assertTrue(calls.toString(), calls.containsAll(Arrays.asList("setMode[1]", "setReceiveFrequency[449312500]", "setTransmitFrequency[449312500]",
				"setColorCode[1]", "setGroup[901]", "setOutbountSlot[1]", "setTransmitContact[901]")));
		// on a DMR handset a released BACK is the screen-lock key: the window stops taking touches and the lock is kept
		App.main.dispatchKeyEvent(new KeyEvent(0, 4));
		App.main.dispatchKeyEvent(new KeyEvent(1, 4));
		assertTrue(App.runUntil(5000, () -> (App.main.getWindow().getAttributes().flags & 16) != 0));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(App.main).getBoolean("screenlocked", false));
	}
}
