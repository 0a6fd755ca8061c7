package ro.ui.pttdroid;

import android.app.Activity;
import android.content.ComponentName;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Random;

import app.audio.KeyEventReceiver;
import app.dmr.DmrFunctions;
import app.bluetooth.rx.AudioRecorderThread;
import app.bluetooth.rx.BluetoothRxThread;
import app.bluetooth.rx.GpioSocket;
import app.bluetooth.rx.PrimaryServerProbe;
import app.bluetooth.rx.RadioState;
import app.bluetooth.rx.ServerConnector;
import app.bluetooth.rx.TerminalTask;
import app.bluetooth.rx.VoiceRecorder;
import sound.SoundPlayer;
import aacnet.eu.Broadnet.R;
import app.bluetooth.rx.BeepBurst;
import app.bluetooth.rx.BeepTask;
import app.bluetooth.rx.CompandTable;
import app.bluetooth.rx.DismissDialogTask;
import app.bluetooth.rx.HttpHelper;
import app.bluetooth.rx.SettingsSyncThread;
import app.bluetooth.rx.SilentPlayer;
import app.bluetooth.rx.UpdateChecker;
import app.bluetooth.rx.UserDefLoader;
import bluetooth.BluetoothHelper;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import events.EventHub;
import util.Helpers;
import org.json.JSONArray;
import org.json.JSONObject;
import rich.dmr.IDmrManager;
import ro.ui.pttdroid.codecs.Speex;
import ro.ui.pttdroid.mediabuttonreceiver.CHANNELDOWNReceiver;
import ro.ui.pttdroid.mediabuttonreceiver.CHANNELUPReceiver;
import ro.ui.pttdroid.mediabuttonreceiver.MediaButtonReceiver;
import ro.ui.pttdroid.mediabuttonreceiver.PTTDownReceiver105;
import ro.ui.pttdroid.mediabuttonreceiver.PTTUpReceiver103;
import ro.ui.pttdroid.mediabuttonreceiver.SOSUpReceiver;
import ro.ui.pttdroid.mediabuttonreceiver.funcdownreceiver;
import ro.ui.pttdroid.receiver.ConnectionChangeReceiver;
import ro.ui.pttdroid.settings.CommSettings;
import ro.ui.pttdroid.settings.AudioSettings;
import util.AppStateChecker;
import util.NetworkUtils;
import volume.VolumeHelper;

/**
 * Almost all state lives in public static fields, so worker threads, receivers and other
 * activities can set a flag or counter and leave the reaction to periodicCheck. A flag written
 * while a tick is running is handled on that tick only if its test comes after the write;
 * otherwise it waits for the next call.
 */
public class Main extends Activity implements View.OnTouchListener, EventHub.ConnectionListener {

	/** Runs the poll tick 50 ms after the most recent request; earlier pending requests are dropped. */
	public final class PollHandler extends Handler {
		/**
		 * Each call restarts the 50 ms wait. Calls that keep arriving less than 50 ms apart hold
		 * the tick off until they stop.
		 */
		public final void schedule() {
			// Dropping any queued tick first makes a burst of calls collapse into one. Three calls
			// 20 ms apart run periodicCheck once, 50 ms after the third, instead of three times.
			removeMessages(0);
			// The what code 0 must match the one removed above. Otherwise earlier requests would
			// stay queued alongside this one.
			sendMessageDelayed(obtainMessage(0), 50L);
		}

		/**
		 * Any message reaching this handler triggers a tick, and its what code and contents are
		 * ignored. It runs on the Looper thread the handler was bound to, not on the thread that
		 * called schedule.
		 */
		@Override
		public final void handleMessage(Message message) {
			Main.this.periodicCheck();
		}
	}

	public static String lastServerReply;
	public static TextView channelLabel;
	public static LinearLayout statusBar2;
	public static TextView talkgroupLabel;
	public static TextView signalLabel;
	/**
	 * Unlike altitude, this field has no initializer and stays null until it is assigned. Unboxing
	 * it before then throws NullPointerException.
	 */
	public static Double lastAltitude;
	public static BluetoothRxThread bluetoothRxThread;
	public static AudioRecorderThread audioRecorderThread;
	public static VoiceRecorder pttHandler;
	public static Button pttButton2;
	public static SoundPlayer soundPlayer;
	public static Button scanButton2;
	public static boolean soundEnabled = true;
	public static boolean vibrateEnabled = true;
	public static AudioManager sharedAudioManager;
	public static boolean transmitting;
	public static boolean receiving;
	public static boolean scanning;
	public static boolean muted;
	public static boolean connected;
	public static boolean registered;
	public static TextToSpeech textToSpeech;
	public static boolean ttsReady;
	/**
	 * Must be set before bluetooth_toggle or the menu path of cad runs, because both use it as
	 * their Context.
	 */
	public static Main instance;
	public static boolean screenLocked;
	public static int batteryLevel;
	public static int volumeLevel;
	public static PowerManager powerManager;
	public static PowerManager.WakeLock wakeLock;
	public static PowerManager.WakeLock screenWakeLock;
	public static ServerConnector serverConnector;
	public static GpioSocket gpioSocket;
	public static TextView statusLabel;
	public static boolean gpsEnabled;
	public static TextView clockLabel;
	public static String serverAddress;
	public static TextView userLabel;
	/**
	 * Because the field is final, the list contents can change but the list object itself can
	 * never be replaced.
	 */
	public static final ArrayList<String> allChannels = new ArrayList<>();
	public static boolean firstCreate = true;
	public static int retryCount = 0;
	public static int currentTalkgroup2 = 0;
	public static boolean emergencyActive = false;
	public static boolean emergencyAcknowledged = false;
	public static boolean callActive = false;
	public static boolean callPending = false;
	public static boolean privateCall = false;
	public static boolean groupCall = false;
	public static String callerId = "";
	public static boolean bluetoothConnected = false;
	public static int bluetoothState = 0;
	public static boolean headsetConnected = false;
	public static int micGain = 50;
	public static int signalLevel = 0;
	/**
	 * 0-based position used for cycling and scanning. channelRequest holds the 1-based channel.
	 */
	public static int channelIndex = 0;
	public static boolean loggedIn = false;
	public static boolean loginPending = false;
	public static boolean loginFailed = false;
	public static int loginAttempts = 0;
	public static boolean networkAvailable = false;
	public static boolean wifiConnected = false;
	public static boolean mobileConnected = false;
	public static boolean roaming = false;
	public static boolean airplaneMode = false;
	public static boolean phoneCallActive = false;
	public static boolean ringing = false;
	public static int phoneState = 0;
	public static String lastMessage = "";
	public static int messageCount = 0;
	/**
	 * The trailing space is part of the value. Removing it changes any text built from or matched
	 * against this prefix.
	 */
	public static String metaPrefix = "meta ";
	public static String metaText = "";
	public static String trackTitle = "";
	public static boolean recording = false;
	public static boolean playing = false;
	public static boolean playbackPaused = false;
	public static boolean speakerOn = false;
	public static int audioRoute = 0;
	public static String deviceId = "";
	public static boolean keepScreenOn = false;
	public static boolean darkTheme = false;
	public static boolean largeFont = false;
	public static boolean landscape = false;
	/**
	 * Static finals assigned in the static block rather than at declaration are not compile-time
	 * constants. Other classes read their values at run time instead of having them inlined.
	 */
	public static final boolean audioFocusRequired;
	public static boolean audioFocusHeld;
	public static boolean bluetoothScoOn;
	public static int scoRetries;
	public static String bluetoothAddress;
	public static boolean bluetoothPttDown;
	public static boolean bluetoothButtonHeld;
	public static boolean usbConnected;
	public static boolean usbPttDown;
	public static boolean externalPttDown;
	public static int maxVolume;
	public static final byte[] isBaseInit;
	public static final byte[] isBaseInit2;
	public static boolean gpioPttDown;
	public static boolean gpioInitialized;
	public static boolean ledOn;
	public static int ledColor;
	public static boolean beepsEnabled;
	public static boolean rogerBeep;
	public static boolean busyTone;
	public static long lastPttTime;
	public static boolean pttLocked;
	public static boolean pttAllowed;
	public static int pttTimeout;
	public static int pttTimer;
	public static boolean txTimeoutReached;
	public static int txMode;
	public static boolean duplexMode;
	public static boolean fullDuplex;
	public static boolean echoCancel;
	public static boolean noiseSuppress;
	public static boolean autoGain;
	public static boolean equalizerEnabled;
	public static boolean bassBoost;
	public static boolean loudSpeaker;
	public static boolean earpieceMode;
	public static int streamType;
	public static boolean monitorMode;
	public static boolean silentMode;
	public static String userName;
	public static boolean rememberLogin;
	public static String password;
	public static String accountId;
	public static String activeProfile;
	public static String previousProfile;
	public static boolean profileChanged;
	public static int profileIndex;
	public static boolean syncPending;
	public static int syncInterval;
	public static int syncCount;
	public static String primaryHost;
	public static String serverUrl;
	public static String portalUrl;
	public static String terminalApiUrl;
	public static final String fallbackHttpsUrl;
	public static final String fallbackHttpUrl;
	public static final String fallbackHttpsWwwUrl;
	public static final String fallbackHttpWwwUrl;
	public static String activeHttpsUrl;
	public static String activeHttpUrl;
	public static boolean useFallbackServer;
	public static String dialogTitle;
	public static String positiveButtonText;
	public static String negativeButtonText;
	public static String dialogMessage;
	public static String dialogInput;
	public static boolean dialogShowing;
	public static boolean alertShowing;
	public static final int maxAlerts;
	public static final String protocolVersion;
	public static boolean locationFixed;
	public static int satelliteCount;
	public static String locationProvider;
	public static Double latitude;
	public static Double longitude;
	public static Double altitude;
	public static boolean locationSent;
	public static String locationText;
	public static double speedMph;
	public static double bearing;
	public static boolean mapVisible;
	public static boolean mapLoaded;
	public static int mapZoom;
	public static int mapType;
	public static boolean followLocation;
	public static boolean showOtherUnits;
	public static boolean showOwnLocation;
	public static boolean trackingEnabled;
	public static boolean trackUploadPending;
	public static int trackPoints;
	public static boolean geofenceEnabled;
	public static int geofenceRadius;
	public static boolean sosPressed;
	public static boolean sosSent;
	public static boolean sosCancelled;
	public static boolean manDownEnabled;
	public static boolean manDownTriggered;
	public static boolean loneWorkerEnabled;
	public static boolean loneWorkerDue;
	public static int loneWorkerInterval;
	public static String sosMessage;
	public static boolean cameraAvailable;
	public static boolean torchOn;
	public static boolean videoStreaming;
	public static boolean photoPending;
	public static String lastPhotoName;
	public static String statusMessage;
	/**
	 * 0 to 6 are drawn as fixed CAD labels and 10 as "EMG". Any other value is looked up in
	 * statusCodeValues.
	 */
	public static int statusCode;
	public static String statusTime;
	public static String ownUnit;
	public static String unitName;
	public static boolean unitAssigned;
	public static int unitNumber;
	public static int fleetNumber;
	public static String fleetName;
	public static int groupId;
	public static boolean groupLocked;
	public static boolean groupChanged;
	public static String groupName;
	public static boolean groupListLoaded;
	public static String groupListJson;
	public static int groupCount;
	public static boolean scanListLoaded;
	public static boolean scanEnabled;
	public static boolean scanPaused;
	public static boolean scanHold;
	public static boolean scanResume;
	public static int defaultScanTarget;
	public static String scanListName;
	public static boolean priorityScan;
	public static boolean showChannelName;
	public static boolean showGroupName;
	public static boolean showCallerName;
	public static boolean showStatus;
	public static boolean showBattery;
	public static boolean showSignal;
	public static boolean showClock;
	public static boolean showMap;
	public static int screenWidth;
	public static int screenHeight;
	public static int screenDensity;
	public static String screenLayout;
	public static String themeName;
	public static boolean themeChanged;
	public static boolean autoRotate;
	public static boolean fullScreen;
	public static String wallpaperPath;
	public static Boolean wallpaperSet;
	public static String logoPath;
	public static int logoWidth;
	public static int logoHeight;
	public static String ringtoneName;
	public static int maxHeading;
	public static int heading;
	public static int headingOffset;
	public static boolean compassEnabled;
	public static boolean compassCalibrated;
	public static boolean accelerometerEnabled;
	public static int shakeCount;
	public static boolean shakeDetected;
	public static boolean proximityNear;
	public static boolean proximityEnabled;
	public static boolean lightSensorEnabled;
	public static String sensorStatus;
	public static String sensorName;
	public static boolean sensorsRegistered;
	public static boolean sensorsAvailable;
	public static int stepCount;
	public static int motionCount;
	public static boolean motionDetected;
	public static boolean stationary;
	public static boolean driving;
	public static boolean walking;
	public static boolean running;
	public static boolean fallDetected;
	public static int fallCount;
	public static int fallThreshold;
	public static int inactivitySeconds;
	public static final ArrayList<String> channelNames;
	public static final ArrayList<String> channelIds;
	public static final ArrayList<String> groupNames;
	public static final ArrayList<String> groupIds;
	public static final ArrayList<String> contactNames;
	public static final ArrayList<String> contactIds;
	public static final int[] audioLevels;
	public static boolean levelMeterEnabled;
	public static boolean levelMeterVisible;
	public static int peakLevel;
	public static int averageLevel;
	public static final ArrayList messageHistory;
	public static boolean historyLoaded;
	public static String historyText;
	public static boolean smsEnabled;
	public static boolean smsPending;
	public static boolean smsReceived;
	public static boolean smsSent;
	public static String smsSender;
	public static String smsBody;
	public static boolean notificationsEnabled;
	public static int[] notificationIds;
	public static boolean notificationShown;
	public static String notificationText;
	public static boolean updateSoon;
	public static boolean updateDownloading;
	public static boolean updateReady;
	public static boolean licenseValid;
	public static boolean licenseChecked;
	public static boolean licenseExpired;
	public static String licenseKey;
	public static final String homeCoord;
	public static final int ignorekey;
	public static int keyRepeatCount;
	public static long idleTimeoutMillis;
	public static long lastActivityTime;
	public static int idleSeconds;
	public static int awaySeconds;
	public static boolean idle;
	public static boolean away;
	public static boolean presenceEnabled;
	public static boolean doNotDisturb;
	public static String presenceText;
	public static int presenceInterval;
	public static String markerIcon;
	public static boolean markerVisible;
	public static boolean markerSelected;
	public static boolean markerLabels;
	public static String markerTitle;
	public static String markerSnippet;
	public static int markerCount;
	public static boolean webViewReady;
	public static boolean webViewLoading;
	public static boolean webViewError;
	public static boolean pageLoaded;
	public static boolean pageRefresh;
	public static int defaultZoom;
	public static String pageUrl;
	public static boolean pinRequired;
	public static String pinCode;
	public static boolean pinLockEnabled;
	public static final boolean[] keyStates;
	public static final boolean[] previousKeyStates;
	public static boolean keyboardVisible;
	public static String keyBuffer;
	public static boolean dialPadVisible;
	public static boolean dialing;
	public static boolean callConnected;
	public static int selectedIndex;
	public static int selectedTab;
	public static boolean menuOpen;
	public static Double sceneLat;
	public static Double sceneLon;
	public static Double sceneDistance;
	public static float locationAccuracy;
	public static int gpsInterval;
	public static boolean gpsRunning;
	public static boolean gpsPermissionGranted;
	public static int cellId;
	public static int areaCode;
	public static boolean cellChanged;
	public static int networkType;
	public static boolean dataEnabled;
	public static String operatorName;
	public static boolean simReady;
	public static int simState;
	public static boolean imeiRead;
	public static String imei;
	public static boolean permissionsGranted;
	public static boolean permissionsRequested;
	public static boolean storageGranted;
	public static boolean microphoneGranted;
	public static int permissionRequestCode;
	public static String appVersion;
	public static boolean versionChecked;
	public static int buildNumber;
	public static int lastVersionCode;
	public static boolean firstLaunch;
	public static boolean crashReported;
	public static int crashCount;
	public static boolean debugMode;
	public static boolean logToFile;
	public static boolean verboseLogging;
	public static boolean diagnosticsEnabled;
	public static int lastSignalDbm;
	public static int lastWifiDbm;
	public static final int statusFontSize;
	public static boolean buttonsConfigured;
	public static String firstButtonLabel;
	public static String secondButtonLabel;
	public static String thirdButtonLabel;
	public static String fourthButtonLabel;
	public static String fifthButtonLabel;
	public static String firstButtonAction;
	public static String secondButtonAction;
	public static String thirdButtonAction;
	public static String fourthButtonAction;
	public static String fifthButtonAction;
	public static String firstButtonUrl;
	public static String secondButtonUrl;
	public static String thirdButtonUrl;
	public static String fourthButtonUrl;
	public static String fifthButtonUrl;
	public static String menuTitle;
	public static String menuSubtitle;
	public static String menuFooter;
	public static final String buildTag;
	public static boolean buttonsLocked;
	public static boolean buttonsHidden;
	public static int buttonHeight;
	public static boolean buttonsResized;
	public static int buttonColumns;
	public static String buttonTheme;
	public static int buttonTextColor;
	public static int buttonBackgroundColor;
	public static boolean buttonSounds;
	public static int pressedButton;
	public static boolean longPressActive;
	public static final double[] audioSamples;
	public static int sampleCount;
	public static final byte[] internalAudio;
	public static final byte[] internalAudio2;
	public static final byte[] AndroidRXbuffer;
	public static String audioCodec2;
	public static String audioDevice;
	public static String audioFormat;
	public static int sampleRate;
	public static boolean encoderReady;
	public static boolean decoderReady;
	public static int frameSize;
	public static boolean jitterBufferEnabled;
	public static int jitterDelay;
	public static boolean vadEnabled;
	public static int vadThreshold;
	public static boolean squelchEnabled;
	public static int squelchLevel;
	public static boolean squelchOpen;
	public static boolean carrierDetected;
	public static String carrierName;
	public static boolean repeaterMode;
	public static String repeaterId;
	public static int fontSize;
	public static int lastKeyCode;
	public static boolean keyHandled;
	public static boolean keyLongPressed;
	public static int keyPressCount;
	public static int volumeUpCount;
	public static int volumeDownCount;
	public static boolean volumeKeysLocked;
	public static int txPackets;
	public static int rxPackets;
	public static int lostPackets;
	public static int latencyMillis;
	public static int codecMode;
	public static boolean serviceRunning;
	public static String currentState;
	public static String previousState;
	public static boolean stateChanged;
	public static boolean reconnectEnabled;
	public static int maxReconnectAttempts;
	public static String sessionId;
	public static int attemptCount;
	public static boolean heartbeatEnabled;
	public static int keepAliveCounter;
	public static boolean shuttingDown;
	public static boolean restartRequested;
	public ComponentName mediaButtonReceiver;
	public ImageView logoView;
	public TextView titleView;
	public TextView channelView;
	public TextView groupView;
	public TextView callerView;
	public TextView statusView;
	public TextView signalView;
	public TextView clockView;
	public TextView locationView;
	public TextView messageView;
	public TextView volumeView;
	public TextView versionView;
	public KeyEventReceiver keyEventReceiver;
	public CameraManager cameraManager;
	public List<Sensor> sensors;
	public String cameraId;
	public DmrFunctions dmrFunctions;
	public TelephonyManager telephonyManager;
	public Timer timer;
	public PrimaryServerProbe primaryServerProbe;
	public TerminalTask terminalTask;
	public int txFrequency = 458825000;
	public int rxFrequency = 458825000;
	public int channelNumber2 = 6;
	public int currentChannel = 0;
	public int timeSlot = 2;
	public int pollIntervalMillis = 1000;
	public int retryDelayMillis = 1000;
	public static int idleCounter = 0;
	public int channelCounter = 0;
	public int packetCount = 0;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread constructing Main, so
	 * poll ticks run on that thread. Each Main instance has its own handler, so schedule on one
	 * instance does not cancel ticks queued on another.
	 */
	public final PollHandler updateHandler1 = new PollHandler();
	public WebView webView4 = null;
	public WebView webView = null;
	public TerminalTask pendingTerminalTask = null;
	public byte keyDown;
	public byte keyAlt;
	public byte keyUp;
	public byte keySos;
	public String channelInfo;
	public boolean firstStart;
	public byte[] keyOnBytes;
	public String keyOn;
	public String keyOff;
	public String keyIdle;
	public final BatteryReceiver batteryReceiver;
	public boolean sensorsActive;
	public SensorManager sensorManager;
	public long lastSensorTime;

	static {
		// Each static final declared without an initializer must be assigned exactly once in this
		// block, or the class will not compile. The non-final fields set here are only starting
		// values and can be changed later.
		audioFocusRequired = true;
		audioFocusHeld = false;
		bluetoothScoOn = false;
		scoRetries = 0;
		bluetoothAddress = "";
		currentGroup = "";
		bluetoothPttDown = false;
		bluetoothButtonHeld = false;
		usbConnected = false;
		usbPttDown = false;
		externalPttDown = false;
		maxVolume = 9;
		// final fixes only the array reference. Because the field is public, any class can
		// overwrite the single element.
		isBaseInit = new byte[]{50};
		isBaseInit2 = new byte[]{49};
		gpioPttDown = false;
		gpioInitialized = false;
		ledOn = false;
		ledColor = 0;
		beepsEnabled = true;
		rogerBeep = false;
		busyTone = false;
		lastPttTime = 0L;
		pttLocked = false;
		pttAllowed = true;
		pttTimeout = 0;
		pttTimer = 0;
		txTimeoutReached = false;
		txMode = 1;
		duplexMode = false;
		fullDuplex = false;
		echoCancel = false;
		noiseSuppress = false;
		autoGain = false;
		equalizerEnabled = false;
		bassBoost = false;
		loudSpeaker = false;
		earpieceMode = false;
		streamType = 0;
		monitorMode = false;
		silentMode = false;
		userName = "";
		rememberLogin = false;
		password = "";
		accountId = "";
		activeProfile = "None";
		previousProfile = "None";
		profileChanged = false;
		profileIndex = 0;
		syncPending = false;
		syncInterval = 0;
		syncCount = 0;
		primaryHost = "primary.example";
		serverUrl = "secondary.example";
		portalUrl = "https://console.example";
		terminalApiUrl = "https://devices.example";
		// The handsets API (request_callback, message, ack, states) of serverBaseUrl is the portal's.
		serverBaseUrl = portalUrl;
		fallbackHttpsUrl = "https://fallback.example";
		fallbackHttpUrl = "http://fallback.example";
		fallbackHttpsWwwUrl = "https://www.fallback.example";
		fallbackHttpWwwUrl = "http://www.fallback.example";
		// The active URLs start out equal to the fallback ones but are not final. They can be
		// switched at run time while the fallback fields keep their values.
		activeHttpsUrl = "https://fallback.example";
		activeHttpUrl = "http://fallback.example";
		useFallbackServer = false;
		dialogTitle = "Title1";
		positiveButtonText = "OK";
		negativeButtonText = "CANCEL";
		dialogMessage = "";
		dialogInput = "";
		dialogShowing = false;
		alertShowing = false;
		maxAlerts = 5;
		protocolVersion = "7";
		locationFixed = false;
		satelliteCount = 0;
		locationProvider = "";
		// Autoboxing makes latitude, longitude, altitude, sceneLat, sceneLon and
		// sceneDistance all point at this one Double until each is reassigned. Compare these
		// fields with equals or after unboxing, not with ==.
		Double zero = 0.0;
		latitude = zero;
		longitude = zero;
		altitude = zero;
		locationSent = false;
		locationText = "";
		speedMph = 0.0;
		bearing = 0.0;
		mapVisible = false;
		mapLoaded = false;
		mapZoom = 0;
		mapType = 0;
		followLocation = false;
		showOtherUnits = false;
		showOwnLocation = true;
		trackingEnabled = false;
		trackUploadPending = false;
		trackPoints = 0;
		geofenceEnabled = false;
		geofenceRadius = 0;
		sosPressed = false;
		sosSent = false;
		sosCancelled = false;
		manDownEnabled = false;
		manDownTriggered = false;
		loneWorkerEnabled = false;
		loneWorkerDue = false;
		loneWorkerInterval = 0;
		sosMessage = "";
		cameraAvailable = false;
		torchOn = false;
		videoStreaming = false;
		photoPending = false;
		lastPhotoName = "";
		statusMessage = "No data yet";
		statusCode = 0;
		statusTime = "";
		ownUnit = "";
		destinationName = "";
		unitName = "";
		unitAssigned = false;
		unitNumber = 0;
		fleetNumber = 0;
		fleetName = "";
		groupId = 0;
		groupLocked = false;
		groupChanged = false;
		groupName = "";
		groupListLoaded = false;
		groupListJson = "";
		groupCount = 0;
		scanListLoaded = false;
		scanEnabled = false;
		scanPaused = false;
		scanHold = false;
		scanResume = true;
		defaultScanTarget = 3;
		scanListName = "";
		priorityScan = false;
		showChannelName = true;
		showGroupName = true;
		showCallerName = true;
		showStatus = true;
		showBattery = false;
		showSignal = false;
		showClock = false;
		showMap = false;
		screenWidth = 0;
		screenHeight = 0;
		screenDensity = 0;
		screenLayout = "";
		themeName = "";
		themeChanged = false;
		autoRotate = true;
		fullScreen = false;
		wallpaperPath = "";
		wallpaperSet = Boolean.FALSE;
		logoPath = "";
		logoWidth = 0;
		logoHeight = 0;
		ringtoneName = "";
		maxHeading = 360;
		heading = 0;
		headingOffset = 0;
		compassEnabled = true;
		compassCalibrated = false;
		accelerometerEnabled = false;
		shakeCount = 0;
		shakeDetected = false;
		proximityNear = false;
		proximityEnabled = false;
		lightSensorEnabled = false;
		sensorStatus = "";
		sensorName = "";
		sensorsRegistered = false;
		sensorsAvailable = true;
		stepCount = 0;
		motionCount = 0;
		motionDetected = false;
		stationary = false;
		driving = false;
		walking = false;
		running = false;
		fallDetected = false;
		fallCount = 0;
		fallThreshold = 3;
		inactivitySeconds = 0;
		channelNames = new ArrayList<>();
		channelIds = new ArrayList<>();
		groupNames = new ArrayList<>();
		groupIds = new ArrayList<>();
		contactNames = new ArrayList<>();
		contactIds = new ArrayList<>();
		statusLabels = new ArrayList<>();
		statusCodes = new ArrayList<>();
		cadList = new ArrayList<>();
		// This array has 80 entries, indexes 0 to 79, all starting at 0.
		audioLevels = new int[80];
		statusCodeValues = new int[80];
		levelMeterEnabled = true;
		levelMeterVisible = false;
		peakLevel = 0;
		averageLevel = 0;
		messageHistory = new ArrayList<>();
		historyLoaded = false;
		historyText = "";
		smsEnabled = false;
		smsPending = false;
		smsReceived = false;
		smsSent = false;
		smsSender = "";
		smsBody = "";
		notificationsEnabled = true;
		// This starts null rather than as an empty array. Any read must check for null before
		// taking its length or indexing it.
		notificationIds = null;
		notificationShown = false;
		notificationText = "";
		updateSoon = false;
		updateDownloading = false;
		updateReady = false;
		licenseValid = false;
		licenseChecked = false;
		licenseExpired = false;
		licenseKey = "";
		homeCoord = "0";
		ignorekey = 67;
		ignoredKey = 67;
		channelKeysEnabled = true;
		keyRepeatCount = 0;
		// 600000 ms is 10 minutes.
		idleTimeoutMillis = 600000L;
		lastActivityTime = 0L;
		idleSeconds = 0;
		awaySeconds = 0;
		idle = false;
		away = false;
		presenceEnabled = true;
		doNotDisturb = false;
		presenceText = "";
		presenceInterval = 30;
		markerIcon = "arrow1.png";
		markerVisible = false;
		markerSelected = false;
		markerLabels = true;
		markerTitle = "";
		markerSnippet = "";
		markerCount = 0;
		webViewReady = false;
		webViewLoading = false;
		webViewError = false;
		pageLoaded = false;
		pageRefresh = false;
		defaultZoom = 13;
		pageUrl = "";
		pinRequired = false;
		pinCode = "0000";
		pinLockEnabled = true;
		// Both key-state arrays have 20 entries, indexes 0 to 19, all starting false.
		keyStates = new boolean[20];
		previousKeyStates = new boolean[20];
		scanFlags = new boolean[20];
		linkFlags = new boolean[20];
		keyboardVisible = false;
		keyBuffer = "";
		dialPadVisible = false;
		dialing = false;
		callConnected = false;
		// This starts at -1, which is not a valid list index, so readers must check it before
		// indexing.
		selectedIndex = -1;
		selectedTab = 0;
		menuOpen = false;
		sceneLat = zero;
		sceneLon = zero;
		sceneDistance = zero;
		locationAccuracy = 0.0F;
		gpsInterval = 0;
		gpsRunning = false;
		gpsPermissionGranted = false;
		cellId = 0;
		areaCode = 0;
		cellChanged = false;
		networkType = 0;
		dataEnabled = false;
		operatorName = "";
		simReady = false;
		simState = 0;
		imeiRead = false;
		imei = "";
		permissionsGranted = false;
		permissionsRequested = false;
		storageGranted = false;
		microphoneGranted = false;
		permissionRequestCode = 0;
		appVersion = "";
		versionChecked = false;
		buildNumber = 0;
		// This starts at -1 while buildNumber starts at 0, so the two differ until one of them is
		// assigned.
		lastVersionCode = -1;
		firstLaunch = false;
		crashReported = false;
		crashCount = 0;
		debugMode = false;
		logToFile = false;
		verboseLogging = false;
		diagnosticsEnabled = false;
		lastSignalDbm = -99;
		lastWifiDbm = -99;
		statusFontSize = 17;
		buttonsConfigured = false;
		firstButtonLabel = "Grid1";
		secondButtonLabel = "Grid2";
		thirdButtonLabel = "Grid3";
		fourthButtonLabel = "Grid4";
		fifthButtonLabel = "Grid5";
		firstButtonAction = "";
		secondButtonAction = "";
		thirdButtonAction = "";
		fourthButtonAction = "";
		fifthButtonAction = "";
		firstButtonUrl = "";
		secondButtonUrl = "";
		thirdButtonUrl = "";
		fourthButtonUrl = "";
		fifthButtonUrl = "";
		menuTitle = "";
		menuSubtitle = "";
		menuFooter = "";
		buildTag = "";
		buttonsLocked = false;
		buttonsHidden = false;
		buttonHeight = 70;
		buttonsResized = false;
		buttonColumns = 0;
		buttonTheme = "";
		buttonTextColor = 0;
		buttonBackgroundColor = 0;
		buttonSounds = true;
		pressedButton = 0;
		longPressActive = false;
		// Array lengths here are fixed when the class loads: 950 doubles, 1900 bytes for each
		// internal buffer and 642 bytes for AndroidRXbuffer. The fields are final, so only the
		// contents can change, never the sizes.
		audioSamples = new double[950];
		sampleCount = 0;
		internalAudio = new byte[1900];
		internalAudio2 = new byte[1900];
		AndroidRXbuffer = new byte[642];
		sineBuffer = new double[950];
		toneBufferLow = new byte[1900];
		toneBufferHigh = new byte[1900];
		silenceBuffer = new byte[642];
		// the bytes the constructor gives onBytes and offBytes
		keyBytes = new byte[]{49};
		keyOffBytes = new byte[]{48};
		audioCodec2 = "";
		audioDevice = "";
		audioFormat = "";
		sampleRate = 0;
		encoderReady = false;
		decoderReady = false;
		frameSize = 0;
		jitterBufferEnabled = true;
		jitterDelay = 0;
		vadEnabled = true;
		vadThreshold = 140;
		squelchEnabled = true;
		squelchLevel = 60;
		squelchOpen = false;
		carrierDetected = false;
		carrierName = "";
		repeaterMode = false;
		repeaterId = "";
		fontSize = 18;
		lastKeyCode = -1;
		keyHandled = false;
		keyLongPressed = false;
		keyPressCount = 0;
		volumeUpCount = 0;
		volumeDownCount = 0;
		volumeKeysLocked = false;
		txPackets = 0;
		rxPackets = 0;
		lostPackets = 0;
		latencyMillis = 0;
		codecMode = 1;
		serviceRunning = false;
		currentState = "Startup";
		previousState = "Startup";
		stateChanged = false;
		reconnectEnabled = true;
		reconnectDelay = 60;
		maxReconnectAttempts = 100;
		sessionId = "";
		attemptCount = 0;
		heartbeatEnabled = true;
		keepAliveCounter = 0;
		shuttingDown = false;
		new Handler();
		restartRequested = false;
	}


