package app.bluetooth.rx;

import android.util.Log;

import java.io.IOException;

/**
 * Writes one 84-byte voice packet to the server socket on its own thread.
 */
public final class SoundFileWriter implements Runnable {
	public final byte[] packet;

	public SoundFileWriter(byte[] packet) {
		this.packet = packet;
	}

	@Override
	public final void run() {
		try {
			ServerConnector.outStream.write(packet);
			ServerConnector.outStream.flush();
		} catch (IOException e) {
			Log.v("BTRX", "EX- packet send");
		}
	}
}
