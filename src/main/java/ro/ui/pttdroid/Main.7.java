package ro.ui.pttdroid;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import aacnet.eu.Broadnet.R;

import kotlinx.coroutines.internal.i_2;

import sound.SoundPlayer;

import ro.ui.pttdroid.codecs.Speex;
import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.AudioRecorderThread;
import app.bluetooth.rx.BeepBurst;
import app.bluetooth.rx.BluetoothRxThread;
import app.bluetooth.rx.GpioSocket;
import app.bluetooth.rx.PrimaryServerProbe;
import app.bluetooth.rx.ServerConnector;
import app.bluetooth.rx.TerminalTask;

import app.audio.KeyEventReceiver;
import prefs.PrefsProvider;
import events.EventHub;
import setup.AppSetup;

/**
 * Main activity: routes hardware keys, screen PTT touches and edge swipes into the shared static
 * state that the radio threads read and update.
 */
public class Main extends Activity implements View.OnTouchListener, EventHub.ConnectionListener
{
	public static String lockMessage;
	public static TextView scanButton;
	public static AudioRecorderThread controller;
	public static SoundPlayer soundPlayer;
	public static boolean isActive = true;
	public static boolean defaultToastText = true;
	public static AudioManager audioManager2;
	public static boolean hy380Flag;
	public static boolean inCall;
	public static boolean centerKeyMode;
	public static boolean alternateKeyMode;
	public static boolean meigKeyFlag;
	public static boolean altButtonStyle;
	public static boolean buttonsEnabled;
	public static Main instance;
	public static ServerConnector connection;
	public static boolean lockActive;
	public static String displayLine2;
	public static boolean keyTonePending = true;
	public static boolean sepuraMode = false;
	public static int specialKeyPresses = 0;
	public static int specialKeyTimeout = 0;
	public static int sequenceCount = 0;
	public static boolean resumePending = false;
	public static boolean issiPending;
	public static boolean dmrAvailable;
	public static boolean exitConfirmed2;
	public static boolean commSettingsFlag;
	public static boolean overlayAttached;
	public static boolean secondOverlayAttached;
	public static boolean debugLog;
	public static int selectedIndex;
	public static String unitID;
	public static String cadType;
	public static int bkPressCount;
	public static int touchStartX;
	public static boolean touchInZone;
	public static boolean atHome;
	public static int issiIndex;
	public static boolean altPttMode;
	public static String scanStatus;
	public static Boolean scanStatusEnabled;
	public static String taxiMode;
	public static int errorCount;
	public static boolean pttInProgress;
	public static String pendingP2PText;
	public static boolean potentialPstn;
	public static int channelIndex;
	public static int keyChannel;
	public static boolean cadsAvailable;
	public static int scanIndex;
	public static int channelNumber;
	public static boolean busy;
	public static Double levelThreshold;
	public static int hardKeyState;
	public static int pendingCount;
	public static String currentGroup;
	public static boolean cadEnabled;
	public static boolean atScene;
	public static boolean pttDisabled;
	public static int keyCodeAlt;
	public static int keyCodeMain;
	public static int keyCodeChannelSelect;
	public static String channel1Name;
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
	public static boolean pttToneEnabled;
	public static boolean menuMode;
	public static boolean started;
	public static boolean mutedPtt;
	public static boolean appDisabled;
	public static int cooldownTicks;
	public static int touchedSideButton;
	public static String stowIdentity;
	public static boolean connected;
	public static int initCount;
	public static boolean busyFlag;
	public TextView statusView;
	public TextView acceptButton;
	public TextView pttButton;
	public TextView infoView;
	public TextView channelLabel;
	public TextView cadsButton;
	public CameraManager cameraManager;
	public String cameraId;
	public ScoReceiver listener;
	public KeyEventReceiver keyReceiver;
	public GpioSocket gpioSocket;
	public TerminalTask pendingWorker;
	public PrimaryServerProbe serverProbe;
	public int txFrequency = 458825000;
	public int rxFrequency = 458825000;
	public int timeoutMs = 1000;
	public int delayMs = 1000;
	public int counter = 0;
	public WebView webView = null;
	public TerminalTask activeThread = null;
	public final byte packetType;
	public final byte packetFlags;

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if ((alternateKeyMode) && (keyCode == 305))
		{
			soundPlayer.play(R.raw.rx);
			keyTonePending = false;
			releaseRx();
		}