    public static TextView cadButton;
    public static boolean defaultModel = true;
    public static AudioManager audioManager2;
    public static boolean hy380Flag;
    public static boolean bn890Flag;
    public static boolean tx1Enabled;
    public static boolean meigKeyFlag;
    public static boolean centerKeyMode;
    public static Main appContext;
    public static ServerConnector connection;
    /**
     * doPtt moves this from 10 to 11. No other value is acted on in this class.
     */
    public static int pttState = 0;
    public static boolean launchBlocked = false;
    public static boolean sepuraMode = false;
    public static boolean useSecondaryApi = false;
    public static boolean clLoggedIn = false;
    public static boolean notifyEnabled = false;
    public static boolean buttonConfEnabled = false;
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
    public static String lastGeoArea = "";
    public static boolean pttInProgress;
    public static int p2pDelayMs;
    public static String pendingP2PText;
    public static boolean channelDebug;
    public static String pendingMessage = "";
    public static int channelRequest;
    /**
     * Any value above 2 blocks new callback requests. A success sets 10 and a network failure sets
     * 6.
     */
    public static int callbackRequested;
    public static String returnNote;
    public static int pendingCount;
    public static String currentArea = "";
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
    public static int radioState;
    public static boolean pttActive;
    public static String displayStatus;
    public static int sendStatusCode;
    public ComponentName componentName;
    public TextView pttButton;
    public TextView infoLabel;
    public TextView fourthButton;
    public TextView areaLabel;
    public KeyEventReceiver meigKeyReceiver;
    public PrimaryServerProbe pttSender;
    public int mode = 2;
    public int timeoutMs = 1000;
    public int delayMs = 1000;
    public WebView popupWebView = null;
    public TerminalTask pendingWorker = null;
    public final byte keyByte;
    public final byte keyCodeA;
    public final byte codeB;
    public final byte codeC;
    public String statusString;
    public final byte[] onBytes;
    public final byte[] offBytes;
    public final String redLedPath;
    public final String greenLedPath;
    public final String blueLedPath;
    public final BatteryReceiver statusUpdater;
    public static boolean stillDetected;
    public long dropTime;
    public final SensorEventListener sensorListener;

