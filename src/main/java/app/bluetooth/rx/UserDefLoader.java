/*
 * Downloads per-network settings on a background thread and stores them in shared preferences and
 * static fields of Main. run first calls refreshNetworkId, which reads the saved network id and
 * fetches a line-based reply from Main.logonHost. That reply sets an organisation id, broadcast
 * and multicast addresses and up to 18 channel names with suffixes. run then fetches a JSON list
 * of status definitions from Main.portalUrl and rebuilds Main.statusCodes, statusLabels and
 * statusCodeValues. Calling start() runs both steps, one after the other, on the new thread.
 */
package app.bluetooth.rx;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.settings.CommSettings;

import util.Helpers;

public final class UserDefLoader extends Thread {
    /**
     * refreshNetworkId runs to completion, including all of its own reads, before the states
     * request is made.
     */
    public void run() {
        String json;
        String address;
        refreshNetworkId();
        json = "";

        // The states address is Main.portalUrl, then /api/v1/handsets/, then CommSettings.network,
        // then /states, assembled through Helpers.join.
        address = Helpers.join(new StringBuilder().append(Main.portalUrl).append("/api/v1/handsets/"),
                CommSettings.network, "/states");

        try {

            URL url = new URL(address);
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
            String line = "";

            // Collects the whole body, appending CRLF after each line, so a one-line reply of n
            // characters gives a string of n+2.
            while((line = reader.readLine()) != null) {
                if (line.contains("error:")) {
                }

                json = json + line;
                json = json + "\r\n";
            }

            reader.close();
            // An empty body leaves both the saved JSON and the in-memory status lists untouched.
            if (json.length() > 0) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.instance).edit();
                // The raw text is saved before parsing. A body that is not a JSON array is
                // therefore still stored under jsonuserdef, while the in-memory lists keep their
                // old contents.
                editor.putString("jsonuserdef", json);
                editor.apply();
                Log.v("BTRX", json + " json userdef saved...");
                // The body must be a JSON array of objects, each with string fields name and tla
                // and an integer field position.
                JSONArray states = new JSONArray(json);
                // Both lists are cleared only after the array parses. If an element later lacks a
                // field, the exception leaves them holding just the entries added before it.
                Main.statusCodes.clear();
                Main.statusLabels.clear();

                for(int i = 0; i < states.length(); ++i) {
                    JSONObject state = states.getJSONObject(i);
                    // statusCodes and statusLabels stay index-aligned: entry i of each comes from
                    // array element i.
                    Main.statusCodes.add(state.getString("name"));
                    Main.statusLabels.add(state.getString("tla"));
                    // position values are written only for indexes 0 to 79; elements beyond that
                    // still add a code and a label.
                    if (i < 80) {
                        Main.statusCodeValues[i] = state.getInt("position");
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, whether network or JSON, ends the thread here, and completion is not
            // logged.
            Log.v("BTRX", "userdef-Exception");

            return;
        }

        Log.v("BTRX", "userdef-Complete!");

    }

    public static void refreshNetworkId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Main.instance);
        String networkId = prefs.getString("network", "");
        if (networkId.length() >= 2 && networkId.length() <= 16) {
            String line = "";
            URL url = null;

            try {
                // Main.useHttp selects plain HTTP; otherwise HTTPS is used, and its handshake
                // failures surface as SSLException in the catch below.
                if (Main.useHttp) {
                    url = new URL("http://" + Main.logonHost + "/logon/networkid.php?id=" + networkId + "&seed=" + UUID.randomUUID().toString());
                } else {
                    url = new URL("https://" + Main.logonHost + "/logon/networkid.php?id=" + networkId + "&seed=" + UUID.randomUUID().toString());
                }

                url.openConnection();
                url.openConnection().setConnectTimeout(9000);
                url.openConnection().setReadTimeout(9000);
                Log.v("BTRX", "NETID BACKGROUND REFRESH START");

                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                line = "";
                // lineCount is the 1-based number of the current reply line and selects the
                // handler below. It also advances when a un: line pulls in the next line.
                int lineCount = 0;

                while((line = reader.readLine()) != null) {
                    ++lineCount;
                    // A line under 3 characters, such as an empty one, counts as end of data.
                    // Fields already written stay saved.
                    if (line.length() < 3) {
                        reader.close();
                        return;
                    }

                    // Caps the reply at 25 lines: the 26th line stops parsing before anything in
                    // it is used.
                    if (lineCount > 25) {
                        reader.close();
                        return;
                    }

                    SharedPreferences.Editor editor;
                    String[] parts;

                    // Text after the first un: becomes broadcast_addr; the contains check
                    // guarantees split yields a second part, so un:alpha stores alpha. The next
                    // line is read immediately, and the tests below examine it in this same pass
                    // with lineCount already advanced. A pw: line that follows is therefore
                    // handled without another loop turn.
                    if (line.contains("un:")) {
                        parts = line.split("un:", -1);
                        editor = prefs.edit();
                        editor.putString("broadcast_addr", parts[1]);
                        editor.apply();
                        ++lineCount;
                        line = reader.readLine();
                        if (line == null || line.length() < 3) {
                            reader.close();
                            return;
                        }
                    }

                    // Text after the first pw: becomes multicast_addr and server_addr is emptied.
                    // This is the normal successful end of the reply, and any later lines are
                    // never read.
                    if (line.contains("pw:")) {
                        parts = line.split("pw:", -1);
                        editor = prefs.edit();
                        editor.putString("multicast_addr", parts[1]);
                        editor.putString("server_addr", "");
                        editor.apply();
                        Log.v("BTRX", "NETID BACKGROUND REFRESH OK");

                        reader.close();
                        return;
                    }

                    // Only the first line, and only when longer than 5 characters, sets the
                    // organisation id in both Main.orgId and the orgid preference. A shorter first
                    // line leaves the earlier value.
                    if (lineCount == 1 && line.length() > 5) {
                        Main.orgId = line;
                        editor = prefs.edit();
                        editor.putString("orgid", line);
                        editor.apply();
                    }

                    String suffix;
                    if (lineCount == 2) {
                        if (!line.contains(":")) {
                            return;
                        }

                        // With split limit -1 only the first two fields are used: Ops:abcd:x gives
                        // name Ops and suffix abcd, and the x is dropped.
                        parts = line.split(":", -1);
                        line = parts[0];
                        suffix = parts[1];
                        editor = prefs.edit();
                        editor.putString("pa1", line);
                        editor.putString("pa2", "");
                        editor.putString("pa3", "");
                        editor.putString("pa4", "");
                        editor.putString("pa5", "");
                        editor.putString("pa6", "");
                        editor.putString("pa7", "");
                        editor.putString("pa8", "");
                        editor.putString("pa9", "");
                        editor.putString("pa10", "");
                        editor.putString("pa11", "");
                        editor.putString("pa12", "");
                        editor.putString("pa13", "");
                        editor.putString("pa14", "");
                        editor.putString("pa15", "");
                        editor.putString("pa16", "");
                        editor.putString("pa17", "");
                        editor.putString("pa18", "");
                        editor.putString("pa2s", "");
                        editor.putString("pa3s", "");
                        editor.putString("pa4s", "");
                        editor.putString("pa5s", "");
                        editor.putString("pa6s", "");
                        editor.putString("pa7s", "");
                        editor.putString("pa8s", "");
                        editor.putString("pa9s", "");
                        editor.putString("pa10s", "");
                        editor.putString("pa11s", "");
                        editor.putString("pa12s", "");
                        editor.putString("pa13s", "");
                        editor.putString("pa14s", "");
                        editor.putString("pa15s", "");
                        editor.putString("pa16s", "");
                        editor.putString("pa17s", "");
                        editor.putString("pa18s", "");
                        // A suffix is kept only when longer than 3 characters, so Ops:abcd stores
                        // abcd while Ops:abc stores an empty pa1s.
                        if (suffix.length() > 3) {
                            editor.putString("pa1s", suffix);
                        } else {
                            editor.putString("pa1s", "");
                        }

                        editor.apply();
                        // Main.channel1Name receives the same name just written to pa1.
                        Main.channel1Name = line;
                    }

                    if (lineCount == 3) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa2", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa2s", suffix);
                        } else {
                            editor.putString("pa2s", "");
                        }

                        editor.apply();
                        Main.channel2Name = line;
                    }

