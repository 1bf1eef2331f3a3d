/*
 * Thin wrapper that passes each tag and message straight to android.util.Log at debug, info or
 * error level.
 */
package com.lib;

/**
 * The app's logging, over android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
