package ro.ui.pttdroid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Formatter;
import java.util.Timer;

import aacnet.eu.Broadnet.R;
import bluetooth.BluetoothHelper;
import compat.ContextHelper;
import app.dmr.DmrFunctions;
import events.EventHub;
import permissions.PermissionHelper;
import prefs.PrefsProvider;
import sound.SoundPlayer;
import state.AppStateChecker;
import ro.ui.pttdroid.mediabuttonreceiver.CHANNELDOWNReceiver;
import ro.ui.pttdroid.mediabuttonreceiver.CHANNELUPReceiver;
import ro.ui.pttdroid.mediabuttonreceiver.MediaButtonReceiver;
import ro.ui.pttdroid.mediabuttonreceiver.PTTDownReceiver105;
import ro.ui.pttdroid.mediabuttonreceiver.PTTUpReceiver103;
import ro.ui.pttdroid.mediabuttonreceiver.SOSUpReceiver;
import ro.ui.pttdroid.mediabuttonreceiver.funcdownreceiver;
import ro.ui.pttdroid.receiver.ConnectionChangeReceiver;
import ro.ui.pttdroid.settings.CommSettings;

import radio.BackgroundWorker;
import app.bluetooth.rx.BluetoothRxThread;
import app.bluetooth.rx.CompandTable;
import app.bluetooth.rx.GpioSocket;
import app.bluetooth.rx.PrimaryServerProbe;
import app.bluetooth.rx.RadioState;
import radio.ServerLink;
import app.bluetooth.rx.SilentPlayer;

/**
 * Main activity.
 *
 */
public class Main extends Activity implements View.OnTouchListener, EventHub.Callback {
	// Resources

	public static LinearLayout videoLayout;
	public static Button actionButton;
	public static SoundPlayer soundPlayer;
	public static Button userButton2;

	public static boolean isActive = true;

	public static boolean qqtMode = true;

	public static AudioManager audioManager;
	public static boolean hy380Flag;
	public static boolean bn890Flag;
	public static boolean inCall;
	public static boolean centerKeyMode;
	public static boolean alternateKeyMode;
	public static boolean meigKeyFlag;
	public static boolean buttonsEnabled;
	public static TextToSpeech textToSpeech;
	public static boolean fileSaveEnabled;
	public static Main appContext;
	public static PowerManager powerManager;
	public static PowerManager.WakeLock wakeLock;
	public static PowerManager.WakeLock wakeLock2;
	public static ServerLink commChannel;
	public static RadioState radioHelper;
	public static String statusMessage;

	public static boolean emergencyActive = false;

	public static boolean busyLock = false;

	public static boolean inEmergencyMode = false;

	public static boolean inSosMode = false;
	public static boolean lte880Flag = false;
	public static boolean inPttLockMode = false;
	public static String logBuffer = "meta ";
	public static boolean restartPending;
	public static boolean dmrAvailable;
	public static boolean vibrationPattern;
	public static boolean exitConfirmed2;
	public static boolean dmrReady;
	public static boolean dmrFallbackOff;
	public static boolean fallbackFlag;
	public static boolean commSettingsFlag;
	public static String lastCommand;
	public static boolean screenOn;
	public static boolean mdtradioFlag;
	public static boolean secondUserFlag;
	public static boolean ledBroadcastMode;
	public static boolean keyPressed;
	public static boolean cameraGranted;
	public static boolean audioGranted;
	public static boolean locationGranted;
	public static boolean phoneStateGranted;
	public static boolean cameraRequested;
	public static String logBuffer2;
	public static boolean initDone;
	public static boolean medicadFlag;
	public static int[] vuImageIds;
	public static boolean channelDebug;
	public static boolean timeoutSet;
	public static int timeoutSeconds;
	public static final boolean[] writeFlagA;
	public static final boolean[] sideKeys;
	public static int pendingCount;
	public static String currentArea;
	public static boolean servicesStarted;
	public static String savedText;
	public static String urlBuffer;
	public static int pttCounter;
	public static boolean pttInProgress;
	public static boolean channelReady;
	public static int initCount;
	public static boolean firstCreate;

