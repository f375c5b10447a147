package mobi.quarador.music.standard.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import mobi.quarador.music.standard.event.ToggleEvent;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostListener;

final class FeedBoostManager$1 implements View.OnTouchListener {
    final FeedBoostManager boostManager;
    final Context context;
    final BoostEntry entry;
    final BoostListener listener;

    FeedBoostManager$1(final FeedBoostManager boostManager, final Context context, final BoostEntry entry, final BoostListener listener) {
        this.boostManager = boostManager;
        this.context = context;
        this.entry = entry;
        this.listener = listener;
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // ACTION_UP or ACTION_CANCEL
            case 1:
            case 3: {
                EventBus.getDefault().post(new ToggleEvent(true));
                FeedBoostManager.onTouchUp(this.boostManager, this.context, this.entry, this.listener);
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click and long-press
        // handling still runs.
        return false;
    }
}
