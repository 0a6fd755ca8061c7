// Stand-in for the product's voice server: the TCP text and audio link that the app's
// ServerConnector (connect, login), BluetoothRxThread (what it parses) and AudioRecorderThread
// (84-byte audio packets) talk to. Written from what the client sends and parses; it answers only
// from what its clients did. Settings: stubs/voice/voice.properties (port, user.<name>=<password>,
// channels, echo, max_users). Run from the project root: java stubs/voice/VoiceServer.java [settings file] [area file]
// It keeps each user's last area (in the area file, if given, so across its restarts) and puts a user
// who logs in without ".area" back there; an over in an echo area goes back to its talker after its end.
// Log lines on stdout: "<user> -> <line received>", "<user> <- <line sent>"; audio as [SOT], [EOT],
// [ID <name>], [CAD] and "[voice xN]" (voice packets counted between other events).
// After a log-in it sends "INFO: <n> users logged in"; past max_users it refuses with "SYS: FULL -".

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class VoiceServer {
	static final String SCAN = "*sbcp@";
	static final Map<String, String> passwords = new HashMap<>();
	static final List<String> channels = new ArrayList<>();
	static final List<Client> clients = new CopyOnWriteArrayList<>();
	static final Map<String, Set<String>> links = new HashMap<>();
	static final Map<String, String> summonedTo = new HashMap<>(), areaBefore = new HashMap<>();
	static final Map<String, Long> lastTraffic = new HashMap<>();
	// User -> last area.
	static final Properties lastAreas = new Properties();
	static final Set<String> echo = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
	static File areaFile;
	static final Timer timer = new Timer(true);
	static int maxUsers;

	public static void main(String[] args) throws IOException {
		if (Boolean.getBoolean("exit.with.parent"))	// started by a test: end when its JVM's pipe closes
			new Thread(() -> { try { while (System.in.read() != -1) { } } catch (IOException e) { } System.exit(0); }).start();
		Properties p = new Properties();
		File file = new File(args.length > 0 ? args[0] : "stubs/voice/voice.properties");
		if (file.exists())
			try (Reader r = new FileReader(file)) { p.load(r); }
		int port = Integer.parseInt(p.getProperty("port", "5061").trim());
		maxUsers = Integer.parseInt(p.getProperty("max_users", "0").trim());
		for (String c : p.getProperty("channels", "").split(","))
			if (!c.isBlank())
				channels.add(c.trim());
		for (String c : p.getProperty("echo", "").split(","))
			if (!c.isBlank())
				echo.add(c.trim());
		areaFile = args.length > 1 ? new File(args[1]) : null;
		if (areaFile != null && areaFile.exists())
			try (Reader r = new FileReader(areaFile)) { lastAreas.load(r); }
		for (String k : p.stringPropertyNames())
			if (k.startsWith("user."))
				passwords.put(k.substring(5).toLowerCase(), p.getProperty(k).trim());
		ServerSocket server = new ServerSocket(port);
		System.out.println("voice server on port " + port + " channels " + channels + " users " + new TreeSet<>(passwords.keySet()));
		timer.schedule(new TimerTask() {
			public void run() {
				// the client's reads time out after 4 s and it reconnects after a few silent ones:
				// a bare LF (which it skips) after 2.5 s without anything else
				for (Client c : clients)
					if (System.currentTimeMillis() - c.lastSent >= 2500)
						c.write("\n".getBytes());
			}
		}, 500, 500);
		while (true)
			new Client(server.accept()).start();
	}

	static String cap(String s) {
		return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/** Keeps the user's last area (null: none), in the area file too. */
	static void remember(String user, String area) {
		synchronized (lastAreas) {
			if (area == null)
				lastAreas.remove(user.toLowerCase());
			else
				lastAreas.setProperty(user.toLowerCase(), area);
			if (areaFile != null)
				try (Writer w = new FileWriter(areaFile)) { lastAreas.store(w, "each user's last area"); } catch (IOException e) { }
		}
	}

	static Client find(String name) {
		for (Client c : clients)
			if (c.state == 2 && c.name.equalsIgnoreCase(name.trim()))
				return c;
		return null;
	}

	/** Areas that hear an area: itself and the channels linked to it with ".addl". */
	static synchronized Set<String> heard(String area) {
		Set<String> set = links.get(area.toLowerCase());
		return set != null ? new TreeSet<>(set) : Set.of(area);
	}

	/** Clients in an area, and with linked also those in the channels linked to it. */
	static List<Client> members(String area, Client except, boolean linked) {
		Set<String> areas = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		areas.addAll(linked ? heard(area) : Set.of(area));
		List<Client> list = new ArrayList<>();
		for (Client c : clients)
			if (c != except && c.state == 2 && c.area != null && areas.contains(c.area))
				list.add(c);
		return list;
	}

	static class Client extends Thread {
		final Socket socket;
		String name, info = "";
		volatile String area;
		volatile int state;
		volatile boolean askedArea;
		// An over in an echo area: {time, packet, kind}.
		final List<Object[]> over = new ArrayList<>();
		volatile long lastSent = System.currentTimeMillis();
		final int[] voice = new int[2];

		Client(Socket socket) {
			this.socket = socket;
			name = socket.getRemoteSocketAddress().toString();
		}

		public void run() {
			try {
				socket.setTcpNoDelay(true);
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				note(0, "[connected]");
				clients.add(this);
				StringBuilder line = new StringBuilder();
				for (int b; (b = in.read()) != -1; ) {
					if (b == 2) {
						byte[] packet = new byte[84];
						packet[0] = 2;
						in.readFully(packet, 1, 83);
						if (state == 2)
							audio(packet);
					} else if (b == '\n') {
						text(line.toString());
						line.setLength(0);
					} else if (b != '\r')
						line.append((char) b);
				}
			} catch (IOException e) {
			} finally {
				drop();
				if (area != null)
					for (Client c : members(area, this, false))
						c.send("SYS: " + name + " has left " + area);
				note(0, "[disconnected]");
			}
		}

		void drop() {
			clients.remove(this);
			try { socket.close(); } catch (IOException e) { }
		}

		/** Says why, stops serving this client and lets it close the line (what it sends is only logged). */
		void refuse(String line) {
			send(line);
			state = 3;
			clients.remove(this);
			try { socket.shutdownOutput(); } catch (IOException e) { }
		}

		synchronized void note(int dir, String what) {
			if (what == null) {
				voice[dir]++;
				return;
			}
			for (int d = 0; d < 2; d++)
				if (voice[d] > 0) {
					System.out.println(name + (d == 0 ? " -> " : " <- ") + "[voice x" + voice[d] + "]");
					voice[d] = 0;
				}
			System.out.println(name + (dir == 0 ? " -> " : " <- ") + what);
		}

		synchronized void write(byte[] bytes) {
			try {
				socket.getOutputStream().write(bytes);
				socket.getOutputStream().flush();
				lastSent = System.currentTimeMillis();
			} catch (IOException e) {
				drop();
			}
		}

		synchronized void send(String line) {
			note(1, line);
			write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		}

		void text(String line) {
			note(0, state == 1 ? "[password]" : line);
			String cmd = line.trim();
			if (state == 3 || cmd.isEmpty() && state != 1)
				return;
			if (state == 0) {
				// login line 1: "<User> Android BN <build>.<sdk>  541.<op>.<devid>.[1.07.061]"
				String[] t = cmd.split(" ", 2);
				name = cap(t[0]);
				info = t.length > 1 ? t[1].trim() : "";
				state = 1;
				return;
			}
			if (state == 1) {
				// login line 2: the password
				String pw = passwords.get(name.toLowerCase());
				if (!passwords.isEmpty() && pw == null)
					refuse("SYS: Auth users only.");
				else if (pw != null && !pw.equals(cmd))
					refuse("UN:PW:PW:");
				else if (maxUsers > 0 && clients.stream().filter(c -> c.state == 2 && !c.name.equalsIgnoreCase(name)).count() >= maxUsers)
					refuse("SYS: FULL -");
				else {
					Client old = find(name);
					if (old != null)
						old.drop();
					state = 2;
					send("INFO: " + clients.stream().filter(c -> c.state == 2).count() + " users logged in");
					String to;
					synchronized (VoiceServer.class) { to = summonedTo.get(name.toLowerCase()); }
					String last = lastAreas.getProperty(name.toLowerCase());
					if (to != null)
						join(to);
					else if (last != null)
						// without an ".area" soon after the log-in the user is back in the last area
						timer.schedule(new TimerTask() {
							public void run() {
								if (state == 2 && clients.contains(Client.this) && area == null && !askedArea)
									join(last);
							}
						}, 1000);
				}
				return;
			}
			String arg = cmd.contains(" ") ? cmd.substring(cmd.indexOf(' ') + 1).trim() : "";
			if (cmd.equals(".png"))
				send("png");
			else if (cmd.equals(".area")) {
				if (area != null)
					users();
			} else if (cmd.startsWith(".area ")) {
				askedArea = true;
				join(arg);
			} else if (cmd.startsWith(".page ")) {
				Client t = find(arg);
				if (t != null)
					t.send(name + ": PvTm" + t.name + " PAGE");
			} else if (cmd.startsWith(".summon ")) {
				Client t = find(arg);
				if (t != null && area != null && t != this) {
					synchronized (VoiceServer.class) {
						areaBefore.putIfAbsent(t.name.toLowerCase(), t.area == null ? "" : t.area);
						summonedTo.put(t.name.toLowerCase(), area);
					}
					t.send("SYS: Summoned by " + name);
					t.join(area);
				}
			} else if (cmd.startsWith(".return ")) {
				String back;
				synchronized (VoiceServer.class) {
					summonedTo.remove(arg.toLowerCase());
					back = areaBefore.remove(arg.toLowerCase());
				}
				Client t = find(arg);
				if (t != null && back != null) {
					t.send("SYS: Returned");
					if (back.isEmpty()) {
						t.area = null;
						remember(t.name, null);
					} else
						t.join(back);
				}
			} else if (cmd.startsWith(".addl ")) {
				synchronized (VoiceServer.class) {
					Set<String> set = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
					for (String a : arg.split(" +"))
						set.addAll(heard(a));
					for (String a : set)
						links.put(a.toLowerCase(), set);
				}
			} else if (cmd.startsWith(".dell ")) {
				synchronized (VoiceServer.class) {
					Set<String> set = links.remove(arg.toLowerCase());
					if (set != null) {
						set.remove(arg);
						if (set.size() < 2)
							for (String a : set)
								links.remove(a.toLowerCase());
					}
				}
			} else if (cmd.startsWith(".chel ")) {
				Set<String> set = heard(arg);
				send(set.size() > 1 ? "SYS: Chk a link YES." + String.join(" ", set) : "SYS: Chk a link NO..");
			} else if (cmd.startsWith("."))
				note(0, "[unknown command, ignored]");
			else {
				// "PvTm<user> ...", "{FLASH}PvTm<user> ...", "PvTm<user>PhOtO <file>", "OK-PvTm<user> ...": private
				int i = cmd.indexOf("PvTm");
				String to = i < 0 ? "" : cmd.substring(i + 4).split(" |PhOtO", 2)[0];
				if (!to.isEmpty() && !to.equalsIgnoreCase("All")) {
					Client t = find(to);
					if (t != null)
						t.send(name + ": " + line);
					else
						note(0, "[no user " + to + "]");
				} else if (area != null)
					for (Client c : members(area, this, true))
						c.send(name + ": " + line);
			}
		}

		void join(String a) {
			String canon = null;
			for (String c : channels)
				if (c.equalsIgnoreCase(a))
					canon = c;
			if (canon == null && !channels.isEmpty() && !a.contains("p@")) {
				send("SYS: No subscription");
				return;
			}
			a = canon != null ? canon : a;
			String old = area;
			area = a;
			remember(name, a);
			if (!a.equals(old)) {
				if (old != null)
					for (Client c : members(old, this, false))
						c.send("SYS: " + name + " has left " + old);
				for (Client c : members(a, this, false))
					c.send("SYS: " + name + " has entered " + a);
			}
			users();
		}

		/** "Users in <area>:", one "<Name> - <login details>" line per other user there, an empty line. */
		synchronized void users() {
			String a = area;
			send("Users in " + a + ":");
			for (Client c : clients)
				if (c != this && c.state == 2 && a.equals(c.area)) {
					String s = c.name + " - " + c.info;
					send(s.length() <= 79 ? s : c.name + " - " + c.info.substring(s.length() - 79));
				}
			send("");
		}

		void audio(byte[] p) {
			String kind = null;
			if (p[2] == 1 && p[3] == 1 && p[4] == 1 && p[6] == 1 && p[15] == 1 && p[18] == 1)
				kind = "[SOT]";
			else if (p[2] == 0 && p[3] == 0 && p[4] == 0 && p[6] == 0 && p[15] == 0 && p[18] == 0)
				kind = "[EOT]";
			else if (new String(p, 1, 6, StandardCharsets.ISO_8859_1).equals("cadcad"))
				kind = "[CAD]";
			else
				for (int f = 0; f < 84; f += 21)
					if (p[f + 1] == 64 && p[f + 2] == 126 && p[f + 3] == 44) {
						int n = 4;
						while (n < 21 && p[f + n] != 0)
							n++;
						kind = "[ID " + new String(p, f + 4, n - 4, StandardCharsets.ISO_8859_1) + "]";
					}
			note(0, kind);
			String a = area;
			if (a == null)
				return;
			if (!a.contains("p@")) {
				// a scanned group got traffic: tell the scanning clients
				long now = System.currentTimeMillis();
				Long last;
				synchronized (VoiceServer.class) { last = lastTraffic.put(a.toLowerCase(), now); }
				if ("[SOT]".equals(kind) || last == null || now - last > 2000)
					for (Client c : members(SCAN, null, false))
						c.send("SHOUT: ACT " + a);
			}
			for (Client c : members(a, this, true)) {
				c.note(1, kind == null ? null : kind + " from " + name);
				c.write(p);
			}
			if (echo.contains(a))
				echo(p, kind);
		}

		/** Keeps the over and, after its end, plays it back to its talker as it came. */
		void echo(byte[] p, String kind) {
			List<Object[]> back;
			synchronized (over) {
				over.add(new Object[] {System.currentTimeMillis(), p, kind});
				if (!"[EOT]".equals(kind))
					return;
				back = new ArrayList<>(over);
				over.clear();
			}
			new Thread(() -> {
				long first = (Long) back.get(0)[0], start = System.currentTimeMillis();
				for (Object[] o : back) {
					try { Thread.sleep(Math.max(0, start + (Long) o[0] - first - System.currentTimeMillis())); } catch (InterruptedException e) { }
					note(1, o[2] == null ? null : o[2] + " echoed");
					write((byte[]) o[1]);
				}
			}).start();
		}
	}
}
