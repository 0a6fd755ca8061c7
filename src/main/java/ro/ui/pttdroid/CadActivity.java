/*
 * Presents one incoming CAD to the handset user and sends back an accept or reject answer.
 * onCreate records the CAD id, loads its page into a WebView and downloads its text on a second
 * thread while polling cadLoading. It then either rejects the CAD at once or alerts the user with
 * a wake lock, a sound and a vibration. Buttons, keypad keys and the back-button menu lead to
 * accept, reject or note: reject posts "B" to the portal, while accept posts "A", copies position
 * and notify fields from cadDetails into Main and may start navigation. The shared responded flag
 * keeps the key handlers and the menu from answering twice.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;

import util.Helpers;

import app.bluetooth.rx.BluetoothRxThread;
import app.bluetooth.rx.HttpHelper;

import ro.ui.pttdroid.settings.CommSettings;

public class CadActivity extends Activity {
	/**
	 * Set from BluetoothRxThread.cadText by idOf. Before the WebView load this happens only when
	 * Main.selectedCad is longer than two characters; it is set again after the download.
	 */
	public String cadId;
	public static WebView webView;
	/**
	 * CAD page text from the background download, or "None" when the fetch throws. The accept
	 * paths search it for the "<p>latitude: ", "<p>longitude: " and "Notify " markers.
	 */
	public String cadDetails;
	/**
	 * Set true by accept and reject, and checked by the key handlers and the back menu.
	 * onBackPressed resets it to false just before closing an answered CAD.
	 */
	public boolean responded = false;
	/**
	 * Written by the download thread and polled by onCreate; volatile, so the polling loop sees
	 * the thread's final write of false.
	 */
	public volatile boolean cadLoading = false;
	public String ackStatus = "", ackCadId="";
	/**
	 * Created by onBackPressed for each menu it shows; the menu's choices cancel it before
	 * answering.
	 */
	public Timer cadTimer;
	/**
	 * The CAD id in a CAD text ("CAD # " or "CADCAD" and the id): at most the six characters after that
	 * six-character head, ending early at a space or line break, so "CAD # 1234\r\n" gives "1234".
	 */
	static String idOf(String cadText) {
		// A text shorter than six characters gives an empty id: "CAD" has length 3, so the slice
		// is substring(3, 3), which is "", and split returns [""].
		return cadText.substring(Math.min(6, cadText.length()), Math.min(12, cadText.length())).split("\\s", 2)[0];
	}
	/**
	 * Sends the handset's answer for a CAD to the portal on a background thread ("A" from the
	 * accept paths, "B" from the reject paths). It does nothing unless Main.cadsAvailable is set.
	 * A failed request is only logged to errorLog and is not retried.
	 */
	public final void sendHandsetResponse(String status, String cadId) 
	{
		if (Main.cadsAvailable) 
		{
			ackStatus = status;
			ackCadId = cadId;
			new Thread(new Runnable() { public void run() { try {
					// For status "A" and CAD "1234", the path is
					// /api/v1/cads/1234/handset_response, with handset_id set to
					// CommSettings.network and status=A.
					String url = Main.portalUrl
					+"/api/v1/cads/"+ackCadId+"/handset_response?"
					+"handset_id="+CommSettings.network+"&"
					+"status="+ackStatus;
					// In never-down mode the answer goes where the CAD fetch goes.
					if (Main.emergencyActive) url = "https://backup.example" + url;
					Main.pendingMessage = "";
					// The returned text is not used; only an exception has an effect, by appending
					// to errorLog.
					HttpHelper.fetchTextIfNonEmpty(7000, url);
				} catch(Exception e){	Main.errorLog += "Msg ack failed<br/>"; } }
			}).start();
		}
	}	
	@Override
	@SuppressLint("SourceLockedOrientationActivity")
	public final void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	// Cleared while a CAD is on screen; onDestroy and an answered back press set it true
    	// again.
    	Main.menuPending=false;
        if(!Main.bn890Flag &&CommSettings.orientation)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);            
        
    	// defaultModel handsets get the small layout and a long toast that points the user to the
    	// back button, which opens the CAD MENU in onBackPressed.
    	if (Main.defaultModel) {
            setContentView(R.layout.cadqqtsmall);
           	LayoutInflater inflater = getLayoutInflater();
    		View layout = inflater.inflate(R.layout.customtoast,	(ViewGroup) findViewById(R.id.custom_toast_lay));
    		TextView text = (TextView) layout.findViewById(R.id.txtvw);
    		text.setText("NOTE:\r\nTo accept/reject - click back\r\n");
    		Toast toast = new Toast(getApplicationContext());
    		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
    		toast.setDuration(Toast.LENGTH_LONG);
    		toast.setView(layout);
    		toast.show();
        } else
        	setContentView(R.layout.cadqqt);
        // A selected id longer than two characters is stored as the "lastcad" preference, rebuilt
        // into the shared cadText and added to Main.cadList once per id.
        if(Main.selectedCad.length()>2)
        {
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.instance);
        	Editor editor = prefs.edit();
        	editor.putString("lastcad", Main.selectedCad);
    	    editor.apply();
    	    BluetoothRxThread.cadText="CAD # "+Main.selectedCad+"\r\n";
	        // "CAD # " is six characters, so the slice is the six characters after it. For
	        // example, "1234" gives "CAD # 1234\r\n", the slice "1234\r\n" and the id "1234".
	        cadId=idOf(BluetoothRxThread.cadText);
	        boolean found = Main.cadList.contains(cadId);
			if (!found) {
				Main.cadList.add(cadId);
			}
        }
        // Shows the portal page for this CAD. CadWebViewClient keeps followed links in this view
        // and turns star and pound keys into answers. The page comes from Main.portalUrl even in
        // emergency mode.
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebViewClient(new CadWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webView.loadUrl(Main.portalUrl
                    +"/api/v1/cads/"+cadId+"/getcad?"
					+"handset_id="+CommSettings.network);
        
        cadDetails = "None";
        cadLoading = true;
        // Normal mode fetches the same getcad address as the WebView; emergency mode asks the
        // backup service by id and handset_id instead.
        new Thread(new Runnable() { public void run() { try{			
        	cadDetails = HttpHelper.fetchTextIfNonEmpty(9000,
        		(!Main.emergencyActive ? 
					(Main.portalUrl
					+"/api/v1/cads/"+cadId
                    +"/getcad?"
					+"handset_id="+CommSettings.network) 
				: 	("https://backup.example/api/v1.php?id="+cadId
					+"&handset_id="+CommSettings.network)));
        	} catch(Exception e1){ Main.errorLog+="Cad dl failed<br/>";}
        	// In emergency mode a second backup fetch replaces the result; if it throws,
        	// cadDetails keeps the first result.
        	try {
        	if(Main.emergencyActive)
        		cadDetails = HttpHelper.fetchTextIfNonEmpty(9000,
					"https://www.backup.example/api/v1.php?id="+cadId+"&handset_id="+CommSettings.network);
            } catch(Exception e1){ Main.errorLog+="Cad dl failed<br/>";}
			// Both fetches catch Exception, so a caught failure still reaches this line and ends
			// the wait in onCreate.
			cadLoading = false;

        }}).start();	
        // wait for the CAD download to finish
        while(cadLoading){
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
        cadId = idOf(BluetoothRxThread.cadText);
        
        // When statusCode is 1 and the Helpers.lineContains check on cadText passes, the CAD is rejected with "B"
        // right away. The return then skips the sound, vibration and wake lock below.
        if(Main.statusCode==1)
        {
	    	if(Helpers.lineContains(new StringBuilder("To:"), CommSettings.broadcastAddress, BluetoothRxThread.cadText))
	    	{
				Helpers.sendLine(new StringBuilder("CAD ACK REJ "), cadId, " SYS:\r\n");
	            sendHandsetResponse("B", cadId);
	            finish();
	            return;
	    	}
        }
        // Alert for a CAD that was not rejected above: a wake lock held for at most 30000 ms, the
        // cadk sound and a 700 ms vibration.
        Main.screenWakeLock.acquire(30000);
		Main.soundPlayer.play(R.raw.cadk);

        // set vibrate
        Vibrator v = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(700);

	}

    /**
     * Rejects: marks the CAD answered, clears pttInProgress, vibrates for 90 ms, sends the reject
     * line, posts "B" and closes. Called from the layout with a View, and from the pound keys and
     * the back menu with null.
     */
    public void reject(View v) 
    {
    	responded=true;
        Main.pttInProgress=false;
    	Vibrator v2 = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
        v2.vibrate(90);
		Helpers.sendLine(new StringBuilder("CAD ACK REJ "), cadId, " SYS:\r\n");
		sendHandsetResponse("B", cadId);
		finish();
    }

	/**
	 * Accepts. defaultModel handsets post "A" and close at once. Otherwise, when both the latitude
	 * and longitude tags are empty, the CAD is accepted without navigation; any other CAD gets a
	 * dialog asking whether to navigate.
	 */
	public void accept(View v) 
	{
    	responded=true;
        Main.pttInProgress=false;
        if(Main.defaultModel)
        {
			Main.lastCadId=cadId;
			sendHandsetResponse("A", Main.lastCadId);
			finish();
			return;
        }
        
        if(Main.buttonsEnabled && !Main.mdtradioFlag)
        {
			try {
				// For "<p>latitude: 51.5</p>...<p>longitude: -0.12</p>", the splits give lat2
				// "51.5" and lon2 "-0.12". A missing longitude marker throws on [1], and an empty
				// value throws in parseDouble; the catch then sets both targets to zero.
				if (cadDetails.contains("<p>latitude: ")) {
					String lat2 = cadDetails.split("<p>latitude: ")[1];
					Main.errorLog = Main.errorLog + "Loc0=" + lat2 + "<br/>";
					lat2 = lat2.split("</p>")[0];
					Main.errorLog += "Loc lat find " + lat2 + "<br/>";
					String lon2 = cadDetails.split("<p>longitude: ")[1];
					lon2 = lon2.split("</p>")[0];
					Main.targetLon = Double.parseDouble(lon2);
					Main.targetLat = Double.parseDouble(lat2);
					// The map address carries statusBarText, the network id, the handset's own
					// position and the target position as query values.
					Main.mapUrl = "http://portal.example/logon/locdbase/plotc.php?"
							+"c="
							+Main.statusBarText
							+"&netid="+CommSettings.network
							+"&mylon="+Main.longitude+"&mylat="+Main.latitude
							+"&ilon="+Main.targetLon+"&ilat="+Main.targetLat;
				} else {
					Main.targetLon = 0.0;
					Main.targetLat = 0.0;
				}
			}catch(Exception e){
				Main.targetLon=0.0;
				Main.targetLat=0.0;}
		}
		// Taken only when both tags are empty. A CAD with just one empty tag still gets the
		// dialog, whose handlers then skip parsing.
		if(cadDetails.contains("<p>latitude: </p>") && cadDetails.contains("<p>longitude: </p>"))
		{
			// set vibrate
			Vibrator v2 = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
			v2.vibrate(90);

			Main.lastCadId=cadId;
			sendHandsetResponse("A", Main.lastCadId);
			sendHandsetResponse("A", cadId);
			Toast.makeText(CadActivity.this, "No pos data in cad", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

	    // 1. Instantiate an AlertDialog.Builder with its constructor
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    // 2. Chain together various setter methods to set the dialog characteristics
	    builder.setMessage("Do you want to use navigation? (Waze or Maps)")
	           .setCancelable(false)
	           .setPositiveButton("NO", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // set vibrate
	           		   Vibrator v2 = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
	           		   v2.vibrate(90);

	            	   Main.lastCadId=cadId;
	                   sendHandsetResponse("A", Main.lastCadId);
	                   sendHandsetResponse("A", cadId);

	                  try {
	                   // Parsed only when a latitude marker exists and neither tag is empty. Any
	                   // exception is swallowed, and the handler still closes the activity.
	                   if (cadDetails.contains("<p>latitude: ") && !cadDetails.contains("<p>latitude: </p>") && !cadDetails.contains("<p>longitude: </p>")) {
							String lat = cadDetails.split("<p>latitude: ")[1];
							lat = lat.split("</p>")[0];
							String lon = cadDetails.split("<p>longitude: ")[1];
							lon = lon.split("</p>")[0];
							URLEncoder.encode(lat + "," + lon, "utf-8");
							Main.sceneLat = Double.parseDouble(lat);
							Main.sceneLon = Double.parseDouble(lon);
							Main.destinationName = "Driver arriving";
							if (cadDetails.contains("Notify "))
							{
								Log.e("BTRX", "NOTIFY!");
								Main.assignedCallSign="NONE";
								// For "Notify UNIT7 Gate open</td>", splitting at the first space
								// gives assignedCallSign "UNIT7" and destinationName "Gate open".
								// With no space, names[1] throws, leaving "NONE" and "Driver
								// arriving" and sceneDistance unchanged.
								String notify = cadDetails.split("Notify ")[1];
								notify = notify.split("</td>")[0];
								Log.e("BTRX", "Notify found:" + notify);
								String[] names = notify.split(" ", 2);
								Log.e("BTRX", "Tel found:" + names[0]);
								Main.assignedCallSign = names[0];
								Log.e("BTRX", "Msg found:" + names[1]);
								Main.destinationName = names[1];
							}else
							{Main.destinationName = "Driver arriving";
								Main.assignedCallSign="NONE";
							}
							Main.sceneDistance = 99999.0;
							Log.e("BTRX", "Long event: " + lon);
							Log.e("BTRX", "Lat  event: " + lat);
						}
					} catch(Exception e){}
	               finish();
	               }
	           });
	    
	    builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
	        // Accepts and navigates. It runs the same parse as the NO button but also builds
	        // navQuery, then Main.useWaze picks a Waze or a Google Maps intent.
	        public void onClick(DialogInterface dialog, int id) {
				String navQuery = "";
	    	   // set vibrate
    		   Vibrator v2 = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
    		   v2.vibrate(90);
	    	   Main.lastCadId=cadId;
	               sendHandsetResponse("A", Main.lastCadId);
	               Intent intent;


		try
		{

			if (cadDetails.contains("<p>latitude: ") && !cadDetails.contains("<p>latitude: </p>") && !cadDetails.contains("<p>longitude: </p>") ) {
				String lat = cadDetails.split("<p>latitude: ")[1];
				lat = lat.split("</p>")[0];
				String lon = cadDetails.split("<p>longitude: ")[1];
				lon = lon.split("</p>")[0];
				// URLEncoder turns the comma into %2C, so "51.5" and "-0.12" give "51.5%2C-0.12".
				navQuery = URLEncoder.encode(lat + "," + lon, "utf-8");
				Main.sceneLat = Double.parseDouble(lat);
				Main.sceneLon = Double.parseDouble(lon);
				Main.destinationName = "Driver arriving";
				if (cadDetails.contains("Notify ")) {
					Main.assignedCallSign="NONE";
					String notify = cadDetails.split("Notify ")[1];
					notify = notify.split("</td>")[0];
					Log.e("BTRX", "Notify found:" + notify);
					String[] names = notify.split(" ", 2);
					Log.e("BTRX", "Tel found:" + names[0]);
					Main.assignedCallSign = names[0];
					Log.e("BTRX", "Msg found:" + names[1]);
					Main.destinationName = names[1];
				} else {
					Main.destinationName = "Driver arriving";
					Main.assignedCallSign="NONE";
				}
				Main.sceneDistance = 99999.0;
				Log.e("BTRX", "Long event: " + lon);
				Log.e("BTRX", "Lat  event: " + lat);
			}
		}
		catch(Exception e)
		{
			// After a parse failure, navigation starts with an empty query. Only sceneLat is reset
			// here, so sceneLon keeps any value set before the failure.
			Main.destinationName = "Driver arriving";
			Main.sceneLat = 0.00;
			Log.e("BTRX", "Cad keyword Notify exec");
			navQuery = "";
		}

		// attempt to display navigation
		try	{
			if(!Main.useWaze)
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("google.navigation:q="+navQuery));
			else
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("waze://?q="+navQuery));
			startActivity(intent);
			Broadnet.active = true;
		} catch (ActivityNotFoundException e) {
			// A missing app only produces a toast; "A" was already posted, and the activity still
			// finishes.
			if(!Main.useWaze)
			Helpers.showToast(Main.instance, "ACCEPTED! - BUT GOOGLE MAPS NOT INSTALLED", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
			else
			Helpers.showToast(Main.instance, "ACCEPTED! - BUT WAZE NOT INSTALLED", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
		}
		finish();
		}
	    
	    });
	    // 3. Get the AlertDialog from create()
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}

	public final class CadWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Star accepts and pound rejects. The default handling then still runs.
                // A key's down and up both come here and then to onKeyDown/onKeyUp, so only the
                // first of them answers.
                if (responded) return super.shouldOverrideKeyEvent(view, event);
                if(event.getKeyCode()==KeyEvent.KEYCODE_STAR)
                	accept(null);
                if(event.getKeyCode()==KeyEvent.KEYCODE_POUND )
                	reject(null);
                return super.shouldOverrideKeyEvent(view, event);
            }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)  {
                // Returning true after loading the link here keeps it in this WebView instead of
                // passing it to another app.
                view.loadUrl(url);
                return true;
            }
	}

	/**
	 * Handles only star, on key down, and consumes it even after an answer. Pound is answered on
	 * key up only.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event){
	    if(event.getAction() == KeyEvent.ACTION_DOWN){
	        switch(keyCode){
	        
	             case KeyEvent.KEYCODE_STAR:	 	
	            	 if (!responded)
	            		 accept(null);
	                return true;
	                
	            default:
	                break;
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) { 
        // Keypad shortcuts: star accepts, pound rejects and 2 opens the note screen.
        // A CAD already answered (star accepts on key down) is not answered again.
        switch (keyCode) { 
           case KeyEvent.KEYCODE_STAR:
        	   if (!responded)
        		   accept(null);
        	   return true; 
           case KeyEvent.KEYCODE_POUND:
        	   if (!responded)
        		   reject(null);
        	   return true; 
	           case KeyEvent.KEYCODE_2:
	        	   note(null);
	        	   return true; 
           default: 
               break; 
        } 
        return super.onKeyUp(keyCode, event); 
    }


	/**
	 * Posts "A" and navigates with the whole cadDetails text as the query, trying Waze first and
	 * then Google Maps. It does not set responded; after a failed download the query is "None".
	 */
	public void acceptn(View v) 
	{
		// set vibrate
		Vibrator v2 = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
		v2.vibrate(90);
		Main.lastCadId=cadId;
		sendHandsetResponse("A", Main.lastCadId);
		
		String navQuery = "";

		try
		{
			navQuery = URLEncoder.encode(cadDetails, "utf-8");
		}catch (UnsupportedEncodingException e)
		{
			navQuery = "";
		}

		Intent intent = null;
		try	{
			intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("waze://?q="+navQuery));
			startActivity(intent);
		} catch (ActivityNotFoundException e) 
		{
			try {
				intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("google.navigation:q="+navQuery));
	
				startActivity(intent);
			} catch (ActivityNotFoundException e2) {
				Toast t = Toast.makeText(this, "ACCEPTED! - BUT WAZE OR GOOGLE MAPS NOT INSTALLED", Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
        }
		finish();
	}

    /**
     * Opens the note screen and closes this one without answering the CAD. pttInProgress is
     * cleared only when Main.pttLocked is set.
     */
    public void note(View v)
    {
    	if(Main.pttLocked){
    		Main.pttInProgress=false;
    	}
        // set vibrate
        Vibrator v3 = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
        v3.vibrate(90);
		startActivity(new Intent(CadActivity.this, addnoteActivity.class));
		finish();
    }
    
	@Override
	public final void onStop() {
		super.onStop();
	}

	/**
	 * On an unanswered CAD, each press shows a new CAD MENU and replaces cadTimer with a 30 s
	 * dismissal. On an answered CAD, a press resets responded, sets menuPending and closes.
	 */
	@Override
	public final void onBackPressed() 
	{
		if(!this.responded)
		{
			   AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			   alertDialog.setTitle("CAD MENU");
			   alertDialog.setCancelable(false);
			   final String[] names={"ACCEPT", "REJECT"};
			   alertDialog.setItems(names, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
			      switch(which){
			         case 0:
			        	 // ACCEPT copies the scene position and notify fields into Main, as the NO
			        	 // button does, then cancels the timer and calls accept, which may still
			        	 // show the navigation dialog.
			        	 try {
			        		 if (cadDetails.contains("<p>latitude: ") && !cadDetails.contains("<p>latitude: </p>") && !cadDetails.contains("<p>longitude: </p>")) {
			        			 String lat = cadDetails.split("<p>latitude: ")[1];
			        			 lat = lat.split("</p>")[0];
			        			 String lon = cadDetails.split("<p>longitude: ")[1];
			        			 lon = lon.split("</p>")[0];
			        			 URLEncoder.encode(lat + "," + lon, "utf-8");
			        			 Main.sceneLat = Double.parseDouble(lat);
			        			 Main.sceneLon = Double.parseDouble(lon);
			        			 if (cadDetails.contains("Notify ")) {
			        				 Log.e("BTRX", "NOTIFY!");
			        				 Main.destinationName = "Driver arriving";
			        				 Main.assignedCallSign = "NONE";
			        				 String notify = cadDetails.split("Notify ")[1];
			        				 notify = notify.split("</td>")[0];
			        				 Log.e("BTRX", "Notify found:" + notify);
			        				 String[] parts = notify.split(" ", 2);
			        				 Log.e("BTRX", "Tel found:" + parts[0]);
			        				 Main.assignedCallSign = parts[0];
			        				 Log.e("BTRX", "Msg found:" + parts[1]);
			        				 Main.destinationName = parts[1];
			        			 } else {
			        				 Main.destinationName = "Driver arriving";
			        				 Main.assignedCallSign = "NONE";
			        			 }
			        			 Main.sceneDistance = 99999.0;
			        			 Log.e("BTRX", "Long event: " + lon);
			        			 Log.e("BTRX", "Lat  event: " + lat);
			        		 }
			        	 } catch(Exception e){}
		   				 cadTimer.cancel();
		    			 responded=true;
		    			 accept(null);
			         break;
			         case 1:
			        	 cadTimer.cancel();
			        	 responded=true;
			        	 reject(null);
			         break;
			         case 2:
			        	 cadTimer.cancel();
			        	 responded=false;
			        	 note(null);
				     break;
			      }
			      dialog.cancel();
			   }
			});
			AlertDialog d = alertDialog.create();
			d.show();
			//schedule dismiss dialog if call not answered after 30s
			cadTimer = new Timer();
            // DialogDismissTask runs on the Timer's thread after 30000 ms and cancels the menu,
            // leaving the CAD unanswered.
            cadTimer.schedule(new DialogDismissTask(d), 30000);
		}
		if(responded)
		{
			responded = false;
			Main.menuPending=true;
			finish();
		}
	 }


	@Override
	public final void onDestroy()
	{
		// Set on every destroy, including the finish calls from the answer paths.
		Main.menuPending=true;
		super.onDestroy();
	}

}
