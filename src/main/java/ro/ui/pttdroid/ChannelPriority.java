/*
 * Builds a list screen where the user picks which talkgroups to link, then sends link commands to
 * the server. onCreate fills items with one display text per slot. Slot 0 comes from
 * Main.talkgroup and the rest from Main.channel2Name to Main.channel18Name, each checked against
 * its stored per-slot server, and the command rows are appended after them. Long presses write
 * Main.linkFlags and re-prefix rows with "L>", while clicks on command rows read those flags, send
 * ".addl", ".dell" or ".chel" lines through Helpers.sendLine and report through Main.lockTitle,
 * Main.lockMessage and Main.lockActive. Main.menuPending is cleared while the screen is open and
 * set again when it stops, is destroyed or is backed out of, and a timer closes it 70 seconds
 * after creation.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.bluetooth.rx.ServerConnector;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import util.Helpers;

import ro.ui.pttdroid.settings.CommSettings;

/**
 * Lists 18 talkgroup slots followed by four command rows. Rows 0..17 line up with
 * Main.linkFlags[0..17], and long presses toggle those flags to choose which talkgroups are
 * linked.
 */
public class ChannelPriority extends Activity  {

	
	/**
	 * Wraps the items list itself, as ArrayAdapter does with a List, so edits to items show up
	 * once listView.setAdapter is called with it again.
	 */
	public ArrayAdapter<String> adapter;
	/**
	 * Rebuilt from empty on each [SET LINK] click as the space-separated names of all flagged
	 * slots, and read only inside that click.
	 */
	public String  linkCommand = "" ;

	/**
	 * Backing list for the adapter. Indexes 0..17 hold the slot texts ("NA" or the shown name,
	 * possibly prefixed "L>") and 18..21 hold [SET LINK], [UNSET LINK], [CHECK LINK] and [EXIT] in
	 * that order. Positions matter because the long-press handler uses the row position as the
	 * Main.linkFlags index.
	 */
	public final ArrayList<String> items = new ArrayList<String>();

	public ListView listView;
	
	private ArrayList<String> planets = new ArrayList<String>();

	
	/**
	 * Scratch copy of the row text being re-prefixed, read only right after it is assigned in the
	 * two prefix loops.
	 */
	public String currentItem = "";
	
	/**
	 * Raises Main.menuPending on every way out, including finish() from the close timer or the
	 * [EXIT] row, since those end here too.
	 */
	@Override
	public final void onDestroy() {
		
		Main.menuPending = true;
		super.onDestroy();
	}
	
	/**
	 * Finishing in onStop means the screen never survives being hidden. Reopening runs onCreate
	 * again, which rebuilds items and resets every flag from Main.currentArea, so toggles not sent
	 * with [SET LINK] are lost.
	 */
	@Override
	public final void onStop() {		
		
		
		Main.menuPending = true;
		finish();
		
		super.onStop();
	}
	
