/*
 * Shows this handset's incident list in a WebView and lets the user accept or reject the CAD alert
 * or add a note. The list comes from the portal, or from the secondary server while
 * Main.emergencyActive is set. accept and reject vibrate and report the handset's answer through
 * the static sendHandsetResponse. reject also sends an acknowledgement line over ServerConnector.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.LinkWebViewClient;
import app.bluetooth.rx.ServerConnector;

public class cadlistActivity extends Activity{
	public static WebView webView;

	/**
	 * Reports a status letter for this handset: A from accept and B from reject. The reply body is
	 * read and ignored, IO failures are swallowed, and nothing is sent unless Main.cadsAvailable
	 * is set.
	 */
	public static void sendHandsetResponse(String state) {
    	if (Main.cadsAvailable){
    		// Off the UI thread, where a network call throws NetworkOnMainThreadException.
    		new Thread(new Runnable() { public void run() {
    		try {
            	    // The incident segment of the path is the fixed text null. state is a single
            	    // letter in both callers, so it goes into the query as is.
            	    URL handsetResponse = new URL(ro.ui.pttdroid.Main.portalUrl + "/api/v1/cads/null/handset_response?handset_id=" + CommSettings.network + "&status=" + state);
            	    BufferedReader in = new BufferedReader(new InputStreamReader(handsetResponse.openStream()));
            	    while (in.readLine() != null) {};
            	    in.close();
    		} catch (IOException e) {}
    		}}).start();
    	}	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ro.ui.pttdroid.Main.menuPending = false;
		if (!Main.bn890Flag && CommSettings.orientation) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.cad1);
		webView = (WebView) findViewById(R.id.webView4);
		webView.setWebViewClient(new LinkWebViewClient(1));
		WebSettings w = webView.getSettings();
			// JavaScript is enabled for the incident page, while file access is turned off.
			w.setJavaScriptEnabled(true);	
			w.setAllowFileAccess(false);	
			if (!Main.emergencyActive){
				webView.loadUrl(ro.ui.pttdroid.Main.portalUrl+"/api/v1/handsets/"+ CommSettings.network+"/incident_list");
			} else {
				webView.loadUrl(ro.ui.pttdroid.Main.secondaryBaseUrl +"/api/rmt/inc.php?un="+ CommSettings.broadcastAddress);
			}
			
		// When buttonsEnabled is set and mdtradioFlag is not, the list address is stored in
		// Main.mapUrl and the screen closes at once, after the WebView load has already been
		// started.
		if (ro.ui.pttdroid.Main.buttonsEnabled && !Main.mdtradioFlag) {
				ro.ui.pttdroid.Main.mapUrl =ro.ui.pttdroid.Main.portalUrl+"/api/v1/handsets/"+ CommSettings.network+"/incident_list";
				this.finish();
			}
	}
	@Override
    public void onBackPressed() {
			ro.ui.pttdroid.Main.menuPending = true;
	    	this.finish();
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
	
	public void Back(View V) {
		ro.ui.pttdroid.Main.menuPending = true;
		this.finish();
	} 	

	/**
	 * A rejection goes out twice: as a text acknowledgement over the server connection and as the
	 * B handset response.
	 */
	public void reject(View V) {
	    Vibrator v = (Vibrator) ro.ui.pttdroid.Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
	    v.vibrate(90);
		ServerConnector.sendMessage("CAD ACK REJ null SYS:\r\n");
		sendHandsetResponse("B");
		this.finish();
	} 	
	
	/**
	 * The note screen finds the incident id itself, so nothing is passed in the intent.
	 */
	public void note(View V) {
	    Vibrator v = (Vibrator) ro.ui.pttdroid.Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
	    v.vibrate(90);
		Intent i = new Intent(this, addnoteActivity.class);
		startActivity(i);	
		this.finish();
	} 

	public void accept(View V) {
	    Vibrator v = (Vibrator) Main.instance.getSystemService(Context.VIBRATOR_SERVICE);
	    v.vibrate(90);
	    // Main.cadAlert is cleared only on accept; reject leaves it set.
	    Main.cadAlert=null;
				sendHandsetResponse("A");
		this.finish();
	} 
}
