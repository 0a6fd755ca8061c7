package ro.ui.pttdroid;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.camera2.CameraManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Random;

import aacnet.eu.Broadnet.R;
import appstate.AppStateChecker;
import audio.SoundPlayer;
import preferences.PrefsProvider;
import ro.ui.pttdroid.settings.CommSettings;
import webtools.WebViewHelper;

import app.bluetooth.rx.ServerConnector;
import app.bluetooth.rx.PrimaryServerProbe;
import app.bluetooth.rx.GpioSocket;
import app.bluetooth.rx.BluetoothRxThread;
import app.bluetooth.rx.TerminalTask;

/**
 * Screen activity for the radio view. Almost all state is held in static fields, so every instance
 * shares it and it outlives the activity while the process lives; appContext is the instance that
 * listeners use for prefs, dialogs and intents.
 */
public class Main extends Activity implements View.OnTouchListener, events.EventHub.ConnectionListener {

    public static String displayLine1;
    public static TextView labelView;
    public static TextView cadButton;
    public static TextView scanButton;
    public static SoundPlayer soundPlayer;
    public static boolean altMenuAccess = true;
    public static boolean menuAccess = true;
    public static boolean p500Mode;
    public static boolean styledUi;
    public static Main appContext;
    public static TextView statusBar;
    public static boolean lockActive;
    public static TextView batteryView;
    public static String displayLine2;
    public static TextView detailView;
    public static boolean altMode = false;
    public static boolean diagRunning = false;
    public static boolean optionEnabled = false;
    public static int tickCount;
    public static final byte[] byteTable;
    public static int storedValue;
    public static boolean mapShown;
    public static boolean emergencyAcked;
    public static String mapUrl;
    public static String storedText;
    public static double targetLon;
    public static double targetLat;
    public static boolean mdtradioFlag;
    public static boolean dimmed;
    public static String statusMessage;
    public static int errorCount;
    public static int diagState;
    public static final ArrayList cadList;
    public static int channelIndex;
    /* Panic button */
    public static int panicState;
    public static String selectedCad;
    public static boolean statusHighlight;
    public static int scanIndex;
    public static int locationRetries;
    public static boolean busy;
    public static Double latitude;
    public static Double longitude;
    public static String currentArea;
    public static String talkgroup;
    public static String channel2Name;
    public static String channel3Name;
    public static String channel4Name;
    public static String channel5Name;
    public static String channel6Name;
    public static String channel7Name;
    public static String channel8Name;
    public static String channel9Name;
    public static String channel10Name;
    public static String scanGroup11;
    public static String scanGroup12;
    public static String scanGroup13;
    public static String scanGroup14;
    public static String scanGroup15;
    public static String scanGroup16;
    public static String scanGroup17;
    public static String scanGroup18;
    public static boolean menuPending;
    public ImageView logoImageView;
    public TextView statusView;
    public TextView acceptButton;
    public TextView pttButton;
    public TextView bsyLabel;
    public TextView baseTextView;
    public TextView infoLabel;
    public TextView fourthButton;
    public TextView labelView2;
    public TextView channelLabel;
    public TextView highlightButton;
    public TextView cadsButton;
    public TextView menuButton;
    public CameraManager cameraManager;
    public PrimaryServerProbe pttSender;
    public TerminalTask pendingWorker;
    public GpioSocket keyCodec;
    public int mode = 2;
    public WebView fallbackWebView = null;
    public WebView mapView = null;
    public final byte modeByte;
    public boolean sending;

