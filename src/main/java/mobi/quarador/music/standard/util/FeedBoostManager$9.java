package mobi.quarador.music.standard.util;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

/**
 * Confirm dialog before a boost is sent. lastUserId is recorded before the request goes out, and
 * dismissing reports onCancel.
 */
final class FeedBoostManager$9 implements CancelableClickListener {
    final FeedBoostManager boostManager;
    final BoostEntry entry;
    final int starCount;
    final BoostListener listener;

    FeedBoostManager$9(final FeedBoostManager boostManager, final BoostEntry entry, final int starCount, final BoostListener listener) {
        this.boostManager = boostManager;
        this.entry = entry;
        this.starCount = starCount;
        this.listener = listener;
    }
    
    @Override
    public final void onButtonClick() {
        this.boostManager.lastUserId = this.entry.userId;
        this.boostManager.sendBoostRequest(this.entry, this.starCount, this.listener);
    }
    
    @Override
    public final void onCancel() {
        if (this.listener != null) {
            this.listener.onStatus(BoostStatus.onCancel, null);
        }
    }
}
