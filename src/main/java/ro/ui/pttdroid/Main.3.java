package ro.ui.pttdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

import kotlinx.coroutines.internal.i_2;

import media.RadioBridge;
import media.SoundPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bluetooth.rx.AudioRecorderThread;
import core.BackgroundWorker;
import app.bluetooth.rx.BeepTask;
import app.bluetooth.rx.HttpHelper;
import app.bluetooth.rx.PrimaryServerProbe;
import core.ServerConnection;
import app.bluetooth.rx.SettingsSyncThread;
import core.StartupSyncThread;
import app.bluetooth.rx.TerminalTask;
import app.bluetooth.rx.UpdateChecker;
import app.bluetooth.rx.UserDefLoader;
import events.EventHub;
import prefs.PrefsProvider;
import ro.ui.pttdroid.settings.CommSettings;

/**
 * Almost all state lives in public static fields, so worker threads, receivers and other
 * activities can set a flag or counter and leave the reaction to periodicCheck. A flag written
 * while a tick is running is handled on that tick only if its test comes after the write;
 * otherwise it waits for the next call.
 */
public class Main extends Activity implements View.OnTouchListener, EventHub.ConnectionListener {
    public static String lockMessage;
    public static TextView labelView;
    public static LinearLayout videoLayout;
    public static TextView cadButton;
    public static TextView scanButton;
    public static AudioRecorderThread controller;
    public static Button actionButton;
    public static SoundPlayer Sound;
    public static boolean hyteraDevice = true;
    public static boolean genericDevice = true;
    public static boolean altLedMode;
    public static boolean p500Device;
    public static boolean greenButtonDevice;
    public static boolean touchLockDevice;
    public static boolean accessoryMode;
    public static boolean serverOnline2;
    public static Main instance;
    public static boolean dropSensorEnabled;
    public static int uptimeTicks;
    public static PowerManager.WakeLock wakeLock;
    public static BackgroundWorker backgroundWorker;
    public static TextView statusBar;
    public static boolean lockActive;
    public static TextView batteryView;
    public static String displayLine2;
    public static TextView detailView;
    public static boolean keepScreenOn = true;
    public static int txEndState = 0;
    public static int serverCheckCounter = 0;
    public static boolean screenModeChanged = false;
    public static boolean restartRequired = false;
    public static boolean sepuraTones = false;
    public static boolean neverDownMode = false;
    public static boolean slowTxRelease = false;
    public static int txReleaseCounter = 0;
    public static boolean cadStartPending = false;
    public static int cadStartDelay = 50;
    public static int voiceRequestType = 0;
    public static int voiceRequestDelay = 0;
    public static boolean priorityVoiceRequest = false;
    public static boolean serverModeChecked = false;
    public static int sosHoldTimer = 0;
    public static boolean pendingStatusFetch = false;
    public static boolean showNews = false;
    public static boolean sideKeyDevice = false;
    public static boolean knobDevice = false;
    public static boolean keypadDevice = false;
    public static String pendingCredentials = "";
    public static int statusListsLoaded = 0;
    public static String eventLog = "meta ";
    public static boolean seDevice = false;
    public static boolean optionEnabled = false;
    public static int loginPromptCount = 0;
    public static String noteText = "";
    public static boolean sensorToggle = false;
    public static boolean videoCallMode = false;
    public static boolean leaveModeRequested = false;
    public static boolean enterModeRequested = false;
    public static final boolean externalMicService;
    public static boolean volumeUpRequested;
    public static boolean volumeDownRequested;
    public static int pttReleaseDelay;
    public static String p2pAddress;
    public static boolean suppressP2pTone;
    public static boolean refreshRequested;
    public static boolean dmrMode;
    public static boolean dmrPolling;
    public static int dmrPollCounter;
    public static boolean toggleLockRequested;
    public static boolean screenLocked;
    public static boolean p2pRingEnabled;
    public static int repeaterBeepCounter;
    public static boolean dmrActive;
    public static boolean dmrShownActive;
    public static long dmrToggleTime;
    public static boolean radioLinked;
    public static int micRestartDelay;
    public static int pttDelay;
    public static boolean externalRadio;
    public static boolean broadnetVisible;
    public static boolean nfcDone;
    public static boolean nfcRequired;
    public static boolean nfcActivityOpen;
    public static boolean announceChannel;
    public static String pendingUpload;
    public static boolean messagePending;
    public static String messageTitle;
    public static String messageBody;
    public static String infoText;
    public static boolean smsReceived;
    public static int smsAlertTimer;
    public static boolean sosIntentEnabled;
    public static int sosIntentTimer;
    public static int callAlertTimer;
    public static String portalUrl;
    public static String apiUrl;
    public static final String configTag;
    public static String auxText;
    public static String incomingText;
    public static String extraText;
    public static boolean textReceived;
    public static boolean wifiListenRequested;
    public static final int reconnectDelay;
    public static final String w3wKeyPart;
    public static boolean forceUpdate;
    public static int colorTick;
    public static String destinationMessage;
    public static Double destLat;
    public static Double destLon;
    public static Double destDistance;
    public static boolean arrived;
    public static String destinationRecipient;
    public static boolean mapPaused;
    public static boolean powerBoost;
    public static boolean smsMuted;
    public static boolean repeaterBeep;
    public static int updateTick;
    public static boolean customLeds;
    public static boolean channelKeysEnabled;
    public static boolean emergencyPtt;
    public static boolean reloadRequested;
    public static boolean emergencyAutoPtt;
    public static int autoPttTimer;
    public static String cachedText;
    public static boolean channelTextChanged;
    public static boolean restartPrompt;
    public static String licenseCode;
    public static int smtCounter;
    public static String linkQuality;
    public static boolean p2pAnswered;
    public static int p2pTimer;
    public static int p2pRingCounter;
    public static String savedText;
    public static String datePrefix;
    public static String p2pPartner;
    public static boolean videoUploadActive;
    public static boolean videoOnEmergency;
    public static boolean pcodeEnabled;
    public static int pcodeTimer;
    public static String directAddress;
    public static boolean positionRequested;
    public static boolean overlayPermissionRequested;
    public static boolean batterySave;
    public static int updateState;
    public static int rxSignal;
    public static String w3wWords;
    public static boolean batteryAlerts;
    public static String pendingAnnouncement;
    public static Boolean announcementsEnabled;
    public static String debugBuffer;
    public static int failureCount;
    public static String storedText;
    public static int frontDelay;
    public static int scanRestartTimer;
    public static boolean cadAlarm;
    public static int cadAlarmCounter;
    public static boolean rxOnlyShown;
    public static boolean resetSuffix;
    public static boolean emergencyEnabled;
    public static int generalCountdown;
    public static boolean infoKeyFirst;
    public static boolean infoKeySecond;
    public static boolean servicesStarted;
    public static boolean showInfo;
    public static boolean textOpenRequested;
    public static int pageTick;
    /**
     * Info pages 1 to 8 rotate. 0 suppresses the rotating text for the current call.
     */
    public static int infoPage;
    public static int smtTick;
    /**
     * statusLabels and statusTexts run parallel to statusCodes. statusCodes must hold at least as
     * many entries as statusLabels.
     */
    public static final ArrayList<String> statusLabels;
    public static final ArrayList<String> statusTexts;
    public static final int[] statusCodes;
    public static boolean smtActive;
    public static int smtDelay;
    public static int channelKey;
    public static boolean mdtDevice;
    public static String overrideText;
    public static boolean emergencyChannelEnabled;
    public static boolean BetaServerFlag;
    public static boolean cadsHighlight;
    public static boolean externalPower;
    public static String incomingMessage;
    public static String statusSuffix;
    /**
     * Holds one image per VU level, 0 to 32, so 33 entries.
     */
    public static int[] vuImages;
    public static boolean extendedMode;
    public static boolean imageReceived;
    public static boolean vuMeterEnabled;
    public static boolean tracked;
    public static boolean backgroundStarted;
    public static final String buildLabel;
    public static int channelIndex;
    public static long latency;
    public static int panicTimer;
    public static boolean simpleTones;
    public static String emergencyRecipient;
    public static boolean batteryLowWarned;
    public static boolean batteryAlmostLowWarned;
    public static boolean cadEnabled;
    public static String pendingCadCommand;
    /**
     * 0 to 6 are drawn as fixed CAD labels and 10 as "EMG". Any other value is looked up in
     * statusCodes.
     */
    public static int cadStatus;

