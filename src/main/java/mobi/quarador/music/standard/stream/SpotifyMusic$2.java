package mobi.quarador.music.standard.stream;

import mobi.quarador.music.standard.util.ForegroundMonitor;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

final class SpotifyMusic$2 implements Runnable {
    final SpotifyMusic music;

    SpotifyMusic$2(SpotifyMusic music) {
        this.music = music;
    }

    /**
     * Counts one tick as foreground or background, logs it, and flushes events right away.
     */
    @Override
    public final void run() {
        if (ForegroundMonitor.instance.refreshForeground()) {
            this.music.foregroundTicks += 1;
            AmplitudeTracker.getInstance();
            AmplitudeTracker.logEvent("PTS_Foreground");
        } else {
            this.music.backgroundTicks += 1;
            AmplitudeTracker.getInstance();
            AmplitudeTracker.logEvent("PTS_Background");
        }

        AmplitudeTracker.getInstance();
        AmplitudeTracker.flushEvents();
    }

}
