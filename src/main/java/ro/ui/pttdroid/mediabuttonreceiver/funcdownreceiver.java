/*
 * Handles the function key. While the app is disabled it only queues a scan when deferred scans
 * are allowed. With Broadnet enabled it either clears a pending resume saved under issiresume1 and
 * requests that channel, or toggles talkgroup scan, saving the channel index under scanresume1 on
 * entry and requesting it again on exit.
 */
package ro.ui.pttdroid.mediabuttonreceiver;

import aacnet.eu.Broadnet.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import util.Helpers;

import ro.ui.pttdroid.Broadnet;
import ro.ui.pttdroid.Main;

import app.bluetooth.rx.ServerConnector;

public class funcdownreceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (Main.appDisabled) 
		{
			if (Main.allowDeferredScan) Main.scanRequested = true;
		}
		else if (Broadnet.enabled)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);	
			int resumeIndex = prefs.getInt("issiresume1", 99);
			// 99 means no pending resume; writing it back first makes the next press toggle scan
			// instead.
			if (resumeIndex != 99)	//clear pending ISSI resume
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("issiresume1", 99);
				editor.apply();
				Main.p2pCallTicks = 0;
				// Index 26 resends the area command; below 90 the index plus one is requested,
				// e.g. stored 3 requests channel 4; anything else falls back to 1.
				if (resumeIndex == 26) ServerConnector.sendMessage(".area *sbcp@\r\n");
				else 
				if (resumeIndex<90) Main.channelRequest = resumeIndex+1;
				else Main.channelRequest = 1;
				
			}//if !=99
			else	//toggle talkgroup scan
			{
				// The error tone and errorCount reset happen on every scan toggle, in either
				// direction.
				Main.soundPlayer.play(R.raw.error);
				Main.errorCount = 0;
				
				// Three-way toggle: idle with scanIndex above 0 turns scan off, idle otherwise
				// starts it, and scanOn stops it.
				if ((Main.scanOn == false) && (Main.scanIndex>0))
				{
					Main.scanIndex = -1;
					Helpers.showToast(Main.appContext, "SCAN TALKGROUPS OFF", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
					if (Main.scanStatusEnabled) Main.scanStatus = "Scan off";
					Main.scanButton.setBackgroundResource(R.drawable.mybutton);
				}
				else
				if (Main.scanOn == false)	
				{
					Main.scanOn = true;
					Helpers.showToast(Main.appContext, "SCAN TALKGROUPS ACTIVE", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
					if (Main.scanStatusEnabled) Main.scanStatus = "Scan active";
					Main.scanButton.setBackgroundResource(R.drawable.mystatus2);
				    // Each later match overwrites channelIndex, so the last matching test wins; an
				    // area contained in both channel2Name and channel5Name ends at 4.
				    Main.channelIndex = 0;
					if (Main.talkgroup.contains(Main.currentArea)) Main.channelIndex = 0;
					if (Main.channel2Name.contains(Main.currentArea)) Main.channelIndex = 1;
					if (Main.channel3Name.contains(Main.currentArea)) Main.channelIndex = 2;
					if (Main.channel4Name.contains(Main.currentArea)) Main.channelIndex = 3;
					if (Main.channel5Name.contains(Main.currentArea)) Main.channelIndex = 4;
					if (Main.channel6Name.contains(Main.currentArea)) Main.channelIndex = 5;
					if (Main.channel7Name.contains(Main.currentArea)) Main.channelIndex = 6;
					if (Main.channel8Name.contains(Main.currentArea)) Main.channelIndex = 7;
					if (Main.channel9Name.contains(Main.currentArea)) Main.channelIndex = 8;
					if (Main.channel10Name.contains(Main.currentArea)) Main.channelIndex = 9;
					if (Main.channel11Name.contains(Main.currentArea)) Main.channelIndex = 10;
					if (Main.channel12Name.contains(Main.currentArea)) Main.channelIndex = 11;
					if (Main.currentArea.equalsIgnoreCase("Ukemgdisp")) Main.channelIndex = 19;
					
					if (Main.currentArea.equalsIgnoreCase("Ukemg1")) Main.channelIndex = 20;
					if (Main.currentArea.equalsIgnoreCase("Ukemg2")) Main.channelIndex = 21;
					if (Main.currentArea.equalsIgnoreCase("Ukemgecho")) Main.channelIndex = 22;
					// Checked last, so an area containing "p@" but no "*" overrides every earlier
					// match with 26.
					if (Main.currentArea.contains("p@") && !Main.currentArea.contains("*")) Main.channelIndex = 26;
					// Saved before the scan command is sent so the off branch can return to this
					// channel.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("scanresume1", Main.channelIndex);
					editor.apply();
					 ServerConnector.sendMessage(".area *sbcp@\r\n");
				}
				else
				{
					Helpers.showToast(Main.appContext, "SCAN TALKGROUPS OFF", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
					if (Main.scanStatusEnabled) Main.scanStatus = "Scan off";
					Main.scanButton.setBackgroundResource(R.drawable.mybutton);
					Main.scanIndex = -1;
					Main.scanOn = false;
					// The 99 default applies when nothing was saved and falls back to channel 1; a
					// saved 4 requests channel 5.
					int resumeIndexScan = prefs.getInt("scanresume1", 99);
					 if (resumeIndexScan<90) Main.channelRequest = resumeIndexScan+1;
					 else Main.channelRequest = 1;
				}

			}
		}
			
		if (isOrderedBroadcast())
		{
			setResultCode(android.app.Activity.RESULT_OK); 
			abortBroadcast();
		}
	}
}
