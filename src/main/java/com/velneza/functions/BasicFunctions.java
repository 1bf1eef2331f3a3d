package com.velneza.functions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telrero.utils.HexUtil;

import com.zalnetor.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small shared helpers: connectivity, amounts and padding.
 */
public class BasicFunctions {

	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** "1234.5" → "1234.50". */
	public static String getRoundOffValue(String value) {
		return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Text of an ISO 8583 response code (R.array.iso_response_codes), e.g. "00" gives "Approved
	 * or completed successfully"; "" for a code not in the list.
	 */
	public static String getResponseString(Context context, String code) {
		for (String item : context.getResources().getStringArray(R.array.iso_response_codes)) {
			String[] parts = item.split("\\|", 2);
			if (parts[0].equalsIgnoreCase(code == null ? "" : code.trim())) {
				return parts[1];
			}
		}
		return "";
	}

	/** Pads s with pad up to len characters, on the left when left is true. */
	public static String PaddString(String s, String pad, int len, boolean left) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < len) {
			if (left) {
				sb.insert(0, pad);
			} else {
				sb.append(pad);
			}
		}
		return sb.toString();
	}

	/** Two-decimal amount for display and receipts: "100" → "100.00". */
	public static String formatAmountAsDecimal(String amount) {
		return getRoundOffValue(amount);
	}

	/** Amount as the host's 12-digit minor-unit field: "100.50" → "000000010050". */
	public static String FormatAmntForS1(String amount) {
		long paise = new BigDecimal(amount.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
		return PaddString(String.valueOf(paise), "0", 12, true);
	}

	/** Upper-case hex of the bytes. */
	public static String byteToHex(byte[] data) {
		return HexUtil.byteArrayToHexString(data);
	}

	/** A sale amount: 1 to 7 digits with up to 2 decimals, above zero. */
	public static boolean validateamntSale(String amount) {
		return amount.matches("\\d{1,7}(\\.\\d{1,2})?") && new BigDecimal(amount).signum() > 0;
	}

	/** Any other transaction amount (Refund): the same rule as a sale's. */
	public static boolean validateamnt(String amount) {
		return validateamntSale(amount);
	}

	public BasicFunctions() {
	}

	/** Refund builds one with a context before it calls the static helpers; nothing is kept. */
	public BasicFunctions(Context context) {
	}

	/**
	 * A host reply that is a plain message rather than "code|fields" (e.g. "No Response From
	 * Server") is an error and comes back as it is; a coded reply gives "".
	 */
	public static String getErrorResponseString(Context context, String reply) {
		return reply.contains("|") ? "" : reply;
	}
}
