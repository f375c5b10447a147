/*
 * Holds the visible-activity count and session start time that sessionEndTask reads when the
 * handler runs it; the task ends the session only if no activity is visible and a session was
 * open. Both fields are public and set by callers.
 */
package com.elderix.sdk.ui.state;

import android.os.Handler;

/**
 * Counts the app's visible activities for AdApi. The session ends when no activity came back
 * within the delay AdApi posts sessionEndTask with.
 */
public final class AppStateTracker {
    public int activityCount = 0;
    public final SessionCallback callback;
    public long sessionStartTime = 0L;
    public final Handler handler;

    public final Runnable sessionEndTask = new Runnable() {
        @Override
        public void run() {
            // A zero sessionStartTime means no session is open, so a repeated run reports nothing.
            if (activityCount > 0 || sessionStartTime == 0L) {
                return;
            }
            // Whole seconds, truncated: a session of 90500 ms gives 90.
            int duration = (int) ((System.currentTimeMillis() - sessionStartTime) / 1000L);
            sessionStartTime = 0L;
            if (callback != null) {
                callback.onSessionEnd(duration);
            }
        }
    };

    public AppStateTracker(Handler handler, SessionCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }
}