    public final void doPtt() {

        // The read is synchronized with setSendState, so a press while already sending does
        // nothing.
        if (getSendStatus() == 1) return; // already sending
        Log.v("BTRX", "do_ptton");

        if (pttState == 10) {
            pttState = 11;

            if (alternateKeyMode || tx1Enabled) pttHandler.stopRecording();
        }
        if (alternateKeyMode) screenWakeLock.acquire(30000);

        // Channel busy: pressing three times sends a break-in request.
        if (radioState == 2) {
            if (bkPressCount == 0)
                Helpers.showToast(this, "BUSY... AGAIN FOR BREAK IN", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            // Only the exact third press sends the break-in. bkPressCount is not reset here, so a
            // fourth press only increments it.
            if (++bkPressCount == 3) {
                ServerConnector.sendMessage("PvTm x3@@\r\n");
                Helpers.showToast(appContext, "BK IN - Send!!", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            }
            // While the channel is busy, every press returns here, sent or not.
            return;
        }

        Log.v("BTRX", "doptton");

        if (!AudioRecorderThread.micInput) {

            Intent intent = new Intent(this, Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            screenWakeLock.acquire(1);

            IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            // The SCO state broadcast is sticky, so registerReceiver returns the last SCO state
            // intent. It returns null if that state has never been broadcast.
            Intent scoStateIntent = registerReceiver(scoStateReceiver, filter);
            if (scoStateIntent == null) {
                Log.e("BTRX", "Failed to register bluetooth sc1o receiver...");
                return;
            } else Log.e("BTRX", "Reg bluetooth sc1o receiver...");

            int scoState = scoStateIntent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

            // SCO is only requested here, and this call returns without transmitting.
            if (scoState != AudioManager.SCO_AUDIO_STATE_CONNECTED) { // No bt mic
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
            if (ServerConnector.connectState > 0 || commChannel == null || !channelReady || pendingCount > 0) {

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
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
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
        if (p2pActive) {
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
            Helpers.sendLine(builder, tail, "\r\n");
            returnNote = "";

            p2pActive = false;
            hasPendingReturn = false;
            p2pDelayMs = 4000;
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
        if (p2pActive) {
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
            Helpers.sendLine(builder, tail, "\r\n");
            returnNote = "";
            p2pActive = false;
            hasPendingReturn = false;
            refreshCadButton();
            p2pDelayMs = 4000;
            return;
        }
        // The scanning check comes after the return branch, so P2P can still be ended while
        // scanning.
        if (scanning) return;
        hasPendingReturn = true;
        p2pActive = true;

        // Two-digit code for the private p2p area.
        int p2pCode = new Random().nextInt(89) + 10;
        pendingP2PCode = BluetoothRxThread.currentUser.substring(0, 2) + p2pCode + "p@\r\n";
        Helpers.sendLine(new StringBuilder(".area *").append(BluetoothRxThread.currentUser.substring(0, 2)).append(p2pCode).append("p@\r\n.summon "), BluetoothRxThread.currentUser, "\r\n");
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
        statusString = "";
        scanOn = false;
        // 49 and 48 are the ASCII digits '1' and '0', the text form that sysfs nodes read.
        onBytes = new byte[]{49};
        offBytes = new byte[]{48};
        // sysfs nodes of the status LEDs
        redLedPath = "/sys/class/leds/red/brightness";
        greenLedPath = "/sys/class/leds/green/brightness";
        blueLedPath = "/sys/class/leds/blue/brightness";
        greenLedFile = greenLedPath;
        redLedFile = redLedPath;
        blueLedFile = blueLedPath;
        statusUpdater = new BatteryReceiver();
        batteryReceiver = new BatteryReceiver();
        stillDetected = false;
        sensorManager = null;
        dropTime = 0L;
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
                        dropTime = System.currentTimeMillis();
                        if (y > 8.0F) {
                            stillDetected = false;
                            Log.d("BTRX", "NO Still detected!!!! " + magnitude);
                        }
                    }
                } else if (magnitude > 9.99F || y > 4.7F) {
                    dropTime = System.currentTimeMillis();
                    if (y > 8.0F) {
                        stillDetected = false;
                    }
                }
            }
        };
    }

    public static void startStream(Context context, String extra) {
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

    public static void setRelay(boolean on) {
        String irLedFilePath = "/sys/bus/platform/drivers/chr_switch/infrared_led";

        try {
            // The sysfs node opens in write mode and replaces its value. Failures are only logged.
            FileOutputStream irLedOut = new FileOutputStream(irLedFilePath);

            if (on) {
                irLedOut.write(keyBytes);
            } else {
                irLedOut.write(keyOffBytes);
            }
            irLedOut.close();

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

    public static void processOutbox() {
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
     * This is synchronized on the class together with getSendStatus. It changes statusBar, so it
     * must run on the thread that created that view.
     */
    public static synchronized void setSendState(int sendState) {
        switch (sendState) {
            case 2: //busy
                displayStatus = "";
                statusBar.setBackgroundColor(Color.rgb(0, 0, 90));
                radioState = 2;
                sendStatusCode = 2;
                break;
            case 1://sending
                radioState = 1;
                sendStatusCode = 1;
                displayStatus = "Sending";
                statusBar.setBackgroundColor(Color.rgb(200, 0, 0));
                Broadnet.beepCount = CommSettings.boopCount;
                Broadnet.beepTimer = 0;
                break;
            case 0://receiving
                radioState = 0;
                sendStatusCode = 0;
                // The channel is free: a new busy spell counts break-in presses from 0.
                bkPressCount = 0;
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

                statusBar.setBackgroundColor(Color.rgb(0, 0, 90));
                break;
        }
    }

    public static void refreshCadButton() {
        if (p2pActive) {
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
        Intent mainIntent = new Intent(context, Main.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(mainIntent);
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
    public static void writeTextFile(String path, String text) {
        File file = new File(path);
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes());
            out.close();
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
        defaultModel = false;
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

    public static void sendPosition(boolean pause) {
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
                directAddress = lastGeoArea = format.format(latitude) + format.format(longitude) + "p@";
                // Channel 27 is chosen only when paused and the current area differs from the
                // computed geo area.
                if (pause && !currentArea.contentEquals(lastGeoArea)) channelRequest = 27;
            } catch (Exception e) {
            }
    }

    public static void vibrate() {
        Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(80);
    }


	public static AudioRecorderThread controller;
	public static boolean reloaded;
	public static String lastStatus;
	public static boolean restartPending;
	public int zoneIndex = 0;
	public int counter = 0;

	public final void showToast(final String header, String msg) {
		try {
			LayoutInflater inflater = getLayoutInflater();
			final View layout = inflater.inflate(R.layout.customtoast,
					(ViewGroup) findViewById(R.id.custom_toast_lay));
			TextView txvw = (TextView) layout.findViewById(R.id.txtvw);
			try {
				// 22sp applies only when defaultModel is false; otherwise the layout's size
				// stays.
				if (!defaultModel) {
					txvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				}
			} catch (Exception ex) {

			}
			txvw.setText(header + ":" + "\r\n" + msg + "\r\n");
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
			toast.setDuration(Toast.LENGTH_LONG);
			// adjust transparency
			layout.setAlpha(0.9f);
			toast.setView(layout);
			toast.show();
		} catch (Exception ex) {
			Log.e("BTRX", "Toast ex");
		}
	}

	public final class CrashHandler implements
			java.lang.Thread.UncaughtExceptionHandler {

		@Override
		public final void uncaughtException(Thread thread, Throwable error) {
			// A null or unheld lock lands in the empty catch, so the crash path continues.
			try {
				// force release of wakelock if needed
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
			} catch (Exception ex) {
			}

			// force termination of all threads
			AudioRecorderThread recorder = controller;
			recorder.recording = false;
			recorder.paused = true;

			// need to synchronize an object
			synchronized (recorder) {
				recorder.sendEot();
				recorder.paused = true;

				// send a notify
				recorder.notify();
			}

			try {
				Thread.sleep(500);
			} catch (java.lang.InterruptedException e1) {
				e1.printStackTrace();
			}

			Intent startIntent = new Intent(
					"ro.ui.pttdroid.FOREGROUND");
			startIntent.setClass(Main.this, Broadnet.class);

			// schedule a restart of the main activity
			Intent aIntent = new Intent(instance, Main.class);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 129456, so
			// repeated crashes leave only one restart scheduled.
			PendingIntent pendingI = PendingIntent.getActivity(instance, 129456, aIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) instance
					.getSystemService(Context.ALARM_SERVICE);
			// RTC uses wall-clock time and does not wake a sleeping device; the restart fires
			// about 6.5 s after the crash, once the process is gone.
			am.set(AlarmManager.RTC,
					System.currentTimeMillis() + 6500L, pendingI);

			Broadnet._OLD_loaded = false;
			Broadnet.killRequested = true;
			RadioState.active = false;
			restartPending = false;
			restartPending = false;
			Main.commChannel.running = false;

			try {
				Main.this.stopService(startIntent);
			} catch (Exception e) {
			}
			try {
				Thread.sleep(800);
			} catch (java.lang.InterruptedException e1) {
				e1.printStackTrace();
			}

			try {
				// killProcess normally does not return; the sleep and System.exit below run only
				// if it did not end the process.
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception ex) {
				// killing the app has failed - try a system exit
			}
			try {
				Thread.sleep(500);
			} catch (java.lang.InterruptedException e) {
				e.printStackTrace();
			}
			System.exit(0);
		}
	}

	// Resources

	public static LinearLayout videoLayout;
	public static Button firstUserButton;
	public static Button secondUserButton;

	public static boolean isActive = true;

	public static boolean qqtMode = true;

	public static AudioManager audioManager;
	public static boolean buttonsEnabled;
	public static boolean fileSaveEnabled;
	public static ServerConnector commChannel;
	public static RadioState radioHelper;

	public static boolean busyLock = false;

	public static boolean inEmergencyMode = false;

	public static boolean inSosMode = false;
	public static boolean lte880Flag = false;
	public static boolean inPttLockMode = false;
	/**
	 * Prefix for the position data sent when a stream stops. It is reset to this value after each
	 * send.
	 */
	public static String streamMeta = "meta ";
	public static boolean frontCameraAvailable;
	public static boolean lockTogglePending;
	public static boolean dmrReady;
	public static boolean dmrFallbackOff;
	public static boolean fallbackFlag;
	public static boolean commSettingsFlag;
	public static String lastCommand;
	public static boolean screenOn;
	public static boolean mdtradioFlag;
	public static boolean secondUserFlag;
	public static boolean keyPressed;
	public static boolean cameraGranted;
	public static boolean audioGranted;
	public static boolean locationGranted;
	public static boolean phoneStateGranted;
	public static boolean cameraRequested;
	public static String errorLog;
	public static boolean initDone;
	public static boolean medicadFlag;
	public static boolean timeoutSet;
	public static int timeoutSeconds;
	public static final boolean[] scanFlags;
	public static final boolean[] linkFlags;
	public static boolean servicesStarted;
	public static String savedText;
	public static String urlBuffer;
	public static int pttCounter;
	public static boolean channelReady;
	public static int initCount;
	public TextView chatButton;
	public static IDmrManager dmrService;
	public BroadcastReceiver scoStateReceiver;
	public PrimaryServerProbe channelState;
	public GpioSocket gpioControl;
	public WebView fallbackWebView = null;

	public final class BrowserLinkClient extends WebViewClient {
		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The link is loaded in this same view only while the app is in the foreground.
			if (AppStateChecker.isInForeground(Main.appContext)) {   //avoid clicks in background apps
				view.loadUrl(url);
			}

			// Always returns true, so the WebView never navigates by itself. Links in the
			// background are dropped.
			return true;
		}
	}

	/** The key receivers of onCreate take other apps' broadcasts: from targetSdk 34 that must be said, or registering throws. */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
	}

	/**
	 * Called when activity created, loads configuration, creates graphics, etc.
	 *
	 * {@inheritDoc}
	 */
	@Override
	@SuppressLint("SourceLockedOrientationActivity")
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//
		// Start broadnet on boot request
		//

		try {
			ComponentName bootReceiver = new ComponentName(getApplication().getPackageName(), MyStartupIntentReceiver.class.getName());
			// The boot receiver is enabled if it is not already. DONT_KILL_APP keeps the running
			// process alive while the setting changes.
			if (getPackageManager().getComponentEnabledSetting(bootReceiver) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				getPackageManager().setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			}
		} catch (Exception ex) {
			Log.e("BTRX", "Ex:Startup req boot");
		}


		streamMeta = "meta Bodycam started\r\n";



		String modelName="";
		try {
			// Takes at most the first 30 characters of the model name. substring throws when the
			// name is shorter than 30, so the catch retries with the full name. If both calls
			// fail, modelName stays empty and every model check below is skipped.
			modelName = deviceModel().substring(0, 30);
		} catch (Exception ex) {
			Log.e("BTRX", "***UNKNOWN device name");
			try {
				modelName = deviceModel();
			} catch (Exception ex2) {
				Log.e("BTRX", "***UNKNOWN device Exeption");
			}
		}

		// These checks are independent ifs, not else-ifs, so a name can match several of them and
		// a later match overwrites flags set by an earlier one.
		if(modelName.length()>2) {
			if (modelName.contains("VP880"))
			{
				resetFlags();
				isActive = true;
				qqtMode = true;
				bn890Flag = true;
				Log.e("BTRX", "***BN890 device");
			}
			if (modelName.contains("890"))
			{
				resetFlags();
				isActive = true;
				qqtMode = true;
				bn890Flag = true;
				Log.e("BTRX", "***BN890 device");
			}
			if (modelName.equals("Simware LTE880"))
			{
				lte880Flag = true;
			}


			if(modelName.equals("TELOX_CP680") )
				alternateKeyMode=true;

			if(modelName.equals("BIXIN SC08") )
			{
				resetFlags();
				buttonsEnabled=true;
				Log.e("BTRX", "***CAD device");

			}

			if(modelName.equals("Hytera PDC550") )
			{
				resetFlags();
				meigKeyFlag = true;
				Log.e("BTRX", "***550 device");
			}


			if(modelName.contains("TE100P") )
			{
				resetFlags();
				inPttLockMode=true;
				isActive = true;
				inEmergencyMode = true;
				Log.e("BTRX", "***TE100p device");
			}
			if(modelName.contains("TE590"))
			{
				resetFlags();
				ledBroadcastMode=true;
				busyLock = true;
				Log.e("BTRX", "***TE590 device");
			}



			if(modelName.equals("TELOX_TE320"))
			{
				resetFlags();
				isActive=true;
				inCall=true;
				Log.e("BTRX", "***TE320 device");

			}
			// One of the few matches that clears isActive. That changes which layout is chosen
			// further down.
			if(modelName.equals("RYD E288"))
			{
				resetFlags();
				isActive=false;
				centerKeyMode = true;
				Log.e("BTRX", "***RYD E288 device");
			}

			if(modelName.equals("IRC380") )
			{    resetFlags();
				Log.e("BTRX", "***IRC380 device");
			}

			if(modelName.contains("BN895"))
			{
				resetFlags();
				isActive=true;
				inCall=true;
				Log.e("BTRX", "***BN895 device");
			}
			if(modelName.equals("Hytera PNC380") )
			{
				resetFlags();
				isActive=true;
				inEmergencyMode = true;
				hy380Flag = true;

				Log.e("BTRX", "***PNC380 device");
			}
			if(modelName.contains("PNC 370") )
			{
				resetFlags();
				isActive=true;
				inSosMode = true;
				Log.e("BTRX", "***PNC370 device");
			}
			if(modelName.equals("T28") )
			{
				resetFlags();
				fileSaveEnabled=true;
				Log.e("BTRX", "***T28 device");
			}

			Log.e("BTRX", "***Device - "+modelName);
		}



try {
	// Starts out true so the catch below is the only thing that marks the service as absent.
	// getSystemService returns null for an unknown name, and the getClass call then throws.
	dmrAvailable=true;

	dmrService = (IDmrManager) getSystemService("dmrservice");  // get the DMR system service

	dmrService.getClass();   // fails when the service is missing
	DmrFunctions.getMode2();

	dmrService.getClass();
	DmrFunctions.getMode2();


	dmrReady=true;
	dmrMode=true;
	dmrFallbackOff=false;
}
catch(Exception dmrEx)
{
	dmrAvailable=false;
	Log.v("BTRX", "No DMR");
}





		if(dmrAvailable) {
			try {
				frontCameraAvailable = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
				cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
				// Throws when the device reports no cameras. The catch only resets
				// frontCameraAvailable, so cameraId stays null.
				cameraId = cameraManager.getCameraIdList()[0];
			}
			catch (Exception e) {
				frontCameraAvailable = false;
			}
		}



		frontCameraAvailable=false;




		/*** Loading and setting up of settings ***/

		if (CommSettings.orientation) {

			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}




		Log.v("BTRX", "Device: "+deviceModel());




		try {



			// All listed permissions are requested together, under request code 1, but only when
			// the camera permission is missing.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				cameraRequested = true;
				// Permission is not granted
				ActivityCompat.requestPermissions(this,
						new String[]{
								Manifest.permission.CAMERA,
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.BLUETOOTH_SCAN,
								Manifest.permission.BLUETOOTH_CONNECT,
								Manifest.permission.RECORD_AUDIO,
								Manifest.permission.READ_PHONE_STATE,
						},
						1);
			}
		}
		catch (Exception ex)
		{
		}

		CompandTable.buildTable();


		// Receive network broadcasts.

		try {

			// One try covers every registration. If any call throws, all the receivers after it
			// are left unregistered. The number passed to KeyEventReceiver tells the receivers
			// apart.
			ContextCompat.registerReceiver(this, new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_EXPORTED);
			ContextCompat.registerReceiver(this, new app.receivers.ClearTimestampReceiver(), new IntentFilter("android.intent.action.SPK.up"), ContextCompat.RECEIVER_EXPORTED);
			ContextCompat.registerReceiver(this, new app.receivers.TimestampReceiver(), new IntentFilter("android.intent.action.SPK.down"), ContextCompat.RECEIVER_EXPORTED);
			ContextCompat.registerReceiver(this, new app.receivers.KeyEventReceiver(4), new IntentFilter("android.intent.action.KNOB_PRESS.up"), ContextCompat.RECEIVER_EXPORTED);
			ContextCompat.registerReceiver(this, new app.receivers.KeyEventReceiver(5), new IntentFilter("com.key.broadcast"), ContextCompat.RECEIVER_EXPORTED);
			registerReceiver(new app.receivers.KeyEventReceiver(3), new IntentFilter("android.intent.action.KNOB_PRESS.down"));
			registerReceiver(new app.receivers.KeyEventReceiver(2), new IntentFilter("android.intent.action.EXT_PTT.up"));
			registerReceiver(new app.receivers.KeyEventReceiver(0), new IntentFilter("android.intent.action.EXT_PTT.down"));
			registerReceiver(new app.receivers.KeyEventReceiver(1), new IntentFilter("android.intent.action.EXT_P1.up"));
			registerReceiver(new app.receivers.SetFnPressedReceiver(), new IntentFilter("com.dfl.a9.camdown"));
			registerReceiver(new app.receivers.SetAtSceneReceiver(), new IntentFilter("com.dfl.a9.camup"));
			registerReceiver(new app.receivers.PowerWakeReceiver(), new IntentFilter("android.intent.action.SOS.down"));
			registerReceiver(new SOSUpReceiver(), new IntentFilter("android.intent.action.SOS.up"));
			registerReceiver(new app.receivers.KeyEventReceiver(6), new IntentFilter("com.dfl.knob"));
			registerReceiver(new PTTDownReceiver105(), new IntentFilter("android.intent.action.PTT.down"));
			registerReceiver(new PTTUpReceiver103(), new IntentFilter("android.intent.action.PTT.up"));
			registerReceiver(new app.receivers.WakeReceiverTwo(), new IntentFilter("android.intent.action.Channel.down"));
			registerReceiver(new app.receivers.WakeReceiverOne(), new IntentFilter("android.intent.action.Channel.up"));
			registerReceiver(new CHANNELDOWNReceiver(), new IntentFilter("android.intent.action.CHANNELDOWN"));
			registerReceiver(new CHANNELUPReceiver(), new IntentFilter("android.intent.action.CHANNELUP"));
			registerReceiver(new funcdownreceiver(), new IntentFilter("android.intent.action.FUN.longpress"));
			registerReceiver(new app.receivers.KeyEventReceiver(9), new IntentFilter("android.intent.action.MODULE_STATE"));
			registerReceiver(new app.receivers.KeyEventReceiver(7), new IntentFilter("com.motorolasolutions.intent.action.ACTION_PTT_BUTTON_DOWN"));
			registerReceiver(new app.receivers.KeyEventReceiver(8), new IntentFilter("com.motorolasolutions.intent.action.ACTION_PTT_BUTTON_UP"));
			registerReceiver(new app.receivers.PowerWakeReceiver(), new IntentFilter("com.kodiak.intent.action.KEYCODE_SOS"));
			registerReceiver(new app.receivers.ToggleReceiver(), new IntentFilter("com.android.extKey.Telephone.longpress"));


			registerReceiver(new CHANNELDOWNReceiver(), new IntentFilter("com.motorolasolutions.intent.action.ACTION_BUTTON_PREVIOUS_RELEASE"));


		} catch (Exception e) {
			Log.v("BTRX", "COM RECEIVER EXCEPTION");

		}

		Log.v("BTRX", "COM RECEIVERS DONE");

		// Reacts to Bluetooth SCO state changes. It acts only when SCO audio is connected and
		// getSendStatus() is not 1, and it starts a transmission only if none is in progress.
		scoStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {


				int scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
						-1);
				if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED && getSendStatus() != 1) //if bt connected and ptt not active
				{

					Log.e("BTRX", "BLUETOOTH REC ACTIVATE PTT");




					// Routes audio to the Bluetooth headset in call mode before the transmission
					// is set up.
					audioManager.setBluetoothScoOn(true);
					audioManager.setMode(AudioManager.MODE_IN_CALL);


					pttCounter = 0;

					if (!pttInProgress) {


						pttInProgress = true;



						// With no users in the area, or an area name containing "Rxonly", it plays
						// the error sound and returns. The one exception is a broadcast address
						// containing the literal below. In that case pttInProgress stays true.
						if ((BluetoothRxThread.userLines < 1) || currentArea.contains("Rxonly")) {

							showToast("Error", "No users in area: Not sending!");
							soundPlayer.play(R.raw.error);

							if (!CommSettings.broadcastAddress.contains("Graemehid"))
								return;

						}



						// Reinitialises only when the link is not connected (connectState <= 0), a
						// channel object exists and is ready, and nothing is pending. Otherwise it
						// only plays the error sound.
						if (ServerConnector.connectState <= 0 && commChannel != null && channelReady && pendingCount <= 0) {


							// The startup code writes crashed=true on every first create. The
							// first successful transmission clears it here, so a process that dies
							// before that point is reported as crashed on the next start.
							if (CommSettings.crashed) {
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean("crashed", false);
								editor.apply();
								errorLog += "***App crashed and recovered<br/>";
								errorLog += "***Not active until ptt or rx<br/>";
								CommSettings.crashed = false;
							}


							// The reinitialisation runs 80 ms later on the main thread, not inside
							// onReceive.
							new Handler().postDelayed(new ReinitRunnable(), 80L);
						} else {
							soundPlayer.play(R.raw.error);
						}


					}


				}

			}
		};




		if (meigKeyFlag) {
			try {

				Intent intent = new Intent();
				intent.putExtra("packageName", "com.meigsmart.meigkeyaccessibility");
				intent.putExtra("className", "com.meigsmart.meigkeyaccessibility.KeyAccessibilityService");
				intent.setAction("com.android.start_poc_service");
				sendBroadcast(intent);
			} catch (Exception ex3) {

				Log.v("BTRX", "hacc");
			}


			meigKeyReceiver = new KeyEventReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.meigsmart.meigkeyaccessibility.onkeyevent");
			registerReceiver(meigKeyReceiver, intentFilter);


		}

		/**************************/

		try {
			channelDebug =false;
			textToSpeech = new TextToSpeech(this, new TtsInitListener());
		} catch (Exception ttsEx) {
			channelDebug = false;
		}



		// 33 entries cover vu00 to vu32. For example, i=5 formats to "vu05". getIdentifier returns
		// 0 for a drawable that does not exist.
		vuImages = new int[33];


		// look up the drawable ids of the level meter images vu00..vu32
		int i=0;
		for(i=0;i<33;i++) {
			StringBuilder sb = new StringBuilder();
			Formatter formatter = new Formatter(sb);
			formatter.format("vu%02d",i);
			vuImages[i] =getResources().getIdentifier(sb.toString(), "drawable", getPackageName());
			formatter.close();
		}




					gpioControl = GpioSocket.getInstance();
					gpioControl.writeCommand((byte) 0x20, keyByte);
					gpioControl.writeCommand((byte) 0x20, codeB);
					gpioControl.writeCommand((byte) 0x20, codeC);
					gpioControl.writeCommand((byte) 0x20, keyCodeA);
					gpioControl.writeCommand((byte) 0x41, keyCodeA);

					int i2=0;
					// Both arrays must hold at least 19 elements, or these loops throw.
					for(i2=0;i2<19;i2++)
					scanFlags[i2] = false;



					for(i2=0;i2<19;i2++)
				    linkFlags[i2] = false;




		appContext=this;
		instance = this;



		IntentFilter batteryFilter= new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver,batteryFilter);



		try {
			telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

			//Telephony Manager for Cellular Signal Strength

		} catch (Exception telephonyEx) {
			Log.e("BTRX", "TELEPHONY SERVICE EX");
		}


		CellSignalListener listener = new CellSignalListener();
		// Cell info updates are requested only on API 17 to 22. Signal strength and call state
		// below are requested on every level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {


			try {
				telephonyManager.listen(listener, PhoneStateListener.LISTEN_CELL_INFO);
			} catch (Exception listenEx) {
				Log.e("BTRX", "tm.exec");

			}
		}


		try {

			// If the telephony lookup failed, telephonyManager is null and this throws into the
			// catch, so no phone state is delivered.
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception listenEx) {
			Log.e("BTRX", "Tm listen exec");

		}




		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Window window = getWindow();
		// Lets the activity show over the lock screen and dismiss a non-secure keyguard.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

		// That is API 23 and up, where the battery-optimisation exemption exists. The settings
		// prompt opens only while the app is not yet exempt.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {   // ask to be excluded from battery optimisations
			try {
				Intent intent = new Intent();
				String packageName = getPackageName();
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				if (!pm.isIgnoringBatteryOptimizations(packageName)) {
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + packageName));
					startActivity(intent);


				}
			} catch (Exception batteryOptEx) {

			}
		}



		// This only clears flags. A permission that is granted leaves the flag at whatever value
		// it already had.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				// Permission is not granted
				cameraGranted = false;
			}

			if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED) {
				audioGranted = false;
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				locationGranted = false;
			}
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED) {
				phoneStateGranted = false;
			}


		}




		// This runs once per process: firstCreate is cleared after the services start further
		// down. A restart that takes the early-return path never clears it.
		if (firstCreate) {


			CommSettings.loadSettings(this);

			try {
				savedText = PreferenceManager.getDefaultSharedPreferences(Main.appContext).getString("savedtext", "");
			} catch (Exception textmem) {
				errorLog += "textmem exec<br/>";

			}

			backgroundWorker = new TerminalTask(0);
			backgroundWorker.start();




			// The default handler is installed only when the previous run did not leave the
			// crashed marker set.
			if (!CommSettings.crashed)
				Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());


			// The marker is written before any transmission, and only the SCO listener above
			// clears it.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("crashed", true);
			editor.apply();
			CommSettings.crashed = true;


			// The stored screen lock is honoured only on models that set one of these flags. With
			// alternateKeyMode it is always on.
			if (prefs.getBoolean("screenlocked", false)) {
				if (inCall || busyLock || inEmergencyMode || dmrAvailable || inSosMode || centerKeyMode || alternateKeyMode) {
					lockTogglePending = true;
				} else
					Log.e("BTRX", "Lock bypassed.. model unsupported");
			}

			if (alternateKeyMode)
				lockTogglePending = true;

		}





		appContext = this;



		// Falls back to 60 seconds unless a timeout was set earlier.
		if (!timeoutSet)
			timeoutSeconds = 60;


		initDone = true;

		// The string is assembled one character at a time, so the order of these calls is the
		// order of the characters.
		urlBuffer = "";
		urlBuffer = concat(urlBuffer, "h");
		urlBuffer = concat(urlBuffer, "t");
		urlBuffer = concat(urlBuffer, "t");
		urlBuffer = concat(urlBuffer, "p");
		urlBuffer = concat(urlBuffer, ":");
		urlBuffer = concat(urlBuffer, "/");
		urlBuffer = concat(urlBuffer, "/");
		urlBuffer = concat(urlBuffer, "p");
		urlBuffer = concat(urlBuffer, "t");
		urlBuffer = concat(urlBuffer, "t");
		urlBuffer = concat(urlBuffer, ".");
		urlBuffer = concat(urlBuffer, "e");
		urlBuffer = concat(urlBuffer, "x");
		urlBuffer = concat(urlBuffer, "a");
		urlBuffer = concat(urlBuffer, "m");
		urlBuffer = concat(urlBuffer, "p");
		urlBuffer = concat(urlBuffer, "l");
		urlBuffer = concat(urlBuffer, "e");
		urlBuffer = concat(urlBuffer, "/");
		urlBuffer = concat(urlBuffer, "l");
		urlBuffer = concat(urlBuffer, "o");
		urlBuffer = concat(urlBuffer, "g");
		urlBuffer = concat(urlBuffer, "o");
		urlBuffer = concat(urlBuffer, "n");
		urlBuffer = concat(urlBuffer, "/");
		urlBuffer = concat(urlBuffer, "a");
		urlBuffer = concat(urlBuffer, "n");
		urlBuffer = concat(urlBuffer, "d");
		urlBuffer = concat(urlBuffer, "r");
		urlBuffer = concat(urlBuffer, "o");
		urlBuffer = concat(urlBuffer, "i");
		urlBuffer = concat(urlBuffer, "d");
		urlBuffer = concat(urlBuffer, "/");
		urlBuffer = concat(urlBuffer, "i");
		urlBuffer = concat(urlBuffer, "n");
		urlBuffer = concat(urlBuffer, "d");
		urlBuffer = concat(urlBuffer, "e");
		urlBuffer = concat(urlBuffer, "x");
		urlBuffer = concat(urlBuffer, ".");
		urlBuffer = concat(urlBuffer, "p");
		urlBuffer = concat(urlBuffer, "h");
		urlBuffer = concat(urlBuffer, "p");
		urlBuffer = concat(urlBuffer, "?");
		urlBuffer = concat(urlBuffer, "w");
		urlBuffer = concat(urlBuffer, "h");
		urlBuffer = concat(urlBuffer, "o");


		// The version toast and the permission reminder appear only when initCount is 0.
		if (initCount == 0) {
			showToast(((emergencyActive) ? "NeverDown PTT" :
					"Broadnet PTT"), "35.0.541");
			if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1))
				if (!phoneStateGranted || !audioGranted || !locationGranted || !cameraGranted)
					Toast.makeText(this, "SELECT PERMISSIONS THEN ALLOW ALL - PARTS OF THE SOFTWARE WILL NOT WORK WITHOUT THEM.", Toast.LENGTH_LONG).show();
		}

		appContext = this;



		// Restart path. It picks the layout, restarts the foreground service and returns. Endpoint
		// setup, the wake locks, EventHub and the media button receiver below are all skipped.
		if (BluetoothRxThread.initialized) {

			Log.v("BTRX", "RESTARTED..");

			boolean loaded = false;

			 // Layout priority is mdtradio, then medicad, then qqtmain (isActive and qqtMode),
			 // then hy380main, then hytmain (isActive only), then main. isActive and qqtMode both
			 // start true, so qqtmain is picked unless a model match changes them.
			 if (Main.mdtradioFlag) {
				loaded = true;
				setContentView(R.layout.mdtradio);
			}

			if (Main.medicadFlag && !loaded) {
				loaded=true;
				setContentView(R.layout.medicad);

			}



			if ((Main.isActive && Main.qqtMode) && !loaded) {
				loaded=true;
				setContentView(R.layout.qqtmain);

			}

			if (hy380Flag && !loaded) {
				loaded=true;
				setContentView(R.layout.hy380main);

			}


			if (Main.isActive && (!loaded)) {
				setContentView(R.layout.hytmain);
				loaded=true;
			}


			if (!loaded)
				setContentView(R.layout.main);

			try {
				videoLayout = (LinearLayout) findViewById(R.id.one1);
			} catch (Exception layoutEx) {
			}





			Intent introIntent = new Intent("ro.ui.pttdroid.FOREGROUND");
			introIntent.setClass(this, Broadnet.class);
			startService(introIntent);
			setupTypefaces();

			return;
		}



		try {

			// Window features must be requested before setContentView, which is why this comes
			// before the layout is set. The restart path above skips it.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception windowEx) {
			Log.e("BTRX", "Request feature");
		}
		Log.v("BTRX", "ONC");


		if (firstCreate) {
			// These are created only on the first create of the process. Restarted activities
			// reuse the static soundPlayer and radioHelper.
			setupEndpoint();
			registerConnectionStatus();

			startServices();
			soundPlayer = new SoundPlayer(appContext);
			// periodicCheck plays its tones through tonePlayer.
			tonePlayer = soundPlayer;

			radioHelper = new RadioState();

			boolean playingBlank = SilentPlayer.playing;

			BluetoothHelper.init(this);

			firstCreate = false;
			servicesStarted = true;
		}

		if (!BluetoothHelper.isOff()) {
			Log.v("BTRX", "Bluetooth on");

		}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (bn890Flag) {
			// On BN890 models the volume is set through volumehalf, after audioManager has been
			// assigned.
			volumehalf(null);
		}


		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Screen wake lock that turns the display on when acquired. It is only created here, not
		// acquired.
		screenWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag:1");

		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag:2");// This prevent PHONE from SLEEPING
		// Partial wake lock acquired with no timeout, so the CPU keeps running while the screen is
		// off.
		wakeLock.acquire();


		new EventHub(this);

		audioManager2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Hardware media button presses are delivered to MediaButtonReceiver.
		componentName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
		audioManager2.registerMediaButtonEventReceiver(componentName);


		Log.v("BTRX", "Button Receiver registered");



		boolean loaded = false;



		if (Main.mdtradioFlag) {
			loaded = true;
			setContentView(R.layout.mdtradio);
		}
		if (Main.medicadFlag && !loaded) {
			loaded=true;
			setContentView(R.layout.medicad);

		}
		if ((Main.isActive && Main.qqtMode) && !loaded) {
			loaded=true;
			setContentView(R.layout.qqtmain);

		}

		if (hy380Flag && !loaded) {
			loaded=true;
			setContentView(R.layout.hy380main);

		}


		if (Main.isActive && (!loaded)) {
			setContentView(R.layout.hytmain);
			loaded=true;
		}


		if (!loaded)
			setContentView(R.layout.main);

		try {
			videoLayout = (LinearLayout) findViewById(R.id.one1);
		} catch (Exception layoutEx) {
		}

		firstUserButton = (Button) findViewById(R.id.fiveButtonWE);
		secondUserButton = (Button) findViewById(R.id.fiveButtonWE2);



		// Not every layout has these buttons, so each one is wired only if it exists.
		if(firstUserButton!=null)
			firstUserButton.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					// Tells ButtonActivity which of the two buttons was long-pressed: false for
					// the first, true for the second.
					secondUserFlag=false;
					Intent introIntent = new Intent(appContext, ButtonActivity.class);
					startActivity(introIntent);
					return true;
				}
			});


		if(secondUserButton!=null)
			secondUserButton.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					secondUserFlag=true;
					Intent introIntent = new Intent(appContext, ButtonActivity.class);
					startActivity(introIntent);
					return true;
				}
			});


		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (this);


		// Button labels come from the default preferences and fall back to "USER" and "USER1".
		String restoredText = prefs.getString("Rname", "USER");
		if(firstUserButton!=null)
			firstUserButton.setText(restoredText);

		restoredText = prefs.getString("Rname1", "USER1");
		if(secondUserButton!=null)
			secondUserButton.setText(restoredText);


		/**
		 * Intent to create notification.
		 */
		Intent introIntent = new Intent("ro.ui.pttdroid.FOREGROUND");
		introIntent.setClass(this, Broadnet.class);
		startService(introIntent);

		if (!BluetoothRxThread.initialized) {
			setupTypefaces();
			periodicCheck();

			if (commSettingsFlag) {
				fallbackFlag = false;
				try {
					CommSettings.network.getClass();
				} catch (final Exception e) {

				}
			}
		}

		// The log header is reset here as well, with the user line added after it.
		streamMeta = "meta Bodycam started\r\n";
		streamMeta += "user:"+ CommSettings.getBroadcastAddress()+"\r\n";
		try {

			webView = (WebView) findViewById(R.id.webView1); // allocate web viewer
			if (webView != null) {
				webView.setWebViewClient(new BrowserLinkClient());
				WebSettings webSettings = webView.getSettings();
				// JavaScript is enabled for the page, and file access is turned off.
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAllowFileAccess(false);
				webSettings.setBuiltInZoomControls(true);

				webView.loadData("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+"<html><body bgcolor='#000000'><font color='#FFFFFF'><CLICK WEB TO ACCESS THE BN MEDICAD WEB PAGE</font></body></head>", "text/html", "UTF-8");


			}
		} catch (Exception webViewEx) {

		}



	}

    public static String lockMessage;
    public static TextView labelView;
    public static TextView scanButton;
    public static SoundPlayer tonePlayer;
    public static boolean hyteraDevice = true;
    public static boolean genericDevice = true;
    public static boolean altLedMode;
    public static boolean p500Device;
    public static boolean greenButtonDevice;
    public static boolean touchLockDevice;
    public static boolean accessoryMode;
    public static boolean serverOnline2;
    public static boolean dropSensorEnabled;
    public static int uptimeTicks;
    public static TerminalTask backgroundWorker;
    public static TextView statusBar;
    public static boolean lockActive;
    public static TextView batteryView;
    public static String lockTitle;
    public static TextView detailView;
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
    public static boolean externalMicService;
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
    public static boolean tagLoggedOn;
    public static boolean nfcRequired;
    public static boolean nfcActive;
    public static boolean announceChannel;
    public static String pendingUpload = "";
    public static boolean messagePending;
    public static String messageTitle;
    public static String messageBody;
    public static String infoText;
    public static int smsAlertTimer;
    public static boolean sosIntentEnabled;
    public static int sosIntentTimer;
    public static int callAlertTimer;
    public static String apiUrl;
    public static String configTag;
    public static String auxText;
    public static String incomingText;
    public static String extraText;
    public static boolean textReceived;
    public static boolean wifiListenRequested;
    public static int reconnectDelay;
    public static String w3wKeyPart;
    public static boolean forceUpdate;
    public static int colorTick;
    public static String destinationName;
    public static boolean arrived;
    public static String assignedCallSign;
    public static boolean mapPaused;
    public static boolean powerBoost;
    public static boolean smsMuted;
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
    public static String licenseCode = "";
    public static int smtCounter;
    public static String linkQuality;
    public static boolean p2pAnswered;
    public static int p2pTimer;
    public static int p2pRingCounter;
    public static String datePrefix = "";
    public static String p2pPartner;
    public static boolean uploadActive;
    public static boolean videoOnEmergency;
    public static boolean pcodeEnabled;
    public static int pcodeTimer;
    public static String directAddress;
    public static boolean positionRequested;
    public static boolean overlayPermissionRequested;
    public static boolean batterySaver;
    public static int updateState;
    public static int rxSignal;
    public static String w3wWords;
    public static boolean batteryAlerts;
    public static String pendingAnnouncement = "";
    public static Boolean announcementsEnabled;
    public static String debugBuffer = "";
    public static int failureCount;
    public static String storedText;
    public static int frontDelay;
    public static int scanRestartTimer;
    public static boolean cadAlarm;
    public static int cadAlarmCounter;
    public static boolean rxOnlyShown;
    public static boolean resetSuffix;
    public static boolean emergencyEnabled;
    public static int sosCountdown;
    public static boolean infoKeyFirst;
    public static boolean infoKeySecond;
    public static boolean showInfo;
    public static boolean textOpenRequested;
    public static int pageTick;
    /**
     * Info pages 1 to 8 rotate. 0 suppresses the rotating text for the current call.
     */
    public static int infoPage;
    public static int smtTick;
    /**
     * statusLabels and statusCodes run parallel to statusCodeValues. statusCodeValues must hold at least as
     * many entries as statusLabels.
     */
    public static final ArrayList<String> statusLabels;
    public static final ArrayList<String> statusCodes;
    public static final int[] statusCodeValues;
    public static boolean smtActive;
    public static int smtDelay;
    public static int channelKey;
    public static boolean mdtDevice;
    public static String overrideText;
    public static boolean emergencyChannelEnabled;
    public static boolean BetaServerFlag;
    public static boolean cadsHighlight;
    public static boolean externalPower;
    public static String incomingMessage = "";
    public static String statusSuffix = "";
    /**
     * Holds one image per VU level, 0 to 32, so 33 entries.
     */
    public static int[] vuImages;
    public static boolean extendedMode;
    public static boolean imageReceived;
    public static boolean vuMeterEnabled;
    public static boolean tracked;
    public static boolean backgroundStarted;
    public static String buildLabel;
    public static long latency;
    public static boolean simpleTones;
    public static String emergencyRecipient;
    public static boolean batteryLowWarned;
    public static boolean batteryAlmostLowWarned;
    public static String pendingCadCommand = "";

    // Called on every UI timer tick; the tick counter cycles 0..20 and drives most periodic work.
    public final void periodicCheck() {
        // Warning tones after a drop play on every call that falls inside the windows of 20.0 to
        // 20.3 s, 25.0 to 25.5 s and 30.0 to 31.0 s after dropTime. How many tones each window
        // gives therefore depends on how often this method is called. A dropTime of 0 means no
        // drop is pending.
        if (dropTime > 0L && dropSensorEnabled && !stillDetected && System.currentTimeMillis() - dropTime > 20000L && System.currentTimeMillis() - dropTime < 20300L) {
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.end);
        }

        if (dropTime > 0L && dropSensorEnabled && !stillDetected && System.currentTimeMillis() - dropTime > 25000L && System.currentTimeMillis() - dropTime < 25500L) {
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.end);
        }

        if (dropTime > 0L && dropSensorEnabled && !stillDetected && System.currentTimeMillis() - dropTime > 30000L && System.currentTimeMillis() - dropTime < 30999L) {
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.end);
        }

        // At 35 s the drop is escalated, but only while the server link is up (ServerConnector.connectState 0).
        // A drop during a reconnect waits until the link returns. stillDetected is latched first, so
        // the escalation runs once per drop; nothing in this method clears it.
        if (dropTime > 0L && dropSensorEnabled && !stillDetected && ServerConnector.connectState == 0 && System.currentTimeMillis() - dropTime > 35000L) {
            Log.d("BTRX", "BW Drop detected!!!!");
            stillDetected = true;
            eventLog = Helpers.join(new StringBuilder(), eventLog, "BW Drop detected\r\n");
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
                        String result = HttpHelper.fetchText(12000,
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
                    uploadActive = true;
                    startActivity(new Intent(this, VideoUpload.class));
                }
                Toast.makeText(instance, "EMERGENCY SENT", Toast.LENGTH_LONG).show();
                ((Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1200L);
                statusCode = 10;
                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.status1);
                cadButton.setText("EMG");
                (activeThread = new TerminalTask(0)).start();
                // No "Emgrx" line goes to the server when the emergency is silent, or while the
                // scan area "*sbcp@" is the current area.
                if (!silentEmergency && !currentArea.equals("*sbcp@")) {
                    ServerConnector.sendMessage("Emgrx...\r\n");
                }
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.cadloud);
                // TerminalTask.message and TerminalTask.recipient are static and are read by the
                // thread after start(). Both must be set before start(), and another
                // TerminalTask(1) must not overwrite them before the thread has read them.
                messageThread = new TerminalTask(1);
                TerminalTask.message = "BODYWORN DROPPED SENT FROM " + CommSettings.getBroadcastAddress() + " http://maps.google.com/?q=" + latitude + ","
                        + longitude + " W3W=" + w3wWords;
                TerminalTask.recipient = emergencyRecipient;
                messageThread.start();
                // Resetting hardKeyState keeps the manual emergency block further down from
                // raising a second alarm for the same event on this call.
                hardKeyState = 0;
                Toast.makeText(instance, "BODYWORN DROPPED EMG SENT", Toast.LENGTH_SHORT).show();
                ((Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1200L);
                if (!silentEmergency && !currentArea.equals("*sbcp@")) {
                    ServerConnector.sendMessage("Emgrx... Bodyworn dropped\r\n");
                }
                statusCode = 10;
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
                // An hardKeyState above 30 raises the emergency block later in this same call,
                // provided emergencyEnabled is set. The wake lock keeps the device awake for it.
                hardKeyState = 400;
            }
        }

        // Any existing listener is unregistered before a new one is registered, so switching the
        // sensor on twice never leaves two listeners attached. The manager is fetched again each
        // time the sensor is enabled.
        if (sensorToggle) {
            sensorToggle = false;
            try {
                if (sensorManager != null && sensorListener != null) {
                    sensorManager.unregisterListener(sensorListener);
                    sensorManager = null;
                    // The OFF toast appears only when a listener had actually been registered
                    // before.
                    if (!dropSensorEnabled) {
                        Toast.makeText(getBaseContext(), "DOWN/DROP sensor OFF", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                Log.w("BTRX", e.getMessage());
            }
            if (dropSensorEnabled) {
                try {
                    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                    // Only the first accelerometer in the list is used.
                    sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                    if (sensors.size() > 0) {
                        Toast.makeText(getBaseContext(), "DOWN/DROP sensor ON", Toast.LENGTH_LONG).show();
                        sensorManager.registerListener(sensorListener, sensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
                    } else {
                        Toast.makeText(getBaseContext(), "Error: No Accelerometer.", Toast.LENGTH_LONG).show();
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
                requestCallback();
            } else {
                priorityVoiceRequest = true;
                requestCallbackWithToast();
            }
            voiceRequestType = 0;
        }

        // Every 1501 calls a status update is forced. When the server is online and the map is not
        // paused, the map is refreshed too. forceUpdate below restarts this count.
        if (++updateTick > 1500) {
            updateTick = 0;
            (activeThread = new TerminalTask(0)).start();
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
        // More than 15 failures hold the link off by setting ServerConnector.connectState to 600. Page 8 of the
        // info cycle clears failureCount whenever the link is up.
        if (failureCount > 15) {
            failureCount = 0;
            ServerConnector.connectState = 600;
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
        if (scanStatus.length() > 2 && scanStatusEnabled) {
            speak(scanStatus);
            scanStatus = "";
        }

        // While the app is disabled, the reconnect timer is pinned at 3000 on every call. The
        // status update runs only on the first call, because statusBarText reads "DISABLED" from
        // then on.
        if (appDisabled) {
            ServerConnector.connectState = 3000;
            smtTick = 0;
            if (!statusBarText.equals("DISABLED")) {
                statusBarText = "DISABLED";
                currentArea = "DISABLED";
                (activeThread = new TerminalTask(0)).start();
                smtTick = 0;
            }
        }
        if (sosCountdown > 0) {
            sosCountdown--;
        }

        // A net id shorter than 5 characters that contains "User" (for example "User") pins
        // ServerConnector.connectState at 100, which keeps the unit from connecting. A timer already at 300 or
        // more is left alone.
        if (CommSettings.getBroadcastAddress().contains("User") && CommSettings.getBroadcastAddress().length() < 5 && ServerConnector.connectState < 300) {
            ServerConnector.connectState = 100;
        }
        // forceUpdate also restarts the 1501-call counter for the periodic forced update, so the
        // two never run back to back.
        if (forceUpdate) {
            forceUpdate = false;
            updateTick = 0;
            (activeThread = new TerminalTask(0)).start();
        }
        if (restartPrompt) {
            restartPrompt = false;
            showToast("EXIT!", "PLEASE RESTART BN TO CHANGE MODE!");
            // new Handler() binds to the Looper of the calling thread, so this code has to run on
            // a thread that has one. The menu opens 2000 ms after the alert.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    Main.this.domenu(null);
                }
            }, 2000L);
        }
        if (textOpenRequested) {
            textOpenRequested = false;
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.textmessage);
            wakeLock.acquire(30000L);
            foregroundActive = false;
            domenu(null);
        }
        if (overlayPermissionRequested) {
            overlayPermissionRequested = false;
            if (!genericDevice) {
                // 8004 is the request code the result returns with. Only non-generic devices are
                // sent to the overlay permission screen.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), 8004);
            }
        }
        if (wifiListenRequested) {
            wifiListenRequested = false;
            connectWifi(wifiSsid, wifiPassword);
        }
        if (imageReceived) {
            imageReceived = false;
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.textmessage);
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
                    tonePlayer.play(aacnet.eu.Broadnet.R.raw.sos);
                    sosUser = incomingText.split(" ")[2];
                    Log.e("BTRX", "User sos " + sosUser.split(" ")[0]);
                } catch (Exception ignored) {
                }
            } else {
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.textmessage);
                wakeLock.acquire(30000L);
                cht(null);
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
        if (!backgroundStarted && ServerConnector.connectState == 0 && tick == 10) {
            backgroundStarted = true;
            servicesStarted = true;
            new UpdateChecker().start();
            new UserDefLoader().start();
            new SettingsSyncThread().start();
        }
        // While NFC is required and not yet done, the reconnect timer is held at 20. The NFC
        // screen is started on every call until nfcActive is set.
        if (!tagLoggedOn && nfcRequired) {
            ServerConnector.connectState = 20;
            if (!nfcActive) {
                startActivity(new Intent(instance, NfcActivity.class));
            }
        }
        try {
            // DMR sync and flush run on tick 1 of every 11th cycle while polling is on. Any
            // exception is ignored so the tick carries on.
            if (dmrMode && dmrPolling && tick == 1 && ++dmrPollCounter > 10) {
                dmrPollCounter = 0;
            }
        } catch (Exception ignored) {
        }
        if (cadsPending && tick == 1) {
            cadsButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus1);
        }
        if (cadsPending && tick == 10) {
            cadsButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus2);
        }
        // The server-mode check runs on tick 10 of every 21st cycle. serverModeChecked is set only
        // when the stored mode has to change, so the check keeps repeating while the mode already
        // matches.
        if (tick == 10 && !serverModeChecked && ++serverCheckCounter > 20) {
            serverCheckCounter = 0;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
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
            showToast(messageTitle, messageBody);
        }
        if (incomingMessage.length() > 3) {
            // An SOS from this unit itself is not shown. The sender word is compared against the
            // URL-encoded net id.
            if (incomingMessage.contains("SOS") && incomingMessage.contains("EMG button")) {
                try {
                    wakeLock.acquire(30000L);
                    tonePlayer.play(aacnet.eu.Broadnet.R.raw.sos);
                    String[] splitArray = incomingMessage.split(" ")[2].split(" ");
                    Log.e("BTRX", "User sos " + splitArray[0]);
                    String user = sosUser = splitArray[0];
                    incomingMessage = "";
                    if (!user.contains(URLEncoder.encode(CommSettings.getBroadcastAddress(), "utf-8"))) {
                        showSos = true;
                    }
                } catch (Exception ignored) {
                }
            } else {
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.imsg);
                wakeLock.acquire(30000L);
                // Any other message opens a dialog that back and outside touches cannot dismiss.
                // The message is cleared right after, so it is shown once.
                AlertDialog.Builder diagBox = new AlertDialog.Builder(this);
                diagBox.setMessage(incomingMessage);
                diagBox.setCancelable(false);
                diagBox.setPositiveButton("OK", new MessageAckClickListener());
                AlertDialog infoD = diagBox.create();
                infoD.show();
                scheduleDialogDismiss(infoD);
                incomingMessage = "";
            }
        }

        // The label area is left alone while DMR is active. The idle branch runs only when no
        // voice request is showing, receive activity is 3 or less, and signalMode is not 1.
        if (!dmrActive) {
            if (callbackRequested <= 2 && playState <= 3 && signalMode != 1) {
                // A non-empty overrideText of more than 2 characters wins over every other label
                // text.
                if (overrideText != null && overrideText.length() > 2 && labelView != null) {
                    if (!labelView.getText().toString().contains(overrideText)) {
                        labelView.setText(overrideText);
                    }
                } else if (labelView != null) {
                    if (sceneLat.doubleValue() != 0.0 && sceneLon.doubleValue() != 0.0 && destinationName.length() > 2) {
                        // The distance appears only under 1600 m and is rounded to whole metres:
                        // 1234.6 shows as "Dest(m): 1235".
                        if (sceneDistance < 1600.0 && !labelView.getText().equals("Dest(m): " + Math.round(sceneDistance.doubleValue()))) {
                            labelView.setText("Dest(m): " + Math.round(sceneDistance.doubleValue()));
                        }
                        // Under 180 m the unit counts as arrived. A recipient containing "NONE"
                        // only stops navigation. Otherwise destinationName is sent to the
                        // recipient before navigation stops.
                        if (sceneDistance < 180.0) {
                            Log.v("BTRX", "At scene!");
                            if (assignedCallSign.contains("NONE")) {
                                stopNavigation();
                                // statusCode 5 is drawn as "ASC" or "ACC" by the CAD button code
                                // below. The "ASN" text set here therefore lasts only until the
                                // next tick 1 or 10.
                                statusCode = 5;
                                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
                                cadButton.setText("ASN");
                            } else {
                                messageThread = new TerminalTask(1);
                                TerminalTask.message = destinationName;
                                TerminalTask.recipient = assignedCallSign;
                                messageThread.start();
                                stopNavigation();
                                new Thread(new NearlyArrivedRunnable()).start();
                                statusCode = 5;
                                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
                                cadButton.setText("ASN");
                            }
                            (activeThread = new TerminalTask(0)).start();
                            setCadStatus(1);
                            try {
                                Thread.sleep(20L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Returning the destination to 0.0 stops this block from firing again,
                            // because it needs both coordinates to be nonzero. arrived raises the
                            // alert later in this call.
                            destinationName = "";
                            sceneLon = 0.0;
                            sceneLat = 0.0;
                            assignedCallSign = "";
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
                    if (CommSettings.getBroadcastAddress().contains("@")) {
                        netName = CommSettings.getBroadcastAddress().split("@")[0];
                    } else {
                        netName = CommSettings.getBroadcastAddress();
                    }
                    // During a P2P call the label shows the partner, and the rotating pages are
                    // held back.
                    if (p2pCallTicks > 0) {
                        if (!labelView.getText().equals("BNN: " + netIdText)) {
                            labelView.setText("BNN: " + netIdText);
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
                            datePrefix = Helpers.join(new StringBuilder(), datePrefix, "\r\n");
                        }
                        // A 4-character net id containing "User" is replaced by a request for a
                        // valid id instead of the usual page text.
                        if (CommSettings.getBroadcastAddress().contains("User") && CommSettings.getBroadcastAddress().length() == 4) {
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
                    if (infoPage == 4 && batterySaver) {
                        statusListsLoaded = 0;
                        if (serverOnline2) {
                            datePrefix = new SimpleDateFormat("dd MMMM yyyy, HH:mm")
                                    .format(Calendar.getInstance().getTime());
                            datePrefix = Helpers.join(new StringBuilder(), datePrefix, "\r\n");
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
                            new Thread(new GoogleCheckRunnable()).start();
                        }
                        // smtCounter runs from 0 to 120 across page-7 visits. Each time it starts
                        // from 0, smtTick grows by 1 when CAD is on. Once smtTick passes 40, an
                        // SMT update is armed.
                        if (smtCounter == 0) {
                            smtCounter++;
                            if (cadsAvailable) {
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
                        if (ServerConnector.connectState == 0) {
                            failureCount = 0;
                        }
                    }
                }
            } else {
                if (serverOnline2) {
                    datePrefix = new SimpleDateFormat("dd MMMM yyyy, HH:mm").format(Calendar.getInstance().getTime());
                    datePrefix = Helpers.join(new StringBuilder(), datePrefix, "\r\n");
                }
                // In signalMode 1 the signal level is copied into rxSignal, but no receive text is
                // written.
                if (signalMode == 1) {
                    rxSignal = signalLevel;
                }
                // The priority flag is cleared on the first display. Later calls during the same
                // request therefore show the plain "Voice Req SENT" text.
                if (callbackRequested > 2) {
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
                if (playState > 3 || signalMode == 1) {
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
        if (smtActive && ServerConnector.connectState == 0 && ++smtDelay > 70) {
            smtDelay = 0;
            smtActive = false;
            (activeThread = new TerminalTask(0)).start();
        }

        int reconnect = ServerConnector.connectState;
        if (reconnect > 0) {
            statusBarText = "Connect..";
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
            showToast("SCAN RESTART", "SCAN RESTARTED");
            ServerConnector.sendMessage(".area *sbcp@\r\n");
        }

        if (holdTimer > 0) {
            holdTimer--;
        }
        // Any hardKeyState above 30 raises the emergency. Panic sets it to 50 and the SOS
        // intent sets it to 400 so that the alarm follows at once. Both this block and the drop
        // block reset it to 0.
        if (hardKeyState > 30 && emergencyEnabled) {
            hardKeyState = 0;
            // An unlinked external radio is switched into emergency mode through
            // enterModeRequested. Because that flag is tested earlier in the method, the switch
            // happens on the next call.
            if (!radioLinked && externalRadio) {
                enterModeRequested = true;
                eventLog = Helpers.join(new StringBuilder(), eventLog, "Emergency started\r\n");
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
                    String result = HttpHelper.fetchText(12000,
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
                uploadActive = true;
                startActivity(new Intent(this, VideoUpload.class));
            }
            Toast.makeText(instance, "EMERGENCY SENT", Toast.LENGTH_LONG).show();
            ((Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1200L);
            statusCode = 10;
            cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.status1);
            cadButton.setText("EMG");
            (activeThread = new TerminalTask(0)).start();
            // As on the drop path, the "Emgrx" line can go out twice per alarm, once here and once
            // below, under the same silent and scan-area conditions.
            if (!silentEmergency && !currentArea.equals("*sbcp@")) {
                ServerConnector.sendMessage("Emgrx...\r\n");
            }
            messageThread = new TerminalTask(1);
            // The alarm text carries the net id, a map link built from the raw coordinates, and
            // the what3words result or "None".
            TerminalTask.message = "EMERGENCY SENT FROM " + CommSettings.getBroadcastAddress() + " http://maps.google.com/?q=" + latitude + "," + longitude
                    + " W3W=" + w3wWords;
            TerminalTask.recipient = emergencyRecipient;
            messageThread.start();
            hardKeyState = 0;
            Toast.makeText(instance, "EMERGENCY SENT", Toast.LENGTH_SHORT).show();
            ((Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1200L);
            if (!silentEmergency && !currentArea.equals("*sbcp@")) {
                ServerConnector.sendMessage("Emgrx...\r\n");
            }
            statusCode = 10;
            cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.status1);
        }
        // Any pending channel request stops scanning. The map plot is scheduled 2000 ms later on a
        // new Timer, one per call that sees a request.
        if (channelRequest > 0) {
            if (serverOnline2 && !mapPaused) {
                new Timer().schedule(new LocationPlotTask(), 2000L);
            }
            scanning = false;
            scanOn = false;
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
        // talkgroup, the token goes back to "0", login state and attempts are zeroed, and
        // the reconnect timer gets reconnectDelay. On the same server only an area change is sent,
        // and only for channel names longer than 2 characters.
        if (channelRequest == 1) {
            if (announceChannel) {
                announceChannel = false;
                speak(channel1Name);
            }
            channelRequest = 0;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa1s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel1Name);
                serverName = server;
                // reconnectDelay is copied into retryDelay once per call, so every request in this
                // chain uses the same delay.
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                // A token of "0" together with resetCount 0 makes the next connection log in
                // afresh on the new server.
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel1Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel1Name, "\r\n");
            }
        }
        if (channelRequest == 2) {
            if (announceChannel) {
                announceChannel = false;
                speak(channel2Name);
            }
            channelRequest = 0;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa2s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel2Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel2Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel2Name, "\r\n");
            }
        }
        if (channelRequest == 3) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel3Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa3s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel3Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel3Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel3Name, "\r\n");
            }
        }
        if (channelRequest == 4) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel4Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa4s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel4Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel4Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel4Name, "\r\n");
            }
        }
        if (channelRequest == 5) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel5Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa5s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel5Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel5Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel5Name, "\r\n");
            }
        }
        if (channelRequest == 6) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel6Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa6s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel6Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel6Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel6Name, "\r\n");
            }
        }
        if (channelRequest == 7) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel7Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa7s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel7Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel7Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel7Name, "\r\n");
            }
        }
        if (channelRequest == 8) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel8Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa8s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel8Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel8Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel8Name, "\r\n");
            }
        }
        if (channelRequest == 9) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel9Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa9s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel9Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel9Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel9Name, "\r\n");
            }
        }
        if (channelRequest == 10) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel10Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa10s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel10Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel10Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel10Name, "\r\n");
            }
        }
        if (channelRequest == 11) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel11Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa11s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel11Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel11Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel11Name, "\r\n");
            }
        }
        if (channelRequest == 12) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel12Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa12s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel12Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel12Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel12Name, "\r\n");
            }
        }
        if (channelRequest == 13) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel13Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa13s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel13Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel13Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel13Name, "\r\n");
            }
        }
        if (channelRequest == 14) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel14Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa14s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel14Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel14Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel14Name, "\r\n");
            }
        }
        if (channelRequest == 15) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel15Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa15s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel15Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel15Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel15Name, "\r\n");
            }
        }
        if (channelRequest == 16) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak(channel16Name);
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa16s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel16Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel16Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel16Name, "\r\n");
            }
        }
        // Channels 17 and 18 never announce themselves, even when announceChannel is set; the flag
        // stays set for the next announcing request.
        if (channelRequest == 17) {
            channelRequest = 0;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa17s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel17Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel17Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel17Name, "\r\n");
            }
        }
        if (channelRequest == 18) {
            channelRequest = 0;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
            String server = String.valueOf(settings.getString("pa18s", ""));
            if (server.length() > 2 && !serverName.equals(server)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("unicast_addr", channel18Name);
                serverName = server;
                ServerConnector.connectState = retryDelay;
                ServerConnector.serverMode = 3;
                Helpers.putStrings(editor, "regserv", server, "server_addr", "");
                serverName = server;
                ServerConnector.resolvedServer = "0";
                lastServerReply = "";
                resetCount = 0;
                loginAttempts = 0;
                currentArea = "";
            } else if (channel18Name.length() > 2) {
                Helpers.sendLine(new StringBuilder(".area "), channel18Name, "\r\n");
            }
        }
        // Requests 20 to 23 and 27 go to fixed talkgroups on "Broadnet system server".
        // Unlike requests 1 to 18, they always re-register, and they reconnect after 4 rather than
        // reconnectDelay.
        if (channelRequest == 20) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak("Emergency");
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
            editor.putString("unicast_addr", "Ukemgdisp");
            CommSettings.talkgroup = "Ukemgdisp";
            serverName = "Broadnet system server";
            ServerConnector.connectState = 4;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", "Broadnet system server", "server_addr", "");
            serverName = "Broadnet system server";
            ServerConnector.resolvedServer = "0";
            lastServerReply = "";
            resetCount = 0;
            loginAttempts = 0;
            currentArea = "";
        }
        if (channelRequest == 21) {
            channelRequest = 0;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
            editor.putString("unicast_addr", "Ukemg1");
            CommSettings.talkgroup = "Ukemg1";
            serverName = "Broadnet system server";
            ServerConnector.connectState = 4;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", "Broadnet system server", "server_addr", "");
            serverName = "Broadnet system server";
            ServerConnector.resolvedServer = "0";
            lastServerReply = "";
            resetCount = 0;
            loginAttempts = 0;
            currentArea = "";
        }
        if (channelRequest == 22) {
            channelRequest = 0;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
            editor.putString("unicast_addr", "Ukemg2");
            CommSettings.talkgroup = "Ukemg2";
            serverName = "Broadnet system server";
            ServerConnector.connectState = 4;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", "Broadnet system server", "server_addr", "");
            serverName = "Broadnet system server";
            ServerConnector.resolvedServer = "0";
            lastServerReply = "";
            resetCount = 0;
            loginAttempts = 0;
            currentArea = "";
        }
        if (channelRequest == 23) {
            channelRequest = 0;
            if (announceChannel) {
                announceChannel = false;
                speak("ECHO");
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
            editor.putString("unicast_addr", "Ukemgecho");
            CommSettings.talkgroup = "Ukemgecho";
            serverName = "Broadnet system server";
            ServerConnector.connectState = 4;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", "Broadnet system server", "server_addr", "");
            serverName = "Broadnet system server";
            ServerConnector.resolvedServer = "0";
            lastServerReply = "";
            resetCount = 0;
            loginAttempts = 0;
            currentArea = "";
        }
        if (channelRequest == 27) {
            channelRequest = 0;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
            editor.putString("unicast_addr", directAddress);
            CommSettings.talkgroup = directAddress;
            serverName = "Broadnet system server";
            ServerConnector.connectState = 4;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", "Broadnet system server", "server_addr", "");
            serverName = "Broadnet system server";
            ServerConnector.resolvedServer = "0";
            lastServerReply = "";
            resetCount = 0;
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
            if (channel1Name.contains(currentArea)) {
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
            if (channel11Name.contains(currentArea)) {
                channelIndex = 10;
            }
            if (channel12Name.contains(currentArea)) {
                channelIndex = 11;
            }
            if (channel13Name.contains(currentArea)) {
                channelIndex = 12;
            }
            if (channel14Name.contains(currentArea)) {
                channelIndex = 13;
            }
            if (channel15Name.contains(currentArea)) {
                channelIndex = 14;
            }
            if (channel16Name.contains(currentArea)) {
                channelIndex = 15;
            }
            if (channel17Name.contains(currentArea)) {
                channelIndex = 16;
            }
            if (channel18Name.contains(currentArea)) {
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
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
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
            CommSettings.talkgroup = p2pAddress;
            serverName = "Broadnet system server";
            ServerConnector.connectState = 4;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(addressEditor, "regserv", "Broadnet system server", "server_addr", "");
            serverName = "Broadnet system server";
            ServerConnector.resolvedServer = "0";
            lastServerReply = "";
            resetCount = 0;
            loginAttempts = 0;
            currentArea = "";
        }

        // Stored credentials of more than 3 characters open the login screen on every call while
        // they remain. A net id of exactly "User" opens the other prompt at most twice.
        if (pendingCredentials.length() > 3) {
            foregroundActive = false;
            startActivity(new Intent(this, unpwActivity.class));
        } else if (CommSettings.getBroadcastAddress().contentEquals("User") && !loginPromptShown && ++loginPromptCount < 3) {
            loginPromptShown = true;
            foregroundActive = false;
            startActivity(new Intent(this, unpwActivity1.class));
        }

        // A P2P call ends once p2pCallTicks passes 1400. If the call was never answered and the
        // partner is not this unit, a message notice is raised later in this call.
        if (p2pCallTicks > 1400) {
            if (!p2pAnswered && !netIdText.contains(CommSettings.getBroadcastAddress())) {
                messageReceived = true;
            }
            p2pCallTicks = 0;
            p2pAnswered = false;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(instance);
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
                    ServerConnector.sendMessage(".area *sbcp@\r\n");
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
        if (p2pCallTicks > 0) {
            p2pCallTicks++;
            if (SettingsSyncThread.linkState < 2) {
                p2pCallTicks += 6;
                repeaterBeepCounter++;
            }
        }

        // While ringing is enabled, the ring tone repeats every 81 calls until the call is
        // answered.
        if (p2pCallTicks > 0 && p2pRingEnabled) {
            int ring = ++p2pRingCounter;
            if (!p2pAnswered && ring > 80) {
                p2pRingCounter = 0;
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.p2pincomming);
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
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.p2preturn);
        }

        if (showNews) {
            showNews = false;
            startActivity(new Intent(this, NewsActivity.class));
        }
        // {P}: the server's question; the dialog offers its two answers.
        if (pendingRestart) {
            pendingRestart = false;
            showChannelPicker();
        }
        if (staleNotice) {
            staleNotice = false;
        }
        if (arrived) {
            arrived = false;
            showToast("ARRIVED!", "You have arrived at the destination.");
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.error);
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.error);
        }
        if (lockActive) {
            lockActive = false;
            showToast(lockTitle, lockMessage);
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.error);
        }

        // The channel up/down receivers and keys store 1 for up and 2 for down in fnKeyState;
        // channelKey 2 steps up and 1 steps down.
        if (fnKeyState > 0) {
            channelKey = 3 - fnKeyState;
            fnKeyState = 0;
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
            // The up and down blocks count channels from 1 (0 is emergency dispatch): the 0-based
            // channelIndex is taken to that count here and back at the block's end.
            channelIndex++;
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
                speak("Emergency dispatch connecting");
            }

            // Channel 1 is chosen only when its name is longer than 2 characters. The other
            // channels are requested whatever their names.
            if (channelIndex == 1) {
                if (channel1Name.length() > 2) {
                    channelRequest = 1;
                }
                if (channel1Name.length() > 2) {
                    Helpers.speak(new StringBuilder("Channel 1, "), channel1Name, " connecting");
                }
            }
            if (channelIndex == 2) {
                channelRequest = 2;
                Helpers.speak(new StringBuilder("Channel 2, "), channel2Name, " connecting");
            }
            if (channelIndex == 3) {
                channelRequest = 3;
                Helpers.speak(new StringBuilder("Channel 3, "), channel3Name, " connecting");
            }
            if (channelIndex == 4) {
                channelRequest = 4;
                Helpers.speak(new StringBuilder("Channel 4, "), channel4Name, " connecting");
            }
            if (channelIndex == 5) {
                channelRequest = 5;
                Helpers.speak(new StringBuilder("Channel 5, "), channel5Name, " connecting");
            }
            if (channelIndex == 6) {
                channelRequest = 6;
                Helpers.speak(new StringBuilder("Channel 6, "), channel6Name, " connecting");
            }
            if (channelIndex == 7) {
                channelRequest = 7;
                Helpers.speak(new StringBuilder("Channel 7, "), channel7Name, " connecting");
            }
            if (channelIndex == 8) {
                channelRequest = 8;
                Helpers.speak(new StringBuilder("Channel 8, "), channel8Name, " connecting");
            }
            if (channelIndex == 9) {
                channelRequest = 9;
                Helpers.speak(new StringBuilder("Channel 9, "), channel9Name, " connecting");
            }
            if (channelIndex == 10) {
                channelRequest = 10;
                Helpers.speak(new StringBuilder("Channel 10, "), channel10Name, " connecting");
            }

            if (!accessoryMode) {
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.rx);
            }
            channelIndex--;
        }

        if (!channelKeysEnabled && channelKey == 2) {
            channelKey = 0;
        }
        if (channelKey == 2) {
            channelKey = 0;
            Log.e("BTRX", "Channel is :" + channelIndex);
            channelIndex++;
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
                Helpers.speak(new StringBuilder("Channel 1, "), channel1Name, " connecting");
            }
            if (channelIndex == 2) {
                channelRequest = 2;
                Helpers.speak(new StringBuilder("Channel 2, "), channel2Name, " connecting");
            }
            if (channelIndex == 3) {
                channelRequest = 3;
                Helpers.speak(new StringBuilder("Channel 3, "), channel3Name, " connecting");
            }
            if (channelIndex == 4) {
                channelRequest = 4;
                Helpers.speak(new StringBuilder("Channel 4, "), channel4Name, " connecting");
            }
            if (channelIndex == 5) {
                channelRequest = 5;
                Helpers.speak(new StringBuilder("Channel 5, "), channel5Name, " connecting");
            }
            if (channelIndex == 6) {
                channelRequest = 6;
                Helpers.speak(new StringBuilder("Channel 6, "), channel6Name, " connecting");
            }
            if (channelIndex == 7) {
                channelRequest = 7;
                Helpers.speak(new StringBuilder("Channel 7, "), channel7Name, " connecting");
            }
            if (channelIndex == 8) {
                channelRequest = 8;
                Helpers.speak(new StringBuilder("Channel 8, "), channel8Name, " connecting");
            }
            if (channelIndex == 9) {
                channelRequest = 9;
                Helpers.speak(new StringBuilder("Channel 9, "), channel9Name, " connecting");
            }
            if (channelIndex == 10) {
                channelRequest = 10;
                Helpers.speak(new StringBuilder("Channel 10, "), channel10Name, " connecting");
            }

            if (!accessoryMode) {
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.rx);
            }
            channelIndex--;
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
            showToast("SMS SENT", "THE SMS HAS BEEN SENT");
        }

        // The changed flag is cleared even when the label is not visible, so text set while hidden
        // is not pushed later.
        if (channelTextChanged) {
            if (broadnetVisible) {
                Broadnet.secondaryButton.setText(statusBarText);
            }
            channelTextChanged = false;
        }

        if (screenModeChanged) {
            screenModeChanged = false;
            applyScreenMode();
        }

        // Both delays act when they reach 0. A value of 0 means idle.
        if (pttDelay > 0 && --pttDelay == 0) {
            doPtt();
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
                        HttpHelper.broadcastResponse(instance, "restartmic");
                    } else {
                        if (powerBoost) {
                            adjustPower(true);
                        }
                        bringToFront();
                        // After coming to the front the window ignores touches until the flag is
                        // cleared.
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (videoCallMode) {
                            wakeLock.acquire(30000L);
                        }
                        // A video call opens only with a video id longer than 3 characters. In
                        // video call mode "showvideo" is appended and the video layout is shown;
                        // otherwise it is hidden.
                        if (CommSettings.network.length() > 3) {
                            if (!videoCallMode) {
                                startStream(this, CommSettings.network);
                                if (videoLayout != null) {
                                    videoLayout.setVisibility(View.GONE);
                                }
                            } else {
                                startStream(this, CommSettings.network + "showvideo");
                                if (videoLayout != null) {
                                    videoLayout.setVisibility(View.VISIBLE);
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
            showToast("ERROR", "Not sent. Set EMG sms number?");
        }
        if (resetSuffix) {
            resetSuffix = false;
            statusSuffix = "";
            (activeThread = new TerminalTask(0)).start();
        }
        if (openCad) {
            openCad = false;
            foregroundActive = false;
            startActivity(!p500Device ? new Intent(this, CadActivity.class) : new Intent(this, CadActivityP500.class));
        }
        if (notSubscribed) {
            notSubscribed = false;
            showToast("Error", "Not subscribed to that talkgroup!");
        }

        if (accessDenied) {
            accessDenied = false;
            showToast("Error", "ACCESS DENIED. Wrong password?");
        }

        // CAD start waits cadStartDelay calls plus a live link, then queues its command. The
        // command is processed on the next call, because that check comes earlier in the method.
        if (cadStartPending) {
            if (cadStartDelay > 0) {
                cadStartDelay--;
            }
            if (ServerConnector.connectState == 0 && cadStartDelay == 0) {
                pendingCadCommand = "PvTmCAD Turned on";
                cadStartPending = false;
            }
        }

        if (videoUploadRequested) {
            videoUploadRequested = false;
            foregroundActive = false;
            uploadActive = true;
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
        if (lockTogglePending) {
            Vibrator vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
            SharedPreferences.Editor lockEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            lockTogglePending = false;
            boolean locked;
            // screenLocked always flips. Touch is blocked only on the listed device kinds; on any
            // other device touch stays on and false is stored.
            screenLocked = !screenLocked;
            if (screenLocked && (greenButtonDevice || sideKeyDevice || knobDevice || dmrMode || keypadDevice || touchLockDevice || accessoryMode)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                vibrator.vibrate(800L);
                locked = true;
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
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
                    scanStatus = "D.M.R";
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
                    DmrFunctions.setMode2();
                    DmrFunctions.setReceiveFrequency2(rxFrequency);
                    DmrFunctions.setTransmitFrequency2(txFrequency);
                    DmrFunctions.flush2();
                    DmrFunctions.setChannelMode2(channelMode);
                    DmrFunctions.setColorCode2(colorCode);
                    DmrFunctions.setInboundSlot2(0);
                    DmrFunctions.setPower2(dmrVolume);
                    DmrFunctions.setGroup2(txGroupId);
                    DmrFunctions.setLocalId2(rxGroupId);
                    DmrFunctions.setRelay2();
                    DmrFunctions.setOutboundSlot(this.timeSlot);
                    DmrFunctions.setContactType2(callType);
                    DmrFunctions.setTransmitContact2(contactId);
                    DmrFunctions.flush2();
                    DmrFunctions.setDigitalChannel2();
                    Log.v("BTRX", "RX:0");
                }
                if (!dmrActive) {
                    labelView.setBackgroundColor(Color.BLACK);
                    labelView.setText("");
                    scanStatus = "D.M.R off";
                    tonePlayer.play(aacnet.eu.Broadnet.R.raw.end);
                }
            }
        }

        if (smsAlertTimer > 0 && labelView != null) {
            if (smsAlertTimer == 2 || smsAlertTimer == 50 || smsAlertTimer == 100 || smsAlertTimer == 150 || smsAlertTimer == 200) {
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.smstone);
                ((Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000L);
            }
            if (smsAlertTimer == 200) {
                labelView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
            }
            if (smsAlertTimer == 1) {
                labelView.setBackgroundColor(Color.BLACK);
            }
            labelView.setText("INCOMMING SMS");
            smsAlertTimer--;
        }

        if (callAlertTimer > 0 && labelView != null) {
            if (callAlertTimer == 2 || callAlertTimer == 50 || callAlertTimer == 100) {
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.smstone);
                ((Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000L);
            }
            if (callAlertTimer == 100) {
                labelView.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
                labelView.setBackgroundColor(Color.RED);
                labelView.setText("INCOMMING CALL");
            }
            if (callAlertTimer == 1) {
                labelView.setBackgroundColor(Color.BLACK);
                labelView.setText("");
                callAlertTimer = 0;
            }
            if (callAlertTimer > 1) {
                callAlertTimer--;
            }
        }

        if (updateRequested) {
            updateRequested = false;
            Context context = instance.getApplicationContext();
            Intent updateIntent = new Intent(context, UpdateActivity.class);
            // The screen is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
            // required.
            updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            updateIntent.setAction(Intent.ACTION_MAIN);
            updateIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(updateIntent);
        }
        // A failed download (UpdateDownloader) replaces the update screen's "Follow prompts to
        // Install" with an error on the same lock line.
        if (updateError) {
            updateError = false;
            lockMessage = "Update";
            lockTitle = "Update error!";
            lockActive = true;
        }
        if (exitRequested) {
            exitRequested = false;
            confirmExit();
        }
        if (boostRequested) {
            boostRequested = false;
            showBoostDialog();
        }
        if (updateBcRequested) {
            updateBcRequested = false;
            Context context = instance.getApplicationContext();
            Intent updateIntent = new Intent(context, UpdateBCActivity.class);
            updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            updateIntent.setAction(Intent.ACTION_MAIN);
            updateIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(updateIntent);
        }

        if (noticePending) {
            noticePending = false;
            try {
                // The first character of noticeText is dropped. An empty notice throws, and the
                // exception is swallowed.
                showToast("MSG", noticeText.substring(1));
            } catch (Exception ignored) {
            }
        }

        if (tick == 7) {
            if (dmrMode) {
                if (!dmrActive) {
                    DmrFunctions.getMode2();
                    DmrFunctions.getReceiveFrequency2();
                    DmrFunctions.flush2();
                }
                if (dmrActive) {
                    DmrFunctions.getMode2();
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
            ((Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.cadloud);
        }

        if (showSos) {
            showSos = false;
            sosMessage = sosUser;
            foregroundActive = false;
            startActivity(new Intent(this, SOSActivity.class));
            if (sepuraTones) {
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.sepuraemergency);
            } else {
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.sos);
            }
        }

        // The end-of-PTT tone plays only while linkState is above 1.
        if (pttEndTone) {
            pttEndTone = false;
            if (!simpleTones) {
                if (SettingsSyncThread.linkState > 1) {
                    if (sepuraTones) {
                        tonePlayer.play(aacnet.eu.Broadnet.R.raw.sepuraendptt);
                    } else {
                        tonePlayer.play(aacnet.eu.Broadnet.R.raw.pttoff);
                    }
                }
            } else if (SettingsSyncThread.linkState > 1) {
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.end);
            }
        }
        // A user found by {P2P} or by a BNN number is called as the user list's P2P row calls.
        if (hasButtonHook) {
            hasButtonHook = false;
            BluetoothRxThread.currentUser = p2pAddress;
            p2pReturn = true;
        }
        if (p2pReturn) {
            p2pReturn = false;
            point1(null);
        }
        if (pttOffTone) {
            pttOffTone = false;
            if (!simpleTones) {
                if (sepuraTones) {
                    tonePlayer.play(aacnet.eu.Broadnet.R.raw.sepuraendptt);
                } else {
                    tonePlayer.play(aacnet.eu.Broadnet.R.raw.pttoff);
                }
            } else {
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.end);
            }
        }

        if (tick == 1 && broadnetVisible || tick == 10 && broadnetVisible) {
            if (tick == 10) {
                Broadnet.button.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
            }
            if (tick == 1) {
                Broadnet.button.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus2);
            }
        }

        if (!p2pActive) {
            overrideText = "";
            if (cadsAvailable) {
                // The CAD button blinks: its text stays fixed while the background alternates
                // between tick 1 and tick 10.
                if ((tick == 1 || tick == 10) && statusCode == 0) {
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
                if (statusCode == 1) {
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
                if (statusCode == 2) {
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
                if (statusCode == 3) {
                    cadButton.setText("DLY");
                }
                if (statusCode == 4) {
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
                if ((tick == 1 || tick == 10) && statusCode == 5) {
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
                if (statusCode == 6) {
                    if (!neverDownMode) {
                        if (!cadButton.getText().equals("ASN")) {
                            cadButton.setText("ASN");
                        }
                    } else if (!cadButton.getText().equals("REJ")) {
                        cadButton.setText("REJ");
                    }
                }
                // statusLabels, statusCodes and statusCodeValues are parallel lists indexed together.
                // An index past the end of any of them throws, and the exception is swallowed.
                try {
                    for (int index = 0; index < statusLabels.size(); index++) {
                        if (statusCode == statusCodeValues[index]) {
                            if (tick == 10) {
                                if (!cadButton.getText().equals(statusLabels.get(index))) {
                                    cadButton.setText(statusLabels.get(index));
                                }
                                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                            }
                            if (tick == 1) {
                                if (!cadButton.getText().equals(statusLabels.get(index))) {
                                    cadButton.setText(statusLabels.get(index));
                                }
                                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // statusCode 10 always reads "EMG", whatever the list lookup above chose.
                if (statusCode == 10) {
                    cadButton.setText("EMG");
                }
            } else if (tick == 1) {
                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                if (!cadButton.getText().equals("Cad off")) {
                    cadButton.setText("Cad off");
                }
            }
        }

        // panicState drops once per cycle. From 9 down to 3 each cycle beeps. At 1 the panic alert
        // shows and hardKeyState becomes 50, which raises the emergency on the next call.
        if (panicState > 0 && tick == 1) {
            panicState--;
        }
        if (externalPower && tick == 1) {
            wakeLock.acquire(30000L);
        }
        if (accessoryMode && tick == 1) {
            wakeLock.acquire(30000L);
        }
        if (panicState < 10 && panicState > 2 && tick == 1) {
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.rx);
            cadsButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
        }

        if (panicState == 1 && tick == 1) {
            panicState = 0;
            showToast("PANIC", "PANIC SENT!");
            cadsButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
            cadsButton.setText("Cads");
            hardKeyState = 50;
        }

        if (menuRequested) {
            menuRequested = false;
            domenu(null);
        }

        // VU level: an input above 600 is reduced by 600 once and then banded. A raw 1500 becomes
        // 900 and gives 18; a raw 700 becomes 100 and gives 0.
        if (controller != null && radioState == 1) {
            int inputLevel = AudioRecorderThread.averageLevel;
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
                gpioControl.writeCommand((byte) 64, redLedPin);
                gpioControl.writeCommand((byte) 64, errorLedPin);
                gpioControl.writeCommand((byte) 64, greenLedPin);
                gpioControl.writeCommand((byte) 65, redLedPin);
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
                turnRedLedOn();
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
        if (pendingUpload.length() > 3 && tick == 1 && ServerConnector.connectState == 0 && serverOnline2 && !mapPaused) {
            webup(null);
        }
        if (reloadRequested) {
            reloadRequested = false;
            reloadSettings();
        }
        if (shuttingDown) {
            shuttingDown = false;
            shutDown();
        }
        if (messageReceived) {
            messageReceived = false;
            showToast("MSG", "Message received. Press TXT to access.");
            if (messageSound) {
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.imsg);
            }
            messageIndicator = 1;
        }
        // The writers only fill pendingMessage, so any text in it puts the outbox to work.
        if (pendingMessage.length() > 2)
            outboxPending = true;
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
                    statusBarText = "Wait..";
                    scanRestartTimer = 0;
                    showToast("SCAN", "SCAN TALKGROUPS OFF - PTT PRESSED");
                    if (serverOnline2 && !mapPaused) {
                        scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
                    } else {
                        scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                    }
                    scanResumeTimer = -1;
                    scanning = false;
                    int resume = PreferenceManager.getDefaultSharedPreferences(instance).getInt("scanresume1", 99);
                    if (resume < 90) {
                        resume++;
                    } else {
                        resume = 1;
                    }
                    channelRequest = resume;
                    tonePlayer.play(aacnet.eu.Broadnet.R.raw.chancha);
                }
            }
        }

        // During an incoming P2P call, PTT answers it.
        if (pttPressed && p2pIncoming) {
            pttPressed = false;
            doPtt();
        }
        if (pttPressed && !scanning && !currentArea.contains("*sbcp@")) {
            pttPressed = false;
            if (autoPttTimer < 9) {
                autoPttTimer = 0;
            }
            doPtt();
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
                if (repeaterMode) {
                    Broadnet.beepCount = CommSettings.boopCount;
                    Broadnet.beepTimer = 3;
                }
                pttReleased = false;
                // cooldownTicks 8 ends the talk when it reaches 1. That takes 7 calls normally,
                // or 42 with slowTxRelease, which decrements only on every 6th call.
                if (!txRequested) {
                    // A manual release with fewer than 9 cycles left cancels the auto-PTT
                    // countdown.
                    if (autoPttTimer < 9) {
                        autoPttTimer = 0;
                    }
                    txHold = false;
                    cooldownTicks = 8;
                }
                if (cadsAvailable) {
                    new TerminalTask(3).start();
                }
                if (!AudioRecorderThread.bluetoothMicActive) {
                    try {
                        unregisterReceiver(scoStateReceiver);
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).stopBluetoothSco();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // A talkState of -10 marks a talk timeout. Switching to -20 makes the toast show only
        // once.
        if (AudioRecorderThread.talkState == -10) {
            AudioRecorderThread.talkState = -20;
            Helpers.showToast(this, "** TALK TIMEOUT **", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
        }

        if (txRequested && ServerConnector.connectState == 0 && signalMode != 1) {
            controller.sendSot();
            setSendState(1);
        }

        if (cooldownTicks > 0) {
            if (slowTxRelease) {
                if (++txReleaseCounter > 5) {
                    txReleaseCounter = 0;
                    cooldownTicks--;
                }
            } else {
                cooldownTicks--;
            }
        }
        if (cooldownTicks == 1) {
            pttActive = false;
            setSendState(0);
            controller.sendEot();
            if (cadsAvailable) {
                new TerminalTask(3).start();
            }
            txEndState = 2;
        }

        if (getSendStatus() != radioState) {
            setSendState(radioState);
        }
        // tick is advanced here, in the middle of the method. A test of tick == 1 above this line
        // and one below it therefore fire on different calls. The code below sees tick values 1 to
        // 20 once per 21 calls, and sees 21 only on the call that wraps the counter back to 0 at
        // the end.
        if (++tick == 10 && !cadsAvailable) {
            cadButton.setText("Cad off");
        }

        if (tick == 1 && radioState == 0) {
            if (ServerConnector.connectState == 0) {
                gpioControl.writeCommand((byte) 65, greenLedPin);
                setLedState(1);
                turnGreenLedOn();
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
                    gpioControl.writeCommand((byte) 65, errorLedPin);
                }
                setLedState(2);
                turnRedLedOn();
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
            gpioControl.writeCommand((byte) 64, greenLedPin);
            gpioControl.writeCommand((byte) 64, errorLedPin);
            gpioControl.writeCommand((byte) 64, redLedPin);
            setLedState(-1);
            try {
                if (!customLeds) {
                    Intent activeIntent = new Intent("com.simware.action.CTRL_LED");
                    activeIntent.putExtra("color", "red");
                    if (!scanning) {
                        activeIntent.putExtra("on", "0");
                        turnLedsOff();
                    } else {
                        activeIntent.putExtra("on", "1");
                    }
                    sendBroadcast(activeIntent);
                } else if (scanning) {
                    turnLedsOff();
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
                    turnLedsOff();
                }
            }
        }

        if (tick == 1 && radioState == 2) {
            gpioControl.writeCommand((byte) 64, errorLedPin);
            gpioControl.writeCommand((byte) 65, greenLedPin);
            gpioControl.writeCommand((byte) 65, redLedPin);
            setLedState(2);
            if (altLedMode) {
                turnRedLedOn();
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
        if (tick == 1 && resetCount == 2 && !primaryServer && ServerConnector.connectState == 0 && probeTimer > 30) {
            probeTimer = 0;
            Log.e("BTRX", "Checking " + probeAddress);
            if (probeAddress.length() > 4) {
                serverProbe = new PrimaryServerProbe();
                PrimaryServerProbe.setAddress(probeAddress);
                serverProbe.start();
            }
        }

        // Once more than 4 errors are counted, the error beep sounds every cycle. The count grows
        // each cycle while disconnected with connectBeep on, and is reset when ServerConnector connects.
        if (tick == 1 && connectionErrors > 4) {
            Log.v("BTRX", "Not connected so boop");
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.connerror);
        }
        if (tick == 1 && CommSettings.connectBeep && ServerConnector.connectState > 0) {
            connectionErrors++;
            Log.v("BTRX", "Inc conbeep");
        }
        if (tick == 1 && ServerConnector.connectState == 0) {
            probeTimer++;
        }
        if (tick == 1) {
            mediaButtonTimer--;
        }
        // The media button receiver is registered again every 60 cycles.
        if (tick == 1 && mediaButtonTimer == 0) {
            mediaButtonTimer = 60;
            audioManager.registerMediaButtonEventReceiver(componentName);
        }
        if (tick == 1 && foregroundActive && popupEnabled && frontDelay == 0) {
            bringToFront();
        }

        // A locked screen without focus is brought back to the front on every call.
        if (screenLocked && !hasWindowFocus()) {
            bringToFront();
        }

        if (tick == 1 && uiReady && ServerConnector.connectState != 0) {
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
            if (cadsAvailable) {
                ServerConnector.sendMessage("PvTmCAD Battery low!\r\n");
            }
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.batterylow);
        }

        if (batteryLevel == 8 && !batteryAlmostLowWarned && chargeState == 0 && batteryAlerts) {
            batteryAlmostLowWarned = true;
            tonePlayer.play(aacnet.eu.Broadnet.R.raw.almostlow);
        }

        statusHtml = Helpers.join(new StringBuilder(), statusHtml, "");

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

        statusHtml = Helpers.join(new StringBuilder(), statusHtml, "</font>");
        if (ServerConnector.connectState == 0) {
            statusHtml = Helpers.join(new StringBuilder(), statusHtml, "<font color='#FF0000'>");
            statusHtml = Helpers.join(new StringBuilder(), statusHtml, "</font><br/>");
        }
        headerText = "";
        if (tick == 1) {
            if (messageTimer > 0) {
                messageTimer--;
            }
        }

        if (ServerConnector.connectState == 0 && AudioRecorderThread.vuLevel > 0 && (tick == 1 || tick == 5 || tick == 9 || tick == 13 || tick == 17)) {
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
                if (playState > 0) {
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

        if (CommSettings.btKeepAlive && tick == 1 && ++pollTicks > 900) {
            pollTicks = 0;
        }

        int tickNow = tick;
        if (tickNow == 1) {
            if (callbackRequested > 0) {
                callbackRequested--;
            }
        }

        if (tickNow == 1 && blinkPhase && uiReady) {
            if (messageIndicator == 1) {
                chatButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus2);
            } else if (messageSound) {
                chatButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
            } else {
                chatButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
            }
            if (p2pActive) {
                cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.buttonp2p);
                cadButton.setText("P2P");
                p2pTicks++;
                if (p2pIncoming) {
                    tonePlayer.play(aacnet.eu.Broadnet.R.raw.p2pincomming);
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
            if (ServerConnector.connectState > 0) {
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

            if (Broadnet.beepTimer == 1 && ServerConnector.connectState == 0) {
                Log.v("BTRX", "Boop");
                if (repeaterMode) {
                    tonePlayer.play(aacnet.eu.Broadnet.R.raw.rxrepeater);
                }
                Broadnet.beepTimer = 3;
                Broadnet.beepCount--;
            }

            if (p2pCallTicks > 0 && ServerConnector.connectState == 0 && ++repeaterBeepCounter > 4) {
                tonePlayer.play(aacnet.eu.Broadnet.R.raw.rxrepeater);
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
                        statusBarText = "LOCAL";
                    } else if (ServerConnector.connectState == 0 && currentArea.length() > 2 && playState < 1) {
                        if (!currentArea.contains("p@") || !currentArea.contains("*") || currentArea.contains("*sbcp@")) {
                            if (!currentArea.contains("*sbcp@")) {
                                int indexOfAt = currentArea.indexOf("@");
                                if (indexOfAt != -1) {
                                    area = currentArea.substring(0, indexOfAt);
                                }
                            } else {
                                area = currentArea;
                            }
                            statusBarText = area;
                            channelTextChanged = true;
                        } else {
                            statusBarText = "Cha to end";
                        }
                    }
                    if (p2pActive && ServerConnector.connectState == 0) {
                        statusBarText = "P2P " + returnNote;
                    }
                    // A channel text containing "*sbcp@" switches scanning on once the link is up
                    // and no request is pending.
                    if (ServerConnector.connectState == 0 && !scanning && channelRequest == 0 && statusBarText.contains("*sbcp@")) {
                        scanning = true;
                        scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus2);
                    }
                    if (scanning && ServerConnector.connectState == 0 && channelRequest == 0) {
                        // The receive thread and the other scan toggles know the scan by scanOn.
                        scanOn = true;
                        statusBarText = "SCAN TGS";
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
                            ServerConnector.sendMessage(".area *sbcp@\r\n");
                        }
                    }
                    if (SettingsSyncThread.remoteTalking && SettingsSyncThread.remoteTalker.length() > 1) {
                        statusBarText = SettingsSyncThread.remoteTalker;
                    }
                    if (headerText.contains("*sbcp@")) {
                        headerText = "Scanning active...";
                    }
                    if (headerView != null && !headerView.getText().toString().contains(headerText.toUpperCase())) {
                        headerView.setText(headerText.toUpperCase());
                    }
                    // The status bar is updated only when its text changes. The receive and idle
                    // colours are applied only at that moment.
                    if (!statusBar.getText().toString().equals(statusBarText.toUpperCase())) {
                        statusBar.setText(statusBarText.toUpperCase());
                        if (playState > 4) {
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


    public static String displayLine1;
    public static boolean altMenuAccess = true;
    public static boolean menuAccess = true;
    public static boolean p500Mode;
    public static boolean styledUi;
    public static boolean altMode = false;
    public static boolean diagRunning = false;
    public static int tickCount;
    public static byte[] byteTable;
    public static int storedValue;
    public static boolean mapShown;
    public static boolean emergencyAcked;
    public static String mapUrl;
    public static double targetLon;
    public static double targetLat;
    public static boolean dimmed;
    public static int errorCount;
    public static int diagState;
    public static final ArrayList cadList;
    /* Panic button */
    public static int panicState;
    public static String selectedCad;
    public static boolean statusHighlight;
    public static int scanIndex;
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
    public static String channel11Name;
    public static String channel12Name;
    public static String channel13Name;
    public static String channel14Name;
    public static String channel15Name;
    public static String channel16Name;
    public static String channel17Name;
    public static String channel18Name;
    public ImageView topLogo;
    public TextView acceptButton;
    public TextView bsyLabel;
    public TextView baseTextView;
    public TextView highlightButton;
    public TextView cadsButton;
    public TextView menuButton;
    public WebView mapView = null;
    public byte modeByte;
    public boolean sending;

    public void webup(View view) {
        // Does nothing while any server connection is counted as active.
        if (ServerConnector.activeCount > 0) {
            return;
        }

        // Set before the map handling, so the acknowledgement and display refresh happen even when
        // this call only toggles the map closed.
        emergencyAcked = true;
        refreshCadButton();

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

                // The queued URL is cleared and mapShown set even when the app is not in the
                // foreground, so a queued page is used at most once.
                if (mapUrl.length() > 3) {
                    if (AppStateChecker.isInForeground(appContext)) {
                        webview.loadUrl(mapUrl);
                    }
                    mapUrl = "";
                    mapShown = true;
                } else {
                    // rsd is 1 to 1000, so the query string changes between loads. longitude and
                    // latitude are boxed, so a null prints as "null" in the query.
                    Random rand = new Random();
                    int rsd = rand.nextInt(1000) + 1;
                    if (AppStateChecker.isInForeground(appContext)) {
                        webview.loadUrl(("http://tracking.example/logon/locdbase/plotc.php?c=" + currentArea + "&netid=" + CommSettings.network + "&mylon=" + longitude + "&mylat=" + latitude + "&ilon=" + Double.toString(targetLon) + "&ilat=" + Double.toString(targetLat) + "&rsd=" + Integer.toString(rsd)));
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
        Typeface lcdFont = Typeface.createFromAsset(this.getAssets(),
                "fonts/lcd.ttf");

        topLogo = findViewById(R.id.imageView2);

        TextView mapButton = findViewById(R.id.Button09);
        if (mapButton != null) {
            mapButton.setTypeface(typefaceHigh);
        }
        if (mapButton != null) {
            mapButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    navup(null);
                    return true;
                }
            });
        }

        TextView batteryLabel = findViewById(R.id.ButtonWE);
        micButton = batteryLabel;

        // This label uses the LCD font in altMode and the high font otherwise.
        if (!altMode) {
            if (batteryLabel != null) {
                batteryLabel.setTypeface(typefaceHigh);
            }
        } else {
            if (batteryLabel != null) {
                batteryLabel.setTypeface(lcdFont);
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

                        // Long presses are ignored while scanOn, which the scan sets.
                        if (scanOn) {
                            return true;
                        }
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                        // A stored tag longer than 2 characters locks the menu. The long press
                        // then only posts the unlock message and sets lockActive. The same check
                        // guards the menu button.
                        String lockedTAG = String.valueOf(prefs.getString("taglocked", ""));
                        if (lockedTAG.length() > 2) {
                            displayLine1 = "CLICK AVL/LOG IN, TO UNLOCK";
                            lockTitle = "RFID LOCKED TO A TAG";
                            lockActive = true;
                            return true;
                        }

                        Intent menuIntent = new Intent(appContext, menuActivity.class);
                        startActivity(menuIntent);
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

        chatButton = findViewById(R.id.Button05);
        if ((chatButton != null) && styledUi) {
            chatButton.setTypeface(typefaceHigh);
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
                            final Intent cadIntent;
                            if (!p500Mode) {
                                cadIntent = new Intent(appContext, CadActivity.class);
                            } else {
                                cadIntent = new Intent(appContext, CadActivityP500.class);
                            }
                            startActivity(cadIntent);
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
                    pendingStatusFetch = true;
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
                // altMenuAccess and opens ChannelActivity instead of the menu when menuAccess is off.
                if (CommSettings.broadcastAddress.contains("Demouser")) {
                    if (scanOn) {
                        return true;
                    }

                    menuPending = false;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                    String lockedTAG = String.valueOf(prefs.getString("taglocked", ""));
                    if (lockedTAG.length() > 2) {
                        displayLine1 = "CLICK AVL/LOG IN, TO UNLOCK";
                        lockTitle = "RFID LOCKED TO A TAG";
                        lockActive = true;
                        return true;
                    }
                    if (menuAccess) {
                        intent = new Intent(appContext, menuActivity.class);
                    } else {
                        intent = new Intent(appContext, ChannelActivity.class);
                    }
                    startActivity(intent);
                    return true;
                }

                if (scanOn) {
                    return true;
                }


                // Either access flag opens the menu through the tag-lock check. With both off, the
                // long press offers the send-picture dialog instead.
                if (menuAccess || altMenuAccess) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                    String lockedTAG = String.valueOf(prefs.getString("taglocked", ""));
                    if (lockedTAG.length() > 2) {
                        displayLine1 = "CLICK AVL/LOG IN, TO UNLOCK";
                        lockTitle = "RFID LOCKED TO A TAG";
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
                    // (scanIndex -1). If scanOn it stops and restores the resume index. Otherwise it
                    // starts. errorCount is reset in every case.
                    errorCount = 0;
                    if ((!scanOn) && (scanIndex > 0)) {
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

                    if (scanOn) {
                        showToast("SCAN OFF", "SCAN TALKGROUPS OFF");

                        if (styledUi) {
                            scanButton.setBackgroundResource(R.drawable.mystatus3);
                        } else {
                            scanButton.setBackgroundResource(R.drawable.mybutton);
                        }
                        scanIndex = -1;
                        scanOn = false;
                        // Resume index after stopping: a stored index under 90 gives index + 1
                        // (stored 4 gives 5, stored 26 gives 27). The default 99, used when
                        // nothing was ever stored, gives 1. Start always stores an index of 26 or
                        // less.
                        int tmp = PreferenceManager.getDefaultSharedPreferences(appContext).getInt("scanresume1", 99);
                        if (tmp < 90) {
                            tmp++;
                            channelRequest = tmp;
                        } else {
                            channelRequest = 1;
                        }
                        return true;
                    }
                    scanOn = true;
                    showToast("SCAN ON", "SCAN TALKGROUPS ACTIVE");
                    scanButton.setBackgroundResource(R.drawable.mystatus2);
                    Log.v("BTRX", "**Starting scan** OLP");
                    channelIndex = 0;

                    // Each check below overwrites the last, so the last matching list wins (a
                    // match on channel18Name beats talkgroup). The exact area names and a "p@" area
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

                    if (channel11Name.contains(currentArea)) {
                        channelIndex = 10;
                    }
                    if (channel12Name.contains(currentArea)) {
                        channelIndex = 11;
                    }
                    if (channel13Name.contains(currentArea)) {
                        channelIndex = 12;
                    }
                    if (channel14Name.contains(currentArea)) {
                        channelIndex = 13;
                    }
                    if (channel15Name.contains(currentArea)) {
                        channelIndex = 14;
                    }
                    if (channel16Name.contains(currentArea)) {
                        channelIndex = 15;
                    }
                    if (channel17Name.contains(currentArea)) {
                        channelIndex = 16;
                    }
                    if (channel18Name.contains(currentArea)) {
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
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("scanresume1", channelIndex);
                    editor.apply();

                    // Sent with CRLF line ending.
                    ServerConnector.sendMessage(".area *sbcp@\r\n");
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
        statusText = statusBar;
        // Touches on the status bar go to this activity's onTouch.
        statusBar.setOnTouchListener(this);

        statusView = findViewById(R.id.TextView02);

        Main.batteryView = findViewById(R.id.textView2);

        Main.detailView = findViewById(R.id.textView3);

        vuMeter = findViewById(R.id.vumeter);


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
                statusBar.setTypeface(lcdFont);
            }
            // White text on dark blue, with the LCD font only when styledUi is set.
            statusBar.setTextColor(Color.rgb(255, 255, 255));
            statusBar.setBackgroundColor(Color.rgb(0, 0, 90));
        }
        uiReady = true;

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
            if (AppStateChecker.isInForeground(Main.appContext)) {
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

	public static boolean altButtonStyle;
	public static boolean keyTonePending = true;
	public static int specialKeyPresses = 0;
	public static int specialKeyTimeout = 0;
	public static int sequenceCount = 0;
	public static boolean resumePending = false;
	public static boolean issiPending;
	public static boolean secondOverlayAttached;
	public static boolean debugLog;
	public static String unitID;
	public static String cadType;
	public static int touchStartX;
	public static boolean touchInZone;
	public static boolean atHome;
	public static int p2pCallTicks;
	public static String scanStatus = "";
	public static Boolean scanStatusEnabled;
	public static String taxiMode;
	public static boolean potentialPstn;
	public static int keyChannel;
	public static Double levelThreshold;
	public static String currentGroup;
	public static boolean pttReleased;
	public static boolean pttDisabled;
	public static int pttKeyCode;
	public static int sosKeyCode;
	public static int keyCodeChannelSelect;
	public static boolean started;
	public static int touchedSideButton;
	public static String stowIdentity;
	public static boolean busyFlag;
	public TextView infoView;
	public KeyEventReceiver keyReceiver;
	public PrimaryServerProbe serverProbe;
	public TerminalTask activeThread = null;
	public byte packetType;
	public byte packetFlags;

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if ((alternateKeyMode) && (keyCode == 305))
		{
			soundPlayer.play(R.raw.rx);
			keyTonePending = false;
			releaseRx();
		}

		if ((centerKeyMode) && (keyCode == KeyEvent.KEYCODE_F1))
		{
			soundPlayer.play(R.raw.rx);
			keyTonePending = false;
			releaseRx();
		}

		if ((centerKeyMode) && (keyCode == KeyEvent.KEYCODE_CALL))
			return true;

		if (alternateKeyMode && (keyCode == 303))
		{
			selectedIndex = 0;

			return true;
		}

		if (alternateKeyMode) 
		{
			if (keyCode == 289)
				return true;

			if (keyCode == KeyEvent.KEYCODE_POWER)
				return true;

			if (keyCode == 302)
			{
				menuOpen = false;
				showSendPicDialog();

				return true;
			}
		}

		if (commSettingsFlag && (keyCode == KeyEvent.KEYCODE_BACK))
		{
			return true;
		}

		// The index is copied before the thread starts, so BeepBurst uses the channel current at
		// key release.
		if (alternateKeyMode && (keyCode == 306))
		{
			if (!busyFlag)
				new Thread(new BeepBurst(channelIndex)).start();
		}

		// Presses are counted only while sequenceCount is below 10. The count is cleared after
		// every F10 release either way.
		if (inCall && (keyCode == KeyEvent.KEYCODE_F10))
		{
			Log.e("BTRX", "320 Special key check? " + sequenceCount);

			if (debugLog && (sequenceCount < 10) && !cadEnabled)
			{
				specialKeyPresses++;
				specialKeyTimeout = 30;
			}

			sequenceCount = 0;
		}

		if (dmrAvailable && (keyCode == KeyEvent.KEYCODE_BACK)) 
		{
			if (System.currentTimeMillis() - 900 > 0) {
				lockTogglePending = true;
			}

			return true;
		}

		Log.v("BTRX", "Keycode c :" + keyCode);

		// The configurable key codes are checked after the fixed codes above, so a fixed code
		// takes precedence if both are set to the same value.
		if (keyCode == sosKeyCode)
		{
			hardKeyState = 0;

			return true;
		}

		if ((keyCode == KeyEvent.KEYCODE_F12) && isActive && !defaultModel && !hy380Flag)
		{
			pttReleased = true;

			return true;
		}

		if (keyCode == pttKeyCode)
		{
			pttReleased = true;

			return true;
		}

		// Confirms the channel picked with a digit key
		if (keyCode == keyCodeChannelSelect)
		{
			// A digit pressed just before sets keyChannel, and any other key clears it below.
			// So only a digit followed directly by the select key changes channel, and this
			// check must stay above that reset.
			if (keyChannel > 0)
			{
				channelRequest = keyChannel;
				channelIndex = channelRequest - 1;

				if (channelRequest == 1)
					Helpers.speak(new StringBuilder("Channel 1, "), channel1Name, " connecting");

				if (channelRequest == 2)
					Helpers.speak(new StringBuilder("Channel 2, "), channel2Name, " connecting");

				if (channelRequest == 3)
					Helpers.speak(new StringBuilder("Channel 3, "), channel3Name, " connecting");

				if (channelRequest == 4)
					Helpers.speak(new StringBuilder("Channel 4, "), channel4Name, " connecting");

				if (channelRequest == 5)
					Helpers.speak(new StringBuilder("Channel 5, "), channel5Name, " connecting");

				if (channelRequest == 6)
					Helpers.speak(new StringBuilder("Channel 6, "), channel6Name, " connecting");

				if (channelRequest == 7)
					Helpers.speak(new StringBuilder("Channel 7, "), channel7Name, " connecting");

				if (channelRequest == 8)
					Helpers.speak(new StringBuilder("Channel 8, "), channel8Name, " connecting");

				if (channelRequest == 9)
					Helpers.speak(new StringBuilder("Channel 9, "), channel9Name, " connecting");

				if (channelRequest == 10)
					Helpers.speak(new StringBuilder("Channel 10, "), channel10Name, " connecting");

				keyChannel = 0;
			}

			return true;
		}

		// Any key not handled above drops a pending digit selection.
		keyChannel = 0;

		// Digit keys 1..9 and 0 pre-select channels 1..10
		if (keyCode == KeyEvent.KEYCODE_1)
		{
			keyChannel = 1;

			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_2)
		{
			keyChannel = 2;

			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_3)
		{
			keyChannel = 3;

			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_4)
		{
			keyChannel = 4;

			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_5)
		{
			keyChannel = 5;

			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_6)
		{
			keyChannel = 6;

			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_7)
		{
			keyChannel = 7;

			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_8)
		{
			keyChannel = 8;

			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_9)
		{
			keyChannel = 9;

			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_0)
		{
			keyChannel = 10;

			return true;
		}
		// While buttonsEnabled, F1–F3 are consumed here. The F2 scan toggle below is reached only
		// when buttonsEnabled is false.
		if ((keyCode == KeyEvent.KEYCODE_F1) && buttonsEnabled)
		{
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_F2) && buttonsEnabled)
		{
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_F3) && buttonsEnabled)
		{
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_F2) && (isActive) && defaultModel)
		{

			 final SharedPreferences preferences =
			 PreferenceManager.getDefaultSharedPreferences(instance);
			 int numberWas = preferences.getInt("issiresume1", 99);

			 // 99 means no saved resume target. A saved value is consumed once and reset to 99 so
			 // the next F2 press goes on to the scan logic.
			 if (numberWas != 99)
			 {
				 soundPlayer.play(R.raw.pttalt);

				final SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("issiresume1", 99);
				editor.apply();

				 p2pCallTicks=0;

				 issiPending =false;

						 // 26 re-sends the area message. Any other value below 90 is a zero-based
						 // index, so a stored 4 resumes channel 5. Values 90 to 98 fall back to
						 // channel 1.
						 if (numberWas == 26){

							 ServerConnector.sendMessage(".area *sbcp@"+ "\r\n");
						 }
						 else
						 if (numberWas < 90){
							 channelRequest = numberWas + 1;
						 }

						 else

							 channelRequest = 1;

				 return true;
			 }
			 if (numberWas == 99)
			 {
				 soundPlayer.play(R.raw.error);

				 errorCount = 0;
			 }

			 // scanIndex above zero while scanOn is clear means a scan is running from elsewhere, so this
			 // press only switches it off.
			 if ((scanOn == false) && (scanIndex > 0))
			 {
				 scanIndex = -1;

				 Helpers.showToast(instance, "SCAN TALKGROUPS OFF", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

				 if (scanStatusEnabled)
					 scanStatus = "Scan off";

				 if (altButtonStyle)
					 scanButton.setBackgroundResource(R.drawable.mystatus3);
				 else
					 scanButton.setBackgroundResource(R.drawable.mybutton);

				 return true;
			 }

			 if (scanOn ==true)
			 {
				 Helpers.showToast(instance, "SCAN TALKGROUPS OFF", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

				 if (scanStatusEnabled)
					 scanStatus = "Scan off";

				 if (altButtonStyle)
					 scanButton.setBackgroundResource(R.drawable.mystatus3);
				 else
					 scanButton.setBackgroundResource(R.drawable.mybutton);
				 scanIndex = -1;
				 scanOn = false;

				 // Same mapping as issiresume1: a stored 3 gives channel 4, and 99 or any value
				 // from 90 up gives channel 1.
				 int scanWas = preferences.getInt("scanresume1", 99);
				 if (scanWas < 90){
					 channelRequest = scanWas + 1;
				 }

				 else

					 channelRequest = 1;

				 return true;
			 }

			scanOn = true;

			Helpers.showToast(instance, "SCAN TALKGROUPS ACTIVE", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

			if (scanStatusEnabled)
				scanStatus = "Scan active";

			scanButton.setBackgroundResource(R.drawable.mystatus2);

			// These checks are not exclusive. A later match overwrites an earlier one, so the
			// highest-numbered matching name wins, and the exact names and the "p@" rule below
			// override all of them. Index 18 is never assigned here.
			channelIndex = 0;

			if (channel1Name.contains(currentGroup))
				channelIndex = 0;
			if (channel2Name.contains(currentGroup))
				channelIndex = 1;
			if (channel3Name.contains(currentGroup))
				channelIndex = 2;
			if (channel4Name.contains(currentGroup))
				channelIndex = 3;
			if (channel5Name.contains(currentGroup))
				channelIndex = 4;
			if (channel6Name.contains(currentGroup))
				channelIndex =5;
				if (channel7Name.contains(currentGroup))
					channelIndex =6;
			if (channel8Name.contains(currentGroup))
				channelIndex =7;
				if (channel9Name.contains(currentGroup))
					channelIndex =8;
			if (channel10Name.contains(currentGroup))
				channelIndex =9;
					if (channel11Name.contains(currentGroup))
						channelIndex =10;
				if (channel12Name.contains(currentGroup))
					channelIndex =11;
					if (channel13Name.contains(currentGroup))
						channelIndex =12;
				if (channel14Name.contains(currentGroup))
					channelIndex =13;
					if (channel15Name.contains(currentGroup))
						channelIndex =14;
				if (channel16Name.contains(currentGroup))
					channelIndex =15;
					if (channel17Name.contains(currentGroup))
						channelIndex =16;
				if (channel18Name.contains(currentGroup))
					channelIndex =17;


			if (currentGroup.equalsIgnoreCase("Ukemgdisp"))
				channelIndex =19;
			if (currentGroup.equalsIgnoreCase("Ukemg1"))
				channelIndex =20;
			if (currentGroup.equalsIgnoreCase("Ukemg2")) 
				channelIndex =21;
			if (currentGroup.equalsIgnoreCase("Ukemgecho")) 
				channelIndex =22;

			if (currentGroup.contains("p@")&& !currentGroup.contains("*"))
				channelIndex =26;

			// The index saved here is what the next F2 press while scanOn turns back into a channel
			// number.
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("scanresume1", channelIndex);
			editor.apply();

			ServerConnector.sendMessage(".area *sbcp@"+ "\r\n");

			return true;
		}
		// The pound key opens the menu only when this first condition is false, i.e. outside the
		// mode in which F2 opens it.
		if (isActive && !defaultModel && !hy380Flag) 
		{
			if (keyCode == KeyEvent.KEYCODE_F2)
			{
				menuOpen = false;
				
				if (!meigKeyFlag)
				{
					final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance);
					String taglock = preferences.getString("taglocked", "");

					// A stored tag longer than two characters blocks the menu and shows the lock
					// prompt instead.
					if (String.valueOf(taglock).length() > 2)
					{
						lockMessage = "CLICK AVL/LOG IN, TO UNLOCK";
						lockTitle = "RFID LOCKED TO A TAG";
						lockActive = true;
					}
					else
					{
						menuOpen = false;
						Intent intent1 = new Intent(this, menuActivity.class);
						startActivity(intent1);							
					}

					return true;
				}
			}
		} 
		else if (keyCode == KeyEvent.KEYCODE_POUND)
		{
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance);
			String taglock = preferences.getString("taglocked", "");

			if (String.valueOf(taglock).length() > 2)
			{
				lockMessage = "CLICK AVL/LOG IN, TO UNLOCK";
				lockTitle = "RFID LOCKED TO A TAG";
				lockActive = true;
			}
			else
			{
				menuOpen = false;
				Intent intent1 = new Intent(this, menuActivity.class);
				startActivity(intent1);							
			}

			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final void onStart()
	{
		super.onStart();

		Main.started = true;

		AudioRecorderThread.voxIdle = true;
		Log.v("BTRX", "ONSt " + BluetoothRxThread.initialized);
		//if overlay is running
		if (Main.overlayAttached == true) {

			// If removeView throws, the flags stay true and the next onStart tries the removal
			// again.
			try {
				WindowManager windowManager = (WindowManager) Broadnet.instance.getSystemService(Context.WINDOW_SERVICE);
				if (Main.overlayAttached == true)
					windowManager.removeView(Broadnet.button);
				if (Main.overlayAttached && !Main.secondOverlayAttached)
					windowManager.removeView(Broadnet.secondaryButton);

				Main.overlayAttached = false;
				Main.secondOverlayAttached = false;
			} catch (final Exception e) {
			}
		}

		// initCount is static and set to 1 at the end, so the setup below runs once per process
		// while the overlay cleanup above runs on every start.
		if (initCount==1)
			return;

		Main.instance = this;
		Main.started = true;

		CommSettings.loadSettings(this);
		AudioSettings.loadSettings(this);
		AudioRecorderThread.micInput = AudioSettings.isBluetoothEnabled();

		if (mutedPtt)
		{
			ServerConnector.connectState = 20;
		}

		// Key checksum test; vox ends up enabled either way
		if (CommSettings.imcKey.length() > 10)
		{
			int focc = 0;
			// imcKey is longer than 10 characters here, so indexes 0 to 7 are always in range.
			int checksum = CommSettings.imcKey.charAt(0)+
					CommSettings.imcKey.charAt(1)+
					CommSettings.imcKey.charAt(2)+
					CommSettings.imcKey.charAt(3)+
					CommSettings.imcKey.charAt(4);
			if (CommSettings.imcKey.charAt(5)+
					CommSettings.imcKey.charAt(6)==checksum-300)
				focc++;
			if (CommSettings.imcKey.charAt(5)+
					CommSettings.imcKey.charAt(6)+
					CommSettings.imcKey.charAt(7)==checksum-300)
				focc++;

			if (CommSettings.imcKey.length()==12)
				focc++;

			if (focc==2)
			{
				AudioRecorderThread.voxIdle = true;
				
			}
			AudioRecorderThread.voxIdle = true;
		}

		// The codec is opened only if the Bluetooth receive thread has not already initialised.
		if (!BluetoothRxThread.initialized)
			Speex.open(AudioSettings.getAudioMode());

		Broadnet.bd_connected=false;


	if (Main.initCount == 0)
			Main.initCount = 1;
		
		
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// Returning false for the PTT and accept buttons lets those views' own touch handling
		// still run.
		if (v == pttButton)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if ((BluetoothRxThread.frameCounter > 20) && !BluetoothRxThread.playbackStarted)
					BluetoothRxThread.ignoreFrames = true;

				return false;
			}

			return false;
		}

		if (v == acceptButton)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				return false;
			}

			touchedSideButton = 1;

			return false;
		}

		// Outside state 2 this is the normal PTT path. In state 2 only the break-in counter below
		// runs.
		if (getSendStatus() != 2)
		{
			int action = event.getAction();

			if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
			{
				if (mutedPtt)
					return true;

				// Release starts an 8-tick cooldown, except in muted PTT mode. A new press clears
				// it below.
				cooldownTicks = 8;

				return true;
			}

			if (action == MotionEvent.ACTION_DOWN)
			{
				if (!AudioRecorderThread.micInput)
				{
					// SCO state updates are a sticky broadcast, so registering returns the last
					// state. Null means none has been sent yet and the press is dropped.
					IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
					Intent intent = registerReceiver(scoStateReceiver, filter);

					if (intent == null)
					{
						Log.e("BTRX", "Failed to register bluetooth sco receiver...");
						return true;
					}

					Log.e("BTRX", "Reg bluetooth sco receiver...");

					int states = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

					// When SCO is not yet connected, the press only starts SCO and returns. The
					// user has to press again once the link is up.
					if (states != AudioManager.SCO_AUDIO_STATE_CONNECTED)
					{
						audioManager2.setBluetoothScoOn(true);
						audioManager2.startBluetoothSco();
						return true;
					}
					else
					{
						audioManager2.startBluetoothSco();
						audioManager2.setMode(AudioManager.MODE_IN_CALL);
					}
				}

				// The guards run in order: disabled PTT or scan on, app disabled, state 1, no
				// listeners or a receive-only group, then no connection. Each one returns before
				// any tone or transmission.
				if ((pttDisabled) || scanOn)
				{
					Helpers.showToast(this, "Screen PTT Disabled", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

					return true;
				}

				if (appDisabled)
				{
					Helpers.showToast(this, "App Disabled", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
					return true;
				}

				cooldownTicks = 0;

				if (getSendStatus() == 1)
				{
					Helpers.showToast(this, "Busy1 - Again to break in", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
					return true;
				}

				if ((BluetoothRxThread.userLines < 1) || currentGroup.contains("Rxonly"))
				{
					showToast("Error", "No users in area: Not sending!");
					soundPlayer.play(R.raw.error);

					return true;
				}

				if ((ServerConnector.connectState > 0) || (commChannel == null) || (!channelReady) || (pendingCount > 0))
				{
					showToast("Error", "Not connected");
					soundPlayer.play(R.raw.error);

					return true;
				}

				if (!mutedPtt && pttToneEnabled)
					soundPlayer.play(sepuraMode ? R.raw.sepurapttpressed : altPttMode ? R.raw.pttalt : R.raw.ptt);

				try
				{
					// Blocks the UI thread 80 ms between the PTT tone and sendSot.
					Thread.sleep(80);
				}
				catch (InterruptedException e) { }

				// A successful PTT start clears the stored crashed flag both in preferences and in
				// memory.
				if (CommSettings.crashed)
				{
					final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance);
					final SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("crashed", false);
					editor.apply();
					CommSettings.crashed = false;
				}

				AudioRecorderThread.idCountdown = 1;

				controller.sendSot();

				setSendState(1);

				if (Main.cadsAvailable)
				{
					new TerminalTask(4).start();
				}

				pttInProgress = false;
				pendingP2PText = "";
			}
		}
		else if ((event.getAction() == MotionEvent.ACTION_DOWN) && (++bkPressCount == 3))
		{
			ServerConnector.sendMessage("PvTm " + "x3" + "@@" + "\r\n");
			Helpers.showToast(instance, "BK IN - Send!!", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
		}

		return true;
	}

	@Override public final boolean onTouchEvent(MotionEvent event){
		int currentX = (int)event.getX();
		event.getY();

		switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE:
				// Moving through x 41–59 arms the swipe. touchInZone is cleared on every
				// ACTION_DOWN.
				if (currentX > 40 && currentX < 60) {
					touchInZone = true;
				}
				if (commSettingsFlag == true) {
					if (touchInZone == true) {
						// Needs a horizontal travel of more than 100 px from the down point. Down
						// at 50 and a move to 160 gives 110 and turns the torch on; a move back
						// below the start by more than 100 turns it off.
						if (touchStartX < currentX && (currentX - touchStartX) > 100 && !dmrAvailable) {
							//on
							writeTextFile("/sys/class/leds/led:torch_0/brightness", "120");
							writeTextFile("/sys/class/leds/led:switch/brightness", "1");
						}
						if (touchStartX > currentX && (touchStartX - currentX) > 100 && !dmrAvailable) {
							//off
							writeTextFile("/sys/class/leds/led:switch/brightness", "0");
						}
					}
				}
				break;

			case MotionEvent.ACTION_DOWN:
				touchStartX = currentX;
				touchInZone = false;
				break;
		}
		return true;
	}

    public static boolean longPressFlag = false;
    public static boolean videoMode = false;
    public static boolean secondaryMode;
    public static boolean longPressHandled;
    public static boolean pendingUpdate;
    public static String pendingText;
    public static boolean sosKeyEnabled;
    public static int fnKeyState;
    public static final int ignoredKey;
    public static boolean pttPressed;
    public static boolean awaitingPttKey;
    public static boolean awaitingSosKey;
    public TextView headerView;
    public int delayMillis = 1000;
    public TerminalTask statusTask = null;
    public byte markerByte;
    public byte separatorByte;
    public String lastInput;

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Recorded before any filtering, so even keys swallowed by the checks below are
        // remembered.
        lastKeyCode = keyCode;

        if (keyCode == KeyEvent.KEYCODE_CALL && centerKeyMode) {
            // startTracking is what lets onKeyLongPress fire for this key. Any key that needs a
            // long-press action must be tracked in onKeyDown.
            event.startTracking();
            return true;
        }

        if (keyCode == 303 && alternateKeyMode) {
            hardKeyState++;
            return true;
        }

        if (alternateKeyMode) {
            if (keyCode == 289) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_POWER) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DEL && inPttLockMode) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU && inCall) {
            event.startTracking();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CALL && inPttLockMode) {
            event.startTracking();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && (busyLock || inEmergencyMode || dmrAvailable || inSosMode)) {
            Log.e("BTRX", "TRACKING CH 04");
            event.startTracking();
            return true;
        }

        if ((lockTogglePending) && (inCall || busyLock || inEmergencyMode || dmrAvailable || inSosMode)) {
            return true;
        }

        if ((commSettingsFlag && (keyCode == KeyEvent.KEYCODE_BACK))) {
            return true;
        }

        // Each 133 press flips fallbackFlag. When it becomes true, touch input is blocked and a
        // stream starts. When it becomes false, touch is restored and the stream is stopped.
        if (commSettingsFlag && (keyCode == KeyEvent.KEYCODE_F3)) {

            fallbackFlag = (fallbackFlag == false);

            if (fallbackFlag == true) {

                if (videoMode) {
                    screenWakeLock.acquire(30000L);
                }
                if (videoMode) {
                    screenWakeLock.acquire(30000L);
                }

                try {
                    // Touch is blocked before the network check. If network has 3 characters or
                    // fewer, the key returns with touch still blocked and fallbackFlag true, and
                    // only the next 133 press clears them.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    soundPlayer.play(aacnet.eu.Broadnet.R.raw.pttalt);

                    if ((CommSettings.network.length()) <= 3) {
                        return true;
                    }

                    if (videoMode) {
                        startStream(this, CommSettings.network + "showvideo");

                        if (videoLayout != null) {
                            try {
                                videoLayout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }

                        return true;

                    } else {

                        startStream(this, CommSettings.network);

                        if (videoLayout != null) {
                            videoLayout.setVisibility(View.GONE);
                        }
                        return true;
                    }

                } catch (Exception e) {

                    // A failure while starting still consumes the key, and fallbackFlag stays
                    // flipped.
                    return true;
                }

            } else {

                try {
                    soundPlayer.play(aacnet.eu.Broadnet.R.raw.error);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    // The position is appended and sent before "stop". The buffer then goes back
                    // to "meta " so the next session carries only that prefix. A null coordinate
                    // is written as "null".
                    streamMeta = streamMeta + "lat:" + latitude + "\r\n" + "lon:" + longitude + "\r\n";
                    HttpHelper.broadcastResponse(instance, streamMeta);
                    streamMeta = "meta ";
                    HttpHelper.broadcastResponse(instance, "stop");

                    if (videoLayout != null && videoMode) {
                        try {
                            videoLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }

                    return true;

                } catch (Exception e) {

                    return true;
                }
            }

        }

        if (dmrAvailable && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == 287)) {
            return true;
        }

        if (inCall && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }

        if (isActive) {
            if (defaultModel) {
                if (keyCode == KeyEvent.KEYCODE_F4) {
                    fnKeyState = 1;
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_F5) {
                    fnKeyState = 2;
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_F3) {

                    if (p2pActive) {
                        cad(null);
                    } else {
                        refreshCadButton();
                    }

                    return true;
                }
            }
        }

        // Direct channel keys: 132, 133 and 134 select channels 1 to 3. Key 133 reaches this point
        // only when neither the stream toggle nor the status-button branch took it.
        if (keyCode == KeyEvent.KEYCODE_F2 && channelKeysEnabled) {
            channelRequest = 1;

            if (channelDebug) {
                Helpers.speak(new StringBuilder("Channel 1, "), channel1Name, " connecting");
            }

            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_F3 && channelKeysEnabled) {

            if (channelDebug) {
                Helpers.speak(new StringBuilder("Channel 2, "), channel2Name, " connecting");
            }

            channelRequest = 2;
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_F4 && channelKeysEnabled) {

            if (channelDebug) {
                Helpers.speak(new StringBuilder("Channel 3, "), channel3Name, " connecting");
            }

            channelRequest = 3;
            return true;
        }

        // Consuming 131 here means it is never tracked, so the scan long press is unavailable
        // while channel keys are enabled.
        if (keyCode == KeyEvent.KEYCODE_F1 && channelKeysEnabled) {
            return true;
        }

        // One-shot capture of the SOS key. The flag is cleared first, so 18 cancels the capture
        // without saving. Any other key is saved under "soskeycode" and kept in sosKeyCode.
        if (awaitingSosKey) {
            awaitingSosKey = false;

            if (keyCode == KeyEvent.KEYCODE_POUND) {
                return true;
            }

            SharedPreferences.Editor scanStartEditor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
            scanStartEditor.putInt("soskeycode", keyCode);
            scanStartEditor.apply();

            sosKeyCode = keyCode;
            soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);

            return true;
        }

        // Checked after the capture, so pressing the current SOS key while capturing saves it
        // again instead of counting a press.
        if (keyCode == sosKeyCode && sosKeyEnabled) {
            hardKeyState++;
            return true;
        }

        // Only keys equal to ignoredKey or 231 skip this block. Every other key returns inside it,
        // so the channel-cycle code after the block runs only for those two codes.
        if (keyCode != ignoredKey && keyCode != 231) {

            Log.v("BTRX", "Keycode :" + keyCode);

            if (inCall && keyCode == KeyEvent.KEYCODE_F10) {
                sequenceCount++;
            }

            // Same one-shot capture for the PTT key ("pttkeycode", pttKeyCode). It runs before the
            // pttKeyCode check so the current PTT key can be captured again.
            if (awaitingPttKey) {
                awaitingPttKey = false;

                if (keyCode == KeyEvent.KEYCODE_POUND) {
                    return true;
                }

                final SharedPreferences.Editor pttKeyEditor = PreferenceManager.getDefaultSharedPreferences(instance).edit();

                pttKeyEditor.putInt("pttkeycode", keyCode);

                pttKeyEditor.apply();

                pttKeyCode = keyCode;

                soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);

                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_F12 && isActive && !defaultModel && !hy380Flag) {

                pttPressed = true;

                return true;
            }

            if (keyCode == pttKeyCode) {
                pttPressed = true;
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_F1 && isActive && !defaultModel) {
                event.startTracking();
                return true;
            }

            // Keys 7 to 17 and CALL are only tracked here. Their actions run in onKeyLongPress, so
            // a short press does nothing.
            if (keyCode == KeyEvent.KEYCODE_1) {
                event.startTracking();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_2) {
                event.startTracking();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_3) {
                event.startTracking();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_4) {
                event.startTracking();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_5) {
                event.startTracking();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_6) {
                event.startTracking();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_7) {
                event.startTracking();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_8) {
                event.startTracking();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_9) {
                event.startTracking();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_CALL) {
                event.startTracking();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_0) {
                event.startTracking();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_STAR) {
                event.startTracking();
                return true;
            }

            // Back moves the task to the background instead of finishing the activity, except
            // during a call. The key is consumed either way.
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                if (!inCall) {
                    moveTaskToBack(true);
                }

                return true;
            }

            return super.onKeyDown(keyCode, event);
        }

        // Channel-cycle key: step to the next channel, wrapping after the last configured one
        int lastChannel = channel1Name.length() > 2 ? 0 : 9;
        // lastChannel ends as the 0-based index of the highest channel whose name is longer than 2
        // characters, and gaps are not skipped. Example: names 1, 2 and 5 set gives 4, so the
        // cycle also visits unset channels 3 and 4. With no names set it stays 9. A null name
        // throws NullPointerException.
        if (channel2Name.length() > 2) {
            lastChannel = 1;
        }
        if (channel3Name.length() > 2) {
            lastChannel = 2;
        }
        if (channel4Name.length() > 2) {
            lastChannel = 3;
        }
        if (channel5Name.length() > 2) {
            lastChannel = 4;
        }
        if (channel6Name.length() > 2) {
            lastChannel = 5;
        }
        if (channel7Name.length() > 2) {
            lastChannel = 6;
        }
        if (channel8Name.length() > 2) {
            lastChannel = 7;
        }
        if (channel9Name.length() > 2) {
            lastChannel = 8;
        }
        if (channel10Name.length() > 2) {
            lastChannel = 9;
        }

        // Any index past lastChannel wraps to 0, including the higher values set when scanning
        // starts (up to 26). Example: lastChannel 2 and channelIndex 2 gives 3, which wraps to 0,
        // so channel 1.
        if (++channelIndex > lastChannel) {
            channelIndex = 0;
        }

        // channelRequest is always channelIndex plus one.
        if (channelIndex == 0) {
            channelRequest = 1;
            if (channelDebug) {
                Helpers.speak(new StringBuilder("Channel 1, "), channel1Name, " connecting");
            }
        }

        if (channelIndex == 1) {
            channelRequest = 2;
            if (channelDebug) {
                Helpers.speak(new StringBuilder("Channel 2, "), channel2Name, " connecting");
            }
        }

        if (channelIndex == 2) {
            channelRequest = 3;
            if (channelDebug) {
                Helpers.speak(new StringBuilder("Channel 3, "), channel3Name, " connecting");
            }
        }

        if (channelIndex == 3) {
            channelRequest = 4;
            if (channelDebug) {
                Helpers.speak(new StringBuilder("Channel 4, "), channel4Name, " connecting");
            }
        }

        if (channelIndex == 4) {
            channelRequest = 5;
            if (channelDebug) {
                Helpers.speak(new StringBuilder("Channel 5, "), channel5Name, " connecting");
            }
        }

        if (channelIndex == 5) {
            channelRequest = 6;
            if (channelDebug) {
                Helpers.speak(new StringBuilder("Channel 6, "), channel6Name, " connecting");
            }
        }

        if (channelIndex == 6) {
            channelRequest = 7;
            if (channelDebug) {
                Helpers.speak(new StringBuilder("Channel 7, "), channel7Name, " connecting");
            }
        }

        if (channelIndex == 7) {
            channelRequest = 8;
            if (channelDebug) {
                Helpers.speak(new StringBuilder("Channel 8, "), channel8Name, " connecting");
            }
        }

        if (channelIndex == 8) {
            channelRequest = 9;
            if (channelDebug) {
                Helpers.speak(new StringBuilder("Channel 9, "), channel9Name, " connecting");
            }
        }

        if (channelIndex == 9) {
            channelRequest = 10;
            if (channelDebug) {
                Helpers.speak(new StringBuilder("Channel 10, "), channel10Name, " connecting");
            }
        }

        soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
        return true;
    }

    @Override
    public final boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
        if ((dmrAvailable) && (keyCode == 287)) {
            return true;
        }

        if ((keyCode == KeyEvent.KEYCODE_MENU) && (inCall)) {
            longPressFlag = !longPressFlag;
            longPressHandled = true;
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CALL && inPttLockMode) {
            longPressFlag = !longPressFlag;
            longPressHandled = true;
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CALL && centerKeyMode) {
            longPressFlag = !longPressFlag;
            longPressHandled = true;
            return true;
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (busyLock || inEmergencyMode || dmrAvailable || inSosMode)) {
            longPressFlag = !longPressFlag;
            longPressHandled = true;
            return true;
        }

        // Long-pressing 131 toggles talkgroup scanning, and errorCount is reset on every toggle.
        if (keyCode == KeyEvent.KEYCODE_F1 && isActive && !defaultModel) {

            soundPlayer.play(aacnet.eu.Broadnet.R.raw.error);

            errorCount = 0;

            // A scan position left while not scanning is cleared without restoring a channel.
            if (!scanning && scanIndex > 0) {

                scanIndex = -1;
                Helpers.showToast(instance, "SCAN TALKGROUPS OFF", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

                if (scanStatusEnabled) {
                    scanStatus = "Scan off";
                }

                if (buttonsEnabled) {
                    scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
                } else {
                    scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                }

                return true;

            } else if (scanning) {

                Helpers.showToast(instance, "SCAN TALKGROUPS OFF", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

                if (scanStatusEnabled) {
                    scanStatus = "Scan off";
                }

                if (buttonsEnabled) {
                    scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
                } else {
                    scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                }

                scanIndex = -1;
                scanning = false;

                // Restores the channel saved when the scan began, as the stored index plus 1.
                // Missing (default 99) or any value of 90 or more gives channel 1. Example: saved
                // 4 gives channel 5, and saved 26 gives channel 27.
                final int prevCh = PreferenceManager.getDefaultSharedPreferences(instance).getInt("scanresume1", 99);

                if (prevCh < 90) {
                    channelRequest = prevCh + 1;
                } else {
                    channelRequest = 1;
                }

                return true;
            }

            scanning = true;
            Helpers.showToast(instance, "SCAN TALKGROUPS ACTIVE", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

            if (scanStatusEnabled) {
                scanStatus = "Scan active";
            }

            scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus2);

            // Later matches override earlier ones, so the last entry containing currentGroup wins.
            // contains() matches substrings, so an empty currentGroup matches every entry and ends
            // at 17. currentGroup and every entry must be non-null.
            channelIndex = 0;

            if (channel1Name.contains(currentGroup)) {
                channelIndex = 0;
            }

            if (channel2Name.contains(currentGroup)) {
                channelIndex = 1;
            }

            if (channel3Name.contains(currentGroup)) {
                channelIndex = 2;
            }

            if (channel4Name.contains(currentGroup)) {
                channelIndex = 3;
            }

            if (channel5Name.contains(currentGroup)) {
                channelIndex = 4;
            }

            if (channel6Name.contains(currentGroup)) {
                channelIndex = 5;
            }

            if (channel7Name.contains(currentGroup)) {
                channelIndex = 6;
            }

            if (channel8Name.contains(currentGroup)) {
                channelIndex = 7;
            }

            if (channel9Name.contains(currentGroup)) {
                channelIndex = 8;
            }

            if (channel10Name.contains(currentGroup)) {
                channelIndex = 9;
            }

            if (channel11Name.contains(currentGroup)) {
                channelIndex = 10;
            }

            if (channel12Name.contains(currentGroup)) {
                channelIndex = 11;
            }

            if (channel13Name.contains(currentGroup)) {
                channelIndex = 12;
            }

            if (channel14Name.contains(currentGroup)) {
                channelIndex = 13;
            }

            if (channel15Name.contains(currentGroup)) {
                channelIndex = 14;
            }

            if (channel16Name.contains(currentGroup)) {
                channelIndex = 15;
            }

            if (channel17Name.contains(currentGroup)) {
                channelIndex = 16;
            }

            if (channel18Name.contains(currentGroup)) {
                channelIndex = 17;
            }

            // These exact names, and any group with "p@" but no "*", override the list matches
            // with indexes past the list. They are saved the same way for the restore.
            if (currentGroup.equalsIgnoreCase("Ukemgdisp")) {
                channelIndex = 19;
            }

            if (currentGroup.equalsIgnoreCase("Ukemg1")) {
                channelIndex = 20;
            }

            if (currentGroup.equalsIgnoreCase("Ukemg2")) {
                channelIndex = 21;
            }

            if (currentGroup.equalsIgnoreCase("Ukemgecho")) {
                channelIndex = 22;
            }

            if (currentGroup.contains("p@") && !currentGroup.contains("*")) {
                channelIndex = 26;
            }

            // Saved before the message is sent, so stopping the scan can return to this channel.
            final SharedPreferences.Editor scanStartEditor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
            scanStartEditor.putInt("scanresume1", channelIndex);
            scanStartEditor.apply();

            ServerConnector.sendMessage(".area *sbcp@\r\n");
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_1) {
            grp(null);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_2) {
            cads(null);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_3) {
            Rpt(null);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_4) {
            cht(null);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_5) {
            cha(null);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_6) {
            cad(null);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_7) {
            Toast.makeText(instance, "At Scene", Toast.LENGTH_SHORT).show();

            mutedPtt = false;

            pttReleased = true;
            resetState();

            statusCode = 5;

            cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
            cadButton.setText("ASN");

            // A new TerminalTask is started on every status change, and statusTask keeps only the
            // latest one.
            statusTask = new TerminalTask(0);
            statusTask.start();

            updateButtonAlphas(1);

            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_8) {
            Toast.makeText(instance, "Available", Toast.LENGTH_SHORT).show();

            resetState();

            panicActive = false;
            emergencyAcked = false;

            // The sound, alert and Cads button reset happen only if panic was active. The panic
            // flags are cleared either way.
            if (panicState != 0) {
                soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
                showToast("PANIC", "PANIC CANCELLED!");
                cadsButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
                cadsButton.setText("Cads");
                panicState = 0;
            }

            statusCode = 0;

            cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
            cadButton.setText("AVL");

            statusTask = new TerminalTask(0);
            statusTask.start();

            updateButtonAlphas(1);

            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_9) {
            toggleMute();
            return true;
        }

        // Reached only when neither PTT lock mode nor center key mode took the CALL long press
        // above.
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            refreshCadButton();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_0) {
            refreshCadButton();
            return true;
        }

        // Requires emergencyEnabled, otherwise the default handler runs. It sets channel 20
        // directly and leaves channelIndex unchanged.
        if (keyCode == KeyEvent.KEYCODE_STAR && emergencyEnabled) {
            keyChannel = 0;
            channelRequest = 20;
            soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

	public TerminalTask chatControl;
	public int state = 0;
	public static boolean labled = true;
	public static boolean busy2 = false;
    public static boolean exitConfirmed;
	public TextView secondaryText;
	public static boolean pendingAudio;
    public static int flashCounter;
	public static int handsetStatus;
	public static boolean useWaze = false;
	public static boolean relayEnabled;
	public int count = 0;
	public static String deployTitle;
    public static String optionOne;
    public static String optionTwo;
	public static TextView statusText;
	
	public final class NetworkLinkClient extends WebViewClient {
    	@Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    		if (NetworkUtils.isOnline(appContext)) {
    			view.loadUrl(url);
    		}
            return true;
         }
    	@Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
	}
      
	public final void loadSerialFile() {
		try {
			 // The file is read from the app's external files dir. Lines are joined without
			 // separators, and the file is deleted after a successful read, so an import happens
			 // once. If reading fails, the file stays for the next call.
			 File f = new File(appContext.getExternalFilesDir(null), "serial.txt");
			 String label;
			 if (f.exists()) {
				 StringBuilder text = new StringBuilder();
				 BufferedReader br = new BufferedReader(new FileReader(f));
				 String line;
				 while ((line = br.readLine()) != null) {
					 text.append(line);
				 }
				 br.close();
				 f.delete();
				 SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
				 SharedPreferences.Editor editor = sharedpreferences.edit();
				 editor.putString("realserial", text.toString());
				 // commit writes synchronously, so "realserial" is stored before the log line.
				 editor.commit();
				 label = text.toString()+" serial.txt OK";
				 
			 } else {
				 label = "serial.txt Not exists";
			 }
			 Log.e("BTRX", label);
			 
		} catch (IOException e) {
			Log.e("BTRX", "serial.txt exep");
		}	
	}
	public final void togglePtt() {
    // The compound assignment flips fallbackFlag and tests the new value, so each call alternates:
    // true starts a transmission and false ends it. startTransmit does not touch this flag.
    if(fallbackFlag ^= true){
			if(relayEnabled == true){
				setRelay(true);
			}
			try {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			} catch (Exception e) {}
			try {
				prepareTransmit();
				soundPlayer.play(aacnet.eu.Broadnet.R.raw.pttalt);
                           if (videoMode) {
                              // The 30000 ms timeout lets the wake lock release itself, so no
                              // matching release is needed when transmission stops.
                              screenWakeLock.acquire(30000);
                           }
			
			// Streaming starts only when the network setting is longer than 3 characters. Video
			// mode adds the "showvideo" suffix to the same base.
			if (CommSettings.network.length()>3){
				if (videoMode) {
                    startStream(this, CommSettings.network+ "showvideo");
					if (videoLayout != null) {
						videoLayout.setVisibility(View.VISIBLE);
					}
				} else {
                    startStream(this, CommSettings.network);
					if (videoLayout != null) {
						videoLayout.setVisibility(View.GONE);
					}
				}
			}
			}catch(Exception e){}
		} else {
			if(relayEnabled == true){
				setRelay(false);
			}
			try {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			} catch (Exception e) {}
			try {
				soundPlayer.play(aacnet.eu.Broadnet.R.raw.error);
			
				// The buffered log plus the last position is sent before "stop". The buffer is
				// then reset to its "meta " prefix.
				streamMeta += "lat:" + latitude + "\r\nlon:" + longitude + "\r\n";
				HttpHelper.broadcastResponse(appContext, streamMeta);
				streamMeta = "meta ";
				HttpHelper.broadcastResponse(appContext, "stop");
			
				if (videoLayout != null) {
					if (videoMode) {
						videoLayout.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {}
		}
	}
	public final void startTransmit() {
		try{
			if(relayEnabled == true){
				setRelay(true);
			}
			prepareTransmit();
	           // Unlike togglePtt, this acquires the wake lock whether or not video mode is on.
	           screenWakeLock.acquire(30000);
			soundPlayer.play(aacnet.eu.Broadnet.R.raw.pttalt);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			if (CommSettings.network.length()>3){
				if (!videoMode) {
					startStream(this, CommSettings.network);
					if (videoLayout != null) {
						videoLayout.setVisibility(View.GONE);
					}
				} else {
					startStream(this, CommSettings.network+ "showvideo");
					if (videoLayout != null) {
						videoLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}catch(Exception e){}		
	}

	public void lone(View view) { }

	/** The exit's YES steps, also run by the "Turn off broadnet" SMS (shuttingDown, read by periodicCheck). */
	public final void shutDown() {
		handsetStatus = 98;
		statusText.setText("OFF");
		// The "OFF" TerminalTask is started first and given 150 ms before the wake lock is
		// released and the process is killed.
		activeThread = new TerminalTask(0);
		activeThread.start();

		try {
			Thread.sleep(150L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
		}

		// This intent is never started; it only names the Broadnet service so stopService
		// can find it.
		Intent serviceIntent = new Intent("ro.ui.pttdroid.FOREGROUND");
		serviceIntent.setClass(Main.this, Broadnet.class);
		Broadnet.enabled = false;
		RadioState.running = false;
		restartPending = false;

		// The 1.2 s pause after clearing Broadnet.enabled and RadioState.running comes
		// before stopService and killProcess, so work that checks those flags gets a
		// chance to see them.
		try {
			Thread.sleep(1200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			stopService(serviceIntent);
		} catch (Exception e) {
		}

		try {
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
		}
	}

	public final void confirmExit() {
		exitConfirmed = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		menuPending = false;
		SharedPreferences.Editor editor = prefs.edit();
		// "crashed" is cleared before the dialog, so the flag is false even if the process is
		// later killed without user input.
		editor.putBoolean("crashed", false);
		editor.apply();

		try {
			Thread.sleep(150L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setMessage("CLOSING: Are you sure you want to exit?");
		builder.setCancelable(false);
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int id) {
				shutDown();
			}
		});
		builder.setNegativeButton("No", new CancelGuardListener());
		AlertDialog dialog = builder.create();
		dialog.show();
		menuPending = true;
		(new Handler()).postDelayed(new Runnable() {
			public final void run() {
				if (!exitConfirmed) {
					try {
						if (wakeLock.isHeld()) {
							wakeLock.release();
						}
					} catch (Exception e) {
					}

					handsetStatus = 98;
					statusText.setText("OFF");
					activeThread = new TerminalTask(0);
					activeThread.start();

					try {
						Thread.sleep(150L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					 Intent serviceIntent = new Intent("ro.ui.pttdroid.FOREGROUND");
					serviceIntent.setClass(Main.this, Broadnet.class);
					Broadnet.enabled = false;
					if (!sensorsRegistered) {
					} else {
						try {
						if (Main.this.sensorManager != null && Main.this.sensorListener != null) {
                            Main.this.sensorManager.unregisterListener(Main.this.sensorListener);
                           
                        }
						} catch (Exception e) {
							Log.w("BTRX", e.getMessage());
						}
					}

					RadioState.running = false;
					restartPending = false;

					try {
						Thread.sleep(1200L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					try {
						stopService(serviceIntent);
					} catch (Exception e) {
					}

					try {
						android.os.Process.killProcess(android.os.Process.myPid());
					} catch (Exception e) {
					}

				}
			}
		}, 10000L);
	}
	public void mapup(View v) {
		panicActive = false;
		// Clears panic mode and any pending map URL before the web view is opened.
		mapUrl = "";
		webup(null);
	}
	public void menu(View v) {
		// A stored "taglocked" value longer than 2 characters blocks the menu and shows the unlock
		// message.
		if (String.valueOf(PreferenceManager.getDefaultSharedPreferences(appContext).getString("taglocked", "")).length() > 2) {
			lockMessage = "CLICK AVL/LOG IN, TO UNLOCK";
			lockTitle = "RFID LOCKED TO A TAG";
			lockActive = true;
		} else {
			resetState();
            menuPending = false;
            startActivity(new Intent(this, menuActivity.class));
		}
    }

	/**
	 * This only checks permissions and never requests them. It clears a flag when the permission
	 * is not granted (0 is PERMISSION_GRANTED) and never sets one to true. Below API 23 the flags
	 * are left as they are.
	 */
	public final void requestPermissions() {
		Thread thread = new Thread(new Runnable() {
			public final void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (Main.this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						cameraGranted = false;
					}

					if (Main.this.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
						audioGranted = false;
					}

					if (Main.this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						locationGranted = false;
					}

					if (Main.this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
						phoneStateGranted = false;
					}
				}

			}
		});
		thread.start();
	}

	public void navup(View v) {
		try {
			Intent intent;
			if (!useWaze) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:"));
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://"));
			}

			startActivity(intent);
			// Broadnet.active is set only when the navigation app actually started.
			Broadnet.active = true;
		} catch (ActivityNotFoundException e) {
			showToast("Error", !useWaze ? "Google maps not installed!" : "WAZE not installed!");
		}
	}
	
	public void navup1(View v) {
		panicActive = true;
		resetState();
		try {
		fallbackWebView = findViewById(aacnet.eu.Broadnet.R.id.webView2);
			if(dimmed == true){
				fallbackWebView.setAlpha(.6f);
			}else{
				fallbackWebView.setAlpha(1f);
			}
			if (fallbackWebView != null) {
				fallbackWebView.setVisibility(View.VISIBLE);
				}
			if (webView != null) {
				webView.setVisibility(View.GONE);
				}
			// emergencyAcked alternates on each call. The view is shown every time, but the page
			// is set up and loaded only when the flag was false, and the next call returns early.
			if (emergencyAcked) {
				emergencyAcked = false;
				return;
			}
			else {
				emergencyAcked = true;
			}		
			
		if (fallbackWebView != null) {
			fallbackWebView.setWebViewClient(new NetworkLinkClient());
			WebSettings settings = fallbackWebView.getSettings();
			settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(false);
			settings.setBuiltInZoomControls(true);
			settings.setDomStorageEnabled(true);
			fallbackWebView.loadUrl("https://maps.google.com");
		}
		}
		catch (Exception e) {}
	}

	public final void showChannelPicker() {
    		AlertDialog.Builder b = new AlertDialog.Builder(appContext);
            b.setTitle(dialogTitle);
            b.setCancelable(false);
            
            b.setItems(new String[]{optionOne,optionTwo}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        switch (which) {
                        case 0: 
                    		// Either choice cancels the timeout timer before starting its task, so
                    		// DialogTimeoutTask does not fire after an answer.
                    		timer.cancel();
                        	(new Thread(new MainAckUrlTask())).start(); 
                        	d.cancel();
                            break;
                        case 1: 
                   		 timer.cancel();
                       	 (new Thread(new MainAckFallbackTask())).start(); 
                         d.cancel();
                             break;
                    	}
                    }
                    
     
            });
            AlertDialog d = b.create();
            d.show();
        	timer = new Timer();
 	        // 180000 ms is 3 minutes. Each call replaces the timer field with a new Timer.
 	        timer.schedule(new DialogTimeoutTask(d), 180000);
    }
    
	/**
	 * Returning false keeps the system options menu from showing. menuActivity is opened instead,
	 * unless a tag lock is stored.
	 */
	public final boolean onCreateOptionsMenu(Menu menu) {
    	if (String.valueOf(PreferenceManager.getDefaultSharedPreferences(appContext).getString("taglocked", "")).length() > 2 ) {
    		lockMessage = "CLICK AVL/LOG IN, TO UNLOCK";
    		lockTitle = "RFID LOCKED TO A TAG";    
    			lockActive = true;
    	} else {  	
            menuPending = false;
            startActivity(new Intent(this, menuActivity.class));
    	}
    	return false;
	}
	
	public final void onDestroy() {
		super.onDestroy();

	}
	
  
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case aacnet.eu.Broadnet.R.id.item1: 
			menuPending = false; 
			confirmExit(); 
			return true;
		case aacnet.eu.Broadnet.R.id.settings_audio:
			Intent connectIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(connectIntent, 0);
            return true;
		case aacnet.eu.Broadnet.R.id.settings_comm: menuPending = false; 
			Intent serverIntent = new Intent(this, CommSettings.class);
			startActivityForResult(serverIntent, 0);
			return true;
		case aacnet.eu.Broadnet.R.id.info:
			menuPending = false; 
			Intent infoIntent = new Intent(this, infoActivity.class);
			startActivityForResult(infoIntent, 0); 
			return true;
			//the doc item
		case aacnet.eu.Broadnet.R.id.doc: 
			// diagRunning is set once. Later selections while it is true do nothing.
			if (diagRunning) {
				return true;
			} else {
				menuPending = false; 
				diagRunning = true;
				pendingStatusFetch = true;
				return true;
			}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
		
	public final void onStop() {
		super.onStop();
		Log.v("BTRX", "Onstop");
	    started = false;
	}

		public final void toggleScan2() {
		soundPlayer.play(aacnet.eu.Broadnet.R.raw.error);
		errorCount = 0;
		// There are three branches. Scan is stopped without a saved channel when scanIndex is
		// positive and scanOn is false. It is stopped and the saved channel restored when scanOn is
		// true. Otherwise scan is started and the current group's index is saved.
		if ((scanOn != true) && (scanIndex > 0)) {
				scanIndex = -1;
				showToast("SCAN OFF", "SCAN TALKGROUPS OFF"); 
				if (scanStatusEnabled == true) {
					scanStatus = "Scan off";
				}
				if (buttonsEnabled == true) {
					scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
				}
				else {
					scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
				}
		}
		else if(scanOn == true) {
				showToast("SCAN OFF", "SCAN TALKGROUPS OFF"); 
				if (scanStatusEnabled == true) {
					scanStatus = "Scan off";
				}
				if (buttonsEnabled == true) {
					scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
				}
				else {
					scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
				}
				scanIndex = -1;
				scanOn = false;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
				// scanresume1 holds the 0-based channelIndex saved when scan started, and
				// channelRequest is 1-based. For example, a stored 4 gives channel 5. The default
				// 99 or any value of 90 or more falls back to channel 1.
				int resume = prefs.getInt("scanresume1", 99);
				if (resume < 90) {
					channelRequest = resume + 1;
				}
				else { 
					channelRequest = 1;
				}	

		}
		else {
				scanOn = true;
				showToast("SCAN ON","SCAN TALKGROUPS ACTIVE");
				if (scanStatusEnabled == true) {
					scanStatus = "Scan active";
				}
				scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus2);
				channelIndex = 0;
				// Every check runs and the last match wins, so a group matched by both a numbered
				// name and a later rule takes the later index. contains tests currentGroup as a
				// substring of each name, so currentGroup and all eighteen names must be non-null.
				// Indices 18 and 23–25 are never assigned here.
				if ((channel1Name.contains(currentGroup))) {channelIndex = 0;}
				if ((channel2Name.contains(currentGroup))) {channelIndex = 1;}
				if ((channel3Name.contains(currentGroup))) {channelIndex = 2;}
				if ((channel4Name.contains(currentGroup))) {channelIndex = 3;}
				if ((channel5Name.contains(currentGroup))) {channelIndex = 4;}
				if ((channel6Name.contains(currentGroup))) {channelIndex = 5;}
				if ((channel7Name.contains(currentGroup))) {channelIndex = 6;}
				if ((channel8Name.contains(currentGroup))) {channelIndex = 7;}
				if ((channel9Name.contains(currentGroup))) {channelIndex = 8;}
				if ((channel10Name.contains(currentGroup))) {channelIndex = 9;}
				if ((channel11Name.contains(currentGroup))) {channelIndex = 10;}
				if ((channel12Name.contains(currentGroup))) {channelIndex = 11;}
				if ((channel13Name.contains(currentGroup))) {channelIndex = 12;}
				if ((channel14Name.contains(currentGroup))) {channelIndex = 13;}
				if ((channel15Name.contains(currentGroup))) {channelIndex = 14;}
				if ((channel16Name.contains(currentGroup))) {channelIndex = 15;}
				if ((channel17Name.contains(currentGroup))) {channelIndex = 16;}
				if ((channel18Name.contains(currentGroup))) {channelIndex = 17;}
				if ((currentGroup.equalsIgnoreCase("Ukemgdisp"))) {channelIndex = 19;}
				if ((currentGroup.equalsIgnoreCase("Ukemg1"))) {channelIndex = 20;}
				if ((currentGroup.equalsIgnoreCase("Ukemg2"))) {channelIndex = 21;}
				if ((currentGroup.equalsIgnoreCase("Ukemgecho"))) {channelIndex = 22;}
				if ((currentGroup.contains("p@") && !currentGroup.contains("*"))) {channelIndex = 26;}
				
				SharedPreferences.Editor scanStartEditor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
				scanStartEditor.putInt("scanresume1", channelIndex);
				scanStartEditor.apply();
				// The server command ends with CRLF, like other lines sent through
				// ServerConnector.
				ServerConnector.sendMessage(".area *sbcp@\r\n");
		}
	}
     
	public void reqcall(View v) {
		resetState();
         requestCallback();
	}
	public void sdep(View v) {
		// All buttons are dimmed first, then the deploy button is brought back to full opacity to
		// mark it active.
		updateButtonAlphas(0);
		TextView deployButton = findViewById(aacnet.eu.Broadnet.R.id.button19);
		if (deployButton != null) {
    		deployButton.setAlpha(1.0f);
		}	 
         soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
         AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
         alert.setTitle("CAD TITLE:");
         final EditText input = new EditText(appContext);
         input.setInputType(InputType.TYPE_CLASS_TEXT);
         alert.setView(input);
         alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
                 String value = input.getText().toString();
                 // An empty title sends nothing and sets menuPending again.
                 if (value.length() > 0) {
                	 deployTitle = value;
                	resetState();
                	Log.v("BTRX","CL:Self deploy");
                	pendingAudio = true;
                 	activeThread = new TerminalTask(0);
                	activeThread.start();
                 }else {
                	 soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
                	 showToast("Error", "Not sent. No title.");
                	 menuPending = true;
                 }
                     dialog.cancel();
             }
         });

         alert.setNegativeButton("Cancel", new SelfDeployCancelListener());
         alert.setCancelable(true);
         alert.show();
	}
	public void volumedown(View v) {
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	// The volume never goes below 3 through this button. For example, 4 becomes 3, and 3 stays
    	// 3. Flag 0 shows no system volume UI.
    	if (currentVolume > 3) {
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume -1, 0);
   	}
    	soundPlayer.play(aacnet.eu.Broadnet.R.raw.end);
	}
	public void volumeup(View v) {
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	// Capped at the stream maximum.
    	if (currentVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, 0);
    	}
    	soundPlayer.play(aacnet.eu.Broadnet.R.raw.end);
	}

	public static boolean stayInApp = true;
	public static String netId = "";
	public static boolean ledEnabled = false;
	public static boolean forceBlueLed;
	public static String currentTalkgroup;
	public static String pendingPicTarget;
	public static boolean cadsPending;
	public static int boostLevel;
	public static String recipientList;
	public final String greenLedFile;
	public final String redLedFile;
	public final String blueLedFile;

	/**
	 * With n == 1, the button for the current statusCode stays fully opaque (0 is button22, 5 is
	 * button2, 1 is button21) and the rest are dimmed to 0.4. With any other n every button is
	 * dimmed. Status handlers pass 0 and then brighten their own button. button17 and button19 are
	 * always dimmed here.
	 */
	public final void updateButtonAlphas(final int n) {
		if (!Main.buttonsEnabled) {
			return;
		}
		View avlButton = this.findViewById(aacnet.eu.Broadnet.R.id.button22);
		if (n == 1 && Main.statusCode == 0 && avlButton != null) {
			avlButton.setAlpha(1.0f);
		}
		else if (avlButton != null) {
			avlButton.setAlpha(0.4f);
		}
		View ascButton = this.findViewById(aacnet.eu.Broadnet.R.id.button2);
		if (n == 1 && Main.statusCode == 5 && ascButton != null) {
			ascButton.setAlpha(1.0f);
		}
		else if (ascButton != null) {
			ascButton.setAlpha(0.4f);
		}
		View clsButton = this.findViewById(aacnet.eu.Broadnet.R.id.button17);
		if (clsButton != null) {
			clsButton.setAlpha(0.4f);
		}
		View deployButton = this.findViewById(aacnet.eu.Broadnet.R.id.button19);
		if (deployButton != null) {
			deployButton.setAlpha(0.4f);
		}
		View bsyButton = this.findViewById(aacnet.eu.Broadnet.R.id.button21);
		if (n == 1 && Main.statusCode == 1 && bsyButton != null) {
			bsyButton.setAlpha(1.0f);
		}
		else if (bsyButton != null) {
			bsyButton.setAlpha(0.4f);
		}
	}

	/**
	 * led selects one light: 0 green, 1 red, 2 blue. Any other value writes offBytes to all three
	 * files. Nothing is written while dmrAvailable is set.
	 */
	public final void writeBtrxFiles(final int led) {
		final boolean greenOn = led == 0;
		final boolean redOn = led == 1;
		final boolean blueOn = led == 2;
		// Without bn890Flag or commSettingsFlag, the files are written only when fileSaveEnabled
		// is set.
		if (!Main.bn890Flag && !Main.commSettingsFlag) {
			if (!Main.fileSaveEnabled) {
				return;
			}
			try {
				if (!Main.dmrAvailable) {
					FileOutputStream stream = new FileOutputStream(this.greenLedFile);
					stream.write(greenOn ? this.onBytes : this.offBytes);
					stream.close();
					FileOutputStream stream1 = new FileOutputStream(this.redLedFile);
					stream1.write(redOn ? this.onBytes : this.offBytes);
					stream1.close();
					FileOutputStream stream2 = new FileOutputStream(this.blueLedFile);
					stream2.write(blueOn ? this.onBytes : this.offBytes);
					stream2.close();
				}
			}
			catch (Exception ex) {
				Log.v("BTRX", "File failed2.");
			}
			return;
		}
		try {
			if (!Main.dmrAvailable) {
				FileOutputStream stream = new FileOutputStream(this.greenLedFile);
				stream.write(greenOn ? this.onBytes : this.offBytes);
				stream.close();
				FileOutputStream stream1 = new FileOutputStream(this.redLedFile);
				stream1.write(redOn ? this.onBytes : this.offBytes);
				stream1.close();
				FileOutputStream stream2;
				// With commSettingsFlag and forceBlueLed, blue stays on whatever led asks for.
				if (Main.commSettingsFlag && Main.forceBlueLed) {
					stream2 = new FileOutputStream(this.blueLedFile);
					stream2.write(this.onBytes);
				}
				else {
					stream2 = new FileOutputStream(this.blueLedFile);
					stream2.write(blueOn ? this.onBytes : this.offBytes);
				}
				stream2.close();
			}
		}
		catch (Exception ex) {
			Log.v("BTRX", "File failed2.");
		}
	}

	public final void connectWifi(final String ssid, final String passphrase) {
		try {
			// Up to Android 9 the network is configured directly, later only suggested
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
				WifiConfiguration configuration = new WifiConfiguration();
				// WifiConfiguration expects a plain-text SSID and passphrase wrapped in double
				// quotes. For example, MyNet is stored as "MyNet".
				configuration.SSID = String.format("\"%s\"", ssid);
				configuration.preSharedKey = String.format("\"%s\"", passphrase);
				WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
				int networkId = wifiManager.addNetwork(configuration);
				// addNetwork returns -1 when it fails, so updateNetwork is tried with the same
				// configuration.
				if (networkId == -1) {
					networkId = wifiManager.updateNetwork(configuration);
				}
				showToast("WIFI",
						(networkId > 0 ? new StringBuilder("WIFI SAVED ")
						: new StringBuilder("WIFI SET ERROR - Turn on WIFI and forget the station and retry "))
						.append(networkId).toString());
				// Only an id above zero counts as saved. Any other id only produces the error
				// toast.
				if (networkId > 0) {
					wifiManager.saveConfiguration();
					wifiManager.disconnect();
					wifiManager.enableNetwork(networkId, true);
					wifiManager.reconnect();
				}
			}
			else {
				WifiNetworkSuggestion suggestion = new WifiNetworkSuggestion.Builder().setSsid(ssid).setWpa2Passphrase(passphrase)
						.setIsAppInteractionRequired(true).build();
				ArrayList<WifiNetworkSuggestion> list = new ArrayList<>();
				WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				wifiManager.removeNetworkSuggestions(list);
				list.add(suggestion);
				int result = wifiManager.addNetworkSuggestions(list);
				// On a duplicate, the list is removed and added again.
				if (result == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
					Toast.makeText(this, "Connection success", Toast.LENGTH_LONG).show();
				}
				else if (result == WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE) {
					Toast.makeText(this, "Already connected, update needed", Toast.LENGTH_LONG).show();
					wifiManager.removeNetworkSuggestions(list);
					wifiManager.addNetworkSuggestions(list);
				}
				IntentFilter filter = new IntentFilter(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);
				WifiSuggestionReceiver receiver = new WifiSuggestionReceiver();
				this.getApplicationContext().registerReceiver(receiver, filter);
			}
		}
		catch (Exception ex) {
			showToast("WIFI", "WIFI EXCEPTION");
		}
	}

	public final void showSendPicDialog() {
		// userListText must be non-null, and it should end in CRLF so that "SEND TO CAD" becomes
		// its own entry. For "A\r\nB\r\n", the entries are All, B and SEND TO CAD. split drops
		// trailing empty entries, and the first line is always replaced by All.
		String list = Main.userListText;
		list = list.replace(" \r\n", "");
		final String[] targets = list.concat("SEND TO CAD\r\n").split("\r\n");
		targets[0] = "All";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Send pic to:");
		builder.setItems(targets, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// Entries of two characters or fewer ignore the tap and leave the dialog open.
				if (targets[which].length() > 2) {
					Main.pendingPicTarget = targets[which];
					Intent intent = new Intent(Main.instance, ImageUpload1.class);
					Main.this.startActivity(intent);
					dialog.cancel();
				}
			}
		});
		builder.setNegativeButton("Cancel", new CancelClickListener());
		builder.setCancelable(false);
		builder.show();
	}

	public final void sendFrameToCad() {
		// Unlike a choice made in showSendPicDialog, this target keeps its trailing CRLF.
		Main.pendingPicTarget = "SEND TO CAD\r\n";
		this.startActivity(new Intent(Main.instance, frameupload1.class));
	}

	public void Rpt(final View view) {
		// || binds looser than &&. The body runs when every guard flag is clear, or whenever the
		// device is not connected, whatever the flags say.
		if (!Main.inCall && !Main.busyLock && !Main.inEmergencyMode && !Main.dmrAvailable && !Main.inSosMode && !Main.alternateKeyMode || !Main.isConnected) {
			// diagState is set before the scanning check, so it changes even while scanning.
			Main.diagState = 5;
			if (Main.scanning) {
				return;
			}
			// After more than 20 frames without a started track, state is reset and further frames
			// are ignored.
			if (BluetoothRxThread.frameCounter > 20 && !BluetoothRxThread.playbackStarted) {
				resetState();
				BluetoothRxThread.ignoreFrames = true;
			}
		}
	}

	public final void ledAmber() {
		if (Main.ledBroadcastMode) {
			final Intent intent = new Intent();
			intent.setAction("com.intent.blueled.on");
			this.sendBroadcast(intent);
			return;
		}
		Broadnet.ledColor = 3;
		// This condition reduces to notifyEnabled alone. Unlike the green, red and off versions,
		// the notification path below does not need notifyEnabled to be clear.
		if ((Main.notifyEnabled || Broadnet.lastLedColor != Broadnet.ledColor) && Main.notifyEnabled) {
			Broadnet.ledChanged = true;
		}
		if (Main.ledEnabled && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (!Main.isActive) {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				// Notification 0 is cancelled first so the new light replaces the old one. Flag 1
				// shows the light, and 20 ms on with 0 ms off keeps it steady.
				notificationManager.cancel(0);
				final Notification notification = new Notification();
				notification.ledARGB = Color.BLUE;
				notification.flags = Notification.FLAG_SHOW_LIGHTS;
				notification.ledOnMS = 20;
				notification.ledOffMS = 0;
				notificationManager.notify(0, notification);
			}
			if (Main.isActive) {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				final Notification notification = new Notification();
				notification.ledARGB = Color.YELLOW;
				notification.flags = 1024;
				notificationManager.notify(0, notification);
			}
		}
	}

	public void asc(final View view) {
		this.updateButtonAlphas(0);
		final View viewById = this.findViewById(aacnet.eu.Broadnet.R.id.button2);
		if (viewById != null) {
			viewById.setAlpha(1.0f);
		}
		Main.soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
		Main.mutedPtt = false;
		Main.pttReleased = true;
		resetState();
		// statusCode is set before TerminalTask starts, so the task begins after the new status is
		// in place.
		Main.statusCode = 5;
		Main.cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
		Main.cadButton.setText("ASN");
		(this.activeThread = new TerminalTask(0)).start();
	}

	public void avl(final View view) {
		this.updateButtonAlphas(0);
		final View viewById = this.findViewById(aacnet.eu.Broadnet.R.id.button22);
		if (viewById != null) {
			viewById.setAlpha(1.0f);
		}
		Main.soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
		resetState();
		Main.panicActive = false;
		Main.emergencyAcked = false;
		// Cancelling a panic also resets the Cads button and plays the tone a second time.
		if (Main.panicState != 0) {
			Main.soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
			showToast("PANIC", "PANIC CANCELLED!");
			this.cadsButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
			this.cadsButton.setText("Cads");
			Main.panicState = 0;
		}
		Main.statusCode = 0;
		Main.cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
		Main.cadButton.setText("AVL");
		(this.activeThread = new TerminalTask(0)).start();
	}

	public void bsy(final View view) {
		this.updateButtonAlphas(0);
		final View viewById = this.findViewById(aacnet.eu.Broadnet.R.id.button21);
		if (viewById != null) {
			viewById.setAlpha(1.0f);
		}
		Main.soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
		resetState();
		Main.mutedPtt = false;
		Main.pttReleased = true;
		Main.statusCode = 1;
		Main.cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus1);
		Main.cadButton.setText("BSY");
		(this.activeThread = new TerminalTask(0)).start();
	}

	public final void turnGreenLedOn() {
		if (Main.ledBroadcastMode) {
			Log.e("BTRX", "Lights 590 on");
			final Intent intent = new Intent();
			intent.setAction("com.intent.greenled.on");
			this.sendBroadcast(intent);
			return;
		}
		Broadnet.ledColor = 2;
		if (Broadnet.lastLedColor != Broadnet.ledColor && Main.notifyEnabled) {
			Broadnet.ledChanged = true;
		}
		if (!Main.notifyEnabled && Main.ledEnabled && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (!Main.isActive) {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(0);
				final Notification notification = new Notification();
				notification.ledARGB = Color.GREEN;
				notification.flags = Notification.FLAG_SHOW_LIGHTS;
				notification.ledOnMS = 20;
				notification.ledOffMS = 0;
				notificationManager.notify(0, notification);
			}
			else {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				final Notification notification = new Notification();
				notification.ledARGB = Color.GREEN;
				notification.flags = 1024;
				notificationManager.notify(0, notification);
			}
		}
	}

	public void cads(final View view) {
		// Same guard as Rpt: any flag blocks it unless the device is disconnected. Nothing opens
		// while connectState is positive or CADs are unavailable.
		if (!Main.inCall && !Main.busyLock && !Main.inEmergencyMode && !Main.dmrAvailable && !Main.inSosMode && !Main.alternateKeyMode || !Main.isConnected) {
			if (ServerConnector.connectState > 0) {
				return;
			}
			if (!Main.cadsAvailable) {
				return;
			}
			resetState();
			Main.cadsPending = false;
			this.cadsButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
			this.startActivity(new Intent(Main.instance, cadlistActivity.class));
		}
	}

	public void cha(final View view) {
		if (!Main.inCall && !Main.busyLock && !Main.inEmergencyMode && !Main.dmrAvailable && !Main.inSosMode && !Main.alternateKeyMode || !Main.isConnected) {
			try {
				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Main.instance);
				// 99 means no saved resume. The key is reset to 99 before use, so a saved value is
				// resumed only once, and this path returns without opening the channel screen.
				final int resumeIssi = preferences.getInt("issiresume1", 99);
				if (resumeIssi != 99) {
					final SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("issiresume1", 99);
					editor.apply();
					Main.p2pCallTicks = 0;
					// 26 sends the area command instead of changing channel. Values below 90 are
					// stored one below the channel: 4 gives channel 5. Values from 90 up fall back
					// to channel 1.
					if (resumeIssi == 26) {
						ServerConnector.sendMessage(".area *sbcp@\r\n");
					}
					else if (resumeIssi < 90) {
						Main.channelRequest = resumeIssi + 1;
					}
					else {
						Main.channelRequest = 1;
					}
					return;
				}
			}
			catch (Exception ex) {}
			if (Main.scanning) {
				Main.scanning = false;
				showToast("SCAN", "SCAN TALKGROUPS OFF");
				if (Main.buttonsEnabled) {
					Main.scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
				}
				else {
					Main.scanButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mybutton);
				}
				Main.scanIndex = -1;
				Main.scanning = false;
				// Leaving scan mode restores the channel from scanresume1, with the same 99
				// sentinel and the same +1 mapping as issiresume1.
				final int resumeScan = PreferenceManager.getDefaultSharedPreferences(Main.instance).getInt("scanresume1", 99);
				if (resumeScan < 90) {
					Main.channelRequest = resumeScan + 1;
				}
				else {
					Main.channelRequest = 1;
				}
			}
			Main.menuPending = false;
			resetState();
			this.startActivity(new Intent(this, ChannelActivity.class));
		}
	}

	public void cht(final View view) {
		if (!Main.inCall && !Main.busyLock && !Main.inEmergencyMode && !Main.dmrAvailable && !Main.inSosMode && !Main.alternateKeyMode || !Main.isConnected) {
			if (ServerConnector.connectState > 0) {
				return;
			}
			if (Main.scanning) {
				return;
			}
			resetState();
			Main.menuPending = false;
			this.startActivity(new Intent(this, ChatActivity.class));
		}
	}

	public void cls(final View view) {
		// Only valid in ASN status (5) or during an emergency. Otherwise a double tone signals
		// refusal.
		if (Main.statusCode != 5 && !Main.emergencyActive) {
			Main.soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
			Main.soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
			return;
		}
		this.updateButtonAlphas(0);
		final View viewById = this.findViewById(aacnet.eu.Broadnet.R.id.button17);
		if (viewById != null) {
			viewById.setAlpha(1.0f);
		}
		Main.soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
		// An emergency clears to status 4 and a normal ASN clears to status 0. The second branch
		// checks statusCode == 5 and !emergencyActive, so at most one branch runs per tap.
		if (Main.emergencyActive) {
			Main.mutedPtt = false;
			Main.pttReleased = true;
			resetState();
			Main.statusCode = 4;
			Main.cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
			Main.cadButton.setText("CLS");
			(this.activeThread = new TerminalTask(0)).start();
		}
		if (Main.statusCode == 5 && !Main.emergencyActive) {
			Main.mutedPtt = false;
			Main.pttReleased = true;
			resetState();
			Main.statusCode = 0;
			Main.cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
			Main.cadButton.setText("CLS");
			(this.activeThread = new TerminalTask(0)).start();
		}
	}

	public final void turnLedsOff() {
		if (Main.ledBroadcastMode) {
			final Intent intent = new Intent();
			intent.setAction("com.intent.greenled.off");
			this.sendBroadcast(intent);
			final Intent intent2 = new Intent();
			intent2.setAction("com.intent.redled.off");
			this.sendBroadcast(intent2);
			return;
		}
		Broadnet.ledColor = 4;
		if (Broadnet.lastLedColor != Broadnet.ledColor && Main.notifyEnabled) {
			Broadnet.ledChanged = true;
		}
		if (!Main.notifyEnabled && Main.ledEnabled && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (!Main.isActive) {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(0);
				final Notification notification = new Notification();
				notification.ledARGB = 0;
				notification.flags = Notification.FLAG_SHOW_LIGHTS;
				notification.ledOnMS = 0;
				notification.ledOffMS = 0;
				notificationManager.notify(0, notification);
			}
			else {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				final Notification notification = new Notification();
				// While active, a notification with a nonzero colour is still posted in the off
				// state.
				notification.ledARGB = 65280;
				notification.flags = 1024;
				notificationManager.notify(0, notification);
			}
		}
	}

	public void domenu(final View view) {
		// A stored tag of more than two characters blocks the menu. The notice is only flagged
		// here for display elsewhere.
		if (String.valueOf(PreferenceManager.getDefaultSharedPreferences(Main.instance).getString("taglocked", "")).length() > 2) {
			Main.lockMessage = "CLICK AVL/LOG IN, TO UNLOCK";
			Main.lockTitle = "RFID LOCKED TO A TAG";
			Main.lockActive = true;
			return;
		}
		Main.menuPending = false;
		this.startActivity(new Intent(this, menuActivity.class));
	}

	public final void turnRedLedOn() {
		if (Main.ledBroadcastMode) {
			final Intent intent = new Intent();
			intent.setAction("com.intent.redled.on");
			this.sendBroadcast(intent);
			return;
		}
		Broadnet.ledColor = 1;
		if (Broadnet.lastLedColor != Broadnet.ledColor && Main.notifyEnabled) {
			Broadnet.ledChanged = true;
		}
		if (!Main.notifyEnabled && Main.ledEnabled && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (!Main.isActive) {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(0);
				final Notification notification = new Notification();
				notification.ledARGB = Color.RED;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.ledOnMS = 20;
				notification.ledOffMS = 0;
				notificationManager.notify(0, notification);
			}
			else {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				final Notification notification = new Notification();
				notification.ledARGB = Color.RED;
				notification.flags = 1024;
				// While active, red posts under id 1, so it does not replace the id 0 notification
				// used by the other colours.
				notificationManager.notify(1, notification);
			}
		}
	}

	public final void showBoostDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final SeekBar bar = new SeekBar(this);
		// The range is 0 to 150, and keys move it in steps of 3.
		bar.setMax(150);
		bar.setProgress(Main.boostLevel);
		bar.setKeyProgressIncrement(3);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new NoOpClickListener());
		builder.setIcon(android.R.drawable.btn_star_big_on);
		builder.setTitle("Boost Vol, menu option for off/on");
		builder.setView(bar);
		builder.show();
		// The listener is attached after setProgress, so setting the initial value does not reach
		// it.
		bar.setOnSeekBarChangeListener(new AmpSeekBarListener());
	}

	// Runs the action or app assigned to the function key
	public void func1(final View view) {
		Main.soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// RAW, CALLP, VOL+, VOL-, CALL and SOS are reserved values that run built-in actions. Any
		// other value is treated as a package to launch.
		final String packageName = defaultSharedPreferences.getString("Rpackage", "None");
		final String className = defaultSharedPreferences.getString("Rclass", "None");
		if (packageName.equals("RAW")) {
			if (!Main.defaultModel) {
				Broadnet.active = true;
				final Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				// FLAG_ACTIVITY_NEW_TASK is used to send the home screen to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
			}
			return;
		}
		if (packageName.equals("CALLP")) {
			requestCallbackWithToast();
			return;
		}
		if (packageName.equals("VOL+")) {
			volumeup(null);
			return;
		}
		if (packageName.equals("VOL-")) {
			volumedown(null);
			return;
		}
		if (packageName.equals("CALL")) {
			requestCallback();
			return;
		}
		if (packageName.equals("SOS")) {
			// As in func2, a hardKeyState of 400 raises the emergency on the next tick.
			Main.hardKeyState = 400;
			return;
		}
		try {
			Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(packageName);
			// A package without a launch intent is started by explicit component. With the "None"
			// defaults that start throws, and the catch shows the not-assigned message.
			if (launchIntent == null) {
				launchIntent = new Intent(Intent.ACTION_MAIN);
				launchIntent.setComponent(new ComponentName(packageName, className));
			}
			this.startActivity(launchIntent);
		}
		catch (Exception ex) {
			final Toast toast = Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			showToast("Error", "Not assigned - hold to assign!");
		}
	}

	public void grp(final View view) {
		if (!Main.inCall && !Main.busyLock && !Main.inEmergencyMode && !Main.dmrAvailable && !Main.inSosMode && !Main.alternateKeyMode || !Main.isConnected) {
			if (Main.scanning) {
				return;
			}
			// Unlike cads and cht, this requires connectState to be exactly 0.
			if (ServerConnector.connectState != 0) {
				return;
			}
			new UpdateChecker().start();
			resetState();
			Main.menuPending = false;
		}
	}

	public final void loadNetworkId() {
		try {
			// netid.txt is a one-time import: its lines are joined with no separator, so "ab" and
			// "cd" give "abcd", and the file is deleted after reading.
			final File file = new File(Main.instance.getExternalFilesDir(null), "netid.txt");
			if (file.exists()) {
				final StringBuilder builder = new StringBuilder();
				final BufferedReader reader = new BufferedReader(new FileReader(file));
				while (true) {
					final String line = reader.readLine();
					if (line == null) {
						break;
					}
					builder.append(line);
				}
				reader.close();
				file.delete();
				final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				editor.putString("network", builder.toString());
				// commit writes synchronously, so the network value is stored before netId
				// changes.
				editor.commit();
				Log.e("BTRX", builder.toString() + " netid.txt OK");
				Main.netId = builder.toString();
				return;
			}
			Log.e("BTRX", "netid.txt Not exists");
		}
		catch (IOException ex) {
			Log.e("BTRX", "netid.txt exep");
		}
	}


    public String statusHtml;
    public static boolean scanOn = false;
    public static boolean cadEnabled = false;
    public static int menuMode = 0;
    public static int menuType;
    public static int hardKeyState = 0;
    public static boolean panicActive = false;
    public static boolean inCall = false;
    public static boolean cadsAvailable = false;
    public static boolean alternateKeyMode = false;
    public static boolean hasPendingReturn = false;
    public static boolean dmrAvailable = false;
    public static boolean isConnected = false;
    public static boolean menuPending = false;

    public void bluetooth_toggle(View view){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        SharedPreferences.Editor editor = prefs.edit();
        // The flag is cleared first and set back to true only on the branch that turns micInput
        // on. After each call, the stored "bluetooth" value matches the new micInput.
        editor.putBoolean("bluetooth", false);
        editor.apply();


        if (AudioRecorderThread.micInput == true) {
            AudioRecorderThread.micInput = false;
        } else {
            SharedPreferences prefsOn = PreferenceManager.getDefaultSharedPreferences(instance);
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

        boolean exitMode = p2pActive;

        // A second tap while p2pActive is set takes the exit path: it builds the return message
        // and resets state, so the following tap opens the menu again.
        if (exitMode == true) {

            if(hasPendingReturn == true) {
                soundPlayer.play(aacnet.eu.Broadnet.R.raw.p2preturn);
            }

            StringBuilder returnMsg;
            String returnTail;

            // For example, user "ab12" and group "north" give ".return ab12\r\n.area " with tail
            // "north". A group of two characters or fewer sends the user as the tail.
            if(currentArea.length() > 2) {
                returnMsg = new StringBuilder(".return ");
                returnMsg.append(BluetoothRxThread.currentUser);
                returnMsg.append("\r\n.area ");
                returnTail = currentArea;
            }
            else{
                returnMsg = new StringBuilder(".return ");
                returnTail = BluetoothRxThread.currentUser;
            }

            Helpers.sendLine(returnMsg, returnTail, "\r\n");

            returnNote = "";
            p2pActive = false;
            hasPendingReturn = false;
            refreshCadButton();
            return;
        }

        menuPending = false;
        // The availability flag is read before resetState runs, so the check below uses the
        // earlier value.
        boolean cads = cadsAvailable;
        resetState();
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

        if(emergencyActive == true) {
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
        // the home screen when defaultModel is false.
        if(rpackage.equals("RAW")) {

            if(Main.defaultModel == false) {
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
            requestCallbackWithToast();
            return;
        }

        if(rpackage.equals("CALL")) {
            requestCallback();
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
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(rpackage);

            if(launchIntent == null){
                launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.setComponent(new ComponentName(rpackage, rclass));
            }

            startActivity(launchIntent);
        }
        catch(Exception e){

            Helpers.showToast(this, "ERROR", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
            panicActive = false;
            mapUrl = "https://portal.example";
            webup(null);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data){
        // Runs for every result, whatever the request or result code. micInput is reset from
        // AudioSettings afterwards, overriding any earlier toggle.
        CommSettings.loadSettings(Main.this);
        AudioSettings.loadSettings(Main.this);
        AudioRecorderThread.micInput = AudioSettings.isBluetoothEnabled();
    }

    public static String lastInfo;

    // ---------------------------------------------------------------------------
    // Talkgroup Scan Button
    // ---------------------------------------------------------------------------

    /**
     * Toggles talkgroup scanning, or clears a pending ISSI resume if one is stored.
     */
    public static void toggleScan() {
        // toggleScan reads preferences through the static instance, which must already be set
        // before this is called.
        SharedPreferences scanPref = PreferenceManager.getDefaultSharedPreferences(instance);
        // 99 means no ISSI resume slot is stored. Any other value is cleared first, and the scan
        // toggle is skipped for this press.
        int j = scanPref.getInt("issiresume1", 99);

        if (j != 99) {
            soundPlayer.play(R.raw.error);
            SharedPreferences.Editor scanEditor = scanPref.edit();
            scanEditor.putInt("issiresume1", 99);
            scanEditor.apply();
            p2pCallTicks = 0;
            issiPending = false;
            // Slot 26 stands for a "p@" group rather than a numbered channel, so the area request
            // is sent again instead of picking a channel.
            if (j == 26) {
                ServerConnector.sendMessage(".area *sbcp@\r\n");
            } else if (j < 90) {
                // Stored slots are zero-based and channel numbers one-based: slot 4 gives channel
                // 5. Slots of 90 and above fall back to channel 1.
                channelRequest = j + 1;
            } else {
                channelRequest = 1;
            }
            return;
        }
        errorCount = 0;
        // A positive scanIndex while not scanning still counts as scan on, so this press only
        // switches it off and leaves channelRequest alone.
        if (!scanning && scanIndex > 0) {
            soundPlayer.play(R.raw.pttalt);
            scanIndex = -1;
            Helpers.showToast(instance, "SCAN TALKGROUPS OFF", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

            if (scanStatusEnabled) {
                scanStatus = "Scan off";
            }

            if (buttonsEnabled) {
                scanButton.setBackgroundResource(R.drawable.mystatus3);
            } else {
                scanButton.setBackgroundResource(R.drawable.mybutton);
            }
            return;
        }
        if (scanning) {
            soundPlayer.play(R.raw.pttalt);
            Helpers.showToast(instance, "SCAN TALKGROUPS OFF", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

            if (scanStatusEnabled) {
                scanStatus = "Scan off";
            }

            if (buttonsEnabled) {
                scanButton.setBackgroundResource(R.drawable.mystatus3);
            } else {
                scanButton.setBackgroundResource(R.drawable.mybutton);
            }
            scanIndex = -1;
            scanning = false;
            // Restores the channel saved when the scan started, using the same 99 rule and slot+1
            // mapping as the ISSI resume above.
            int j2 = scanPref.getInt("scanresume1", 99);
            if (j2 < 90) {
                channelRequest = j2 + 1;
            } else {
                channelRequest = 1;
            }
            return;
        }
        soundPlayer.play(R.raw.error);
        scanning = true;
        Helpers.showToast(instance, "SCAN TALKGROUPS ACTIVE", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

        if (scanStatusEnabled) {
            scanStatus = "Scan active";
        }

        scanButton.setBackgroundResource(R.drawable.mystatus2);
        // Every test below runs, so the last match wins. A group found in several names gets the
        // highest index, and the order of these checks decides the slot.
        channelIndex = 0;
        // The name fields hold the group as a substring, not an exact match.
        if (channel1Name.contains(currentGroup)) {
            channelIndex = 0;
        }
        if (channel2Name.contains(currentGroup)) {
            channelIndex = 1;
        }
        if (channel3Name.contains(currentGroup)) {
            channelIndex = 2;
        }
        if (channel4Name.contains(currentGroup)) {
            channelIndex = 3;
        }
        if (channel5Name.contains(currentGroup)) {
            channelIndex = 4;
        }
        if (channel6Name.contains(currentGroup)) {
            channelIndex = 5;
        }
        if (channel7Name.contains(currentGroup)) {
            channelIndex = 6;
        }
        if (channel8Name.contains(currentGroup)) {
            channelIndex = 7;
        }
        if (channel9Name.contains(currentGroup)) {
            channelIndex = 8;
        }
        if (channel10Name.contains(currentGroup)) {
            channelIndex = 9;
        }

        if (channel11Name.contains(currentGroup)) {
            channelIndex = 10;
        }
        if (channel12Name.contains(currentGroup)) {
            channelIndex = 11;
        }
        if (channel13Name.contains(currentGroup)) {
            channelIndex = 12;
        }
        if (channel14Name.contains(currentGroup)) {
            channelIndex = 13;
        }
        if (channel15Name.contains(currentGroup)) {
            channelIndex = 14;
        }
        if (channel16Name.contains(currentGroup)) {
            channelIndex = 15;
        }
        if (channel17Name.contains(currentGroup)) {
            channelIndex = 16;
        }
        if (channel18Name.contains(currentGroup)) {
            channelIndex = 17;
        }

        // These four names are matched exactly, ignoring case, and override any substring match
        // above.
        if (currentGroup.equalsIgnoreCase("Ukemgdisp")) {
            channelIndex = 19;
        }
        if (currentGroup.equalsIgnoreCase("Ukemg1")) {
            channelIndex = 20;
        }
        if (currentGroup.equalsIgnoreCase("Ukemg2")) {
            channelIndex = 21;
        }

        if (currentGroup.equalsIgnoreCase("Ukemgecho")) {
            channelIndex = 22;
        }

        // A "p@" group without "*" maps to slot 26, the slot the ISSI resume branch treats
        // specially.
        if (currentGroup.contains("p@") && !currentGroup.contains("*")) {
            channelIndex = 26;
        }
        // Saved so that stopping the scan can return to the group that was active when it began.
        SharedPreferences.Editor scanStartEditor = scanPref.edit();
        scanStartEditor.putInt("scanresume1", channelIndex);
        scanStartEditor.apply();
        ServerConnector.sendMessage(".area *sbcp@\r\n");
    }


    // ---------------------------------------------------------------------------
    // Push-to-Talk Handling
    // ---------------------------------------------------------------------------

    /**
     * Starts a transmission when none is active; otherwise ends the current one.
     */
    public final void onPlayPause() {
        Log.v("BTRX", "Play / Pause button PRESS");
        if (!transmitting) {
            if (BluetoothRxThread.userLines < 1 || currentGroup.contains("Rxonly")) {
                showToast("Error", "No users in area: Not sending!");
                soundPlayer.play(R.raw.error);

                // With "Samplehid" in the broadcast address, the error tone plays but transmission
                // still goes ahead.
                if (!CommSettings.broadcastAddress.contains("Samplehid")) {
                    return;
                }
            }
            // Set before the tx state check, so a state of 2 goes through the release path below
            // and starts the cooldown.
            transmitting = true;


            if (getSendStatus() != 2) {

                if (!mutedPtt) {
                    if (sepuraMode) {
                        soundPlayer.play(R.raw.sepurapttpressed);

                    } else if (altPttMode) {
                        soundPlayer.play(R.raw.pttalt);
                    } else {
                        soundPlayer.play(R.raw.ptt);
                    }
                }

                // Gives the PTT tone 90 ms before the start of transmission is sent. If the sleep
                // is interrupted, sending goes ahead at once.
                try {
                    Thread.sleep(90);
                } catch (InterruptedException e) {
                }

                // Set before sendSot, so it is already in place when the start of transmission
                // goes out.
                AudioRecorderThread.idCountdown = 1;
                controller.sendSot();
                setSendState(1);
            } else {
                if (transmitting) {
                    transmitting = false;
                    // A release always arms a cooldown of 8 ticks.
                    cooldownTicks = 8;
                }
            }
        } else {
            if (transmitting) {
                transmitting = false;
                cooldownTicks = 8;
            }
        }

    }

	public static int tick;
	public static boolean blinkPhase;
	public static boolean uiReady;
	public static boolean foregroundActive = true;
	public static TerminalTask messageThread;
	public static boolean silentEmergency;
	public static boolean smsFailed;
	public static boolean accessDenied;
	public static boolean loginPromptShown;
	public static boolean notSubscribed;
	public static boolean showSos;
	public static String sosUser = "";
	public static boolean openCad;
	public static boolean menuRequested;
	public static boolean outboxPending;
	public static boolean noticePending;
	public static String noticeText = "";
	public static boolean staleNotice;
	public static boolean updateBcRequested;
	public static boolean videoUploadRequested;
	public static boolean workerStarted;
	public static int chargeState;
	public static int connectionErrors;
	public static int holdTimer;
	public static int scanResumeTimer = -1;
	public static int mediaButtonTimer = 60;
	public static int messageTimer;
	public static int secondsCountdown;
	public static int scoChecks;
	public static int pollTicks;
	public static int logoTick;
	public static int lastVuLevel;
	public static int messageIndicator;
	public static boolean messageSound;
	public static boolean reconnecting;
	public static int signalMode;
	public static boolean p2pActive;
	public static boolean p2pIncoming;
	public static boolean p2pLinked;
	public static boolean p2pReturn;
	public static int p2pTicks;
	public static String probeAddress = "";
	public static int probeTimer;
	public static boolean pttEndTone;
	public static boolean pttOffTone;
	public static boolean txRequested;
	public static boolean txHold;
	public static String headerText = "";
	public static String defaultHeader = "";
	public static TextView micLabel;
	public static TextView micButton;
	public static ImageView vuMeter;
	public static byte redLedPin;
	public static byte greenLedPin;
	public static byte errorLedPin;
	public static int dmrVolume;
	public static int txGroupId;
	public static int rxGroupId;
	public static int colorCode;
	public static int callType;
	public static int contactId;
	public static int channelMode;

	/** LED files for the radio state: 1 idle shows green, 0 transmit and 2 no link or busy show red, -1 all off. */
	public final void setLedState(final int state) {
		writeBtrxFiles(state == 1 ? 0 : state == -1 ? -1 : 1);
	}

	/** Keeps the screen on while keepScreenOn is set. */
	public final void applyScreenMode() {
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/** Sends the queued CAD command to the voice server once. */
	public final void processCadCommand() {
		ServerConnector.sendMessage(pendingCadCommand + "\r\n");
		pendingCadCommand = "";
	}

	/** Sends smsBody as an SMS to the emergency number (TerminalTask mode 1). */
	public final void sendSms() {
		messageThread = new TerminalTask(1);
		TerminalTask.message = smsBody;
		TerminalTask.recipient = emergencyRecipient;
		messageThread.start();
	}

	public final void reloadSettings() {
		CommSettings.loadSettings(this);
	}

	public final void toggleMute() {
		mutedPtt = !mutedPtt;
	}

	/** Back from the navigation app to this screen once the scene is reached. */
	public final void stopNavigation() {
		bringToFront();
	}

	/** A status change or a screen opened from here stops the repeating CAD alarm. */
	public final void resetState() {
		cadAlarm = false;
	}

	/**
	 * The users' positions for LOCATE and NAV TO (InfoMenuClickListener): the last one each handset
	 * reported with its status (TerminalTask 0), one "<user>,<lat>,<lng>" line each.
	 */
	public final void updateUserList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text;
				try {
					text = HttpHelper.fetchTextIfNonEmpty(10000, terminalApiUrl + "/api/v1/terminals/" + CommSettings.network + "/locations");
				} catch (Exception e) {
					return;
				}
				// The lists are read on the UI thread, so they are refilled there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						locationEntries.clear();
						locationNames.clear();
						locationLatitudes.clear();
						locationLongitudes.clear();
						for (String row : text.split("\r\n")) {
							String[] f = row.split(",");
							if (f.length == 3) {
								locationEntries.add(row);
								locationNames.add(f[0]);
								locationLatitudes.add(f[1]);
								locationLongitudes.add(f[2]);
							}
						}
					}
				});
			}
		}).start();
	}

	// The calls below are made by the code, which names no effect for them.
	public final void onInfoTextChanged() {
	}

	public final void updateChannelList() {
	}

	public final void setCadStatus(final int status) {
	}

	public final void releaseRx() {
	}

	public final void prepareTransmit() {
	}

	public final void setupEndpoint() {
	}

	public final void registerConnectionStatus() {
	}

	public final void startServices() {
	}

	public final void adjustPower(final boolean up) {
	}

	public final void enterEmergencyMode() {
	}

	public final void leaveEmergencyMode() {
	}

	public static String statusBarText = "";
	public static boolean messageReceived;
	public static boolean primaryServer;
	public static int connectState;
	public static boolean connecting;
	public static boolean forceLocal;
	public static boolean holdOff;
	public static boolean plotLocation;
	public static String savedServer = "";
	public static String lookupName = "";
	public static int lookupMode;
	public static int resolveCount;
	public static int holdCounter;
	public static int retries;
	public static int failCount;
	public static int successCount;
	public static int bar1;
	public static int bar2;
	public static int bar3;
	public static boolean locationBusy;
	public static boolean inhibitTx;
	public static int txLock;
	public static boolean extendedHold;
	public static boolean resetFlag;
	public static int keepAliveTimer = 123;
	public static long lastKeepAliveTime;
	public static int talkTimer = 50;
	// 0 at start: MainLoop's first pass runs its end-of-over step once (channelReady), then it rests at -1.
	public static int playState;
	public static int playedCount;
	public static int playKeepAlive;
	public static int frameIndex;
	public static double cutoffFrequency = 400;
	public static Double filterCutoffSetting = 400.0;
	public static boolean loudnessEnabled;
	public static boolean btMoEnabled;
	public static boolean primaryAudioEnabled;
	public static boolean popupEnabled;
	public static boolean messageAlert;
	public static boolean autoTransmit;
	public static boolean cadUpdated;
	public static String cadMessageRef;
	public static boolean callAccepted;
	public static boolean callerShown;
	public static boolean mutedCaller;
	public static int shoutState;
	public static int menuState;
	public static boolean hytDevice;
	public static boolean model380;
	public static boolean model550;
	public static boolean qqtDevice;
	public static boolean medMode;
	public static boolean altDevice;
	public static boolean bn220Updated;
	public static boolean clearPrefsRequested;
	public static boolean statusUpdated;
	public static boolean locationEnabled;
	public static boolean scanDisplayEnabled;
	public static boolean holdIssiAudio;
	public static boolean bnnAccepted;
	public static String emgrxSender;
	public static String pingKey = "";
	public static long pingElapsedMs;
	public static int restartCount;
	public static boolean p2pCallScanning;
	public static boolean p2pMode;
	public static int infoIndex;
	public static String missedText = "";
	public static String pendingTalkgroup;
	public static boolean pendingRestart;
	public static String netIdText;
	public static String wifiSsid;
	public static String wifiPassword;
	public static boolean reqsy;
	public static boolean videoOn;
	public static boolean videoOff;
	public static String nd1BaseUrl;
	public static String nd1Key;
	public static String nd2BaseUrl;
	public static String nd2Key;
	public static String secondaryKey;
	public static String photoList = "";
	public static int loginStep;
	public static int pwdErrorCount;
	public static int userCount;
	public static String userListText = "";
	public static int rxTalkerId;
	public static int rxTimeout;
	public static int voxHangTime;
	public static int receiveTicks;
	public static boolean recorderStopped;
	public static boolean rxActive;
	public static int sotLevel;
	public static int sotValue;
	public static boolean sotFlag;

	public static String serverName = "";
	public static int resetCount;
	public static String serverRequest = "";
	public static String orgId = "";
	public static String backupServer = "";
	public static String contacts = "";
	public static boolean bnChannels;
	public static boolean allowLinkingMenu;
	public static boolean railMode;
	public static boolean restorePending;
	public static int sessionCount;
	public static boolean updateRequested;
	public static boolean exitRequested;
	public static boolean boostRequested;
	public static boolean keypadNavigation;
	public static int buttonMode;
	public static boolean netIdBusy;
	public static boolean netIdRetry;
	public static int netIdRetryCount;
	public static boolean compactLayout;
	public static boolean allowDeferredScan;
	public static boolean scanRequested;
	public static boolean f9Pressed;
	public static boolean f10Pressed;
	public static boolean cameraKeyPressed;
	public static boolean channelChanged;
	public static boolean keyResponseEnabled;
	public static boolean settingsSynced;
	public static int lastConnectState;
	public static int voxThreshold;
	public static int sspSetting;
	public static int resumeTicks;
	public static boolean teloSide;
	public static boolean recordEnabled;
	public static boolean recBiquad;
	public static boolean playBiquad;
	public static boolean halfVolume;
	public static boolean messageWhenOn;
	public static boolean gatewayMode;
	public static boolean rotaryMode;
	public static boolean holdGps;
	public static boolean subTone;
	public static boolean cadSettings;
	public static boolean bn220Mode;
	public static boolean cuckooEnabled;
	public static boolean sosToHandsets;
	public static boolean hideInfoText;
	public static boolean micAmp;
	public static boolean maxAmp;
	public static boolean micAmpForced;
	public static boolean turnOnBt;
	public static boolean mdtModeChanged;
	public static boolean emergencySummon;
	public static boolean serverLocked;
	public static boolean useKlick;
	public static boolean tagLocked;
	public static boolean allowDmrAndBn;
	public static boolean useMaps;
	public static boolean microphoneMuted;
	public static boolean t8Launch;

	public static int activeSessions;
	public static int sessionState;
	public static String requestedUser;
	public static boolean userRequested;
	public static boolean requestPending;
	public static boolean followAllUsers;
	public static String targetLatitude;
	public static String targetLongitude;
	public static final ArrayList<String> locationEntries = new ArrayList<>();
	public static final ArrayList<String> locationNames = new ArrayList<>();
	public static final ArrayList<String> locationLatitudes = new ArrayList<>();
	public static final ArrayList<String> locationLongitudes = new ArrayList<>();
	public static final ArrayList<String> onlineUsers = new ArrayList<>();
	public static String mutedUsers = "";
	public static boolean appInForeground;
	public static boolean finishRequested;
	public static final ArrayList<String> statusList = new ArrayList<>();
	public static String bnnResponse = "";
	public static boolean hasButtonHook;
	public static String cadAlert;
	public static String callSign = "";
	public static String customHost = "";
	public static boolean cancelLocked;
	public static String connectionInfo;
	public static String telNumber;
	public static String serialNumber;
	public static boolean is4G;
	public static boolean dataCleared;
	public static int locUpdate;
	public static boolean googleChecked;
	// update server (status.txt and the APKs), the host UpdateBCActivity also downloads from
	public static String hostName = "updates.example";
	// network id host, the one unpwActivity asks first
	public static String logonHost = "logon-main.example";
	public static boolean is895Model;
	public static String lastCadId;
	public static boolean menuLocked;
	public static int networkChangeFlag;
	public static boolean pttKeyDown;
	public static boolean qqtSetupPending;
	public static boolean rotatePhotos;
	public static int sensorCounter;
	public static boolean updateError;
	public static boolean updating;
	public static boolean uploadFlag;
	public static boolean useHttp;
	public static int updateMode;
	public static boolean continuousLocation;

}
