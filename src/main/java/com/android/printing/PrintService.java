package com.android.printing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Bluetooth printer service that Refund starts with the receipt in the extra "bundle". Its
 * printing comes with the reports work (issue 8), which replaces this file; until then it stops.
 */
public class PrintService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
