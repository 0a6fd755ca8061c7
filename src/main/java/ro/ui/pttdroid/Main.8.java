package ro.ui.pttdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.Timer;

import aacnet.eu.Broadnet.R;
import app.audio.KeyEventReceiver;
import app.bluetooth.rx.AudioRecorderThread;
import app.bluetooth.rx.BluetoothRxThread;
import core.ConnectionState;
import app.bluetooth.rx.DismissDialogTask;
import app.bluetooth.rx.HttpHelper;
import app.bluetooth.rx.ServerConnector;
import app.bluetooth.rx.TerminalTask;
import app.bluetooth.rx.VoiceRecorder;
import events.EventHub;
import kotlinx.coroutines.internal.i_2;
import prefs.PrefsProvider;
import ro.ui.pttdroid.settings.CommSettings;
import app.bluetooth.rx.PrimaryServerProbe;
import sound.SoundPlayer;
import volume.VolumeHelper;

/**
 * Activity for the push-to-talk screen. Most state lives in static fields that other classes read
 * and write through Main, so values outlive any single instance of the activity.
 */
public class Main extends Activity implements View.OnTouchListener, EventHub.ConnectionListener {

    public static TextView cadButton;
    public static VoiceRecorder voiceRecorder;
    public static SoundPlayer soundPlayer;
    public static boolean defaultToastText = true;
    public static boolean debugMode = true;
    public static AudioManager audioManager2;
    public static boolean hy380Flag;
    public static boolean bn890Flag;
    public static boolean fastFlag;
    public static boolean alternateKeyMode;
    public static boolean meigKeyFlag;
    public static boolean centerKeyMode;
    public static TextToSpeech textToSpeech;
    public static boolean dmrAvailable;
    public static Main appContext;
    public static PowerManager.WakeLock wakeLock2;
    public static ServerConnector connection;
    public static TextView statusView2;
    /**
     * doPtt moves this from 10 to 11. No other value is acted on in this class.
     */
    public static int pttStage = 0;
    public static boolean launchBlocked = false;
    public static boolean sepuraMode = false;
    public static boolean useSecondaryApi = false;
    public static boolean clLoggedIn = false;
    public static int retryCount = 0;
    public static String lastMessage = "";
    public static boolean notifyEnabled = false;
    public static boolean buttonConfEnabled = false;
    public static final boolean soundEnabled;
    public static boolean sensorFlag;
    public static boolean connFlag;
    public static boolean recordingFlag;
    public static final byte[] keyBytes;
    public static final byte[] keyOffBytes;
    public static boolean overlayAttached;
    public static boolean lockFlag;
    public static int slowConnCount;
    public static String lastKhz;
    public static String serverBaseUrl;
    public static String secondaryBaseUrl;
    public static String lastTtsText;
    public static String rawId1;
    public static int bkPressCount;
    public static boolean ledBroadcastMode;
    public static boolean manualMode;
    public static boolean areaTracked;
    public static String pendingP2PCode;
    public static boolean altPttMode;
    public static boolean geoEnabled;
    public static String lastGeoArea;
    public static boolean gpsEnabled;
    public static boolean pttInProgress;
    public static int resetDelayMs;
    public static String pendingP2PText;
    public static boolean channelDebug;
    public static boolean cadsAvailable;
    public static String pendingMessage;
    public static int statusCode;
    public static int channelNumber;
    public static boolean scanning;
    public static Double latitude;
    public static Double longitude;
    /**
     * Any value above 2 blocks new callback requests. A success sets 10 and a network failure sets
     * 6.
     */
    public static int callbackRequested;
    public static boolean hasPendingReturn;
    public static String returnNote;
    public static int pendingCount;
    public static String currentArea;
    public static boolean cadEnabled;
    public static String channel1Name;
    public static boolean pttToneEnabled;
    public static final double[] sineBuffer;
    public static final byte[] toneBufferLow;
    public static final byte[] toneBufferHigh;
    public static final byte[] silenceBuffer;
    public static boolean mutedPtt;
    public static boolean appDisabled;
    public static int cooldownTicks;
    /**
     * Set by setSendState: 2 is busy, 1 is sending, 0 is receiving. A value of 2 makes doPtt count
     * break-in presses instead of transmitting.
     */
    public static int sendMode;
    public static boolean pttActive;
    public static boolean connected;
    public static String displayStatus;
    public static int sendStatusCode;

