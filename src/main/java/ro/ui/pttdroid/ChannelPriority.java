package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.bluetooth.rx.ServerConnector;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import util.Helpers;

import prefs.PrefsProvider;

import ro.ui.pttdroid.settings.CommSettings;

/**
 * Lists 18 talkgroup slots followed by four command rows. Rows 0..17 line up with
 * Main.zeroFlagsB[0..17], and long presses toggle those flags to choose which talkgroups are
 * linked.
 */
public class ChannelPriority extends Activity  {

	
	public ArrayAdapter<String> adapter;
	public String  linkCommand = "" ;

	public final ArrayList<String> items = new ArrayList<String>();

	public ListView listView;
	
	private ArrayList<String> planets = new ArrayList<String>();

	
	public String currentItem = "";
	
	@Override
	public final void onDestroy() {
		
		Main.menuPending = true;
		super.onDestroy();
	}
	
	@Override
	public final void onStop() {		
		
		
		Main.menuPending = true;
		// Leaving the screen always closes it, so the next open rebuilds the rows and flags from
		// scratch.
		finish();
		
		super.onStop();
	}
	
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
   
        // Stays false while this screen is open. Stop, destroy, back press and Back set it true
        // again.
        Main.menuPending = false;
        
        if (CommSettings.orientation)
		{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
        this.setContentView(R.layout.info);
     
        listView = (ListView)findViewById(R.id.listView1);
        
        SharedPreferences sPrefs = PrefsProvider.get(Main.appContext);
        
        // Each slot is shown only if its name is longer than 2 chars and its stored server ("pa1s"
        // to "pa18s") equals Main.serverName. Otherwise the row reads "NA" and cannot be toggled.
        String pass1 = String.valueOf(sPrefs.getString("pa1s", ""));
        if ((Main.talkgroup.length() > 2) && pass1.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.talkgroup.contains("@"))
	    	{

				p3 = "";
			       try{
			       // Only the part before the first "@" is shown, e.g. "abc@host" shows "abc". A
			       // name made only of "@" splits to an empty array, so the catch leaves p3 as "".
			       String[] parts11 = Main.talkgroup.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.talkgroup;
        	
        	
            items.add(p3);
		}
	    else  
	    {
		   	   
		    items.add("NA");
	    }
        
        String pass2 = String.valueOf(sPrefs.getString("pa2s", ""));
        if ((Main.channel2Name.length() > 2) && pass2.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.channel2Name.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.channel2Name.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.channel2Name;
        	
        	
            items.add(p3);
		}
	    else  {
	    	
            items.add("NA");
	    }
        
        String pass3 = String.valueOf(sPrefs.getString("pa3s", ""));
        if ((Main.channel3Name.length() > 2) && pass3.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.channel3Name.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.channel3Name.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.channel3Name;
        	
        	
            items.add(p3);
		}
	    else  {
	    	
            items.add("NA");
	    }

        String pass4 = String.valueOf(sPrefs.getString("pa4s", ""));
        if ((Main.channel4Name.length() > 2) && pass4.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.channel4Name.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.channel4Name.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.channel4Name;
        	
        	
            items.add(p3);
		}
	    else  {
	    	
            items.add("NA");
	    }
        
        String pass5 = String.valueOf(sPrefs.getString("pa5s", ""));
        if ((Main.channel5Name.length() > 2) && pass5.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.channel5Name.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.channel5Name.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.channel5Name;
        	
        	
            items.add(p3);
		}
	    else  {
	    	
            items.add("NA");
	    }
        
        String pass6 = String.valueOf(sPrefs.getString("pa6s", ""));
        if ((Main.channel6Name.length() > 2) && pass6.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
        	 if (Main.channel6Name.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.channel6Name.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.channel6Name;
        	
        	
            items.add(p3);
		}
	    else  {
	    	
            items.add("NA");
	    }

        String pass7 = String.valueOf(sPrefs.getString("pa7s", ""));
        if ((Main.channel7Name.length() > 2) && pass7.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.channel7Name.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.channel7Name.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.channel7Name;
        	
        	
            items.add(p3);
		}
	    else  {
	    	
            items.add("NA");
	    }

        String pass8 = String.valueOf(sPrefs.getString("pa8s", ""));
        if ((Main.channel8Name.length() > 2) && pass8.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.channel8Name.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.channel8Name.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.channel8Name;
        	
        	
            items.add(p3);
		}
	    else  {
	    	
            items.add("NA");
	    }

        String pass9 = String.valueOf(sPrefs.getString("pa9s", ""));
        if ((Main.channel9Name.length() > 2) && pass9.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.channel9Name.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.channel9Name.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.channel9Name;
        	
        	
            items.add(p3);
		}
	    else  {
	    	
            items.add("NA");
	    }

        String pass10 = String.valueOf(sPrefs.getString("pa10s", ""));
        if ((Main.channel10Name.length() > 2) && pass10.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.channel10Name.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.channel10Name.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.channel10Name;
        	
        	
            items.add(p3);
		}
	    else  {
	    	
            items.add("NA");
	    }


        String pass11 = String.valueOf(sPrefs.getString("pa11s", ""));
        if ((Main.scanGroup11.length() > 2) && pass11.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.scanGroup11.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.scanGroup11.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.scanGroup11;
        	
        	
            items.add(p3);
		}
	    else  {
	    	
            items.add("NA");
	    }

	    
        String pass12 = String.valueOf(sPrefs.getString("pa12s", ""));
        if ((Main.scanGroup12.length() > 2) && pass12.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.scanGroup12.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.scanGroup12.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.scanGroup12;
	    	
	    	
        	
            items.add(p3);
		}
	    else  {
	    	
            items.add("NA");
	    }
	    
        String pass13 = String.valueOf(sPrefs.getString("pa13s", ""));
        if ((Main.scanGroup13.length() > 2) && pass13.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.scanGroup13.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.scanGroup13.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.scanGroup13;
        	
        	
            items.add(p3);
		}
	    else  {
	    	
            items.add("NA");
	    }
	    

        String pass14 = String.valueOf(sPrefs.getString("pa14s", ""));
        if ((Main.scanGroup14.length() > 2) && pass14.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.scanGroup14.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.scanGroup14.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.scanGroup14;
        	
        	
            items.add(p3);
		}
	    else  {
	    	
            items.add("NA");
	    }	    

        String pass15 = String.valueOf(sPrefs.getString("pa15s", ""));
        if ((Main.scanGroup15.length() > 2) && pass15.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.scanGroup15.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.scanGroup15.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.scanGroup15;
        	
        	
            items.add(p3);
		}
	    else  
	    {
	    	
            items.add("NA");
	    }	    

        String pass16 = String.valueOf(sPrefs.getString("pa16s", ""));
        if ((Main.scanGroup16.length() > 2) && pass16.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.scanGroup16.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.scanGroup16.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.scanGroup16;
        	
        	
            items.add(p3);
		}
	    else  
	    {
	    	
            items.add("NA");
	    }	    
	    

        String pass17 = String.valueOf(sPrefs.getString("pa17s", ""));
        if ((Main.scanGroup17.length() > 2) && pass17.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.scanGroup17.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.scanGroup17.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.scanGroup17;
        	
        	
            items.add(p3);
		}
	    else  
	    {
	    	
            items.add("NA");
	    }	    

        String pass18 = String.valueOf(sPrefs.getString("pa18s", ""));
        if ((Main.scanGroup18.length() > 2) && pass18.contentEquals(Main.serverName))
		{
        	@SuppressWarnings("unused") String p3;
			
			if (Main.scanGroup18.contains("@"))
	    	{

				p3 = "";
			       try{
			       String[] parts11 = Main.scanGroup18.split("@");
			       p3 = parts11[0]; //Select first part
			      
			       }
			       catch(Exception e){}
			       
		    }
	    					    	     
	    	else p3 = Main.scanGroup18;
        	
        	
            items.add(p3);
		}
	    else  
	    {
	    	
            items.add("NA");
	    }
	    
	    
	    // These rows always land at positions 18..21 because exactly one entry is added for each
	    // of the 18 slots above.
	    items.add("[SET LINK]");
	    items.add("[UNSET LINK]");
	    items.add("[CHECK LINK]");
	    items.add("[EXIT]");
	    
        
        
	     // The adapter is built over items itself, so later items.set calls show up once the list
	     // view is given the adapter again.
	     this.adapter = new ArrayAdapter<String>(this , R.layout.list_layout, R.id.list_content,  items);
	     
        listView.setOnItemClickListener(itemClickListener);
        
        listView.setLongClickable(true);

        // mark the linked talkgroups with an "L>" prefix
        for (int k = 0; k < 18; k++)
		{
        	try
        	{
			if (items.get(k).contains(Main.currentArea))
			{
				Main.zeroFlagsB[k] = true;
				currentItem = items.get(k);
				// replaceAll strips every existing "L>" before one is added, so the prefix never
				// doubles.
				items.set(k, "L>" + currentItem.replaceAll("L>", ""));
			}

			else
			{
				Main.zeroFlagsB[k] = false;
				currentItem = items.get(k);
				items.set(k, currentItem.replaceAll("L>", ""));
			}
			
			
        	}catch(Exception e){break;}
			
			
			
		} 
        
        
        listView.setAdapter(adapter);
        
       
        
        
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {


			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				
				    // Long presses on rows past index 18 are ignored.
				    if (arg2 > 18) return true;
				    // The current area's row always stays linked.
				    if (items.get(arg2).contains(Main.currentArea)) return true; // do not allow unlinking of selected TG
				    // Any row whose text contains "NA" is skipped, and that includes a real name
				    // holding those letters.
				    if (items.get(arg2).contains("NA")) return true;
					
                    // A flagged row is simply unflagged. An unflagged row is flagged only if its
                    // text contains none of the five names listed below.
                    if (Main.zeroFlagsB[arg2])
			        {	   
			            Main.zeroFlagsB[arg2] = false;

			         
			   
			        }
                    
									
                    else if ((arg2 < 19) && !items.get(arg2).contains("Ukemgdisp") && !items.get(arg2).contains("Ukemg1")
	    						    	 && !items.get(arg2).contains("Ukemg2") && !items.get(arg2).contains("Ukemgecho") && !items.get(arg2).contains("EchoTest"))
					{
							Main.zeroFlagsB[arg2] = true;
							
							
							String linksel = "";
							if (Main.zeroFlagsB[0])
							{	   
								
								linksel = linksel + Main.talkgroup+ " ";
				   
							}
							
							if (Main.zeroFlagsB[1]) linksel = linksel + Main.channel2Name+ " ";
							if (Main.zeroFlagsB[2]) linksel = linksel + Main.channel3Name+ " ";
							if (Main.zeroFlagsB[3]) linksel = linksel + Main.channel4Name+ " ";
							if (Main.zeroFlagsB[4]) linksel = linksel + Main.channel5Name+ " ";
							if (Main.zeroFlagsB[5]) linksel = linksel + Main.channel6Name+ " ";
							if (Main.zeroFlagsB[6]) linksel = linksel + Main.channel7Name+ " ";	
							if (Main.zeroFlagsB[7]) linksel = linksel + Main.channel8Name+ " ";
							if (Main.zeroFlagsB[8]) linksel = linksel + Main.channel9Name+ " ";
							if (Main.zeroFlagsB[9]) linksel = linksel + Main.channel10Name+ " ";								    	    	 
							if (Main.zeroFlagsB[10]) linksel = linksel + Main.scanGroup11+ " ";
							if (Main.zeroFlagsB[11]) linksel = linksel + Main.scanGroup12+ " ";
							if (Main.zeroFlagsB[12]) linksel = linksel + Main.scanGroup13+ " ";
							if (Main.zeroFlagsB[13]) linksel = linksel + Main.scanGroup14+ " ";
							if (Main.zeroFlagsB[14]) linksel = linksel + Main.scanGroup15+ " ";
							if (Main.zeroFlagsB[15]) linksel = linksel + Main.scanGroup16+ " ";
							if (Main.zeroFlagsB[16]) linksel = linksel + Main.scanGroup17+ " ";
							if (Main.zeroFlagsB[17]) linksel = linksel + Main.scanGroup18+ " ";
                            	
					    	}
							 else 
								    {
								   // Reached when the pressed row names one of the excluded
								   // groups; its flag stays false.
								   Helpers.showToast(Main.appContext, "ERROR", 1, 17, 0, 0);
								    }
			        
							// Redraws every "L>" prefix from the flags so the list matches
							// Main.zeroFlagsB after the toggle.
							for (int k = 0; k < 18; k++)
							{
								try
								{
								if (Main.zeroFlagsB[k])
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
							
							// Setting the adapter again makes the list show the changed items.
							listView.setAdapter(adapter);

			        
			         return true;
	         
			}
		});
        
        
        // Closes the screen 70000 ms (70 s) after it opens, whether or not the user is still
        // working in it.
        Timer timercheck = new Timer();
		timercheck.schedule(
				
				new TimerTask(){
					
					@Override
					public void run(){
						
					finish();
						
					}
					
					
		}, 70000);
    }
		    
	    
/**
 * Rows are matched by text with contains, and each command is checked in its own if.
 */
public final OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
			
			if (items.get(pos).contains("[SET LINK]"))
			{
				// Lists every flagged slot in slot order, each full name (with any "@" part)
				// followed by a space. With flags 0 and 2 set, talkgroup "A@x" and channel3Name
				// "B", the result is "A@x B ".
				linkCommand = "";
				
				if (Main.zeroFlagsB[0])
				{	   
					
				linkCommand = linkCommand + Main.talkgroup+ " ";
	   
				}
				
				if (Main.zeroFlagsB[1]) linkCommand = linkCommand + Main.channel2Name + " ";
				if (Main.zeroFlagsB[2]) linkCommand = linkCommand + Main.channel3Name + " ";
				if (Main.zeroFlagsB[3]) linkCommand = linkCommand + Main.channel4Name + " ";
				if (Main.zeroFlagsB[4]) linkCommand = linkCommand + Main.channel5Name + " ";
				if (Main.zeroFlagsB[5]) linkCommand = linkCommand + Main.channel6Name + " ";
				if (Main.zeroFlagsB[6]) linkCommand = linkCommand + Main.channel7Name + " ";	
				if (Main.zeroFlagsB[7]) linkCommand = linkCommand + Main.channel8Name + " ";
				if (Main.zeroFlagsB[8]) linkCommand = linkCommand + Main.channel9Name + " ";
				if (Main.zeroFlagsB[9]) linkCommand = linkCommand + Main.channel10Name + " ";								    	    	 
				if (Main.zeroFlagsB[10]) linkCommand = linkCommand + Main.scanGroup11+ " ";
				if (Main.zeroFlagsB[11]) linkCommand = linkCommand + Main.scanGroup12+ " ";
				if (Main.zeroFlagsB[12]) linkCommand = linkCommand + Main.scanGroup13+ " ";
				if (Main.zeroFlagsB[13]) linkCommand = linkCommand + Main.scanGroup14+ " ";
				if (Main.zeroFlagsB[14]) linkCommand = linkCommand + Main.scanGroup15+ " ";
				if (Main.zeroFlagsB[15]) linkCommand = linkCommand + Main.scanGroup16+ " ";
				if (Main.zeroFlagsB[16]) linkCommand = linkCommand + Main.scanGroup17+ " ";
				if (Main.zeroFlagsB[17]) linkCommand = linkCommand + Main.scanGroup18+ " ";
				
				String dispchar;
				
				// If the only flagged name is the current area, nothing new is linked and no
				// command is passed on.
				if (linkCommand.contentEquals(Main.currentArea + " "))
				{
					dispchar = "NO LINK TO SET - HOLD DOWN TG's";
					
					Main.displayLine2 = "LINKING";
				}
				
				else
				{
					// Only when ServerConnector.connectState is 0 is the ".addl" line, ending in
					// CR LF, handed to Helpers.sendLine. Any other state reports the link as not saved.
					if (ServerConnector.connectState == 0)
					{
					
						Helpers.sendLine(new StringBuilder(".addl "), linkCommand, "\r\n");
					dispchar = "SAVED!";
					
					Main.displayLine2 = "TG LINKING";
					}
					
					
					else 
					{
						dispchar = "TG LINK NOT SAVED... RETRY";
						Main.displayLine2 = "TG LINKING ERROR";
					}
				}
				
				// Every SET LINK path sets a message and raises Main.lockActive.
				Main.lockMessage = dispchar;
				Main.lockActive = true;
			}
			
if (items.get(pos).contains("[UNSET LINK]"))
{

				String dispchar;
				
				// The ".dell" line carries only Main.currentArea, not the flagged list.
				if (ServerConnector.connectState == 0)
				{
					Helpers.sendLine(new StringBuilder(".dell "), Main.currentArea, "\r\n");
					
					dispchar = "TG LINK CLEARED!!";
					
					Main.displayLine2 = "TG LINKING";
				}
				
				else 
				{
					dispchar = "Data error - retry";
					Main.displayLine2 = "TG LINKING";
				}
				
				Main.lockMessage = dispchar;
				Main.lockActive = true;
			}

if (items.get(pos).contains("[CHECK LINK]"))
{

				String dispchar;
				
				// On success no message is set here and Main.lockActive is left unchanged; only
				// the failure branch raises it.
				if (ServerConnector.connectState == 0)
				{
					Helpers.sendLine(new StringBuilder(".chel "), Main.currentArea, "\r\n");
					
				}
				
				else 
				{
					dispchar = "Data error - retry";
					Main.displayLine2 = "TG LINKING";
					Main.lockMessage = dispchar;
					Main.lockActive = true;
				}
				
			}
			
			
			if (items.get(pos).contains("[EXIT]"))
			{
				
			
				
				finish();
				
				
				
			}
			
			
		}
    	};
		
		
    	
    	/**
    	 * Has the same effect as the back press: marks the menu pending and closes.
    	 */
    	public void Back(View view) {
    		
    		Main.menuPending = true;
    		finish();
    		
    	}
    	
    	@Override
        public final void onBackPressed() {
    		
    		Main.menuPending = true;
    		finish();
    		
    		}
    	
	}
