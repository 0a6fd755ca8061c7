package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** Issue 20, crash restart: the handler installed on first start schedules Main's restart when the main thread dies. */
public class CrashTest extends ServerJobs {
	@Test
	public void uncaughtExceptionSchedulesTheRestart() throws Exception {
		Main main = App.start();
		assertTrue(App.runUntil(60000, () -> Main.controller != null && Main.commChannel != null));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("crashed", false));
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(String.valueOf(handler), handler instanceof Main.CrashHandler);
		// the handler ends with System.exit: kept from ending the test JVM
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
			fail("no System.exit");
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(Main.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