	public AudioManager audioManager2;
	public ComponentName componentName;
	public TextView labelView2;
	public TextView statusView;
	public TextView statusView2;
	public DmrFunctions dmrService;
	public CameraManager cameraManager;
	public String cameraId;
	public BroadcastReceiver listener;
	public keys.KeyEventReceiver audioCodec;
	public TelephonyManager telephonyManager;
	public Timer timer;
	public PrimaryServerProbe channelState;
	public GpioSocket keyCodec;
	public int txFrequency = 458825000;
	public int mode = 2;
	public int timeoutMs = 1000;
	public WebView fallbackWebView = null;
	public WebView webView = null;
	public BackgroundWorker activeThread = null;
	public final byte keyByte;
	public final byte codeB;
	public final byte codeC;
	public final byte keyCodeA;
	public final BatteryReceiver batteryReceiver;

	public final class BrowserLinkClient extends WebViewClient {
		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The link is loaded in this same view only while the app is in the foreground.
			if (AppStateChecker.isForeground(Main.appContext)) {   //avoid clicks in background apps
				view.loadUrl(url);
			}

			// Always returns true, so the WebView never navigates by itself. Links in the
			// background are dropped.
			return true;
		}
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


		logBuffer = "meta Bodycam started\r\n";



		String rid="";
		try {
			// Takes at most the first 30 characters of the model name. substring throws when the
			// name is shorter than 30, so the catch retries with the full name. If both calls
			// fail, rid stays empty and every model check below is skipped.
			rid = getDeviceModel().substring(0, 30);
		} catch (Exception ex) {
			Log.e("BTRX", "***UNKNOWN device name");
			try {
				rid = getDeviceModel();
			} catch (Exception ex2) {
				Log.e("BTRX", "***UNKNOWN device Exeption");
			}
		}

		// These checks are independent ifs, not else-ifs, so a name can match several of them and
		// a later match overwrites flags set by an earlier one.
		if(rid.length()>2) {
			if (rid.contains("VP880"))
			{
				applyDeviceProfile();
				isActive = true;
				qqtMode = true;
				bn890Flag = true;
				Log.e("BTRX", "***BN890 device");
			}
			if (rid.contains("890"))
			{
				applyDeviceProfile();
				isActive = true;
				qqtMode = true;
				bn890Flag = true;
				Log.e("BTRX", "***BN890 device");
			}
			if (rid.equals("Simware LTE880"))
			{
				lte880Flag = true;
			}


			if(rid.equals("TELOX_CP680") )
				alternateKeyMode=true;

			if(rid.equals("BIXIN SC08") )
			{
				applyDeviceProfile();
				buttonsEnabled=true;
				Log.e("BTRX", "***CAD device");

			}

			if(rid.equals("Hytera PDC550") )
			{
				applyDeviceProfile();
				meigKeyFlag = true;
				Log.e("BTRX", "***550 device");
			}


			if(rid.contains("TE100P") )
			{
				applyDeviceProfile();
				inPttLockMode=true;
				isActive = true;
				inEmergencyMode = true;
				Log.e("BTRX", "***TE100p device");
			}
			if(rid.contains("TE590"))
			{
				applyDeviceProfile();
				ledBroadcastMode=true;
				busyLock = true;
				Log.e("BTRX", "***TE590 device");
			}



			if(rid.equals("TELOX_TE320"))
			{
				applyDeviceProfile();
				isActive=true;
				inCall=true;
				Log.e("BTRX", "***TE320 device");

			}
			// One of the few matches that clears isActive. That changes which layout is chosen
			// further down.
			if(rid.equals("RYD E288"))
			{
				applyDeviceProfile();
				isActive=false;
				centerKeyMode = true;
				Log.e("BTRX", "***RYD E288 device");
			}

			if(rid.equals("IRC380") )
			{    applyDeviceProfile();
				Log.e("BTRX", "***IRC380 device");
			}

			if(rid.contains("BN895"))
			{
				applyDeviceProfile();
				isActive=true;
				inCall=true;
				Log.e("BTRX", "***BN895 device");
			}
			if(rid.equals("Hytera PNC380") )
			{
				applyDeviceProfile();
				isActive=true;
				inEmergencyMode = true;
				hy380Flag = true;

				Log.e("BTRX", "***PNC380 device");
			}
			if(rid.contains("PNC 370") )
			{
				applyDeviceProfile();
				isActive=true;
				inSosMode = true;
				Log.e("BTRX", "***PNC370 device");
			}
			if(rid.equals("T28") )
			{
				applyDeviceProfile();
				fileSaveEnabled=true;
				Log.e("BTRX", "***T28 device");
			}

			Log.e("BTRX", "***Device - "+rid);
		}



try {
	// Starts out true so the catch below is the only thing that marks the service as absent.
	// getSystemService returns null for an unknown name, and the getClass call then throws.
	dmrAvailable=true;

	dmrService = (DmrFunctions) getSystemService("dmrservice");  // get the DMR system service

	dmrService.getClass();   // fails when the service is missing
	DmrFunctions.probe();

	dmrService.getClass();
	DmrFunctions.probe();


	dmrReady=true;
	dmrFallbackOff=false;
}
catch(Exception dmrEx)
{
	dmrAvailable=false;
	Log.v("BTRX", "No DMR");
}





