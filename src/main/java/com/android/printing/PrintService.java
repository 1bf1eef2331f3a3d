package com.android.printing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.nio.charset.StandardCharsets;

/**
 * Prints a transaction receipt on a Bluetooth printer. The extra "bundle" holds the receipt's
 * fields and, under "bt_address", the address of the printer chosen in Settings. The text goes
 * over an RFCOMM link (SerialPort) from a background thread; the service then stops.
 */
public class PrintService extends Service {

	private static final String TAG = "PrintService";

	/** Printed rows: label, then the bundle key of the value; rows without a value are left out. */
	private static final String[][] ROWS = { { "", "merchant_name" }, { "", "location" }, { "", "city" },
			{ "", "transaction" }, { "DATE: ", "date" }, { "TIME: ", "time" }, { "TID: ", "terminal_id" },
			{ "MID: ", "merchant_id" }, { "BATCH NUM: ", "batch_no" }, { "INVOICE NUM: ", "stan" },
			{ "RRN: ", "rrn" }, { "AUTH CODE: ", "authcode" }, { "CARD TYPE: ", "cardtype" },
			{ "CARD NO: ", "cardno" }, { "APP NAME: ", "emvAPPLName" }, { "AID: ", "emvAID" },
			{ "TOTAL AMOUNT: INR ", "amount" }, { "", "card_name" } };

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final Bundle b = intent == null ? null : intent.getBundleExtra("bundle");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (b != null) {
					print(b);
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void print(Bundle b) {
		SerialPort port = new SerialPort(b.getString("bt_address"));
		try {
			port.connect();
			port.sendData(receipt(b).getBytes(StandardCharsets.ISO_8859_1));
			port.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "Printer " + b.getString("bt_address") + ": " + e);
			try {
				port.disconnect();
			} catch (Exception ignored) {
			}
		}
	}

	/** The receipt as lines of text, with blank lines at the end to feed the paper out. */
	static String receipt(Bundle b) {
		StringBuilder text = new StringBuilder();
		for (String[] row : ROWS) {
			String value = b.getString(row[1]);
			if (value != null && !value.trim().isEmpty()) {
				text.append(row[0]).append(value.trim()).append('\n');
			}
		}
		return text.append("\n\n\n").toString();
	}
}
