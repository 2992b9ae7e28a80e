package com.elrorix.android.utils;

import android.util.Log;

/**
 * Tagged logging over android.util.Log. The s-variants (sd, si, sw, sv) are the secure log: they
 * carry credentials, tokens and secure URLs, and are written only when the tag has been switched
 * to VERBOSE on the device (adb shell setprop log.tag.TAG VERBOSE); by default they are dropped.
 */
public class Logger {

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void sv(String tag, String msg) {
        if (isSecureLogging(tag)) {
            v(tag, msg);
        }
    }

    public static void sd(String tag, String msg) {
        if (isSecureLogging(tag)) {
            d(tag, msg);
        }
    }

    public static void si(String tag, String msg) {
        if (isSecureLogging(tag)) {
            i(tag, msg);
        }
    }

    public static void sw(String tag, String msg) {
        if (isSecureLogging(tag)) {
            w(tag, msg);
        }
    }

    private static boolean isSecureLogging(String tag) {
        return Log.isLoggable(tag, Log.VERBOSE);
    }
}
