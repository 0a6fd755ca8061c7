/*
 * Shows the contacts held in Main.contacts as a list and closes itself after 60 s. onCreate splits
 * each line at commas into three parallel lists. Only the name list, shown in the ListView, starts
 * with a "Contacts:" header row. Tapping any other row whose text is 3 to 20 characters long opens
 * a two-item dialog, and a ContactsMenuListener handles the choice, receiving this activity and
 * the row position.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.annotation.SuppressLint;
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
import java.util.Timer;
import java.util.TimerTask;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.ContactsMenuListener;

/**
 * Lists contacts parsed from Main.contacts and closes itself 60 s after creation.
 */
public class Contacts extends Activity {

    /**
     * Static so the click listener can read the tapped item through the class. Each onCreate
     * reassigns it.
     */
    public static ListView listView;
    public static TextView acceptView;
    public static int selectedPosition;

    public String title;

    public int count;

    /**
     * Because of the header at index 0 in contactNames, row position p matches contactNumbers and
     * contactExtras at index p - 1.
     */
    public final ArrayList<String> contactNames = new ArrayList<String>();
    public final ArrayList<String> contactNumbers = new ArrayList<String>();
    public final ArrayList<String> contactExtras = new ArrayList<String>();

    public Timer timer;

    public Contacts() {

    }

    /**
     * Layout click handler. It closes the screen without cancelling the timer or setting
     * Main.menuPending.
     */
    public void Back(@SuppressWarnings("unused") View v) {

        this.finish();
    }

    public void onBackPressed() {

        Main.menuPending = true;
        // Cancelling stops the 60 s timer from calling finish on a screen that is already closed.
        this.timer.cancel();
        this.finish();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Main.menuPending = false;

        if (CommSettings.orientation)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        this.setContentView(R.layout.info);



        acceptView = (TextView) this.findViewById(R.id.accept);
        listView = (ListView) this.findViewById(R.id.listView1);

        listView.setOnItemClickListener(itemClickListener);

        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/osbn.ttf");

        acceptView.setTextSize(24);
        acceptView.setTypeface(tf);

        // Each line is "name,number,extra"; parsing stops at the first malformed line
        try {
            String[] lines = Main.contacts.split("\n");

            contactNames.add("Contacts:\r\n");

            // Any exception, such as a line with fewer than three fields or reading past the last
            // line, ends parsing in the catch. Rows added before the failure are kept.
            for (int i = 0; i < lines.length + 1; i++) {

                String[] fields = lines[i].split(",");


                String contactName = fields[0];

                if (contactName != null && contactName.length() != 0) {
                    // Normalises case. For example, "JOHN SMITH" becomes "John smith", because
                    // only the first character is capitalised.
                    contactName = contactName.toLowerCase();
                    contactName = Character.toUpperCase(contactName.charAt(0)) + (contactName.length() > 1 ? contactName.substring(1) : "");
                }


                contactNames.add(contactName);
                contactNumbers.add(fields[1]);
                contactExtras.add(fields[2]);
            }
        } catch (Exception ignored) {

        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_layout, R.id.list_content, contactNames);
        listView.setAdapter(adapter);

        // The task runs on the Timer's own thread 60 000 ms after creation and closes the screen
        // unless onBackPressed cancelled it first.
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {

            public void run() {

                Contacts.this.finish();
            }
        }, 60000);


    }

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, final int position, long id) {

            String value = (String) Contacts.listView.getItemAtPosition(position);

            // Excludes the header row and any name shorter than 3 or longer than 20 characters.
            // Taps on those rows do nothing.
            if (position != 0 && value.length() <= 20 && value.length() >= 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Contacts.this);
                builder.setTitle("Contact "+ value + ":");
                builder.setItems(new CharSequence[]
                                {"BNN", "CALL PHONE"},
                        new ContactsMenuListener(Contacts.this, position));

                AlertDialog dialog = builder.create();
                dialog.show();
            }

        }
    };

    public void onStop() {
        Main.menuPending = true;
        super.onStop();
    }

    public void onDestroy() {
        Main.menuPending = true;
        super.onDestroy();
    }
}
