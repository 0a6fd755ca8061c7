/*
 * Shows one dispatched CAD and sends the handset's accept or reject answer to the portal. onCreate
 * records the selected id and downloads the details on a worker thread, blocking until that thread
 * finishes. It then reformats the text for display and either rejects the CAD at once or alerts
 * the user with wake lock, sound and vibration. Answers come from button handlers, the star, pound
 * and 2 keys, or a back-press menu, and each answer posts status A or B through sendAck on its own
 * thread. Accepting can parse coordinates and a Notify entry into shared Main fields and open
 * Google navigation or Waze.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;

import util.Helpers;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.BluetoothRxThread;
import app.bluetooth.rx.HttpHelper;

/**
 * onCreate reads Main.selectedCad, Main.portalUrl, Main.instance, Main.screenWakeLock and
 * Main.soundPlayer directly, so Main must have set them before this screen starts.
 */
public class CadActivityP500 extends Activity {

    /**
     * Static, so code outside this class can reach the text view of the most recently created
     * instance; it is assigned in onCreate.
     */
    public static TextView cadTextView;
    /**
     * Used in the download URL and in every acknowledgement sent from this screen.
     */
    public String cadId;
    /**
     * Holds the downloaded text after the line-break rewrites, with its HTML tags kept; it stays
     * "None" when the download throws, and the coordinate and Notify parsers read it.
     */
    public String cadDetails;
    /**
     * Set once an answer is given; the star key and onBackPressed check it so that a second accept
     * is not triggered.
     */
    public boolean responded = false;
    /**
     * volatile because the download thread clears it while onCreate's loop on the UI thread polls
     * it.
     */
    public volatile boolean loading = false;
    /**
     * Created only when the back-press menu is shown, and the menu's choices cancel it.
     */
    public Timer autoCancelTimer;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Cleared while this screen is open, then set again in onDestroy and after an answered
        // back press.
        Main.menuPending=false;
        // On bn890 devices the orientation is not forced, even when the portrait setting is on.
        if (!Main.bn890Flag && CommSettings.orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // The default model uses the small layout, and the toast tells the user that answering
        // goes through the back key.
        if(Main.defaultModel) {
            setContentView(R.layout.cadqqtsmallp500);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.customtoast, (ViewGroup) findViewById(R.id.custom_toast_lay));
            TextView tv = (TextView) layout.findViewById(R.id.txtvw);
            tv.setText("NOTE:\r\nTo accept/reject - click back\r\n");
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        } else {
            setContentView(R.layout.cadqqt);

        }

        // Only an id longer than two characters is stored as "lastcad" and added to Main.cadList.
        if (Main.selectedCad.length()>2) {
            SharedPreferences preferenceSettings = PreferenceManager.getDefaultSharedPreferences(Main.instance);
            SharedPreferences.Editor preferenceEditor = preferenceSettings.edit();
            preferenceEditor.putString("lastcad", Main.selectedCad);
            preferenceEditor.apply();
            BluetoothRxThread.cadText = "CAD # " + Main.selectedCad + "\r\n";
            // "CAD # " is 6 characters, so characters 6 to 11 are the first six of selectedCad:
            // "123456789" gives cadId "123456"; a space or line break ends a shorter id ("1234").
            cadId = CadActivity.idOf(BluetoothRxThread.cadText);
            // The contains check keeps Main.cadList free of duplicate ids.
            if (!Main.cadList.contains(cadId))
                Main.cadList.add(cadId);
        }

        cadTextView = (TextView) findViewById(R.id.webView1x);
        cadDetails = "None";
        // Set before the thread starts so the wait loop below cannot end before the download has
        // begun.
        loading = true;

