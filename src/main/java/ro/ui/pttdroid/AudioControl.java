package ro.ui.pttdroid;

public final class AudioControl {
	// AudioSettings sets 10 when its screen closes, to tell the audio side the settings changed.
	public static int pendingUpdate;
}
