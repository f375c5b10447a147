/*
 * Confirm/cancel handler that retries a boost through the manager's boostViaService, using the
 * stored target, star count and message. Confirm first reports onClickNoCreditDialogYesButton and
 * then starts the retry. Cancel only reports onCancel.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

final class BoostRetryCallback implements CancelableClickListener {
    final FanFeedBoostManager manager;
    final Context context;
    final BoostListener listener;
    final String msg;
    final BoostEntry target;
    final int targetStar;

    BoostRetryCallback(FanFeedBoostManager fanFeedBoostManager, Context context, BoostEntry boostEntry, int targetStar, String msg, BoostListener boostListener) {
        this.manager = fanFeedBoostManager;
        this.context = context;
        this.target = boostEntry;
        this.targetStar = targetStar;
        this.msg = msg;
        this.listener = boostListener;
    }

    @Override // mobi.quarador.music.standard.util.CancelableClickListener
    public final void onButtonClick() {
        // The status is sent before boostViaService, so the listener sees the confirmation before
        // any status that path produces.
        if (this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onClickNoCreditDialogYesButton, null);
        }
        // The listener is passed on unchanged, so later statuses reach the same receiver; a null
        // listener stays null.
        this.manager.boostViaService(this.context, this.target, this.targetStar, this.msg, this.listener);
    }

    @Override // mobi.quarador.music.standard.util.CancelableClickListener
    public final void onCancel() {
        if (this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onCancel, null);
        }
    }
}
