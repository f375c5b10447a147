/*
 * Writes the exception, with its stack trace, to the Android error log under one fixed tag.
 */
package com.torrobex.sdk.util;

import android.util.Log;

/** Logs an exception thrown by the app's ad listener; the SDK carries on. */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Exception e) {
        Log.e("I2WAPI", "listener exception", e);
    }
}
