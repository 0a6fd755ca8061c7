package app.bluetooth.rx;

import android.util.Log;

import java.io.IOException;

/**
 * Writes ServerConnector.pendingMessage to the server socket, then empties it so the next
 * sendMessage can go on.
 */
public final class MessageSender extends Thread {
	@Override
	public final void run() {
		try {
			ServerConnector.outStream.write(ServerConnector.pendingMessage.getBytes());
			ServerConnector.outStream.flush();
		} catch (IOException e) {
			Log.v("BTRX", "EX- msg send");
		}
		ServerConnector.pendingMessage = "";
	}
}
