/*
 * Holds one static, mutable list of network addresses that any class can read or change.
 */
package app.audio;

import java.net.InetAddress;
import java.util.LinkedList;

public final class ClientAddresses {
    public static final LinkedList<InetAddress> addresses = new LinkedList<>();
}