    public AudioManager audioManager;
    public ComponentName componentName;
    public ImageView logoView;
    public TextView statusView;
    public TextView pttButton;
    public TextView infoLabel;
    public TextView fourthButton;
    public TextView areaLabel;
    public TextView userLabel;
    public KeyEventReceiver audioCodec;
    public CameraManager cameraManager;
    public String cameraId;
    public ControlHandler listener;
    public PrimaryServerProbe pttSender;
    public Timer timer;
    public ConnectionState connectionState;
    public TerminalTask activeThread;
    public int txFrequency = 458825000;
    public int channelNumber2 = 6;
    public int mode = 2;
    public int timeoutMs = 1000;
    public int delayMs = 1000;
    public WebView webView = null;
    public WebView popupWebView = null;
    public TerminalTask pendingWorker = null;
    public final byte keyByte;
    public final byte keyCodeA;
    public final byte codeB;
    public final byte codeC;
    public String statusText;
    public boolean busy;
    public final byte[] onBytes;
    public final byte[] offBytes;
    public final String redLedPath;
    public final String greenLedPath;
    public final String blueLedPath;
    public final StatusUpdater statusUpdater;
    public boolean stillDetected;
    public SensorManager sensorManager;
    public long lastMovementTime;
    public final SensorEventListener sensorListener;

