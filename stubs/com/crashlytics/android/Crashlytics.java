// Stand-in for Crashlytics in this build: uncaught crashes are logged and kept in memory, nothing is uploaded.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final List<Throwable> crashes = new ArrayList<>();

    /** Records each uncaught crash, then hands it on to the handler that was there before. */
    @Override
    protected void onStart(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            synchronized (crashes) {
                crashes.add(throwable);
            }
            Log.e("Crashlytics", "Crash in thread " + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    public static List<Throwable> getRecordedCrashes() {
        synchronized (crashes) {
            return new ArrayList<>(crashes);
        }
    }
}
