package ro.ui.pttdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import events.EventHub;
import kotlinx.coroutines.internal.i_2;
import prefs.PrefsProvider;
import app.bluetooth.rx.AudioRecorderThread;
import app.bluetooth.rx.BluetoothRxThread;
import app.bluetooth.rx.ServerConnector;
import app.bluetooth.rx.TerminalTask;
import ro.ui.pttdroid.settings.CommSettings;
import setup.AppSetup;
import sound.SoundPlayer;

/**
 * Shared state lives in static fields, so it belongs to the class rather than to any one activity
 * instance. Handlers here read those fields directly.
 */
public class Main extends Activity implements View.OnTouchListener, EventHub.ConnectionListener {

    public String htmlStatus;
    public TextView pttButton;
    public static boolean busy = false;
    public static boolean cadEnabled = false;
    public ComponentName componentName;
    public TerminalTask pendingWorker;
    public static String returnNote;
    public static SoundPlayer soundPlayer;
    public static int menuMode = 0;
    public static int menuType;
    public static int hardKeyState = 0;
    public static String mapUrl;
    public static String currentGroup;
    public static boolean panicActive = false;
    /**
     * Must be set before bluetooth_toggle or the menu path of cad runs, because both use it as
     * their Context.
     */
    public static Main instance;
    public static boolean inCall = false;
    public static boolean cadsAvailable = false;
    public static boolean alternateKeyMode = false;
    public static boolean hasPendingReturn = false;
    public static boolean emergencyActive = false;
    public static boolean busyLock = false;
    public static boolean inEmergencyMode = false;
    public static boolean dmrAvailable = false;
    public static boolean inSosMode = false;
    public static boolean scanning = false;
    public static boolean isConnected = false;
    public static boolean alarmActive = false;
    public static String lastStatus;
    public static boolean menuPending = false;
    public static boolean defaultToastText = true;

    public void bluetooth_toggle(View view){

        String ntwp = CommSettings.network;

        SharedPreferences prefs = PrefsProvider.getSharedPrefs(instance);
        SharedPreferences.Editor editor = prefs.edit();
        // The flag is cleared first and set back to true only on the branch that turns micInput
        // on. After each call, the stored "bluetooth" value matches the new micInput.
        editor.putBoolean("bluetooth", false);
        editor.apply();


        if (AudioRecorderThread.micInput == true) {
            AudioRecorderThread.micInput = false;
        } else {
            SharedPreferences prefsOn = PrefsProvider.getSharedPrefs(instance);
            SharedPreferences.Editor editorOn = prefsOn.edit();
            editorOn.putBoolean("bluetooth", true);
            editorOn.apply();

            AudioRecorderThread.micInput = true;
        }
    }

