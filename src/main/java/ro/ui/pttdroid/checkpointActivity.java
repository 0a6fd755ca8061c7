/*
 * Handles location checkpoints read from QR codes or barcodes. scanqr and scanBar start an
 * external scanner with request code 0. onActivityResult sorts the scanned text into three cases:
 * an emergency contact number saved to preferences, a location check-in passed on as a message, or
 * any other text, which is treated as a checkpoint id. A checkpoint visit is reported to the
 * portal on a worker thread and the outcome is shown as a toast. When no scanner app is present,
 * scanqr copies an installer bundled in the assets to the download folder and opens it.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.ServerConnector;
import app.bluetooth.rx.TerminalTask;

public class checkpointActivity extends Activity {
	public TextView checkpointIdText;
	public TextView passwordText;
    public TextView userNameText;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		ro.ui.pttdroid.Main.menuPending = false;
		ro.ui.pttdroid.Main.menuPending = false;
		if (CommSettings.orientation) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.loccheck);
        TextView acceptView = ((TextView) findViewById(R.id.accept));
        
        userNameText = (TextView) findViewById(R.id.cadshow1);
        passwordText = (TextView) findViewById(R.id.EditText01);
        
        // The user name and password fields are filled from CommSettings, while checkpointIdText
        // later shows the scanned id.
        userNameText.setText(CommSettings.broadcastAddress);							
        passwordText.setText(CommSettings.password);	
        checkpointIdText = ((TextView) this.findViewById(R.id.EditText02));				
    }
	
	
	public void Back(View V) {
		ro.ui.pttdroid.Main.menuPending = true;
		this.finish();
	} 	
		
	
	/**
	 * The soft keyboard is hidden only when some view has focus; the screen closes either way.
	 */
	public void done1(View v) {	
		  if (getCurrentFocus()!=null) {
      InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);}
	        finish();
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ro.ui.pttdroid.Main.menuPending = true;
	}	
	     
	     
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Both scan buttons use request code 0, so QR and barcode results take the same path. A
	    // cancelled scan does nothing and leaves the screen open.
	    if (requestCode == 0) {
	        if (resultCode == RESULT_OK) {
	            String contents = intent.getStringExtra("SCAN_RESULT");
	            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
	            
	            if (contents.contains("Emergency Contact")) {
		                // Everything after the marker line becomes the number. For example, Name,
		                // line break, Emergency Contact, line break, 555 gives parts[1] equal to
		                // 555. Without a line break after the marker there is no second part, and
		                // the scan is ignored.
		                String[] parts = contents.split("Emergency Contact\r\n");		                
		                if (parts.length < 2) return;
		                String emergencyNumber = parts[1];
		                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ro.ui.pttdroid.Main.instance);
		        		final SharedPreferences.Editor edit2 = settings.edit();
			        edit2.putString("smsno", emergencyNumber);
			        // The number is saved under the smsno key. Returning here skips the finish()
			        // below, so the screen stays open.
			        edit2.apply();
			        return;
	            } else {
					if (contents.contains("Location CheckIn")) {
		            	// The check-in goes straight over the server connection only when
		            	// connectState is 0. It is queued in Main.pendingMessage with a leading
		            	// space in every case, a TerminalTask built with 0 is started, and the
		            	// return again keeps the screen open.
		            	if (ServerConnector.connectState == 0) {
		            		ServerConnector.sendMessage(contents+"\r\n");
		            	} 
		            	Main.pendingMessage = " "+contents+"\r\n";		
						TerminalTask x = new TerminalTask(0);
						x.start();
						return;
	            	}else {                
                 // Any other scanned text is taken as a checkpoint id; it is shown on screen
                 // before the visit is reported.
                 checkpointIdText.setText(contents);
                 String handsetId = CommSettings.network;
                 new Thread(new Runnable() { public void run() {
                 try {
                     // URLEncoder turns spaces into plus signs, which a path segment would keep as
                     // literal pluses. They are therefore replaced with %20, so Gate 3 becomes
                     // Gate%203.
                     String checkpointSegment = URLEncoder.encode(contents, "UTF-8").replace("+", "%20");
                     URL  visitUrl = new URL("http://portal.example/api/v1/checkpoints/"+checkpointSegment+"/visited?net_id="+handsetId);
                     URLConnection con = visitUrl.openConnection();
                     // Timeouts of 4000 ms for connecting and 3000 ms for reading keep the thread
                     // from waiting indefinitely. A timeout surfaces as an IOException and the
                     // network error toast.
                     con.setConnectTimeout(4000);
                     con.setReadTimeout(3000);
                     BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                     // Only the first line of the reply is checked; a line containing error counts
                     // as a failed check-in.
                     String response1 = in.readLine();
                     in.close();
                     runOnUiThread(new Runnable() { public void run() {
                     Toast toast;
                   if (response1.contains("error")) {
                     toast = Toast.makeText(checkpointActivity.this, "CHECK IN ERROR!!!", Toast.LENGTH_LONG);
                   } else {
                       toast = Toast.makeText(checkpointActivity.this, "CHECK IN OK", Toast.LENGTH_LONG);
	                    }
	                    toast.setGravity(Gravity.CENTER, 0, 0);
	                    toast.show();
                     } });
                     
                 } catch (MalformedURLException e) {


	                } catch (IOException e) {
	                    // Toasts are shown through runOnUiThread because this code runs on the
	                    // worker thread.
	                    runOnUiThread(new Runnable() { public void run() {
	                    Toast toast = Toast.makeText(checkpointActivity.this, "Temporary network error. Please try later.", Toast.LENGTH_SHORT);
	                    toast.setGravity(Gravity.CENTER, 0, 0);
	                    toast.show();
	                    } });
                 }                        		
                 } }).start();
	            }
	       			}
	                View v = getCurrentFocus();
	            // finish() does not wait for the checkpoint thread, so its toast may appear after
	            // the screen has gone.
	            finish();
	        }
	    } 
	}
	

	public void scanqr(View v) {
        try {
            // This action is the one the ZXing barcode scanner app answers, and QR_CODE_MODE
            // limits the scan to QR codes.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE"); // "PRODUCT_MODE for bar codes
 
            startActivityForResult(intent, 0);
 
        } catch (ActivityNotFoundException e) {
        	   // With no scanner app, the bcapk.apk asset is copied out in 1024-byte chunks and
        	   // opened with the package-archive type so the system offers to install it. Any
        	   // failure while copying or launching is ignored.
        	   AssetManager am = this.getAssets();  
        	   try {
        	  InputStream is = am.open("bcapk.apk");
        	    OutputStream os = new FileOutputStream("/mnt/sdcard/Download/"+"/bcapk.apk");
        	      byte[] b = new byte[1024];
        	      int len;
        	      while((len = is.read(b)) != -1) {
        	          os.write(b, 0, len);
        	      }
        	      is.close();
        	      os.flush();
        	      os.close();
        	      
        	     Intent intent = new Intent(Intent.ACTION_VIEW);
        	       intent.setDataAndType( 
        	        Uri.parse("file:///mnt/sdcard/Download/bcapk.apk"),
        	        "application/vnd.android.package-archive");
        	       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        	       Main.instance. startActivity(intent);
        	      
        	      } catch(Exception ex) {
        	    
        	        
        	      }    
        }
    }
	
	 /**
	  * This follows the same flow as scanqr but uses PRODUCT_MODE for product barcodes. Without a
	  * scanner app, nothing happens.
	  */
	 public void scanBar(View v) {
			try {
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				 intent.putExtra("SCAN_MODE", "PRODUCT_MODE"); // "PRODUCT_MODE for bar codes

				startActivityForResult(intent, 0);

			} catch (ActivityNotFoundException e) {
			
			}
 	 }
	
	
}
