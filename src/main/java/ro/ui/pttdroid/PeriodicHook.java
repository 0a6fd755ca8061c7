package ro.ui.pttdroid;

/** Last step of Main.periodicCheck: queues the next tick on Main's poll handler. */
public final class PeriodicHook {
	public static void run() {
		Main.instance.updateHandler1.schedule();
	}
}
