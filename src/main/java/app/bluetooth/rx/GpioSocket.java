/*
 * Connects to the local socket "gpiocontrol" in the reserved namespace and sends two-byte commands
 * over it. getInstance() creates and connects the shared instance on its first call.
 * writeCommand() writes the command and data bytes, and for command 0x30 reads one reply byte.
 * While not connected, writes are dropped without notice.
 */
package app.bluetooth.rx;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class GpioSocket {

    public static GpioSocket instance = null;

    public LocalSocket socket;
    public LocalSocketAddress address;
    public InputStream input = null;
    public OutputStream output = null;
    public boolean connected = false;
    public int retryCount = 1;

    /**
     * Synchronized so two first callers cannot both create an instance. The instance is kept even
     * if connect() failed, and later calls do not retry.
     */
    public static synchronized GpioSocket getInstance() {
        if (instance == null) {
            Log.d("gpiocontrol", "Try to connect socket;ConnectTime:");
            instance = new GpioSocket();
            instance.connect();
        }
        return instance;
    }

    public final void writeCommand(final byte command, final byte data) {
        if (!connected)
            return;

        final byte[] commandData = new byte[2];
        commandData[0] = command;
        commandData[1] = data;

        try {
            output.write(commandData);
            if (command != 0x30) // only 0x30 expects a response byte
                return;

            final byte[] responseData = new byte[1];
            try {
                // The reply byte is read and discarded, so the call blocks until the other end
                // answers.
                input.read(responseData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void connect() {
        socket = new LocalSocket();
        address = new LocalSocketAddress("gpiocontrol", LocalSocketAddress.Namespace.RESERVED);
        // retryCount starts at 1, so there are at most 10 attempts, made back to back with no
        // delay. On success, both streams are taken from the socket.
        while (!connected && retryCount <= 10) {
            try {
                socket.connect(address);
                input = socket.getInputStream();
                output = socket.getOutputStream();
                connected = true;
            } catch (Exception e) {
                retryCount++;
                connected = false;
                Log.d("SocketClient", "Connect fail");
            }
        }
    }
}