    public final void doPtt() {

        // The read is synchronized with setSendState, so a press while already sending does
        // nothing.
        if (getSendStatus() == 1) return; // already sending
        Log.v("BTRX", "do_ptton");

        if (pttStage == 10) {
            pttStage = 11;

            if (alternateKeyMode || fastFlag) voiceRecorder.stopRecording();
        }
        if (alternateKeyMode) wakeLock2.acquire(30000);

        // Channel busy: pressing three times sends a break-in request.
        if (sendMode == 2) {
            if (bkPressCount == 0)
                i_2.k(this, "BUSY... AGAIN FOR BREAK IN", Toast.LENGTH_SHORT, 17, 0, 0);
            // Only the exact third press sends the break-in. bkPressCount is not reset here, so a
            // fourth press only increments it.
            if (++bkPressCount == 3) {
                ServerConnector.sendMessage("PvTm x3@@\r\n");
                i_2.k(appContext, "BK IN - Send!!", Toast.LENGTH_SHORT, 17, 0, 0);
            }
            // While the channel is busy, every press returns here, sent or not.
            return;
        }

        Log.v("BTRX", "doptton");

        if (!AudioRecorderThread.micInput) {

            Intent intent = new Intent(this, Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            wakeLock2.acquire(1);

            IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            // The SCO state broadcast is sticky, so registerReceiver returns the last SCO state
            // intent. It returns null if that state has never been broadcast.
            Intent SCOAudioStateIntent = registerReceiver(listener, filter);
            if (SCOAudioStateIntent == null) {
                Log.e("BTRX", "Failed to register bluetooth sc1o receiver...");
                return;
            } else Log.e("BTRX", "Reg bluetooth sc1o receiver...");

            int AudioState = SCOAudioStateIntent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

            // SCO is only requested here, and this call returns without transmitting.
            if (AudioState != AudioManager.SCO_AUDIO_STATE_CONNECTED) { // No bt mic
                if (!mutedPtt && pttToneEnabled) {
                    if (altPttMode) soundPlayer.play(R.raw.pttalt);
                    else soundPlayer.play(R.raw.ptt);
                    Log.e("BTRX", "Tone play1");
                }
                audioManager2.startBluetoothSco();
                audioManager2.setBluetoothScoOn(true);
                return;
            } else {  // Mic ok, bt enabled

                audioManager2.startBluetoothSco();
                audioManager2.setMode(AudioManager.MODE_IN_CALL);
            }
        }

        Log.v("BTRX", "sc1o Main");

        cooldownTicks = 0;
        pttInProgress = false;

        if (cadsAvailable)
            new TerminalTask(4).start();
        pttInProgress = false;
        pendingP2PText = "";
        if (appDisabled) {
            return;
        }

        if (mutedPtt) {
            return;
        }
        if (!pttActive) {
            pttActive = true;

            // An area with no users, or an Rxonly area, is refused. A broadcastAddress containing
            // "Alexhid" goes on anyway.
            if (BluetoothRxThread.userLines < 1 || currentArea.contains("Rxonly")) {

                showToast("Error", "No users in area: Not sending!");
                soundPlayer.play(R.raw.error);

                if (!CommSettings.broadcastAddress.contains("Alexhid")) return;
            }
            // Only connectState above 0 gets the toast. The other refusals play the error sound
            // alone.
            if (ServerConnector.connectState > 0 || connection == null || !connected || pendingCount > 0) {

                if (ServerConnector.connectState > 0) showToast("ERROR", "NOT CONNECTED");

                soundPlayer.play(R.raw.error);
                return;
            }
            if (!mutedPtt && pttToneEnabled) {
                if (sepuraMode) soundPlayer.play(R.raw.sepurapttpressed);
                else if (altPttMode) soundPlayer.play(R.raw.pttalt);
                else soundPlayer.play(R.raw.ptt);

            }
            // The crash flag is cleared both in preferences and in memory so the two agree.
            if (CommSettings.crashed) {
                SharedPreferences.Editor edit = PrefsProvider.getDefaultPreferences(this).edit();
                edit.putBoolean("crashed", false);
                edit.apply();
                CommSettings.crashed = false;

            }
            // Pause for 50ms to play the sound.
            new Handler().postDelayed(new ResetRunnable(), 50);

        }
    }

    public void point(View view) {

        if (scanning) return;

        if (ServerConnector.connectState > 0) return;

        // This keeps substring(0, 2) in point1 from throwing on a short user name.
        if (BluetoothRxThread.currentUser.length() < 2) BluetoothRxThread.currentUser = "xxxx";

        // When P2P is active, this builds the return text, adding the area line only for area
        // names longer than 2 characters.
        if (cadEnabled) {
            if (hasPendingReturn) soundPlayer.play(R.raw.p2preturn);
            StringBuilder builder;
            String tail;
            if (currentArea.length() > 2) {
                builder = new StringBuilder(".return ");
                builder.append(BluetoothRxThread.currentUser);
                builder.append("\r\n.area ");
                tail = currentArea;
            } else {
                builder = new StringBuilder(".return ");
                tail = BluetoothRxThread.currentUser;
            }
            i_2.i(builder, tail, "\r\n");
            returnNote = "";

            cadEnabled = false;
            hasPendingReturn = false;
            resetDelayMs = 4000;
            refreshCadButton();
        }
    }

    public void point1(View view) {

        // P2P is refused while the first channel is the shared Bnet1 group.
        if ((channel1Name).contains("Bnet1")) {
            showToast("Error", "You must subscribe to your own talkgroup for p2p.");
            return;
        }
        if (ServerConnector.connectState > 0) return;
        if (BluetoothRxThread.currentUser.length() < 2) BluetoothRxThread.currentUser = "xxxx";
        // A second tap while P2P is active ends it the same way point does.
        if (cadEnabled) {
            if (hasPendingReturn) soundPlayer.play(R.raw.p2preturn);
            StringBuilder builder;
            String tail;
            if (currentArea.length() > 2) {
                builder = new StringBuilder(".return ");
                builder.append(BluetoothRxThread.currentUser);
                builder.append("\r\n.area ");
                tail = currentArea;
            } else {
                builder = new StringBuilder(".return ");
                tail = BluetoothRxThread.currentUser;
            }
            i_2.i(builder, tail, "\r\n");
            returnNote = "";
            cadEnabled = false;
            hasPendingReturn = false;
            refreshCadButton();
            resetDelayMs = 4000;
            return;
        }
        // The scanning check comes after the return branch, so P2P can still be ended while
        // scanning.
        if (scanning) return;
        hasPendingReturn = true;
        cadEnabled = true;

        // Two-digit code for the private p2p area.
        int loopCode2 = new Random().nextInt(89) + 10;
        pendingP2PCode = BluetoothRxThread.currentUser.substring(0, 2) + loopCode2 + "p@\r\n";
        i_2.i(new StringBuilder(".area *").append(BluetoothRxThread.currentUser.substring(0, 2)).append(loopCode2).append("p@\r\n.summon "), BluetoothRxThread.currentUser, "\r\n");
        returnNote = BluetoothRxThread.currentUser;
        soundPlayer.play(R.raw.p2pactive);

        new Handler().postDelayed(new P2pCallRunnable(), 2000);
    }

    public void volumehalf(View view) {
        try {
            int maxVolume = audioManager2.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = VolumeHelper.getCurrentVolume(audioManager2);
            // This sets the midpoint between the current and the maximum volume, not half of the
            // maximum. Current 4 and max 15 give 9. The long sum cannot overflow.
            int volume = (int) (((long) currentVolume + maxVolume) / 2L);
            audioManager2.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            Log.v("BTRX", "P500 - so half volume set (" + currentVolume + "/" + maxVolume + ")");
        } catch (Exception e) {
        }
    }

    public Main() {
        keyByte = 100;
        keyCodeA = 98;
        codeB = 99;
        codeC = -115;
        statusText = "";
        busy = false;
        // 49 and 48 are the ASCII digits '1' and '0', the text form that sysfs nodes read.
        onBytes = new byte[]{49};
        offBytes = new byte[]{48};
        // sysfs nodes of the status LEDs
        redLedPath = "/sys/class/leds/red/brightness";
        greenLedPath = "/sys/class/leds/green/brightness";
        blueLedPath = "/sys/class/leds/blue/brightness";
        statusUpdater = new StatusUpdater();
        stillDetected = false;
        sensorManager = null;
        lastMovementTime = 0L;
        sensorListener = new SensorEventListener() {
            @Override
            public final void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public final void onSensorChanged(SensorEvent event) {
                float y;
                float magnitude;
                boolean flipped;
                try {
                    float[] values = event.values;
                    float x = values[0];
                    y = values[1];
                    float z = values[2];
                    // This is the total acceleration. 9.99 sits just above standard gravity (about
                    // 9.81 m/s²), so a device at rest stays below it.
                    magnitude = (float) Math.sqrt(z * z + (y * y + x * x));
                    flipped = Main.sensorFlag;
                } catch (Exception e) {
                    return;
                }
                // When sensorFlag is set, only a y value below -4 records movement.
                if (flipped) {
                    if (y < -4.0F) {
                        lastMovementTime = System.currentTimeMillis();
                        if (y > 8.0F) {
                            stillDetected = false;
                            Log.d("BTRX", "NO Still detected!!!! " + magnitude);
                        }
                    }
                } else if (magnitude > 9.99F || y > 4.7F) {
                    lastMovementTime = System.currentTimeMillis();
                    if (y > 8.0F) {
                        stillDetected = false;
                    }
                }
            }
        };
    }

    public static void launchPeerApp(Context context, String extra) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("aacnet.eu");
            // If the package is not installed, this returns without any message.
            if (intent == null) return;
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("net", extra);
            context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public static void setInfraredLed(boolean on) {
        String irLedFilePath = "/sys/bus/platform/drivers/chr_switch/infrared_led";

        try {
            // The sysfs node opens in write mode and replaces its value. Failures are only logged.
            FileOutputStream fos3 = new FileOutputStream(irLedFilePath);

            if (on) {
                fos3.write(keyBytes);
            } else {
                fos3.write(keyOffBytes);
            }
            fos3.close();

        } catch (Exception ex) {
            Log.e("BTRX", ex.toString());
        }
    }

    public static String concat(String r, String q) {
        return r.concat(q);
    }

    public static void requestCallback() {
        // A success sets 10, and any value above 2 refuses new requests. A reply containing
        // "error" leaves the count unchanged, so a retry is still allowed.
        if (callbackRequested > 2) return;
        soundPlayer.play(R.raw.rx);
        vibrate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if ((HttpHelper.fetchTextIfNonEmpty(20000, (!useSecondaryApi) ? serverBaseUrl + "/api/v1/handsets/" + CommSettings.network + "/request_callback" : secondaryBaseUrl + "/api/rmt/rcb.php?un=" + CommSettings.broadcastAddress))
                            .contains("error")) return;
                    callbackRequested = 10;
                } catch (Exception needed) {
                }
            }
        }).start();
    }

    public static void requestCallbackWithToast() {
        if (callbackRequested > 2) return;
        soundPlayer.play(R.raw.rx);
        // The Handler binds to the calling thread's Looper, so the toasts appear only if this
        // method is called from a thread that has one.
        final Handler replyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final String message = (String) msg.obj;
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        };
        vibrate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Handler handler = replyHandler;
                try {
                    if ((HttpHelper.fetchTextIfNonEmpty(20000, serverBaseUrl + "/api/v1/handsets/" + CommSettings.network + "/request_callback?level=priority"))
                            .contains("error")) {
                        Message msg = new Message();
                        msg.obj = "REQ ERROR";
                        handler.sendMessage(msg);
                        return;
                    }
                    callbackRequested = 10;
                    Message msg = new Message();
                    msg.obj = "REQ OK";
                    handler.sendMessage(msg);
                } catch (Exception needed) {
                    Message msg2 = new Message();
                    msg2.obj = "Temp network error. Try later..";
                    handler.sendMessage(msg2);
                    // 6 also exceeds 2, so a failed request blocks further requests just as a
                    // success does.
                    callbackRequested = 6;
                }
            }
        }).start();
    }

    public static void sendPendingMessage() {
        // Text of 2 characters or fewer is not sent and stays pending.
        if (pendingMessage.length() > 2)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String encodedText = URLEncoder.encode(pendingMessage, "utf-8");
                        String url = (!useSecondaryApi)
                                ? serverBaseUrl + "/api/v1/handsets/" + CommSettings.network + "/message?data=" + encodedText + "&area=" + currentArea
                                : secondaryBaseUrl + "/api/messageinc.php?un=" + CommSettings.broadcastAddress + "&netid=" + CommSettings.network + "&addition=" + encodedText;
                        // The text is cleared before the request, so a request that fails loses
                        // the message.
                        pendingMessage = "";
                        HttpHelper.fetchTextIfNonEmpty(20000, url).contains("error");
                    } catch (Exception e) {
                    }
                }
            }).start();
    }

    /**
     * This is synchronized on the class together with getSendStatus. It changes statusView2, so it
     * must run on the thread that created that view.
     */
    public static synchronized void setSendState(int sendState) {
        switch (sendState) {
            case 2: //busy
                displayStatus = "";
                statusView2.setBackgroundColor(Color.rgb(0, 0, 90));
                sendMode = 2;
                sendStatusCode = 2;
                break;
            case 1://sending
                sendMode = 1;
                sendStatusCode = 1;
                displayStatus = "Sending";
                statusView2.setBackgroundColor(Color.rgb(200, 0, 0));
                Broadnet.state = CommSettings.boopCount;
                Broadnet.mode = 0;
                break;
            case 0://receiving
                sendMode = 0;
                sendStatusCode = 0;
                // "*ab47p@" from point1 shows P2P. A geo area like "51.5-0.1p@" has no '*' and
                // shows LOCAL. "*sbcp@" falls through to the area name.
                if (currentArea.contains("p@") && currentArea.contains("*") && !currentArea.contains("*sbcp@"))
                    displayStatus = "P2P";
                else if (currentArea.contains("p@") && !currentArea.contains("*")) {
                    displayStatus = "LOCAL";
                    if (overlayAttached) Broadnet.secondaryButton.setText("LOCAL");
                } else {
                    displayStatus = currentArea;
                    areaTracked = true;
                }

                statusView2.setBackgroundColor(Color.rgb(0, 0, 90));
                break;
        }
    }

    public static void refreshCadButton() {
        if (cadEnabled) {
            cadButton.setBackgroundResource(R.drawable.buttonp2p);
            cadButton.setText("P2P");
            return;
        }
        cadButton.setBackgroundResource(R.drawable.mystatus0);
        cadButton.setText("AVL");

        if (statusCode == 0) {
            cadButton.setBackgroundResource(R.drawable.mystatus0);
            cadButton.setText("AVL");
        }
        if (statusCode == 1) {
            cadButton.setBackgroundResource(R.drawable.mystatus1);
            cadButton.setText("BSY");
        }
        if (statusCode == 5) {
            cadButton.setBackgroundResource(R.drawable.mystatus0);
            cadButton.setText(!useSecondaryApi ? "ASN" : "ACC");
        }
        if (statusCode == 4) {
            cadButton.setBackgroundResource(R.drawable.mystatus3);
            cadButton.setText("RST");
        }
    }

    public static void bringToFront() {
        if (overlayAttached) {
            return;
        }
        if (launchBlocked) return;
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
        Context context = appContext.getApplicationContext();
        Intent button2 = new Intent(context, Main.class);
        button2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        button2.setAction(Intent.ACTION_MAIN);
        button2.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(button2);
    }

    public static void scheduleDialogDismiss(AlertDialog dialogToClose) {

        // The Handler uses the calling thread's Looper. The dialog is handed to DismissDialogTask
        // after 30 seconds.
        new Handler().postDelayed(new DismissDialogTask(dialogToClose), 30000);

    }

    /**
     * This replaces any existing file. The bytes use the platform default charset, and errors are
     * only printed.
     */
    public static void writeTextFile(String cl, String ts) {
        File file2 = new File(cl);
        FileOutputStream fos2;
        try {
            fos2 = new FileOutputStream(file2);
            fos2.write(ts.getBytes());
            fos2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void speak(String text) {
        if (!channelDebug) return;
        if (text == null || "".equals(text)) return;
        // QUEUE_FLUSH cuts off any utterance still playing.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * This uppercases the first letter after each whitespace and at the start, and leaves other
     * letters as they are. "1abc  de" becomes "1Abc  De", because a digit does not use up the
     * capital.
     */
    public static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s)) return s;
        char[] chars = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : chars) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    public static void resetFlags() {
        connFlag = false;
        defaultToastText = false;
        debugMode = false;
        hy380Flag = false;
        bn890Flag = false;
        meigKeyFlag = false;
        centerKeyMode = false;
        dmrAvailable = false;
    }

    /**
     * This zeroes the first 640 bytes (320 × 2), so silenceBuffer must hold at least that many.
     */
    public static void clearSilenceBuffer() {
        int p = 0;
        for (int i = 0; i < 320; ++i) {
            silenceBuffer[p++] = 0;
            silenceBuffer[p++] = 0;
        }
    }

    // 16-bit little-endian PCM sine tone, period of 3 samples.
    public static void buildHighTone() {
        // sineBuffer needs at least 950 entries. The second loop writes two bytes for each entry,
        // so toneBufferHigh needs twice its length.
        for (int i = 0; i < 950; ++i)
            sineBuffer[i] = Math.sin(2.0 * Math.PI * i / 3.0);

        int i = 0;
        for (double d : sineBuffer) {
            // The peak is 4500 of 32767. At i = 1, sin = 0.866 gives 3897 (0x0F39), written as
            // bytes 0x39, 0x0F.
            short val = (short) (d * 4500);
            toneBufferHigh[i++] = (byte) (val & 0x00FF);
            toneBufferHigh[i++] = (byte) ((val & 0xFF00) >>> 8);
        }
    }

    // 16-bit little-endian PCM sine tone, period of 9 samples.
    public static void buildLowTone() {
        for (int i = 0; i < 950; ++i)
            sineBuffer[i] = Math.sin(2.0 * Math.PI * i / (9.0));

        int i2 = 0;
        for (double d : sineBuffer) {
            // The peak is 2900, so this tone is quieter than the high one. toneBufferLow needs
            // twice sineBuffer's length.
            short val = (short) (d * 2900);
            toneBufferLow[i2++] = (byte) (val & 0x00FF);
            toneBufferLow[i2++] = (byte) ((val & 0xFF00) >>> 8);
        }
    }

    public static String deviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. Manufacturer "acme" with model "X1" gives "Acme X1", while
        // a model already starting with "acme" is used alone.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    public static synchronized int getSendStatus() {

        return sendStatusCode;

    }

    public static void updateGeoArea(boolean pause) {
        if (!geoEnabled) return;
        // An unchanged area longer than 3 characters forces pause on.
        if (currentArea.contentEquals(lastGeoArea) && currentArea.length() > 3) pause = true;
        lastGeoArea = "";
        // A coordinate of exactly 0 leaves lastGeoArea empty.
        if (latitude != 0 && longitude != 0)
            try {
                // The decimal separator follows the default locale. Latitude 51.47 and longitude
                // -0.12 give "51.5-0.1p@", or "51,5-0,1p@" where a comma is the separator.
                DecimalFormat format = new DecimalFormat("##.#");
                format.setRoundingMode(RoundingMode.HALF_EVEN);
                lastGeoArea = format.format(latitude) + format.format(longitude) + "p@";
                // Channel 27 is chosen only when paused and the current area differs from the
                // computed geo area.
                if (pause && !currentArea.contentEquals(lastGeoArea)) channelNumber = 27;
            } catch (Exception e) {
            }
    }

    public static void vibrate() {
        Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(80);
    }
}