    // Called on every UI timer tick; the tick counter cycles 0..20 and drives most periodic work.
    public final void periodicCheck() {
        // Warning tones after a drop play on every call that falls inside the windows of 20.0 to
        // 20.3 s, 25.0 to 25.5 s and 30.0 to 31.0 s after dropTime. How many tones each window
        // gives therefore depends on how often this method is called. A dropTime of 0 means no
        // drop is pending.
        if (dropTime > 0L && dropSensorEnabled && !dropHandled && System.currentTimeMillis() - dropTime > 20000L && System.currentTimeMillis() - dropTime < 20300L) {
            Sound.play(aacnet.eu.Broadnet.R.raw.end);
        }

        if (dropTime > 0L && dropSensorEnabled && !dropHandled && System.currentTimeMillis() - dropTime > 25000L && System.currentTimeMillis() - dropTime < 25500L) {
            Sound.play(aacnet.eu.Broadnet.R.raw.end);
        }

        if (dropTime > 0L && dropSensorEnabled && !dropHandled && System.currentTimeMillis() - dropTime > 30000L && System.currentTimeMillis() - dropTime < 30999L) {
            Sound.play(aacnet.eu.Broadnet.R.raw.end);
        }

        // At 35 s the drop is escalated, but only while the server link is up (reconnectTimer 0).
        // A drop during a reconnect waits until the link returns. dropHandled is latched first, so
        // the escalation runs once per drop; nothing in this method clears it.
        if (dropTime > 0L && dropSensorEnabled && !dropHandled && ServerConnection.reconnectTimer == 0 && System.currentTimeMillis() - dropTime > 35000L) {
            Log.d("BTRX", "BW Drop detected!!!!");
            dropHandled = true;
            eventLog = i_2.a(new StringBuilder(), eventLog, "BW Drop detected\r\n");
            // With emergencyEnabled off, a drop is only logged and latched; no alarm, message or
            // tone is sent.
            if (emergencyEnabled) {
                if (emergencyAutoPtt && !scanning) {
                    emergencyPtt = true;
                }
                w3wWords = "None";
                String keyStart = "YOUR_W3W_KEY_PREFIX" + w3wKeyPart;
                // The what3words lookup runs on this thread with 12000 passed as its timeout, so
                // the rest of this tick waits for it. Any exception, a missing fix, or a reply
                // without usable words leaves w3wWords as "None", and that text still goes into
                // the alarm message.
                try {
                    // A coordinate of exactly 0.0 on either axis is treated as having no fix, so
                    // no lookup is made for it.
                    if (longitude.doubleValue() != 0.0 && latitude.doubleValue() != 0.0) {
                        String apiKey = keyStart + "YOUR_W3W_KEY_SUFFIX";
                        String result = HttpHelper.get(12000,
                                "https://api.what3words.com/v3/convert-to-3wa?coordinates=" + latitude + "%2C" + longitude + "&key="
                                + apiKey);
                        if (result.length() > 10 && !result.contains("error")) {
                            // The reply is a single JSON object. Wrapping it in brackets lets it
                            // be read as a one-element array. Only a "words" value longer than 5
                            // characters replaces "None".
                            JSONArray tempArray = new JSONArray("[" + result + "]");
                            for (int index = 0; index < tempArray.length(); index++) {
                                JSONObject objInst = tempArray.getJSONObject(index);
                                if (objInst.getString("words").length() > 5) {
                                    w3wWords = objInst.getString("words");
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                if (videoOnEmergency && !genericDevice && !hyteraDevice) {
                    wakeLock.acquire(190000L);
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // foregroundActive is cleared before another activity is started. Otherwise
                    // the auto-front step near the end of this method would pull Main back over
                    // the new screen on the next tick 1.
                    foregroundActive = false;
                    videoUploadActive = true;
                    startActivity(new Intent(this, VideoUpload.class));
                }
                Toast.makeText(instance, "EMERGENCY SENT", 1).show();
                ((Vibrator) instance.getSystemService("vibrator")).vibrate(1200L);
                cadStatus = 10;
                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.status1);
                cadButton.setText("EMG");
                (statusThread = new TerminalTask(0)).start();
                // No "Emgrx" line goes to the server when the emergency is silent, or while the
                // scan area "*sbcp@" is the current area.
                if (!silentEmergency && !currentArea.equals("*sbcp@")) {
                    ServerConnection.send("Emgrx...\r\n");
                }
                Sound.play(aacnet.eu.Broadnet.R.raw.cadloud);
                // TerminalTask.message and TerminalTask.recipient are static and are read by the
                // thread after start(). Both must be set before start(), and another
                // TerminalTask(1) must not overwrite them before the thread has read them.
                messageThread = new TerminalTask(1);
                TerminalTask.message = "BODYWORN DROPPED SENT FROM " + CommSettings.getNetId() + " http://maps.google.com/?q=" + latitude + ","
                        + longitude + " W3W=" + w3wWords;
                TerminalTask.recipient = emergencyRecipient;
                messageThread.start();
                // Resetting emergencyCounter keeps the manual emergency block further down from
                // raising a second alarm for the same event on this call.
                emergencyCounter = 0;
                Toast.makeText(instance, "BODYWORN DROPPED EMG SENT", 0).show();
                ((Vibrator) instance.getSystemService("vibrator")).vibrate(1200L);
                if (!silentEmergency && !currentArea.equals("*sbcp@")) {
                    ServerConnection.send("Emgrx... Bodyworn dropped\r\n");
                }
                cadStatus = 10;
                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.status1);
            }
        }

        if (sosIntentEnabled) {
            // The countdown fires when the decrement lands on 1, not on 0. A timer set to 5 fires
            // on the fourth call. A timer set to 1 drops straight to 0 and never fires.
            // voiceRequestDelay below follows the same rule.
            if (sosIntentTimer > 0 && --sosIntentTimer == 1) {
                Log.v("BTRX", "Sos intent triggered!");
                sosIntentTimer = 0;
                sosHoldTimer = 500;
                bringToFront();
                wakeLock.acquire(30000L);
                // An emergencyCounter above 30 raises the emergency block later in this same call,
                // provided emergencyEnabled is set. The wake lock keeps the device awake for it.
                emergencyCounter = 400;
            }
        }

        // Any existing listener is unregistered before a new one is registered, so switching the
        // sensor on twice never leaves two listeners attached. The manager is fetched again each
        // time the sensor is enabled.
        if (sensorToggle) {
            sensorToggle = false;
            try {
                if (sensorManager != null && dropListener != null) {
                    sensorManager.unregisterListener(dropListener);
                    sensorManager = null;
                    // The OFF toast appears only when a listener had actually been registered
                    // before.
                    if (!dropSensorEnabled) {
                        Toast.makeText(getBaseContext(), "DOWN/DROP sensor OFF", 1).show();
                    }
                }
            } catch (Exception e) {
                Log.w("BTRX", e.getMessage());
            }
            if (dropSensorEnabled) {
                try {
                    sensorManager = (SensorManager) getSystemService("sensor");
                    // Sensor type 1 is the accelerometer and rate 3 is SENSOR_DELAY_NORMAL. Only
                    // the first accelerometer in the list is used.
                    sensors = sensorManager.getSensorList(1);
                    if (sensors.size() > 0) {
                        Toast.makeText(getBaseContext(), "DOWN/DROP sensor ON", 1).show();
                        sensorManager.registerListener(dropListener, sensors.get(0), 3);
                    } else {
                        Toast.makeText(getBaseContext(), "Error: No Accelerometer.", 1).show();
                    }
                } catch (Exception e) {
                    Log.e("BTRX", e.toString());
                }
            }
        }

        if (voiceRequestDelay > 0 && --voiceRequestDelay == 1) {
            voiceRequestDelay = 0;
            // voiceRequestType 1 asks for a normal voice request; any other value asks for a
            // priority one. The type returns to 0 once the request is made.
            if (voiceRequestType == 1) {
                priorityVoiceRequest = false;
                requestVoice();
            } else {
                priorityVoiceRequest = true;
                requestPriorityVoice();
            }
            voiceRequestType = 0;
        }

        // Every 1501 calls a status update is forced. When the server is online and the map is not
        // paused, the map is refreshed too. forceUpdate below restarts this count.
        if (++updateTick > 1500) {
            updateTick = 0;
            (statusThread = new TerminalTask(0)).start();
            Log.v("BTRX", "Forced CL update");
            if (serverOnline2 && !mapPaused) {
                mapup(null);
            }
        }

        try {
            // The mic label colour is refreshed once every 11 calls. Exceptions from the view are
            // swallowed so they cannot stop the rest of the tick.
            if (colorTick > 10) {
                colorTick = 0;
                if (!AudioRecorderThread.bluetoothMicActive) {
                    micLabel.setTextColor(Color.parseColor("#bbbbff"));
                } else {
                    micLabel.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        } catch (Exception ignored) {
        }

        colorTick++;

        // RxonlyActivity opens once each time the area becomes "Rxonly". rxOnlyShown is cleared
        // when the area changes, so a later return to "Rxonly" opens it again.
        if (currentArea.equals("Rxonly") && !rxOnlyShown) {
            rxOnlyShown = true;
            foregroundActive = false;
            startActivity(new Intent(this, RxonlyActivity.class));
        }

        if (!currentArea.equals("Rxonly") && rxOnlyShown) {
            rxOnlyShown = false;
        }
        // More than 15 failures hold the link off by setting reconnectTimer to 600. Page 8 of the
        // info cycle clears failureCount whenever the link is up.
        if (failureCount > 15) {
            failureCount = 0;
            ServerConnection.reconnectTimer = 600;
        }

        // Both info keys must have been seen before the info screen is requested. The screen
        // itself opens later in this call through showInfo, and both key flags are cleared here.
        if (infoKeyFirst && infoKeySecond) {
            showInfo = true;
            infoKeyFirst = false;
            infoKeySecond = false;
        }
        if (positionRequested) {
            positionRequested = false;
            latitude.doubleValue();
            longitude.doubleValue();
            sendPosition(true);
        }
        // While BetaServerFlag is set, the portal and API URLs are overwritten on every call.
        // Clearing the flag does not restore any earlier values here.
        boolean betaServers = BetaServerFlag;
        if (betaServers) {
            portalUrl = "http://portal.pttnet.example";
        }
        if (betaServers) {
            apiUrl = "http://api-terminals.pttnet.example";
        }

        // An announcement stays queued while announcements are off and is spoken once they are
        // enabled. Text of 2 characters or fewer is never spoken and never cleared.
        if (pendingAnnouncement.length() > 2 && announcementsEnabled) {
            announce(pendingAnnouncement);
            pendingAnnouncement = "";
        }

        // While the app is disabled, the reconnect timer is pinned at 3000 on every call. The
        // status update runs only on the first call, because channelText reads "DISABLED" from
        // then on.
        if (appDisabled) {
            ServerConnection.reconnectTimer = 3000;
            smtTick = 0;
            if (!channelText.equals("DISABLED")) {
                channelText = "DISABLED";
                currentArea = "DISABLED";
                (statusThread = new TerminalTask(0)).start();
                smtTick = 0;
            }
        }
        if (generalCountdown > 0) {
            generalCountdown--;
        }

        // A net id shorter than 5 characters that contains "User" (for example "User") pins
        // reconnectTimer at 100, which keeps the unit from connecting. A timer already at 300 or
        // more is left alone.
        if (CommSettings.getNetId().contains("User") && CommSettings.getNetId().length() < 5 && ServerConnection.reconnectTimer < 300) {
            ServerConnection.reconnectTimer = 100;
        }
        // forceUpdate also restarts the 1501-call counter for the periodic forced update, so the
        // two never run back to back.
        if (forceUpdate) {
            forceUpdate = false;
            updateTick = 0;
            (statusThread = new TerminalTask(0)).start();
        }
        if (restartPrompt) {
            restartPrompt = false;
            showAlert("EXIT!", "PLEASE RESTART BN TO CHANGE MODE!");
            // new Handler() binds to the Looper of the calling thread, so this code has to run on
            // a thread that has one. The menu opens 2000 ms after the alert.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Main.this.rootMenu();
                }
            }, 2000L);
        }
        if (textOpenRequested) {
            textOpenRequested = false;
            Sound.play(aacnet.eu.Broadnet.R.raw.textmessage);
            wakeLock.acquire(30000L);
            foregroundActive = false;
            rootMenu();
        }
        if (overlayPermissionRequested) {
            overlayPermissionRequested = false;
            if (!genericDevice) {
                // 8004 is the request code the result returns with. Only non-generic devices are
                // sent to the overlay permission screen.
                startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + getPackageName())), 8004);
            }
        }
        if (wifiListenRequested) {
            wifiListenRequested = false;
            aprsListenWifi();
        }
        if (imageReceived) {
            imageReceived = false;
            Sound.play(aacnet.eu.Broadnet.R.raw.textmessage);
            wakeLock.acquire(30000L);
            foregroundActive = false;
            startActivity(new Intent(this, imageActivity.class));
        }
        if (refreshRequested) {
            refreshRequested = false;
            new TerminalTask(2).start();
        }

        if (leaveModeRequested) {
            leaveModeRequested = false;
            leaveEmergencyMode();
        }
        if (enterModeRequested) {
            enterModeRequested = false;
            enterEmergencyMode();
        }

        if (volumeUpRequested) {
            volumeUpRequested = false;
            // With a linked external radio, the volume keys change transmit power instead of
            // volume. powerBoost records the choice so the mic restart further down can apply it
            // again.
            if (externalRadio && radioLinked) {
                adjustPower(true);
                powerBoost = true;
            } else {
                volumeup(null);
            }
        }

        if (volumeDownRequested) {
            volumeDownRequested = false;
            if (externalRadio && radioLinked) {
                powerBoost = false;
                adjustPower(false);
            } else {
                volumedown(null);
            }
        }

        if (textReceived) {
            textReceived = false;
            // An SOS text carries the sender as its third space-separated word; for "a b c d" that
            // is "c". A text with fewer than three words throws, and the exception is swallowed
            // without a tone.
            if (incomingText.contains("SOS") && incomingText.contains("EMG button")) {
                try {
                    Sound.play(aacnet.eu.Broadnet.R.raw.sos);
                    sosUser = incomingText.split(" ")[2];
                    Log.e("BTRX", "User sos " + sosUser.split(" ")[0]);
                } catch (Exception ignored) {
                }
            } else {
                Sound.play(aacnet.eu.Broadnet.R.raw.textmessage);
                wakeLock.acquire(30000L);
                openMessages();
            }
        }

