package com.alvaza.base.lib.utils;

import android.util.Log;

/**
 * The SDK's log: d and i only while debug is enabled, w and e always. The one-argument forms log
 * under the tag set by {@link #setTag}.
 */
public final class LogUtil {

    private static boolean debug;
    private static String tag = "AlvaZa";

    private LogUtil() {
    }

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void setTag(String logTag) {
        if (logTag != null && !logTag.isEmpty()) {
            tag = logTag;
        }
    }

    public static void d(String logTag, String msg) {
        if (debug) {
            Log.d(logTag, msg);
        }
    }

    public static void i(String logTag, String msg) {
        if (debug) {
            Log.i(logTag, msg);
        }
    }

    public static void w(String msg) {
        w(tag, msg);
    }

    public static void w(String logTag, String msg) {
        Log.w(logTag, msg);
    }

    public static void e(String msg) {
        e(tag, msg);
    }

    public static void e(String logTag, String msg) {
        Log.e(logTag, msg);
    }
}