	/**
	 * The order of steps matters here: the marking loop edits items after the adapter wraps them
	 * but before setAdapter draws them, and the close timer is started last.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
   
        // Cleared while the list is up; onStop, onDestroy, onBackPressed and Back all set it back
        // to true.
        Main.menuPending = false;
        
        // Portrait is locked only when CommSettings.orientation is true; otherwise the orientation
        // is left as it is.
        if (CommSettings.orientation)
		{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
        this.setContentView(R.layout.info);
     
        listView = (ListView)findViewById(R.id.listView1);
        
        // The default preferences of Main.appContext are read here rather than ones tied to this
        // activity, so the per-slot server values are the ones stored there by the app.
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        
        // Each slot is shown only if its name is longer than 2 chars and its stored server ("pa1s"
        // to "pa18s") equals Main.serverName. Otherwise the row reads "NA" and cannot be toggled.
        String server1 = String.valueOf(sPrefs.getString("pa1s", ""));
        // Example: a Main.talkgroup of "AB" (2 chars) gives "NA" even when its server matches,
        // while "ABC" with a matching server shows "ABC".
        if ((Main.talkgroup.length() > 2) && server1.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.talkgroup.contains("@"))
	    	{

				// Pre-set so that a split that throws still leaves a value for items.add below.
				shownName = "";
			       try{
			       // Only the part before the first "@" is shown, e.g. "abc@host" shows "abc". A
			       // name made only of "@" splits to an empty array, so the catch leaves shownName as "".
			       String[] parts = Main.talkgroup.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.talkgroup;
        	
        	
            items.add(shownName);
		}
	    else  
	    {
		   	   
		    items.add("NA");
	    }
        
        // The same test and "@" trimming repeat for slots 2..18. Each block reads its own "paNs"
        // key and Main.channelNName and adds exactly one row, so row N-1 pairs with
        // Main.linkFlags[N-1].
        String server2 = String.valueOf(sPrefs.getString("pa2s", ""));
        if ((Main.channel2Name.length() > 2) && server2.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel2Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel2Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel2Name;
        	
        	
            items.add(shownName);
		}
	    else  {
	    	
            items.add("NA");
	    }
        
        String server3 = String.valueOf(sPrefs.getString("pa3s", ""));
        if ((Main.channel3Name.length() > 2) && server3.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel3Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel3Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel3Name;
        	
        	
            items.add(shownName);
		}
	    else  {
	    	
            items.add("NA");
	    }

        String server4 = String.valueOf(sPrefs.getString("pa4s", ""));
        if ((Main.channel4Name.length() > 2) && server4.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel4Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel4Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel4Name;
        	
        	
            items.add(shownName);
		}
	    else  {
	    	
            items.add("NA");
	    }
        
        String server5 = String.valueOf(sPrefs.getString("pa5s", ""));
        if ((Main.channel5Name.length() > 2) && server5.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel5Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel5Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel5Name;
        	
        	
            items.add(shownName);
		}
	    else  {
	    	
            items.add("NA");
	    }
        
        String server6 = String.valueOf(sPrefs.getString("pa6s", ""));
        if ((Main.channel6Name.length() > 2) && server6.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
        	 if (Main.channel6Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel6Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel6Name;
        	
        	
            items.add(shownName);
		}
	    else  {
	    	
            items.add("NA");
	    }

        String server7 = String.valueOf(sPrefs.getString("pa7s", ""));
        if ((Main.channel7Name.length() > 2) && server7.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel7Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel7Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel7Name;
        	
        	
            items.add(shownName);
		}
	    else  {
	    	
            items.add("NA");
	    }

        String server8 = String.valueOf(sPrefs.getString("pa8s", ""));
        if ((Main.channel8Name.length() > 2) && server8.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel8Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel8Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel8Name;
        	
        	
            items.add(shownName);
		}
	    else  {
	    	
            items.add("NA");
	    }

        String server9 = String.valueOf(sPrefs.getString("pa9s", ""));
        if ((Main.channel9Name.length() > 2) && server9.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel9Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel9Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel9Name;
        	
        	
            items.add(shownName);
		}
	    else  {
	    	
            items.add("NA");
	    }

        String server10 = String.valueOf(sPrefs.getString("pa10s", ""));
        if ((Main.channel10Name.length() > 2) && server10.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel10Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel10Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel10Name;
        	
        	
            items.add(shownName);
		}
	    else  {
	    	
            items.add("NA");
	    }


        String server11 = String.valueOf(sPrefs.getString("pa11s", ""));
        if ((Main.channel11Name.length() > 2) && server11.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel11Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel11Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel11Name;
        	
        	
            items.add(shownName);
		}
	    else  {
	    	
            items.add("NA");
	    }

	    
        String server12 = String.valueOf(sPrefs.getString("pa12s", ""));
        if ((Main.channel12Name.length() > 2) && server12.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel12Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel12Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel12Name;
	    	
	    	
        	
            items.add(shownName);
		}
	    else  {
	    	
            items.add("NA");
	    }
	    
        String server13 = String.valueOf(sPrefs.getString("pa13s", ""));
        if ((Main.channel13Name.length() > 2) && server13.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel13Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel13Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel13Name;
        	
        	
            items.add(shownName);
		}
	    else  {
	    	
            items.add("NA");
	    }
	    

        String server14 = String.valueOf(sPrefs.getString("pa14s", ""));
        if ((Main.channel14Name.length() > 2) && server14.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel14Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel14Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel14Name;
        	
        	
            items.add(shownName);
		}
	    else  {
	    	
            items.add("NA");
	    }	    

        String server15 = String.valueOf(sPrefs.getString("pa15s", ""));
        if ((Main.channel15Name.length() > 2) && server15.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel15Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel15Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel15Name;
        	
        	
            items.add(shownName);
		}
	    else  
	    {
	    	
            items.add("NA");
	    }	    

        String server16 = String.valueOf(sPrefs.getString("pa16s", ""));
        if ((Main.channel16Name.length() > 2) && server16.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel16Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel16Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel16Name;
        	
        	
            items.add(shownName);
		}
	    else  
	    {
	    	
            items.add("NA");
	    }	    
	    

        String server17 = String.valueOf(sPrefs.getString("pa17s", ""));
        if ((Main.channel17Name.length() > 2) && server17.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel17Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel17Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel17Name;
        	
        	
            items.add(shownName);
		}
	    else  
	    {
	    	
            items.add("NA");
	    }	    

        String server18 = String.valueOf(sPrefs.getString("pa18s", ""));
        if ((Main.channel18Name.length() > 2) && server18.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String shownName;
			
			if (Main.channel18Name.contains("@"))
	    	{

				shownName = "";
			       try{
			       String[] parts = Main.channel18Name.split("@");
			       shownName = parts[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else shownName = Main.channel18Name;
        	
        	
            items.add(shownName);
		}
	    else  
	    {
	    	
            items.add("NA");
	    }
	    
	    
	    // The four command rows follow the 18 slots and sit at positions 18..21. The long-press
	    // handler relies on this to ignore positions above 18.
	    items.add("[SET LINK]");
	    items.add("[UNSET LINK]");
	    items.add("[CHECK LINK]");
	    items.add("[EXIT]");
	    
        
        
	     // Created before the marking loop edits items, but nothing is drawn until setAdapter
	     // below, so the "L>" marks appear on first display.
	     this.adapter = new ArrayAdapter<String>(this , R.layout.list_layout, R.id.list_content,  items);
	     
        // Short clicks go to itemClickListener, which acts only on rows whose text contains one of
        // the four command labels.
        listView.setOnItemClickListener(itemClickListener);
        
        // Lets the long-press listener set below receive events for the rows.
        listView.setLongClickable(true);

        // mark the linked talkgroups with an "L>" prefix
        for (int k = 0; k < 18; k++)
		{
        	try
        	{
			// contains is a substring test, so with Main.currentArea "TG1" both a "TG1" row and a
			// "TG10" row are marked and flagged.
			if (items.get(k).contains(Main.currentArea))
			{
				Main.linkFlags[k] = true;
				currentItem = items.get(k);
				// Any existing "L>" is stripped before one is added, so the row never reads
				// "L>L>name". replaceAll treats "L>" as a regex, but it has no special characters.
				items.set(k, "L>" + currentItem.replaceAll("L>", ""));
			}

			else
			{
				// Non-matching slots have their flag cleared here, so flags left in Main from an
				// earlier visit do not carry over.
				Main.linkFlags[k] = false;
				currentItem = items.get(k);
				items.set(k, currentItem.replaceAll("L>", ""));
			}
			
			
        	}catch(Exception e){break;}
			
			
			
		} 
        
        
        // Drawn only after the marking loop above has edited items, so the first view already
        // shows the linked slots.
        listView.setAdapter(adapter);
        
       
        
        
        // A long press toggles one slot's flag and redraws the prefixes. Nothing is sent to the
        // server until [SET LINK] is clicked.
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {


			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				
				    // Positions 19..21 ([UNSET LINK], [CHECK LINK], [EXIT]) are ignored here;
				    // position 18 ([SET LINK]) goes on to the checks below.
				    if (position > 18) return true;
				    if (items.get(position).contains(Main.currentArea)) return true; // do not allow unlinking of selected TG
				    // Substring test again: "NA" rows are skipped, and so is any shown name that
				    // contains the capital letters "NA".
				    if (items.get(position).contains("NA")) return true;
					
                    // A slot that is already flagged is simply cleared; the exclusion list below
                    // applies only when a flag is being set.
                    if (Main.linkFlags[position])
			        {	   
			            Main.linkFlags[position] = false;

			         
			   
			        }
                    
									
                    else if ((position < 19) && !items.get(position).contains("Ukemgdisp") && !items.get(position).contains("Ukemg1")
	    						    	 && !items.get(position).contains("Ukemg2") && !items.get(position).contains("Ukemgecho") && !items.get(position).contains("EchoTest"))
					{
							// Reached only when the row text contains none of the five names
							// tested above. A row that contains one of them gets the ERROR toast
							// instead, and its flag stays false.
							Main.linkFlags[position] = true;
							
							
							String linkedNames = "";
							if (Main.linkFlags[0])
							{	   
								
								linkedNames = linkedNames + Main.talkgroup+ " ";
				   
							}
							
							if (Main.linkFlags[1]) linkedNames = linkedNames + Main.channel2Name+ " ";
							if (Main.linkFlags[2]) linkedNames = linkedNames + Main.channel3Name+ " ";
							if (Main.linkFlags[3]) linkedNames = linkedNames + Main.channel4Name+ " ";
							if (Main.linkFlags[4]) linkedNames = linkedNames + Main.channel5Name+ " ";
							if (Main.linkFlags[5]) linkedNames = linkedNames + Main.channel6Name+ " ";
							if (Main.linkFlags[6]) linkedNames = linkedNames + Main.channel7Name+ " ";	
							if (Main.linkFlags[7]) linkedNames = linkedNames + Main.channel8Name+ " ";
							if (Main.linkFlags[8]) linkedNames = linkedNames + Main.channel9Name+ " ";
							if (Main.linkFlags[9]) linkedNames = linkedNames + Main.channel10Name+ " ";								    	    	 
							if (Main.linkFlags[10]) linkedNames = linkedNames + Main.channel11Name+ " ";
							if (Main.linkFlags[11]) linkedNames = linkedNames + Main.channel12Name+ " ";
							if (Main.linkFlags[12]) linkedNames = linkedNames + Main.channel13Name+ " ";
							if (Main.linkFlags[13]) linkedNames = linkedNames + Main.channel14Name+ " ";
							if (Main.linkFlags[14]) linkedNames = linkedNames + Main.channel15Name+ " ";
							if (Main.linkFlags[15]) linkedNames = linkedNames + Main.channel16Name+ " ";
							if (Main.linkFlags[16]) linkedNames = linkedNames + Main.channel17Name+ " ";
							if (Main.linkFlags[17]) linkedNames = linkedNames + Main.channel18Name+ " ";
                            	
					    	}
							 else 
								    {
								   // The redraw below still runs after the toast, leaving that
								   // row's prefix as it was.
								   Helpers.showToast(Main.appContext, "ERROR", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
								    }
			        
							// Redraws every "L>" prefix from the flags so the list matches
							// Main.linkFlags after the toggle.
							for (int k = 0; k < 18; k++)
							{
								try
								{
								if (Main.linkFlags[k])
								{
									currentItem = items.get(k).toString();
									items.set(k, "L>" + currentItem.replaceAll("L>", ""));
								}

								else
								{
									
									currentItem = items.get(k).toString();
									items.set(k, currentItem.replaceAll("L>", ""));
								}
								
								
								}catch(Exception e){break;}
								
								
								
							} 
							
							// Setting the same adapter again makes the ListView rebuild its rows
							// from the edited items list.
							listView.setAdapter(adapter);

			        
			         // Returning true, here and in every early return, consumes the long press, so
			         // the short-click listener does not also fire for it.
			         return true;
	         
			}
		});
        
        
        // The TimerTask runs on the Timer's own thread and calls finish() 70000 ms (70 seconds)
        // after onCreate, whether or not the user is still using the list. onStop and onDestroy
        // then raise Main.menuPending.
        Timer closeTimer = new Timer();
		closeTimer.schedule(
				
				new TimerTask(){
					
					@Override
					public void run(){
						
					finish();
						
					}
					
					
		}, 70000);
    }
		    
	    
/**
 * Each of the four label checks is a separate if on the clicked row's text, so a slot row does
 * nothing unless its text happens to contain a label.
 */
public final OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
			
