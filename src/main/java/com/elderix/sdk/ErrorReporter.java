/*
 * Logs a throwable, then sends it through an EventDispatcher as a Bundle. The Bundle carries the
 * SDK_ERROR type, the exception class name, its message and its stack trace lines.
 */
package com.elderix.sdk;

import android.os.Bundle;

import com.elderix.sdk.cache.AdEventType;
import com.elderix.sdk.cache.EventDispatcher;

import java.util.ArrayList;

/** Logs an SDK error and publishes it as SDK_ERROR (AdApi reports a sample of them). */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(EventDispatcher sink, Throwable t) {
        Logger.logError(t);
        // The log line is written even when there is no sink or no throwable.
        if (sink == null || t == null) {
            return;
        }
        try {
            ArrayList<String> stack = new ArrayList<String>();
            for (StackTraceElement e : t.getStackTrace()) {
                stack.add(e.toString());
            }
            Bundle data = new Bundle();
            data.putInt("type", AdEventType.SDK_ERROR.ordinal());
            data.putString("error_reason", t.getClass().getName());
            // String.valueOf turns a null message into the text "null", so the key is always
            // present.
            data.putString("error_message", String.valueOf(t.getMessage()));
            data.putStringArrayList("error_stack", stack);
            sink.dispatch(data);
        } catch (Throwable ignored) {
            Logger.logError(ignored);
        }
    }
}
