package ro.ui.pttdroid;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Starts the voice and web stand-ins of stubs/ as processes of their own, logging to target/stubs. */
public final class StandIns {
	static final File DIR = new File("target/stubs");
	static final List<Process> running = new ArrayList<>();

	static synchronized void start() throws Exception {
		if (!running.isEmpty()) return;
		DIR.mkdirs();
		new File(DIR, "voice-areas.txt").delete();
		voice();
		launch("web", 443, "stubs/web/WebServer.java", "stubs/web/data", DIR.getPath());
		Runtime.getRuntime().addShutdownHook(new Thread(StandIns::stop));
	}

	/** Starts the voice stand-in (again after an outage: it keeps its users' last areas in target/stubs/voice-areas.txt). */
	static void voice() throws Exception {
		launch("voice", 5061, "stubs/voice/VoiceServer.java", "stubs/voice/voice.properties", new File(DIR, "voice-areas.txt").getPath());
	}

	static void launch(String name, int port, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-Dexit.with.parent=true"));
		cmd.addAll(List.of(args));
		File log = new File(DIR, name + ".log");
		Files.deleteIfExists(log.toPath());
		running.add(new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start());
		for (int i = 0; i < 600; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) { return; } catch (Exception e) { Thread.sleep(100); }
		}
		throw new IllegalStateException(name + " stand-in did not start: " + Files.readString(log.toPath()));
	}

	static synchronized void stop() {
		for (Process p : running) p.destroy();
		running.clear();
	}

	/** The stand-in's log so far. */
	static String log(String name) {
		try { return Files.readString(new File(DIR, name + ".log").toPath()); } catch (Exception e) { return ""; }
	}
}
