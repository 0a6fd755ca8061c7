package ro.ui.pttdroid;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A second radio on the voice stand-in: logs in, joins a channel, keeps every line and 84-byte packet it gets. */
public final class VoiceClient implements AutoCloseable {
	final Socket socket;
	final OutputStream out;
	final List<String> lines = new CopyOnWriteArrayList<>();
	final List<byte[]> packets = new CopyOnWriteArrayList<>();

	VoiceClient(String user, String password, String area) throws Exception {
		socket = new Socket("127.0.0.1", 5061);
		out = socket.getOutputStream();
		Thread reader = new Thread(this::read);
		reader.setDaemon(true);
		reader.start();
		send(user + " Android BN test [1.07.061]");
		send(password);
		send(".area " + area);
	}

	void read() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			StringBuilder line = new StringBuilder();
			for (int b; (b = in.read()) != -1; ) {
				if (b == 2) {
					byte[] packet = new byte[84];
					packet[0] = 2;
					in.readFully(packet, 1, 83);
					packets.add(packet);
				} else if (b == '\n') {
					lines.add(line.toString());
					line.setLength(0);
				} else if (b != '\r')
					line.append((char) b);
			}
		} catch (Exception e) {
		}
	}

	synchronized void send(String line) throws Exception {
		out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	synchronized void send(byte[] packet) throws Exception {
		out.write(packet);
		out.flush();
	}

	boolean got(String text) {
		return lines.stream().anyMatch(l -> l.contains(text));
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