        // Download the CAD details and wait for the result
        new Thread(new Runnable() {
            public void run()
            {
                try {
                    // With cadId "123456" this requests portalUrl +
                    // "/api/v1/cads/123456/getcad?handset_id=" + CommSettings.network; if it
                    // throws, cadDetails stays "None" and the failure is appended to
                    // Main.errorLog.
                    cadDetails = HttpHelper.fetchTextIfNonEmpty(9000, Main.portalUrl + "/api/v1/cads/" + cadId + "/getcad?handset_id=" + CommSettings.network);
                } catch (Exception e) {
                    Main.errorLog = Main.errorLog + "Cad dl failed" + "<br/>";
                }
                // Cleared after both success and failure, so the wait loop in onCreate always ends
                // once the thread finishes.
                loading = false;
            }
        }).start();
        // Polls every 30 ms, so onCreate returns only after the download attempt is over and
        // cadDetails is ready to be reformatted.
        while(loading){
            try {Thread.sleep(30);} catch (InterruptedException e) {e.printStackTrace();}
        }

            // Everything before "Incident:" is dropped. The rest gets line breaks before Type,
            // Location and each "User " entry.
            // A text without "Incident:" (no reply, an error) is kept whole.
            if (cadDetails.contains("Incident:"))
                cadDetails = cadDetails.substring(cadDetails.indexOf("Incident:") );
            // For example, "Incident: Fire<br/>Type:Smoke" becomes "Incident: Fire\r\n" +
            // "\r\nType: Smoke", because the break and the Type rewrite each add one line break.
            cadDetails = cadDetails.replaceAll("<br/>", "\r\n");
            cadDetails = cadDetails.replaceAll("Type:", "\r\nType: ");
            cadDetails = cadDetails.replaceAll("Location:", "\r\nLocation: ");
            cadDetails = cadDetails.replaceAll("User ", "\r\n\r\nUser ");
            // The tags stay in cadDetails for the location lookups; only the shown text drops them
            String displayText = cadDetails.replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", " ");
            displayText = displayText.trim();

        cadTextView.setText(displayText);
        // Makes the text view scroll when the details are longer than the screen.
        cadTextView.setMovementMethod(new ScrollingMovementMethod());

        // When the selectedCad branch was skipped, this is the first assignment, and it uses the
        // cadText already held in BluetoothRxThread.
        cadId = CadActivity.idOf(BluetoothRxThread.cadText);

        // With status code 1, a CAD whose text contains "To:" plus the broadcast address is
        // rejected with status B and closed, with no sound, vibration or wake lock.
        if ((Main.statusCode == 1)){
            if(BluetoothRxThread.cadText.contains("To:" + CommSettings.broadcastAddress)){
                BluetoothRxThread.cadText="CAD ACK REJ " + cadId + " SYS:\r\n";
                sendAck("B", cadId);
                finish();
                return;
            }
        }

        // Keeps the screen awake for 30000 ms while the alert sound plays.
        Main.screenWakeLock.acquire(30000);
        Main.soundPlayer.play(R.raw.cadk);