		if ((centerKeyMode) && (keyCode == 131))
		{
			soundPlayer.play(R.raw.rx);
			keyTonePending = false;
			releaseRx();
		}

		if ((centerKeyMode) && (keyCode == 5))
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

			if (keyCode == 26)
				return true;

			if (keyCode == 302)
			{
				menuMode = false;
				showSendPicDialog();

				return true;
			}
		}

		if (commSettingsFlag && (keyCode == 4))
		{
			return true;
		}

		// The index is copied before the thread starts, so BeepBurst uses the channel current at
		// key release.
		if (alternateKeyMode && (keyCode == 306))
		{
			final int piece = channelIndex;

			if (!busyFlag)
				new Thread(new BeepBurst(piece)).start();
		}

		// Presses are counted only while sequenceCount is below 10. The count is cleared after
		// every F10 release either way.
		if (inCall && (keyCode == 140))
		{
			Log.e("BTRX", "320 Special key check? " + sequenceCount);

			if (debugLog && (sequenceCount < 10) && !cadEnabled)
			{
				specialKeyPresses++;
				specialKeyTimeout = 30;
			}

			sequenceCount = 0;
		}

		if (dmrAvailable && (keyCode == 4)) 
		{
			if (System.currentTimeMillis() - 900 > 0) {
				exitConfirmed2 = true;
			}

			return true;
		}

		Log.v("BTRX", "Keycode c :" + keyCode);

		// The configurable key codes are checked after the fixed codes above, so a fixed code
		// takes precedence if both are set to the same value.
		if (keyCode == keyCodeMain)
		{
			hardKeyState = 0;

			return true;
		}

		if ((keyCode == 142) && isActive && !defaultToastText && !hy380Flag)
		{
			atScene = true;

			return true;
		}

		if (keyCode == keyCodeAlt)
		{
			atScene = true;

			return true;
		}

		// Confirms the channel picked with a digit key
		if (keyCode == keyCodeChannelSelect)
		{
			// A digit pressed just before sets keyChannel, and any other key clears it at line
			// 305. So only a digit followed directly by the select key changes channel, and this
			// check must stay above that reset.
			if (keyChannel > 0)
			{
				channelNumber = keyChannel;
				channelIndex = channelNumber;

				if (channelNumber == 1)
					i_2.n(new StringBuilder("Channel 1, "), channel1Name, " connecting");

				if (channelNumber == 2)
					i_2.n(new StringBuilder("Channel 2, "), channel2Name, " connecting");

				if (channelNumber == 3)
					i_2.n(new StringBuilder("Channel 3, "), channel3Name, " connecting");

				if (channelNumber == 4)
					i_2.n(new StringBuilder("Channel 4, "), channel4Name, " connecting");

				if (channelNumber == 5)
					i_2.n(new StringBuilder("Channel 5, "), channel5Name, " connecting");

				if (channelNumber == 6)
					i_2.n(new StringBuilder("Channel 6, "), channel6Name, " connecting");

				if (channelNumber == 7)
					i_2.n(new StringBuilder("Channel 7, "), channel7Name, " connecting");

				if (channelNumber == 8)
					i_2.n(new StringBuilder("Channel 8, "), channel8Name, " connecting");

				if (channelNumber == 9)
					i_2.n(new StringBuilder("Channel 9, "), channel9Name, " connecting");

				if (channelNumber == 10)
					i_2.n(new StringBuilder("Channel 10, "), channel10Name, " connecting");

				keyChannel = 0;
			}

			return true;
		}

		// Any key not handled above drops a pending digit selection.
		keyChannel = 0;

		// Digit keys 1..9 and 0 pre-select channels 1..10
		if (keyCode == 8)
		{
			keyChannel = 1;

			return true;
		}
		if (keyCode == 9)
		{
			keyChannel = 2;

			return true;
		}
		if (keyCode == 10)
		{
			keyChannel = 3;

			return true;
		}
		if (keyCode == 11)
		{
			keyChannel = 4;

			return true;
		}
		if (keyCode == 12)
		{
			keyChannel = 5;

			return true;
		}
		if (keyCode == 13)
		{
			keyChannel = 6;

			return true;
		}
		if (keyCode == 14)
		{
			keyChannel = 7;

			return true;
		}
		if (keyCode == 15)
		{
			keyChannel = 8;

			return true;
		}
		if (keyCode == 16)
		{
			keyChannel = 9;

			return true;
		}
		if (keyCode == 7)
		{
			keyChannel = 10;

			return true;
		}
		// While buttonsEnabled, F1–F3 are consumed here. The F2 scan toggle below is reached only
		// when buttonsEnabled is false.
		if ((keyCode == 131) && buttonsEnabled)
		{
			return true;
		}
		if ((keyCode == 132) && buttonsEnabled)
		{
			return true;
		}
		if ((keyCode == 133) && buttonsEnabled)
		{
			return true;
		}
		if ((keyCode == 132) && (isActive) && defaultToastText)
		{

			 final SharedPreferences preferences =
			 PrefsProvider.get(instance);
			 int numberWas = preferences.getInt("issiresume1", 99);

			 // 99 means no saved resume target. A saved value is consumed once and reset to 99 so
			 // the next F2 press goes on to the scan logic.
			 if (numberWas != 99)
			 {
				 soundPlayer.play(R.raw.pttalt);

				final SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("issiresume1", 99);
				editor.apply();

				 issiIndex=0;

				 issiPending =false;

						 // 26 re-sends the area message. Any other value below 90 is a zero-based
						 // index, so a stored 4 resumes channel 5. Values 90 to 98 fall back to
						 // channel 1.
						 if (numberWas == 26){

							 ServerConnector.sendMessage(".area *sbcp@"+ "\r\n");
						 }
						 else
						 if (numberWas < 90){
							 channelNumber = numberWas + 1;
						 }

						 else

							 channelNumber = 1;

				 return true;
			 }
			 if (numberWas == 99)
			 {
				 soundPlayer.play(R.raw.error);

				 errorCount = 0;
			 }

			 // scanIndex above zero while not busy means a scan is running from elsewhere, so this
			 // press only switches it off.
			 if ((busy == false) && (scanIndex > 0))
			 {
				 scanIndex = -1;

				 i_2.k(instance, "SCAN TALKGROUPS OFF", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

				 if (scanStatusEnabled)
					 scanStatus = "Scan off";

				 if (altButtonStyle)
					 scanButton.setBackgroundResource(R.drawable.mystatus3);
				 else
					 scanButton.setBackgroundResource(R.drawable.mybutton);

				 return true;
			 }

			 if (busy ==true)
			 {
				 i_2.k(instance, "SCAN TALKGROUPS OFF", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

				 if (scanStatusEnabled)
					 scanStatus = "Scan off";

				 if (altButtonStyle)
					 scanButton.setBackgroundResource(R.drawable.mystatus3);
				 else
					 scanButton.setBackgroundResource(R.drawable.mybutton);
				 scanIndex = -1;
				 busy = false;

				 // Same mapping as issiresume1: a stored 3 gives channel 4, and 99 or any value
				 // from 90 up gives channel 1.
				 int scanWas = preferences.getInt("scanresume1", 99);
				 if (scanWas < 90){
					 channelNumber = scanWas + 1;
				 }

				 else

					 channelNumber = 1;

				 return true;
			 }

			busy = true;

			i_2.k(instance, "SCAN TALKGROUPS ACTIVE", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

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
					if (scanGroup11.contains(currentGroup))
						channelIndex =10;
				if (scanGroup12.contains(currentGroup))
					channelIndex =11;
					if (scanGroup13.contains(currentGroup))
						channelIndex =12;
				if (scanGroup14.contains(currentGroup))
					channelIndex =13;
					if (scanGroup15.contains(currentGroup))
						channelIndex =14;
				if (scanGroup16.contains(currentGroup))
					channelIndex =15;
					if (scanGroup17.contains(currentGroup))
						channelIndex =16;
				if (scanGroup18.contains(currentGroup))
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

			// The index saved here is what the next F2 press while busy turns back into a channel
			// number.
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("scanresume1", channelIndex);
			editor.apply();

			ServerConnector.sendMessage(".area *sbcp@"+ "\r\n");

			return true;
		}
		// The pound key opens the menu only when this first condition is false, i.e. outside the
		// mode in which F2 opens it.
		if (isActive && !defaultToastText && !hy380Flag) 
		{
			if (keyCode == 132)
			{
				menuMode = false;
				
				if (!meigKeyFlag)
				{
					final SharedPreferences preferences = PrefsProvider.get(instance);
					String taglock = preferences.getString("taglocked", "");

					// A stored tag longer than two characters blocks the menu and shows the lock
					// prompt instead.
					if (String.valueOf(taglock).length() > 2)
					{
						lockMessage = "CLICK AVL/LOG IN, TO UNLOCK";
						displayLine2 = "RFID LOCKED TO A TAG";
						lockActive = true;
					}
					else
					{
						menuMode = false;
						Intent intent1 = new Intent(this, menuActivity.class);
						startActivity(intent1);							
					}

					return true;
				}
			}
		} 
		else if (keyCode == 18)
		{
			final SharedPreferences preferences = PrefsProvider.get(instance);
			String taglock = preferences.getString("taglocked", "");

			if (String.valueOf(taglock).length() > 2)
			{
				lockMessage = "CLICK AVL/LOG IN, TO UNLOCK";
				displayLine2 = "RFID LOCKED TO A TAG";
				lockActive = true;
			}
			else
			{
				menuMode = false;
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
					windowManager.removeView(Broadnet.primaryButton);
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
		AppSetup.apply(this);
		AudioRecorderThread.micInput = AppSetup.micEnabled;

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
			Speex.open(AppSetup.codecName);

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
				if ((BluetoothRxThread.frameCounter > 20) && !BluetoothRxThread.trackStarted)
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
		if (getPttState() != 2)
		{
			int action = event.getAction();

			if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
			{
				if (mutedPtt)
					return true;

				// Release starts an 8-tick cooldown, except in muted PTT mode. A new press clears
				// it at line 750.
				cooldownTicks = 8;

				return true;
			}

			if (action == MotionEvent.ACTION_DOWN)
			{
				if (!AudioRecorderThread.micInput)
				{
					// SCO state updates are a sticky broadcast, so registering returns the last
					// state. Null means none has been sent yet and the press is dropped.
					IntentFilter filter = new IntentFilter("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
					Intent intent = registerReceiver(listener, filter);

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

				// The guards run in order: disabled PTT or busy, app disabled, state 1, no
				// listeners or a receive-only group, then no connection. Each one returns before
				// any tone or transmission.
				if ((pttDisabled) || busy)
				{
					i_2.k(this, "Screen PTT Disabled", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

					return true;
				}

				if (appDisabled)
				{
					i_2.k(this, "App Disabled", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
					return true;
				}

				cooldownTicks = 0;

				if (getPttState() == 1)
				{
					i_2.k(this, "Busy1 - Again to break in", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
					return true;
				}

				if ((BluetoothRxThread.userLines < 1) || currentGroup.contains("Rxonly"))
				{
					showToast("Error", "No users in area: Not sending!");
					soundPlayer.play(R.raw.error);

					return true;
				}

				if ((ServerConnector.connectState > 0) || (connection == null) || (!connected) || (pendingCount > 0))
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
					final SharedPreferences preferences = PrefsProvider.get(instance);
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
			i_2.k(instance, "BK IN - Send!!", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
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
							writeSysfs("/sys/class/leds/led:torch_0/brightness", "120");
							writeSysfs("/sys/class/leds/led:switch/brightness", "1");
						}
						if (touchStartX > currentX && (touchStartX - currentX) > 100 && !dmrAvailable) {
							//off
							writeSysfs("/sys/class/leds/led:switch/brightness", "0");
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
}
