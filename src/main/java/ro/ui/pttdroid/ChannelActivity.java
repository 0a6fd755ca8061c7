/*
 * Lists up to eighteen channel names, then fixed emergency, echo test, local and network entries,
 * and turns a tap into a server switch or a channel join. onCreate fills items and the parallel
 * rows list from the static names in Main, marks scan-flagged channels with an "S>" prefix and
 * binds the adapter. A long click toggles a name row's flag in Main.scanFlags, writes all flags to
 * the default preferences and redraws the prefixes. A tap reaches pa1..pa18 through rows, or a
 * fixed handler by the row's text; these update static fields in Main, CommSettings and
 * ServerConnector or send an area line, then close the screen.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import util.Helpers;

import ro.ui.pttdroid.settings.CommSettings;

import app.bluetooth.rx.ServerConnector;

public class ChannelActivity extends Activity {
    /**
     * Shared by onCreate and the long-click handler. Both call setAdapter again after changing row
     * text, and that makes the list redraw with the new prefixes.
     */
    public ArrayAdapter<String> adapter;
    /**
     * Shown row texts: name rows first, in the same order as rows, then the fixed entries. The
     * item click listener matches fixed entries by their exact text.
     */
    public final ArrayList<String> items = new ArrayList<>();
    // The channel or scan group index (0 to 17) of each name row; fixed entries follow these rows.
    public final ArrayList<Integer> rows = new ArrayList<>();
    /**
     * Static, so it refers to the list of the most recently created instance. onCreate assigns it
     * before any listener is attached.
     */
    public static ListView listView;
    /**
     * Working copy of one row's text during the prefix passes. After a pass it still holds the
     * text of the last row processed.
     */
    public String currentItem = "";

    /**
     * Resets Main.menuPending, applies the portrait lock, builds items and rows, attaches the
     * listeners and starts a one-shot closing timer. The listeners read items and rows by
     * position, so both lists must be complete before setAdapter first shows them.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter wraps items while it is still empty. The rows added below reach the screen
        // when setAdapter runs after the prefix pass.
        adapter = new ArrayAdapter<>(this, R.layout.list_layout, R.id.list_content, items);

        // Cleared while this list is open. onStop, onBackPressed, onDestroy, Back and the end of
        // each tap set it back to true.
        Main.menuPending = false;

        // The portrait lock applies only when Main.bn890Flag is false and CommSettings.orientation
        // is true. In every other case no orientation is requested.
        if(!Main.bn890Flag) {
            if (CommSettings.orientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // The layout must be set before findViewById. Otherwise listView would be null and the
        // listener calls below would throw.
        setContentView(R.layout.info);

        listView = findViewById(R.id.listView1);

        // Channel names may carry a server part after '@'; only the name before it is listed
        if(Main.channel1Name.length()>2) {
            // Names of two characters or fewer are not listed, so every later entry moves up one
            // position. A name with '@' lists only what precedes it: "Alpha@srv1" shows as
            // "Alpha". The entry is added even when that part is empty. "@srv1" gives split[0] =
            // "", and "@@@" splits to an empty array, so split[0] throws, the catch leaves shownName1 as
            // "", and an empty row is listed.
            rows.add(0);
            String shownName1 = "";
            if(Main.channel1Name.contains("@")) {
                try {
                    String[] split = Main.channel1Name.split("@");
                    shownName1 = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName1);
            } else {
                items.add(Main.channel1Name);
            }
        }
        // Same length test and '@' split as channel 1. rows gets 1, so a tap on this row still
        // reaches pa2 even when channel 1 was skipped and this name sits at position 0.
        if(Main.channel2Name.length()>2) {
            rows.add(1);
            String shownName2 = "";
            if(Main.channel2Name.contains("@")) {
                try {
                    String[] split = Main.channel2Name.split("@");
                    shownName2 = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName2);
            } else {
                items.add(Main.channel2Name);
            }
        }

        // Each block appends its fixed index to rows and then exactly one text to items, on either
        // branch, so rows.get(k) names the channel shown at position k.
        if(Main.channel3Name.length()>2) {
            rows.add(2);
            String shownName3 = "";
            if(Main.channel3Name.contains("@")) {
                try {
                    String[] split = Main.channel3Name.split("@");
                    shownName3 = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName3);
            } else {
                items.add(Main.channel3Name);
            }
        }
        if(Main.channel4Name.length()>2) {
            rows.add(3);
            String shownName4 = "";
            if(Main.channel4Name.contains("@")) {
                try {
                    String[] split = Main.channel4Name.split("@");
                    shownName4 = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName4);
            } else {
                items.add(Main.channel4Name);
            }
        }
        if(Main.channel5Name.length()>2) {
            rows.add(4);
            String shownName5 = "";
            if(Main.channel5Name.contains("@")) {
                try {
                    String[] split = Main.channel5Name.split("@");
                    shownName5 = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName5);
            } else {
                items.add(Main.channel5Name);
            }
        }
        if(Main.channel6Name.length()>2) {
            rows.add(5);
            String shownName6 = "";
            if(Main.channel6Name.contains("@")) {
                try {
                    String[] split = Main.channel6Name.split("@");
                    shownName6 = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName6);
            } else {
                items.add(Main.channel6Name);
            }
        }
        if(Main.channel7Name.length()>2) {
            rows.add(6);
            String shownName7 = "";
            if(Main.channel7Name.contains("@")) {
                try {
                    String[] split = Main.channel7Name.split("@");
                    shownName7 = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName7);
            } else {
                items.add(Main.channel7Name);
            }
        }
        if(Main.channel8Name.length()>2) {
            rows.add(7);
            String shownName8 = "";
            if(Main.channel8Name.contains("@")) {
                try {
                    String[] split = Main.channel8Name.split("@");
                    shownName8 = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName8);
            } else {
                items.add(Main.channel8Name);
            }
        }
        if(Main.channel9Name.length()>2) {
            rows.add(8);
            String shownName9 = "";
            if(Main.channel9Name.contains("@")) {
                try {
                    String[] split = Main.channel9Name.split("@");
                    shownName9 = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName9);
            } else {
                items.add(Main.channel9Name);
            }
        }
        if(Main.channel10Name.length()>2) {
            rows.add(9);
            String shownName10 = "";
            if(Main.channel10Name.contains("@")) {
                try {
                    String[] split = Main.channel10Name.split("@");
                    shownName10 = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName10);
            } else {
                items.add(Main.channel10Name);
            }
        }

        // Blocks for channels 11 to 18 reuse the block-scoped name shownName and take the same
        // steps with rows indexes 10 to 17.
        if(Main.channel11Name.length()>2) {
            rows.add(10);
            String shownName = "";
            if(Main.channel11Name.contains("@")) {
                try {
                    String[] split = Main.channel11Name.split("@");
                    shownName = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName);
            } else {
                items.add(Main.channel11Name);
            }
        }
        if(Main.channel12Name.length()>2) {
            rows.add(11);
            String shownName = "";
            if(Main.channel12Name.contains("@")) {
                try {
                    String[] split = Main.channel12Name.split("@");
                    shownName = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName);
            } else {
                items.add(Main.channel12Name);
            }
        }
        if(Main.channel13Name.length()>2) {
            rows.add(12);
            String shownName = "";
            if(Main.channel13Name.contains("@")) {
                try {
                    String[] split = Main.channel13Name.split("@");
                    shownName = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName);
            } else {
                items.add(Main.channel13Name);
            }
        }
        if(Main.channel14Name.length()>2) {
            rows.add(13);
            String shownName = "";
            if(Main.channel14Name.contains("@")) {
                try {
                    String[] split = Main.channel14Name.split("@");
                    shownName = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName);
            } else {
                items.add(Main.channel14Name);
            }
        }
        if(Main.channel15Name.length()>2) {
            rows.add(14);
            String shownName = "";
            if(Main.channel15Name.contains("@")) {
                try {
                    String[] split = Main.channel15Name.split("@");
                    shownName = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName);
            } else {
                items.add(Main.channel15Name);
            }
        }
        if(Main.channel16Name.length()>2) {
            rows.add(15);
            String shownName = "";
            if(Main.channel16Name.contains("@")) {
                try {
                    String[] split = Main.channel16Name.split("@");
                    shownName = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName);
            } else {
                items.add(Main.channel16Name);
            }
        }
        if(Main.channel17Name.length()>2) {
            rows.add(16);
            String shownName = "";
            if(Main.channel17Name.contains("@")) {
                try {
                    String[] split = Main.channel17Name.split("@");
                    shownName = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName);
            } else {
                items.add(Main.channel17Name);
            }
        }
        // Channel 18 is the last name row, so rows never holds more than 18 entries, and its
        // values run from 0 to 17.
        if(Main.channel18Name.length()>2) {
            rows.add(17);
            String shownName = "";
            if(Main.channel18Name.contains("@")) {
                try {
                    String[] split = Main.channel18Name.split("@");
                    shownName = split[0];
                } catch(Exception e) {/**/}
                items.add(shownName);
            } else {
                items.add(Main.channel18Name);
            }
        }

        // The fixed entries follow every name row, so their positions start at rows.size(). With
        // emergency enabled four rows are added, otherwise only EchoTest.
        if(Main.emergencyEnabled) {
            items.add("Ukemg1");
            items.add("Ukemg2");
            items.add("Ukemgdisp");
            items.add("Ukemgecho");
        } else {
            items.add("EchoTest");
        }

        // LOCAL appears only when both coordinates are non-zero. A position exactly on the equator
        // or the prime meridian hides it.
        if(Main.longitude!=0.0 && Main.latitude!=0.0)
            items.add("LOCAL");

        // Bnet1 and Bnet2 are listed only when Main.bnChannels is set. A tap on them reaches bnet1
        // and bnet2.
        if(Main.bnChannels) {
            items.add("Bnet1");
            items.add("Bnet2");
        }

        // itemClickListener is a field initialised with the instance, so it already exists when
        // onCreate attaches it here.
        listView.setOnItemClickListener(itemClickListener);
        listView.setLongClickable(true);

        // Channels flagged for scanning are shown with an "S>" prefix
        try {
            // Only name rows 0 to 17 are marked. With fewer than 18 of them, rows.get throws, the
            // catch ends the loop, and later rows keep their text. Removing "S>" first stops the
            // prefix from stacking: "S>Alpha" becomes "Alpha", then "S>Alpha". replaceAll takes a
            // regex, but "S>" has no special characters. It also removes "S>" from inside a name.
            for (int i = 0; i < 18; i++) {
                if (Main.scanFlags[rows.get(i)]) {
                    currentItem = String.valueOf(items.get(i));
                    currentItem = "S>" + currentItem.replaceAll("S>", "");
                    items.set(i, currentItem);
                } else {
                    currentItem = String.valueOf(items.get(i));
                    currentItem = currentItem.replaceAll("S>", "");
                    items.set(i, currentItem);
                }
            }
        } catch (Exception e) {/**/}

        // Binding after the prefix pass means the first drawn list already carries the S> marks.
        listView.setAdapter(adapter);

        // A long click toggles the scan flag of a channel and stores all flags
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // position is reassigned from the tapped row to the channel index taken from rows.
            // From then on, flag reads use the channel index and items.get uses row.
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Positions above 18 are consumed unchanged. Index 18 is still stored,
                // so scanFlags must hold at least 19 entries, although the prefix pass only
                // covers 0 to 17.
                if(position>18) {
                    return true;
                }

                // A name row toggles the flag of the channel it shows; fixed entries carry none.
                final int row = position;
                if(row>=rows.size()) {
                    // Fixed entries sit at or beyond rows.size(), so they return here before any
                    // flag or preference changes.
                    return true;
                }
                // Example: with channel 1 skipped and channel 2 at the top, row 0 maps to index 1,
                // so scanFlags[1] and the key areacheck1 change.
                position = rows.get(row);

                // scanNames gathers the full stored names of all channels flagged after the
                // change, each followed by a space. Channel 18 joins only while Main.isActive is
                // false.
                String scanNames = "";

                // A set flag is cleared with no name check. Only setting a flag is refused for
                // emergency or echo test names.
                if(Main.scanFlags[position]) {
                    Main.scanFlags[position] = false;
                    if(Main.scanFlags[0]) {
                        scanNames = scanNames + Main.channel1Name + " ";
                    }
                    if(Main.scanFlags[1]) {
                        scanNames = scanNames + Main.channel2Name + " ";
                    }
                    if(Main.scanFlags[2]) {
                        scanNames = scanNames + Main.channel3Name + " ";
                    }
                    if(Main.scanFlags[3]) {
                        scanNames = scanNames + Main.channel4Name + " ";
                    }
                    if(Main.scanFlags[4]) {
                        scanNames = scanNames + Main.channel5Name + " ";
                    }
                    if(Main.scanFlags[5]) {
                        scanNames = scanNames + Main.channel6Name + " ";
                    }
                    if(Main.scanFlags[6]) {
                        scanNames = scanNames + Main.channel7Name + " ";
                    }
                    if(Main.scanFlags[7]) {
                        scanNames = scanNames + Main.channel8Name + " ";
                    }
                    if(Main.scanFlags[8]) {
                        scanNames = scanNames + Main.channel9Name + " ";
                    }
                    if(Main.scanFlags[9]) {
                        scanNames = scanNames + Main.channel10Name + " ";
                    }
                    if(Main.scanFlags[10]) {
                        scanNames = scanNames + Main.channel11Name + " ";
                    }
                    if(Main.scanFlags[11]) {
                        scanNames = scanNames + Main.channel12Name + " ";
                    }
                    if(Main.scanFlags[12]) {
                        scanNames = scanNames + Main.channel13Name + " ";
                    }
                    if(Main.scanFlags[13]) {
                        scanNames = scanNames + Main.channel14Name + " ";
                    }
                    if(Main.scanFlags[14]) {
                        scanNames = scanNames + Main.channel15Name + " ";
                    }
                    if(Main.scanFlags[15]) {
                        scanNames = scanNames + Main.channel16Name + " ";
                    }
                    if(Main.scanFlags[16]) {
                        scanNames = scanNames + Main.channel17Name + " ";
                    }
                    if(Main.scanFlags[17]) {
                        if(!Main.isActive) {
                            scanNames = scanNames + Main.channel18Name + " ";
                        }
                    }
                    if(Main.scanFlags[18]) {
                    }
                } else if(position<19) {
                    // The test uses contains on the shown text. A channel shown as "MyEchoTest" is
                    // also refused, and an S> prefix does not hide a match.
                    if((!items.get(row).contains("Ukemgdisp")) && (!items.get(row).contains("Ukemg1")) && (!items.get(row).contains("Ukemg2")) && (!items.get(row).contains("Ukemgecho")) && (!items.get(row).contains("EchoTest"))) {
                        Main.scanFlags[position] = true;
                        if (Main.scanFlags[0]) {
                            scanNames = scanNames + Main.channel1Name + " ";
                        }
                        if (Main.scanFlags[1]) {
                            scanNames = scanNames + Main.channel2Name + " ";
                        }
                        if (Main.scanFlags[2]) {
                            scanNames = scanNames + Main.channel3Name + " ";
                        }
                        if (Main.scanFlags[3]) {
                            scanNames = scanNames + Main.channel4Name + " ";
                        }
                        if (Main.scanFlags[4]) {
                            scanNames = scanNames + Main.channel5Name + " ";
                        }
                        if (Main.scanFlags[5]) {
                            scanNames = scanNames + Main.channel6Name + " ";
                        }
                        if (Main.scanFlags[6]) {
                            scanNames = scanNames + Main.channel7Name + " ";
                        }
                        if (Main.scanFlags[7]) {
                            scanNames = scanNames + Main.channel8Name + " ";
                        }
                        if (Main.scanFlags[8]) {
                            scanNames = scanNames + Main.channel9Name + " ";
                        }
                        if (Main.scanFlags[9]) {
                            scanNames = scanNames + Main.channel10Name + " ";
                        }
                        if (Main.scanFlags[10]) {
                            scanNames = scanNames + Main.channel11Name + " ";
                        }
                        if (Main.scanFlags[11]) {
                            scanNames = scanNames + Main.channel12Name + " ";
                        }
                        if (Main.scanFlags[12]) {
                            scanNames = scanNames + Main.channel13Name + " ";
                        }
                        if (Main.scanFlags[13]) {
                            scanNames = scanNames + Main.channel14Name + " ";
                        }
                        if (Main.scanFlags[14]) {
                            scanNames = scanNames + Main.channel15Name + " ";
                        }
                        if (Main.scanFlags[15]) {
                            scanNames = scanNames + Main.channel16Name + " ";
                        }
                        if (Main.scanFlags[16]) {
                            scanNames = scanNames + Main.channel17Name + " ";
                        }
                        if (Main.scanFlags[17]) {
                            if (!Main.isActive) {
                                scanNames = scanNames + Main.channel18Name + " ";
                            }
                        }
                        if (Main.scanFlags[18]) {
                        }
                    } else {
                        // After a refusal, control still falls through to the preference write and
                        // prefix pass below, which store and redraw the unchanged flags.
                        Helpers.showToast(Main.appContext, "USE SCAN EMG MENU OPTION INSTEAD", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                    }
                }

                // All 19 flags are written, whichever one changed, under keys areacheck0 to
                // areacheck18 that match their indexes. commit writes synchronously on the
                // listener's thread before the list is redrawn.
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("areacheck0", Main.scanFlags[0]);
                editor.putBoolean("areacheck1", Main.scanFlags[1]);
                editor.putBoolean("areacheck2", Main.scanFlags[2]);
                editor.putBoolean("areacheck3", Main.scanFlags[3]);
                editor.putBoolean("areacheck4", Main.scanFlags[4]);
                editor.putBoolean("areacheck5", Main.scanFlags[5]);
                editor.putBoolean("areacheck6", Main.scanFlags[6]);
                editor.putBoolean("areacheck7", Main.scanFlags[7]);
                editor.putBoolean("areacheck8", Main.scanFlags[8]);
                editor.putBoolean("areacheck9", Main.scanFlags[9]);
                editor.putBoolean("areacheck10", Main.scanFlags[10]);
                editor.putBoolean("areacheck11", Main.scanFlags[11]);
                editor.putBoolean("areacheck12", Main.scanFlags[12]);
                editor.putBoolean("areacheck13", Main.scanFlags[13]);
                editor.putBoolean("areacheck14", Main.scanFlags[14]);
                editor.putBoolean("areacheck15", Main.scanFlags[15]);
                editor.putBoolean("areacheck16", Main.scanFlags[16]);
                editor.putBoolean("areacheck17", Main.scanFlags[17]);
                editor.putBoolean("areacheck18", Main.scanFlags[18]);
                editor.commit();

                // Same prefix pass as in onCreate, run again so the toggled row gains or loses its
                // S> mark. The other rows are rewritten with the same text.
                try {
                    for (int i = 0; i < 18; i++) {
                        if (Main.scanFlags[rows.get(i)]) {
                            currentItem = String.valueOf(items.get(i));
                            currentItem = "S>" + currentItem.replaceAll("S>", "");
                            items.set(i, currentItem);
                        } else {
                            currentItem = String.valueOf(items.get(i));
                            currentItem = currentItem.replaceAll("S>", "");
                            items.set(i, currentItem);
                        }
                    }
                } catch (Exception e) {/**/}

                // Rebinding the adapter redraws the list with the new row text.
                listView.setAdapter(adapter);

                // Returning true consumes the long press, so the item click listener does not also
                // select the channel.
                return true;
            }
        });

        // The delay is in milliseconds, so the screen closes 70 seconds after onCreate even if the
        // user makes no choice. finish is called from the timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        }, 70000);

    }

    /**
     * Selects channel 1. Its server name comes from preference "pa1s". When that name is longer
     * than two characters and differs from Main.serverName, the server is switched and all
     * connection state is reset. Otherwise, if the channel name is long enough, it goes to Helpers.sendLine
     * with an ".area " prefix and a CRLF ending. A missing key yields "", which fails the length
     * test and takes that second path. pa2..pa18 do the same with their own key and name.
     */
    public void pa1(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        // Example: pa1s "srv2" while Main.serverName is "srv1" switches servers. pa1s "srv1" or a
        // missing key leads to the .area line instead.
        String newName = String.valueOf(settings.getString("pa1s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            // unicast_addr gets the full stored channel name, '@' part included, not the shown
            // text.
            editor.putString("unicast_addr", Main.channel1Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            // The unicast_addr edit lives only in this editor. It is saved only if
            // Helpers.putStrings commits or applies the editor it receives, since pa1 does
            // neither.
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            // Clearing the resolved address, last reply, both counters and the current group
            // leaves nothing from the previous server in these fields.
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel1Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel1Name, "\r\n");
        // finish runs on both paths and also when neither applies. For example, an empty pa1s and
        // a two-character channel name close the screen with nothing sent.
        finish();
    }

    /**
     * Same steps as pa1 with key pa2s and channel2Name. Example: pa2s "srvB" while Main.serverName
     * is "srvA" stores channel2Name as unicast_addr and switches to srvB without sending an .area
     * line.
     */
    public void pa2(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa2s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel2Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel2Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel2Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa3s and channel3Name. A name of exactly three characters, such as "Bob",
     * passes the length test in either branch.
     */
    public void pa3(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa3s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            // This takes the channel name even if it is two characters or shorter, because this
            // branch tests only newName.
            editor.putString("unicast_addr", Main.channel3Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel3Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel3Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa4s and channel4Name. When pa4s equals the current server name, the result
     * is an .area line for channel 4 rather than a reconnect.
     */
    public void pa4(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa4s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel4Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel4Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel4Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa5s and channel5Name. In this file the tap handler calls it for the row
     * whose rows entry is 4.
     */
    public void pa5(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa5s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel5Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel5Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel5Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa6s and channel6Name. The server test compares whole strings with equals,
     * so "srv1" and "SRV1" count as different servers.
     */
    public void pa6(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa6s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel6Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel6Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel6Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa7s and channel7Name. The switch branch changes connector state but sends
     * no line itself.
     */
    public void pa7(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa7s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel7Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel7Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel7Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa8s and channel8Name. Example: channel8Name "Hotel@srv8" is listed as
     * "Hotel", but Helpers.sendLine receives ".area ", the full "Hotel@srv8" and CRLF.
     */
    public void pa8(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa8s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel8Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel8Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel8Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa9s and channel9Name. A pa9s of two characters or fewer never switches
     * servers, whatever the current server is.
     */
    public void pa9(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa9s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel9Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel9Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel9Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa10s and channel10Name. After it returns, the tap handler sets channelIndex
     * 9, one less than the method number.
     */
    public void pa10(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa10s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel10Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel10Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel10Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa11s and channel11Name, called by the tap handler for rows entry 10.
     */
    public void pa11(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa11s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel11Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel11Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel11Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa12s and channel12Name. Neither branch touches Main.scanFlags, so selecting
     * a channel does not change its S> mark.
     */
    public void pa12(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa12s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel12Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel12Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel12Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa13s and channel13Name. In the switch branch, Main.currentGroup is cleared
     * rather than set to this channel.
     */
    public void pa13(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa13s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel13Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel13Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel13Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa14s and channel14Name. newName goes both to Main.serverName and to
     * Helpers.putStrings next to regserv.
     */
    public void pa14(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa14s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel14Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel14Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel14Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa15s and channel15Name. Each call reads the preference afresh, so a changed
     * pa15s takes effect on the next tap.
     */
    public void pa15(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa15s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel15Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel15Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel15Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa16s and channel16Name. On a switch, resetCount and retryCount both restart
     * at zero.
     */
    public void pa16(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa16s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel16Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel16Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel16Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa17s and channel17Name, called by the tap handler for rows entry 16.
     */
    public void pa17(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa17s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel17Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel17Name.length()>2)
            Helpers.sendLine(new StringBuilder(".area "), Main.channel17Name, "\r\n");
        finish();
    }

    /**
     * pa1 pattern for pa18s and channel18Name. The scan name list skips channel 18 while
     * Main.isActive is true, but selection here does not look at Main.isActive.
     */
    public void pa18(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String newName = String.valueOf(settings.getString("pa18s", ""));
        if(newName.length()>2 && !Main.serverName.equals(newName))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("unicast_addr", Main.channel18Name);
            Main.serverName = newName;
            ServerConnector.connectState = 2;
            ServerConnector.serverMode = 3;
            Helpers.putStrings(editor, "regserv", newName, "server_addr", "");
            Main.serverName = newName;
            ServerConnector.resolvedServer = "0";
            Main.lastServerReply = "";
            Main.resetCount = 0;
            Main.retryCount = 0;
            Main.currentGroup = "";
        } else if(Main.channel18Name.length()>2) {
           Helpers.sendLine(new StringBuilder(".area "), Main.channel18Name, "\r\n");
        }
        finish();
    }

    /**
     * Joins "Ukemg1" on the system server every time, without comparing against the current
     * server. Unlike pa1..pa18, it also sets CommSettings.talkgroup and uses connectState 4.
     */
    public void emg1(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        SharedPreferences.Editor editor = settings.edit();
        // The talkgroup name is stored as unicast_addr and is also set at once in
        // CommSettings.talkgroup.
        editor.putString("unicast_addr", "Ukemg1");
        CommSettings.talkgroup = "Ukemg1";
        Main.serverName = "Relaynet system server";
        // In connector settings, only connectState differs between handlers: 4 here, 2 in
        // pa1..pa18, bnet1, bnet2 and pacs. serverMode is 3 in all of them.
        ServerConnector.connectState = 4;
        ServerConnector.serverMode = 3;
        Helpers.putStrings(editor, "regserv", "Relaynet system server", "server_addr", "");
        Main.serverName = "Relaynet system server";
        ServerConnector.resolvedServer = "0";
        Main.lastServerReply = "";
        Main.resetCount = 0;
        Main.retryCount = 0;
        Main.currentGroup = "";
        // As in pa1, the editor is saved only through Helpers.putStrings. finish is requested here
        // and again by the tap handler after it sets channelIndex.
        finish();
    }

    /**
     * Same steps as emg1 for talkgroup Ukemg2. The tap handler then sets channelIndex 22.
     */
    public void emg2(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("unicast_addr", "Ukemg2");
        CommSettings.talkgroup = "Ukemg2";
        Main.serverName = "Relaynet system server";
        ServerConnector.connectState = 4;
        ServerConnector.serverMode = 3;
        Helpers.putStrings(editor, "regserv", "Relaynet system server", "server_addr", "");
        Main.serverName = "Relaynet system server";
        ServerConnector.resolvedServer = "0";
        Main.lastServerReply = "";
        Main.resetCount = 0;
        Main.retryCount = 0;
        Main.currentGroup = "";
        finish();
    }

    /**
     * Same steps as emg1 for Ukemgdisp. After the Ukemgdisp row calls it, channelIndex becomes 20.
     */
    public void emgdisp(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("unicast_addr", "Ukemgdisp");
        CommSettings.talkgroup = "Ukemgdisp";
        Main.serverName = "Relaynet system server";
        ServerConnector.connectState = 4;
        ServerConnector.serverMode = 3;
        Helpers.putStrings(editor, "regserv", "Relaynet system server", "server_addr", "");
        Main.serverName = "Relaynet system server";
        ServerConnector.resolvedServer = "0";
        Main.lastServerReply = "";
        Main.resetCount = 0;
        Main.retryCount = 0;
        Main.currentGroup = "";
        finish();
    }

    /**
     * Same steps as emg1 for Ukemgecho. Both the Ukemgecho and EchoTest rows call it, and each
     * then sets channelIndex 23.
     */
    public void emgecho(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("unicast_addr", "Ukemgecho");
        CommSettings.talkgroup = "Ukemgecho";
        Main.serverName = "Relaynet system server";
        ServerConnector.connectState = 4;
        ServerConnector.serverMode = 3;
        Helpers.putStrings(editor, "regserv", "Relaynet system server", "server_addr", "");
        Main.serverName = "Relaynet system server";
        ServerConnector.resolvedServer = "0";
        Main.lastServerReply = "";
        Main.resetCount = 0;
        Main.retryCount = 0;
        Main.currentGroup = "";
        finish();
    }

    /**
     * Joins Bnet1 on the priority server named in the code, with no comparison like emg1 but with
     * connectState 2 as in pa1..pa18. The tap handler then sets channelIndex 23.
     */
    public void bnet1(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("unicast_addr", "Bnet1");
        CommSettings.talkgroup = "Bnet1";
        Main.serverName = "Relaynet priority server";
        ServerConnector.connectState = 2;
        ServerConnector.serverMode = 3;
        Helpers.putStrings(editor, "regserv", "Relaynet priority server", "server_addr", "");
        Main.serverName = "Relaynet priority server";
        ServerConnector.resolvedServer = "0";
        Main.lastServerReply = "";
        Main.resetCount = 0;
        Main.retryCount = 0;
        Main.currentGroup = "";
        finish();
    }

    /**
     * Same as bnet1 for Bnet2, also followed by channelIndex 23, so Bnet1, Bnet2, Ukemgecho and
     * EchoTest share that index.
     */
    public void bnet2(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("unicast_addr", "Bnet2");
        CommSettings.talkgroup = "Bnet2";
        Main.serverName = "Relaynet priority server";
        ServerConnector.connectState = 2;
        ServerConnector.serverMode = 3;
        Helpers.putStrings(editor, "regserv", "Relaynet priority server", "server_addr", "");
        Main.serverName = "Relaynet priority server";
        ServerConnector.resolvedServer = "0";
        Main.lastServerReply = "";
        Main.resetCount = 0;
        Main.retryCount = 0;
        Main.currentGroup = "";
        finish();
    }

    /**
     * Joins talkgroup Bncs on the same system server as the emergency entries, but with
     * connectState 2 as in pa1..pa18.
     */
    public void pacs(View v) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("unicast_addr", "Bncs");
        CommSettings.talkgroup = "Bncs";
        Main.serverName = "Relaynet system server";
        ServerConnector.connectState = 2;
        ServerConnector.serverMode = 3;
        Helpers.putStrings(editor, "regserv", "Relaynet system server", "server_addr", "");
        Main.serverName = "Relaynet system server";
        ServerConnector.resolvedServer = "0";
        Main.lastServerReply = "";
        Main.resetCount = 0;
        Main.retryCount = 0;
        Main.currentGroup = "";
        finish();
    }

    /**
     * Sets Main.menuPending before the superclass stops the activity. This runs whenever the
     * activity stops, which includes another screen covering the list, not only its closing.
     */
    @Override
    public final void onStop() {
        Main.menuPending = true;
        super.onStop();

    }

    /**
     * Back finishes the screen directly without calling the superclass, so only this code decides
     * what Back does here.
     */
    @Override
    public final void onBackPressed() {
        Main.menuPending = true;
        finish();
    }

    /**
     * This also runs after the timer or a handler calls finish, so those closes leave menuPending
     * true as well.
     */
    @Override
    public final void onDestroy() {
        Main.menuPending = true;
        super.onDestroy();
    }

    /**
     * Has the View-parameter form of a click handler and does the same as onBackPressed.
     */
    public void Back(View v) {
        Main.menuPending = true;
        finish();
    }

    /**
     * Fixed entries are matched by text, name rows through rows, and then menuPending is set and
     * the screen closes. finish does not return from this method, so a match falls through the
     * remaining checks. A fixed entry still reaches the rows step, where its position, at least
     * rows.size(), becomes -1 and selects nothing.
     */
    public final AdapterView.OnItemClickListener itemClickListener =
        new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {

                // Main.p2pDelayMs is set to 4000 on every tap, for fixed entries and name rows
                // alike, before any handler runs.
                Main.p2pDelayMs = 4000;
                // A new Timer per tap runs PlotUrlTask once, 2 seconds later. Main.mapUrl is
                // therefore built from the values Main holds by then, not at the moment of the
                // tap.
                Timer plotUrlTimer = new Timer();
                plotUrlTimer.schedule(new PlotUrlTask(), 2000);

                // equals needs the exact text. Fixed entries never carry the S> prefix, because
                // the prefix pass stops at the first position that rows does not cover.
                if(items.get(position).equals("Ukemg1")) {
                    emg1(view);
                    Main.channelIndex = 21;
                    finish();
                }

                if(items.get(position).equals("Ukemg2")) {
                    emg2(view);
                    Main.channelIndex = 22;
                    finish();
                }

                if(items.get(position).equals("Ukemgecho")) {
                    emgecho(view);
                    Main.channelIndex = 23;
                    finish();
                }

                if(items.get(position).equals("Bnet1")) {
                    bnet1(view);
                    Main.channelIndex = 23;
                    finish();
                }

                if(items.get(position).equals("Bnet2")) {
                    bnet2(view);
                    Main.channelIndex = 23;
                    finish();
                }

                // EchoTest is served by emgecho as well, so it joins Ukemgecho on the system
                // server.
                if(items.get(position).equals("EchoTest")) {
                    emgecho(view);
                    Main.channelIndex = 23;
                    finish();
                }

                if(items.get(position).equals("Ukemgdisp")) {
                    emgdisp(view);
                    Main.channelIndex = 20;
                    finish();
                }

                // Changes no server; it only sets geoEnabled and channelIndex.
                if(items.get(position).equals("LOCAL")) {
                    Main.geoEnabled = true;
                    Main.channelIndex = 27;
                    finish();
                }

                // The row is first turned into the channel index recorded in rows when the list
                // was built. Position n always selects channel or scan group n+1 and sets
                // channelIndex n.
                position = position<rows.size() ? rows.get(position) : -1;
                // Worked example: channel 1 named "ab" is skipped and channel 2 "Bravo" is shown
                // at position 0. rows.get(0) is 1, so pa2 runs and channelIndex becomes 1. A
                // position outside rows gives -1, which matches no branch below.
                if(position==0) {
                    pa1(view);
                    // channelIndex is set after pa1 returns. pa1 has already requested finish,
                    // which does not stop this assignment.
                    Main.channelIndex = 0;
                }

                if(position==1) {
                    pa2(view);
                    Main.channelIndex = 1;
                }

                if(position==2) {
                    pa3(view);
                    Main.channelIndex = 2;
                }

                if(position==3) {
                    pa4(view);
                    Main.channelIndex = 3;
                }

                if(position==4) {
                    pa5(view);
                    Main.channelIndex = 4;
                }

                if(position==5) {
                    pa6(view);
                    Main.channelIndex = 5;
                }

                if(position==6) {
                    pa7(view);
                    Main.channelIndex = 6;
                }

                if(position==7) {
                    pa8(view);
                    Main.channelIndex = 7;
                }

                if(position==8) {
                    pa9(view);
                    Main.channelIndex = 8;
                }

                if(position==9) {
                    pa10(view);
                    Main.channelIndex = 9;
                }

                if(position==10) {
                    pa11(view);
                    Main.channelIndex = 10;
                }

                if(position==11) {
                    pa12(view);
                    Main.channelIndex = 11;
                }

                if(position==12) {
                    pa13(view);
                    Main.channelIndex = 12;
                }

                if(position==13) {
                    pa14(view);
                    Main.channelIndex = 13;
                }

                if(position==14) {
                    pa15(view);
                    Main.channelIndex = 14;
                }

                if(position==15) {
                    pa16(view);
                    Main.channelIndex = 15;
                }

                if(position==16) {
                    pa17(view);
                    Main.channelIndex = 16;
                }

                if(position==17) {
                    pa18(view);
                    Main.channelIndex = 17;
                }

                // Set on every tap, whichever branch ran, including taps that matched nothing.
                Main.menuPending = true;

                // This last finish closes the screen even when no branch matched.
                finish();
            }
    };
}
