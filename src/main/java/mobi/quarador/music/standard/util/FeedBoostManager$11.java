package mobi.quarador.music.standard.util;

import android.content.Context;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.IAPListener;
import mobi.quarador.music.standard.util.listener.IAPStatus;

/**
 * Handles the purchase result in the confirming flow.
 */
final class FeedBoostManager$11 implements IAPListener {
    final FeedBoostManager boostManager;
    final BoostListener listener;
    final int starCount;
    final Context context;
    final BoostEntry entry;
    final String message;

    FeedBoostManager$11(final FeedBoostManager boostManager, final BoostListener listener, final int starCount, final Context context, final BoostEntry entry, final String message) {
        this.boostManager = boostManager;
        this.listener = listener;
        this.starCount = starCount;
        this.context = context;
        this.entry = entry;
        this.message = message;
    }
    
    @Override
    public final void onIAPStatus(final IAPStatus iapStatus) {
        switch (iapStatus) {
            case onSuccess: {
                if (this.listener != null) {
                    this.listener.onStatus(BoostStatus.onIAPSuccess, null);
                }
                // After a successful purchase the balance is checked again. If it covers
                // starCount, the boost goes to confirmation; if not, another purchase starts. This
                // repeats until there are enough stars or the purchase is cancelled or fails.
                if (BoostUtils.hasEnoughSuperstars(this.starCount)) {
                    this.boostManager.confirmBoost(this.context, this.entry, this.starCount, this.message, this.listener);
                    return;
                }
                this.boostManager.purchaseStars(this.context, this.entry, this.starCount, this.message, this.listener);
                return;
            }
            case onCancel: {
                if (this.listener != null) {
                    this.listener.onStatus(BoostStatus.onCancel, null);
                }
                break;
            }
            case onFail: {
                if (this.listener != null) {
                    this.listener.onStatus(BoostStatus.onFail, null);
                }
                break;
            }
            // Any other status reports nothing to the listener.
            default: {
                break;
            }
        }
    }
}
