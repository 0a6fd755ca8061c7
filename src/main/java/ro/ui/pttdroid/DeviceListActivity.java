/*
 * Lets the user pick a Bluetooth device from the paired devices and from devices found by a
 * discovery started in onCreate. The result defaults to cancelled. A tap stops discovery, reads
 * the device address from the tapped row, stores it in preferences under "mac" and in
 * CommSettings.macAddress, and returns it as the "device_address" extra with RESULT_OK.
 * discoveryReceiver fills the second list as devices are found and marks the end of the scan.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

import ro.ui.pttdroid.settings.CommSettings;

import androidx.core.app.ActivityCompat;

public class DeviceListActivity extends Activity {

	/**
	 * Requested below API 31. From API 31 (Build.VERSION_CODES.S) on, bluetoothPermissions is
	 * requested instead.
	 */
	public static final String[] locationPermissions = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	public static final String[] bluetoothPermissions = {
			Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	public ArrayAdapter<String> pairedDevicesAdapter;
	public ArrayAdapter<String> newDevicesAdapter;
	public BluetoothAdapter bluetoothAdapter;

	public final int requestCode = 1002;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Main.menuPending = false;
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.device_list);

		// Leaving without selecting a device returns RESULT_CANCELED to the caller.
		this.setResult(Activity.RESULT_CANCELED);


		// Permissions are requested without waiting for the answer. Discovery starts right after,
		// whatever the user decides.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			ActivityCompat.requestPermissions(this, bluetoothPermissions, requestCode);
		} else {
			ActivityCompat.requestPermissions(this, locationPermissions, requestCode);
		}

		this.pairedDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		this.newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedDeviceListView = (ListView) this.findViewById(R.id.paired_devices);
		pairedDeviceListView.setAdapter(this.pairedDevicesAdapter);
		pairedDeviceListView.setOnItemClickListener(this.deviceClickListener);

		ListView newDeviceListView = (ListView) this.findViewById(R.id.new_devices);
		newDeviceListView.setAdapter(this.newDevicesAdapter);
		newDeviceListView.setOnItemClickListener(this.deviceClickListener);

		IntentFilter filter = new IntentFilter("android.bluetooth.device.action.FOUND");
		// One receiver is registered for both actions, so the single unregisterReceiver call in
		// onDestroy removes both.
		this.registerReceiver(this.discoveryReceiver, filter);
		IntentFilter discoveryFinishedFilter = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
		this.registerReceiver(this.discoveryReceiver, discoveryFinishedFilter);

		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();

		if (pairedDevices.size() > 0) {

			this.findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);

			for (BluetoothDevice device : pairedDevices) {
				// Each row is the name, a newline, then the address. deviceClickListener depends
				// on this layout when it takes the address from the end of the row.
				this.pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}

		// Added whether or not paired devices exist. Tapping this row returns "None" as the
		// address.
		this.pairedDevicesAdapter.add("None");
		this.bluetoothAdapter.startDiscovery();

	}

	public void onDestroy() {

		super.onDestroy();
		Main.menuPending = true;

		if (this.bluetoothAdapter != null) {
			try {
				this.bluetoothAdapter.cancelDiscovery();
			} catch (Exception ignored) {
			}
		}

		// Runs after super.onDestroy. It must match the registration made in onCreate, since each
		// created screen registers the receiver once.
		this.unregisterReceiver(this.discoveryReceiver);

	}

	public void onBackPressed() {

		Main.menuPending = true;

		this.finish();
	}

	public final AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {

		@SuppressLint("MissingPermission")
		public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {

			try {
				DeviceListActivity.this.bluetoothAdapter.cancelDiscovery();
			} catch (Exception ignored) {
			}

			String info = ((TextView) v).getText().toString();
			String address = "None";

			// The MAC address is the last 17 characters of the entry
			if (!info.contains("None")) {
				// An address such as 00:11:22:33:44:55 is 17 characters long, so this picks it off
				// the end of the "name\naddress" row. A row containing "None" keeps the address
				// "None".
				address = info.substring(info.length() - 17);
			}

			Intent intent = new Intent();


			intent.putExtra("device_address", address);
			// The chosen address, or "None", is saved both in preferences and in CommSettings
			// before the result is returned.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Main.instance).edit();
			editor.putString("mac", address);
			editor.apply();
			CommSettings.macAddress = address;


			Main.menuPending = true;

			DeviceListActivity.this.setResult(Activity.RESULT_OK, intent);
			DeviceListActivity.this.finish();
		}

	};

	public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("android.bluetooth.device.action.FOUND".equals(action)) {

				BluetoothDevice device = null;

				device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

				// Already-bonded devices are skipped because they already appear in the paired
				// list.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					DeviceListActivity.this.newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
				}

			} else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
				DeviceListActivity.this.setProgressBarIndeterminateVisibility(false);
				DeviceListActivity.this.setTitle("Select device");

				// When the scan ends with no new devices, a "None" row appears, and tapping it
				// returns "None" like the paired list's placeholder.
				if (DeviceListActivity.this.newDevicesAdapter.getCount() == 0) {
					DeviceListActivity.this.newDevicesAdapter.add("None");
				}
			}

		}
	};

}
