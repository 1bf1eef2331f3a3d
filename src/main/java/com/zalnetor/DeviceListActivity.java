/*
 * Builds a list of the bonded Bluetooth devices, each shown as its name and address on two lines.
 * Tapping a device returns it with RESULT_OK and closes the screen. With no adapter, the list
 * stays empty.
 */
package com.zalnetor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth device picker: lists the paired devices and returns the chosen one as extras
 * "bt_name" and "bt_address".
 */
public class DeviceListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		// devices and names are filled in the same order, so a list position is also the index of
		// its device in devices.
		final List<BluetoothDevice> devices = new ArrayList<>();
		List<String> names = new ArrayList<>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			if (adapter != null && adapter.getBondedDevices() != null) {
				for (BluetoothDevice device : adapter.getBondedDevices()) {
					devices.add(device);
					names.add(device.getName() + "\n" + device.getAddress());
				}
			}
		} catch (SecurityException e) {
			// Without the Bluetooth permission the list stays empty.
		}
		ListView lvDevices = (ListView) findViewById(R.id.lvDevices);
		lvDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				result.putExtra("bt_name", devices.get(position).getName());
				result.putExtra("bt_address", devices.get(position).getAddress());
				// Leaving with Back, without a tap, sets no result, so the caller receives
				// RESULT_CANCELED.
				setResult(RESULT_OK, result);
				finish();
			}
		});
	}
}