			if (items.get(pos).contains("[SET LINK]"))
			{
				linkCommand = "";
				
				// Names come in slot order from Main's raw fields, not from the shortened row
				// text, so a name like "abc@host" is sent in full. Example: flags 0 and 2 set,
				// with Main.talkgroup "A" and Main.channel3Name "C", give "A C ".
				if (Main.linkFlags[0])
				{	   
					
				linkCommand = linkCommand + Main.talkgroup+ " ";
	   
				}
				
				if (Main.linkFlags[1]) linkCommand = linkCommand + Main.channel2Name + " ";
				if (Main.linkFlags[2]) linkCommand = linkCommand + Main.channel3Name + " ";
				if (Main.linkFlags[3]) linkCommand = linkCommand + Main.channel4Name + " ";
				if (Main.linkFlags[4]) linkCommand = linkCommand + Main.channel5Name + " ";
				if (Main.linkFlags[5]) linkCommand = linkCommand + Main.channel6Name + " ";
				if (Main.linkFlags[6]) linkCommand = linkCommand + Main.channel7Name + " ";	
				if (Main.linkFlags[7]) linkCommand = linkCommand + Main.channel8Name + " ";
				if (Main.linkFlags[8]) linkCommand = linkCommand + Main.channel9Name + " ";
				if (Main.linkFlags[9]) linkCommand = linkCommand + Main.channel10Name + " ";								    	    	 
				if (Main.linkFlags[10]) linkCommand = linkCommand + Main.channel11Name+ " ";
				if (Main.linkFlags[11]) linkCommand = linkCommand + Main.channel12Name+ " ";
				if (Main.linkFlags[12]) linkCommand = linkCommand + Main.channel13Name+ " ";
				if (Main.linkFlags[13]) linkCommand = linkCommand + Main.channel14Name+ " ";
				if (Main.linkFlags[14]) linkCommand = linkCommand + Main.channel15Name+ " ";
				if (Main.linkFlags[15]) linkCommand = linkCommand + Main.channel16Name+ " ";
				if (Main.linkFlags[16]) linkCommand = linkCommand + Main.channel17Name+ " ";
				if (Main.linkFlags[17]) linkCommand = linkCommand + Main.channel18Name+ " ";
				
				String linkMessage;
				
				// Matches when linkCommand is exactly Main.currentArea followed by one space, as
				// after opening the screen without toggling, and then nothing is sent. An empty
				// linkCommand does not match and goes to the send branch.
				if (linkCommand.contentEquals(Main.currentArea + " "))
				{
					linkMessage = "NO LINK TO SET - HOLD DOWN TG's";
					
					Main.lockTitle = "LINKING";
				}
				
				else
				{
					// Only when ServerConnector.connectState is 0 is the ".addl" line, ending in
					// CR LF, handed to Helpers.sendLine. Any other state reports the link as not saved.
					if (ServerConnector.connectState == 0)
					{
					
						Helpers.sendLine(new StringBuilder(".addl "), linkCommand, "\r\n");
					linkMessage = "SAVED!";
					
					Main.lockTitle = "TG LINKING";
					}
					
					
					else 
					{
						linkMessage = "TG LINK NOT SAVED... RETRY";
						Main.lockTitle = "TG LINKING ERROR";
					}
				}
				
				// Each branch above only fills Main's lock fields; this screen shows no message of
				// its own and stays open.
				Main.lockMessage = linkMessage;
				Main.lockActive = true;
			}
			
if (items.get(pos).contains("[UNSET LINK]"))
{

				String linkMessage;
				
				if (ServerConnector.connectState == 0)
				{
					// Unlinking names only Main.currentArea, not the flagged slots, and leaves
					// Main.linkFlags and the "L>" marks unchanged.
					Helpers.sendLine(new StringBuilder(".dell "), Main.currentArea, "\r\n");
					
					linkMessage = "TG LINK CLEARED!!";
					
					Main.lockTitle = "TG LINKING";
				}
				
				else 
				{
					linkMessage = "Data error - retry";
					Main.lockTitle = "TG LINKING";
				}
				
				Main.lockMessage = linkMessage;
				Main.lockActive = true;
			}

if (items.get(pos).contains("[CHECK LINK]"))
{

				String linkMessage;
				
				// On success nothing here changes and no lock message is set; only the failure
				// path raises Main.lockActive.
				if (ServerConnector.connectState == 0)
				{
					Helpers.sendLine(new StringBuilder(".chel "), Main.currentArea, "\r\n");
					
				}
				
				else 
				{
					linkMessage = "Data error - retry";
					Main.lockTitle = "TG LINKING";
					Main.lockMessage = linkMessage;
					Main.lockActive = true;
				}
				
			}
			
			
			// finish() leads on to onStop and onDestroy, which raise Main.menuPending.
			if (items.get(pos).contains("[EXIT]"))
			{
				
			
				
				finish();
				
				
				
			}
			
			
		}
    	};
		
		
    	
    	/**
    	 * Does the same as onBackPressed: raises Main.menuPending, then finishes.
    	 */
    	public void Back(View view) {
    		
    		Main.menuPending = true;
    		finish();
    		
    	}
    	
    	/**
    	 * Does not call super.onBackPressed(); finish() alone closes the screen after
    	 * Main.menuPending is raised.
    	 */
    	@Override
        public final void onBackPressed() {
    		
    		Main.menuPending = true;
    		finish();
    		
    		}
    	
	}
