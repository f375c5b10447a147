/*
 * Confirm/cancel handler for a boost of a star count fixed by the caller. Confirm stores the
 * target's user id on the manager and calls the boost API. Cancel reports onCancel if a listener
 * is set.
 */
package mobi.quarador.music.standard.util;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

final class BoostConfirmCallback implements CancelableClickListener {
    final FanFeedBoostManager manager;
    final BoostListener listener;
    final BoostEntry target;
    final int targetStar;

    BoostConfirmCallback(FanFeedBoostManager fanFeedBoostManager, BoostEntry boostEntry, int targetStar, BoostListener boostListener) {
        this.manager = fanFeedBoostManager;
        this.target = boostEntry;
        this.targetStar = targetStar;
        this.listener = boostListener;
    }

    @Override // mobi.quarador.music.standard.util.CancelableClickListener
    public final void onButtonClick() {
        // ownerId is written before callBoostApi runs, so the manager already holds the target's
        // user id when the request is made.
        this.manager.ownerId = this.target.userId;
        this.manager.callBoostApi(this.target, this.targetStar, this.listener);
    }

    @Override // mobi.quarador.music.standard.util.CancelableClickListener
    public final void onCancel() {
        if (this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onCancel, null);
        }
    }
}
