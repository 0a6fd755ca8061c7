/*
 * Runs the service's background tick loop. On first run it creates and starts the server
 * connector, the receive thread and the recorder thread, then repeats about every 100 ms while
 * Broadnet.enabled is true. Each tick polls static flags and counters on Broadnet, Main,
 * ServerConnector and BluetoothRxThread and posts UI and location work to the main looper. It
 * counts down reconnect, keep-alive and watchdog timers, and steps the replay of queued audio
 * frames into the audio track. Other code raises these flags; this loop reacts on its next tick.
 */
package app.bluetooth.rx;

import aacnet.eu.Broadnet.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;


import sound.SoundPlayer;
import ro.ui.pttdroid.Broadnet;
import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.settings.CommSettings;

public final class MainLoop extends Thread  {

    /**
     * The service is used for the foreground notification and as the context for the overlay
     * permission check and the toast.
     */
    public final Broadnet broadnet;
    
    public MainLoop(Broadnet broadnet) {
    	this.broadnet = broadnet;
    }
	@Override
	public final void run() {
		// initialized is static, so a later MainLoop that sees it set returns without starting
		// more worker threads.
		if(BluetoothRxThread.initialized)
		{
			return;
		}
	    if(!BluetoothRxThread.initialized)
	    {
	    	BluetoothRxThread.initialized = true;
			// All three workers are assigned to Main before any of them is started, so every Main
			// field is set before the first one runs.
			Main.commChannel = new ServerConnector();
		    Main.bluetoothRxThread = new BluetoothRxThread();
		    Main.controller = new AudioRecorderThread();
			Main.commChannel.start();
		    Main.bluetoothRxThread.start();
		    Main.controller.start();
	    }
	    while (Broadnet.enabled) {
	    // paused is a one-shot request. Clearing it first means the notification is shown once per
	    // request.
	    if(Broadnet.paused)
	    {
        	Broadnet.paused = false;
        	this.broadnet.showForegroundNotification();
	    }
	    if(Broadnet.active)
	    {	Broadnet.active = false;
             // Views have to be built on the main thread, so overlay creation is posted to the
             // main looper. active is cleared first, so one request posts once.
             new Handler(Looper.getMainLooper()).post(new Runnable() {
		 		@Override
		 		public final void run()
		 		{
		 			// The two conditions together let this run when isActive is false, or when
		 			// defaultModel is false and hy380Flag is true.
		 			if(!Main.defaultModel || !Main.isActive) {
		 			if(!Main.isActive || Main.hy380Flag) {
		 			// Buttons already shown are kept: new ones here would leave them unreachable.
		 			if(Main.overlayAttached)
		 				return;
		 			final Broadnet service = broadnet;
		 			Broadnet.button = new Button(Broadnet.instance);
		 			Broadnet.button.setText("BN");
		 			Broadnet.button.setTextColor(Color.BLACK);
		 			Broadnet.button.setBackgroundColor(0xffecff00);   			
		 			Broadnet.button.setBackgroundResource(R.drawable.mystatus3);
		 			Broadnet.button.setTextSize(11.0f);

		 			Broadnet.secondaryButton = new Button(Broadnet.instance);
		 			Broadnet.secondaryButton.setText(Main.currentArea);
		 			Broadnet.secondaryButton.setTextColor(Color.BLACK);
		 			Broadnet.secondaryButton.setBackgroundColor(Color.GREEN);   			
		 			Broadnet.secondaryButton.setBackgroundResource(R.drawable.mystatus3);
		 			Broadnet.secondaryButton.setTextSize(13.0f);
		 			Broadnet.secondaryButton.setOnTouchListener(new PttTouchListener());
		 			Broadnet.button.setOnClickListener(new OverlayClickListener());
		 			Broadnet.button.setOnLongClickListener(new OverlayLongClickListener());
		 			// Before Android O the overlay window uses TYPE_PHONE. From O onward app
		 			// overlays need TYPE_APPLICATION_OVERLAY.
		 			int layoutParamsType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		 			// Before M there is no runtime check. From M onward drawing over other apps
		 			// needs Settings.canDrawOverlays.
		 			boolean overlayAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? true : Settings.canDrawOverlays(service) ? true : false;
		 			if(overlayAllowed) {
		 			// overlayAttached keeps the two buttons from being added a second time.
		 			if(Main.overlayAttached==false) {
		 			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
		 					WindowManager.LayoutParams.WRAP_CONTENT,
		 					WindowManager.LayoutParams.WRAP_CONTENT,
		 					layoutParamsType,
		 					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
		 					PixelFormat.TRANSLUCENT);
		   			// One params object is first set up for the top button (137 by 85 pixels),
		   			// then edited for the bottom button (300 by 90 pixels). Both buttons are half
		   			// transparent.
		   			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL ;
		   			params.alpha = 0.5f;
		   			params.width = 137;
		   			params.height = 85;
		    			params.setTitle("Load Average");
		    			WindowManager wm = (WindowManager) Broadnet.instance.getSystemService(Context.WINDOW_SERVICE); 
		    			wm.addView(Broadnet.button, params);
		    			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL ;
		    			params.alpha = 0.5f;
		    			params.width = 300;
		    			params.height = 90;
		     		wm.addView(Broadnet.secondaryButton, params);
		    			Main.overlayAttached = true;
		 			}
		    			}
		    		else
		    		{
			    		Toast warning = Toast.makeText(service, "ALLOW APP DRAW OVER SCREEN ACCESS!", Toast.LENGTH_LONG);
			    		warning.setGravity(Gravity.CENTER, 0, 0);
			    		warning.show();
			    		// Without permission nothing is attached and overlayAttached stays false,
			    		// so a later active request tries again.
			    		Main.cameraRequested = true;
		    		}
		 			}
		 			}
		 		}
     		});
	    }
	    // initDone is a one-shot request to rebuild location tracking on the main thread. The
	    // battery-saver branch below raises it again.
	    if(Main.initDone)
	    {
	    	Main.initDone = false;
	         new Handler(Looper.getMainLooper()).post(new LocTimerStart());
	    }
	    if(Main.cadsAvailable && Main.locationGranted)
	    {
			// Battery saver with no location fix in progress uses the tick counter below.
			// Otherwise a LocTimerUpdate is posted every tick, and it rebuilds the tracker only
			// when the tracker is missing or its interval differs.
			if (Main.batterySaver == true && Main.locationBusy == false)
			{
				// counter counts ticks. At 800 (about 80 s) tracking stops. Past 2400 (about 4
				// minutes) the counter resets, the interval becomes 30 s, and initDone asks for a
				// fresh tracker on the next tick.
				Broadnet.counter++;
				if (Broadnet.counter == 800)
				{
					android.util.Log.v("BTRX", "LOC: Off timer - bat save");
					LocationTracker session = Broadnet.locationTracker;
					if (session != null)
						session.stopUpdates();
					Broadnet.locationTracker = null;
				}
				if (Broadnet.counter > 2400)
				{
					Broadnet.counter = 0;
					Main.timeoutSeconds = 30;
					Main.initDone = true;
					android.util.Log.v("BTRX", "Bat svr: Fired loc");
				}

			}
			else
				new Handler(Looper.getMainLooper()).post(new LocTimerUpdate());
	    }
	    if(Broadnet.killRequested)
	    {
	    	// Ends the whole process, not just this loop.
	    	android.os.Process.killProcess(android.os.Process.myPid());
            return;
	    }
	    // While connectState is above zero and no connect is in progress, it drops by one per
	    // tick. Reaching 1 replaces the connector below and sets the count to 80. If it is still
	    // above zero after that, the next attempt comes 79 ticks later.
	    if(ServerConnector.connectState > 0 && !Main.connecting)
	    {
	    	ServerConnector.connectState--;
	    	Main.userListText = "Not connected\n";
	    	Main.connectState = 2;
	    }
	    if(ServerConnector.connectState == 1)
	    {
	    	// The old connector is told to stop through running, and a new one starts at once.
	    	ServerConnector.connectState = 80;
	        Main.commChannel.running = false;
	        Main.commChannel = null;
	        Main.commChannel = new ServerConnector();
	        Main.commChannel.start();
	    }
	    // This loop raises keepAliveCounter to 50 and never lowers it, so keep-alives start only
	    // after 50 ticks.
	    if(Main.keepAliveCounter < 50)
	    	Main.keepAliveCounter++;
	    // keepAliveTimer expires every 123 ticks, or 125 ticks with battery saver (about 12 s).
	    // With inhibitTx set, a ping goes out only when txLock is 0. Without inhibitTx, it needs
	    // Main.connectState at 0. Both cases need a socket and ServerConnector.connectState at 0.
	    if(--Main.keepAliveTimer == 0)
	    {
	    	Main.keepAliveTimer = 123;
	    	if(Main.batterySaver)
	    		Main.keepAliveTimer = 125;
	    	if(Main.keepAliveCounter == 50) {
	    	if(ServerConnector.socket != null && ServerConnector.connectState == 0) {
	    	if(Main.inhibitTx && Main.txLock == 0) {
	        	ServerConnector.sendMessage(".png\r\n");
	        	android.util.Log.v("BTRX","Send KA ");
	            Main.lastKeepAliveTime = System.currentTimeMillis();
	        	}
	    	}
    		}
	    	if(Main.keepAliveCounter == 50 && Main.connectState == 0) {
		    if(ServerConnector.socket != null && ServerConnector.connectState == 0) {
		    if(!Main.inhibitTx) {
	        ServerConnector.sendMessage(".png\r\n");
	        android.util.Log.v("BTRX","Send KA ");
	        Main.lastKeepAliveTime = System.currentTimeMillis();
		    }
	        }
	    }
	    }
	    // talkTimer fires every 50 ticks (≈5 s). Each firing lowers rxWatchdog by one; below 1
	    // it loads reconnectDelay into connectState and resets it to 9.
	    if(--Main.talkTimer == 0)
	    {	android.util.Log.v("BTRX","Talktimer process..." + BluetoothRxThread.rxWatchdog);
	    	if(BluetoothRxThread.rxWatchdog > 0)
		    {
		    	BluetoothRxThread.rxWatchdog--;
	    	}
			// After a reset to 9, nine firings (about 45 s) pass before the next reconnect. The
			// end of playback sets the watchdog to 11 instead.
			if(BluetoothRxThread.rxWatchdog < 1)
		    {
				// Loading reconnectDelay hands control to the connectState countdown above, which
				// replaces the connector once it reaches 1.
				ServerConnector.connectState = Main.reconnectDelay;
		    	android.util.Log.v("BTRX","Gotrxdata exhausted...");
		    	BluetoothRxThread.rxWatchdog = 9;
		    }
			Main.talkTimer = 50;
	    }
	    // queueState drops one per tick, and replay waits until it reaches 0.
	    if(BluetoothRxThread.queueState > 0)
	    	BluetoothRxThread.queueState--;
	    // playState -1 is idle. When ignoreFrames is set and the queue has settled, a keep-alive
	    // is sent and replay starts. playState -2 marks replay, playedCount restarts, and
	    // frameIndex begins at startFrame. For example, a frameCounter of 1500 is capped to 1200
	    // replay frames.
	    if(Main.playState == -1 && BluetoothRxThread.queueState == 0 && BluetoothRxThread.ignoreFrames) {
	        ServerConnector.sendMessage(".png\r\n");
	        android.util.Log.v("BTRX","Send KA aud");
        BluetoothRxThread.queueState = 0;
        BluetoothRxThread.startPlayback(1);
        Main.playState = -2;
        Main.playedCount = 0;
        BluetoothRxThread.replayFrames = BluetoothRxThread.frameCounter;
        android.util.Log.v("BTRX","Repeating " + BluetoothRxThread.frameCounter);
        if(BluetoothRxThread.replayFrames > 1200)
        	BluetoothRxThread.replayFrames = 1200;
        Main.frameIndex = BluetoothRxThread.startFrame;
	    }
	    // Positive values count down once per tick. The finishing step sets 4, so cleanup at 0
	    // runs on the fourth following tick.
	    if(Main.playState > 0)
	    	Main.playState--;
	    if(Main.playState == 2)
	    {
	    	// When the countdown passes 2 and more than 62 frames have played, the count resets
	    	// and resetFlag is raised.
	    	if(BluetoothRxThread.framesPlayed > 62)
	    	{
		    	BluetoothRxThread.framesPlayed = 0;
	    		Main.resetFlag = true;
	    		Main.resetCount = 0;

	    	}
	    }
	    // playState 0 ends playback. It restores the saved volume, returns to idle (-1), refills
	    // the watchdog to 11, sets the status text and releases the audio track.
	    if(Main.playState == 0)
	    {
	        BluetoothRxThread.talkerName = "";
			if (Main.extendedHold)
			{
				Main.holdTimer = 30;
			}
			if(!AudioRecorderThread.micInput) {
				android.util.Log.v("BTRX", "Bluetooth sco OFF");
			}
	        if(!Main.audioManager.isWiredHeadsetOn() && CommSettings.upVolume && BluetoothRxThread.savedVolumeSet) {
	        	BluetoothRxThread.savedVolumeSet = false;
	        	Main.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, BluetoothRxThread.savedVolume, 0);
	        }
	    	BluetoothRxThread.ignoreFrames = false;
    		Main.playState = -1;
    		android.util.Log.v("BTRX","Stopped packets");
	    	BluetoothRxThread.rxWatchdog = 11;
	    	Main.playedCount = 0;
		    Main.channelReady = true;
		    Main.connectState = 0;
		    if(Main.inhibitTx) {
		    	Main.controller.sendSot();
		    }
		    // Area names containing "p@" show P2P when they also contain "*", otherwise LOCAL.
		    if(!Main.currentArea.contains("p@"))
		    {
				Main.statusBarText = Main.currentArea;
				Main.channelTextChanged = true;
			}
			else
			{
		       if(Main.currentArea.contains("*"))
		    	   Main.statusBarText = "P2P";
		       else
		    	   Main.statusBarText = "LOCAL";
			}

		    Broadnet.beepCount = CommSettings.boopCount;
		    Broadnet.beepTimer = 3;
		    Main.menuMode = 0;
		    if(BluetoothRxThread.playbackStarted)
		    {
		    	try
		    	{
        			// After release the track can't be reused, so playbackStarted is cleared and a
        			// new track is needed.
        			BluetoothRxThread.audioTrack.stop();
        			BluetoothRxThread.audioTrack.flush();
        			BluetoothRxThread.audioTrack.release();
        			BluetoothRxThread.firstFrame = true;
			        BluetoothRxThread.playbackStarted = false;
		    	}
		    	catch(Exception e)
		    	{
		    		
		    	}
				if(!AudioRecorderThread.micInput) {
					android.util.Log.v("BTRX", "Bluetooth sco OFF");
				}
		    }
	    	// Zeroing replayFrames stops the replay branch below from writing on later ticks.
	    	BluetoothRxThread.replayFrames = 0;
	    	BluetoothRxThread.playbackStarted = false;
	    	if(Main.soundEnabled)
	    	{
	    		// Loops the silent sound at very low volume.
	    		SoundPlayer player = Main.soundPlayer;
	    		try
	    		{
	    			int soundId = player.soundIds.get(R.raw.silent);
	    			player.soundPool.play(soundId, 0.03f, 0.03f, 0, -1, 1.0f);
	    		}
	    		catch(Exception e)
	    		{
	    			
	    		}
	    	}
	    }
	    else if(BluetoothRxThread.queueState == 0)
	    {
	    	// Replay runs once the queue has settled and frames remain. Each tick writes up to 13
	    	// frames of 160 values, so 1200 frames take about 93 ticks (roughly 9 s).
	    	if(BluetoothRxThread.replayFrames > 0 && Main.playedCount < BluetoothRxThread.replayFrames)
	    	{
			    if(BluetoothRxThread.playbackStarted)
			    	BluetoothRxThread.audioTrack.play();
			    android.util.Log.v("BTRX", "Playing... "+  Main.playedCount + " of "  + BluetoothRxThread.replayFrames );
			    // During replay a keep-alive goes out at most every 20 ticks, and only with a
			    // connected socket and keepAliveCounter at 50.
			    if(Main.playKeepAlive > 0)
			    	Main.playKeepAlive--;
			    if(Main.playKeepAlive == 0) {
			        if(ServerConnector.socket != null && ServerConnector.connectState == 0 && Main.keepAliveCounter == 50)
			        {       
			        	ServerConnector.sendMessage(".png\r\n");
			        	android.util.Log.v("BTRX","Send KA ply");
		            	Main.playKeepAlive = 20;
			        }
			    }
		    for(int idx = 0; idx < 13; idx++)
		    {
			    if(BluetoothRxThread.playbackStarted)
			    {
		    		try
		    		{
			   			// A failed write is skipped, and playedCount still advances.
			   			BluetoothRxThread.audioTrack.write(BluetoothRxThread.frameQueue[Main.frameIndex], 0, 160);
		    		}
		    		catch(Exception e)
		    		{
		    			
		    		}		
			    }
			    Main.playedCount++;
			    if(Main.playedCount >= BluetoothRxThread.replayFrames)
			    	break;
			    // During replay any state other than -2 is forced back to -1 for each frame
			    // written.
			    if(Main.playState != -2)
			    	Main.playState = -1;
			    // At the next-to-last frame the remaining frames are written in one burst. Then
			    // playState 4 starts the countdown to cleanup.
			    if(Main.playedCount == BluetoothRxThread.replayFrames - 1)
			    {
			    	if(BluetoothRxThread.queueState == 0 && BluetoothRxThread.replayFrames > 0 && Main.playedCount < BluetoothRxThread.replayFrames)
			    	{
			    		// The bound shrinks as playedCount rises. With replayFrames 100 and
			    		// playedCount 99, the bound goes 3 then 2 then 1, giving two writes and
			    		// leaving playedCount at 101.
			    		for(int idx2 = 0; idx2 < BluetoothRxThread.replayFrames - Main.playedCount + 2; idx2++)
			    		{
						    if(BluetoothRxThread.playbackStarted)
						    	BluetoothRxThread.audioTrack.write(BluetoothRxThread.frameQueue[Main.frameIndex], 0, 160);
							   	Main.frameIndex++;
							    android.util.Log.v("BTRX", "PlayingX.. "+  Main.playedCount + " of "  + BluetoothRxThread.replayFrames );
							    // frameIndex wraps after 1200, so frameQueue must hold at least
							    // 1201 frames.
							    if(Main.frameIndex > 1200)
							    	Main.frameIndex = 0;
			    		    	Main.playedCount++;
			    		}
			    		
			    	}
			    	
			    	android.util.Log.v("BTRX", "Finishing...");
				    // The status shows P2P only when currentArea contains both "@" and "*".
				    // Otherwise it shows the area name.
				    if(!Main.currentArea.contains("@") || !Main.currentArea.contains("*"))
				    {
						Main.statusBarText = Main.currentArea;
						Main.channelTextChanged = true;
				    }
				    else
				    	Main.statusBarText = "P2P";
			    	Main.playState = 4;
			    	break;
			    }
			    Main.frameIndex++;
			    if(Main.frameIndex > 1200)
			    	Main.frameIndex = 0;
		    }
	    	}
	    }
		// The 100 ms sleep sets the tick length that every countdown above is measured in.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	    }
	}
}
