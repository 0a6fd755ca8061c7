package app.bluetooth.rx;

/**
 * The user picked for a P2P session in the user list.
 */
public final class SessionTarget {
	public static String user = "";
}
