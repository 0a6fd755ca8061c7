package ro.ui.pttdroid.HardButtonReceiver;

/** Receives the headset button presses that HardButtonReceiver decodes. */
public interface HardButtonListener {
	void onHookDown();

	void onHookUp();

	void onNextUp();
}
