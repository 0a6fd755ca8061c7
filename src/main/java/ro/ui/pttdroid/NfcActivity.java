/*
 * Reads NFC tags while this screen is up and turns each tag's ID into a decimal number used for
 * logon and tag operations. onCreate gets the adapter and builds a pending intent back to this
 * same activity. onResume and onPause turn foreground dispatch on and off with that intent, and
 * each scanned tag then arrives in onNewIntent. onCreate raises Main.nfcActive and clears
 * Main.menuPending; onPause, onStop and onDestroy lower nfcActive, and onDestroy sets menuPending
 * again. When a tag logon is required and none has happened yet, a scan logs on and closes the
 * screen; otherwise a dialog offers operations on the tag.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.NfcTagDialogListener;

public class NfcActivity extends Activity {
    /**
     * Null on a device without NFC hardware; onPause and onResume check for that before using it.
     */
    public NfcAdapter nfcAdapter;
    /**
     * Created once in onCreate and reused each time foreground dispatch is enabled.
     */
    public PendingIntent pendingIntent;
    public TextView statusView;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Main.nfcActive = true;
        Main.menuPending = false;
        if (CommSettings.orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.channelcompat);
        statusView = (TextView) findViewById(R.id.textView5);
        NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(this);
        nfcAdapter = defaultAdapter;
        // On a device without NFC the user is told so and the activity is finished.
        if (defaultAdapter == null) {
            Toast.makeText(this, "NO NFC Capabilities", Toast.LENGTH_SHORT).show();
            finish();
        }
        // SINGLE_TOP makes each tag intent reach this running instance through onNewIntent instead
        // of starting a new copy of the activity.
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From Android 12 a pending intent must state its mutability. It is made mutable so the
        // system can add the tag extras when it fires the intent; earlier versions take no flag.
        pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE) : PendingIntent.getActivity(this, 0, intent, 0);
    }

    @Override
    public final void onDestroy() {
        Main.nfcActive = false;
        Main.menuPending = true;
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest tag intent rather than the one that
        // started the activity.
        setIntent(intent);
        String action = intent.getAction();
        // All three NFC discovery actions are handled the same way, since foreground dispatch with
        // no filters can deliver any of them.
        if ("android.nfc.action.TAG_DISCOVERED".equals(action) || "android.nfc.action.TECH_DISCOVERED".equals(action) || "android.nfc.action.NDEF_DISCOVERED".equals(action)) {
            Tag tag = (Tag) intent.getParcelableExtra("android.nfc.extra.TAG");
            StringBuilder sb = new StringBuilder();
            // Day, month and year, then the time, joined by an underscore. It is passed to both
            // the logon command and the dialog listener, so both record the moment of the scan.
            String timestamp = new SimpleDateFormat("dd/MM/yyyy_HHmmss", Locale.getDefault()).format(new Date());
            byte[] id = tag.getId();
            // Tag ID bytes read as an unsigned little-endian number
            long tagValue = 0;
            // Worked example: ID bytes 0x01 0x02 give 1*1 + 2*256 = 513, so the first byte is the
            // least significant.
            long multiplier = 1;
            for (int i = 0; i < id.length; i++) {
                tagValue += (id[i] & 255) * multiplier;
                multiplier *= 256;
            }
            sb.append(tagValue);
            sb.append('\n');
            // tagId ends in a newline, and that exact string goes into the logon command and the
            // stored preference.
            String tagId = sb.toString();
            // Runs only while no tag has logged on and a tag logon is required. tagLoggedOn is set
            // below, so later scans take the dialog path.
            if (!Main.tagLoggedOn && Main.nfcRequired) {
                Main.pendingCadCommand = "PvTmCAD " + timestamp + " LOGON: " + tagId;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
                // The logged-on tag ID is kept in the default shared preferences under
                // tagloggedon.
                editor.putString("tagloggedon", tagId);
                editor.apply();
                Main.lockMessage = "LOGGED ON";
                Main.lockTitle = "RFID TAG";
                // Sets the lock message, title and flag on Main for other code to show.
                Main.lockActive = true;
                Main.tagLoggedOn = true;
                finish();
            }
            Log.v("test", tagId);
            statusView.setText("Tag received");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Tag op:");
            builder.setCancelable(false);
            // The blank entries at positions 3 and 5 still take slots, so for example "Lock BN
            // menu to tag" is item 6. The listener is given the StringBuilder itself, not only its
            // text.
            builder.setItems(new CharSequence[]{"LOG IN", "ASSIGN CREW", "ASSIGN DRIVER", "", "GOTO LOCKED BN MENU", "", "Lock BN menu to tag", "Unlock BN menu"}, new NfcTagDialogListener(this, timestamp, sb));
            builder.show();
            sb.toString().getBytes();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        Main.nfcActive = false;
        try {
            NfcAdapter nfcAdapter = this.nfcAdapter;
            if (nfcAdapter != null) {
                // Foreground dispatch is turned off as the activity leaves the foreground. Any
                // exception is swallowed so pausing goes on regardless.
                nfcAdapter.disableForegroundDispatch(this);
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            NfcAdapter nfcAdapter = this.nfcAdapter;
            if (nfcAdapter != null) {
                // With null filters and null tech lists, every discovered tag is sent to this
                // activity while it is in the foreground.
                nfcAdapter.enableForegroundDispatch(this, this.pendingIntent, null, null);
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onStop() {
        Main.nfcActive = false;
        super.onStop();
    }
}
