/*
 * Each level method passes its text through format and then on to android.util.Log with the tag
 * SinaZ.
 */
package com.sina.pas.common;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * printf-style logging under one tag. The message is formatted only when arguments are given, so
 * a message that already holds a '%' is logged as it is.
 */
public class SinaLog {
    private static final String TAG = "SinaZ";

    public static void v(String fmt, Object... args) {
        Log.v(TAG, format(fmt, args));
    }

    public static void d(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void i(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void w(String fmt, Object... args) {
        Log.w(TAG, format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    public static void e(Throwable t, String fmt, Object... args) {
        Log.e(TAG, format(fmt, args), t);
    }

    private static String format(String fmt, Object... args) {
        // A null message is logged as the word null instead of being passed on.
        if (fmt == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return fmt;
        }
        // A pattern that does not match its arguments, such as %d given a string, falls back to
        // the raw text instead of throwing from a log call.
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            return fmt;
        }
    }
}
