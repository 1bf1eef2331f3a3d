package com.telrero.device;

import android.util.Log;

import com.pax.dal.IPed;
import com.pax.dal.exceptions.PedDevException;
import com.telrero.view.DeviceImplNeptune;

/**
 * Terminal helpers over the PIN pad and the system: key loading and beeps.
 */
public class Device {
	private static final String TAG = "Device";
	/** TMK slot, and the DUKPT groups the card screen uses (1, or 3 when DUKPTFLAG is "0"). */
	private static final byte TMK_INDEX = 1;
	private static final byte[] TIK_GROUPS = {1, 3};

	public static boolean writeTMK(byte[] tmk) {
		try {
			DeviceImplNeptune.getInstance().getPed().writeTMK(TMK_INDEX, tmk);
			return true;
		} catch (PedDevException e) {
			Log.e(TAG, "writeTMK: " + e);
			return false;
		}
	}

	public static boolean writeTIKFuc(byte[] tik, byte[] ksn) {
		try {
			IPed ped = DeviceImplNeptune.getInstance().getPed();
			for (byte group : TIK_GROUPS) {
				ped.writeTIK(group, tik, ksn);
			}
			return true;
		} catch (PedDevException e) {
			Log.e(TAG, "writeTIK: " + e);
			return false;
		}
	}

	public static void beepErr() {
		DeviceImplNeptune.getInstance().getDal().getSys().beep(2000, 500);
	}

	public static void beepPromt() {
		DeviceImplNeptune.getInstance().getDal().getSys().beep(1000, 100);
	}
}
