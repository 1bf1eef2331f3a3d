/*
 * Persists a few settings in one private SharedPreferences file: a show-exit flag, numbered
 * boolean options, a connection type, and a Wi-Fi IP and port kept as strings. Each getter and
 * setter reopens the same file by name, and each setter uses commit(), which writes to disk before
 * returning, so a value set is seen by the next getter.
 */
package com.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * store the history information
 *
 *
 */
public final class History {

	// name of xml
	private static final String XML_NAME = "xml_name";

	private static final String SHOW_EXIT = "show_exit";

	private static final String OPTION = "option";

	/**
	 * Stored connection type values; CONNECTION_TYPE is the preference key they are saved under.
	 */
	public static final int BLUETOOTH = 1;

	public static final int WIFI = 2;

	public static final String CONNECTION_TYPE = "connectiont_type";

	private History() {
	}

	public static boolean getShowExit(Context context) {
		SharedPreferences sp = context.getSharedPreferences(XML_NAME,
				Context.MODE_PRIVATE);
		// Defaults to true until a value has been saved.
		return sp.getBoolean(SHOW_EXIT, true);
	}

	public static void setShowExit(Context context, boolean showExit) {
		SharedPreferences sp = context.getSharedPreferences(XML_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(SHOW_EXIT, showExit).commit();
	}

	public static boolean getOption(Context context, int index,
			boolean defaultOption) {
		SharedPreferences sp = context.getSharedPreferences(XML_NAME,
				Context.MODE_PRIVATE);
		// Each index gets its own key, so index 3 is stored under "option3".
		return sp.getBoolean(OPTION + index, defaultOption);
	}

	public static void setOption(Context context, int index, boolean showOption) {
		SharedPreferences sp = context.getSharedPreferences(XML_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(OPTION + index, showOption)
				.commit();
	}
	
	public static int getConnectionType(Context context) {
		SharedPreferences sp = context.getSharedPreferences(XML_NAME,
				Context.MODE_PRIVATE);
		// Falls back to BLUETOOTH (1) when no type has been saved.
		return sp.getInt(CONNECTION_TYPE, BLUETOOTH);
	}

	public static void setConnectionType(Context context, int connectionType) {
		SharedPreferences sp = context.getSharedPreferences(XML_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putInt(CONNECTION_TYPE, connectionType).commit();
	}

	private static final String IP = "";

	public static final String getIP(Context context) {
		SharedPreferences sp = context.getSharedPreferences(XML_NAME,
				Context.MODE_PRIVATE);
		// Null until an IP has been saved.
		return sp.getString(IP, null);
	}

	public static void setIP(Context context, String ip) {
		SharedPreferences sp = context.getSharedPreferences(XML_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(IP, ip).commit();
	}
	
	private static final String PORT = "wifi_port";

	public static final String getPort(Context context) {
		SharedPreferences sp = context.getSharedPreferences(XML_NAME,
				Context.MODE_PRIVATE);
		// The port is kept as a string and is null until saved.
		return sp.getString(PORT, null);
	}

	public static void setPort(Context context, String port) {
		SharedPreferences sp = context.getSharedPreferences(XML_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(PORT, port).commit();
	}
}
