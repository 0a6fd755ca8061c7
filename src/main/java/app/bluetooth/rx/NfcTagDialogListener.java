/*
 * Handles a choice in the RFID tag dialog, turning the selected index into an action on the
 * scanned tagId for logonName. Logon, crew and driver choices queue a command string in
 * Main.pendingCadCommand. Lock, unlock and menu-unlock choices read and write the "taglocked"
 * preference. Most outcomes report back through Main.lockMessage, lockTitle and lockActive. The
 * activity is finished after each handled choice except a failed menu unlock; indices 3, 5 and any
 * others return without action.
 */
package app.bluetooth.rx;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.NfcActivity;
import ro.ui.pttdroid.menuActivity;

/**
 * Listener for the NFC tag dialog item clicks
 */
public final class NfcTagDialogListener implements DialogInterface.OnClickListener {

    /**
     * tagId is read with toString() at click time, so the current contents of the builder are
     * used.
     */
    public final NfcActivity activity;
    public final StringBuilder tagId;
    public final String logonName;

    /**
     * Creates an instance of NfcTagDialogListener object
     *
     * @param activity The current activity
     * @param logonName Users logon name
     * @param tagId The scanned tag ID
     */
    public NfcTagDialogListener(final NfcActivity activity, final String logonName, final StringBuilder tagId) {
        this.activity = activity;
        this.tagId = tagId;
        this.logonName = logonName;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        String str;

        switch (which) {
        case 0:
            // Logon also stores the tag under "tagloggedon" and sets tagLoggedOn along with the
            // lock message.
            Main.pendingCadCommand = "PvTmCAD " + logonName + " LOGON: " + tagId.toString();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.instance);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("tagloggedon", tagId.toString());
            editor.apply();
            Main.lockMessage = "LOGGED ON";
            Main.lockTitle = "RFID TAG";
            Main.lockActive = true;
            Main.tagLoggedOn = true;
            break;

        case 1:
            Main.pendingCadCommand = "PvTmCAD " + logonName + " CREW: " + tagId.toString();

            Toast.makeText(Main.instance, "Crew logged on", Toast.LENGTH_SHORT).show();
            break;

        case 2:
            Main.pendingCadCommand = "PvTmCAD " + logonName + " DRIVER: " + tagId.toString();

            Toast.makeText(Main.instance, "Driver logged on", Toast.LENGTH_SHORT).show();
            break;

        case 6:
            // tag lock function
            SharedPreferences lockPrefs = PreferenceManager.getDefaultSharedPreferences(Main.instance);

            // A stored tag shorter than 2 characters counts as no lock, so the empty default lets
            // a new tag be stored; otherwise the user must unlock first.
            if (lockPrefs.getString("taglocked", "").length() < 2) {
                editor = lockPrefs.edit();
                editor.putString("taglocked", tagId.toString());
                editor.apply();
                Main.lockMessage = "Menu locked to RFID TAG";
                Main.lockTitle = "RFID LOCK TO TAG";
                Main.lockActive = true;
                Main.menuLocked = true;
            } else {
                Main.lockMessage = "Menu already locked";
                Main.lockTitle = "ERROR - UNLOCK FIRST";
                Main.lockActive = true;
            }
            break;

        case 7:
            //tag unlock function
            final SharedPreferences tagPrefs = PreferenceManager.getDefaultSharedPreferences(Main.instance);

            String authTag = tagPrefs.getString("taglocked", "");
            // Unlocking needs a stored tag longer than 2 characters that contains the scanned tag;
            // for example, stored "04A1B2" with scanned "04A1B2" clears it. On a mismatch the
            // break still leads to activity.finish().
            if (!authTag.contains(tagId.toString()) || authTag.length() <= 2) {

                Main.lockMessage = "INCORRECT TAG";
                Main.lockTitle = "RFID LOCK TO TAG";
                Main.lockActive = true;
                break;
            }

            // clear the stored tag
            editor = tagPrefs.edit();
            // Storing an empty string, rather than removing the key, leaves a value that the lock
            // check treats as unlocked.
            editor.putString("taglocked", "");
            editor.apply();

            Main.lockMessage = "Unlocked";
            Main.lockTitle = "RFID UNLOCK";
            Main.lockActive = true;
            Main.menuLocked = false;
            break;

        case 4:
            // menu unlock
            SharedPreferences menuPrefs = PreferenceManager.getDefaultSharedPreferences(Main.instance);
            menuPrefs.edit();
            str = String.valueOf(menuPrefs.getString("taglocked", ""));

            // Menu unlock needs an exact match. A mismatch returns before finish(), so the
            // activity stays open.
            if (!str.contentEquals(tagId.toString())) {
                Main.lockMessage = "INCORRECT TAG";
                Main.lockTitle = "RFID LOCK TO TAG";
                Main.lockActive = true;
                return;
            }

            Main.lockMessage = "BN MENU UNLOCKED VIA TAG";
            Main.lockTitle = "RFID LOCK TO TAG";
            Main.lockActive = true;
            Main.menuPending = false;

            activity.startActivity(new Intent(Main.instance, menuActivity.class));
            break;

        default:
            return;
        }

        activity.finish();
    }
}
