/*
 * Opens the TCP connection to the server and logs in on it. run() chooses where to connect from
 * Main.attemptCount: counts 2 and 3 resolve the saved server name through lookupServer(), counts 4
 * and 5 resolve its Backup entry, 8 resets the cycle, and the rest use the configured address.
 * lookupServer() leaves its answer in resolvedServer and serverMode, which run() then turns into a
 * host and port before connecting. A successful connect fills the static socket and streams and
 * calls sendLogin(), after which sendMessage() can pass text to a MessageSender through
 * pendingMessage while connectState is 0.
 */
package app.bluetooth.rx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import util.Helpers;
import ro.ui.pttdroid.Main;
import ro.ui.pttdroid.settings.CommSettings;

public final class ServerConnector extends Thread {
    /**
     * Set when a socket connect fails; the next lookupServer call then ignores its stored result,
     * queries the finder, and clears the flag.
     */
    public static boolean abandoned;
    public static int activeCount;
    public static int connectAttempts;
    /**
     * 0 while the connection path has not failed; otherwise holds the code set where it stopped (2
     * bad host length, 3 lookup, connect or input-stream failure, 4 output-stream failure, 20
     * backup lookup failure, 60 hold-off, 200 counter reset). sendMessage only sends while it is
     * 0.
     */
    public static int connectState = 201;
    public static DataInputStream inStream;
    /**
     * Name being resolved by lookupServer, copied from Main.lookupName; every return after the
     * length check resets it to empty.
     */
    public static String lookupKey = "";
    public static DataOutputStream outStream;
    /**
     * One-slot handoff to MessageSender; sendMessage waits for it to be empty before filling it.
     */
    public static String pendingMessage = "";
    public static String resolvedServer;
    /**
     * Chooses the host in run(): 1 uses resolvedServer and saves it as server_addr, 2 uses
     * resolvedServer and clears Main.primaryServer, and any other value keeps
     * CommSettings.serverAddress. Modes 1 and 2 are reset to 0 once used.
     */
    public static int serverMode;
    public static Socket socket;
    public static final byte[] buffer = new byte[252];
    public static int bytesRead = 0;
    public InetSocketAddress address;
    /**
     * run() idles after its connect attempt, polling this every 50 ms, and closes the socket and
     * streams once it turns false.
     */
    public boolean running = true;