        if (showInfo) {
            showInfo = false;
            startActivity(new Intent(this, infoActivity.class));
        }
        if (tick == 10) {
            if (frontDelay > 0) {
                frontDelay--;
            }
        }
        // The three start-up threads are started once only, on tick 10 of the first cycle in which
        // the link is up. servicesStarted is set at the same moment.
        if (!backgroundStarted && ServerConnection.reconnectTimer == 0 && tick == 10) {
            backgroundStarted = true;
            servicesStarted = true;
            new UpdateChecker().start();
            new UserDefLoader().start();
            new StartupSyncThread().start();
        }
        // While NFC is required and not yet done, the reconnect timer is held at 20. The NFC
        // screen is started on every call until nfcActivityOpen is set.
        if (!nfcDone && nfcRequired) {
            ServerConnection.reconnectTimer = 20;
            if (!nfcActivityOpen) {
                startActivity(new Intent(instance, NfcActivity.class));
            }
        }
        try {
            // DMR sync and flush run on tick 1 of every 11th cycle while polling is on. Any
            // exception is ignored so the tick carries on.
            if (dmrMode && dmrPolling && tick == 1 && ++dmrPollCounter > 10) {
                dmrPollCounter = 0;
                RadioBridge.sync(dmrDevice, dmrSettings);
                RadioBridge.flush(dmrDevice, dmrSettings);
            }
        } catch (Exception ignored) {
        }
        if (cadsHighlight && tick == 1) {
            cadsButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus1);
        }
        if (cadsHighlight && tick == 10) {
            cadsButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus2);
        }
        // The server-mode check runs on tick 10 of every 21st cycle. serverModeChecked is set only
        // when the stored mode has to change, so the check keeps repeating while the mode already
        // matches.
        if (tick == 10 && !serverModeChecked && ++serverCheckCounter > 20) {
            serverCheckCounter = 0;
            SharedPreferences settings = PrefsProvider.get(instance);
            String firstServer = String.valueOf(settings.getString("pa1s", ""));
            // A first server whose name contains "system server 010" needs never-down mode; any
            // other name needs it off. The new value is stored under "neverdown" and takes effect
            // only after the restart the prompt asks for.
            if (firstServer.length() > 2 && firstServer.contains("system server 010") && !neverDownMode) {
                serverModeChecked = true;
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("neverdown", 1);
                editor.apply();
                restartPrompt = true;
                restartRequired = true;
            }
            if (firstServer.length() > 2 && !firstServer.contains("system server 010") && neverDownMode) {
                serverModeChecked = true;
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("neverdown", 0);
                editor.apply();
                restartPrompt = true;
                restartRequired = true;
            }
        }

        if (messagePending) {
            messagePending = false;
            showMessage(messageTitle, messageBody);
        }
        if (incomingMessage.length() > 3) {
            // An SOS from this unit itself is not shown. The sender word is compared against the
            // URL-encoded net id.
            if (incomingMessage.contains("SOS") && incomingMessage.contains("EMG button")) {
                try {
                    wakeLock.acquire(30000L);
                    Sound.play(aacnet.eu.Broadnet.R.raw.sos);
                    String[] splitArray = incomingMessage.split(" ")[2].split(" ");
                    Log.e("BTRX", "User sos " + splitArray[0]);
                    String user = sosUser = splitArray[0];
                    incomingMessage = "";
                    if (!user.contains(HttpHelper.urlEncode(CommSettings.getNetId()))) {
                        showSos = true;
                    }
                } catch (Exception ignored) {
                }
            } else {
                Sound.play(aacnet.eu.Broadnet.R.raw.imsg);
                wakeLock.acquire(30000L);
                // Any other message opens a dialog that back and outside touches cannot dismiss.
                // The message is cleared right after, so it is shown once.
                AlertDialog.Builder diagBox = new AlertDialog.Builder(this);
                diagBox.setMessage(incomingMessage);
                diagBox.setCancelable(false);
                diagBox.setPositiveButton("OK", new MessageAckClickListener());
                AlertDialog infoD = diagBox.create();
                infoD.show();
                styleDialog(infoD);
                incomingMessage = "";
            }
        }

        // The label area is left alone while DMR is active. The idle branch runs only when no
        // voice request is showing, receive activity is 3 or less, and signalMode is not 1.
        if (!dmrActive) {
            if (voiceRequestTimer <= 2 && rxActivity <= 3 && signalMode != 1) {
                // A non-empty overrideText of more than 2 characters wins over every other label
                // text.
                if (overrideText != null && overrideText.length() > 2 && labelView != null) {
                    if (!labelView.getText().toString().contains(overrideText)) {
                        labelView.setText(overrideText);
                    }
                } else if (labelView != null) {
                    if (destLat.doubleValue() != 0.0 && destLon.doubleValue() != 0.0 && destinationMessage.length() > 2) {
                        // The distance appears only under 1600 m and is rounded to whole metres:
                        // 1234.6 shows as "Dest(m): 1235".
                        if (destDistance < 1600.0 && !labelView.getText().equals("Dest(m): " + Math.round(destDistance.doubleValue()))) {
                            labelView.setText("Dest(m): " + Math.round(destDistance.doubleValue()));
                        }
                        // Under 180 m the unit counts as arrived. A recipient containing "NONE"
                        // only stops navigation. Otherwise destinationMessage is sent to the
                        // recipient before navigation stops.
                        if (destDistance < 180.0) {
                            Log.v("BTRX", "At scene!");
                            if (destinationRecipient.contains("NONE")) {
                                stopNavigation();
                                // cadStatus 5 is drawn as "ASC" or "ACC" by the CAD button code
                                // below. The "ASN" text set here therefore lasts only until the
                                // next tick 1 or 10.
                                cadStatus = 5;
                                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
                                cadButton.setText("ASN");
                            } else {
                                messageThread = new TerminalTask(1);
                                TerminalTask.message = destinationMessage;
                                TerminalTask.recipient = destinationRecipient;
                                messageThread.start();
                                stopNavigation();
                                new Thread(new SceneArrivalTask()).start();
                                cadStatus = 5;
                                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
                                cadButton.setText("ASN");
                            }
                            (statusThread = new TerminalTask(0)).start();
                            setCadStatus(1);
                            try {
                                Thread.sleep(20L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Returning the destination to 0.0 stops this block from firing again,
                            // because it needs both coordinates to be nonzero. arrived raises the
                            // alert later in this call.
                            destinationMessage = "";
                            destLon = 0.0;
                            destLat = 0.0;
                            destinationRecipient = "";
                            arrived = true;
                        }
                        // infoPage 0 keeps the rotating pages below from replacing this text on
                        // this call. The next advance at tick 7 starts again from page 1.
                        infoPage = 0;
                    }
                    if (neverDownMode) {
                        statusSuffix = "ND";
                    }
                    String netName;
                    // Only the part before "@" is shown: "unit7@net" gives "unit7".
                    if (CommSettings.getNetId().contains("@")) {
                        netName = CommSettings.getNetId().split("@")[0];
                    } else {
                        netName = CommSettings.getNetId();
                    }
                    // During a P2P call the label shows the partner, and the rotating pages are
                    // held back.
                    if (p2pTimer > 0) {
                        if (!labelView.getText().equals("BNN: " + p2pPartner)) {
                            labelView.setText("BNN: " + p2pPartner);
                        }
                        infoPage = 0;
                    }
                    if (appDisabled) {
                        if (!labelView.getText().equals("App disabled.")) {
                            labelView.setText("App disabled.");
                        }
                        infoPage = 0;
                    }
                    // The lock hint is shown only outside accessory mode. Green-button devices get
                    // their own wording.
                    if (!accessoryMode) {
                        if (screenLocked && greenButtonDevice) {
                            if (!labelView.getText().equals("Locked-hold GREEN 5 seconds")) {
                                labelView.setText("Locked-hold GREEN 5 seconds");
                            }
                            infoPage = 0;
                        } else if (screenLocked) {
                            if (!labelView.getText().equals("Locked-hold rt 5 seconds")) {
                                labelView.setText("Locked-hold rt 5 seconds");
                            }
                            infoPage = 0;
                        }
                    }
                    // The separator marks the licence: an 8-character licenseCode gives "*", any
                    // other length gives "/". For example datePrefix + "unit7" + "/" + "ND".
                    // onInfoTextChanged runs only when the text really changes.
                    if (infoPage == 1 && labelView != null) {
                        if (licenseCode.length() != 8) {
                            if (!labelView.getText().equals(datePrefix + netName + "/" + statusSuffix)) {
                                labelView.setText(datePrefix + netName + "/" + statusSuffix);
                                onInfoTextChanged();
                            }
                        } else if (!labelView.getText().equals(datePrefix + netName + "*" + statusSuffix)) {
                            labelView.setText(datePrefix + netName + "*" + statusSuffix);
                            onInfoTextChanged();
                        }
                    }
                    if (infoPage == 2 && !AudioRecorderThread.bluetoothMicActive && !labelView.getText().equals("BLUETOOTH MIC")) {
                        if (labelView != null) {
                            labelView.setText("BLUETOOTH MIC");
                        }
                    }
                    // The channel and user lists load once per pass over page 3. Page 4 in battery
                    // save, and pages 5 and 6, clear statusListsLoaded, so the next pass reloads
                    // them.
                    if (infoPage == 3) {
                        if (statusListsLoaded == 0) {
                            updateChannelList();
                            updateUserList();
                            statusListsLoaded = 1;
                        }
                        if (serverOnline2) {
                            // The date line is refreshed only while the server is online;
                            // otherwise the previous one is reused. The pattern "dd MMMM yyyy,
                            // HH:mm" uses the default locale, and a CRLF follows it.
                            datePrefix = new SimpleDateFormat("dd MMMM yyyy, HH:mm")
                                    .format(Calendar.getInstance().getTime());
                            datePrefix = i_2.a(new StringBuilder(), datePrefix, "\r\n");
                        }
                        // A 4-character net id containing "User" is replaced by a request for a
                        // valid id instead of the usual page text.
                        if (CommSettings.getNetId().contains("User") && CommSettings.getNetId().length() == 4) {
                            labelView.setText(datePrefix + "**PLEASE ENTER VALID NETID**");
                        } else if (licenseCode.length() != 8) {
                            if (!labelView.getText().equals(datePrefix + netName + "/" + statusSuffix)) {
                                labelView.setText(datePrefix + netName + "/" + statusSuffix);
                                onInfoTextChanged();
                            }
                        } else if (!labelView.getText().equals(datePrefix + netName + "*" + statusSuffix)) {
                            labelView.setText(datePrefix + netName + "*" + statusSuffix);
                            onInfoTextChanged();
                        }
                    }
                    if (infoPage == 4 && batterySave) {
                        statusListsLoaded = 0;
                        if (serverOnline2) {
                            datePrefix = new SimpleDateFormat("dd MMMM yyyy, HH:mm")
                                    .format(Calendar.getInstance().getTime());
                            datePrefix = i_2.a(new StringBuilder(), datePrefix, "\r\n");
                        }
                        if (!labelView.getText().equals(datePrefix + " BATTERY SAVE ON")) {
                            labelView.setText(datePrefix + "BATTERY SAVE ON");
                        }
                    }
                    if (infoPage == 5 || infoPage == 6) {
                        statusListsLoaded = 0;
                        if (licenseCode.length() != 8) {
                            if (!labelView.getText().equals(datePrefix + netName + "/" + statusSuffix)) {
                                labelView.setText(datePrefix + netName + "/" + statusSuffix);
                                onInfoTextChanged();
                            }
                        } else if (!labelView.getText().equals(datePrefix + netName + "*" + statusSuffix)) {
                            labelView.setText(datePrefix + netName + "*" + statusSuffix);
                            onInfoTextChanged();
                        }
                    }
                    // Page 7 does housekeeping and moves straight on to page 8 in the same call,
                    // so it never stays on screen for a whole period.
                    if (infoPage == 7) {
                        if (updateState == 2 && !labelView.getText().equals(datePrefix + " *UPDATE AVAILABLE* ")) {
                            labelView.setText(datePrefix + " *UPDATE AVAILABLE* ");
                        }
                        // debugBuffer is emptied once it holds more than 3200 characters.
                        if (debugBuffer.length() > 3200) {
                            debugBuffer = "";
                        }
                        if (pendingStatusFetch) {
                            pendingStatusFetch = false;
                            new Thread(new StatusFetchTask()).start();
                        }
                        // smtCounter runs from 0 to 120 across page-7 visits. Each time it starts
                        // from 0, smtTick grows by 1 when CAD is on. Once smtTick passes 40, an
                        // SMT update is armed.
                        if (smtCounter == 0) {
                            smtCounter++;
                            if (cadEnabled) {
                                smtTick++;
                            }
                        }
                        if (++smtCounter > 120) {
                            smtCounter = 0;
                        }
                        if (!pcodeEnabled) {
                            pcodeTimer = 0;
                        }
                        // pcodeTimer is held at 0 while pcode is off. Once above 3 it sends a
                        // position and restarts from 0.
                        if (pcodeTimer > 3) {
                            pcodeTimer = 0;
                            Log.v("BTRX", "pcodetimer run ");
                            latitude.doubleValue();
                            longitude.doubleValue();
                            sendPosition(false);
                        }
                        // A latency of 600000 means no measurement. Below 120 is "Good", below 270
                        // is "Avg", and anything else is "Bad": 200 gives "Avg" and 300 gives
                        // "Bad".
                        linkQuality = latency == 600000L ? "No data" : latency < 120L ? "Good" : latency < 270L ? "Avg" : "Bad";
                        infoPage = 8;
                    }
                    // Page 8 unmutes SMS alerts, and clears failureCount while the link is up.
                    if (infoPage == 8) {
                        smsMuted = false;
                        if (ServerConnection.reconnectTimer == 0) {
                            failureCount = 0;
                        }
                    }
                }
            } else {
                if (serverOnline2) {
                    datePrefix = new SimpleDateFormat("dd MMMM yyyy, HH:mm").format(Calendar.getInstance().getTime());
                    datePrefix = i_2.a(new StringBuilder(), datePrefix, "\r\n");
                }
                // In signalMode 1 the signal level is copied into rxSignal, but no receive text is
                // written.
                if (signalMode == 1) {
                    rxSignal = signalLevel;
                }
                // The priority flag is cleared on the first display. Later calls during the same
                // request therefore show the plain "Voice Req SENT" text.
                if (voiceRequestTimer > 2) {
                    if (priorityVoiceRequest) {
                        priorityVoiceRequest = false;
                        if (labelView != null) {
                            labelView.setText(datePrefix + "Pri Voice Req SENT");
                        }
                    } else {
                        if (labelView != null) {
                            labelView.setText(datePrefix + "Voice Req SENT");
                        }
                    }
                }
                if (rxActivity > 3 || signalMode == 1) {
                    // rxSignal 1 to 4 maps to BAD, MODERATE, GOOD and GOOD+. 0 and 5 give empty
                    // text, and anything above 5 gives "??".
                    String quality = rxSignal == 1 ? "BAD"
                            : rxSignal == 2 ? "MODERATE" : rxSignal == 3 ? "GOOD" : rxSignal == 4 ? "GOOD+" : rxSignal > 5 ? "??" : "";
                    if (signalMode != 1) {
                        if (labelView != null) {
                            labelView.setText(datePrefix + "RX SIG " + quality);
                        }
                    }
                }
            }
        }

        // An smtTick above 40 arms an SMT update. A channel request sets it to 2090, so one is
        // armed at once. The update is sent only after more than 70 calls with the link up.
        if (smtTick > 40) {
            smtTick = 0;
            smtActive = true;
            Log.v("BTRX", "SMT active..");
        }
        if (smtActive && ServerConnection.reconnectTimer == 0 && ++smtDelay > 70) {
            smtDelay = 0;
            smtActive = false;
            (statusThread = new TerminalTask(0)).start();
        }

        int reconnect = ServerConnection.reconnectTimer;
        if (reconnect > 0) {
            channelText = "Connect..";
            channelTextChanged = true;
        }

        // scanResumeTimer counts down only while not scanning and while connected. At 0 the scan
        // restarts, and the timer goes to -1, which disarms it.
        if (scanResumeTimer > 0 && !scanning && reconnect == 0) {
            scanResumeTimer--;
        }
        if (scanResumeTimer == 0 && reconnect == 0) {
            Log.v("BTRX", "**Restarting scan** SR");
            scanning = true;
            scanResumeTimer = -1;
            showAlert("SCAN RESTART", "SCAN RESTARTED");
            ServerConnection.send(".area *sbcp@\r\n");
        }

        if (holdTimer > 0) {
            holdTimer--;
        }
        // Any emergencyCounter above 30 raises the emergency. Panic sets it to 50 and the SOS
        // intent sets it to 400 so that the alarm follows at once. Both this block and the drop
        // block reset it to 0.
        if (emergencyCounter > 30 && emergencyEnabled) {
            emergencyCounter = 0;
            // An unlinked external radio is switched into emergency mode through
            // enterModeRequested. Because that flag is tested earlier in the method, the switch
            // happens on the next call.
            if (!radioLinked && externalRadio) {
                enterModeRequested = true;
                eventLog = i_2.a(new StringBuilder(), eventLog, "Emergency started\r\n");
            }
            if (accessoryMode) {
                keepScreenOn = false;
                applyScreenMode();
            }
            if (emergencyAutoPtt && !scanning) {
                emergencyPtt = true;
            }
            w3wWords = "None";
            String keyStart = "YOUR_W3W_KEY_PREFIX" + w3wKeyPart;
            try {
                if (longitude.doubleValue() != 0.0 && latitude.doubleValue() != 0.0) {
                    String apiKey = keyStart + "YOUR_W3W_KEY_SUFFIX";
                    String result = HttpHelper.get(12000,
                            "https://api.what3words.com/v3/convert-to-3wa?coordinates=" + latitude + "%2C" + longitude + "&key=" + apiKey);
                    if (result.length() > 10 && !result.contains("error")) {
                        JSONArray tempArray = new JSONArray("[" + result + "]");
                        for (int index = 0; index < tempArray.length(); index++) {
                            JSONObject objInst = tempArray.getJSONObject(index);
                            if (objInst.getString("words").length() > 5) {
                                w3wWords = objInst.getString("words");
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // Video upload is skipped with an external radio, on generic devices, and whenever
            // hyteraDevice is set. The 100 ms sleep blocks this thread before the upload screen
            // starts.
            if (!externalRadio && videoOnEmergency && !genericDevice && !hyteraDevice) {
                wakeLock.acquire(190000L);
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                foregroundActive = false;
                videoUploadActive = true;
                startActivity(new Intent(this, VideoUpload.class));
            }
            Toast.makeText(instance, "EMERGENCY SENT", 1).show();
            ((Vibrator) instance.getSystemService("vibrator")).vibrate(1200L);
            cadStatus = 10;
            cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.status1);
            cadButton.setText("EMG");
            (statusThread = new TerminalTask(0)).start();
            // As on the drop path, the "Emgrx" line can go out twice per alarm, once here and once
            // below, under the same silent and scan-area conditions.
            if (!silentEmergency && !currentArea.equals("*sbcp@")) {
                ServerConnection.send("Emgrx...\r\n");
            }
            messageThread = new TerminalTask(1);
            // The alarm text carries the net id, a map link built from the raw coordinates, and
            // the what3words result or "None".
            TerminalTask.message = "EMERGENCY SENT FROM " + CommSettings.getNetId() + " http://maps.google.com/?q=" + latitude + "," + longitude
                    + " W3W=" + w3wWords;
            TerminalTask.recipient = emergencyRecipient;
            messageThread.start();
            emergencyCounter = 0;
            Toast.makeText(instance, "EMERGENCY SENT", 0).show();
            ((Vibrator) instance.getSystemService("vibrator")).vibrate(1200L);
            if (!silentEmergency && !currentArea.equals("*sbcp@")) {
                ServerConnection.send("Emgrx...\r\n");
            }
            cadStatus = 10;
            cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.status1);
        }
        // Any pending channel request stops scanning. The map plot is scheduled 2000 ms later on a
        // new Timer, one per call that sees a request.
        if (channelRequest > 0) {
            if (serverOnline2 && !mapPaused) {
                new Timer().schedule(new LocationPlotTask(), 2000L);
            }
            scanning = false;
            scanRestartTimer = 0;
            if (serverOnline2 && !mapPaused) {
                scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
            } else {
                scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
            }
            // 2090 is above the SMT threshold of 40, so an SMT update follows every channel
            // change.
            smtTick = 2090;
        }
        int retryDelay = reconnectDelay;
        // Requests 1 to 18 select the stored channels. If the channel's server (prefs key "paNs")
        // differs from the current one, the unit re-registers: the channel is stored as the
        // unicast address, the token goes back to "0", login state and attempts are zeroed, and
        // the reconnect timer gets reconnectDelay. On the same server only an area change is sent,
        // and only for channel names longer than 2 characters.
        if (channelRequest == 1) {
            if (announceChannel) {
                announceChannel = false;
                announce(channel1);
            }
            channelRequest = 0;
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa1s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel1);
                currentServer = server;
                // reconnectDelay is copied into retryDelay once per call, so every request in this
                // chain uses the same delay.
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                // A token of "0" together with loginState 0 makes the next connection log in
                // afresh on the new server.
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel1.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel1, "\r\n");
            }
        }
        if (channelRequest == 2) {
            if (announceChannel) {
                announceChannel = false;
                announce(channel2);
            }
            channelRequest = 0;
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa2s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel2);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel2.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel2, "\r\n");
            }
        }
        if (channelRequest == 3) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel3);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa3s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel3);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel3.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel3, "\r\n");
            }
        }
        if (channelRequest == 4) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel4);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa4s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel4);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel4.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel4, "\r\n");
            }
        }
        if (channelRequest == 5) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel5);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa5s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel5);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel5.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel5, "\r\n");
            }
        }
        if (channelRequest == 6) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel6);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa6s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel6);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel6.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel6, "\r\n");
            }
        }
        if (channelRequest == 7) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel7);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa7s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel7);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel7.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel7, "\r\n");
            }
        }
        if (channelRequest == 8) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel8);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa8s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel8);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel8.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel8, "\r\n");
            }
        }
        if (channelRequest == 9) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel9);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa9s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel9);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel9.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel9, "\r\n");
            }
        }
        if (channelRequest == 10) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel10);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa10s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel10);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel10.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel10, "\r\n");
            }
        }
        if (channelRequest == 11) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel11);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa11s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel11);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel11.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel11, "\r\n");
            }
        }
        if (channelRequest == 12) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel12);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa12s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel12);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel12.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel12, "\r\n");
            }
        }
        if (channelRequest == 13) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel13);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa13s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel13);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel13.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel13, "\r\n");
            }
        }
        if (channelRequest == 14) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel14);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa14s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel14);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel14.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel14, "\r\n");
            }
        }
        if (channelRequest == 15) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel15);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa15s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel15);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel15.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel15, "\r\n");
            }
        }
        if (channelRequest == 16) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce(channel16);
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa16s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel16);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel16.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel16, "\r\n");
            }
        }
        // Channels 17 and 18 never announce themselves, even when announceChannel is set; the flag
        // stays set for the next announcing request.
        if (channelRequest == 17) {
            channelRequest = 0;
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa17s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel17);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel17.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel17, "\r\n");
            }
        }
        if (channelRequest == 18) {
            channelRequest = 0;
            SharedPreferences settings = PrefsProvider.get(instance);
            String server = String.valueOf(settings.getString("pa18s", ""));
            if (server.length() > 2 && !currentServer.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel18);
                currentServer = server;
                ServerConnection.reconnectTimer = retryDelay;
                ServerConnection.state = 3;
                i_2.f(editor, "regserv", server, "server_addr", "");
                currentServer = server;
                ServerConnection.token = "0";
                serverReply = "";
                loginState = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel18.length() > 2) {
                i_2.i(new StringBuilder(".area "), channel18, "\r\n");
            }
        }
        // Requests 20 to 23 and 27 go to fixed unicast addresses on "Broadnet system server".
        // Unlike requests 1 to 18, they always re-register, and they reconnect after 4 rather than
        // reconnectDelay.
        if (channelRequest == 20) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce("Emergency");
            }
            SharedPreferences.Editor editor = PrefsProvider.get(instance).edit();
            editor.putString("unicast_addr", "Ukemgdisp");
            CommSettings.unicastAddress = "Ukemgdisp";
            currentServer = "Broadnet system server";
            ServerConnection.reconnectTimer = 4;
            ServerConnection.state = 3;
            i_2.f(editor, "regserv", "Broadnet system server", "server_addr", "");
            currentServer = "Broadnet system server";
            ServerConnection.token = "0";
            serverReply = "";
            loginState = 0;
            loginAttempts = 0;
            currentArea = "";
        }
        if (channelRequest == 21) {
            channelRequest = 0;
            SharedPreferences.Editor editor = PrefsProvider.get(instance).edit();
            editor.putString("unicast_addr", "Ukemg1");
            CommSettings.unicastAddress = "Ukemg1";
            currentServer = "Broadnet system server";
            ServerConnection.reconnectTimer = 4;
            ServerConnection.state = 3;
            i_2.f(editor, "regserv", "Broadnet system server", "server_addr", "");
            currentServer = "Broadnet system server";
            ServerConnection.token = "0";
            serverReply = "";
            loginState = 0;
            loginAttempts = 0;
            currentArea = "";
        }
        if (channelRequest == 22) {
            channelRequest = 0;
            SharedPreferences.Editor editor = PrefsProvider.get(instance).edit();
            editor.putString("unicast_addr", "Ukemg2");
            CommSettings.unicastAddress = "Ukemg2";
            currentServer = "Broadnet system server";
            ServerConnection.reconnectTimer = 4;
            ServerConnection.state = 3;
            i_2.f(editor, "regserv", "Broadnet system server", "server_addr", "");
            currentServer = "Broadnet system server";
            ServerConnection.token = "0";
            serverReply = "";
            loginState = 0;
            loginAttempts = 0;
            currentArea = "";
        }
        if (channelRequest == 23) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                announce("ECHO");
            }
            SharedPreferences.Editor editor = PrefsProvider.get(instance).edit();
            editor.putString("unicast_addr", "Ukemgecho");
            CommSettings.unicastAddress = "Ukemgecho";
            currentServer = "Broadnet system server";
            ServerConnection.reconnectTimer = 4;
            ServerConnection.state = 3;
            i_2.f(editor, "regserv", "Broadnet system server", "server_addr", "");
            currentServer = "Broadnet system server";
            ServerConnection.token = "0";
            serverReply = "";
            loginState = 0;
            loginAttempts = 0;
            currentArea = "";
        }
        if (channelRequest == 27) {
            channelRequest = 0;
            SharedPreferences.Editor editor = PrefsProvider.get(instance).edit();
            editor.putString("unicast_addr", directAddress);
            CommSettings.unicastAddress = directAddress;
            currentServer = "Broadnet system server";
            ServerConnection.reconnectTimer = 4;
            ServerConnection.state = 3;
            i_2.f(editor, "regserv", "Broadnet system server", "server_addr", "");
            currentServer = "Broadnet system server";
            ServerConnection.token = "0";
            serverReply = "";
            loginState = 0;
            loginAttempts = 0;
            currentArea = "";
        }
        // Request 28 starts a P2P call. The current channel is first saved under "issiresume1" as
        // an index so the end of the call can return to it. Channel N is saved as N-1, the four
        // fixed addresses as 19 to 22, and the scan area or a local "p@" area as 26.
        if (channelRequest == 28) {
            channelRequest = 0;
            channelIndex = 0;
            // Matching uses contains and every test runs, so the last channel whose name includes
            // currentArea wins. An empty currentArea matches every stored channel, and index 17
            // results.
            if (channel1.contains(currentArea)) {
                channelIndex = 0;
            }
            if (channel2.contains(currentArea)) {
                channelIndex = 1;
            }
            if (channel3.contains(currentArea)) {
                channelIndex = 2;
            }
            if (channel4.contains(currentArea)) {
                channelIndex = 3;
            }
            if (channel5.contains(currentArea)) {
                channelIndex = 4;
            }
            if (channel6.contains(currentArea)) {
                channelIndex = 5;
            }
            if (channel7.contains(currentArea)) {
                channelIndex = 6;
            }
            if (channel8.contains(currentArea)) {
                channelIndex = 7;
            }
            if (channel9.contains(currentArea)) {
                channelIndex = 8;
            }
            if (channel10.contains(currentArea)) {
                channelIndex = 9;
            }
            if (channel11.contains(currentArea)) {
                channelIndex = 10;
            }
            if (channel12.contains(currentArea)) {
                channelIndex = 11;
            }
            if (channel13.contains(currentArea)) {
                channelIndex = 12;
            }
            if (channel14.contains(currentArea)) {
                channelIndex = 13;
            }
            if (channel15.contains(currentArea)) {
                channelIndex = 14;
            }
            if (channel16.contains(currentArea)) {
                channelIndex = 15;
            }
            if (channel17.contains(currentArea)) {
                channelIndex = 16;
            }
            if (channel18.contains(currentArea)) {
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
            if (currentArea.equalsIgnoreCase("Ukemgecho")) {
                channelIndex = 22;
            }
            if (currentArea.equalsIgnoreCase("*sbcp@")) {
                channelIndex = 26;
            }
            if (currentArea.contains("p@") && !currentArea.contains("*")) {
                channelIndex = 26;
            }
            SharedPreferences settings = PrefsProvider.get(instance);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("issiresume1", channelIndex);
            editor.apply();
            // suppressP2pTone skips the incoming-call flag once and is cleared every time it is
            // read.
            if (!suppressP2pTone) {
                p2pIncoming = true;
            }
            suppressP2pTone = false;
            SharedPreferences.Editor addressEditor = settings.edit();
            addressEditor.putString("unicast_addr", p2pAddress);
            CommSettings.unicastAddress = p2pAddress;
            currentServer = "Broadnet system server";
            ServerConnection.reconnectTimer = 4;
            ServerConnection.state = 3;
            i_2.f(addressEditor, "regserv", "Broadnet system server", "server_addr", "");
            currentServer = "Broadnet system server";
            ServerConnection.token = "0";
            serverReply = "";
            loginState = 0;
            loginAttempts = 0;
            currentArea = "";
        }

        // Stored credentials of more than 3 characters open the login screen on every call while
        // they remain. A net id of exactly "User" opens the other prompt at most twice.
        if (pendingCredentials.length() > 3) {
            foregroundActive = false;
            startActivity(new Intent(this, unpwActivity.class));
        } else if (CommSettings.getNetId().contentEquals("User") && !loginPromptShown && ++loginPromptCount < 3) {
            loginPromptShown = true;
            foregroundActive = false;
            startActivity(new Intent(this, unpwActivity1.class));
        }

        // A P2P call ends once p2pTimer passes 1400. If the call was never answered and the
        // partner is not this unit, a message notice is raised later in this call.
        if (p2pTimer > 1400) {
            if (!p2pAnswered && !p2pPartner.contains(CommSettings.getNetId())) {
                messageReceived = true;
            }
            p2pTimer = 0;
            p2pAnswered = false;
            SharedPreferences settings = PrefsProvider.get(instance);
            int resume = settings.getInt("issiresume1", 99);
            // 99 means nothing was saved. A saved index becomes a request number by adding 1:
            // index 4 gives request 5 (channel 5), and index 19 gives request 20 (the first fixed
            // address). Index 26 restarts the scan, and 90 to 98 fall back to channel 1. The saved
            // value is reset to 99 first, so it is used only once.
            if (resume != 99) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("issiresume1", 99);
                editor.apply();
                if (resume == 26) {
                    ServerConnection.send(".area *sbcp@\r\n");
                } else if (resume < 90) {
                    channelRequest = resume + 1;
                } else {
                    channelRequest = 1;
                }
            }
        }

        // While the link is down (linkState below 2) the timer grows by 7 per call instead of 1.
        // The 1400 limit is then reached after about 200 calls rather than 1400. The repeater beep
        // counter also advances faster.
        if (p2pTimer > 0) {
            p2pTimer++;
            if (SettingsSyncThread.linkState < 2) {
                p2pTimer += 6;
                repeaterBeepCounter++;
            }
        }

        // While ringing is enabled, the ring tone repeats every 81 calls until the call is
        // answered.
        if (p2pTimer > 0 && p2pRingEnabled) {
            int ring = ++p2pRingCounter;
            if (!p2pAnswered && ring > 80) {
                p2pRingCounter = 0;
                Sound.play(aacnet.eu.Broadnet.R.raw.p2pincomming);
            }
        }

        // p2pTicks grows only on calls where tick is 1 and blinkPhase is set. Because a cycle is
        // 21 calls long and blinkPhase flips on every call, that happens on every second cycle.
        if (p2pActive && p2pTicks > 80) {
            p2pTicks = 0;
            p2pIncoming = false;
            overrideText = "";
            p2pLinked = false;
            p2pReturn = true;
            Sound.play(aacnet.eu.Broadnet.R.raw.p2preturn);
        }

        if (showNews) {
            showNews = false;
            startActivity(new Intent(this, NewsActivity.class));
        }
        if (staleNotice) {
            staleNotice = false;
        }
        if (arrived) {
            arrived = false;
            showAlert("ARRIVED!", "You have arrived at the destination.");
            Sound.play(aacnet.eu.Broadnet.R.raw.error);
            Sound.play(aacnet.eu.Broadnet.R.raw.error);
        }
        if (lockActive) {
            lockActive = false;
            showAlert(displayLine2, lockMessage);
            Sound.play(aacnet.eu.Broadnet.R.raw.error);
        }

        // On devices with hardware keys, channel keys are dropped while the screen is locked.
        if (screenLocked && (greenButtonDevice || sideKeyDevice || knobDevice || dmrMode || keypadDevice) && channelKey > 0) {
            channelKey = 0;
        }

        if (!channelKeysEnabled && channelKey == 1) {
            channelKey = 0;
        }
        if (channelKey == 1) {
            channelKey = 0;
            if (--channelIndex < 0) {
                channelIndex = 1;
            }

            if (accessoryMode) {
                new Thread(new BeepTask(channelIndex)).start();
            }

            if (channelIndex < 0) {
                channelIndex = 0;
            }

            // Index 0 goes to emergency dispatch only when the emergency channel is enabled.
            if (channelIndex == 0 && emergencyChannelEnabled) {
                channelRequest = 20;
                announce("Emergency dispatch connecting");
            }

            // Channel 1 is chosen only when its name is longer than 2 characters. The other
            // channels are requested whatever their names.
            if (channelIndex == 1) {
                if (channel1.length() > 2) {
                    channelRequest = 1;
                }
                if (channel1.length() > 2) {
                    i_2.n(new StringBuilder("Channel 1, "), channel1, " connecting");
                }
            }
            if (channelIndex == 2) {
                channelRequest = 2;
                i_2.n(new StringBuilder("Channel 2, "), channel2, " connecting");
            }
            if (channelIndex == 3) {
                channelRequest = 3;
                i_2.n(new StringBuilder("Channel 3, "), channel3, " connecting");
            }
            if (channelIndex == 4) {
                channelRequest = 4;
                i_2.n(new StringBuilder("Channel 4, "), channel4, " connecting");
            }
            if (channelIndex == 5) {
                channelRequest = 5;
                i_2.n(new StringBuilder("Channel 5, "), channel5, " connecting");
            }
            if (channelIndex == 6) {
                channelRequest = 6;
                i_2.n(new StringBuilder("Channel 6, "), channel6, " connecting");
            }
            if (channelIndex == 7) {
                channelRequest = 7;
                i_2.n(new StringBuilder("Channel 7, "), channel7, " connecting");
            }
            if (channelIndex == 8) {
                channelRequest = 8;
                i_2.n(new StringBuilder("Channel 8, "), channel8, " connecting");
            }
            if (channelIndex == 9) {
                channelRequest = 9;
                i_2.n(new StringBuilder("Channel 9, "), channel9, " connecting");
            }
            if (channelIndex == 10) {
                channelRequest = 10;
                i_2.n(new StringBuilder("Channel 10, "), channel10, " connecting");
            }

            if (!accessoryMode) {
                Sound.play(aacnet.eu.Broadnet.R.raw.rx);
            }
        }

        if (!channelKeysEnabled && channelKey == 2) {
            channelKey = 0;
        }
        if (channelKey == 2) {
            channelKey = 0;
            Log.e("BTRX", "Channel is :" + channelIndex);
            int nextIndex = ++channelIndex;

            if (accessoryMode) {
                new Thread(new BeepTask(nextIndex)).start();
            }
            // The up key stops at channel 10. Channels 11 to 18 cannot be reached with the keys.
            if (channelIndex > 10) {
                channelIndex = 10;
            }
            if (channelIndex == 1) {
                channelRequest = 1;
                i_2.n(new StringBuilder("Channel 1, "), channel1, " connecting");
            }
            if (channelIndex == 2) {
                channelRequest = 2;
                i_2.n(new StringBuilder("Channel 2, "), channel2, " connecting");
            }
            if (channelIndex == 3) {
                channelRequest = 3;
                i_2.n(new StringBuilder("Channel 3, "), channel3, " connecting");
            }
            if (channelIndex == 4) {
                channelRequest = 4;
                i_2.n(new StringBuilder("Channel 4, "), channel4, " connecting");
            }
            if (channelIndex == 5) {
                channelRequest = 5;
                i_2.n(new StringBuilder("Channel 5, "), channel5, " connecting");
            }
            if (channelIndex == 6) {
                channelRequest = 6;
                i_2.n(new StringBuilder("Channel 6, "), channel6, " connecting");
            }
            if (channelIndex == 7) {
                channelRequest = 7;
                i_2.n(new StringBuilder("Channel 7, "), channel7, " connecting");
            }
            if (channelIndex == 8) {
                channelRequest = 8;
                i_2.n(new StringBuilder("Channel 8, "), channel8, " connecting");
            }
            if (channelIndex == 9) {
                channelRequest = 9;
                i_2.n(new StringBuilder("Channel 9, "), channel9, " connecting");
            }
            if (channelIndex == 10) {
                channelRequest = 10;
                i_2.n(new StringBuilder("Channel 10, "), channel10, " connecting");
            }

            if (!accessoryMode) {
                Sound.play(aacnet.eu.Broadnet.R.raw.rx);
            }
        }
        if (pendingCadCommand.length() > 2) {
            processCadCommand();
        }

        if (smsPending) {
            smsPending = false;
            sendSms();
        }
        if (smsSent) {
            smsSent = false;
            showAlert("SMS SENT", "THE SMS HAS BEEN SENT");
        }

        // The changed flag is cleared even when the label is not visible, so text set while hidden
        // is not pushed later.
        if (channelTextChanged) {
            if (broadnetVisible) {
                Broadnet.channelLabel.setText(channelText);
            }
            channelTextChanged = false;
        }

        if (screenModeChanged) {
            screenModeChanged = false;
            applyScreenMode();
        }

        // Both delays act when they reach 0. A value of 0 means idle.
        if (pttDelay > 0 && --pttDelay == 0) {
            handlePttPress();
        }
        if (pttReleaseDelay > 0 && --pttReleaseDelay == 0) {
            pttReleased = true;
        }

        // The mic restart waits while a delayed PTT is still pending: it is held at 20 until
        // pttDelay runs out, then counts down.
        if (micRestartDelay > 0) {
            if (pttDelay > 0) {
                micRestartDelay = 20;
            }
            if (--micRestartDelay == 0) {
                try {
                    if (externalMicService) {
                        if (powerBoost) {
                            adjustPower(true);
                        }
                        if (videoCallMode) {
                            wakeLock.acquire(30000L);
                        }
                        HttpHelper.sendAction(instance, "restartmic");
                    } else {
                        if (powerBoost) {
                            adjustPower(true);
                        }
                        bringToFront();
                        // Flag 16 is FLAG_NOT_TOUCHABLE, so after coming to the front the window
                        // ignores touches until the flag is cleared.
                        getWindow().setFlags(16, 16);
                        if (videoCallMode) {
                            wakeLock.acquire(30000L);
                        }
                        // A video call opens only with a video id longer than 3 characters. In
                        // video call mode "showvideo" is appended and the video layout is shown;
                        // otherwise it is hidden.
                        if (CommSettings.videoId.length() > 3) {
                            if (!videoCallMode) {
                                openVideoCall(this, CommSettings.videoId);
                                if (videoLayout != null) {
                                    videoLayout.setVisibility(8);
                                }
                            } else {
                                openVideoCall(this, CommSettings.videoId + "showvideo");
                                if (videoLayout != null) {
                                    videoLayout.setVisibility(0);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        if (smsFailed) {
            smsFailed = false;
            showAlert("ERROR", "Not sent. Set EMG sms number?");
        }
        if (resetSuffix) {
            resetSuffix = false;
            statusSuffix = "";
            (statusThread = new TerminalTask(0)).start();
        }
        if (openCad) {
            openCad = false;
            foregroundActive = false;
            startActivity(!p500Device ? new Intent(this, CadActivity.class) : new Intent(this, CadActivityP500.class));
        }
        if (notSubscribed) {
            notSubscribed = false;
            showAlert("Error", "Not subscribed to that talkgroup!");
        }

        if (accessDenied) {
            accessDenied = false;
            showAlert("Error", "ACCESS DENIED. Wrong password?");
        }

        // CAD start waits cadStartDelay calls plus a live link, then queues its command. The
        // command is processed on the next call, because that check comes earlier in the method.
        if (cadStartPending) {
            if (cadStartDelay > 0) {
                cadStartDelay--;
            }
            if (ServerConnection.reconnectTimer == 0 && cadStartDelay == 0) {
                pendingCadCommand = "PvTmCAD Turned on";
                cadStartPending = false;
            }
        }

        if (videoUploadRequested) {
            videoUploadRequested = false;
            foregroundActive = false;
            videoUploadActive = true;
            startActivity(new Intent(this, VideoUpload.class));
        }

        // An SMS starts a 200-call alert unless alerts are muted. Tones sound at 200, 150, 100, 50
        // and 2, which is five tones.
        if (smsReceived) {
            smsReceived = false;
            if (!smsMuted) {
                smsAlertTimer = 200;
            } else {
                smsAlertTimer = 0;
            }
        }
        if (toggleLockRequested) {
            Vibrator vibrator = (Vibrator) instance.getSystemService("vibrator");
            SharedPreferences.Editor lockEditor = PrefsProvider.get(this).edit();
            toggleLockRequested = false;
            boolean locked;
            // screenLocked always flips. Touch is blocked only on the listed device kinds; on any
            // other device touch stays on and false is stored.
            screenLocked = !screenLocked;
            if (screenLocked && (greenButtonDevice || sideKeyDevice || knobDevice || dmrMode || keypadDevice || touchLockDevice || accessoryMode)) {
                getWindow().setFlags(16, 16);
                vibrator.vibrate(800L);
                locked = true;
            } else {
                getWindow().clearFlags(16);
                vibrator.vibrate(200L);
                locked = false;
            }
            lockEditor.putBoolean("screenlocked", locked);
            lockEditor.apply();
        }
        if (dmrMode) {
            // A toggle takes effect once dmrToggleTime lies more than 100 ms in the past. A value
            // of 0 means no toggle is pending.
            if (dmrToggleTime > 0L && dmrToggleTime < System.currentTimeMillis() - 100L) {
                dmrToggleTime = 0L;
                dmrActive = !dmrActive;
            }
        }
        if (neverDownMode) {
            labelView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.buttonnd);
        }
        if (dmrMode) {
            // The radio is reprogrammed only when the shown state differs from the wanted one, not
            // on every call.
            if (dmrShownActive != dmrActive) {
                dmrShownActive = dmrActive;
                if (dmrActive) {
                    labelView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus2);
                    labelView.setText("DMR RADIO\n\nTo transmit on\nBN - use KNOB \nPUSH.");
                    pendingAnnouncement = "D.M.R";
                    // The same value is set for rx and tx, so the channel is simplex. Settings are
                    // sent in two batches, each closed by apply(), and receive starts last.
                    rxFrequency = 449312500;
                    txFrequency = 449312500;
                    dmrVolume = 8;
                    txGroupId = 901;
                    rxGroupId = 901;
                    colorCode = 1;
                    this.timeSlot = 1;
                    callType = 1;
                    contactId = 901;
                    channelMode = 2;
                    dmr.reset();
                    dmr.setRxFrequency(rxFrequency);
                    dmr.setTxFrequency(txFrequency);
                    dmr.apply();
                    dmr.setChannelMode(channelMode);
                    dmr.setColorCode(colorCode);
                    dmr.setSquelch(0);
                    dmr.setVolume(dmrVolume);
                    dmr.setTxGroup(txGroupId);
                    dmr.setRxGroup(rxGroupId);
                    dmr.saveGroups();
                    dmr.setTimeSlot(this.timeSlot);
                    dmr.setCallType(callType);
                    dmr.setContact(contactId);
                    dmr.apply();
                    dmr.startReceive();
                    Log.v("BTRX", "RX:0");
                }
                if (!dmrActive) {
                    // -16777216 is opaque black (0xFF000000). The call alert uses -65536, which is
                    // opaque red.
                    labelView.setBackgroundColor(-16777216);
                    labelView.setText("");
                    pendingAnnouncement = "D.M.R off";
                    Sound.play(aacnet.eu.Broadnet.R.raw.end);
                }
            }
        }

        if (smsAlertTimer > 0 && labelView != null) {
            if (smsAlertTimer == 2 || smsAlertTimer == 50 || smsAlertTimer == 100 || smsAlertTimer == 150 || smsAlertTimer == 200) {
                Sound.play(aacnet.eu.Broadnet.R.raw.smstone);
                ((Vibrator) instance.getSystemService("vibrator")).vibrate(1000L);
            }
            if (smsAlertTimer == 200) {
                labelView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
            }
            if (smsAlertTimer == 1) {
                labelView.setBackgroundColor(-16777216);
            }
            labelView.setText("INCOMMING SMS");
            smsAlertTimer--;
        }

        if (callAlertTimer > 0 && labelView != null) {
            if (callAlertTimer == 2 || callAlertTimer == 50 || callAlertTimer == 100) {
                Sound.play(aacnet.eu.Broadnet.R.raw.smstone);
                ((Vibrator) instance.getSystemService("vibrator")).vibrate(1000L);
            }
            if (callAlertTimer == 100) {
                labelView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
                labelView.setBackgroundColor(-65536);
                labelView.setText("INCOMMING CALL");
            }
            if (callAlertTimer == 1) {
                labelView.setBackgroundColor(-16777216);
                labelView.setText("");
                callAlertTimer = 0;
            }
            if (callAlertTimer > 2) {
                callAlertTimer--;
            }
        }

        if (updateRequested) {
            updateRequested = false;
            Context context = instance.getApplicationContext();
            Intent mainActivity = new Intent(context, UpdateActivity.class);
            // The screen is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
            // required.
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainActivity.setAction(Intent.ACTION_MAIN);
            mainActivity.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(mainActivity);
        }
        if (updateBcRequested) {
            updateBcRequested = false;
            Context context = instance.getApplicationContext();
            Intent mainActivity = new Intent(context, UpdateBCActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainActivity.setAction(Intent.ACTION_MAIN);
            mainActivity.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(mainActivity);
        }

        if (noticePending) {
            noticePending = false;
            try {
                // The first character of noticeText is dropped. An empty notice throws, and the
                // exception is swallowed.
                showAlert("MSG", noticeText.substring(1));
            } catch (Exception ignored) {
            }
        }

        if (tick == 7) {
            if (dmrMode) {
                if (!dmrActive) {
                    dmr.poll();
                    dmr.readStatus();
                    dmr.apply();
                }
                if (dmrActive) {
                    dmr.poll();
                }
            }
            // The info page advances on every third arrival at tick 7, which is every 63 calls,
            // and cycles through 1 to 8. 9 wraps to 1, and 0 advances to 1.
            if (++pageTick > 2) {
                pageTick = 0;
                if (++infoPage == 9) {
                    infoPage = 1;
                }
            }
        }

        if (cadAlarm && ++cadAlarmCounter > 20) {
            cadAlarmCounter = 0;
            ((Vibrator) instance.getSystemService("vibrator")).vibrate(500L);
            Sound.play(aacnet.eu.Broadnet.R.raw.cadloud);
        }

        if (showSos) {
            showSos = false;
            foregroundActive = false;
            startActivity(new Intent(this, SOSActivity.class));
            if (sepuraTones) {
                Sound.play(aacnet.eu.Broadnet.R.raw.sepuraemergency);
            } else {
                Sound.play(aacnet.eu.Broadnet.R.raw.sos);
            }
        }

        // The end-of-PTT tone plays only while linkState is above 1.
        if (pttEndTone) {
            pttEndTone = false;
            if (!simpleTones) {
                if (SettingsSyncThread.linkState > 1) {
                    if (sepuraTones) {
                        Sound.play(aacnet.eu.Broadnet.R.raw.sepuraendptt);
                    } else {
                        Sound.play(aacnet.eu.Broadnet.R.raw.pttoff);
                    }
                }
            } else if (SettingsSyncThread.linkState > 1) {
                Sound.play(aacnet.eu.Broadnet.R.raw.end);
            }
        }
        if (p2pReturn) {
            p2pReturn = false;
            point1(null);
        }
        if (pttOffTone) {
            pttOffTone = false;
            if (!simpleTones) {
                if (sepuraTones) {
                    Sound.play(aacnet.eu.Broadnet.R.raw.sepuraendptt);
                } else {
                    Sound.play(aacnet.eu.Broadnet.R.raw.pttoff);
                }
            } else {
                Sound.play(aacnet.eu.Broadnet.R.raw.end);
            }
        }

        if (tick == 1 && broadnetVisible || tick == 10 && broadnetVisible) {
            if (tick == 10) {
                Broadnet.statusPanel.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
            }
            if (tick == 1) {
                Broadnet.statusPanel.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus2);
            }
        }

        if (!p2pActive) {
            overrideText = "";
            if (cadEnabled) {
                // The CAD button blinks: its text stays fixed while the background alternates
                // between tick 1 and tick 10.
                if ((tick == 1 || tick == 10) && cadStatus == 0) {
                    if (!cadButton.getText().equals("AVL")) {
                        cadButton.setText("AVL");
                    }
                    if (tick == 10) {
                        cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                    }
                    if (tick == 1) {
                        cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
                    }
                }
                if (cadStatus == 1) {
                    if (!cadButton.getText().equals("BSY")) {
                        cadButton.setText("BSY");
                    }
                    if (tick == 10) {
                        cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                    }
                    if (tick == 1) {
                        cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus1);
                    }
                }
                if (cadStatus == 2) {
                    if (!cadButton.getText().equals("DEP")) {
                        cadButton.setText("DEP");
                    }
                    if (tick == 10) {
                        cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                    }
                    if (tick == 1) {
                        cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus2);
                    }
                }
                if (cadStatus == 3) {
                    cadButton.setText("DLY");
                }
                if (cadStatus == 4) {
                    if (!cadButton.getText().equals("RST")) {
                        cadButton.setText("RST");
                    }
                    if (tick == 1) {
                        cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                    }
                    if (tick == 10) {
                        cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
                    }
                }
                if ((tick == 1 || tick == 10) && cadStatus == 5) {
                    if (!neverDownMode) {
                        if (!cadButton.getText().equals("ASC")) {
                            cadButton.setText("ASC");
                        }
                    } else if (!cadButton.getText().equals("ACC")) {
                        cadButton.setText("ACC");
                    }
                    if (tick == 1) {
                        cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                    }
                    if (tick == 10) {
                        cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
                    }
                }
                if (cadStatus == 6) {
                    if (!neverDownMode) {
                        if (!cadButton.getText().equals("ASN")) {
                            cadButton.setText("ASN");
                        }
                    } else if (!cadButton.getText().equals("REJ")) {
                        cadButton.setText("REJ");
                    }
                }
                // statusLabels, statusTexts and statusCodes are parallel lists indexed together.
                // An index past the end of any of them throws, and the exception is swallowed.
                try {
                    for (int index = 0; index < statusLabels.size(); index++) {
                        if (cadStatus == statusCodes[index]) {
                            if (tick == 10) {
                                if (!cadButton.getText().equals(statusLabels.get(index))) {
                                    cadButton.setText(statusTexts.get(index));
                                }
                                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                            }
                            if (tick == 1) {
                                if (!cadButton.getText().equals(statusLabels.get(index))) {
                                    cadButton.setText(statusTexts.get(index));
                                }
                                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // cadStatus 10 always reads "EMG", whatever the list lookup above chose.
                if (cadStatus == 10) {
                    cadButton.setText("EMG");
                }
            } else if (tick == 1) {
                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                if (!cadButton.getText().equals("Cad off")) {
                    cadButton.setText("Cad off");
                }
            }
        }

        // panicTimer drops once per cycle. From 9 down to 3 each cycle beeps. At 1 the panic alert
        // shows and emergencyCounter becomes 50, which raises the emergency on the next call.
        if (panicTimer > 0 && tick == 1) {
            panicTimer--;
        }
        if (externalPower && tick == 1) {
            wakeLock.acquire(30000L);
        }
        if (accessoryMode && tick == 1) {
            wakeLock.acquire(30000L);
        }
        if (panicTimer < 10 && panicTimer > 2 && tick == 1) {
            Sound.play(aacnet.eu.Broadnet.R.raw.rx);
            cadsButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
        }

        if (panicTimer == 1 && tick == 1) {
            panicTimer = 0;
            showAlert("PANIC", "PANIC SENT!");
            cadsButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
            cadsButton.setText("Cads");
            emergencyCounter = 50;
        }

        if (menuRequested) {
            menuRequested = false;
            rootMenu();
        }

        // VU level: an input above 600 is reduced by 600 once and then banded. A raw 1500 becomes
        // 900 and gives 18; a raw 700 becomes 100 and gives 0.
        if (controller != null && radioState == 1) {
            int inputLevel = AudioRecorderThread.inputLevel;
            if (inputLevel > 600) {
                inputLevel -= 600;
            }
            if (inputLevel < 300) {
                AudioRecorderThread.vuLevel = 0;
            }
            if (inputLevel > 300 && inputLevel < 600) {
                AudioRecorderThread.vuLevel = 9;
            }
            if (inputLevel > 600 && inputLevel < 1000) {
                AudioRecorderThread.vuLevel = 18;
            }
            if (inputLevel > 1000 && inputLevel < 1700) {
                AudioRecorderThread.vuLevel = 28;
            }
            if (inputLevel > 1700 && inputLevel < 2600) {
                AudioRecorderThread.vuLevel = 30;
            }
            if (inputLevel > 2600) {
                AudioRecorderThread.vuLevel = 32;
            }
            setLedState(0);
            if (!p500Device) {
                gpio.write((byte) 64, redLedPin);
                gpio.write((byte) 64, errorLedPin);
                gpio.write((byte) 64, greenLedPin);
                gpio.write((byte) 65, redLedPin);
            }
            if (!p500Device) {
                try {
                    Intent activeIntent = new Intent("com.simware.action.CTRL_LED");
                    activeIntent.putExtra("color", "red");
                    activeIntent.putExtra("on", "1");
                    sendBroadcast(activeIntent);
                    activeIntent = new Intent("com.simware.action.CTRL_LED");
                    activeIntent.putExtra("color", "green");
                    activeIntent.putExtra("on", "0");
                    sendBroadcast(activeIntent);
                } catch (Exception ignored) {
                }
                Intent activeIntent = new Intent();
                activeIntent.setAction("com.intent.redled.on");
                sendBroadcast(activeIntent);
                activeIntent = new Intent();
                activeIntent.setAction("com.intent.greenled.off");
                sendBroadcast(activeIntent);
                ledRed();
            }
        }

        if (!workerStarted) {
            workerStarted = true;
            new Thread(backgroundWorker).start();
            Log.v("BTRX", "Started New Thread");
        }

        int currentTick = tick;
        // The auto-PTT after an emergency is consumed only on tick 1 with the radio idle.
        // autoPttTimer is set to 11, and the check below takes it to 10 on the same call, so the
        // release comes ten cycles later (210 calls).
        if (currentTick == 1 && emergencyAutoPtt && emergencyPtt && radioState == 0) {
            emergencyPtt = false;
            pttPressed = true;
            autoPttTimer = 11;
        }

        if (autoPttTimer > 0 && currentTick == 1 && --autoPttTimer == 0) {
            pttReleased = true;
            autoPttTimer = 0;
        }
        if (pendingUpload.length() > 3 && tick == 1 && ServerConnection.reconnectTimer == 0 && serverOnline2 && !mapPaused) {
            webup(null);
        }
        if (reloadRequested) {
            reloadRequested = false;
            reloadSettings();
        }
        if (messageReceived) {
            messageReceived = false;
            showAlert("MSG", "Message received. Press TXT to access.");
            if (messageSound) {
                Sound.play(aacnet.eu.Broadnet.R.raw.imsg);
            }
            messageIndicator = 1;
        }
        if (outboxPending) {
            outboxPending = false;
            processOutbox();
        }

        if (pttPressed) {
            // A PTT press while scanning leaves the scan and goes to the channel saved under
            // "scanresume1", using the same index-plus-one rule. No talk starts on that press.
            boolean wasScanning = scanning;
            if (wasScanning && channelRequest == 0) {
                pttPressed = false;
                if (wasScanning) {
                    currentArea = "Wait..";
                    channelText = "Wait..";
                    scanRestartTimer = 0;
                    showAlert("SCAN", "SCAN TALKGROUPS OFF - PTT PRESSED");
                    if (serverOnline2 && !mapPaused) {
                        scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
                    } else {
                        scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                    }
                    scanResumeTimer = -1;
                    scanning = false;
                    int resume = PrefsProvider.get(instance).getInt("scanresume1", 99);
                    if (resume < 90) {
                        resume++;
                    } else {
                        resume = 1;
                    }
                    channelRequest = resume;
                    Sound.play(aacnet.eu.Broadnet.R.raw.chancha);
                }
            }
        }

        // During an incoming P2P call, PTT answers it.
        if (pttPressed && p2pIncoming) {
            pttPressed = false;
            handlePttPress();
        }
        if (pttPressed && !scanning && !currentArea.contains("*sbcp@")) {
            pttPressed = false;
            if (autoPttTimer < 9) {
                autoPttTimer = 0;
            }
            handlePttPress();
        }

        // Any press not taken by the branches above is dropped here.
        pttPressed = false;

        // Releases are ignored while a release delay is running.
        if (pttReleased && pttReleaseDelay > 0) {
            pttReleased = false;
        }

        if (pttReleased) {
            // With a linked external radio and a PTT still delayed, the release is put off by 50
            // calls.
            if (externalRadio && pttDelay > 0 && radioLinked) {
                pttReleaseDelay = 50;
                pttReleased = false;
            } else {
                if (externalRadio && radioLinked) {
                    micRestartDelay = 10;
                    pttDelay = 0;
                }
                if (repeaterBeep) {
                    Broadnet.beepCount = CommSettings.repeatBeeps;
                    Broadnet.beepTimer = 3;
                }
                pttReleased = false;
                // txReleaseTimer 8 ends the talk when it reaches 1. That takes 7 calls normally,
                // or 42 with slowTxRelease, which decrements only on every 6th call.
                if (!txRequested) {
                    // A manual release with fewer than 9 cycles left cancels the auto-PTT
                    // countdown.
                    if (autoPttTimer < 9) {
                        autoPttTimer = 0;
                    }
                    txHold = false;
                    txReleaseTimer = 8;
                }
                if (cadEnabled) {
                    new TerminalTask(3).start();
                }
                if (!AudioRecorderThread.bluetoothMicActive) {
                    try {
                        unregisterReceiver(scoReceiver);
                        ((AudioManager) getSystemService("audio")).stopBluetoothSco();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // A talkState of -10 marks a talk timeout. Switching to -20 makes the toast show only
        // once.
        if (AudioRecorderThread.talkState == -10) {
            AudioRecorderThread.talkState = -20;
            i_2.k(this, "** TALK TIMEOUT **", 1, 17, 0, 0);
        }

        String videoId = CommSettings.videoId;
        if (txRequested && ServerConnection.reconnectTimer == 0 && signalMode != 1) {
            controller.startTalk();
            applyRadioState(1);
        }

        if (txReleaseTimer > 0) {
            if (slowTxRelease) {
                if (++txReleaseCounter > 5) {
                    txReleaseCounter = 0;
                    txReleaseTimer--;
                }
            } else {
                txReleaseTimer--;
            }
        }
        if (txReleaseTimer == 1) {
            txActive = false;
            applyRadioState(0);
            controller.stopTalk();
            if (cadEnabled) {
                new TerminalTask(3).start();
            }
            txEndState = 2;
        }

        if (currentRadioState() != radioState) {
            applyRadioState(radioState);
        }
        // tick is advanced here, in the middle of the method. A test of tick == 1 above this line
        // and one below it therefore fire on different calls. The code below sees tick values 1 to
        // 20 once per 21 calls, and sees 21 only on the call that wraps the counter back to 0 at
        // the end.
        if (++tick == 10 && !cadEnabled) {
            cadButton.setText("Cad off");
        }

        if (tick == 1 && radioState == 0) {
            if (ServerConnection.reconnectTimer == 0) {
                gpio.write((byte) 65, greenLedPin);
                setLedState(1);
                ledGreen();
                if (!hyteraDevice) {
                    Intent activeIntent = new Intent();
                    activeIntent.setAction("com.intent.greenled.on");
                    sendBroadcast(activeIntent);
                }
                try {
                    if (!scanning) {
                        Intent activeIntent = new Intent("com.simware.action.CTRL_LED");
                        activeIntent.putExtra("color", "green");
                        activeIntent.putExtra("on", "1");
                        sendBroadcast(activeIntent);
                        activeIntent = new Intent("com.simware.action.CTRL_LED");
                        activeIntent.putExtra("color", "red");
                        activeIntent.putExtra("on", "0");
                        sendBroadcast(activeIntent);
                    } else {
                        Intent activeIntent = new Intent("com.simware.action.CTRL_LED");
                        activeIntent.putExtra("color", "green");
                        activeIntent.putExtra("on", "1");
                        sendBroadcast(activeIntent);
                        activeIntent = new Intent("com.simware.action.CTRL_LED");
                        activeIntent.putExtra("color", "red");
                        activeIntent.putExtra("on", "0");
                        sendBroadcast(activeIntent);
                    }
                } catch (Exception ignored) {
                }
            } else {
                if (!hyteraDevice) {
                    gpio.write((byte) 65, errorLedPin);
                }
                setLedState(2);
                ledRed();
                if (!hyteraDevice) {
                    Intent activeIntent = new Intent();
                    activeIntent.setAction("com.intent.greenled.off");
                    sendBroadcast(activeIntent);
                }
                try {
                    Intent activeIntent = new Intent("com.simware.action.CTRL_LED");
                    activeIntent.putExtra("color", "red");
                    activeIntent.putExtra("on", "1");
                    sendBroadcast(activeIntent);
                    activeIntent = new Intent("com.simware.action.CTRL_LED");
                    activeIntent.putExtra("color", "green");
                    activeIntent.putExtra("on", "0");
                    sendBroadcast(activeIntent);
                } catch (Exception ignored) {
                }
            }
        }

        if (tick == 10 && radioState == 0) {
            gpio.write((byte) 64, greenLedPin);
            gpio.write((byte) 64, errorLedPin);
            gpio.write((byte) 64, redLedPin);
            setLedState(-1);
            try {
                if (!customLeds) {
                    Intent activeIntent = new Intent("com.simware.action.CTRL_LED");
                    activeIntent.putExtra("color", "red");
                    if (!scanning) {
                        activeIntent.putExtra("on", "0");
                        ledOff();
                    } else {
                        activeIntent.putExtra("on", "1");
                    }
                    sendBroadcast(activeIntent);
                } else if (scanning) {
                    ledOff();
                } else {
                    ledAmber();
                }
                Intent activeIntent = new Intent("com.simware.action.CTRL_LED");
                activeIntent.putExtra("color", "green");
                activeIntent.putExtra("on", "0");
                sendBroadcast(activeIntent);
            } catch (Exception ignored) {
            }
            if (!customLeds) {
                Intent activeIntent = new Intent();
                activeIntent.setAction("com.intent.greenled.off");
                sendBroadcast(activeIntent);
                activeIntent = new Intent();
                activeIntent.setAction("com.intent.redled.off");
                sendBroadcast(activeIntent);
                if (!altLedMode) {
                    ledOff();
                }
            }
        }

        if (tick == 1 && radioState == 2) {
            gpio.write((byte) 64, errorLedPin);
            gpio.write((byte) 65, greenLedPin);
            gpio.write((byte) 65, redLedPin);
            setLedState(2);
            if (altLedMode) {
                ledRed();
            } else {
                ledAmber();
            }
            Intent activeIntent = new Intent();
            activeIntent.setAction("com.intent.redled.on");
            sendBroadcast(activeIntent);
            activeIntent = new Intent();
            activeIntent.setAction("com.intent.greenled.on");
            sendBroadcast(activeIntent);
        }

        // After login on a non-primary server, the primary server is probed after every 31
        // connected cycles, and only when the probe address is longer than 4 characters.
        if (tick == 1 && loginState == 2 && !primaryServer && ServerConnection.reconnectTimer == 0 && probeTimer > 30) {
            probeTimer = 0;
            Log.e("BTRX", "Checking " + probeAddress);
            if (probeAddress.length() > 4) {
                serverProbe = new PrimaryServerProbe();
                PrimaryServerProbe.setAddress(probeAddress);
                serverProbe.start();
            }
        }

        // Once more than 4 errors are counted, the error beep sounds every cycle. The count grows
        // each cycle while disconnected with connectionBeep on, and this method never resets it.
        if (tick == 1 && connectionErrors > 4) {
            Log.v("BTRX", "Not connected so boop");
            Sound.play(aacnet.eu.Broadnet.R.raw.connerror);
        }
        if (tick == 1 && CommSettings.connectionBeep && ServerConnection.reconnectTimer > 0) {
            connectionErrors++;
            Log.v("BTRX", "Inc conbeep");
        }
        if (tick == 1 && ServerConnection.reconnectTimer == 0) {
            probeTimer++;
        }
        if (tick == 1) {
            mediaButtonTimer--;
        }
        // The media button receiver is registered again every 60 cycles.
        if (tick == 1 && mediaButtonTimer == 0) {
            mediaButtonTimer = 60;
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        }
        if (tick == 1 && foregroundActive && CommSettings.autoFront && frontDelay == 0) {
            bringToFront();
        }

        // A locked screen without focus is brought back to the front on every call.
        if (screenLocked && !hasWindowFocus()) {
            bringToFront();
        }

        if (tick == 1 && uiReady && ServerConnection.reconnectTimer != 0) {
            if (!neverDownMode) {
                topLogo.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.nocon);
            } else {
                topLogo.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.toplogonoservnd);
            }
        } else if (tick == 1 && uiReady) {
            if (!seDevice && !neverDownMode) {
                if (connectionErrors <= 7) {
                    if (++logoTick > 11) {
                        logoTick = 0;
                    }
                    if (tracked) {
                        if (!hyteraDevice) {
                            topLogo.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.tracked);
                        }
                        if (hyteraDevice) {
                            topLogo.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.hyteratracked);
                        }
                    } else if (mdtDevice) {
                        topLogo.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mdtlogo);
                    } else if (genericDevice) {
                        topLogo.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.toplogo);
                    } else {
                        if (!hyteraDevice) {
                            topLogo.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.toplogo);
                        }
                        if (hyteraDevice) {
                            topLogo.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.hytera);
                        }
                    }
                }
            } else {
                if (seDevice) {
                    topLogo.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.se1);
                }
                if (neverDownMode) {
                    topLogo.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.toplogond);
                }
            }
        }

        int level = signalLevel;
        // 32767 shows the 4G icon, and 1 to 5 map to sig0 to sig4. Any other value leaves the icon
        // as it was.
        if (level == 32767) {
            detailView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.sig4g);
        } else {
            if (level == 5) {
                detailView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.sig4);
            }
            if (level == 4) {
                detailView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.sig3);
            }
            if (level == 3) {
                detailView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.sig2);
            }
            if (level == 2) {
                detailView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.sig1);
            }
            if (level == 1) {
                detailView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.sig0);
            }
        }

        statusHtml = "<font color='#00FF00'>";

        // Each low-battery warning fires once, at exactly level 4 or 8, while not charging and
        // with alerts on. The latches are not reset in this method.
        if (batteryLevel == 4 && !batteryLowWarned && chargeState == 0 && batteryAlerts) {
            batteryLowWarned = true;
            if (cadEnabled) {
                ServerConnection.send("PvTmCAD Battery low!\r\n");
            }
            Sound.play(aacnet.eu.Broadnet.R.raw.batterylow);
        }

        if (batteryLevel == 8 && !batteryAlmostLowWarned && chargeState == 0 && batteryAlerts) {
            batteryAlmostLowWarned = true;
            Sound.play(aacnet.eu.Broadnet.R.raw.almostlow);
        }

        statusHtml = i_2.a(new StringBuilder(), statusHtml, "");

        if (screenLocked && !accessoryMode) {
            batteryView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.disabled);
        } else if (chargeState == 0 && !externalPower) {
            if (batteryLevel >= 85) {
                batteryView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.full);
            }
            if (batteryLevel >= 65 && batteryLevel < 85) {
                batteryView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.bat3);
            }
            if (batteryLevel >= 45 && batteryLevel < 65) {
                batteryView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.bat2);
            }
            if (batteryLevel >= 10 && batteryLevel < 45) {
                batteryView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.bat1);
            }
            // At exactly 10 both the bat1 and bat0 tests match. bat0 is set last, so it is the one
            // shown.
            if (batteryLevel <= 10) {
                batteryView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.bat0);
            }
        } else {
            batteryView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.charge);
        }

        statusHtml = i_2.a(new StringBuilder(), statusHtml, "</font>");
        if (ServerConnection.reconnectTimer == 0) {
            statusHtml = i_2.a(new StringBuilder(), statusHtml, "<font color='#FF0000'>");
            statusHtml = i_2.a(new StringBuilder(), statusHtml, "</font><br/>");
        }
        headerText = "";
        if (tick == 1) {
            if (messageTimer > 0) {
                messageTimer--;
            }
        }

        if (ServerConnection.reconnectTimer == 0 && AudioRecorderThread.vuLevel > 0 && tick == 1 || tick == 5 || tick == 9 || tick == 13 || tick == 17) {
            AudioRecorderThread.vuLevel--;
        }

        if (vuMeterEnabled) {
            int vuLevel = AudioRecorderThread.vuLevel;
            if (vuLevel > -1) {
                // vuImages holds one image per level, so vuLevel must stay below 33 to index it.
                if (vuLevel != lastVuLevel && vuLevel < 33) {
                    if (vuMeter != null) {
                        vuMeter.setImageResource(vuImages[vuLevel]);
                    }
                }
                int shownLevel = AudioRecorderThread.vuLevel;
                lastVuLevel = shownLevel;
                if (rxActivity > 0) {
                    shownLevel--;
                    AudioRecorderThread.vuLevel = shownLevel;
                }
            } else {
                vuMeter.setImageResource(vuImages[0]);
            }
        } else {
            if (vuMeter != null) {
                vuMeter.setImageResource(aacnet.eu.Broadnet.R.drawable.vuxx);
            }
        }

        if (CommSettings.pollEnabled && tick == 1 && ++pollTicks > 900) {
            pollTicks = 0;
        }

        int vuSnapshot = AudioRecorderThread.vuLevel;
        int tickNow = tick;
        if (tickNow == 1) {
            if (voiceRequestTimer > 0) {
                voiceRequestTimer--;
            }
        }

        if (tickNow == 1 && blinkPhase && uiReady) {
            if (messageIndicator == 1) {
                textButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus2);
            } else if (messageSound) {
                textButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
            } else {
                textButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
            }
            if (p2pActive) {
                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.buttonp2p);
                cadButton.setText("P2P");
                p2pTicks++;
                if (p2pIncoming) {
                    Sound.play(aacnet.eu.Broadnet.R.raw.p2pincomming);
                }
            }
        }

        if (tick == 1 && !blinkPhase) {
            if (uiReady) {
                if (!SettingsSyncThread.remoteTalking) {
                    micButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.microphone_disabled_image);
                } else {
                    micButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.microphone_pressed_image);
                }
            }
            if (ServerConnection.reconnectTimer > 0) {
                reconnecting = true;
            }
            if (reconnecting) {
                reconnecting = false;
            }
        }

        if (blinkPhase) {
            blinkPhase = false;
        } else {
            blinkPhase = true;
        }
        if (tick > 20) {
            tick = 0;
            if (uptimeTicks < 1000) {
                uptimeTicks++;
            }
            if (secondsCountdown > 0) {
                secondsCountdown--;
            }
            // beepTimer counts 3 down to 1 and beeps at 1, so beeps come every second cycle until
            // beepCount reaches 0. The count drops even when repeater beeps are off.
            if (Broadnet.beepTimer > 0 && Broadnet.beepCount > 0) {
                Broadnet.beepTimer--;
            }

            if (Broadnet.beepTimer == 1 && ServerConnection.reconnectTimer == 0) {
                Log.v("BTRX", "Boop");
                if (repeaterBeep) {
                    Sound.play(aacnet.eu.Broadnet.R.raw.rxrepeater);
                }
                Broadnet.beepTimer = 3;
                Broadnet.beepCount--;
            }

            if (p2pTimer > 0 && ServerConnection.reconnectTimer == 0 && ++repeaterBeepCounter > 4) {
                Sound.play(aacnet.eu.Broadnet.R.raw.rxrepeater);
                repeaterBeepCounter = 0;
            }

            if (Broadnet.beepCount == 0) {
                if (scoChecks < 7) {
                    scoChecks++;
                    if (!AudioRecorderThread.bluetoothMicActive) {
                        Log.v("BTRX", "Bluetooth sco OFF");
                    }
                }
            }

            if (uiReady) {
                String area = currentArea;
                try {
                    if (headerText.length() < 2) {
                        headerText = defaultHeader;
                    }
                    // The channel text comes from the area: "group@srv" gives "group", a local
                    // "p@" area without "*" gives "LOCAL", and "*sbcp@" is kept whole.
                    if (currentArea.contains("p@") && !currentArea.contains("*")) {
                        channelText = "LOCAL";
                    } else if (ServerConnection.reconnectTimer == 0 && currentArea.length() > 2 && rxActivity < 1) {
                        if (!currentArea.contains("p@") || !currentArea.contains("*") || currentArea.contains("*sbcp@")) {
                            if (!currentArea.contains("*sbcp@")) {
                                int indexOfAt = currentArea.indexOf("@");
                                if (indexOfAt != -1) {
                                    area = currentArea.substring(0, indexOfAt);
                                }
                            } else {
                                area = currentArea;
                            }
                            channelText = area;
                            channelTextChanged = true;
                        } else {
                            channelText = "Cha to end";
                        }
                    }
                    if (p2pActive && ServerConnection.reconnectTimer == 0) {
                        channelText = "P2P " + p2pName;
                    }
                    // A channel text containing "*sbcp@" switches scanning on once the link is up
                    // and no request is pending.
                    if (ServerConnection.reconnectTimer == 0 && !scanning && channelRequest == 0 && channelText.contains("*sbcp@")) {
                        scanning = true;
                        scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus2);
                    }
                    if (scanning && ServerConnection.reconnectTimer == 0 && channelRequest == 0) {
                        channelText = "SCAN TGS";
                        // While scanning on any area other than "*sbcp@", scanRestartTimer starts
                        // at 200 cycles. The rescan is sent at 1, which is 199 cycles or about
                        // 4179 calls later.
                        if (!currentArea.equals("*sbcp@") && scanRestartTimer == 0) {
                            scanRestartTimer = 200;
                        }
                        if (currentArea.equals("*sbcp@")) {
                            scanRestartTimer = 0;
                        }
                    }
                    if (scanRestartTimer > 0) {
                        scanRestartTimer--;
                    }
                    if (scanRestartTimer == 1) {
                        Log.v("BTRX", "**Restarting scan SBNC**");
                        scanRestartTimer = 0;
                        if (scanning) {
                            ServerConnection.send(".area *sbcp@\r\n");
                        }
                    }
                    if (SettingsSyncThread.remoteTalking && SettingsSyncThread.remoteTalker.length() > 1) {
                        channelText = SettingsSyncThread.remoteTalker;
                    }
                    if (headerText.contains("*sbcp@")) {
                        headerText = "Scanning active...";
                    }
                    if (headerView != null && !headerView.getText().toString().contains(headerText.toUpperCase())) {
                        headerView.setText(headerText.toUpperCase());
                    }
                    // The status bar is updated only when its text changes. The receive and idle
                    // colours are applied only at that moment.
                    if (!statusBar.getText().toString().equals(channelText.toUpperCase())) {
                        statusBar.setText(channelText.toUpperCase());
                        if (rxActivity > 4) {
                            statusBar.setBackgroundColor(Color.rgb(0, 130, 20));
                        } else if (radioState != 1) {
                            statusBar.setBackgroundColor(Color.rgb(0, 0, 90));
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        PeriodicHook.run();
    }
}
