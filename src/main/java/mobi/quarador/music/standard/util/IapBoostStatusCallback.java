/*
 * Receives the result of a star purchase for a boost of a fixed star count. On success it checks
 * credit again: enough stars lead to the manager's confirmBoost, too few to boostViaService. Both
 * get the same target, count, message and listener. Cancel and failure are only forwarded to the
 * listener, if one is set.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.IAPListener;
import mobi.quarador.music.standard.util.listener.IAPStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

final class IapBoostStatusCallback implements IAPListener {
    final FanFeedBoostManager manager;
    final Context context;
    final BoostListener listener;
    final String msg;
    final BoostEntry target;
    final int targetStar;

    IapBoostStatusCallback(FanFeedBoostManager fanFeedBoostManager, int targetStar, Context context, BoostEntry boostEntry, String msg, BoostListener boostListener) {
        this.manager = fanFeedBoostManager;
        this.targetStar = targetStar;
        this.context = context;
        this.target = boostEntry;
        this.msg = msg;
        this.listener = boostListener;
    }

    @Override // mobi.quarador.music.standard.util.listener.IAPListener
    public final void onStatusChanged(IAPStatus iAPStatus) {
        new StringBuilder("IAPStatus:").append(iAPStatus);
        switch (iAPStatus) {
            case onSuccess:
                // The branch depends on hasEnoughStars(targetStar) after the purchase. A purchase
                // that still leaves too few stars goes to boostViaService instead of the
                // confirmation.
                if (BoostUtils.hasEnoughStars(this.targetStar)) {
                    this.manager.confirmBoost(this.context, this.target, this.targetStar, this.msg, this.listener);
                } else {
                    this.manager.boostViaService(this.context, this.target, this.targetStar, this.msg, this.listener);
                }
                return;
            case onCancel:
                if (this.listener != null) {
                    this.listener.onStatusChanged(BoostStatus.onCancel, null);
                }
                return;
            case onFail:
                if (this.listener != null) {
                    this.listener.onStatusChanged(BoostStatus.onFail, null);
                }
                return;
            // Other statuses are dropped without telling the listener.
            default:
                return;
        }
    }
}