    /**
     * Sends the login sequence on a fresh connection: an identity line, the password, and the
     * talkgroup if one is set. Each is passed to Helpers.sendLine with a line ending, with short
     * pauses between them. Called from run() right after both streams open.
     */
    public static void sendLogin() {
        if (Main.plotLocation) {
            // When location plotting is on, a Timer thread builds Main.mapUrl 4.5 s later from
            // Main.statusBarText and CommSettings.network.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    Main.mapUrl = "http://plotserver.example/logon/locdbase/plotc.php?c=" + Main.statusBarText + "&netid=" + CommSettings.network;
                }
            }, 4500);
        }
        Main.bar1 = 25;
        Main.bar2 = 50;
        Main.bar3 = 70;
        Main.attemptCount = 0;
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {

        }

        String operator;
        try {
            // Any failure, such as getSystemService returning null, falls back to Unknown.
            TelephonyManager manager = (TelephonyManager) Main.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            operator = manager.getNetworkOperatorName();
        } catch (Exception unused) {
            operator = "Unknown";
        }
        // The carrier name is cut to 7 characters, and an empty name becomes Unknown.
        try {
            if (operator.length() > 7) {
                operator = operator.substring(0, 7);
            }
            if (operator.length() == 0) {
                operator = "Unknown";
            }
        } catch (Exception unused) {
        }

        String deviceId = "";
        try {
            // Uses the first 15 characters of Main.lastMessage; a shorter string makes substring
            // throw, so the whole string is used.
            deviceId = Main.lastMessage.substring(0, 15);
        } catch (Exception unused) {
            deviceId = Main.lastMessage;
        }

        String operatorShort = "";
        // Names of 4 or more characters are cut to 4. A 3-character name makes substring(0, 4)
        // throw and is kept whole, and shorter names leave operator unchanged through the check
        // below. Example: NetworkOne becomes Network above and Netw here.
        try {
            if (operator.length() > 2) {
                operatorShort = operator.substring(0, 4);
            }
        } catch (Exception unused) {
            operatorShort = operator;
        }
        if (operatorShort.length() >= 3) {
            operator = operatorShort;
        }
        Log.e("BTRX", operator);
        // Identity line: the broadcast address, Android BN with build number and SDK level, the
        // carrier and the device id, closed by the CRLF suffix.
        Helpers.sendLine(new StringBuilder().append(CommSettings.broadcastAddress).append(" Android BN ").append(Integer.toString(Main.buildNumber)).append(".").append(Build.VERSION.SDK_INT).append("  541.").append(operator).append("."), deviceId, ".[1.07.061]\r\n");
        try {
            Thread.sleep(15);
        } catch (InterruptedException unused) {
        }
        Helpers.sendLine(new StringBuilder(), CommSettings.password, "\r\n");
        try {
            Thread.sleep(15);
        } catch (InterruptedException unused2) {
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException unused3) {
        }
        // The talkgroup line is only sent for names longer than 2 characters.
        if (CommSettings.talkgroup.length() > 2) {
            Helpers.sendLine(new StringBuilder(".area "), CommSettings.talkgroup, "\r\n");
        }
        Log.v("BTRX", "Sent login...");
        // Clears the unicast_addr preference and the in-memory talkgroup once the login lines have
        // been passed on.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
        editor.putString("unicast_addr", "");
        CommSettings.talkgroup = "";
        editor.apply();
        Main.loginPending = false;
    }

    /**
     * Resolves Main.lookupName to a host:port string in resolvedServer, either from a result
     * cached in the default preferences or from finder.php on Main.primaryHost (secondary false)
     * or Main.serverUrl (secondary true). It consumes Main.lookupName, so callers must set it
     * again before each call. Returns true and increments Main.resolveCount only when an address
     * was set.
     */
    public static boolean lookupServer(boolean secondary) {
        String url;
        // Names shorter than 2 characters are rejected without touching lookupKey or the network.
        if (Main.lookupName.length() < 2) {
            return false;
        }
        ServerConnector.lookupKey = "";
        ServerConnector.lookupKey = Main.lookupName;
        Main.lookupName = "";
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Main.appContext);
        String stored = defaultSharedPreferences.getString(ServerConnector.lookupKey, "");
        // The cache time lives under the same key plus tm; a missing entry reads as 0, which
        // always counts as expired.
        Long storedTime = defaultSharedPreferences.getLong(Helpers.join(new StringBuilder(), ServerConnector.lookupKey, "tm"), 0L);
        // A usable entry is 5 to 22 characters long and contains a colon, the same test applied to
        // fresh replies.
        boolean haveStored = stored.length() > 4 && stored.length() < 23 && stored.contains(":");
        if (haveStored && !ServerConnector.abandoned) {
            Log.e("BTRX", "IN DB=" + ServerConnector.lookupKey + "=" + stored);
            // a stored lookup result is reused for one day
            if (storedTime > System.currentTimeMillis() - 86400000) {
                Log.e("BTRX", "USING STORED!! >" + stored);
                try {
                    Thread.sleep(90);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // attempts 4-5 use the backup result, 2-3 the primary result, 0-1 the configured address
                if (Main.attemptCount == 4 || Main.attemptCount == 5) {
                    serverMode = 2;
                }
                if (Main.attemptCount == 3 || Main.attemptCount == 2) {
                    serverMode = 1;
                }
                if (Main.attemptCount == 0 || Main.attemptCount == 1) {
                    serverMode = 3;
                }
                ServerConnector.resolvedServer = stored;
                // Only non-backup names update Main.probeAddress and the myprimaryserver
                // preference; Backup entries just set resolvedServer.
                if (!ServerConnector.lookupKey.contains("Backup")) {
                    Main.probeAddress = stored;
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
                    edit.putString("myprimaryserver", stored);
                    edit.apply();
                    Log.e("BTRX", "MYPRIMARY UPDATED >" + stored);
                    ServerConnector.lookupKey = "";
                    Main.resolveCount++;
                    return true;
                }

                ServerConnector.lookupKey = "";
                Main.resolveCount++;
                return true;
            }
        }
        // Reaching here with abandoned set means the cache was skipped because of a failed
        // connect; the flag is consumed so later lookups may use the cache again.
        if (ServerConnector.abandoned) {
            ServerConnector.abandoned = false;
        }
        try {
            // useHttp picks the scheme. The name is URL-encoded, so Backup x is sent as
            // desc=Backup+x.
            if (!secondary) {
                if (Main.useHttp) {
                    url = "http://" + Main.primaryHost + "/logon/finder.php?desc=" + URLEncoder.encode(ServerConnector.lookupKey, "UTF-8");
                } else {
                    url = "https://" + Main.primaryHost + "/logon/finder.php?desc=" + URLEncoder.encode(ServerConnector.lookupKey, "UTF-8");
                }
            } else if (Main.useHttp) {
                url = "http://" + Main.serverUrl + "/logon/finder.php?desc=" + URLEncoder.encode(ServerConnector.lookupKey, "UTF-8");
            } else {
                url = "https://" + Main.serverUrl + "/logon/finder.php?desc=" + URLEncoder.encode(ServerConnector.lookupKey, "UTF-8");
            }
            URLConnection connection = new URL(url).openConnection();
            // With a read timeout of 4.5 s and a connect timeout of 2.8 s, an unreachable finder
            // fails within seconds.
            connection.setReadTimeout(4500);
            connection.setConnectTimeout(2800);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String reply = "";
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Lines containing error: are dropped; the rest are joined, each followed by CRLF.
                if (line.contains("error:")) continue;
                reply = reply + line + "\r\n";
            }
            bufferedReader.close();
            String lookedUp = ServerConnector.lookupKey;
            ServerConnector.lookupKey = "";
            if (reply.length() > 0) {
                if (reply.length() > 4 && reply.length() < 23 && reply.contains(":")) {
                    if (!secondary) {
                        Log.e("BTRX", "RESP=PRI:" + reply);
                    }
                    if (secondary) {
                        Log.e("BTRX", "RESP=SEC:" + reply);
                    }
                    if (!lookedUp.contains("Backup")) {
                        Main.probeAddress = reply.substring(0, reply.length() - 2);
                        SharedPreferences.Editor edit2 = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
                        edit2.putString("myprimaryserver", reply.substring(0, reply.length() - 2));
                        edit2.apply();
                        Log.e("BTRX", "MYPRIMARY UPDATED >" + reply.substring(0, reply.length() - 2));
                    }
                    // The address and the current time are cached under the looked-up name and
                    // under the name plus tm; commit writes synchronously, so both are stored
                    // before this method returns.
                    SharedPreferences.Editor edit3 = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
                    edit3.putString(lookedUp, reply.substring(0, reply.length() - 2));
                    Long valueOf = Long.valueOf(System.currentTimeMillis());
                    StringBuilder timeKey = new StringBuilder();
                    timeKey.append(lookedUp);
                    edit3.putLong(timeKey.append("tm").toString(), valueOf.longValue());
                    edit3.commit();
                    Log.e("BTRX", "DB ADD=" + lookedUp + "=" + reply);
                    if (Main.attemptCount == 4 || Main.attemptCount == 5) {
                        serverMode = 2;
                    }
                    if (Main.attemptCount == 3 || Main.attemptCount == 2) {
                        serverMode = 1;
                    }
                    if (Main.attemptCount == 0 || Main.attemptCount == 1) {
                        serverMode = 3;
                    }
                    ServerConnector.resolvedServer = reply.substring(0, reply.length() - 2);
                    ServerConnector.lookupKey = "";
                    Main.resolveCount++;
                    return true;
                }
                // A non-empty reply that fails the format test is neither cached nor used.
                return false;
            }
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            // A failed primary query just reports false; run() then retries with secondary set.
            if (!secondary) {
                Log.v("BTRX", "SERVER PRI DOWN");
                ServerConnector.lookupKey = "";
                return false;
            }
            Log.v("BTRX", "SERVER BACKUP DOWN");
            // When the secondary query fails, a cached result is used regardless of its age or the
            // abandoned flag, provided it passes the same format test.
            String fallback = PreferenceManager.getDefaultSharedPreferences(Main.appContext).getString(ServerConnector.lookupKey, "");
            if (fallback.length() <= 4 || fallback.length() >= 23 || !fallback.contains(":")) {
                ServerConnector.lookupKey = "";
                return false;
            }
            ServerConnector.resolvedServer = fallback;
            Log.e("BTRX", "RESP=HARDCODE=" + fallback);
            ServerConnector.lookupKey = "";
            Main.resolveCount++;
            return true;
        }
    }

    /**
     * Queues one message to be sent on its own MessageSender thread. Messages are dropped while
     * Main.firstCreate is set, while connectState is not 0, or while no output stream exists. The
     * calling thread blocks, polling every 20 ms, for as long as a previous message is still
     * pending.
     */
    public static void sendMessage(String message) {
        if (Main.firstCreate) {
            return;
        }
        if (ServerConnector.connectState != 0) {
            return;
        }
        if (ServerConnector.outStream == null) {
            return;
        }
        // wait until the previous message has been taken by its sender
        while (ServerConnector.pendingMessage.length() > 0) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ServerConnector.pendingMessage = message;
        new MessageSender().start();
    }

    /**
     * Makes one connection attempt per thread: picks the target from Main.attemptCount, resolves
     * it if needed, opens the socket and streams, logs in and advances the counter. Afterwards the
     * thread stays alive until running is cleared.
     */
    @Override
    public void run() {
        Main.connecting = true;
        if (Main.appContext != null) {
            CommSettings.loadSettings(Main.appContext);
        }
        ServerConnector.connectState = 0;
        // forceLocal pins the counter to 0; otherwise values above 8 restart at 1. Example: 9
        // becomes 1, while 8 stays and triggers the reset below.
        Main.attemptCount = !Main.forceLocal ? Main.attemptCount <= 8 ? Main.attemptCount : 1 : 0;
        Main.lookupMode = 0;
        ServerConnector.serverMode = 3;
        // Without a usable saved address, the direct attempt 0 is skipped in favour of the lookup
        // at 2; the forceLocal check below undoes this.
        if (Main.savedServer.length() < 7 && Main.attemptCount == 0) {
            Main.attemptCount = 2;
        }
        if (Main.forceLocal) {
            Main.attemptCount = 0;
        }
        // Counts 2 and 3 look up the saved server name, first on the primary finder and then on
        // the secondary; count 3 needs a saved name longer than 3 characters. lookupServer clears
        // Main.lookupName, hence the second assignment.
        if (Main.attemptCount == 2 || (Main.attemptCount == 3 && Main.savedServer.length() > 3)) {
            Log.d("BTRX", "Attempting lookup savedserv:" + Main.savedServer);
            Main.lookupName = Main.savedServer;
            Main.lookupMode = 1;
            if (!lookupServer(false)) {
                Main.lookupName = Main.savedServer;
                if (!lookupServer(true)) {
                    ServerConnector.connectState = 3;
                }
            }
        }
        // Counts 4 and 5 drop the configured address and look up the Backup entry for the saved
        // name; counts 0, 1, 6 and 7 do no lookup.
        if (Main.attemptCount == 4 || (Main.attemptCount == 5 && Main.savedServer.length() > 3)) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
            edit.putString("server_addr", "None");
            edit.apply();
            CommSettings.serverAddress = "None";
            Main.lookupMode = 2;
            Log.d("BTRX", "Deleted Ip. Attempting lookup savedserv1 Backup " + Main.savedServer);
            Main.lookupName = "Backup " + Main.savedServer;
            if (!lookupServer(false)) {
                Main.lookupName = "Backup " + Main.savedServer;
                if (!lookupServer(true)) {
                    ServerConnector.connectState = 20;
                }
            }
        }
        // Only reachable at exactly 8, since larger values were folded back to 1. Every fourth
        // time here the thread also sleeps 15 s before the counter and address are reset.
        if (Main.attemptCount >= 8) {
            Log.d("BTRX", "Attempts: Holding off a bit then retry!!");
            if (++Main.holdCounter > 3) {
                Main.holdCounter = 0;
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                }
            }
            Main.attemptCount = 0;
            Main.lookupMode = 0;
            SharedPreferences.Editor edit2 = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
            edit2.putString("server_addr", "None");
            edit2.apply();
            CommSettings.serverAddress = "";
            ServerConnector.connectState = 200;
        }
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
        }
        Main.bar2 = 50;
        Main.bar3 = 60;
        Main.bar1 = 20;
        BluetoothRxThread.userLines = 0;
        Main.userListText = "";
        BluetoothRxThread.rxWatchdog = 15;
        Main.userListText = "Not connected\n";
        Log.d("BTRX", "Attempting connection... ATTEMPTS :" + Main.attemptCount);
        // More than 10 attempts sets Main.holdOff and connectState 60; the attempt below still
        // goes ahead.
        ServerConnector.connectAttempts++;
        if (ServerConnector.connectAttempts > 10) {
            Log.v("BTRX", "HOLDING OFF CONNECT");
            Main.holdOff = true;
            ServerConnector.connectAttempts = 0;
            ServerConnector.connectState = 60;
        }
        Main.keepAliveTimer = 120;
        // Streams and a socket left from an earlier connection are closed before a new socket
        // replaces them.
        if (ServerConnector.inStream != null) {
            try {
                ServerConnector.inStream.close();
            } catch (IOException e2) {
                Log.v("BTRX", "datainp-socketrx-startup");
            }
        }
        if (ServerConnector.outStream != null) {
            try {
                ServerConnector.outStream.close();
            } catch (IOException e3) {
            }
        }
        if (ServerConnector.socket != null) {
            try {
                ServerConnector.socket.close();
                ServerConnector.socket = null;
            } catch (IOException e4) {
            }
        }
        try {
            Thread.sleep(50);
        } catch (InterruptedException e5) {
        }
        attempt:
        {
            try {
                String host = CommSettings.serverAddress;
                if (ServerConnector.serverMode == 1) {
                    host = ServerConnector.resolvedServer;
                    SharedPreferences.Editor edit3 = PreferenceManager.getDefaultSharedPreferences(Main.appContext).edit();
                    edit3.putString("server_addr", ServerConnector.resolvedServer);
                    edit3.apply();
                    ServerConnector.serverMode = 0;
                }
                if (ServerConnector.serverMode == 2) {
                    host = ServerConnector.resolvedServer;
                    Main.primaryServer = false;
                    ServerConnector.serverMode = 0;
                }
                // forceLocal overrides any resolved server with the configured address.
                if (Main.forceLocal) {
                    Main.attemptCount = 1;
                    host = CommSettings.serverAddress;
                }
                // The length check covers the whole host:port text, 7 to 30 characters; anything
                // else fails with connectState 2 without opening a socket.
                if (host.length() < 7 || host.length() > 30) {
                    ServerConnector.connectState = 2;
                    break attempt;
                }
                int port = 5061;
                if (host.contains(":")) {
                    String[] split = host.split(":");
                    host = split[0];
                    try {
                        split[1] = split[1].replace(" ", "");
                    } catch (Exception e6) {
                    }
                    try {
                        port = Integer.parseInt(split[1]);
                    } catch (Exception e7) {
                        Log.e("BTRX", "Port error");
                    }
                }
                Main.bar3 = 70;
                this.address = new InetSocketAddress(host, port);
                ServerConnector.socket = new Socket();
                // Reads time out after 4 s; the connect below gives up after 1.799 s.
                ServerConnector.socket.setSoTimeout(4000);
                ServerConnector.socket.setTcpNoDelay(true);
                ServerConnector.socket.setKeepAlive(true);
                ServerConnector.socket.setReceiveBufferSize(48000);
                ServerConnector.socket.setSendBufferSize(48000);
                try {
                    // With linger off, the timeout argument is ignored and close returns at once.
                    ServerConnector.socket.setSoLinger(false, 1);
                } catch (Exception e10) {
                    Log.e("BTRX", "SOLINGER NOT AVAIL");
                }
                ServerConnector.socket.connect(this.address, 1799);
                Main.bar2 = 50;
                Log.d("BTRX", "CONNECTION COMPLETED " + host);
                ServerConnector.connectState = 0;
                Main.failCount = 0;
                // successCount and the lookupMode reset only apply to counts below 4, the direct
                // and primary-lookup steps.
                if (Main.attemptCount < 4) {
                    Main.lookupMode = 0;
                    Main.successCount++;
                }
            } catch (Exception e11) {
                // Any connect failure, including a host name that could not be resolved or a
                // timeout, ends the attempt with connectState 3.
                Log.d("BTRX", "CONNECTION ABANDONED ");
                ServerConnector.abandoned = true;
                ServerConnector.connectState = 3;
                break attempt;
            }
            try {
                ServerConnector.outStream = new DataOutputStream(ServerConnector.socket.getOutputStream());
            } catch (IOException e12) {
                ServerConnector.connectState = 4;
                Main.errorLog += "Dos ex<br/>";
                break attempt;
            }
            try {
                ServerConnector.inStream = new DataInputStream(ServerConnector.socket.getInputStream());
            } catch (IOException e13) {
                ServerConnector.connectState = 3;
                Main.errorLog += "Dis ex<br/>";
                break attempt;
            }
            if (ServerConnector.connectState == 0) {
                Main.bar2 = 50;
                ServerConnector.connectState = 0;
            }
            Log.v("BTRX", "Connection is: " + ServerConnector.connectState + "  should be 0");
            // Only a fully opened connection resets Main's retry counters and sends the login.
            if (ServerConnector.connectState == 0) {
                Main.connectState = 0;
                Main.scanOn = false;
                Main.retries = 0;
                Main.attemptCount = 0;
                Main.connectionErrors = 0;
                Main.bar1 = 25;
                Main.bar3 = 70;
                Main.bar2 = 50;
                sendLogin();
            }
            try {
                Thread.sleep(230);
            } catch (InterruptedException e14) {
                e14.printStackTrace();
            }
        }
        // Every path out of the attempt ends here. The counter is advanced, so a failure moves on
        // to the next step, while a success, which reset it to 0, leaves it at 1.
        ServerConnector.lookupKey = "";
        Main.connecting = false;
        Main.attemptCount++;
        while (this.running) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        try {
            if (ServerConnector.socket != null) {
                ServerConnector.socket.close();
            }
        } catch (IOException e) {
        }
        try {
            if (ServerConnector.inStream != null) {
                ServerConnector.inStream.close();
            }
            if (ServerConnector.outStream != null) {
                ServerConnector.outStream.close();
            }
        } catch (IOException e2) {
        }
    }
}
