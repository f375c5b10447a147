package mobi.quarador.music.standard.util;

import android.content.Context;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

/**
 * Callbacks for the buy-stars dialog. The button starts a purchase with the same arguments, and
 * dismissing the dialog reports onCancel.
 */
final class FeedBoostManager$10 implements CancelableClickListener {
    final FeedBoostManager boostManager;
    final Context context;
    final BoostEntry entry;
    final int starCount;
    final String message;
    final BoostListener listener;

    FeedBoostManager$10(final FeedBoostManager boostManager, final Context context, final BoostEntry entry, final int starCount, final String message, final BoostListener listener) {
        this.boostManager = boostManager;
        this.context = context;
        this.entry = entry;
        this.starCount = starCount;
        this.message = message;
        this.listener = listener;
    }
    
    @Override
    public final void onButtonClick() {
        this.boostManager.purchaseStars(this.context, this.entry, this.starCount, this.message, this.listener);
    }
    
    @Override
    public final void onCancel() {
        // The listener is optional. When it is null, a cancel is silent.
        if (this.listener != null) {
            this.listener.onStatus(BoostStatus.onCancel, null);
        }
    }
}
