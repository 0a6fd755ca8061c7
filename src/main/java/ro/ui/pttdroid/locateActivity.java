/*
 * Shows a web map centred on Main.targetLatitude and Main.targetLongitude in a WebView, with
 * JavaScript enabled and file access disabled. The activity closes itself after three minutes.
 * Main.menuPending is cleared on creation and set again only by the Back button.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.LinkWebViewClient;

public class locateActivity extends Activity {
	
	public void Back(View v)
	{
		Main.menuPending = true;
		finish();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	public static WebView mapView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Main.menuPending = false;
		
		if(CommSettings.orientation)setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.cad1);
                
                mapView = (WebView)findViewById(R.id.webView4);
 
                mapView.setWebViewClient(new LinkWebViewClient(0));
 
                WebSettings webSettings = mapView.getSettings();
                   webSettings.setJavaScriptEnabled(true);
                
                webSettings.setAllowFileAccess(false);
                
                // The coordinates are joined as q=latitude,longitude, so 45.1 and 21.2 give
                // q=45.1,21.2.
                mapView.loadUrl("https://maps.google.com/?q="+Main.targetLatitude+","+Main.targetLongitude);
        
                // 180000 ms is three minutes. finish runs on the timer's thread, and the timer is
                // not cancelled anywhere in this class.
                Timer t = new Timer();
        	 	t.schedule(new TimerTask() {
        	 		 		@Override
        	 		public void run() {
        	 			finish();
        	 		}
        	 	}, 180000); //1000=1sec, 60000 = 60secs
 
	}
	
}