		if(dmrAvailable) {
			try {
				vibrationPattern = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
				cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
				// Throws when the device reports no cameras. The catch only resets
				// vibrationPattern, so cameraId stays null.
				cameraId = cameraManager.getCameraIdList()[0];
			}
			catch (Exception e) {
				vibrationPattern = false;
			}
		}



		vibrationPattern=false;




		/*** Loading and setting up of settings ***/

		if (CommSettings.orientation) {

			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}




		Log.v("BTRX", "Device: "+getDeviceModel());




		try {



			// All listed permissions are requested together, under request code 1, but only when
			// the camera permission is missing.
			if (ContextHelper.checkPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				cameraRequested = true;
				// Permission is not granted
				PermissionHelper.requestPermissions(this,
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
			ContextHelper.registerReceiver(this, new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			ContextHelper.registerReceiver(this, new app.receivers.ClearTimestampReceiver(), new IntentFilter("android.intent.action.SPK.up"));
			ContextHelper.registerReceiver(this, new app.receivers.TimestampReceiver(), new IntentFilter("android.intent.action.SPK.down"));
			ContextHelper.registerReceiver(this, new receivers.KeyEventReceiver(4), new IntentFilter("android.intent.action.KNOB_PRESS.up"));
			ContextHelper.registerReceiver(this, new receivers.KeyEventReceiver(5), new IntentFilter("com.key.broadcast"));
			registerReceiver(new receivers.KeyEventReceiver(3), new IntentFilter("android.intent.action.KNOB_PRESS.down"));
			registerReceiver(new receivers.KeyEventReceiver(2), new IntentFilter("android.intent.action.EXT_PTT.up"));
			registerReceiver(new receivers.KeyEventReceiver(0), new IntentFilter("android.intent.action.EXT_PTT.down"));
			registerReceiver(new receivers.KeyEventReceiver(1), new IntentFilter("android.intent.action.EXT_P1.up"));
			registerReceiver(new app.receivers.SetH6Receiver(), new IntentFilter("com.dfl.a9.camdown"));
			registerReceiver(new app.receivers.SetI6Receiver(), new IntentFilter("com.dfl.a9.camup"));
			registerReceiver(new app.receivers.PowerWakeReceiver(), new IntentFilter("android.intent.action.SOS.down"));
			registerReceiver(new SOSUpReceiver(), new IntentFilter("android.intent.action.SOS.up"));
			registerReceiver(new receivers.KeyEventReceiver(6), new IntentFilter("com.dfl.knob"));
			registerReceiver(new PTTDownReceiver105(), new IntentFilter("android.intent.action.PTT.down"));
			registerReceiver(new PTTUpReceiver103(), new IntentFilter("android.intent.action.PTT.up"));
			registerReceiver(new app.receivers.WakeReceiverTwo(), new IntentFilter("android.intent.action.Channel.down"));
			registerReceiver(new app.receivers.WakeReceiverOne(), new IntentFilter("android.intent.action.Channel.up"));
			registerReceiver(new CHANNELDOWNReceiver(), new IntentFilter("android.intent.action.CHANNELDOWN"));
			registerReceiver(new CHANNELUPReceiver(), new IntentFilter("android.intent.action.CHANNELUP"));
			registerReceiver(new funcdownreceiver(), new IntentFilter("android.intent.action.FUN.longpress"));
			registerReceiver(new receivers.KeyEventReceiver(9), new IntentFilter("android.intent.action.MODULE_STATE"));
			registerReceiver(new receivers.KeyEventReceiver(7), new IntentFilter("com.motorolasolutions.intent.action.ACTION_PTT_BUTTON_DOWN"));
			registerReceiver(new receivers.KeyEventReceiver(8), new IntentFilter("com.motorolasolutions.intent.action.ACTION_PTT_BUTTON_UP"));
			registerReceiver(new app.receivers.PowerWakeReceiver(), new IntentFilter("com.kodiak.intent.action.KEYCODE_SOS"));
			registerReceiver(new app.receivers.ToggleReceiver(), new IntentFilter("com.android.extKey.Telephone.longpress"));


			registerReceiver(new CHANNELDOWNReceiver(), new IntentFilter("com.motorolasolutions.intent.action.ACTION_BUTTON_PREVIOUS_RELEASE"));


		} catch (Exception e) {
			Log.v("BTRX", "COM RECEIVER EXCEPTION");

		}

		Log.v("BTRX", "COM RECEIVERS DONE");

		// Reacts to Bluetooth SCO state changes. It acts only when SCO audio is connected and
		// getPttState() is not 1, and it starts a transmission only if none is in progress.
		listener = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {


				int btStateNumber = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
						-1);
				if (btStateNumber == AudioManager.SCO_AUDIO_STATE_CONNECTED && getPttState() != 1) //if bt connected and ptt not active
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
						if (ServerLink.connectState <= 0 && commChannel != null && channelReady && pendingCount <= 0) {


							// The startup code writes crashed=true on every first create. The
							// first successful transmission clears it here, so a process that dies
							// before that point is reported as crashed on the next start.
							if (CommSettings.crashed) {
								SharedPreferences prefs = PrefsProvider.get(Main.appContext);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean("crashed", false);
								editor.apply();
								logBuffer2 += "***App crashed and recovered<br/>";
								logBuffer2 += "***Not active until ptt or rx<br/>";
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
				Main.appContext.sendBroadcast(intent);
			} catch (Exception ex3) {

				Log.v("BTRX", "hacc");
			}


			audioCodec = new keys.KeyEventReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.meigsmart.meigkeyaccessibility.onkeyevent");
			registerReceiver(audioCodec, intentFilter);


		}

		/**************************/

		try {
			channelDebug =false;
			textToSpeech = new TextToSpeech(this, new TtsInitListener());
		} catch (Exception tex) {
			channelDebug = false;
		}



		// 33 entries cover vu00 to vu32. For example, i=5 formats to "vu05". getIdentifier returns
		// 0 for a drawable that does not exist.
		vuImageIds = new int[33];


		// look up the drawable ids of the level meter images vu00..vu32
		int i=0;
		for(i=0;i<33;i++) {
			StringBuilder sb = new StringBuilder();
			Formatter formatter = new Formatter(sb);
			formatter.format("vu%02d",i);
			vuImageIds[i] =getResources().getIdentifier(sb.toString(), "drawable", getPackageName());
			formatter.close();
		}




					keyCodec = GpioSocket.getInstance();
					keyCodec.writeCommand((byte) 0x20, keyByte);
					keyCodec.writeCommand((byte) 0x20, codeB);
					keyCodec.writeCommand((byte) 0x20, codeC);
					keyCodec.writeCommand((byte) 0x20, keyCodeA);
					keyCodec.writeCommand((byte) 0x41, keyCodeA);

					int i2=0;
					// Both arrays must hold at least 19 elements, or these loops throw.
					for(i2=0;i2<19;i2++)
					writeFlagA[i2] = false;



					for(i2=0;i2<19;i2++)
				    sideKeys[i2] = false;




		appContext=this;



		IntentFilter batteryFilter= new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver,batteryFilter);



		try {
			telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

			//Telephony Manager for Cellular Signal Strength

		} catch (Exception exceptionn) {
			Log.e("BTRX", "TELEPHONY SERVICE EX");
		}


		CellSignalListener listener = new CellSignalListener();
		// Cell info updates are requested only on API 17 to 22. Signal strength and call state
		// below are requested on every level.
		if (Build.VERSION.SDK_INT >= 17 && Build.VERSION.SDK_INT < 23) {


			try {
				telephonyManager.listen(listener, PhoneStateListener.LISTEN_CELL_INFO);
			} catch (Exception moretmex) {
				Log.e("BTRX", "tm.exec");

			}
		}


		try {

			// If the telephony lookup failed, telephonyManager is null and this throws into the
			// catch, so no phone state is delivered.
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception moretmex) {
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
			} catch (Exception batex) {

			}
		}



		// This only clears flags. A permission that is granted leaves the flag at whatever value
		// it already had.
		if (Build.VERSION.SDK_INT >= 23) {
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
				savedText = PrefsProvider.get(Main.appContext).getString("savedtext", "");
			} catch (Exception textmem) {
				logBuffer2 += "textmem exec<br/>";

			}

			activeThread = new BackgroundWorker(0);
			activeThread.start();




			// The default handler is installed only when the previous run did not leave the
			// crashed marker set.
			if (!CommSettings.crashed)
				Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());


