/*
 * Touch listener that acts when the finger lifts or the gesture is cancelled. It posts
 * ToggleEvent(true) on the default EventBus and then asks the manager to confirm the long-press
 * boost. Apart from the event, it acts like the listener that only confirms.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import mobi.quarador.music.standard.event.ToggleEvent;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostListener;

final class BoostTouchReleaseListener implements View.OnTouchListener {
    final FanFeedBoostManager manager;
    final Context context;
    final BoostListener listener;
    final BoostEntry target;

    BoostTouchReleaseListener(FanFeedBoostManager fanFeedBoostManager, Context context, BoostEntry boostEntry, BoostListener boostListener) {
        this.manager = fanFeedBoostManager;
        this.context = context;
        this.target = boostEntry;
        this.listener = boostListener;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // ACTION_UP or ACTION_CANCEL
        if (action == 1 || action == 3) {
            // The event is posted before confirmLongPressBoost runs.
            EventBus.getDefault().post(new ToggleEvent(true));
            this.manager.confirmLongPressBoost(this.context, this.target, this.listener);
        }
        // Not consuming the event lets the view's own touch handling continue.
        return false;
    }
}
