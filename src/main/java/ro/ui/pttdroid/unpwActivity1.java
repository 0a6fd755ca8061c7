/*
 * Provides a keypad screen where the user types a short code or a network ID, and turns either one
 * into stored connection settings. A one-second timer watches numberField, and once it holds
 * exactly three characters it asks a lookup service for a reply; a long enough reply goes into
 * Main.pendingCredentials and unpwActivity is opened. done1 takes the typed text as a network ID
 * and saves it. A worker thread then fetches status definitions and a line-based network-ID reply,
 * and writes server, channel and address fields into the default SharedPreferences and Main
 * statics. The UI thread polls Main.netIdBusy until the worker clears it.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import scanner.BarcodeScanBuilder;
import scanner.BarcodeScanResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.BluetoothRxThread;
import app.bluetooth.rx.HttpHelper;
import app.bluetooth.rx.ServerConnector;

/**
 * The activity talks to the timer threads, the done1 worker and the keypad handlers mainly through
 * Main statics, CommSettings, the default SharedPreferences and the two static views below.
 */
@SuppressWarnings("ALL")
public class unpwActivity1 extends Activity
{
    /**
     * Set by done1 before the worker starts and read by the worker. When true, the worker resets
     * the PIN, rail mode and scan flags for the new network. It is true only when the typed ID is
     * not a substring of the current CommSettings.network, so with current "AB123" a typed "123"
     * counts as not new.
     */
    public boolean isNewNetwork = false;
    /**
     * Each call to startCodePolling replaces this with a fresh timer. Back, onBackPressed and
     * onDestroy cancel whichever timer is current.
     */
    public Timer pollTimer;
    /**
     * These two fields are static so the timer tasks and the static loader can reach them.
     * onCreate reassigns them, so the newest instance's views are the ones everything uses.
     */
    public static TextView statusText;
    public static TextView numberField;
    /**
     * Holds the raw field text captured by the last done1 call.
     */
    public String networkIdArg = "";

