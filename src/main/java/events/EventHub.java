package events;

/**
 * Hosts the connection listener: new EventHub(listener) registers the screen that follows the
 * server connection (Main).
 */
public class EventHub {
	public interface ConnectionListener {
	}

	public static ConnectionListener listener;

	public EventHub(ConnectionListener listener) {
		EventHub.listener = listener;
	}
}
