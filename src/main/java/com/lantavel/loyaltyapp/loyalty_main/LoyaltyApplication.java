/*
 * Application subclass: onCreate stores the running instance for getInstance, getDal goes to the
 * Neptune device layer, and getConvert hands out one shared BCD converter built on HexUtil.
 * getInstance returns null until onCreate has run.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.app.IConvert;
import com.pax.dal.IDAL;
import com.telrero.utils.HexUtil;
import com.telrero.view.DeviceImplNeptune;

/**
 * The Application: a context reachable from anywhere, the terminal's devices and the BCD
 * converter.
 */
public class LoyaltyApplication extends Application {

	private static LoyaltyApplication instance;
	private static final IConvert convert = new Convert();
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static LoyaltyApplication getInstance() {
		return instance;
	}

	public static IConvert getConvert() {
		return convert;
	}

	public static IDAL getDal() {
		return DeviceImplNeptune.getInstance().getDal();
	}

	/** Runs r on the main thread: at once when called there, else posted. */
	public void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	private static class Convert implements IConvert {

		@Override
		public byte[] strToBcd(String str, EPaddingPosition paddingPosition) {
			// Odd lengths get one '0' so that the hex pairs line up: "123" padded left becomes
			// "0123", giving {0x01, 0x23}; padded right it becomes "1230", giving {0x12, 0x30}.
			if (str.length() % 2 != 0) {
				str = paddingPosition == EPaddingPosition.PADDING_LEFT ? "0" + str : str + "0";
			}
			return HexUtil.hexStringToByteArray(str);
		}

		@Override
		public String bcdToStr(byte[] bcd) {
			return HexUtil.byteArrayToHexString(bcd);
		}
	}
}
