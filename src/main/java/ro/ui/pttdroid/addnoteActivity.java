/*
 * Lets the user add a note to the current CAD incident. onCreate derives the incident id from
 * BluetoothRxThread.cadText, then refreshes that text from the portal on a worker thread and waits
 * for it. It reads the id again from the fresh text and schedules the screen to close after ten
 * minutes. send posts the typed note to the incident's note endpoint on another thread and closes
 * the screen without waiting for the reply.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLException;

import util.Helpers;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.BluetoothRxThread;
import app.bluetooth.rx.HttpHelper;

public class addnoteActivity extends Activity{
	public static TextView cadTextView;
	/**
	 * This is volatile because a worker thread clears it while onCreate polls it on the UI thread.
	 */
	public volatile boolean waitingForCad = true;
	public String cadId ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ro.ui.pttdroid.Main.menuPending = false;
		if (!Main.bn890Flag && CommSettings.orientation) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.addnote);
		 cadTextView = ((TextView) findViewById(R.id.cadshow1));				
		 // The id is taken from the current CAD text first, because the fetch below needs it to
		 // build its address and the worker then overwrites cadText.
		 cadId = CadActivity.idOf(BluetoothRxThread.cadText);
		 waitingForCad = true;
		new Thread(new Runnable() {
    	    @Override
    	    public void run() {
    			try {
            	BluetoothRxThread.cadText = "";
       	        // If the fetch throws before assigning, cadText keeps this placeholder rather than
       	        // staying empty.
       	        BluetoothRxThread.cadText = "CADCAD" + Main.selectedCad + "\r\n";
    			BluetoothRxThread.cadText = HttpHelper.fetchTextIfNonEmpty(3000, ro.ui.pttdroid.Main.portalUrl+"/api/v1/cads/"+cadId+"/getcad");
    			// A failed fetch returns "" rather than throwing: the text above stays.
    			if (BluetoothRxThread.cadText.isEmpty()) BluetoothRxThread.cadText = "CADCAD" + Main.selectedCad + "\r\n";
    			} catch (SSLException e) {
    				// On an SSL failure Main.useHttp is switched on, so the media addresses built
    				// by the upload reporters use http from then on.
    				final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ro.ui.pttdroid.Main.instance);
    				final SharedPreferences.Editor edit2 = settings.edit();
    				edit2.commit();
    				ro.ui.pttdroid.Main.useHttp = true;	
    			} catch (Exception e) {
    				ro.ui.pttdroid.Main.errorLog+="Cad addnote ex<br/>";
    			}
            	waitingForCad = false;				
    	    }
    	}).start();

		// onCreate blocks here, checking every 30 ms, until the worker clears the flag. An
		// interrupt is only logged, and the loop carries on.
		while (waitingForCad) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
		}

		
		 // The id is read again so that notes go to the id in the freshly fetched text, which may
		 // differ from the one read before the fetch.
		 cadId = CadActivity.idOf(BluetoothRxThread.cadText);

		// 600000 ms is ten minutes; the timer closes the screen even if no note is ever sent.
		final Timer autoCloseTimer = new Timer();
		autoCloseTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				finish();	
			}
		}, 600000);
	}
	


	@Override
	public void onDestroy() {
		ro.ui.pttdroid.Main.menuPending = true;
		super.onDestroy();
	}	


	     
	     
	@Override
	public void onStop()
	{
	  super.onStop();
	}
	/**
	 * The note text is read on the worker thread, which may run after finish() has been called;
	 * nothing here waits for waitingForCad.
	 */
	public void send(View V) {
		waitingForCad = true;
		new Thread(new Runnable() {
    	    @Override
    	    public void run() {
        		sendAddition(cadTextView.getText().toString(),cadId);
            	waitingForCad = false;				
    	    }
    	}).start();

		this.finish();
	}
	/**
	 * Posts the note as a form body, with data URL-encoded in UTF-8 and handset_id set to the
	 * network id. The reply is read to the end and discarded. Any exception shows the toast,
	 * including the IOException that getInputStream throws for an error status.
	 */
	void sendAddition(String message,String cadId1) {
		
		String address = ro.ui.pttdroid.Main.portalUrl+"/api/v1/cads/"+cadId1+"/note";
	    // When no CADs are available, the note is dropped without any message.
	    if (Main.cadsAvailable){
	    	
	    try {

		URL url = new URL(address);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setDoInput(true);
		DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
		dataOutputStream.writeBytes("data=" + URLEncoder.encode(message, "UTF-8")); 
		dataOutputStream.writeBytes("&handset_id="+ CommSettings.network);
		dataOutputStream.flush();
		dataOutputStream.close();
		InputStream in = connection.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuffer buffer = new StringBuffer();
		String line = "";
				while ((line = reader.readLine()) != null) {
				buffer.append(line).append("\r");
				}
				reader.close();
				} catch (Exception e) {
					// The screen has closed already, so the note's loss is told over the main screen.
					Main.instance.runOnUiThread(new Runnable() { public void run() {
						Helpers.showToast(Main.instance, "NOTE NOT SENT", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0); } });
				}
		}
	}	
	
	
	
}