    public void webup(View view) {
        // Does nothing while any server connection is counted as active.
        if (ServerConnector.activeCount > 0) {
            return;
        }

        // Set before the map handling, so the acknowledgement and display refresh happen even when
        // this call only toggles the map closed.
        emergencyAcked = true;
        refreshDisplay();

        try {

            WebView webview = findViewById(R.id.webView1);
            mapView = webview;

            if (webview != null) {
                webview.setVisibility(View.VISIBLE);
            }

            if (fallbackWebView != null) {
                fallbackWebView.setVisibility(View.GONE);
            }

            // A mapUrl longer than 3 characters is a queued one-shot page and is always shown.
            // Otherwise each call toggles: when mapShown is already set, this call only clears the
            // flag and returns without loading, and the next call loads the plot again.
            if (mapUrl.length() > 3) {
                mapShown = false;

            } else {

                if (mapShown) {
                    mapShown = false;
                    return;
                } else {
                    mapShown = true;
                }
            }

            if (webview != null) {
                webview.setWebViewClient(new ExternalLinkClient());

                WebSettings webSettings = webview.getSettings();
                webSettings.setDisplayZoomControls(true);

                webSettings.setJavaScriptEnabled(true);

                webSettings.setAllowFileAccess(false);

                webSettings.setBuiltInZoomControls(true);

                webSettings.setSupportZoom(true);

                webSettings.setTextZoom(130);

                webSettings.setDomStorageEnabled(true);

                // Alpha follows dimmed each time the map is shown: 0.6 when dimmed, fully opaque
                // otherwise.
                if (dimmed) {
                    webview.setAlpha(.6f);
                } else {
                    webview.setAlpha(1.0f);
                }

                // The queued URL is cleared and mapShown set even when AppStateChecker is not
                // ready, so a queued page is used at most once.
                if (mapUrl.length() > 3) {
                    if (AppStateChecker.isReady(appContext)) {
                        webview.loadUrl(mapUrl);
                    }
                    mapUrl = "";
                    mapShown = true;
                } else {
                    // rsd is 1 to 1000, so the query string changes between loads. longitude and
                    // latitude are boxed, so a null prints as "null" in the query.
                    Random rand = new Random();
                    int rsd = rand.nextInt(1000) + 1;
                    if (AppStateChecker.isReady(appContext)) {
                        webview.loadUrl(("http://tracking.example/logon/locdbase/plotc.php?c=" + currentArea + "&netid=" + CommSettings.network + "&mylon=" + longitude + "&mylat=" + latitude + "&ilon=" + Double.toString(targetLon) + "&ilat=" + Double.toString(targetLat) + "&rsd=" + Integer.toString(rsd)));

                        WebViewHelper.apply(webview);
                    }

                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Applies fonts and wires long-press handlers for the main screen. Fonts go on when styledUi
     * or altMode is set. It stores many views in fields, some static, that other code reads later.
     */
    public final void setupTypefaces() {
        Typeface typefaceHigh = Typeface.createFromAsset(this.getAssets(),
                "fonts/audiowide.ttf");

        Typeface.createFromAsset(this.getAssets(),
                "fonts/osbn.ttf");
        /* LCD TEXT also used */
        Typeface LCDFONT = Typeface.createFromAsset(this.getAssets(),
                "fonts/lcd.ttf");

        logoImageView = findViewById(R.id.imageView2);

        TextView navText1 = findViewById(R.id.Button09);
        if (navText1 != null) {
            navText1.setTypeface(typefaceHigh);
        }
        if (navText1 != null) {
            navText1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    navup(null);
                    return true;
                }
            });
        }

        TextView batLabelD = findViewById(R.id.ButtonWE);

        // This label uses the LCD font in altMode and the high font otherwise.
        if (!altMode) {
            if (batLabelD != null) {
                batLabelD.setTypeface(typefaceHigh);
            }
        } else {
            if (batLabelD != null) {
                batLabelD.setTypeface(LCDFONT);
            }
        }

        if (styledUi) {

            // labelView is reused for each of these views; after this method it refers to
            // TextView01 or is null.
            labelView = findViewById(R.id.button2);
            if (labelView != null) {
                labelView.setTypeface(typefaceHigh);
            }

            labelView = findViewById(R.id.button17);
            if (labelView != null) {
                labelView.setTypeface(typefaceHigh);
            }

            labelView = findViewById(R.id.button19);
            if (labelView != null) {
                labelView.setTypeface(typefaceHigh);
            }

            labelView = findViewById(R.id.button21);
            if (labelView != null) {
                labelView.setTypeface(typefaceHigh);
            }

            labelView = findViewById(R.id.fiveButtonWE);
            if (labelView != null) {
                labelView.setTypeface(typefaceHigh);
            }

            labelView = findViewById(R.id.fiveButtonWE2);

            if (labelView != null) {
                labelView.setTypeface(typefaceHigh);
            }
        }

        labelView = findViewById(R.id.TextView01);
        if (null != labelView) {

            if (styledUi || mdtradioFlag) {
                labelView.setTypeface(typefaceHigh);
                labelView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        // Long presses are ignored while busy, which the scan sets.
                        if (busy) {
                            return true;
                        }
                        SharedPreferences prefs = PrefsProvider.getPrefs(appContext);
                        // A stored tag longer than 2 characters locks the menu. The long press
                        // then only posts the unlock message and sets lockActive. The same check
                        // guards the menu button.
                        String lockedTAG = String.valueOf(prefs.getString("taglocked", ""));
                        if (lockedTAG.length() > 2) {
                            displayLine1 = "CLICK AVL/LOG IN, TO UNLOCK";
                            displayLine2 = "RFID LOCKED TO A TAG";
                            lockActive = true;
                            return true;
                        }

                        Intent Intent2 = new Intent(appContext, menuActivity.class);
                        startActivity(Intent2);
                        return true;
                    }
                });
            }
        }

        updateButtonAlphas(1);

        acceptButton = findViewById(R.id.accept);
        pttButton = findViewById(R.id.reject);

        TextView thirdButton = findViewById(R.id.button3);
        if (thirdButton != null && styledUi) {
            thirdButton.setTypeface(typefaceHigh);
        }

        infoLabel = findViewById(R.id.Button02);
        if (infoLabel != null && styledUi) {
            infoLabel.setTypeface(typefaceHigh);
        }

        if (altMode) {
            if (infoLabel != null) {
                infoLabel.setTypeface(typefaceHigh);
            }
        }

        fourthButton = findViewById(R.id.button4);
        if (fourthButton != null && styledUi) {
            fourthButton.setTypeface(typefaceHigh);
        }

        if (altMode) {
            if (fourthButton != null) {
                fourthButton.setTypeface(typefaceHigh);
            }
        }

        //Stylize CAD text
        cadButton = findViewById(R.id.Button08);
        if (cadButton != null && styledUi) {
            cadButton.setTypeface(typefaceHigh);
        }

        if (altMode) {
            if (cadButton != null) {
                cadButton.setTypeface(typefaceHigh);
            }
        }

        cadsButton = findViewById(R.id.Button04);

        if (cadsButton != null && styledUi) {
            cadsButton.setTypeface(typefaceHigh);
        }

        if (altMode) {
            if (cadsButton != null) {
                cadsButton.setTypeface(typefaceHigh);
            }
        }

        labelView2 = findViewById(R.id.Button05);
        if ((labelView2 != null) && styledUi) {
            labelView2.setTypeface(typefaceHigh);
        }

        if (altMode) {
            if (highlightButton != null) {
                highlightButton.setTypeface(typefaceHigh);
            }
        }

        //Stylize Scan text
        scanButton = findViewById(R.id.Button07);
        if ((scanButton != null) && styledUi) {
            scanButton.setTypeface(typefaceHigh);
        }

        if (altMode) {
            if (scanButton != null) {
                scanButton.setTypeface(typefaceHigh);
            }
        }

        //Stylize Menu text
        menuButton = findViewById(R.id.Button03);
        if ((menuButton != null) && styledUi) {
            menuButton.setTypeface(typefaceHigh);
        }

        if (altMode) {
            if (menuButton != null) {
                menuButton.setTypeface(typefaceHigh);
            }
        }

        highlightButton = findViewById(R.id.Button05);

        if (altMode) {
            if (highlightButton != null) {
                highlightButton.setTypeface(typefaceHigh);
            }
        }

        channelLabel = findViewById(R.id.button22);
        if (channelLabel != null && styledUi) {
            channelLabel.setTypeface(typefaceHigh);
        }

        if (altMode) {
            if (channelLabel != null) {
                channelLabel.setTypeface(typefaceHigh);
            }
        }

        // channelLabel is reassigned here, so the diag long press below is attached to Button06
        // only.
        channelLabel = findViewById(R.id.Button06);
        if (channelLabel != null && styledUi) {
            channelLabel.setTypeface(typefaceHigh);
        }

        if (altMode) {
            if (channelLabel != null) {
                channelLabel.setTypeface(typefaceHigh);
            }
        }

        if (cadButton != null) {
            cadButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // The CAD list opens only when cadText has at least 3 characters.
                    if (BluetoothRxThread.cadText.length() < 3) {
                        return true;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                    builder.setTitle("Select cad:");
                    builder.setItems((CharSequence[]) cadList.toArray(new CharSequence[cadList
                            .size()]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // selectedCad is set before the CAD activity starts. p500Mode chooses
                            // which CAD activity is started.
                            CharSequence[] strItems = (CharSequence[]) cadList.toArray(new CharSequence[cadList.size()]);
                            selectedCad = (String) strItems[item];
                            final Intent Intent1;
                            if (!p500Mode) {
                                Intent1 = new Intent(appContext, CadActivity.class);
                            } else {
                                Intent1 = new Intent(appContext, CadActivityP500.class);
                            }
                            startActivity(Intent1);
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    return true;
                }
            });
        }

        if (channelLabel != null) {
            channelLabel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The diagRunning guard keeps repeated long presses from restarting a diag run
                    // that is already under way.
                    if (diagRunning) {
                        return true;
                    }
                    statusMessage = "Waiting..";
                    showToast("WAIT", "Gathering diag data");
                    menuPending = false;
                    diagState = 7;
                    diagRunning = true;
                    return true;
                }
            });
        }

        if (highlightButton != null) {
            highlightButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Each long press flips statusHighlight and swaps the background to match.
                    if (!statusHighlight) {
                        statusHighlight = true;
                        highlightButton.setBackgroundResource(R.drawable.mystatus3);
                        return true;
                    }
                    highlightButton.setBackgroundResource(R.drawable.mybutton);
                    statusHighlight = false;
                    return true;
                }
            });
        }

        if (cadsButton != null) {
            cadsButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    soundPlayer.play(R.raw.rx);
                    // panicState 0 arms the SOS: the toast announces two minutes and panicState is
                    // set to 120. Any nonzero value means armed, so a second long press cancels
                    // and resets it to 0. The rx sound plays once when arming and twice when
                    // cancelling.
                    if (panicState == 0) {
                        showToast("SOS", "SEND S.O.S IN TWO MINUTES - HOLD CAD TO CANCEL");
                        cadsButton.setBackgroundResource(R.drawable.status1);
                        cadsButton.setText("!!!");
                        panicState = 120;
                    } else {
                        soundPlayer.play(R.raw.rx);
                        showToast("SOS", "PANIC CANCELLED!");
                        cadsButton.setBackgroundResource(R.drawable.mybutton);
                        cadsButton.setText("Cads");
                        panicState = 0;
                    }
                    return true;
                }
            });
        }

        menuButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent;

                // A broadcast address containing this marker gets its own path. It ignores
                // altMenuAccess and opens AreaActivity instead of the menu when menuAccess is off.
                if (CommSettings.broadcastAddress.contains("Demouser")) {
                    if (busy) {
                        return true;
                    }

                    menuPending = false;
                    SharedPreferences prefs = PrefsProvider.getPrefs(appContext);
                    String lockedTAG = String.valueOf(prefs.getString("taglocked", ""));
                    if (lockedTAG.length() > 2) {
                        displayLine1 = "CLICK AVL/LOG IN, TO UNLOCK";
                        displayLine2 = "RFID LOCKED TO A TAG";
                        lockActive = true;
                        return true;
                    }
                    if (menuAccess) {
                        intent = new Intent(appContext, menuActivity.class);
                    } else {
                        intent = new Intent(appContext, AreaActivity.class);
                    }
                    startActivity(intent);
                    return true;
                }

                if (busy) {
                    return true;
                }


                // Either access flag opens the menu through the tag-lock check. With both off, the
                // long press offers the send-picture dialog instead.
                if (menuAccess || altMenuAccess) {
                    SharedPreferences prefs = PrefsProvider.getPrefs(appContext);
                    String lockedTAG = String.valueOf(prefs.getString("taglocked", ""));
                    if (lockedTAG.length() > 2) {
                        displayLine1 = "CLICK AVL/LOG IN, TO UNLOCK";
                        displayLine2 = "RFID LOCKED TO A TAG";
                        lockActive = true;
                        return true;
                    }

                    startActivity(new Intent(appContext, menuActivity.class));
                } else {
                    menuPending = false;
                    showSendPicDialog();
                }
                return true;
            }
        });

        if (scanButton != null) {
            scanButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Long press cycles the scan. If idle with scanIndex above 0 it stops
                    // (scanIndex -1). If busy it stops and restores the resume index. Otherwise it
                    // starts. errorCount is reset in every case.
                    errorCount = 0;
                    if ((!busy) && (scanIndex > 0)) {
                        scanIndex = -1;
                        showToast("SCAN OFF", "SCAN TALKGROUPS OFF");

                        // The background on stop depends on styledUi; mystatus2 marks an active
                        // scan.
                        if (styledUi) {
                            scanButton.setBackgroundResource(R.drawable.mystatus3);
                        } else {
                            scanButton.setBackgroundResource(R.drawable.mybutton);
                        }
                        return true;
                    }

                    if (busy) {
                        showToast("SCAN OFF", "SCAN TALKGROUPS OFF");

                        if (styledUi) {
                            scanButton.setBackgroundResource(R.drawable.mystatus3);
                        } else {
                            scanButton.setBackgroundResource(R.drawable.mybutton);
                        }
                        scanIndex = -1;
                        busy = false;
                        // Resume index after stopping: a stored index under 90 gives index + 1
                        // (stored 4 gives 5, stored 26 gives 27). The default 99, used when
                        // nothing was ever stored, gives 1. Start always stores an index of 26 or
                        // less.
                        int tmp = PrefsProvider.getPrefs(appContext).getInt("scanresume1", 99);
                        if (tmp < 90) {
                            tmp++;
                            locationRetries = tmp;
                        } else {
                            locationRetries = 1;
                        }
                        return true;
                    }
                    busy = true;
                    showToast("SCAN ON", "SCAN TALKGROUPS ACTIVE");
                    scanButton.setBackgroundResource(R.drawable.mystatus2);
                    Log.v("BTRX", "**Starting scan** OLP");
                    channelIndex = 0;

                    // Each check below overwrites the last, so the last matching list wins (a
                    // match on scanGroup18 beats talkgroup). The exact area names and a "p@" area
                    // without "*" override every list. With no match the index stays 0. An empty
                    // currentArea is contained in every name, so it ends at 17.
                    if (talkgroup.contains(currentArea)) {
                        channelIndex = 0;
                    }

                    if (channel2Name.contains(currentArea)) {
                        channelIndex = 1;
                    }
                    if (channel3Name.contains(currentArea)) {
                        channelIndex = 2;
                    }
                    if (channel4Name.contains(currentArea)) {
                        channelIndex = 3;
                    }
                    if (channel5Name.contains(currentArea)) {
                        channelIndex = 4;
                    }
                    if (channel6Name.contains(currentArea)) {
                        channelIndex = 5;
                    }
                    if (channel7Name.contains(currentArea)) {
                        channelIndex = 6;
                    }
                    if (channel8Name.contains(currentArea)) {
                        channelIndex = 7;
                    }
                    if (channel9Name.contains(currentArea)) {
                        channelIndex = 8;
                    }
                    if (channel10Name.contains(currentArea)) {
                        channelIndex = 9;
                    }

                    if (scanGroup11.contains(currentArea)) {
                        channelIndex = 10;
                    }
                    if (scanGroup12.contains(currentArea)) {
                        channelIndex = 11;
                    }
                    if (scanGroup13.contains(currentArea)) {
                        channelIndex = 12;
                    }
                    if (scanGroup14.contains(currentArea)) {
                        channelIndex = 13;
                    }
                    if (scanGroup15.contains(currentArea)) {
                        channelIndex = 14;
                    }
                    if (scanGroup16.contains(currentArea)) {
                        channelIndex = 15;
                    }
                    if (scanGroup17.contains(currentArea)) {
                        channelIndex = 16;
                    }
                    if (scanGroup18.contains(currentArea)) {
                        channelIndex = 17;
                    }

                    if (currentArea.equalsIgnoreCase("Ukemgdisp")) {
                        channelIndex = 19;
                    }
                    if (currentArea.equalsIgnoreCase("Ukemg1")) {
                        channelIndex = 20;
                    }
                    if (currentArea.equalsIgnoreCase("Ukemg2")) {
                        channelIndex = 21;
                    }

                    if ((currentArea.contains("p@")) && !(currentArea.contains("*"))) {
                        channelIndex = 26;
                    }

                    // The starting index is stored under "scanresume1" before the scan request
                    // goes out, so a later stop can read it back.
                    SharedPreferences prefs = PrefsProvider.getPrefs(appContext);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("scanresume1", channelIndex);
                    editor.apply();

                    // Sent with CRLF line ending.
                    String tempStr = ".area *sbcp@" + "\r\n";
                    ServerConnector.sendMessage(tempStr);
                    return true;
                }
            });
        }

        // Stylises text
        bsyLabel = findViewById(R.id.Button01);

        if (bsyLabel != null && styledUi) {
            bsyLabel.setTypeface(typefaceHigh);
        }

        if (altMode) {
            if (bsyLabel != null) {
                bsyLabel.setTypeface(typefaceHigh);
            }
        }

        LinearLayout statusLinear = findViewById(R.id.five);
        if (statusLinear != null) {
            statusLinear.setVisibility(View.GONE);
        }

        //Base text
        baseTextView = findViewById(R.id.basetext);
        if (baseTextView != null) {
            baseTextView.setMovementMethod(new ScrollingMovementMethod());
        }

        if (styledUi) {
            // The scrolling base text is hidden in the styled layout.
            baseTextView.setVisibility(View.GONE);
        }

        //Status bar
        Main.statusBar = findViewById(R.id.status);
        // Touches on the status bar go to this activity's onTouch.
        statusBar.setOnTouchListener(this);

        statusView = findViewById(R.id.TextView02);

        Main.batteryView = findViewById(R.id.textView2);

        Main.detailView = findViewById(R.id.textView3);


        if (batteryView != null) {
            if (styledUi) {
                batteryView.setTypeface(typefaceHigh);
            }
            if (altMode) {
                if (batteryView != null) {
                    batteryView.setTypeface(typefaceHigh);
                }
            }
        }

        if (detailView != null && styledUi) {
            detailView.setTypeface(typefaceHigh);
        }

        //Status bar
        if (statusBar != null) {
            if (styledUi) {
                statusBar.setTypeface(LCDFONT);
            }
            // White text on dark blue, with the LCD font only when styledUi is set.
            statusBar.setTextColor(Color.rgb(255, 255, 255));
            statusBar.setBackgroundColor(Color.rgb(0, 0, 90));
        }

        LinearLayout layout = findViewById(R.id.LinearLayout1);

        if (layout != null) {
            // A long press anywhere on the main layout opens the menu after clearing menuPending.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    menuPending = false;
                    menu(view);
                    return true;
                }
            });
            // A click listener also marks the layout clickable.
            layout.setOnClickListener(new EmptyClickListener());
        }
    }

    /**
     * Keeps navigation inside the map WebView.
     */
    public final class ExternalLinkClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView viewer, String url) {
            if (AppStateChecker.isReady(Main.appContext)) {
                viewer.loadUrl(url);
            }
            // Returning true keeps the WebView from handling the link itself
            return true;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

}
