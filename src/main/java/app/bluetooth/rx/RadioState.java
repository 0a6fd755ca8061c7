package app.bluetooth.rx;

/**
 * Radio flags: set when created at the first start, cleared on exit and before a crash restart.
 */
public final class RadioState {
	public static boolean active;
	public static boolean running;

	public RadioState() {
		active = true;
		running = true;
	}
}