        long vibrationDuration = 700;
        // A 700 ms vibration marks a new CAD, while the answer handlers use 90 ms taps.
        Vibrator vibrator = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibrationDuration);
    }

    /**
     * Marks the CAD as answered, clears Main.pttInProgress, rewrites cadText to the reject form
     * and posts status B before closing.
     */
    public void reject(View v) {
        responded = true;
        Main.pttInProgress = false;
        long vibrationDuration = 90;
        Vibrator vibrator = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibrationDuration);
        BluetoothRxThread.cadText="CAD ACK REJ " + cadId + " SYS:\r\n";
        sendAck("B", cadId);
        finish();
    }

    /**
     * These hold the last sendAck arguments, and the request thread reads the status and id from
     * them.
     */
    public String ackStatus="";
    public String ackCadId="";

    /**
     * Does nothing when Main.cadsAvailable is false; otherwise it fires the request on a new
     * thread and returns at once, ignoring the reply.
     */
    public void sendAck(String status, String cadId) {
        if(!Main.cadsAvailable) return;
        ackStatus = status;
        ackCadId = cadId;
            new Thread(new Runnable() {
                public void run()
                {
                    try {
                        String url="";
                        // For example, ackCadId "123456" with status "A" gives portalUrl +
                        // "/api/v1/cads/123456/handset_response?handset_id=" + network +
                        // "&status=A".
                        url = Main.portalUrl + "/api/v1/cads/" + ackCadId + "/handset_response?handset_id=" + CommSettings.network + "&status=" + ackStatus;
                        // Main.pendingMessage is cleared on the worker thread before the request,
                        // whether or not the request later succeeds.
                        Main.pendingMessage = "";
                        HttpHelper.fetchTextIfNonEmpty(7000, url);
                    } catch (Exception e) {
                        Main.errorLog = Main.errorLog + "Msg ack failed" + "<br/>";
                    }
                }
            }).start();
        }

    /**
     * Can be called with a null view from the key handlers and the back menu, so it never reads v.
     */
    public void accept(View v) {
        responded = true;
        Main.pttInProgress = false;

        // The default model only acknowledges and closes, with no coordinate parsing and no
        // navigation prompt.
        if (Main.defaultModel){
            Main.lastCadId = cadId;
            sendAck("A", Main.lastCadId);
            finish();
            return;
        }


        // The target coordinates go to Main only when buttons are enabled and the MDT radio flag
        // is off.
        if(Main.buttonsEnabled && !Main.mdtradioFlag){
            try {
                // With "<p>latitude: 44.43</p><p>longitude: 26.10</p>", the value is the text
                // between each label and the next "</p>", giving "44.43" and "26.10".
                if (cadDetails.contains("<p>latitude: ")) {
                    String[] latSplit = cadDetails.split("<p>latitude: ");
                    Main.errorLog = Main.errorLog + "Loc0=" + latSplit[1] + "<br/>";
                    String[] latParts = latSplit[1].split("</p>");
                    Main.errorLog = Main.errorLog + "Loc lat find " + latParts[0] + "<br/>";
                    String[] lonSplit = cadDetails.split("<p>longitude: ");
                    String[] lonParts = lonSplit[1].split("</p>");
                    // A missing longitude tag throws on lonSplit[1], and an empty or non-numeric
                    // value makes parseDouble throw; in each case the catch sets both targets to
                    // 0.0.
                    Main.targetLon=Double.parseDouble(lonParts[0]);
                    Main.targetLat = Double.parseDouble(latParts[0]);
                    // Joins the status bar text, the network, the handset's current position and
                    // the parsed target into the query parameters of Main.mapUrl.
                    Main.mapUrl = "http://maps.example/logon/locdbase/plotc.php?c="+Main.statusBarText+"&netid="+CommSettings.network+"&mylon="+Main.longitude+"&mylat="+Main.latitude+"&ilon="+Main.targetLon+"&ilat="+Main.targetLat;
                } else {

                    Main.targetLon = 0.0;
                    Main.targetLat = 0.0;
                }

            } catch (Exception ignored) {
                Main.targetLon = 0.0;
                Main.targetLat = 0.0;
            }
        }

        // When both coordinate tags are empty, the CAD is accepted and closed with a toast, and
        // the navigation dialog is never shown.
        if (cadDetails.contains("<p>latitude: </p>") && cadDetails.contains("<p>longitude: </p>")) {
            long vibrationDuration = 90;
            Vibrator vibrator = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(vibrationDuration);
            Main.lastCadId = cadId;
            sendAck("A", Main.lastCadId);
            sendAck("A", cadId);
            Toast.makeText(this, "No pos data in cad", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // setCancelable(false) makes the user pick one of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to use navigation? (Waze or Maps)");
        builder.setCancelable(false);
        // The positive button carries the NO label and the negative button carries YES, so button
        // roles and labels run opposite to each other.
        builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                long vibrationDuration = 90;
                Vibrator vibrator = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(vibrationDuration);

                Main.lastCadId = cadId;
                sendAck("A", Main.lastCadId);
                sendAck("A", cadId);

                try {

                    // Only the latitude tag's presence is tested; a missing longitude tag throws
                    // below, and the empty catch leaves the scene fields as they were.
                    if (cadDetails.contains("<p>latitude: ") &&
                            !cadDetails.contains("<p>latitude: </p>") && !cadDetails.contains("<p>longitude: </p>")) {
                        String[] latSplit = cadDetails.split("<p>latitude: ");
                        String[] latParts = latSplit[1].split("</p>");
                        String[] lonSplit = cadDetails.split("<p>longitude: ");
                        String[] lonParts = lonSplit[1].split("</p>");
                        String latLon = latParts[0] + "," + lonParts[0];
                        String navQuery = URLEncoder.encode(latLon, "utf-8");
                        Main.sceneLat = Double.parseDouble(latParts[0]);
                        Main.sceneLon = Double.parseDouble(lonParts[0]);

                        // "Notify X12 Gate 3</td>" gives call sign "X12" and destination "Gate 3";
                        // the text is cut at the first "</td>" and split at its first space.
                        if (cadDetails.contains("Notify ")) {
                            Log.e("BTRX", "NOTIFY!");
                            Main.destinationName = "Driver arriving";
                            Main.assignedCallSign = "NONE";
                            String[] targetContact = cadDetails.split("Notify ");
                            String[] nameMsg = targetContact[1].split("</td>");
                            Log.e("BTRX", "Notify found:" + nameMsg[0]);
                            // With no space, element 1 is missing and the access throws, leaving
                            // the call sign already set and the destination as "Driver arriving".
                            String[] nameMsgSplit = nameMsg[0].split(" ", 2);
                            Log.e("BTRX", "Tel found:" + nameMsgSplit[0]);
                            Main.assignedCallSign = nameMsgSplit[0];
                            Log.e("BTRX", "Msg found:" + nameMsgSplit[1]);
                            Main.destinationName = nameMsgSplit[1];
                        } else {
                            Main.destinationName = "Driver arriving";
                            Main.assignedCallSign = "NONE";
                        }


                        // Set to 99999.0 each time a scene position is stored.
                        Main.sceneDistance = 99999.0;
                        Log.e("BTRX", "Long event: " + lonParts[0]);
                        Log.e("BTRX", "Lat  event: " + latParts[0]);
                    }
                } catch (Exception ignored) {
                }

                // The screen closes whether or not parsing worked, because the accept was already
                // sent.
                finish();

            }
        });

        // Uses the same extraction as the NO button, and then also launches a navigation app with
        // the coordinates as its query.
        builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                Uri intentUri = null;

                long vibrationDuration = 90;
                Vibrator vibrator = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(vibrationDuration);

                Main.lastCadId = cadId;
                sendAck("A", Main.lastCadId);
                String navQuery = "";
                try {
                    if (cadDetails.contains("<p>latitude: ") &&
                            !cadDetails.contains("<p>latitude: </p>") && !cadDetails.contains("<p>longitude: </p>")) {
                        String[] latSplit = cadDetails.split("<p>latitude: ");
                        String[] latParts = latSplit[1].split("</p>");
                        String[] lonSplit = cadDetails.split("<p>longitude: ");
                        String[] lonParts = lonSplit[1].split("</p>");
                        String latLon = latParts[0] + "," + lonParts[0];
                        // The comma is percent-encoded: "44.43,26.10" becomes "44.43%2C26.10". If
                        // parsing fails, navQuery stays empty and the app opens with an empty query.
                        navQuery = URLEncoder.encode(latLon, "utf-8");
                        Main.sceneLat = Double.parseDouble(latParts[0]);
                        Main.sceneLon = Double.parseDouble(lonParts[0]);

                        if (cadDetails.contains("Notify ")) {
                            Main.destinationName = "Driver arriving";
                            Main.assignedCallSign = "NONE";
                            String[] targetContact = cadDetails.split("Notify ");
                            String[] nameMsg = targetContact[1].split("</td>");
                            Log.e("BTRX", "Notify found:" + nameMsg[0]);
                            String[] nameMsgSplit = nameMsg[0].split(" ", 2);
                            Log.e("BTRX", "Tel found:" + nameMsgSplit[0]);
                            Main.assignedCallSign = nameMsgSplit[0];
                            Log.e("BTRX", "Msg found:" + nameMsgSplit[1]);
                            Main.destinationName = nameMsgSplit[1];
                        } else {
                            Main.destinationName = "Driver arriving";
                            Main.assignedCallSign = "NONE";
                        }


                        Main.sceneDistance = 99999.0;
                        Log.e("BTRX", "Long event: " + lonParts[0]);
                        Log.e("BTRX", "Lat  event: " + latParts[0]);
                    }
                } catch (Exception ex) {
                    // After any parse failure, Main.sceneLat is reset to 0.0, navigation opens
                    // with an empty query, and Main.sceneLon keeps its old value.
                    Main.destinationName = "Driver arriving";
                    Main.sceneLat = 0.0;
                    Log.e("BTRX", "Cad keyword Notify exec");
                    navQuery = "";
                }

                try {
                    if (!Main.useWaze) {
                        intentUri = Uri.parse("google.navigation:q=" + navQuery);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, intentUri);

                        startActivity(mapIntent);
                    } else {
                        intentUri = Uri.parse("waze://?q=" + navQuery);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, intentUri);
                        startActivity(mapIntent);
                    }
                     // Reached only when startActivity did not throw.
                     Broadnet.active = true;
                } catch (ActivityNotFoundException e) {
                    if (!Main.useWaze) {
                        Helpers.showToast(Main.instance, "ACCEPTED! - " +
                                "BUT GOOGLE MAPS NOT INSTALLED", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    } else {
                        Helpers.showToast(Main.instance, "ACCEPTED! - " +
                                "BUT WAZE NOT INSTALLED", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    }


                }

                finish();

            }
        });

        AlertDialog navDialog = builder.create();
        navDialog.show();

    }

    /**
     * Unlike accept, this sends the whole cadDetails text, tags included, as the navigation query
     * instead of parsed coordinates.
     */
    public void acceptn(View v) {

        long vibrationDuration = 90;
        Vibrator vibrator = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibrationDuration);

        Main.lastCadId = cadId;
        sendAck("A", Main.lastCadId);
        String navQuery = "";
        try {
            // Stays empty when the encoding throws.
            navQuery = URLEncoder.encode(cadDetails,"utf-8");
        } catch (UnsupportedEncodingException e1) {
        }

        try {
                // Tries Waze first, then Google navigation, and shows a toast only when neither
                // app can be found.
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?q=" + navQuery));
                startActivity(mapIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + navQuery));
                    startActivity(mapIntent);
                } catch (ActivityNotFoundException f) {
                    Toast toast = Toast.makeText(this, "ACCEPTED! - BUT WAZE OR GOOGLE MAPS NOT INSTALLED", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        // Closes in every branch, since the accept was posted before any launch attempt.
        finish();

    }

    /**
     * Opens the note screen. pttInProgress is cleared only when pttLocked is set.
     */
    public void note(View v) {

        if(Main.pttLocked) Main.pttInProgress = false;
        long vibrationDuration = 90;
        Vibrator vibrator = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibrationDuration);

        // The note screen is started before this one finishes, so the note screen replaces it.
        startActivity(new Intent(this, addnoteActivity.class));
        finish();
    }

    /**
     * A first back press opens the answer menu, and a back press after an answer closes the
     * screen.
     */
    @Override
    public void onBackPressed()
    {

// setup the alert builder
        if (!responded) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("CAD MENU");
            builder.setCancelable(false);
            // Only indexes 0 and 1 can be chosen from this menu.
            final String[] dialogMenu = new String[]{"ACCEPT",
                    "REJECT"
                    };


            builder.setItems(dialogMenu, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {

                        case 0:

                            // Fills the scene fields with the same extraction as the navigation
                            // dialog before accept runs.
                            try {
                                if (cadDetails.contains("<p>latitude: ") &&
                                        !cadDetails.contains("<p>latitude: </p>") && !cadDetails.contains("<p>longitude: </p>")) {
                                    String[] latSplit = cadDetails.split("<p>latitude: ");
                                    String[] latParts = latSplit[1].split("</p>");
                                    String[] lonSplit = cadDetails.split("<p>longitude: ");
                                    String[] lonParts = lonSplit[1].split("</p>");
                                    String latLon = latParts[0] + "," + lonParts[0];
                                    String navQuery = URLEncoder.encode(latLon, "utf-8");
                                    Main.sceneLat = Double.parseDouble(latParts[0]);
                                    Main.sceneLon = Double.parseDouble(lonParts[0]);

                                    if (cadDetails.contains("Notify ")) {
                                        Log.e("BTRX", "NOTIFY!");
                                        Main.destinationName = "Driver arriving";
                                        Main.assignedCallSign = "NONE";
                                        String[] targetContact = cadDetails.split("Notify ");
                                        String[] nameMsg = targetContact[1].split("</td>");
                                        Log.e("BTRX", "Notify found:" + nameMsg[0]);
                                        String[] nameMsgSplit = nameMsg[0].split(" ", 2);
                                        Log.e("BTRX", "Tel found:" + nameMsgSplit[0]);
                                        Main.assignedCallSign = nameMsgSplit[0];
                                        Log.e("BTRX", "Msg found:" + nameMsgSplit[1]);
                                        Main.destinationName = nameMsgSplit[1];
                                    } else {
                                        Main.destinationName = "Driver arriving";
                                        Main.assignedCallSign = "NONE";
                                    }


                                        Main.sceneDistance = 99999.0;
                                        Log.e("BTRX", "Long event: " + lonParts[0]);
                                        Log.e("BTRX", "Lat  event: " + latParts[0]);
                                }

                            } catch (Exception ignored) {
                            }

                            // The timer is cancelled before answering so the auto-dismiss cannot
                            // fire after a choice has been made.
                            autoCancelTimer.cancel();
                            responded = true;
                            // With a null view, accept may still open its navigation dialog on top
                            // of this menu.
                            accept(null);
                            break;
                        case 1:
                            autoCancelTimer.cancel();
                            responded = true;
                            reject(null);
                            break;
                        case 2:
                            autoCancelTimer.cancel();
                            responded=false;
                            note(null);
                            break;
                        default:
                            return;
                    }

                    // Closes the menu after any handled choice.
                    dialog.cancel();


                }


            });
            AlertDialog menuDialog = builder.create();
            menuDialog.show();
            // The menu is cancelled automatically after 30000 ms if no choice is made.
            autoCancelTimer = new Timer();
            autoCancelTimer.schedule(new DismissDialogTask(menuDialog), 30000);
        }
        // Checked right after the menu is shown, while the menu's choices set responded later, so
        // this runs only on a back press after an answer.
        if (responded){
            responded = false;

            Main.menuPending = true;
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Runs however the screen closes, so the pending-menu flag is always restored.
        Main.menuPending = true;
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) ) {
            // Star accepts on key down, and the key is consumed even when an answer was already
            // given.
            if (keyCode == KeyEvent.KEYCODE_STAR) {

                if (!responded)
                    accept(null);

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Star, pound and 2 are consumed here; other keys fall through to the default handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_STAR) {
            // Not again on key up when key down has answered.
            if (!responded)
                accept(null);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_POUND) {
             // Pound calls reject whatever value responded holds.
             reject(null);
             return true;
        }else if (keyCode == KeyEvent.KEYCODE_2) {
            // The 2 key opens the note screen.
            note(null);
            return true;
        }

        return super.onKeyUp(keyCode, event);

    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
