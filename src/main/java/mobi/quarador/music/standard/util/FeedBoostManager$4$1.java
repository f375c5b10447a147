package mobi.quarador.music.standard.util;

import mobi.quarador.music.standard.util.listener.BoostStatus;

/**
 * Dialog shown after a purchase is cancelled. Its button reruns boostOrConfirm with the same
 * arguments, including the message, so this prompt can appear again.
 */
final class FeedBoostManager$4$1 implements CancelableClickListener {
    final FeedBoostManager$4 parent;

    FeedBoostManager$4$1(final FeedBoostManager$4 parent) {
        this.parent = parent;
    }
    
    @Override
    public final void onCancel() {
        if (this.parent.listener != null) {
            this.parent.listener.onStatus(BoostStatus.onCancel, null);
        }
    }
    
    @Override
    public final void onButtonClick() {
        FeedBoostManager.boostOrConfirm(this.parent.boostManager, this.parent.context, this.parent.entry, this.parent.starCount, this.parent.listener, this.parent.message);
    }
}
