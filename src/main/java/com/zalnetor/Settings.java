/*
 * Shows the Bluetooth printer name and address saved in the default SharedPreferences and lets the
 * user pick a new printer through DeviceListActivity. On create it requires a Bluetooth adapter
 * and closes if there is none; if Bluetooth is off, it asks the system to enable it. When enabling
 * is approved, the device list opens automatically; when it is refused, the screen closes. The
 * chosen device's name and address come back as request 1, where they are shown and saved under
 * the same keys init reads.
 */
package com.zalnetor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;


import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Settings extends Activity {

	TextView imageView1;
	TextView tv_printername, tv_printeraddress;
	RelativeLayout rl_printerdetails;
	SharedPreferences preference;
	SharedPreferences.Editor editor;
	String bt_printername, bt_printeraddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		imageView1 = (TextView)findViewById(R.id.imageView1);
		// init runs before the Bluetooth check, so the saved values are already on screen and
		// rl_printerdetails exists before its listener is set below.
		init();
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter != null){
			if(!btAdapter.isEnabled())
				enableBluetooth();
		}else{  
			Toast.makeText(this, R.string.msg_bluetooth_is_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		}

		rl_printerdetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), DeviceListActivity.class);
				// Request code 1 sends the result to the printer-details case in onActivityResult.
				i.putExtra("type", 2);
				startActivityForResult(i, 1);				
			}
		});

		findViewById(R.id.Bdone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void enableBluetooth(){
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBtIntent, 2);
	}

	private void waitForDevice(){
		Intent i = new Intent(this, DeviceListActivity.class);
		i.putExtra("type", 2);
		startActivityForResult(i, 1);
	}

	private void init(){
		preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The defaults are display text, shown until a printer has been saved.
		bt_printername = preference.getString("bt_printername", "Printer Name: NA");
		bt_printeraddress = preference.getString("bt_printeraddress", "Printer Address: NA");
		tv_printername = (TextView)findViewById(R.id.TvPrinterName);
		tv_printeraddress = (TextView)findViewById(R.id.TvPrinterAddress);
		rl_printerdetails = (RelativeLayout)findViewById(R.id.RlPrinterDetails);
		tv_printername.setText(bt_printername);
		tv_printeraddress.setText(bt_printeraddress);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
		case 1: // to get printer details
			if (resultCode == RESULT_OK) {
				bt_printername = data.getStringExtra("bt_name");
				bt_printeraddress = data.getStringExtra("bt_address");
				tv_printername.setText(bt_printername);
				tv_printeraddress.setText(bt_printeraddress);
				editor = preference.edit();
				editor.putString("bt_printername", bt_printername);
				editor.putString("bt_printeraddress", bt_printeraddress);
				// commit writes synchronously, so the next time init runs it reads the newly saved
				// printer.
				editor.commit();
			}
			break;
		case 2: // for enabling bluetooth
			// Request 2 is the result of ACTION_REQUEST_ENABLE: when Bluetooth was turned on, the
			// device list opens; when the user declined, the settings screen closes.
			if(resultCode == RESULT_OK)	waitForDevice();
			else finish();
			break;
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
}
