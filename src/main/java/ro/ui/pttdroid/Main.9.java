package ro.ui.pttdroid;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import app.bluetooth.rx.BluetoothRxThread;
import app.bluetooth.rx.ServerConnector;
import app.bluetooth.rx.TerminalTask;
import app.bluetooth.rx.UpdateChecker;
import app.dmr.DmrFunctions;
import events.EventHub;
import prefs.PrefsProvider;
import ro.ui.pttdroid.settings.CommSettings;
import sound.SoundPlayer;

/**
 * Main screen for the terminal. Most state sits in static fields, so other classes read and change
 * it through the class and through the single instance field.
 */
public class Main extends Activity implements View.OnTouchListener, EventHub.Listener
{
	public static String lockMessage;
	public static TextView cadButton;
	public static TextView scanButton;
	public static SoundPlayer soundPlayer;
	public static boolean isActive = true;
	public static boolean stayInApp = true;
	public static boolean bn890Flag;
	public static boolean inCall;
	public static boolean alternateKeyMode;
	public static boolean buttonsEnabled;
	public static boolean fileSaveEnabled;
	public static Main instance;
	public static boolean lockNoticePending;
	public static String lockTitle;
	public static boolean emergencyActive = false;
	public static boolean busyLock = false;
	public static boolean inEmergencyMode = false;
	public static boolean inSosMode = false;
	public static String netId = "";
	public static boolean ledEnabled = false;
	public static boolean notifyEnabled = false;
	public static boolean alarmActive = false;
	public static boolean dmrAvailable;
	public static boolean lockActive;
	public static boolean isConnected;
	public static boolean forceBlueLed;
	public static boolean commSettingsFlag;
	public static boolean panicActive;
	public static boolean emergencyAcked;
	public static String currentTalkgroup;
	public static String displayLine2;
	public static boolean ledBroadcastMode;
	public static int issiIndex;
	public static String pendingPicTarget;
	public static int diagState;
	public static boolean cadsPending;
	public static int panicState;
	public static boolean cadsAvailable;
	public static int statusCode;
	public static int boostLevel;
	public static int scanIndex;
	public static int channelNumber;
	public static boolean scanning;
	public static int sosTimer;
	public static boolean atScene;
	public static boolean menuPending;
	public static boolean mutedPtt;
	public static String recipientList;
	public ComponentName componentName;
	public TextView acceptButton;
	public TextView bsyLabel;
	public TextView channelLabel;
	public TextView statusLabel;
	public TextView baseTextView;
	public TextView cadsButton;
	public DmrFunctions dmrService;
	public CameraManager cameraManager;
	public String cameraId;
	public TerminalTask pendingWorker;
	public int txFrequency = 458825000;
	public int rxFrequency = 458825000;
	public int state = 0;
	public TerminalTask activeThread = null;
	public final byte keyByte;
	public String pendingText;
	public final byte[] onBytes;
	public final byte[] offBytes;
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
		View viewById = (TextView) this.findViewById(aacnet.eu.Broadnet.R.id.button22);
		if (n == 1 && Main.statusCode == 0 && viewById != null) {
			viewById.setAlpha(1.0f);
		}
		else if (viewById != null) {
			viewById.setAlpha(0.4f);
		}
		View viewById2 = (TextView) this.findViewById(aacnet.eu.Broadnet.R.id.button2);
		if (n == 1 && Main.statusCode == 5 && viewById2 != null) {
			viewById2.setAlpha(1.0f);
		}
		else if (viewById2 != null) {
			viewById2.setAlpha(0.4f);
		}
		View viewById3 = (TextView) this.findViewById(aacnet.eu.Broadnet.R.id.button17);
		if (viewById3 != null) {
			viewById3.setAlpha(0.4f);
		}
		View viewById4 = (TextView) this.findViewById(aacnet.eu.Broadnet.R.id.button19);
		if (viewById4 != null) {
			viewById4.setAlpha(0.4f);
		}
		View viewById5 = (TextView) this.findViewById(aacnet.eu.Broadnet.R.id.button21);
		if (n == 1 && Main.statusCode == 1 && viewById5 != null) {
			viewById5.setAlpha(1.0f);
		}
		else if (viewById5 != null) {
			viewById5.setAlpha(0.4f);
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
			if (Build.VERSION.SDK_INT <= 28) {
				WifiConfiguration configuration = new WifiConfiguration();
				// WifiConfiguration expects a plain-text SSID and passphrase wrapped in double
				// quotes. For example, MyNet is stored as "MyNet".
				configuration.SSID = String.format("\"%s\"", ssid);
				configuration.preSharedKey = String.format("\"%s\"", passphrase);
				WifiManager wifiManager = (WifiManager) this.getSystemService("wifi");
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
				WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService("wifi");
				wifiManager.removeNetworkSuggestions(list);
				list.add(suggestion);
				int result = wifiManager.addNetworkSuggestions(list);
				// 0 is WifiManager's success status and 3 is its duplicate-suggestion status. On a
				// duplicate, the list is removed and added again.
				if (result == 0) {
					Toast.makeText(this, "Connection success", 1).show();
				}
				else if (result == 3) {
					Toast.makeText(this, "Already connected, update needed", 1).show();
					wifiManager.removeNetworkSuggestions(list);
					wifiManager.addNetworkSuggestions(list);
				}
				IntentFilter filter = new IntentFilter("android.net.wifi.action.WIFI_NETWORK_SUGGESTION_POST_CONNECTION");
				WifiSuggestionReceiver receiver = new WifiSuggestionReceiver();
				this.getApplicationContext().registerReceiver(receiver, filter);
			}
		}
		catch (Exception ex) {
			showToast("WIFI", "WIFI EXCEPTION");
		}
	}

	public final void choosePicRecipient() {
		// recipientList must be non-null, and it should end in CRLF so that "SEND TO CAD" becomes
		// its own entry. For "A\r\nB\r\n", the entries are All, B and SEND TO CAD. split drops
		// trailing empty entries, and the first line is always replaced by All.
		String list = Main.recipientList;
		list.replace(" \r\n", "");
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
		// Unlike a choice made in choosePicRecipient, this target keeps its trailing CRLF.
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
			if (BluetoothRxThread.frameCounter > 20 && !BluetoothRxThread.trackStarted) {
				resetState();
				BluetoothRxThread.ignoreFrames = true;
			}
		}
	}

	public final void turnBlueLedOn() {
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
		if (Main.ledEnabled && Build.VERSION.SDK_INT <= 22) {
			if (!Main.isActive) {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
				// Notification 0 is cancelled first so the new light replaces the old one. Flag 1
				// shows the light, and 20 ms on with 0 ms off keeps it steady.
				notificationManager.cancel(0);
				final Notification notification = new Notification();
				notification.ledARGB = -16776961;
				notification.flags = 1;
				notification.ledOnMS = 20;
				notification.ledOffMS = 0;
				notificationManager.notify(0, notification);
			}
			if (Main.isActive) {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
				final Notification notification = new Notification();
				notification.ledARGB = -256;
				notification.flags = 1024;
				notificationManager.notify(0, notification);
			}
		}
	}

	public void asc(final View view) {
		this.updateButtonAlphas(0);
		final View viewById = (TextView) this.findViewById(aacnet.eu.Broadnet.R.id.button2);
		if (viewById != null) {
			viewById.setAlpha(1.0f);
		}
		Main.soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
		Main.mutedPtt = false;
		Main.atScene = true;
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
		final View viewById = (TextView) this.findViewById(aacnet.eu.Broadnet.R.id.button22);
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
		final View viewById = (TextView) this.findViewById(aacnet.eu.Broadnet.R.id.button21);
		if (viewById != null) {
			viewById.setAlpha(1.0f);
		}
		Main.soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
		resetState();
		Main.mutedPtt = false;
		Main.atScene = true;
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
		if (!Main.notifyEnabled && Main.ledEnabled && Build.VERSION.SDK_INT <= 22) {
			if (!Main.isActive) {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
				notificationManager.cancel(0);
				final Notification notification = new Notification();
				notification.ledARGB = -16711936;
				notification.flags = 1;
				notification.ledOnMS = 20;
				notification.ledOffMS = 0;
				notificationManager.notify(0, notification);
			}
			else {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
				final Notification notification = new Notification();
				notification.ledARGB = -16711936;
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
				final SharedPreferences preferences = PrefsProvider.get(Main.instance);
				// 99 means no saved resume. The key is reset to 99 before use, so a saved value is
				// resumed only once, and this path returns without opening the channel screen.
				final int resumeIssi = preferences.getInt("issiresume1", 99);
				if (resumeIssi != 99) {
					final SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("issiresume1", 99);
					editor.apply();
					Main.issiIndex = 0;
					// 26 sends the area command instead of changing channel. Values below 90 are
					// stored one below the channel: 4 gives channel 5. Values from 90 up fall back
					// to channel 1.
					if (resumeIssi == 26) {
						ServerConnector.sendMessage(".area *sbcp@\r\n");
					}
					else if (resumeIssi < 90) {
						Main.channelNumber = resumeIssi + 1;
					}
					else {
						Main.channelNumber = 1;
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
				final int resumeScan = PrefsProvider.get(Main.instance).getInt("scanresume1", 99);
				if (resumeScan < 90) {
					Main.channelNumber = resumeScan + 1;
				}
				else {
					Main.channelNumber = 1;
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
			final String network = CommSettings.network;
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
		final View viewById = (TextView) this.findViewById(aacnet.eu.Broadnet.R.id.button17);
		if (viewById != null) {
			viewById.setAlpha(1.0f);
		}
		Main.soundPlayer.play(aacnet.eu.Broadnet.R.raw.rx);
		// An emergency clears to status 4 and a normal ASN clears to status 0. The second branch
		// checks statusCode == 5 and !emergencyActive, so at most one branch runs per tap.
		if (Main.emergencyActive) {
			Main.mutedPtt = false;
			Main.atScene = true;
			resetState();
			Main.statusCode = 4;
			Main.cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus0);
			Main.cadButton.setText("CLS");
			(this.activeThread = new TerminalTask(0)).start();
		}
		if (Main.statusCode == 5 && !Main.emergencyActive) {
			Main.mutedPtt = false;
			Main.atScene = true;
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
		if (!Main.notifyEnabled && Main.ledEnabled && Build.VERSION.SDK_INT <= 22) {
			if (!Main.isActive) {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
				notificationManager.cancel(0);
				final Notification notification = new Notification();
				notification.ledARGB = 0;
				notification.flags = 1;
				notification.ledOnMS = 0;
				notification.ledOffMS = 0;
				notificationManager.notify(0, notification);
			}
			else {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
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
		if (String.valueOf(PrefsProvider.get(Main.instance).getString("taglocked", "")).length() > 2) {
			Main.lockMessage = "CLICK AVL/LOG IN, TO UNLOCK";
			Main.lockTitle = "RFID LOCKED TO A TAG";
			Main.lockNoticePending = true;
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
		if (!Main.notifyEnabled && Main.ledEnabled && Build.VERSION.SDK_INT <= 22) {
			if (!Main.isActive) {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
				notificationManager.cancel(0);
				final Notification notification = new Notification();
				notification.ledARGB = -65536;
				notification.flags |= 1;
				notification.ledOnMS = 20;
				notification.ledOffMS = 0;
				notificationManager.notify(0, notification);
			}
			else {
				final NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
				final Notification notification = new Notification();
				notification.ledARGB = -65536;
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
		builder.setPositiveButton("OK", new BoostOkClickListener());
		builder.setIcon(android.R.drawable.btn_star_big_on);
		builder.setTitle("Boost Vol, menu option for off/on");
		builder.setView(bar);
		builder.show();
		// The listener is attached after setProgress, so setting the initial value does not reach
		// it.
		bar.setOnSeekBarChangeListener(new BoostSeekBarListener());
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
			if (!Main.stayInApp) {
				Broadnet.sentToBackground = true;
				final Intent intent = new Intent("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.HOME");
				// 268435456 is FLAG_ACTIVITY_NEW_TASK, used to send the home screen to the front.
				intent.setFlags(268435456);
				this.startActivity(intent);
			}
			return;
		}
		if (packageName.equals("CALLP")) {
			startPrivateCall();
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
			startCall();
			return;
		}
		if (packageName.equals("SOS")) {
			// Setting sosTimer to 400 is the only thing the SOS key does here.
			Main.sosTimer = 400;
			return;
		}
		try {
			Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(packageName);
			// A package without a launch intent is started by explicit component. With the "None"
			// defaults that start throws, and the catch shows the not-assigned message.
			if (launchIntent == null) {
				launchIntent = new Intent("android.intent.action.MAIN");
				launchIntent.setComponent(new ComponentName(packageName, className));
			}
			this.startActivity(launchIntent);
		}
		catch (Exception ex) {
			final Toast toast = Toast.makeText(this, "ERROR", 0);
			toast.setGravity(17, 0, 0);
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
			final String network = CommSettings.network;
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
}
