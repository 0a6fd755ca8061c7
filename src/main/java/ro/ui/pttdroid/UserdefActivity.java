/*
 * Lists the user status names from Main.statusCodes. On a tap it sets Main.statusCode from the
 * matching entry of Main.statusCodeValues, labels Main.cadButton from Main.statusLabels and starts
 * a TerminalTask. All three collections are read at the same position, so they must stay
 * index-aligned. The screen closes itself after 20 s; Main.menuPending is cleared while it is open
 * and set again on stop, destroy or back.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.bluetooth.rx.TerminalTask;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ro.ui.pttdroid.settings.CommSettings;

public class UserdefActivity extends Activity {
    public final ArrayList<String> items = new ArrayList<>();
    public Timer closeTimer;
    public ArrayAdapter<String> adapter;

    public UserdefActivity() {
    }

    /**
     * Static, so all instances share it; each onCreate overwrites it with the current list view.
     */
    public static ListView listView;

    final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView adapterview, View view, int i,
                                      long l) {
            // Position i indexes Main.statusLabels and Main.statusCodeValues directly; if
            // statusCodeValues is shorter than the list, this throws
            // ArrayIndexOutOfBoundsException.
            String s = Main.statusLabels.get(i);
            Main.mutedPtt = false;
            Main.pttReleased = true;
            boolean flag = Main.isActive;
            Main.statusCode = Main.statusCodeValues[i];
            Log.v("BTRX", (new StringBuilder()).append("Userstate changed: ")
                    .append(Main.statusCode).toString());
            Main.cadButton.setBackgroundResource(aacnet.eu.Broadnet.R.drawable.mystatus3);
            Main.cadButton.setText(s);
            (new TerminalTask(0)).start();
            finish();
        }

        ItemClickListener() {
        }
    }

    public final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener();

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, items);
        Main.menuPending = false;
        // Portrait is forced only when CommSettings.orientation is set and bn890Flag is off.
        if (!Main.bn890Flag) {
            if (CommSettings.orientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        setContentView(aacnet.eu.Broadnet.R.layout.info);
        listView = (ListView) findViewById(aacnet.eu.Broadnet.R.id.listView1);
        int i = 0;
        // Copies each status name into items. With an empty Main.statusCodes the list is empty,
        // but the listener, adapter and close timer are still set up.
        do {
            if (i >= Main.statusCodes.size()) {
                listView.setOnItemClickListener(itemClickListener);
                // The adapter wraps items directly, and items is fully filled before setAdapter,
                // so no change notification is needed.
                listView.setAdapter(adapter);
                closeTimer = new Timer();
                // CloseTask calls finish after 20 000 ms, running on the Timer's thread.
                closeTimer.schedule(new CloseTask(), 20000L);
                return;
            }
            items.add(Main.statusCodes.get(i));
            i++;
        } while (true);
    }

    class CloseTask extends TimerTask {
        @Override
        public void run() {
            finish();
        }

        CloseTask() {
        }
    }

    @Override
    public final void onDestroy() {
        Main.menuPending = true;
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        Main.menuPending = true;
        super.onStop();
    }

    @Override
    public final void onBackPressed() {
        Main.menuPending = true;
        closeTimer.cancel();
        finish();
    }

    public void Back(View view) {
        Main.menuPending = true;
        finish();
    }
}