    /**
     * Downloads the status definitions for CommSettings.network and joins the reply lines with
     * CRLF. It saves the raw text under "jsonuserdef" and parses it as a JSON array, refilling
     * Main.statusCodes ("name"), Main.statusLabels ("tla") and Main.statusCodeValues ("position")
     * in array order. Every exception is swallowed and only the log shows the outcome. It does
     * blocking network I/O, which is why done1 calls it from its worker thread.
     */
    public static void loadUserDefinitions2()
    {
        int n;
        String jsonString = "";
        // The network is read at call time, so done1 must set CommSettings.network before starting
        // the worker that calls this.
        String userdefUrl = Main.serverBaseUrl + "/api/v1/handsets/" + CommSettings.network + "/states";
        boolean success = false;
        try {
            URL url = new URL(userdefUrl);
            URLConnection conn = url.openConnection();
            // Nine-second connect and read limits bound how long the worker can block here before
            // an exception ends the load.
            conn.setConnectTimeout(9000);
            conn.setReadTimeout(9000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String reply = "";
            while ((reply = reader.readLine()) != null) {
                reply.contains("error:");
                jsonString += reply;
                jsonString += "\r\n";
            }
            reader.close();
            n = jsonString.length();
            if (n > 0) {
                // The raw text is saved before parsing. A reply that is not valid JSON is
                // therefore still stored, while the in-memory lists keep their old contents
                // because they are cleared only after the parse succeeds.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("jsonuserdef", jsonString);
                editor.apply();
                Log.v("BTRX", jsonString + " json userdef saved...");
                JSONArray arr = new JSONArray(jsonString);
                // Both lists are cleared together and appended in the same loop, so index n in
                // each refers to the same array entry. An exception part-way through leaves only
                // the entries read so far.
                Main.statusCodes.clear();
                Main.statusLabels.clear();
                for (n = 0; n < arr.length(); n++) {
                    JSONObject arrobject = arr.getJSONObject(n);
                    Main.statusCodes.add(arrobject.getString("name"));
                    Main.statusLabels.add(arrobject.getString("tla"));
                    // Only the first 80 entries get a numeric value. With 85 entries, all 85 names
                    // and labels are added but values exist only for indices 0 to 79.
                    if(n<80)Main.statusCodeValues[n] = arrobject.getInt("position");
                }
            }
            // An empty reply also reaches this line, so "Complete" is logged without any list
            // being touched.
            success = true;
        } catch (Exception e) {
        }
        Log.v("BTRX", success?"userdef-Complete!":"userdef-Exception");
    }


    /**
     * Treats a system back press like the Back button: it marks the menu pending and stops the
     * polling timer so no lookup fires after the screen closes.
     */
    @Override
    public void onBackPressed()
    {
            // Main.menuPending is set true on every way out of this screen except scanqr, and
            // onCreate sets it false.
            Main.menuPending = true;
            // The catch absorbs any failure from cancelling, so finish() is always reached.
            try {
                pollTimer.cancel();
            } catch (Exception ex) {
            }
        finish();
    }

    /**
     * Builds a long toast from the customtoast layout. The text reads line1 + ":" + CRLF + line2 +
     * CRLF, so ("Connect", "Connecting..") shows "Connect:" over "Connecting..". The toast is
     * centred vertically and shifted 100 pixels down. Because it inflates views, timer code always
     * calls it through runOnUiThread.
     */
    public final void showToast(String line1,String line2) {
        boolean active = Main.isActive;
        LayoutInflater li = getLayoutInflater();
        View layout = li.inflate(R.layout.customtoast,(ViewGroup) findViewById(R.id.custom_toast_lay));
        TextView tv = (TextView) layout.findViewById(R.id.txtvw);
        tv.setText(line1  + ":" + "\r\n" + line2 + "\r\n");
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL,0,100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Restarts code polling after a failed or finished lookup. It runs from inside the timer task
     * itself, after the old timer has been cancelled. It sets the retry prompt, empties the field
     * and schedules the same one-second check as onCreate.
     */
    public final void startCodePolling(){
            try {
                ((TextView) findViewById(R.id.TextView02)).setText("ERR - RETRY OR CLICK BACK");
            } catch (Exception e) {
            }
            // The field is cleared on the UI thread before the new timer starts. Without this, the
            // three characters that just failed would trigger the same lookup again on the next
            // tick.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    numberField.setText("");

                }
            });
            // A new Timer is needed because a cancelled java.util.Timer cannot schedule further
            // tasks.
            pollTimer = new Timer();
            // The first check runs after one second and then every second. Ticks while the field
            // has fewer or more than three characters do nothing.
            pollTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    // Only exactly three characters start a lookup: "12" waits, and "1234" is
                    // ignored until a character is deleted.
                    if(numberField.getText().length()==3)
                    {
                        // The timer is cancelled before the blocking fetch so no further tick can
                        // start a second lookup on the same code.
                        pollTimer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("Connect","Connecting..");
                            }
                        });
                        String number = numberField.getText().toString();
                        String line;
                        String url;
                        Log.v("BTRX", "Number is " + number);
                        try {
                                // Main.useHttp picks plain HTTP over HTTPS. The code is appended
                                // to the query as typed.
                                if(!Main.useHttp)url = "https://relayhub.example/api/getsys/getsys?number=" + number;
                                else url = "http://relayhub.example/api/getsys/getsys?number=" + number;

                                // Any exception from the fetch or the processing below lands in
                                // the catch, which restarts polling.
                                line = HttpHelper.fetchTextIfNonEmpty(10000, url);
                                // \P{Alnum} matches every character that is not an ASCII letter or
                                // digit, so "ab-12 3\r\n" becomes "ab123". The "Error" test below
                                // sees the reply without punctuation or line breaks.
                                line = line.replaceAll("\\P{Alnum}", "");
                                if(line.contains("Error")) {
                                    Log.v("BTRX", "Error");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                    startCodePolling();
                                    return;
                                }
                                Log.v("BTRX", "OK - " + line);
                                // More than five characters counts as valid: "ab123" (5) is
                                // rejected and "ab1234" (6) is accepted.
                                if (line.length() > 5) {
                                    // The reply is stored in Main.pendingCredentials before scanqr
                                    // opens unpwActivity, so it is in place when that screen
                                    // starts.
                                    Main.pendingCredentials = line;
                                    scanqr(null);
                                    finish();
                                }
                                else
                                {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("ERROR", "Retry later");
                                        }
                                    });
                                }
                                startCodePolling();
                                return;

                        } catch (Exception e) {
                            Log.v("BTRX", "Number ex");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                            startCodePolling();
                            return;
                        }

                    }
                }
            }, 1000, 1000);
    }


    /**
     * Sets up the keypad screen and starts the first polling timer. It differs from
     * startCodePolling in two ways: it does not clear the field first, and after a successful
     * lookup it returns without scheduling another timer.
     */
    @SuppressLint({"SourceLockedOrientationActivity", "CutPasteId"})
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Cleared on entry; the exit paths set it back to true.
        Main.menuPending = false;
        Main.menuPending = false;
        // The screen is locked to portrait only when Main.bn890Flag is false and
        // CommSettings.orientation is true; otherwise the system decides.
        if(!Main.bn890Flag && CommSettings.orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Both layouts must contain TextView02 and editText02, because the lookups below do not
        // depend on which layout was chosen.
        if(Main.alternateKeyMode) {
            setContentView(R.layout.unpw680);
        }
        else {
            boolean compact = Main.compactLayout;
            setContentView(R.layout.unpwqqt1);
        }
        // Assigning the statics here makes the key handlers, done1 and both timer tasks use this
        // instance's views.
        statusText = (TextView)findViewById(R.id.TextView02);
        numberField = (TextView)findViewById(R.id.editText02);
        // The three-character prompt is shown only while Main.emergencyActive is set; otherwise
        // the layout's own text stays.
        if(Main.emergencyActive)
        {
            statusText.setText("Enter you 3 digit code from codedesk.example");
        }
        // The timer created here is the one Back, onBackPressed and onDestroy cancel, until
        // startCodePolling replaces it.
        pollTimer = new Timer();
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(numberField.getText().length()==3)
                {
                    pollTimer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("Connect","Connecting..");
                        }
                    });
                    String number = numberField.getText().toString();
                    String line;
                    String url;
                    Log.v("BTRX", "Number is " + number);
                    try {
                        if(!Main.useHttp)url = "https://relayhub.example/api/getsys/getsys?number=" + number;
                        else url = "http://relayhub.example/api/getsys/getsys?number=" + number;

                        line = HttpHelper.fetchTextIfNonEmpty(10000, url);
                        line = line.replaceAll("\\P{Alnum}", "");
                        // The "Error" check runs on the stripped reply, so "Error: bad code" is
                        // caught as "Errorbadcode". The user then sees a specific retry message.
                        if(line.contains("Error")) {
                            Log.v("BTRX", "Error");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) findViewById(R.id.TextView02)).setText("ERROR - RETRY CODE");
                                }
                            });
                            startCodePolling();
                            return;
                        }
                        Log.v("BTRX", "OK1 - " + line);
                        // Uses the same more-than-five-characters rule as startCodePolling.
                        if (line.length() > 5) {
                            Main.pendingCredentials = line;
                            scanqr(null);
                            finish();
                        }
                        else
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("ERROR", "Retry or click back");
                                }
                            });
                            // Only the too-short case restarts polling here; the success branch
                            // has already called finish through scanqr.
                            startCodePolling();
                        }

                        return;

                    } catch (Exception e) {
                        Log.v("BTRX", "Number ex");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        // Any exception during the lookup also restarts polling, which clears the
                        // field for a fresh code.
                        startCodePolling();
                        return;
                    }

                }
            }
        }, 1000, 1000);
    }



    /**
     * Handler for the confirm button. It treats the field as a network ID, saves it and starts the
     * worker that fetches and applies that network's settings. The UI thread then waits for the
     * worker before resetting Main.uptimeTicks and Main.pollTicks and hiding the keyboard. The
     * worker starts only when the ID length is between 3 and 12.
     */
    public void done1(View view)
    {
    boolean active = Main.isActive;
        networkIdArg = numberField.getText().toString();
        final String id = networkIdArg;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main.appContext);

        // The accepted range is 3 to 12 characters: "12" and a 13-character ID are rejected, "123"
        // is accepted.
        if(networkIdArg.length() > 2 && networkIdArg.length() < 13) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("network", id);
            editor.apply();

            if(CommSettings.network.contains(id))
            {
                isNewNetwork = false;
            }
            else {
                isNewNetwork = true;
            }
            // This must come before the worker starts, because loadUserDefinitions2 builds its URL
            // from CommSettings.network.
            CommSettings.network = id;
            // The flag is raised on the UI thread before the thread starts, so the wait loop below
            // cannot see it false before the worker has begun.
            Main.netIdBusy = true;
            new Thread(new Runnable() { public void run() {
            // Status definitions are loaded first and synchronously on the worker. The network-ID
            // request starts only after that load ends or fails.
            unpwActivity1.loadUserDefinitions2();

                    String id1=id;
                    String line;

                    // The outer check already limits the ID to 3–12, so this guard passes for
                    // every ID that reaches it. It still clears the busy flag if it ever fails.
                    if (id1.length() < 3 || id1.length() > 13) {

                        Main.netIdBusy = false;
                        return;
                    }
                    SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                    try {

                        URL url;
                        // Main.netIdRetry selects the second host. It is reset as soon as it is
                        // used, so one failure leads to exactly one attempt on that host.
                        // End-of-stream and IOException below set it again.
                        if(!Main.netIdRetry) {
                            // A fresh random UUID makes every request URL different.
                            if (!Main.useHttp) url = new URL("https://relayhub.example/logon/networkid.php?id=" + id1 + "&seed=" + UUID.randomUUID().toString());
                            else url = new URL("http://relayhub.example/logon/networkid.php?id=" + id1 + "&seed=" + UUID.randomUUID().toString());

                        }
                        else
                        {
                            Main.netIdRetry = false;

                            if(!Main.useHttp) url = new URL("https://backuphub.example/logon/networkid.php?id=" + id1 + "&seed=" + UUID.randomUUID().toString());
                            else url = new URL("http://backuphub.example/logon/networkid.php?id=" + id1 + "&seed=" + UUID.randomUUID().toString());
                        }
                        int sdkVersion = Build.VERSION.SDK_INT;
                        BufferedReader reader;
                        URLConnection conn = url.openConnection();
                        conn.setConnectTimeout(9000);
                        conn.setReadTimeout(9000);
                        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        // n counts lines read from the reply, including the extra line read after
                        // an "un:" line. That keeps the n==1..19 slots lined up with reply lines.
                        int n = 0;
                        while ( (line = reader.readLine()) != null)
                        {
                            // A line shorter than three characters, such as a blank line, ends
                            // parsing immediately. Anything after the 25th line is never read.
                            if(line.length()<3){reader.close(); Main.netIdBusy = false; return;}
                            if(++n>25) {reader.close(); Main.netIdBusy = false; return;}

                            if(line.contains("un:"))
                            {
                                final String[] parts = line.split("un:");
                                SharedPreferences.Editor addrEditor = sp.edit();
                                addrEditor.putString("broadcast_addr", parts[1].toString());
                                addrEditor.apply();
                                CommSettings.broadcastAddress = parts[1].toString();
                                line = reader.readLine();
                                n++;
                                Message msg = new Message();
                                msg.obj = parts[1] + " NOW SELECT CHANNEL!!";
                                if(isNewNetwork) msg.obj = msg.obj + " NEW NETID.";
                                // A short line right after "un:" ends the parse, just like the
                                // check at the top of the loop.
                                if(line.length()<2){reader.close(); Main.netIdBusy = false; return;}
                            }
                            // A "pw:" line is the final record. The text after the marker becomes
                            // multicast_addr, server_addr is emptied, CommSettings is reloaded
                            // from preferences and the activity is closed from the worker.
                            if(line.contains("pw:"))
                            {

                                final String[] parts = line.split("pw:");
                                SharedPreferences.Editor addrEditor = sp1.edit();
                                addrEditor.putString("multicast_addr", parts[1].toString());
                                addrEditor.putString("server_addr", "");
                                addrEditor.apply();
                                reader.close();

                                // apply() updates the in-memory preferences immediately, so
                                // loadSettings already sees the addresses written just above.
                                CommSettings.loadSettings(Main.appContext);
                                Main.serverName = "Nothing I know of";
                                BluetoothRxThread.rxWatchdog = 1;
                                Main.resetCount = 2;
                                Main.reconnectDelay = 10;
                                Main.channelRequest = 1;
                                // The busy flag is cleared only after all the Main fields are set.
                                // The UI wait loop in done1 therefore resumes with the new values
                                // in place.
                                Main.netIdBusy = false;
                                finish();
                                return;
                            }

                            // The first reply line is the organisation and server identity. It is
                            // stored as orgid, regserv and regserv1 and in Main.orgId and
                            // Main.serverName; server_addr is emptied and the retry and reset
                            // counters are zeroed.
                            if(n==1)
                            {
                                Main.orgId = line;
                                SharedPreferences.Editor orgEditor = sp.edit();
                                orgEditor.putString("orgid", line);
                                orgEditor.apply();
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("regserv", line);

                                // Switching to a new network resets the stored codeword and
                                // Main.pinCode to "0000", turns rail mode off and clears scanFlags
                                // 0 to 19.
                                if(isNewNetwork) {
                                    editor1.putString("codeword", "0000");
                                    Main.pinCode = "0000";

                                    editor1.putBoolean("rail", false);
                                    Main.railMode = false;

                                    Main.scanFlags[0] = false;
                                    Main.scanFlags[1] = false;
                                    Main.scanFlags[2] = false;
                                    Main.scanFlags[3] = false;
                                    Main.scanFlags[4] = false;
                                    Main.scanFlags[5] = false;
                                    Main.scanFlags[6] = false;
                                    Main.scanFlags[7] = false;
                                    Main.scanFlags[8] = false;
                                    Main.scanFlags[9] = false;
                                    Main.scanFlags[10] = false;
                                    Main.scanFlags[11] = false;
                                    Main.scanFlags[12] = false;
                                    Main.scanFlags[13] = false;
                                    Main.scanFlags[14] = false;
                                    Main.scanFlags[15] = false;
                                    Main.scanFlags[16] = false;
                                    Main.scanFlags[17] = false;
                                    Main.scanFlags[18] = false;
                                    Main.scanFlags[19] = false;
                                }
                                editor1.putString("pa1", " ");
                                editor1.putString("pa2", " ");
                                editor1.putString("pa3", " ");
                                editor1.putString("pa4", " ");
                                editor1.putString("pa5", " ");
                                editor1.putString("pa6", " ");
                                editor1.putString("pa7", " ");
                                editor1.putString("pa8", " ");
                                editor1.putString("pa9", " ");
                                editor1.putString("pa10", " ");
                                editor1.putString("pa11", " ");
                                editor1.putString("pa12", " ");
                                editor1.putString("pa13", " ");
                                editor1.putString("pa14", " ");
                                editor1.putString("pa15", " ");
                                editor1.putString("pa16", " ");
                                editor1.putString("pa17", " ");
                                editor1.putString("pa18", " ");
                                editor1.apply();


                                Main.serverName = line;
                                SharedPreferences.Editor editor2 = sp.edit();
                                editor2.putString("regserv", line);
                                editor2.putString("server_addr", "");
                                editor2.putString("regserv1", line);
                                editor2.apply();
                                Main.serverName = line;
                                // The cached resolved server is reset to "0" and the last server
                                // reply is emptied, so values from the previous network are not
                                // reused.
                                ServerConnector.resolvedServer = "0";
                                Main.lastServerReply = "";
                                Main.retryCount = 0;
                                Main.resetCount = 0;
                            }

                            if(n==2)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                   chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa1", chName);
                                if(chServer.length()>3) { editor1.putString("pa1s", chServer);}
                                else                 { editor1.putString("pa1s", "");}
                                editor1.apply();
                                Main.channel1Name = chName;
                            }
                            if(n==3)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa2", chName);
                                if(chServer.length()>3) { editor1.putString("pa2s", chServer);}
                                else                 { editor1.putString("pa2s", "");}
                                editor1.apply();
                                Main.channel2Name = chName;
                            }
                            if(n==4)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa3", chName);
                                if(chServer.length()>3) { editor1.putString("pa3s", chServer);}
                                else                 { editor1.putString("pa3s", "");}
                                editor1.apply();
                                Main.channel3Name = chName;
                            }
                            if(n==5)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa4", chName);
                                if(chServer.length()>3) { editor1.putString("pa4s", chServer);}
                                else                 { editor1.putString("pa4s", "");}
                                editor1.apply();
                                Main.channel4Name = chName;
                            }
                            if(n==6)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa5", chName);
                                if(chServer.length()>3) { editor1.putString("pa5s", chServer);}
                                else                 { editor1.putString("pa5s", "");}
                                editor1.apply();
                                Main.channel5Name = chName;
                            }
                            if(n==7)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa6", chName);
                                if(chServer.length()>3) { editor1.putString("pa6s", chServer);}
                                else                 { editor1.putString("pa6s", "");}
                                editor1.apply();
                                Main.channel6Name = chName;
                            }
                            if(n==8)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa7", chName);
                                if(chServer.length()>3) { editor1.putString("pa7s", chServer);}
                                else                 { editor1.putString("pa7s", "");}
                                editor1.apply();
                                Main.channel7Name = chName;
                            }
                            if(n==9)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa8", chName);
                                if(chServer.length()>3) { editor1.putString("pa8s", chServer);}
                                else                 { editor1.putString("pa8s", "");}
                                editor1.apply();
                                Main.channel8Name = chName;
                            }
                            if(n==10)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa9", chName);
                                if(chServer.length()>3) { editor1.putString("pa9s", chServer);}
                                else                 { editor1.putString("pa9s", "");}
                                editor1.apply();
                                Main.channel9Name = chName;
                            }
                            if(n==11)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa10", chName);
                                if(chServer.length()>3) { editor1.putString("pa10s", chServer);}
                                else                 { editor1.putString("pa10s", "");}
                                editor1.apply();
                                Main.channel10Name = chName;
                            }
                            if(n==12)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa11", chName);
                                if(chServer.length()>3) { editor1.putString("pa11s", chServer);}
                                else                 { editor1.putString("pa11s", "");}
                                editor1.apply();
                                Main.channel11Name = chName;
                            }
                            if(n==13)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa12", chName);
                                if(chServer.length()>3) { editor1.putString("pa12s", chServer);}
                                else                 { editor1.putString("pa12s", "");}
                                editor1.apply();
                                Main.channel12Name = chName;
                            }
                            if(n==14)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa13", chName);
                                if(chServer.length()>3) { editor1.putString("pa13s", chServer);}
                                else                 { editor1.putString("pa13s", "");}
                                editor1.apply();
                                Main.channel13Name = chName;
                            }
                            if(n==15)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa14", chName);
                                if(chServer.length()>3) { editor1.putString("pa14s", chServer);}
                                else                 { editor1.putString("pa14s", "");}
                                editor1.apply();
                                Main.channel14Name = chName;
                            }
                            if(n==16)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa15", chName);
                                if(chServer.length()>3) { editor1.putString("pa15s", chServer);}
                                else                 { editor1.putString("pa15s", "");}
                                editor1.apply();
                                Main.channel15Name = chName;
                            }
                            if(n==17)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa16", chName);
                                if(chServer.length()>3) { editor1.putString("pa16s", chServer);}
                                else                 { editor1.putString("pa16s", "");}
                                editor1.apply();
                                Main.channel16Name = chName;
                            }
                            if(n==18)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa17", chName);
                                if(chServer.length()>3) { editor1.putString("pa17s", chServer);}
                                else                 { editor1.putString("pa17s", "");}
                                editor1.apply();
                                Main.channel17Name = chName;
                            }
                            if(n==19)
                            {
                                String chName = "";
                                String chServer = "";
                                if(line.contains(":")) {
                                    String[] act = line.split(":");
                                    chName = act[0];
                                    chServer = act[1];
                                }
                                else{
                                    chName = line;
                                }
                                SharedPreferences.Editor editor1 = sp1.edit();
                                editor1.putString("pa18", chName);
                                if(chServer.length()>3) { editor1.putString("pa18s", chServer);}
                                else                 { editor1.putString("pa18s", "");}
                                editor1.apply();
                                Main.channel18Name = chName;
                            }
                        }

                        // This point is reached only when the reply ended without a "pw:" line, so
                        // the ID is treated as wrong. The retry flag sends the next done1 attempt
                        // to the second host.
                        reader.close();
                        if(line==null) {
                            Message msg = new Message();
                            msg.obj = "Incorrect NETID. Retry...";
                            Main.netIdRetry = true;
                        }
                    } catch (MalformedURLException e) {
                    }catch (SSLException e) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.commit();
                        Message msg = new Message();
                        msg.obj = "Protocol error. Please try again!";
                    }
                    catch (IOException ex) {
                        Message msg = new Message();
                        msg.obj = "Data connected? Network error.";
                        // A network failure also switches the next attempt to the second host.
                        Main.netIdRetry = true;
                    }
                   // The busy flag is cleared after every caught exception as well as on the early
                   // returns. This is what ends the wait loop on the UI thread.
                   Main.netIdBusy = false;
            } }).start();
        }

            // The UI thread blocks here in 70 ms sleeps until the worker clears Main.netIdBusy.
            // The do-while always sleeps at least once, even when no worker was started.
            do
            {
                try {
                    Thread.sleep(70);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }while (Main.netIdBusy);

            Log.v("BTRX", "Netid-thrd exit");
            // These resets run only after the worker has finished, or at once when the ID length
            // was out of range.
            Main.menuPending = true;
            Main.uptimeTicks = 0;
            Main.pollTicks=0;
            // The keyboard is hidden only if some view has focus. The window token comes from the
            // clicked button, not from the focused view.
            View localView = this.getCurrentFocus();
            if (localView != null) {
                InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                localInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
    }

    /**
     * Handler for the on-screen Back button. It stops polling before finishing, and the catch
     * ensures finish() still runs if cancelling fails.
     */
    public void Back(View view)
    {

        try {
            pollTimer.cancel();
        } catch (Exception ex) {
        }
        Main.menuPending = true;
        finish();

    }

    /**
     * The letter and digit keys append one character each. Because the timer checks the length
     * every second, the third key press starts a lookup on the next tick.
     */
    public void cha(View v){numberField.append("a");}
    public void chb(View v){numberField.append("b");}
    public void chc(View v){numberField.append("c");}
    public void chd(View v){numberField.append("d");}
    /**
     * Removes the last character and does nothing on an empty field. This is how a four-character
     * entry is brought back to three so polling will react.
     */
    public void chdel(View v){if(numberField.getText().length()>0) numberField.setText(numberField.getText().subSequence(0, numberField.getText().length()-1));}
    public void che(View v){numberField.append("e");}
    public void chf(View v){numberField.append("f");}
    public void chg(View v){numberField.append("g");}

    public void ch0(View v){numberField.append("0");}
    public void ch1(View v){numberField.append("1");}
    public void ch2(View v){numberField.append("2");}
    public void ch3(View v){numberField.append("3");}
    public void ch4(View v){numberField.append("4");}
    public void ch5(View v){numberField.append("5");}
    public void ch6(View v){numberField.append("6");}
    public void ch7(View v){numberField.append("7");}
    public void ch8(View v){numberField.append("8");}
    public void ch9(View v){numberField.append("9");}

    public void scanBar111(View v){
    }

    /**
     * Called from the timer thread with a null view once a lookup succeeds. Unlike the other exits
     * it clears menuPending, then opens unpwActivity and closes this screen.
     */
    public void scanqr(View v) {
        Main.menuPending = false;
        Intent intent = new Intent(this, unpwActivity.class);
        startActivity(intent);
        finish();
        finish();

    }
    /**
     * Cancels the current polling timer so no tick runs against a destroyed activity. It also sets
     * menuPending and ServerConnector.connectState to 6.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        pollTimer.cancel();
        Main.menuPending = true;
        ServerConnector.connectState = 6;
    }

    /**
     * Handles results returned by the barcode scanner. A null parse means the result was not a
     * scan, so it goes to the superclass. A null contents field means the scan was cancelled.
     * Otherwise the contents are shown in a short toast and then routed by their text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        BarcodeScanResult scanResult= BarcodeScanBuilder.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String contents = scanResult.contents;
            if (contents == null) {
                showToast("QR ERROR","CANCELLED!!");
            } else {
                Toast.makeText(getBaseContext(), contents, Toast.LENGTH_SHORT).show();
                if (contents.contains("Emergency Contact")) {
                    // The text after the first "Emergency Contact" + CRLF is saved as the SMS
                    // number, so "Emergency Contact\r\n0123" stores "0123". Nothing is stored when
                    // no text follows, because split drops trailing empty strings and leaves one
                    // element.
                    String[] act = contents.split("Emergency Contact\r\n");
                    if (act.length < 2) return;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("smsno", act[1]);
                    editor.apply();
                    return;
                }
                if (contents.contains("Location CheckIn")) {
                    // A check-in is sent at once only when connectState is 0. It is always kept in
                    // Main.pendingMessage with a leading space and a trailing CRLF.
                    if (ServerConnector.connectState == 0) {
                        ServerConnector.sendMessage(contents.concat("\r\n"));
                    }
                    Main.pendingMessage = " " + contents + "\r\n";
                } else if(contents.length() > 5 && contents.length()<14) {
                    numberField.setText(contents);

                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }
}
