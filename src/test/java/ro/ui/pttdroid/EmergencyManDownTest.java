package ro.ui.pttdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: with the drop sensor on, a jolt and then 35 s without movement raise the man-down alarm. */
public class EmergencyManDownTest extends ServerJobs {
	@Test
	public void dropSensorRaisesManDownAlarm() throws Exception {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor");
		shadowOf(sensors).addSensor(accelerometer);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("featuresensor", true).commit();
		VoiceClient bob = EmergencySosKeyTest.startWithBob();
		assertTrue(App.runUntil(10000, () -> shadowOf(sensors).hasListener(App.main.sensorListener)));
		assertTrue(ShadowToast.showedToast("DOWN/DROP sensor ON"));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0f, 9.8f, 3f}).setTimestamp(System.nanoTime()).build());
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertTrue(App.runUntil(70000, () -> bob.got("Alice: Emgrx... Bodyworn dropped") && sms.getLastSentTextMessageParams() != null));
		assertTrue(sms.getLastSentTextMessageParams().getText().startsWith("BODYWORN DROPPED SENT FROM Alice http://maps.google.com/?q=51.5,-0.12 W3W="));
		assertTrue(ShadowToast.showedToast("BODYWORN DROPPED EMG SENT"));
	}
}
