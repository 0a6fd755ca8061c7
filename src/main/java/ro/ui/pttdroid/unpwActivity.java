/*
 * Collects a username, password and network id, typed, entered on an on-screen keypad of the
 * letters a to g and the digits, or scanned as a QR code, and stores them in the default shared
 * preferences. done1 validates and saves the credentials. For a valid net id it starts a worker
 * thread that fetches the handset status definitions and a line-based network description from a
 * logon service. The worker writes the server name, username, password and up to 18 channel names
 * and servers into preferences and static fields on Main. The calling thread polls Main.netIdBusy
 * until the worker clears that flag, and every exit path of the worker clears it. A failed lookup
 * sets Main.netIdRetry, which keeps the activity open and sends the next attempt to the alternate
 * service.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.ui.pttdroid.settings.CommSettings;

import scanner.BarcodeScanBuilder;
import scanner.BarcodeScanResult;

import app.bluetooth.rx.BluetoothRxThread;
import app.bluetooth.rx.ServerConnector;

public class unpwActivity extends Activity  {
	/**
	 * Static, so the lookup Runnable can read them without an instance; each onCreate rebinds them
	 * to the newest instance's views. userNameField edits the value saved as broadcast_addr, and
	 * passwordField the one saved as multicast_addr.
	 */
	public static TextView  userNameField, passwordField, netIdField;
	/**
	 * Set by done1 before the lookup: true when the entered id is not a substring of the previous
	 * CommSettings.network. For example, stored "abc123" with entry "abc1" gives false, and entry
	 * "abd1" gives true. The worker reads it to reset status data and to add " NEW NETID." to its
	 * toast.
	 */
	public boolean newNetId = false;

	/**
	 * Binds the views and prefills them from CommSettings. When a net id of more than 3 characters
	 * has arrived through Main, it submits that id at once.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Main.menuPending = false;
		Main.menuPending=false;

		// Portrait is forced only when bn890Flag is false and the orientation setting is true; the
		// single | evaluates both operands but yields the same result as ||.
		if (Main.bn890Flag | (!CommSettings.orientation) ) {
			;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (!Main.defaultModel) setContentView(R.layout.unpw);
		else
			setContentView(R.layout.unpwqqt);
		final TextView accept        = (TextView) findViewById(R.id.accept);
		userNameField= (TextView) findViewById(R.id.cadshow1);
		passwordField= (TextView) findViewById(R.id.EditText01);

		userNameField.setText(CommSettings.broadcastAddress);
		passwordField.setText(CommSettings.password);
		netIdField= (TextView) findViewById(R.id.EditText02);
		netIdField.setText(CommSettings.network);
		// Pending credentials longer than 3 characters are moved into Main.netId and cleared, so
		// they are used once; shorter ones stay where they are.
		if (Main.pendingCredentials.length() > 3) {
			Main.netId =Main.pendingCredentials;
			Main.pendingCredentials = "";
		}
		// The id is saved as network, shown in the field and submitted. done1 clears Main.netId
		// first, so a later onCreate does not resubmit it, and done1 ignores its view argument, so
		// passing null is accepted.
		if (Main.netId.length() > 3) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("network", Main.netId.toString());
			editor.commit();

			netIdField.setText(Main.netId.toString());
			done1(null);
		}
	}

	/**
	 * Accept handler, also called from onCreate and after a scanned code. It validates and saves
	 * the credentials, runs the blocking net id lookup, and finishes the activity unless
	 * netIdRetry is set.
	 */
	public void done1(View v1) {
		Main.netId = "";
		// While netIdRetry is set, each call counts an attempt; when the count passes 2, both are
		// reset and the primary service is used again. Trace: a failure sets retry; the 1st press
		// gives count 1 and uses the alternate service; a second failure and the 2nd press give
		// count 2, still alternate; the 3rd press gives count 3, which resets to primary.
		if (Main.netIdRetry) Main.netIdRetryCount++;
		if (Main.netIdRetryCount > 2) {
			Main.netIdRetryCount = 0;
			Main.netIdRetry = false;
		}
		// Strips every non-alphanumeric character before any length check, so "ab-12 c" becomes
		// "ab12c".
		String temp = netIdField.getText().toString();
		netIdField.setText( temp.replaceAll("\\P{Alnum}",""));
		// Both fields need at least 3 characters; otherwise nothing is saved, and the activity
		// just finishes when no retry is pending.
		if (userNameField.getText().length() > 2 &&
				passwordField.getText().length() > 2 ) {
			// Limits are 15 characters for the username and 10 for the password; too long returns
			// without finishing, so the user can correct them.
			if (userNameField.getText().length() > 15 || passwordField.getText().length() > 10 ) {
				final Toast toast = Toast.makeText(this, "Password/un too long", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
			SharedPreferences.Editor editor = settings.edit();
			// Only the first character of the username is upper-cased: "john" is stored as "John"
			// and "a" as "A".
			String broadcast_addr = userNameField.getText().toString();
			if (broadcast_addr == null) editor.putString("broadcast_addr", null);
			else if (broadcast_addr.length() == 1)
				editor.putString("broadcast_addr", broadcast_addr.toUpperCase());
			else if (broadcast_addr.length()>1)
				editor.putString("broadcast_addr", broadcast_addr.substring(0, 1).toUpperCase()+broadcast_addr.substring(1));
			else editor.putString("broadcast_addr", "");
			editor.apply();
			// The password goes into multicast_addr and server_addr is cleared; the same editor is
			// applied again after these puts.
			editor.putString("multicast_addr", passwordField.getText().toString());
			editor.putString("server_addr", "");
			editor.apply();
			// Created here on the calling thread, so the worker's messages are shown as toasts
			// through this thread's looper, not from the worker.
			final ToastHandler toastHandler = new ToastHandler();
			// Only ids of 3 to 11 characters start a lookup; other lengths go straight to the
			// cleanup below.
			if (netIdField.getText().length() > 2 && netIdField.getText().length() < 12) {
				SharedPreferences.Editor neteditor= settings.edit();
				neteditor.putString("network", netIdField.getText().toString());
				neteditor.apply();
				// The comparison uses the old CommSettings.network before it is overwritten. The
				// overwrite must come before the worker starts, because loadUserDefinitions builds
				// its address from the new value.
				if (CommSettings.network.contains(netIdField.getText().toString()) )
					this.newNetId = false;
				else
					this.newNetId = true;
				CommSettings.network=  netIdField.getText().toString();
				// Sets netIdBusy, loads the status definitions, then queries the logon service and
				// parses the reply line by line. Every return path clears netIdBusy so the wait
				// loop below can end.
				new Thread(new Runnable() {
					public void run(){
						URL url;
						try {
							Main.netIdBusy = true;
							loadUserDefinitions(unpwActivity.this);
							String netIdText = netIdField.getText().toString();
							if ( netIdText.length() < 3
									|| netIdText.length() > 13) { Main.netIdBusy = false; return; }
							SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
							try {

								// The primary service is used unless the previous attempt set
								// netIdRetry; that flag is cleared here, so each failure sends
								// only one attempt to the alternate service. Main.useHttp selects
								// http over https, and a random UUID seed is added to every
								// request URL.
								if (!Main.netIdRetry) {
									if (Main.useHttp) {
										url = new URL("http://logon-main.example/logon/networkid.php?id="+netIdText+"&seed="+ UUID.randomUUID().toString());
									} else {
										url = new URL("https://logon-main.example/logon/networkid.php?id="+netIdText+"&seed="+ UUID.randomUUID().toString());
									}
								} else {
									Main.netIdRetry = false;
									if (Main.useHttp) {
										url = new URL("http://logon-alt.example/logon/networkid.php?id="+netIdText+"&seed="+ UUID.randomUUID().toString());
									} else {
										url = new URL("https://logon-alt.example/logon/networkid.php?id="+netIdText+"&seed="+ UUID.randomUUID().toString());
									}
								}

								int currentapiVersion = android.os.Build.VERSION.SDK_INT;
								URLConnection conn = url.openConnection();
								// Connect and read timeouts are 9 seconds each, which bounds how
								// long the waiting thread blocks on a silent server.
								conn.setConnectTimeout(9000);
								conn.setReadTimeout(9000);

								@SuppressWarnings("All") BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
								String line;
								int lineNumber = 0;

								while ((line = in.readLine()) != null ) {
									lineNumber++;

									// A line under 3 characters, or a 26th line, ends the lookup
									// quietly: netIdBusy is cleared but netIdRetry is not set, so
									// done1 then finishes the activity.
									if (line.length() < 3) { in.close(); Main.netIdBusy = false; return; }
									if (lineNumber > 25) {in.close(); Main.netIdBusy = false;  return; }

									// The text after un: becomes the username, so "un:Alpha" gives
									// "Alpha". The next line is read at once and lineNumber
									// advanced, so the pw: and position checks below apply to that
									// next line.
									if (line.contains("un:")){

										String[] result = line.split("un:");
										SharedPreferences.Editor editor = settings2.edit();
										editor.putString("broadcast_addr", result[1].toString());
										editor.apply();
										CommSettings.broadcastAddress=result[1].toString();
										line = in.readLine();

										lineNumber++;
										Message msg1 = new Message();
										msg1.obj =  result[1]+" NOW SELECT CHANNEL!!";
										if (newNetId) {
											msg1.obj=msg1.obj+ " NEW NETID.";
										}
										toastHandler.sendMessage(msg1);
										// If the line after the username is under 2 characters,
										// the lookup ends without a password.
										if (line.length() < 2) { in.close(); Main.netIdBusy = false; return; }
									}

									// The text after pw: is saved as the password and CommSettings
									// is reloaded from preferences after both applies. serverName
									// gets a placeholder, rxWatchdog, resetCount, reconnectDelay
									// and channelRequest are set, and then the activity finishes.
									if (line.contains("pw:")){
										String[] result = line.split("pw:");
										SharedPreferences.Editor editor = settings2.edit();
										editor.putString("multicast_addr", result[1].toString());
										editor.putString("server_addr", "");
										editor.apply();
										in.close();

										CommSettings.loadSettings(Main.appContext);
										Main.serverName="Nothing I know of";
										BluetoothRxThread.rxWatchdog=1;
										Main.resetCount=2;
										Main.reconnectDelay=10;
										Main.channelRequest=1;
										Main.netIdBusy = false;
										finish();
										return;
									}

									// The first line names the server. It is stored as orgid,
									// regserv and regserv1 and in Main.orgId and Main.serverName.
									// ServerConnector.resolvedServer is reset to "0", and Main's
									// last reply, retry and reset counters are cleared.
									if (lineNumber == 1)  {
										Main.orgId = line;

										SharedPreferences.Editor editor2 = settings2.edit();
										editor2.putString("orgid", line);
										editor2.apply();
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("regserv", line);
										// Only for a new net id: the code word and Main.pinCode
										// return to "0000", rail mode is switched off and
										// scanFlags 0 to 19 are cleared.
										if (newNetId){	 // zero all status
											editor4.putString("codeword","0000" );
											Main.pinCode = "0000";
											editor4.putBoolean("rail", false);
											Main.railMode=false;
											Main.scanFlags[0]=false;
											Main.scanFlags[1]=false;
											Main.scanFlags[2]=false;
											Main.scanFlags[3]=false;
											Main.scanFlags[4]=false;
											Main.scanFlags[5]=false;
											Main.scanFlags[6]=false;
											Main.scanFlags[7]=false;
											Main.scanFlags[8]=false;
											Main.scanFlags[9]=false;
											Main.scanFlags[10]=false;
											Main.scanFlags[11]=false;
											Main.scanFlags[12]=false;
											Main.scanFlags[13]=false;
											Main.scanFlags[14]=false;
											Main.scanFlags[15]=false;
											Main.scanFlags[16]=false;
											Main.scanFlags[17]=false;
											Main.scanFlags[18]=false;
											Main.scanFlags[19]=false;
										}
										// All 18 channel names are set to a single space, so any
										// channel the reply does not list shows blank instead of
										// the previous network's name.
										editor4.putString("pa1"," ");
										editor4.putString("pa2"," ");
										editor4.putString("pa3"," ");
										editor4.putString("pa4"," ");
										editor4.putString("pa5"," ");
										editor4.putString("pa6"," ");
										editor4.putString("pa7"," ");
										editor4.putString("pa8"," ");
										editor4.putString("pa9"," ");
										editor4.putString("pa10"," ");
										editor4.putString("pa11"," ");
										editor4.putString("pa12"," ");
										editor4.putString("pa13"," ");
										editor4.putString("pa14"," ");
										editor4.putString("pa15"," ");
										editor4.putString("pa16"," ");
										editor4.putString("pa17"," ");
										editor4.putString("pa18"," ");
										editor4.apply();
										Main.serverName = line;

										SharedPreferences.Editor editor3 = settings2.edit();
										editor3.putString("regserv", line);
										editor3.putString("server_addr", "");
										editor3.putString("regserv1", line);
										editor3.apply();
										Main.serverName=line;
										ServerConnector.resolvedServer = "0";
										Main.lastServerReply = "";
										Main.retryCount = 0;
										Main.resetCount =0;
									}
									if (lineNumber == 2)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa1", line);
										if (server.length() > 3) {
											editor4.putString("pa1s", server);
										}
										else   editor4.putString("pa1s", "");
										editor4.apply();
										Main.channel1Name = line;
									}
									if (lineNumber == 3)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa2", line);
										if (server.length() > 3) {
											editor4.putString("pa2s", server);
										}
										else   editor4.putString("pa2s", "");
										editor4.apply();
										Main.channel2Name = line;
									}
									if (lineNumber == 4)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa3", line);
										if (server.length() > 3) {
											editor4.putString("pa3s", server);
										}
										else   editor4.putString("pa3s", "");
										editor4.apply();
										Main.channel3Name = line;
									}
									if (lineNumber == 5)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa4", line);
										if (server.length() > 3) {
											editor4.putString("pa4s", server);
										}
										else   editor4.putString("pa4s", "");
										editor4.apply();
										Main.channel4Name = line;
									}
									if (lineNumber == 6)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa5", line);
										if (server.length() > 3) {
											editor4.putString("pa5s", server);
										}
										else   editor4.putString("pa5s", "");
										editor4.apply();
										Main.channel5Name = line;
									}
									if (lineNumber == 7)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa6", line);
										if (server.length() > 3) {
											editor4.putString("pa6s", server);
										}
										else   editor4.putString("pa6s", "");
										editor4.apply();
										Main.channel6Name = line;
									}
									if (lineNumber == 8)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa7", line);
										if (server.length() > 3) {
											editor4.putString("pa7s", server);
										}
										else   editor4.putString("pa7s", "");
										editor4.apply();
										Main.channel7Name = line;
									}
									if (lineNumber == 9)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa8", line);
										if (server.length() > 3) {
											editor4.putString("pa8s", server);
										}
										else   editor4.putString("pa8s", "");
										editor4.apply();
										Main.channel8Name = line;
									}
									if (lineNumber == 10)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa9", line);
										if (server.length() > 3) {
											editor4.putString("pa9s", server);
										}
										else   editor4.putString("pa9s", "");
										editor4.apply();
										Main.channel9Name = line;
									}
									if (lineNumber == 11)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa10", line);
										if (server.length() > 3) {
											editor4.putString("pa10s", server);
										}
										else   editor4.putString("pa10s", "");
										editor4.apply();
										Main.channel10Name = line;
									}
									if (lineNumber == 12)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa11", line);
										if (server.length() > 3) {
											editor4.putString("pa11s", server);
										}
										else   editor4.putString("pa11s", "");
										editor4.apply();
										Main.channel11Name = line;
									}
									if (lineNumber == 13)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa12", line);
										if (server.length() > 3) {
											editor4.putString("pa12s", server);
										}
										else   editor4.putString("pa12s", "");
										editor4.apply();
										Main.channel12Name = line;
									}
									if (lineNumber == 14)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa13", line);
										if (server.length() > 3) {
											editor4.putString("pa13s", server);
										}
										else   editor4.putString("pa13s", "");
										editor4.apply();
										Main.channel13Name = line;
									}
									if (lineNumber == 15)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa14", line);
										if (server.length() > 3) {
											editor4.putString("pa14s", server);
										}
										else   editor4.putString("pa14s", "");
										editor4.apply();
										Main.channel14Name = line;
									}
									if (lineNumber == 16)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa15", line);
										if (server.length() > 3) {
											editor4.putString("pa15s", server);
										}
										else   editor4.putString("pa15s", "");
										editor4.apply();
										Main.channel15Name = line;
									}
									if (lineNumber == 17)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa16", line);
										if (server.length() > 3) {
											editor4.putString("pa16s", server);
										}
										else   editor4.putString("pa16s", "");
										editor4.apply();
										Main.channel16Name = line;
									}
									if (lineNumber == 18)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa17", line);
										if (server.length() > 3) {
											editor4.putString("pa17s", server);
										}
										else   editor4.putString("pa17s", "");
										editor4.apply();
										Main.channel17Name = line;
									}
									if (lineNumber == 19)  {
										String[] parts = null;
										String server="";
										if (line.contains(":")) {
											parts=line.split(":");
											line=parts[0];
											server=parts[1];
										}
										SharedPreferences.Editor editor4 = settings2.edit();
										editor4.putString("pa18", line);
										if (server.length() > 3) {
											editor4.putString("pa18s", server);
										}
										else   editor4.putString("pa18s", "");
										editor4.apply();
										Main.channel18Name = line;
									}
								}

								in.close();
								// The reply ran out without a pw: line, so the id is reported as
								// incorrect and netIdRetry is set, keeping the activity open for
								// another try.
								if (null==line) {
									Message msg1 = new Message();
									msg1.obj = "Incorrect NETID. Retry...";
									Main.netIdRetry = true;
									toastHandler.sendMessage(msg1);
								}

							} catch (MalformedURLException e) {
								// no message for a malformed address
							} catch (SSLException ne) {
								// SSLException is a subclass of IOException, so this catch must
								// stay above the IOException one to show its own message; both set
								// netIdRetry.
								PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit().commit();
								Message msg1 = new Message();
								msg1.obj = "Secure connection failed. Please try again!";
								toastHandler.sendMessage(msg1);
								Main.netIdRetry = true;
							} catch (IOException ie ) {
								// Other I/O failures, timeouts included, are shown as a network
								// error and also set the retry flag.
								Message msg1 = new Message();
								msg1.obj = "Data connected? Network error.";
								toastHandler.sendMessage(msg1);
								Main.netIdRetry = true;
							}
						} catch (Exception e) {
							// Any other exception, such as a runtime error while parsing the
							// reply, shows an incorrect-id message but leaves netIdRetry unset, so
							// done1 finishes the activity.
							Message msg1 = new Message();
							msg1.obj = "Incorrect NETID . Retry...";
							toastHandler.sendMessage(msg1);
						}
						Main.netIdBusy = false; }
				}).start();
				// Blocks the calling thread in 70 ms steps until the worker clears netIdBusy; the
				// first sleep always runs before the flag is checked.
				do {
					try {
						Thread.sleep(70);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (Main.netIdBusy);
			}
			// Reached whether or not a lookup ran: it sets menuPending, zeroes Main's uptime and
			// p2p tick counters, and hides the soft keyboard from the focused view.
			Log.v("BTRX", "Netid-thrd exit");
			Main.menuPending=true;
			Main.uptimeTicks=0;
			Main.p2pTicks = 0;

			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		// The activity stays open only when the lookup set netIdRetry, so the user can press
		// accept again.
		if ( Main.netIdRetry == false)
			this.finish();
	}

	/**
	 * Fetches the status list for CommSettings.network from Main.serverBaseUrl. The body is joined
	 * with CRLF, stored under jsonuserdef and parsed as a JSON array of objects with name, tla and
	 * position. Any failure is only logged.
	 */
	public static void loadUserDefinitions(final unpwActivity context)  {
		try {
			URL url = new URL(Main.serverBaseUrl + "/api/v1/handsets/" + CommSettings.network + "/states");
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(9000);
			conn.setReadTimeout(9000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			String agg = "";

			while ((line = reader.readLine()) != null) {
				line.contains("error:");
				agg += line;
				agg += "\r\n";
			}

			reader.close();
			// An empty body changes nothing. A non-empty body is saved before parsing, so text
			// that is not a valid array is still stored while the lists keep their old contents.
			if (agg.length() > 0) {
				SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();

				ed.putString("jsonuserdef", agg);
				ed.apply();
				Log.v("BTRX", agg+" json userdef saved...");
				JSONArray jsonarray = new JSONArray(agg);
				// Both lists are cleared only after the array parses; a missing key part way
				// through stops the loop and can leave statusCodes one entry longer than
				// statusLabels.
				Main.statusCodes.clear();
				Main.statusLabels.clear();
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					Main.statusCodes.add(jsonobject.getString("name"));
					Main.statusLabels.add(jsonobject.getString("tla"));
					// Only the first 80 positions are copied into statusCodeValues; names and
					// labels beyond that are still added.
					if (i < 80) { Main.statusCodeValues[i] = jsonobject.getInt("position"); }
				}
			}

			Log.v("BTRX", "userdef-Complete!");

		} catch (Exception e) {
			Log.v("BTRX", "userdef-Exception");
		}
	}

	/**
	 * Back button: sets menuPending, as onBackPressed and onDestroy do, and closes without saving
	 * anything.
	 */
	public void Back(View view){
		Main.menuPending=true;
		this.finish();
	}

	/**
	 * Shows a long custom toast with the title and description on separate lines, centred
	 * vertically and shifted 100 pixels down.
	 */
	public final void showToast(String toastTitle, String toastDescription){
		final boolean QQT = Main.isActive;
		LayoutInflater toastInflater = getLayoutInflater();
		View toastlayout = toastInflater.inflate(R.layout.customtoast,
				(ViewGroup)findViewById(R.id.custom_toast_lay));
		TextView txtTtl = (TextView) toastlayout.findViewById(R.id.txtvw);
		txtTtl.setText(toastTitle+":\r\n"+ toastDescription+"\r\n");
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastlayout);
		toast.show();
	}

	public void scanBar111(View v) {
		return;
	}

	public void scanqr(View v) {
		// Android 4.3 (API 18) and older are refused with an error toast instead of starting the
		// scanner.
		if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			showToast("Error","Android version too low");
			return;
		}
		// The builder supplies the launching activity, the capture activity class (CaptureActivity
		// when unset) and the request code passed to startActivityForResult.
		BarcodeScanBuilder scanBuilder = new BarcodeScanBuilder(this);
		HashMap moreExtras = scanBuilder.moreExtras;
		moreExtras.put("PROMPT_MESSAGE", "Scan a barcode or QR Code");
		moreExtras.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
		moreExtras.put("TIMEOUT", 20000L);
		if (scanBuilder.captureActivity == null) {
			scanBuilder.captureActivity = CaptureActivity.class;
		}
		Activity scanActivity = scanBuilder.activity;
		Intent intent = new Intent(scanActivity, scanBuilder.captureActivity);
		intent.setAction("com.google.zxing.client.android.SCAN");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// Each extra is put into the Intent as the type it holds. Integers, longs, booleans,
		// doubles and floats go in as Serializable, a Bundle as a Bundle, and anything else as its
		// toString text, so TIMEOUT is sent as a Long of 20000 ms.
		for (Map.Entry entry : (Set<Map.Entry>) moreExtras.entrySet()) {
			String key = (String) entry.getKey();
			Object value = entry.getValue();
			Serializable serializable;
			if (value instanceof Integer) {
				serializable = (Integer) value;
			} else if (value instanceof Long) {
				serializable = (Long) value;
			} else if (value instanceof Boolean) {
				serializable = (Boolean) value;
			} else if (value instanceof Double) {
				serializable = (Double) value;
			} else if (value instanceof Float) {
				serializable = (Float) value;
			} else if (value instanceof Bundle) {
				intent.putExtra(key, (Bundle) value);
				continue;
			} else {
				intent.putExtra(key, value.toString());
				continue;
			}
			intent.putExtra(key, serializable);
		}
		scanActivity.startActivityForResult(intent, scanBuilder.requestCode);
	}

	/**
	 * Keypad delete: removes the last character and does nothing on an empty field.
	 */
	public void chdel(View v) {
		String text2 = netIdField.getText().toString();
		if (netIdField.getText().length() > 0 ) netIdField.setText(text2.subSequence(0, netIdField.getText().length() - 1));

	}
	/**
	 * Keypad keys each append one character; done1 strips any non-alphanumeric text anyway.
	 */
	public void che(View v) {
		netIdField.append("e");
	}
	public void chg(View v) {
		netIdField.append("g");
	}
	public void chd(View v) {
		netIdField.append("d");
	}
	public void chf(View v) {
		netIdField.append("f");
	}
	public void chc(View v) {
		netIdField.append("c");
	}
	public void chb(View v) {
		netIdField.append("b");
	}
	public void cha(View v) {
		netIdField.append("a");
	}

	public void ch1(View v) {
		netIdField.append("1");
	}
	public void ch2(View v) {
		netIdField.append("2");
	}
	public void ch3(View v) {
		netIdField.append("3");
	}
	public void ch4(View v) {
		netIdField.append("4");
	}
	public void ch5(View v) {
		netIdField.append("5");
	}
	public void ch6(View v) {
		netIdField.append("6");
	}
	public void ch7(View v) {
		netIdField.append("7");
	}
	public void ch8(View v) {
		netIdField.append("8");
	}
	public void ch9(View v) {
		netIdField.append("9");
	}
	public void ch0(View v) {
		netIdField.append("0");
	}

	/**
	 * Handles the scan result. Null contents means the scan was cancelled; otherwise the text is
	 * toasted and then tried as an emergency contact, a location check-in and finally a net id, in
	 * that order.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BarcodeScanResult scanResult = BarcodeScanBuilder.parseActivityResult(requestCode, resultCode, data);
		if (scanResult != null) {
			String result = scanResult.contents;
			if (result==null) {
				showToast("QR ERROR", "CANCELLED!!");

				return;
			}
			Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT).show();
			if (result.contains("Emergency Contact")) {
				// The text after "Emergency Contact" plus CRLF is saved as smsno, so "Emergency
				// Contact\r\n12345" stores "12345"; with nothing after the line break, nothing is
				// saved.
				if (result.split("Emergency Contact\r\n").length < 2) return;
				String aNumber = result.split("Emergency Contact\r\n")[1];
				SharedPreferences settings0 = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
				SharedPreferences.Editor editor0 = settings0.edit();
				editor0.putString("smsno", aNumber);
				editor0.apply();
				return;
			}

			if (result.contains("Location CheckIn")) {
				// A check-in is sent at once only when ServerConnector.connectState is 0, and is
				// kept in Main.pendingMessage in either case, with a leading space and CRLF.
				if (ServerConnector.connectState==0) {
					ServerConnector.sendMessage((result.concat("\r\n")));
				}
				Main.pendingMessage = (" "+result+"\r\n");

				return;
			}

			// Any other code of 6 to 12 characters is taken as a net id and submitted. A
			// 12-character code fills the field, but done1 starts a lookup only below 12
			// characters.
			if (( result.length() > 5) && (result.length() < 13)) {
				netIdField.setText(result);
				done1(this.getCurrentFocus());
			}

			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onBackPressed() {
		Main.menuPending = true;
		this.finish();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		Main.menuPending=true;
		// Every destroy of this activity sets menuPending and puts ServerConnector.connectState to
		// 6.
		ServerConnector.connectState = 6;
	}


}
