/*
 * Main menu screen whose button handlers mostly set flags on the shared Main state or start
 * another activity, and then finish. onCreate clears Main.menuPending, sets Main.sosCountdown to
 * 120 and picks the layout from Main.defaultModel. When the stored codeword is not "0000",
 * onCreate also asks for a PIN, and the menu closes unless the entry matches that codeword or
 * CommSettings.password. Leaving through Back, onStop or the 65-second auto-exit timer sets
 * Main.menuPending to true. Keys 2 and 3 move focus when Main.keypadNavigation is on, by injecting
 * D-pad events.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.UpdateDownloader;
import app.bluetooth.rx.UserDefLoader;

@SuppressLint("SourceLockedOrientationActivity")
public class menuActivity extends Activity {
	
	/**
	 * Starts UserDefLoader...
	 */
	public void updatelauncher(View v)
	{
		Toast toast = Toast.makeText(this, "ATTEMPTING TO UPDATE BROADNET LAUNCHER", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		Main.menuPending = false;
		
		if(Main.inCall)
		{
			UpdateDownloader downloader = new UpdateDownloader();
			downloader.context = getApplicationContext();
			downloader.execute(new String[]{"https://downloads.example/895Launcher.apk"});
			return;
		}
		if(Main.bn890Flag)
		{
			UpdateDownloader downloader = new UpdateDownloader();
			downloader.context = getApplicationContext();
			downloader.execute(new String[]{"https://downloads.example/P500Launcher.apk"});
			return;
		}
		if(!Main.useHttp)
		{
			if(Main.defaultModel)
			{
				UpdateDownloader downloader = new UpdateDownloader();
				downloader.context = getApplicationContext();
				downloader.execute(new String[]{"https://downloads.example/QQTLauncher.apk"});
			}
			else
			{
				UpdateDownloader downloader = new UpdateDownloader();
				downloader.context = getApplicationContext();
				downloader.execute(new String[]{"https://downloads.example/bnlauncher.apk"});
			}
		}
		else if(Main.defaultModel)
		{
			UpdateDownloader downloader = new UpdateDownloader();
			downloader.context = getApplicationContext();
			downloader.execute(new String[]{"http://downloads.example/QQTLauncher.apk"});
		}
		else
		{
			UpdateDownloader downloader = new UpdateDownloader();
			downloader.context = getApplicationContext();
			downloader.execute(new String[]{"http://downloads.example/bnlauncher.apk"});
		}
	}
	
	public void Back(View v)
	{
		Main.menuPending = true;
		finish();
	}
	
	public void Settings(View v)
	{         
        	// While CommSettings.pa2Locked is set, the tap does nothing and the menu stays open.
        	if(CommSettings.pa2Locked)return;
        	else
        	{
        		Main.menuPending = false;
        		startActivity(new Intent(this, CommSettings.class));
        		finish();
        	}
	}
	
	public void srv(View v)
	{
        Main.menuPending = false;
        	
        	String networkName=CommSettings.network;
        
        startActivity(new Intent(this, ServerActivity.class));
 		finish();
        
	}
	
	/**
	 * Holds the last text entered in either PIN dialog. Both area and the onCreate check write to
	 * it.
	 */
	public String codeword;

		public void Ptt(View v)
		{         
	        	Main.menuPending = false;
	        		
	        		startActivity(new Intent(this, DeviceListActivity.class));
	        		
	            	finish();
		}
		
		/**
		 * Only sets Main.awaitingPttKey and closes the menu, leaving Main.menuPending as it was.
		 * SosHW does the same with Main.awaitingSosKey.
		 */
		public void PttHW(View v)
		{
			Main.awaitingPttKey = true;
			Toast toast = Toast.makeText(this, "PRESS THE HW PTT KEY TO SET", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}
		
		public void SosHW(View v)
		{
			Main.awaitingSosKey = true;
			Toast toast = Toast.makeText(this, "PRESS THE HW SOS KEY TO SET", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}
		
		public void Info(View v)
		{
        	Main.menuPending = false;
        		
        		startActivity(new Intent(this, infoActivity.class));
        		finish();
		}
		
		
		/**
		 * Only raises Main.exitRequested and closes the menu. update and boostvol work the same
		 * way with their own flags.
		 */
		public void Exit(View v)
		{
			Main.exitRequested = true;
        	finish();
		}
		
		public void update(View v)
		{
			Main.updateRequested = true;
			finish();
		}
		
		public void boostvol(View v)
		{
			Main.menuPending = false;
			
				Main.boostRequested = true;
	        	finish();
			
		}
		
		public void sup(View v)
		{
			// During an emergency this button does nothing.
			if(Main.emergencyActive)return;
			
        	Main.menuPending = false;
        	startActivity(new Intent(this, unpwActivity.class));
			finish();
		}
		
		public void sup1(View v)
		{
        	Main.menuPending = false;
        	startActivity(new Intent(this, unpwActivity1.class));
			finish();
		}
		
		/**
		 * Shows a wait toast, starts UserDefLoader and closes the menu straight away, without
		 * waiting for the loader to finish.
		 */
		public void netid(View v)
		{
			SharedPreferences prefs = PreferenceManager .getDefaultSharedPreferences(Main.instance);
			
		    	Toast toast = Toast.makeText(this, "Please wait...", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
		    	
		    	prefs.getString("network", "");
		    	// Runs refreshNetworkId with that ID, off the UI thread.
		    	new UserDefLoader().start();
			
	        finish();
			
		}
		
		/**
		 * Asks for a new numeric codeword and saves it only when it is longer than two characters,
		 * so "12" is dropped and "123" is kept. onCreate copies the saved value into Main.pinCode
		 * the next time the menu opens.
		 */
		public void area(View v)
		{
		
		AlertDialog.Builder alert = new AlertDialog.Builder(menuActivity.this);
		alert.setTitle("New password:");

		final EditText input = new EditText(menuActivity.this);
		alert.setView(input);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		 codeword = input.getText().toString();
		 
		 if(codeword.length()>2){
		 SharedPreferences.Editor editor = PreferenceManager .getDefaultSharedPreferences(Main.instance).edit();
         editor.putString("codeword", codeword);
         editor.apply();
		 }
		 
		 }
		});

		alert.setNegativeButton("Cancel", new CancelClickListener());

		alert.show();
		
		}
		
		public static  TextView titleView;
	public static Button optionButton;
	
	public Timer autoExitTimer;
	
	  /**
	   * sendKeyDownUpSync may not be called on the main thread, so each injection runs on a new
	   * thread. Returning true consumes the 2 or 3 key. Any other key, or 2 and 3 while keypad
	   * navigation is off, goes to the default handling.
	   */
	  @Override
          public boolean onKeyDown(int keyCode, KeyEvent event) {
           // Number keys 2 and 3 move the focus left and right
           Thread t;
           if(keyCode==KeyEvent.KEYCODE_2 && Main.keypadNavigation)
           	   t = new Thread(new DpadLeftKeyRunnable());
           else if(keyCode==KeyEvent.KEYCODE_3 && Main.keypadNavigation)
           	   t = new Thread(new DpadRightKeyRunnable());
           else
           	   return super.onKeyDown(keyCode, event);
           t.start();
           return true;
        }
		
		@Override
		public void onBackPressed() {
				    Main.menuPending = true;
	        		// Cancelling stops the pending auto-exit from calling finish on a menu that is
	        		// already closed.
	        		autoExitTimer.cancel();
			        finish();
		}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
            
            Main.menuPending = false;
        	
        	Main.sosCountdown = 120;
        	
        	if(!Main.bn890Flag && CommSettings.orientation)
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	
        	setContentView(Main.defaultModel  ? R.layout.menuqqt : R.layout.menu);
        	
        	SharedPreferences prefs = PreferenceManager .getDefaultSharedPreferences(Main.instance);
        	// With no saved codeword the default "0000" applies, and the PIN dialog is skipped.
        	Main.pinCode = prefs.getString("codeword", "0000");
        	
        	Button sosHwButton = (Button) findViewById(R.id.Button08);
    		// A long press on the SOS hardware button resets both the PTT and SOS keys, while a
    		// normal tap still runs SosHW.
    		sosHwButton.setOnLongClickListener(new PttSosResetListener());
			        	
        	titleView=(TextView) findViewById(R.id.accept);
        	
        	optionButton=(Button) findViewById(R.id.Button10);
        	
        	Button groupButton=(Button) findViewById(R.id.Button01);
        	// optionButton is hidden only when Main.buttonMode is 1.
        	if(Main.buttonMode!=1)
        		optionButton.setVisibility(View.VISIBLE);
        	else optionButton.setVisibility(View.GONE);
        	
        	// setCancelable(false) means the dialog can close only through OK or Cancel. Cancel
        	// closes the menu.
        	if(!Main.pinCode.contentEquals("0000"))
        	{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Pwd, default is 0000");

			final EditText input = new EditText(this);
			alert.setView(input);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			
	
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			 codeword = input.getText().toString();
			 // Either the stored codeword or CommSettings.password is accepted. For example, with
			 // codeword "1234" an entry of "1234" keeps the menu open, and any other entry closes
			 // it.
			 if(!codeword.contentEquals(Main.pinCode) && !codeword.contentEquals(CommSettings.password))
			 {
				 
				 	Main.menuPending = true;
	        		finish();
			 }
			}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					Main.menuPending = true;
	        		finish();
				}
				});
	
			alert.setCancelable(false);

			alert.show();
			
			
			}
        	
        	Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/osbn.ttf");
    		
    		titleView.setTextSize(24);
    		titleView.setTypeface(myTypeface);
        	
        	autoExitTimer=new Timer();
        	// After 65000 ms, which is 65 seconds, the timer thread sets Main.menuPending and
        	// closes the menu, unless Back has cancelled it first.
        	autoExitTimer.schedule(new TimerTask() {
	    	 	public void run()
	    	 	{
	    	 		Main.menuPending = true;
	    	 		finish();
	    	 	}
	    	 	}, 65000); //1000=1sec, 60000 = 60secs
		    
    	}
	    
	    @Override
	    public void onDestroy()
	    {
	    	super.onDestroy();
	    }
	    
	    @Override
	    public void onStop()
	    {
	    	// finish leads to onStop, so Main.menuPending ends up true whenever this activity
	    	// stops, even after a handler has set it to false.
	    	Main.menuPending = true;
	    	super.onStop();
	    }
}
