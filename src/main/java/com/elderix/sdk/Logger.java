/*
 * Wraps android.util.Log with a default tag that can be replaced. Debug-level methods check
 * SdkConfig.debug on every call, so changing that flag takes effect at once. The info, warning and
 * error methods always write. Formatting uses String.format with the arguments; a bad pattern or
 * argument falls back to the raw pattern instead of throwing. Many methods are aliases that
 * forward to one of the others.
 */
package com.elderix.sdk;

import android.util.Log;

/**
 * The SDK's log: every line goes to android.util.Log under the SDK tag (or the tag given).
 * Debug lines are written only while SdkConfig.debug is on.
 */
public final class Logger {

    public static String TAG = "I2W";

    private Logger() {
    }

    public static void setTag(String tag) {
        // A null tag is ignored, so TAG is never null.
        if (tag != null) {
            TAG = tag;
        }
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "null";
        }
        // Without arguments the pattern is returned as is, so a literal % in a plain message
        // cannot make String.format fail.
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (Exception e) {
            return fmt;
        }
    }

    /**
     * Writes at warning level regardless of the debug flag.
     */
    public static void log(Throwable t) {
        Log.w(TAG, String.valueOf(t), t);
    }

    public static void log(String tag, String message) {
        if (SdkConfig.debug) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void log(String tag, String fmt, Object... args) {
        if (SdkConfig.debug) {
            Log.d(tag, format(fmt, args));
        }
    }

    /**
     * Takes an array instead of varargs, so it does not clash with log(String, String); it uses
     * the default tag.
     */
    public static void log(String fmt, Object[] args) {
        if (SdkConfig.debug) {
            Log.d(TAG, format(fmt, args));
        }
    }

    public static void logTagged(String tag, String fmt, Object[] args) {
        // Passing the array to the varargs overload spreads it as the argument list.
        log(tag, fmt, args);
    }

    public static void logFormat(String fmt, Object[] args) {
        log(fmt, args);
    }

    /**
     * Writes at info level regardless of the debug flag.
     */
    public static void logMessage(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String fmt, Object... args) {
        if (SdkConfig.debug) {
            Log.d(TAG, format(fmt, args));
        }
    }

    public static void debugFormat(String fmt, Object[] args) {
        debug(fmt, args);
    }

    public static void info(String fmt, Object... args) {
        Log.i(TAG, format(fmt, args));
    }

    public static void warn(String fmt, Object... args) {
        Log.w(TAG, format(fmt, args));
    }

    public static void logWarning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void exception(Throwable t) {
        error(t);
    }

    public static void logException(Throwable t) {
        error(t);
    }
}
