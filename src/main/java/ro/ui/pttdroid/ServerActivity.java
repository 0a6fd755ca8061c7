/*
 * Lets the user pick a registration server from a list downloaded over HTTP and stores the choice
 * in shared preferences. onCreate builds a searchable list, then runs a thread that reads a plain
 * text list from the primary host. If that fails or yields no entries, the thread reads from the
 * backup host instead. It fills two parallel collections: names in servers and addresses in
 * serverAddresses. A short press stores the entry as primary along with its backup name; a long
 * press stores only the backup name; both close the screen.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.ServerConnector;

public class ServerActivity extends Activity {
    public static TextView acceptButton;
    public ArrayAdapter<String> adapter;
    public EditText searchInput;
    public ListView serverList;
    /**
     * Backing list of the adapter; entry k pairs with serverAddresses[k].
     */
    public final ArrayList<String> servers = new ArrayList<>();
    /**
     * Set from Main.serverRequest when that is longer than two characters. A value set here makes
     * the screen close once the list starts loading.
     */
    public String pendingServer = "";
    /**
     * Fixed room for 400 addresses. A longer list throws inside the fetch, and the catch treats
     * that like any other failure.
     */
    public final String[] serverAddresses = new String[400];

    // Selecting a server makes it the primary server
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ServerConnector.connectState = 10;
            ServerConnector.serverMode = 3;
            // The clicked position is in the possibly filtered view, so the item is looked up
            // again in the full list to get its index for serverAddresses. With duplicate names,
            // indexOf picks the first.
            position = servers.indexOf(parent.getItemAtPosition(position));
            String selectedServer = servers.get(position);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
            SharedPreferences.Editor editor = prefs.edit();
            // The primary name and address go in one edit. The backup name, the same name with "
            // Backup" appended, is written in a second one.
            editor.putString("regserv", selectedServer);
            editor.putString("server_addr", serverAddresses[position]);
            editor.apply();

            SharedPreferences.Editor editor2 = prefs.edit();
            editor2.putString("regserv1", selectedServer + " Backup");
            editor2.apply();

            Main.serverName = selectedServer;
            ServerConnector.resolvedServer = serverAddresses[position];
            // Clears the pending request and zeroes the retry and fail counters on Main for the
            // newly chosen server.
            Main.serverRequest = "";
            Main.retryCount = 0;
            Main.failCount = 0;

            Log.v("BTRX", "PRIMARY SERV SET : " + serverAddresses[position] + " : ");
            Log.v("BTRX", selectedServer);

            ServerActivity.this.finish();
        }
    };

    public void Back(View view) {
        finish();
    }

    @Override
    public final void onBackPressed() {
        Main.menuPending = true;
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (CommSettings.orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only a request longer than two characters counts, and the shared field is cleared either
        // way, so a request is used once.
        if (Main.serverRequest.length() > 2) {
            pendingServer = Main.serverRequest;
        }
        Main.serverRequest = "";
        setContentView(R.layout.activity_server);
        getWindow().setBackgroundDrawableResource(R.drawable.red_bg);
        setTitle("Short press=PRIMARY / Long press=BACKUP");
        searchInput = (EditText) findViewById(R.id.inputSearch);
        // The adapter works on servers directly, so entries added by the fetch appear after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(this, R.layout.list_layout, R.id.list_content, servers);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Each keystroke filters the list, which changes the positions the click handler
                // receives.
                ServerActivity.this.adapter.getFilter().filter(cs);
            }
        });
        acceptButton = (TextView) findViewById(R.id.accept);
        serverList = (ListView) findViewById(R.id.View1);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/sam.ttf");
        acceptButton.setTextSize(24.0f);
        acceptButton.setTypeface(typeface);
        serverList.setAdapter(adapter);
        serverList.setBackgroundColor(Color.rgb(0, 0, 0));

        serverList.setOnItemClickListener(itemClickListener);
        // The long-press handler stores only the backup name and finishes the activity.
        serverList.setOnItemLongClickListener(new ServerItemLongClickListener());

        // Network reads run off the main thread, as Android requires, but the join below still
        // holds onCreate until the thread ends.
        Thread fetch = new Thread(new Runnable() { public void run() {
        // Odd lines hold server names, the line before each one its address
        int count = 0;
        boolean failed;
        try {
            Main.urlBuffer.substring(0, 22);
            // The first attempt uses Main.primaryHost. The page is read line by line and rejoined
            // with CRLF so it can be split on that below.
            String address = "http://" + Main.primaryHost + "/logon/ofixed.html";
            URL url = new URL(address);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
            String response = "";
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                readLine.contains("error:");
                response = (response + readLine) + "\r\n";
            }
            bufferedReader.close();
            if (response.length() > 0) {
                String[] lines = response.split("\r\n");
                count = 0;
                // The last two lines are never used, and pairs run address then name. For lines
                // addrA, NameA, addrB, NameB, x, y, i runs 0 to 3, giving servers NameA, NameB and
                // addresses addrA, addrB.
                for (int i = 0; i < lines.length - 2; i++) {
                    for (int j = 0; j < lines[i].length(); j++) {
                        // Cuts a line at its first '[' and also drops the character before it:
                        // "Alpha [2]" has '[' at 6 and becomes "Alpha".
                        if (lines[i].charAt(j) == '[') {
                            lines[i] = lines[i].substring(0, j - 1);
                            break;
                        }
                    }
                    if ((i & 1) != 0) {
                        servers.add(lines[i]);
                        serverAddresses[count] = lines[i - 1];
                        count++;
                    }
                    // The button label tells which host supplied the list.
                    acceptButton.setText("BACK - Pri srv");
                    if (pendingServer.length() > 2) {
                        finish();
                    }
                }
            }
            failed = false;
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("BTRX", "SERVER DOWN1");
            failed = true;
        }
        // Fall back to the backup host when the primary gave nothing
        if (count == 0 || failed) {
            try {
                servers.clear();
                Main.urlBuffer.substring(0, 7);
                // The second attempt uses Main.serverUrl. Unlike the primary pass, names here keep
                // any bracketed suffix.
                String address = "http://" + Main.serverUrl + "/logon/ofixed.html";
                URL url2 = new URL(address);
                BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(url2.openStream()));
                String response2 = "";
                while (true) {
                    String readLine2 = bufferedReader2.readLine();
                    if (readLine2 == null) {
                        break;
                    }
                    readLine2.contains("error:");
                    response2 = (response2 + readLine2) + "\r\n";
                }
                bufferedReader2.close();
                if (response2.length() > 0) {
                    String[] lines2 = response2.split("\r\n");
                    int index = 0;
                    for (int i = 0; i < lines2.length - 2; i++) {
                        if ((i & 1) != 0) {
                            servers.add(lines2[i]);
                            serverAddresses[index] = lines2[i - 1];
                            index++;
                        }
                        acceptButton.setText("BACK - Backup srv");
                        if (pendingServer.length() > 2) {
                            finish();
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                Log.v("BTRX", "SERVER DOWN2");
            }
        }
        } });
        fetch.start();
        // Joining makes onCreate wait for both attempts, so the list is complete before the
        // adapter is refreshed. An interrupt just ends the wait.
        try { fetch.join(); } catch (InterruptedException e) { }
        Main.serverRequest = "";
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onStop() {
        // Leaving the screen drops any pending request and sets menuPending.
        Main.serverRequest = "";
        Main.menuPending = true;
        super.onStop();
    }
}
