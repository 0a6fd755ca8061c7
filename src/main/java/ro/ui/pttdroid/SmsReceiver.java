/*
 * Watches incoming SMS for three command phrases and acts on each one found. Bodies from all PDUs
 * are joined in order, so a message split into parts is matched as a whole, and any received SMS
 * sets Main.smsReceived. A page phrase plays a sound and vibrates, a turn-off phrase sets
 * Main.shuttingDown, and a turn-on phrase starts Main. Each match aborts the broadcast.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            // With no extras there is nothing to read.
            if (bundle == null) {
                return;
            }
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus.length == 0) {
                return;
            }
            SmsMessage[] msgs = new SmsMessage[pdus.length];
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pdus.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                sb.append(msgs[i].getMessageBody());
            }
            msgs[0].getOriginatingAddress();
            String msgContent = sb.toString();
            try {
                Main.smsReceived = true;
            } catch (Exception unused) {
            }
            // The three checks are independent, so a message containing several phrases triggers
            // each of them.
            if (msgContent.contains("Page broadnet")) {
                Main.soundPlayer.play(R.raw.cadk);
                ((Vibrator) Main.appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(3000L);
                // abortBroadcast stops an ordered broadcast from reaching lower-priority
                // receivers.
                abortBroadcast();
            }
            if (msgContent.contains("Turn off broadnet")) {
                Main.shuttingDown = true;
                abortBroadcast();
            }
            if (msgContent.contains("Turn on broadnet")) {
                Intent startIntent = new Intent(context, Main.class);
                // NEW_TASK is required because a receiver's context is not an activity.
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startIntent);
                abortBroadcast();
            }
        }
    }
}
