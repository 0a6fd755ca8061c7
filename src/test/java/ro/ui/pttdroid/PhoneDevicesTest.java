package ro.ui.pttdroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import aacnet.eu.Broadnet.R;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Bluetooth: DeviceListActivity lists the paired device, starts discovery, lists a found one and returns the one tapped. */
public class PhoneDevicesTest extends ServerJobs {
	static {
		System.setProperty("no.standins", "true");
	}

	@Test
	public void returnsTheChosenDevice() throws Exception {
		App.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
		BluetoothDevice found = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
		shadowOf(paired).setName("Car kit");
		shadowOf(found).setName("PTT button");
		shadowOf(adapter).setBondedDevices(Set.of(paired));

		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		assertEquals("Car kit\n00:11:22:33:44:55", ((ListView) list.findViewById(R.id.paired_devices)).getAdapter().getItem(0));
		assertTrue(adapter.isDiscovering());
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		shadowOf(Looper.getMainLooper()).idle();
		ListView newDevices = list.findViewById(R.id.new_devices);
		assertEquals("PTT button\nAA:BB:CC:DD:EE:FF", newDevices.getAdapter().getItem(0));
		newDevices.performItemClick(newDevices.getAdapter().getView(0, null, newDevices), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("AA:BB:CC:DD:EE:FF", shadowOf(list).getResultIntent().getStringExtra("device_address"));
	}
}
