package ro.ui.pttdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;

import audio.SoundPlayer;
import events.EventHub;
import prefs.SettingsStore;
import app.bluetooth.rx.HttpHelper;
import app.bluetooth.rx.PrimaryServerProbe;
import app.bluetooth.rx.RadioState;
import app.bluetooth.rx.ServerConnector;
import app.bluetooth.rx.TerminalTask;
import ro.ui.pttdroid.settings.CommSettings;
import util.NetworkUtils;

/**
 * Most state is public static, so it outlives any one instance and can be read and changed from
 * anywhere in the process. appContext is used as the dialog context.
 */
public class Main extends Activity implements View.OnTouchListener, EventHub.ConnectionListener {
	public PrimaryServerProbe pttSender;
	public TerminalTask chatControl;
	public ControlHandler listener;
	public int state = 0;
	public final byte keyByte;
	public static final byte[] keyBytes;
	public Timer timer;
	public TerminalTask activeThread = null;
	public final MotionListener sensorListener;
	public final byte codeB;
	public final byte codeC;
	public static boolean diagRunning = false;
	public static boolean labled = true;
	public static boolean busy2 = false;
    public static boolean exitConfirmed;
    public WebView fallbackWebView = null;
	public WebView webView = null;
	public CameraManager cameraManager;
	public TextView acceptButton;
	public TextView secondaryText;
	public static boolean menuPending;
    public static boolean restartPending;
    public static boolean sensorsRegistered;
    public static LinearLayout videoLayout;
    public static boolean lockActive;
	public static Main appContext;
    public static int scanIndex;
	public static boolean pendingAudio;
    public static int flashCounter;
	public static int handsetStatus;
    public static Boolean scanStatusEnabled;
    public static boolean alarmActive;
	public static boolean useWaze = false;
	public static int channelIndex;
	public static int errorCount;
	public static boolean relayEnabled;
	public static boolean debugLog;
	public static boolean dimmed;
	public int mode = 2;
	public static int channelNumber;
	public static boolean emergencyAcked;
	public static boolean phoneStateGranted;
    public static boolean locationGranted;
	public static boolean cameraGranted;
    public static boolean audioGranted;
    public static boolean busy;
	public int delayMs = 1000;
	public int count = 0;
	public int counter = 0;
	public static PowerManager.WakeLock wakeLock;
	public static boolean panicActive;
    public static boolean started;
    public static String mapUrl;
    public static String dialogTitle;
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
	public static String deployTitle;
    public static String optionOne;
    public static String optionTwo;
	public static String logBuffer = "meta ";
    public static Double latitude;
	public static Double longitude;
    public static String currentGroup;
    public static String lockMessage;
	public static String displayLine2;
	public static String scanStatus;
    public static String lastStatus;
	public static String lastMessage = "";
	public static SoundPlayer soundPlayer;
	public static boolean buttonsEnabled;
	public ComponentName componentName;
	public SensorManager sensorManager;
	public static TextView statusText;
	public static TextView scanButton;
	public TextView infoLabel;
	public static AudioManager audioManager;
	public static PowerManager.WakeLock wakeLock2;
	public static boolean videoMode = false;
	public static boolean fallbackFlag;
	
	public final class BrowserLinkClient extends WebViewClient {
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
				getWindow().setFlags(16, 16); //FLAG_NOT_TOUCHABLE
			} catch (Exception e) {}
			try {
				prepareTransmit();
				soundPlayer.play(aacnet.eu.Broadnet.R.raw.pttalt);
                           if (videoMode) {
                              // The 30000 ms timeout lets the wake lock release itself, so no
                              // matching release is needed when transmission stops.
                              wakeLock2.acquire(30000);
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
				getWindow().clearFlags(16);
			} catch (Exception e) {}
			try {
				soundPlayer.play(aacnet.eu.Broadnet.R.raw.error);
			
				// The buffered log plus the last position is sent before "stop". The buffer is
				// then reset to its "meta " prefix.
				logBuffer += "lat:" + latitude + "\r\nlon:" + longitude + "\r\n";
				HttpHelper.broadcastResponse(appContext, logBuffer);
				logBuffer = "meta ";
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
	           wakeLock2.acquire(30000);
			soundPlayer.play(aacnet.eu.Broadnet.R.raw.pttalt);
			getWindow().setFlags(16, 16); //FLAG_NOT_TOUCHABLE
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

	public final void confirmExit() {
		exitConfirmed = false;
		SharedPreferences prefs = SettingsStore.get(appContext);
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
				 Intent v= new Intent("ro.ui.pttdroid.FOREGROUND");
				v.setClass(Main.this, Broadnet.class);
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
					stopService(v);
				} catch (Exception e) {
				}

				try {
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {
				}
			}
		});
		builder.setNegativeButton("No", new ExitCancelListener());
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

