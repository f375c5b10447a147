package mobi.quarador.music.standard.util;

import android.content.Context;

import com.evtelin.Property;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

/**
 * Dialog callbacks after a long-press is released, using the star count reached during the hold.
 */
final class FeedBoostManager$3 implements CancelableClickListener {
    final FeedBoostManager boostManager;
    final BoostListener listener;
    final BoostEntry entry;
    final Context context;

    FeedBoostManager$3(final FeedBoostManager boostManager, final BoostListener listener, final BoostEntry entry, final Context context) {
        this.boostManager = boostManager;
        this.listener = listener;
        this.entry = entry;
        this.context = context;
    }
    
    @Override
    public final void onCancel() {
        if (this.listener != null) {
            this.listener.onStatus(BoostStatus.onCancel, null);
        }
    }
    
    @Override
    public final void onButtonClick() {
        final boolean hasEnoughSuperstars = BoostUtils.hasEnoughSuperstars(this.boostManager.superstarCount);
        if (this.listener != null) {
            // The reported amount is superstarCount × 10, so 4 stars report 40.
            this.listener.onStatus(BoostStatus.onReleaseLongPress, new Property().withPostId(this.entry.postId).withEnough(hasEnoughSuperstars).withAmount(this.boostManager.superstarCount * 10));
        }
        // With enough stars the request is sent at once. Otherwise the buy-or-confirm path runs
        // with no message.
        if (hasEnoughSuperstars) {
            this.boostManager.sendBoostRequest(this.entry, this.boostManager.superstarCount, this.listener);
            return;
        }
        FeedBoostManager.boostOrConfirm(this.boostManager, this.context, this.entry, this.boostManager.superstarCount, this.listener, null);
    }
}
