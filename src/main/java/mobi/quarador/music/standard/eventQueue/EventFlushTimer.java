/*
 * Sets up one background HandlerThread with an EventFlushTimerHandler on its looper, reads the
 * flush interval from config into duration, queues message 1 for one second later and flushes
 * EventQueue at once; stopTimer removes pending message 1.
 */
package mobi.quarador.music.standard.eventQueue;

import android.os.Handler;
import android.os.HandlerThread;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;

public final class EventFlushTimer {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static EventFlushTimer instance = new EventFlushTimer();
    /**
     * SessionTracker switches this on and off with app foreground state.
     */
    public boolean active;
    long lastFlushTime;
    long duration;
    Handler flushHandler;

    private EventFlushTimer() {
    }

    public final void startTimer() {
        SysApplication.getInstance();
        this.duration = (long) ConfigManager.config.heart.eventQueueFreq.intValue();
        new StringBuilder("initData - duration: ").append(this.duration);
        // Each startTimer call starts a further thread.
        HandlerThread thread = new HandlerThread("EventFlushQueueTimer");
        thread.start();
        this.lastFlushTime = 0;
        this.flushHandler = new EventFlushTimerHandler(this, thread.getLooper());
        this.flushHandler.sendEmptyMessageDelayed(1, 1000);
        EventQueue.getInstance().flush();
        SysApplication.getInstance();
    }

    public static EventFlushTimer getInstance() {
        return instance;
    }

    public final void stopTimer() {
        // flushHandler exists only after startTimer has run.
        this.flushHandler.removeMessages(1);
    }
}
