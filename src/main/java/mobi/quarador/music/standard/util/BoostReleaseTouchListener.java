/*
 * Touch listener that starts the long-press boost confirmation when the finger lifts or the
 * gesture is cancelled; every other action is ignored.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostListener;

final class BoostReleaseTouchListener implements View.OnTouchListener {
    final FanFeedBoostManager manager;
    final Context context;
    final BoostListener listener;
    final BoostEntry target;

    BoostReleaseTouchListener(FanFeedBoostManager fanFeedBoostManager, Context context, BoostEntry boostEntry, BoostListener boostListener) {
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
            this.manager.confirmLongPressBoost(this.context, this.target, this.listener);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // receives it.
        return false;
    }
}
