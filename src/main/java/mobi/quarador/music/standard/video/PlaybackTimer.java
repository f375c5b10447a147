/*
 * Records the elapsedRealtime of the first start after a stop. Repeated start calls keep that
 * first time, and stop clears it to -1.
 */
package mobi.quarador.music.standard.video;

import android.os.SystemClock;

/**
 * Marks when the shared video started playing: startedAt is -1 while stopped.
 */
final class PlaybackTimer {
    long startedAt = -1;

    void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    void stop() {
        startedAt = -1;
    }
}
