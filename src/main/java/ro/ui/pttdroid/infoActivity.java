/*
 * Lists the talkgroup users parsed from Main.userListText, then the sorted online org users, and
 * opens an action dialog when a user row is tapped. onCreate fills list and the suffixes array,
 * which is indexed by list position, so the tap handler can rebuild a name of the form
 * "name@suffix" for the tapped row. The chosen dialog item goes to InfoMenuClickListener along
 * with the tapped position. onCreate clears Main.menuPending, and leaving the activity sets it
 * back to true. The activity also closes itself after 60 seconds.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.InfoMenuClickListener;

public class infoActivity extends Activity {
	
	/**
	 * Lowercases the whole string and then uppercases its first character, so "jOHN" becomes
	 * "John". Null and empty input come back unchanged.
	 */
	public static String capitalize(String str)
	{
	    if(str == null || str.length() == 0) {
	        return str;
	    }
	    String lower = str.toLowerCase();
	    return Character.toUpperCase(lower.charAt(0)) + (lower.length() > 1 ? lower.substring(1) : "");
	}
	
	/**
	 * userCount is the number of talkgroup rows added so far, with the header counted, so it is
	 * also the suffixes slot for the next talkgroup row.
	 */
	public static int userCount,savedIndex;
	private List <String> list = new ArrayList<String>();
	/**
	 * Per list position, holds the text after "@" for a talkgroup user, or "" when there was none.
	 * Slot 0 belongs to the header row and is overwritten with the full selected name on each tap.
	 */
	public final String[] suffixes=new String[200];
	public static TextView titleView;
	public String selectedUser;
	public int selectedPosition;
	
	public void Back(View v)
	{
		finish();
	}
	public Timer closeTimer;
	
	public static ListView userList;
	
	/**
	 * Handles taps on the user list
	 */
	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
	{
	    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) 
	    {
	    	
	    	String userName;
	    	userName=savedIndex+"";
	    	userName=(String) userList.getItemAtPosition(position);
	    	
	    	// Rows longer than 16 characters are ignored. This covers both section headers:
	    	// "TalkGroup users:\r\n" is 18 characters and "\r\nOnline org users:\r\n" is 21.
	    	if(userName.length()>16)return;
	    	
	    	// A suffix of two characters or fewer is not appended, and that includes the "" stored
	    	// for users without "@".
	    	if(suffixes[position]!=null && suffixes[position].length()>2)
	    	{
	    		userName = userName + "@" + suffixes[position].toString();
	    	}

	    	suffixes[0]=userName;
	    	AlertDialog.Builder builder = new AlertDialog.Builder(infoActivity.this);
            builder.setTitle("User "+(suffixes[0])+":");

            final CharSequence[] items;
            
            // During an emergency the "P2P NET" entry is left out, so every item after "P2P" has
            // an index one lower than in the normal list.
            if(!Main.emergencyActive)
            items=new CharSequence[] {"P2P","P2P NET","NAV TO","SEND PRV MSG","LOCATE","PAGE","Summon to  GROUP p2p", "ADD/REM TO MUTE"};
            else
            items=new CharSequence[] {"P2P","NAV TO","SEND PRV MSG","LOCATE","PAGE","Summon to  GROUP p2p", "ADD/REM TO MUTE"};
            
            builder.setItems(items, new InfoMenuClickListener(infoActivity.this,position));
            
            final AlertDialog alert = builder.create();
            alert.show();
	    }
	    
	};
	
	@Override
	public void onBackPressed() {
			Main.menuPending = true;
			// Cancelling the timer stops its pending finish from running after the activity has
			// already been closed by Back.
			closeTimer.cancel();
			finish();
	}
	
	@Override
	public void onDestroy()
	{
		Main.menuPending = true;
		super.onDestroy();
	}
	
	@Override
	public void onStop()
	{
		Main.menuPending = true;
		super.onStop();
	}
	
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		Main.menuPending = false;
		
		if(!Main.bn890Flag && CommSettings.orientation) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.info);
		
		titleView=(TextView) findViewById(R.id.accept);
	
		userList = (ListView) findViewById(R.id.listView1);
		
		list = new ArrayList<String>();
		
		userList.setOnItemClickListener(itemClickListener);
		
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/osbn.ttf");
		
		titleView.setTextSize(24);
		titleView.setTypeface(myTypeface);
		
		// The text is split on CRLF and element 0 is skipped. Each later line becomes one row, and
		// a line containing "@" is split there into a displayed name and a stored suffix.
		String[] elements = Main.userListText.split("\r\n");
		
		userCount=0;
		// The header takes position 0, so the first user lands at position 1, which matches
		// suffixes[1].
		list.add("TalkGroup users:\r\n");userCount++;
		for (int i = 1; i < elements.length; i++)
		{
			if(elements[i].contains("@")){
			
		    String [] result=elements[i].split("@");
		    list.add(capitalize(result[0]));
		    
		    if(suffixes.length>=userCount)
		    	suffixes[userCount]=result[1];
		    
			}
			else
			{
				list.add(capitalize(elements[i]));
				suffixes[userCount]="";
			}
			
	        userCount++;
        
		}
		
		list.add("\r\nOnline org users:\r\n");
		
	    // Sorts the shared Main.onlineUsers list in place before its entries are added as rows.
	    Collections.sort(Main.onlineUsers);
		
	    for(int i=0;i<Main.onlineUsers.size();i++)
		{
			list.add(capitalize(Main.onlineUsers.get(i)));
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.list_layout,R.id.list_content, list);
		// Assign adapter to ListView
		userList.setAdapter(adapter);
		
		// After 60000 ms the timer thread calls finish, unless Back has cancelled the timer first.
		closeTimer=new Timer();
	 	closeTimer.schedule(new TimerTask() {

	 	@Override
	 	public void run() {
	 		finish();
	 	}
	 	}, 60000); //1000=1sec, 60000 = 60secs
		
	}

}