    public void cad(View view){

        // While any of these modes is set and the link is connected, the menu and the return
        // message are both blocked.
        if (inCall == true || emergencyActive == true || inEmergencyMode == true || dmrAvailable == true || inSosMode == true || alternateKeyMode == true) {

            if (isConnected == true) {
                return;
            }
        }

        if (ServerConnector.connectState > 0)
            return;

        if (Main.scanning == true) {
            return;
        }

        // A user name shorter than two characters is replaced, so the return message below never
        // carries an empty or one-letter user.
        if (BluetoothRxThread.currentUser.length() < 2) {
            BluetoothRxThread.currentUser = "xxxx";
        }

        boolean exitMode = cadEnabled;

        // A second tap while cadEnabled is set takes the exit path: it builds the return message
        // and resets state, so the following tap opens the menu again.
        if (exitMode == true) {

            if(hasPendingReturn == true) {
                soundPlayer.play(aacnet.eu.Broadnet.R.raw.p2preturn);
            }

            StringBuilder returnMsg;
            String returnTail;

            // For example, user "ab12" and group "north" give ".return ab12\r\n.area " with tail
            // "north". A group of two characters or fewer sends the user as the tail.
            if(currentGroup.length() > 2) {
                returnMsg = new StringBuilder(".return ");
                returnMsg.append(BluetoothRxThread.currentUser);
                returnMsg.append("\r\n.area ");
                returnTail = currentGroup;
            }
            else{
                returnMsg = new StringBuilder(".return ");
                returnTail = BluetoothRxThread.currentUser;
            }

            i_2.i(returnMsg, returnTail, "\r\n");

            returnNote = "";
            cadEnabled = false;
            hasPendingReturn = false;
            updateStatus();
            return;
        }

        menuPending = false;
        // The availability flag is read before prepareTerminal runs, so the check below uses the
        // earlier value.
        boolean cads = cadsAvailable;
        prepareTerminal();
        if (cads == false) return;

        final AlertDialog.Builder alert = new AlertDialog.Builder(instance);

        alert.setTitle("Terminal menu:");

        CharSequence[] entries = null;
        // The entry order follows the configured menu type; any other type shows no entries.
        CharSequence[] standardEntries = new CharSequence[0];

        // Types 1 and 2 differ only by swapping the first and thirteenth entries, SELF DEPLOY and
        // SHOW W3W.
        if(menuType == 1){
            standardEntries = new CharSequence[] { "SELF DEPLOY" , "USER DEF" , "AVAILABLE" , "BUSY" , "AT SCENE" , "CLEAR SCENE" , "REST" , "GET CADS" , "REQ VOICE" , "REQ VOICE PRI" , "UPLOAD PHOTO" , "CLEAR ALL TX" , "SHOW W3W" , "BNN CALL" , "CONTACTS" , "DIAL PHONE" , "RAW MODE" , "RECEIVED PICS" , "TOGGLE NIGHT" , "LINK TALKGROUPS" , "NFC OPS" , "LOG OFF (Nfc)" , "BC REVIEW" , "STREAM TO CAD" };
        }

        if(menuType == 2){
            standardEntries = new CharSequence[] { "SHOW W3W" , "USER DEF" , "AVAILABLE" , "BUSY" , "AT SCENE" , "CLEAR SCENE" , "REST" , "GET CADS" , "REQ VOICE" , "REQ VOICE PRI" , "UPLOAD PHOTO" , "CLEAR ALL TX" , "SELF DEPLOY" , "BNN CALL" , "CONTACTS" , "DIAL PHONE" , "RAW MODE" , "RECEIVED PICS" , "TOGGLE NIGHT" , "LINK TALKGROUPS" , "NFC OPS" , "LOG OFF (Nfc)" , "BC REVIEW" , "STREAM TO CAD" };
        }

        entries = standardEntries;

        if(alarmActive == true) {
            entries = new CharSequence[] { "AVAILABLE" , "BUSY" , "ACCEPT" , "REJECT" , "REST" , "" , "REQ VOICE" , "STREAM TO CAD" , "UPLOAD PHOTO" , "CLEAR ALL TX" , "SHOW W3W" , "" , "" , "DIAL PHONE" , "RAW MODE" , "RECEIVED PICS" , "TOGGLE NIGHT" , "LINK TALKGROUPS" , "NFC OPS" , "LOG OFF (Nfc)" , "BC REVIEW" };
        }

        alert.setItems(entries, new MainMenuListener(this));

        alert.create().show();

    }

    public void func2(View view){
        soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main.this);
        String rpackage = preferences.getString("Rpackage1", "None");
        String rclass = preferences.getString("Rclass1", "None");

        // Special tokens are checked before any launch. RAW always returns, but it only goes to
        // the home screen when defaultToastText is false.
        if(rpackage.equals("RAW")) {

            if(Main.defaultToastText == false) {
                Broadnet.active = true;
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
            }

            return;
        }

        if(rpackage.equals("VOL+")) {
            volumeup(null);
            return;
        }

        if(rpackage.equals("VOL-")) {
            volumedown(null);
            return;
        }

        if(rpackage.equals("CALLP")) {
            startPriorityCall();
            return;
        }

        if(rpackage.equals("CALL")) {
            startCall();
            return;
        }

        if(rpackage.equals("SOS")) {
            // SOS only records the key state here and starts nothing itself.
            hardKeyState = 400;
            return;
        }

        try {
            // With no launch intent, an explicit component is built from Rclass1. A target that
            // doesn't resolve makes startActivity throw, which lands in the catch.
            Intent iWantToStartYourAPK = getPackageManager().getLaunchIntentForPackage(rpackage);

            if(iWantToStartYourAPK == null){
                iWantToStartYourAPK = new Intent(Intent.ACTION_MAIN);
                iWantToStartYourAPK.setComponent(new ComponentName(rpackage, rclass));
            }

            startActivity(iWantToStartYourAPK);
        }
        catch(Exception e){

            i_2.k(this, "ERROR", 0, 17, 0, 0);
            panicActive = false;
            mapUrl = "https://portal.example";
            webup(null);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data){
        // Runs for every result, whatever the request or result code. micInput is reset from
        // AppSetup afterwards, overriding any earlier toggle.
        CommSettings.loadSettings(Main.this);
        AppSetup.setup(Main.this);
        AudioRecorderThread.micInput = AppSetup.micEnabled;
    }
}
