package ro.ui.pttdroid;

public final class AppConfig {
	// HardButtonReceiver takes the KeyEvent from the standard extra "android.intent.extra.KEY_EVENT"
	// when set.
	public static boolean useKeyEventExtra = true;
}