			// The marker is written before any transmission, and only the SCO listener above
			// clears it.
			SharedPreferences prefs = PrefsProvider.get(Main.appContext);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("crashed", true);
			editor.apply();
			CommSettings.crashed = true;


			// The stored screen lock is honoured only on models that set one of these flags. With
			// alternateKeyMode it is always on.
			if (prefs.getBoolean("screenlocked", false)) {
				if (inCall || busyLock || inEmergencyMode || dmrAvailable || inSosMode || centerKeyMode || alternateKeyMode) {
					exitConfirmed2 = true;
				} else
					Log.e("BTRX", "Lock bypassed.. model unsupported");
			}

			if (alternateKeyMode)
				exitConfirmed2 = true;

		}





		appContext = this;



		// Falls back to 60 seconds unless a timeout was set earlier.
		if (!timeoutSet)
			timeoutSeconds = 60;


		initDone = true;

		// The string is assembled one character at a time, so the order of these calls is the
		// order of the characters.
		urlBuffer = "";
		urlBuffer = appendText(urlBuffer, "h");
		urlBuffer = appendText(urlBuffer, "t");
		urlBuffer = appendText(urlBuffer, "t");
		urlBuffer = appendText(urlBuffer, "p");
		urlBuffer = appendText(urlBuffer, ":");
		urlBuffer = appendText(urlBuffer, "/");
		urlBuffer = appendText(urlBuffer, "/");
		urlBuffer = appendText(urlBuffer, "p");
		urlBuffer = appendText(urlBuffer, "t");
		urlBuffer = appendText(urlBuffer, "t");
		urlBuffer = appendText(urlBuffer, ".");
		urlBuffer = appendText(urlBuffer, "e");
		urlBuffer = appendText(urlBuffer, "x");
		urlBuffer = appendText(urlBuffer, "a");
		urlBuffer = appendText(urlBuffer, "m");
		urlBuffer = appendText(urlBuffer, "p");
		urlBuffer = appendText(urlBuffer, "l");
		urlBuffer = appendText(urlBuffer, "e");
		urlBuffer = appendText(urlBuffer, "/");
		urlBuffer = appendText(urlBuffer, "l");
		urlBuffer = appendText(urlBuffer, "o");
		urlBuffer = appendText(urlBuffer, "g");
		urlBuffer = appendText(urlBuffer, "o");
		urlBuffer = appendText(urlBuffer, "n");
		urlBuffer = appendText(urlBuffer, "/");
		urlBuffer = appendText(urlBuffer, "a");
		urlBuffer = appendText(urlBuffer, "n");
		urlBuffer = appendText(urlBuffer, "d");
		urlBuffer = appendText(urlBuffer, "r");
		urlBuffer = appendText(urlBuffer, "o");
		urlBuffer = appendText(urlBuffer, "i");
		urlBuffer = appendText(urlBuffer, "d");
		urlBuffer = appendText(urlBuffer, "/");
		urlBuffer = appendText(urlBuffer, "i");
		urlBuffer = appendText(urlBuffer, "n");
		urlBuffer = appendText(urlBuffer, "d");
		urlBuffer = appendText(urlBuffer, "e");
		urlBuffer = appendText(urlBuffer, "x");
		urlBuffer = appendText(urlBuffer, ".");
		urlBuffer = appendText(urlBuffer, "p");
		urlBuffer = appendText(urlBuffer, "h");
		urlBuffer = appendText(urlBuffer, "p");
		urlBuffer = appendText(urlBuffer, "?");
		urlBuffer = appendText(urlBuffer, "w");
		urlBuffer = appendText(urlBuffer, "h");
		urlBuffer = appendText(urlBuffer, "o");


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
			} catch (Exception monEx5) {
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
		} catch (Exception dsjfhskdh) {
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
		wakeLock2 = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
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
		} catch (Exception monEx5) {
		}

		actionButton = (Button) findViewById(R.id.fiveButtonWE);
		userButton2 = (Button) findViewById(R.id.fiveButtonWE2);



		// Not every layout has these buttons, so each one is wired only if it exists.
		if(actionButton!=null)
			actionButton.setOnLongClickListener(new View.OnLongClickListener(){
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


		if(userButton2!=null)
			userButton2.setOnLongClickListener(new View.OnLongClickListener(){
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
		if(actionButton!=null)
			actionButton.setText(restoredText);

		restoredText = prefs.getString("Rname1", "USER1");
		if(userButton2!=null)
			userButton2.setText(restoredText);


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
		logBuffer = "meta Bodycam started\r\n";
		logBuffer += "user:"+ CommSettings.getBroadcastAddress()+"\r\n";
		try {

			webView = (WebView) findViewById(R.id.webView1); // allocate web viewer
			if (webView != null) {
				webView.setWebViewClient(new BrowserLinkClient());
				WebSettings webSettings = webView.getSettings();
				// JavaScript is enabled for the page, and file access is turned off.
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAllowFileAccess(false);
				webSettings.setBuiltInZoomControls(true);

				fallbackWebView.loadData("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+"<html><body bgcolor='#000000'><font color='#FFFFFF'><CLICK WEB TO ACCESS THE BN MEDICAD WEB PAGE</font></body></head>", "text/html", "UTF-8");


			}
		} catch (Exception hj) {

		}



	}
}