                    if (lineCount == 4) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa3", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa3s", suffix);
                        } else {
                            editor.putString("pa3s", "");
                        }

                        editor.apply();
                        Main.channel3Name = line;
                    }

                    if (lineCount == 5) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa4", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa4s", suffix);
                        } else {
                            editor.putString("pa4s", "");
                        }

                        editor.apply();
                        Main.channel4Name = line;
                    }

                    if (lineCount == 6) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa5", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa5s", suffix);
                        } else {
                            editor.putString("pa5s", "");
                        }

                        editor.apply();
                        Main.channel5Name = line;
                    }

                    if (lineCount == 7) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa6", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa6s", suffix);
                        } else {
                            editor.putString("pa6s", "");
                        }

                        editor.apply();
                        Main.channel6Name = line;
                    }

                    if (lineCount == 8) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa7", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa7s", suffix);
                        } else {
                            editor.putString("pa7s", "");
                        }

                        editor.apply();
                        Main.channel7Name = line;
                    }

                    if (lineCount == 9) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa8", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa8s", suffix);
                        } else {
                            editor.putString("pa8s", "");
                        }

                        editor.apply();
                        Main.channel8Name = line;
                    }

                    if (lineCount == 10) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa9", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa9s", suffix);
                        } else {
                            editor.putString("pa9s", "");
                        }

                        editor.apply();
                        Main.channel9Name = line;
                    }

                    if (lineCount == 11) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa10", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa10s", suffix);
                        } else {
                            editor.putString("pa10s", "");
                        }

                        editor.apply();
                        Main.channel10Name = line;
                    }

                    if (lineCount == 12) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa11", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa11s", suffix);
                        } else {
                            editor.putString("pa11s", "");
                        }

                        editor.apply();
                        Main.channel11Name = line;
                    }

                    if (lineCount == 13) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa12", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa12s", suffix);
                        } else {
                            editor.putString("pa12s", "");
                        }

                        editor.apply();
                        Main.channel12Name = line;
                    }

                    if (lineCount == 14) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa13", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa13s", suffix);
                        } else {
                            editor.putString("pa13s", "");
                        }

                        editor.apply();
                        Main.channel13Name = line;
                    }

                    if (lineCount == 15) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa14", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa14s", suffix);
                        } else {
                            editor.putString("pa14s", "");
                        }

                        editor.apply();
                        Main.channel14Name = line;
                    }

                    if (lineCount == 16) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa15", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa15s", suffix);
                        } else {
                            editor.putString("pa15s", "");
                        }

                        editor.apply();
                        Main.channel15Name = line;
                    }

                    if (lineCount == 17) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa16", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa16s", suffix);
                        } else {
                            editor.putString("pa16s", "");
                        }

                        editor.apply();
                        Main.channel16Name = line;
                    }

                    if (lineCount == 18) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa17", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa17s", suffix);
                        } else {
                            editor.putString("pa17s", "");
                        }

                        editor.apply();
                        Main.channel17Name = line;
                    }

                    if (lineCount == 19) {
                        suffix = "";
                        if (line.contains(":")) {
                            parts = line.split(":", -1);
                            line = parts[0];
                            suffix = parts[1];
                        }

                        editor = prefs.edit();
                        editor.putString("pa18", line);
                        if (suffix.length() > 3) {
                            editor.putString("pa18s", suffix);
                        } else {
                            editor.putString("pa18s", "");
                        }

                        editor.apply();
                        Main.channel18Name = line;
                    }
                }

                // Reached only at end of stream, after every line has passed the checks above.
                reader.close();
            } catch (SSLException sslException) {
                Log.v("BTRX", "NETID BACKGROUND REFRESH EXEC");
            } catch (MalformedURLException malformedUrlException) {
            } catch (IOException ioException) {
                Log.v("BTRX", "NETID BACKGROUND REFRESH EXEC");
            }

        }
    }
}
