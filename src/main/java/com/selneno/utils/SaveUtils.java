/*
 * Named wrappers over one pair of private helpers: every save method writes a string (or, in
 * saveLoginSessionPref, a boolean) under the caller's tag in the caller's preference file, and
 * every get method reads it back or returns the caller's default. The names carry no logic, so any
 * getter reads any tag; the key constants give callers shared names for a file and two log-in
 * values.
 */
package com.selneno.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences get/put by tag, beside those it inherits from com.velneza.functions.SaveUtils, for the values of the
 * transaction, reversal and sub-module screens.
 */
public class SaveUtils extends com.velneza.functions.SaveUtils {

	/**
	 * Preference file name that callers can pass as fileName; the methods themselves take any
	 * file.
	 */
	public static final String KEY_FILE_NAME = "APP_DATA";
	/**
	 * Tag names that callers pass for the log-in values; saveData and getData take them like any
	 * other tag.
	 */
	public static final String KEY_LOGIN_MCC_CODE = "LOGIN_MCC_CODE";
	public static final String KEY_LOGIN_SPLIT = "LOGIN_SPLIT";

	/**
	 * commit() writes to disk before returning, so a value saved here is stored at once, even if
	 * the process dies next; the calling thread blocks for that time.
	 */
	private static void put(String fileName, Context context, String tag, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		editor.putString(tag, value);
		editor.commit();
	}

	/**
	 * Default comes back only when the tag is absent; a stored empty string is returned as is.
	 */
	private static String get(String fileName, Context context, String tag, String Default) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(tag, Default);
	}

	/**
	 * Same as saveStringData; both go through put.
	 */
	public static void saveData(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	public static String getData(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	/**
	 * getAuth reads this value back when given the same file and tag.
	 */
	public static void saveAuth(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	public static String getAuth(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	/**
	 * The STAN is kept as text, so the caller works out the next number before saving it.
	 */
	public static void saveStan(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	public static void saveSENo(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	/** A pending reversal record ('|'-separated), or null to clear it. */
	public static void saveReversalData(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	public static void saveUserFirstname(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	/**
	 * Uses the same file and commit as put but stores a boolean; the String getters here throw
	 * ClassCastException if pointed at this tag.
	 */
	public static void saveLoginSessionPref(String fileName, Context context, String tag, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		editor.putBoolean(tag, value);
		editor.commit();
	}

	/** The DMT user settings that ValidateUser returns at log-in (SID, DID, RID, LOGIN_CODE, USERNAME, RETAILERCODE). */
	public static String getRID(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	public static String getSID(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	public static String getDID(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	public static String getLoginCode(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	public static String getUserName(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	public static String getRetailerCode(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	/** The retailer balance, key "Balance"; getRetBal reads the same key. */
	public static String getRetailerBalance(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	public static String getRetBal(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	public static String getForgotMob(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	public static String getBeneficiaryName(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	/**
	 * getRetBal and getRetailerBalance read this value back when given the same file and tag.
	 */
	public static void saveRetBal(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	public static void saveRetName(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	public static void saveRetMobNo(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	public static void saveRetEmail(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	public static void saveForgotMob(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	public static void saveBeneficiaryName(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	/**
	 * Stores the image as one string value; its encoding is up to the caller.
	 */
	public static void saveUserProfileImage(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	/**
	 * Returns the record that saveReversalData stored, or Default once it has been cleared with
	 * null.
	 */
	public static String getReversalData(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	/**
	 * getAdditionalData, getAdditionalLabel and getAdditionalDataValue differ only in name; the
	 * tag decides which value each one reads.
	 */
	public static String getAdditionalData(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	public static String getAdditionalLabel(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	public static String getAdditionalDataValue(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	/**
	 * Returns Default until saveOrderIdValue has written the same tag in the same file.
	 */
	public static String getOrderIdValue(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	public static String getSENo(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}

	public static void saveAdditionalDataValue(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	public static void saveOrderIdValue(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	/**
	 * Generic pair with getStringData, for values that have no named method.
	 */
	public static void saveStringData(String fileName, Context context, String tag, String value) {
		put(fileName, context, tag, value);
	}

	public static String getStringData(String fileName, Context context, String tag, String Default) {
		return get(fileName, context, tag, Default);
	}
}
