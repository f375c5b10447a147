/*
 * Drives periodic queue flushes: each message with what 1 adds a second to the timer's elapsed
 * count, flushes the shared EventQueue once that reaches the duration, and reposts itself a second
 * later; other messages are ignored.
 */
package mobi.quarador.music.standard.eventQueue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class EventFlushTimerHandler extends Handler {
    final EventFlushTimer timer;

    EventFlushTimerHandler(EventFlushTimer timer, Looper looper) {
        super(looper);
        this.timer = timer;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == 1) {
            timer.lastFlushTime += 1000L;
            if (timer.lastFlushTime >= timer.duration) {
                // Subtracting keeps the remainder: with duration 2500, flushes fall on the third
                // and fifth ticks.
                timer.lastFlushTime -= timer.duration;
                EventQueue.getInstance().flush();
            }

            timer.flushHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }
}