					 Intent v= new Intent("ro.ui.pttdroid.FOREGROUND");
					v.setClass(Main.this, Broadnet.class);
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
						stopService(v);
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
		webup((View)null);
	}
	public void menu(View v) {
		// A stored "taglocked" value longer than 2 characters blocks the menu and shows the unlock
		// message.
		if (String.valueOf(SettingsStore.get(appContext).getString("taglocked", "")).length() > 2) {
			lockMessage = "CLICK AVL/LOG IN, TO UNLOCK";
			displayLine2 = "RFID LOCKED TO A TAG";
			lockActive = true;
		} else {
			closeOverlays();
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
				if (Build.VERSION.SDK_INT >= 23) {
					if (Main.this.checkSelfPermission("android.permission.CAMERA") != 0) {
						cameraGranted = false;
					}

					if (Main.this.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
						audioGranted = false;
					}

					if (Main.this.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
						locationGranted = false;
					}

					if (Main.this.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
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
				intent = new Intent("android.intent.action.VIEW", Uri.parse("google.navigation:"));
			} else {
				intent = new Intent("android.intent.action.VIEW", Uri.parse("waze://"));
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
		closeOverlays();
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
			fallbackWebView.setWebViewClient(new BrowserLinkClient());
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
    	if (String.valueOf(SettingsStore.get(appContext).getString("taglocked", "")).length() > 2 ) {
    		lockMessage = "CLICK AVL/LOG IN, TO UNLOCK";
    		displayLine2 = "RFID LOCKED TO A TAG";    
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
		// positive and busy is false. It is stopped and the saved channel restored when busy is
		// true. Otherwise scan is started and the current group's index is saved.
		if ((busy != true) && (scanIndex > 0)) {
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
		else if(busy == true) {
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
				busy = false;
				SharedPreferences prefs = SettingsStore.get(appContext);
				// scanresume1 holds the 0-based channelIndex saved when scan started, and
				// channelNumber is 1-based. For example, a stored 4 gives channel 5. The default
				// 99 or any value of 90 or more falls back to channel 1.
				int resume = prefs.getInt("scanresume1", 99);
				if (resume < 90) {
					channelNumber = resume + 1;
				}
				else { 
					channelNumber = 1;
				}	

		}
		else {
				busy = true;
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
				if ((scanGroup11.contains(currentGroup))) {channelIndex = 10;}
				if ((scanGroup12.contains(currentGroup))) {channelIndex = 11;}
				if ((scanGroup13.contains(currentGroup))) {channelIndex = 12;}
				if ((scanGroup14.contains(currentGroup))) {channelIndex = 13;}
				if ((scanGroup15.contains(currentGroup))) {channelIndex = 14;}
				if ((scanGroup16.contains(currentGroup))) {channelIndex = 15;}
				if ((scanGroup17.contains(currentGroup))) {channelIndex = 16;}
				if ((scanGroup18.contains(currentGroup))) {channelIndex = 17;}
				if ((currentGroup.equalsIgnoreCase("Ukemgdisp"))) {channelIndex = 19;}
				if ((currentGroup.equalsIgnoreCase("Ukemg1"))) {channelIndex = 20;}
				if ((currentGroup.equalsIgnoreCase("Ukemg2"))) {channelIndex = 21;}
				if ((currentGroup.equalsIgnoreCase("Ukemgecho"))) {channelIndex = 22;}
				if ((currentGroup.contains("p@") && !currentGroup.contains("*"))) {channelIndex = 26;}
				
				SharedPreferences.Editor editsf1 = SettingsStore.get(appContext).edit();
				editsf1.putInt("scanresume1", channelIndex);
				editsf1.apply();
				// The server command ends with CRLF, like other lines sent through
				// ServerConnector.
				ServerConnector.sendMessage(".area *sbcp@\r\n");
		}
	}
     
	public void reqcall(View v) {
		closeOverlays();
         sendCallRequest();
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
         // 1 is TYPE_CLASS_TEXT.
         input.setInputType(1);
         alert.setView(input);
         alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
                 String value = input.getText().toString();
                 // An empty title sends nothing and sets menuPending again.
                 if (value.length() > 0) {
                	 deployTitle = value;
                	closeOverlays();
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

         alert.setNegativeButton("Cancel", new DeployCancelListener());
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
}
