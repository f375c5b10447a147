/*
 * Tick listener that calls a TimeoutCallback on every tick once threshold milliseconds of
 * wall-clock time have passed since its first tick, until onComplete rearms it.
 */
package com.elderix.sdk.ui.view.countdown;

import com.elderix.sdk.ui.view.template.TickListener;

public final class ElapsedTimer implements TickListener {

    private long start;
    private long threshold;

    private TimeoutCallback callback;

    public ElapsedTimer(long threshold, TimeoutCallback callback) {

        start = 0;
        this.threshold = 0;
        this.callback = null;

        this.threshold = threshold;
        this.callback = callback;
    }

    @Override
    public final void onProgress(int durationMs) {

        long now = System.currentTimeMillis();

        // A start of 0 means unarmed, so the first tick only records the time. With threshold 5000
        // and a first tick at time t, every tick from t + 5000 onward fires the callback.
        if (0 == start) {
            start = now;
            return;
        }

        if (now - start >= threshold) {
            if (null != callback) {
                callback.onElapsed();
            }
        }
    }

    @Override
    public final void onComplete() {
        start = 0;
    }

}
