package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import aacnet.eu.Broadnet.R;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * SMS: an incoming "Page broadnet" SMS reaches SmsReceiver (manifest), which plays the page tone and vibrates 3 s;
 * a ringing phone shows "INCOMMING CALL" until the call ends or the alert runs out; "Turn off broadnet" ends the app as the exit's YES does.
 */
public class PhoneSmsTest extends ServerJobs {
	static {
		System.setProperty("no.standins", "true");
	}

	@Test
	public void pageBroadnetPagesACallAlertsTurnOffEnds() throws Exception {
		Main main = App.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu("Page broadnet")});
		app.sendOrderedBroadcast(sms, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(Main.soundPlayer.soundPool).wasResourcePlayed(R.raw.cadk));
		assertEquals(3000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

		ShadowTelephonyManager phone = shadowOf(main.getSystemService(TelephonyManager.class));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "07700900123");
		assertTrue(App.runUntil(5000, () -> "INCOMMING CALL".contentEquals(Main.labelView.getText())));
		assertEquals(Color.RED, ((ColorDrawable) Main.labelView.getBackground()).getColor());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(App.runUntil(5000, () -> ((ColorDrawable) Main.labelView.getBackground()).getColor() == Color.BLACK));
		// a call left ringing: the alert runs out by itself
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "07700900123");
		assertTrue(App.runUntil(5000, () -> ((ColorDrawable) Main.labelView.getBackground()).getColor() == Color.RED));
		assertTrue(App.runUntil(20000, () -> Main.callAlertTimer == 0));

		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu("Turn off broadnet")}), null);
		Intent[] stopped = {null};
		assertTrue(App.runUntil(10000, () -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null));
		assertEquals(Broadnet.class.getName(), stopped[0].getComponent().getClassName());
		assertEquals("OFF", Main.statusText.getText().toString());
	}

	/** A GSM SMS-DELIVER PDU: no SMSC, from 1234, 7-bit text, a time stamp, then the packed text (length first). */
	static byte[] pdu(String text) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[] {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 0, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0});
		b.write(GsmAlphabet.stringToGsm7BitPacked(text));
		return b.toByteArray();
	}
}
