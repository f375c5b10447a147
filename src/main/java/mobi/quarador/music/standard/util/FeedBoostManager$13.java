package mobi.quarador.music.standard.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostListener;

/**
 * Same release handling as the first touch listener, but no ToggleEvent is posted. Returning false
 * leaves the event for the view's other handlers.
 */
final class FeedBoostManager$13 implements View.OnTouchListener {
    final FeedBoostManager boostManager;
    final Context context;
    final BoostEntry entry;
    final BoostListener listener;

    FeedBoostManager$13(final FeedBoostManager boostManager, final Context context, final BoostEntry entry, final BoostListener listener) {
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
                FeedBoostManager.onTouchUp(this.boostManager, this.context, this.entry, this.listener);
                break;
            }
        }
        return false;
    }
}
