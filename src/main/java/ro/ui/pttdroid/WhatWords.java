/*
 * Looks up the three-word address for the device's last known position and lets the user pass it
 * on. onCreate assembles the API key and starts SearchTask. SearchTask shows a progress dialog,
 * fetches the conversion from the what3words service into the shared response field, and puts the
 * words or a status text into wordsView. The buttons send that text either as an emergency
 * terminal message with a map link or over the server connection. onDestroy sets Main.menuPending
 * back to true.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.HttpHelper;
import app.bluetooth.rx.ServerConnector;
import app.bluetooth.rx.TerminalTask;

public class WhatWords extends Activity {
	// what3words API key, assembled from several parts
	public String apiKey = "";
	public TerminalTask senderThread;
	public String response = "";
	public TextView wordsView;
	/**
	 * The message and recipient are static fields on TerminalTask, so they are filled in before
	 * start() runs the sending thread.
	 */
	public void RSend(View v) {
		senderThread = new TerminalTask(1);
		TerminalTask.message ="W3W SENT FROM "+CommSettings.broadcastAddress+" http://maps.google.com/?q="+ro.ui.pttdroid.Main.latitude+","+ro.ui.pttdroid.Main.longitude+" W3W="+wordsView.getText();
		TerminalTask.recipient=Main.emergencyRecipient;		senderThread.start();
		this.finish();
	}
	
	public void Back(View v) {
		ro.ui.pttdroid.Main.menuPending = true;
		this.finish();
	}		
		
	/**
	 * The same W3W line goes over the server connection, and it is also queued in
	 * Main.pendingMessage when CADs are available.
	 */
	public void Send(View v) {
		ro.ui.pttdroid.Main.menuPending = true;
		ServerConnector.sendMessage("W3W="+wordsView.getText()+"\r\n");
		if (ro.ui.pttdroid.Main.cadsAvailable) {
			Main.pendingMessage = "W3W="+wordsView.getText()+"\r\n";					
		}
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		ro.ui.pttdroid.Main.menuPending = true;
		this.finish();
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.whatwords);
		wordsView = (TextView) this.findViewById(R.id.TextView01);
		
		apiKey = "W3W_KEY_PART_1";
		apiKey+= ro.ui.pttdroid.Main.w3wKeyPart;
				// This is cleared while the screen is open; Back, the back key and onDestroy set
				// it again.
				ro.ui.pttdroid.Main.menuPending = false;
		new SearchTask().execute();
	} 

	@Override
	public void onDestroy() {
		ro.ui.pttdroid.Main.menuPending = true;
		super.onDestroy();
	}	

	/**
	 * doInBackground returns an empty string on every path. The reply travels through the outer
	 * response field instead, which onPostExecute reads.
	 */
	public final class SearchTask extends AsyncTask<Void, Void, String> {
		public final ProgressDialog progress = new ProgressDialog(WhatWords.this);
		
	            @Override
	            public String doInBackground(Void... arg0) {
	            	try {
	        			// A position of exactly 0,0 counts as no fix, so no request is made and
	        			// response stays empty.
	        			if ((ro.ui.pttdroid.Main.longitude!=0.0d) || (ro.ui.pttdroid.Main.latitude!=0.0d)) {
	            	apiKey+= "W3W_KEY_PART_2";
	            	response = HttpHelper.fetchText(15000, "https://api.what3words.com/v3/convert-to-3wa?coordinates="+ro.ui.pttdroid.Main.latitude+"%2C"+ro.ui.pttdroid.Main.longitude+"&key="+apiKey);
	        			}
	            	}catch(Exception e) {
	            		return "";
	            	}
	            
	                return "";
	            }
	            
	            @Override
	            public void onPostExecute(String result) {
	                super.onPostExecute(result);
	        		progress.hide();
	        		progress.dismiss();
	        		
	        		// These texts are fallbacks. With no usable reply they are replaced by No
	        		// data; with a usable reply they stay unless a words entry is found.
	        		if ((ro.ui.pttdroid.Main.longitude==0.0d) && (ro.ui.pttdroid.Main.latitude==0.0d)){
	        			wordsView.setText("No location");
	        		}else {
	        			wordsView.setText("Done - Not found");
	        		}
	        		// A reply counts as usable when it is longer than 10 characters and does not
	        		// contain the text error.
	        		if (response.length()>10 && !response.contains("error")) {
	        			// Wrapping the reply in brackets reads a single JSON object as a
	        			// one-element array.
	        			String jsonText = "["+response+"]";
	        			try {
	        				JSONArray 	jsonArray = new JSONArray(jsonText);
	        				JSONObject entry = null;
	        				for (int i=0; i<jsonArray.length(); i++) {
	        					entry = jsonArray.getJSONObject(i);
	        					// Only a words value longer than 5 characters replaces the status
	        					// text. A JSON parse failure leaves the status text as it was.
	        					if (entry.getString("words").length()>5) {
	        						wordsView.setText(entry.getString("words"));
	        					}
	        				} 
	        				
	        			}catch (Exception e) {}
	        		}else {
	        			wordsView.setText("No data");
	        		}
	    		}

	            @Override
	            public void onPreExecute() {
	                super.onPreExecute();
	                // Main.sosCountdown is reset to 60 as the lookup starts.
	                Main.sosCountdown = 60;
	        		progress.setMessage("Getting What3Words");
	        		progress.show();
	            }

        }
}
