package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/** Holds the handset's Bluetooth adapter and tells whether Bluetooth is off. */
public class BluetoothHelper {
	private static BluetoothAdapter adapter;

	public static void init(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null) {
			adapter = manager.getAdapter();
		}
	}

	/** True when the handset has no adapter, init has not run, or Bluetooth is switched off. */
	public static boolean isOff() {
		return adapter == null || !adapter.isEnabled();
	}
}
