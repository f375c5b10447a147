/*
 * Measures elapsed milliseconds between start and stop with SystemClock.elapsedRealtime, which
 * keeps counting through deep sleep.
 */
package mobi.quarador.music.standard.session;

import android.os.SystemClock;

public final class Stopwatch {
    private long startTime;
    boolean running;

    public final void start() {
        this.startTime = SystemClock.elapsedRealtime();
        this.running = true;
    }

    /**
     * Stopping an idle watch returns 0, so a stray stop adds nothing to a total.
     */
    public final long stop() {
        if (this.running) {
            this.running = false;
            return elapsedMillis();
        }
        return 0;
    }

    private long elapsedMillis() {
        long elapsedRealtime = SystemClock.elapsedRealtime() - this.startTime;
        // A zero or negative difference is reported as 0.
        if (elapsedRealtime > 0) {
            return elapsedRealtime;
        }
        return 0;
    }
}
