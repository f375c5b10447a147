/*
 * Receives the result of a star purchase started for a boost. On success it reports onIAPSuccess
 * and checks credit again. If credit now covers targetStar it calls the boost API; otherwise it
 * starts another purchase with the same arguments. On cancel with a non-empty message it shows a
 * confirm dialog whose button restarts the purchase, and on failure it reports onFail.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.text.TextUtils;

import quarador.android.a878.R;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.IAPListener;
import mobi.quarador.music.standard.util.listener.IAPStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

final class IapBoostCallback implements IAPListener {
    final FanFeedBoostManager manager;
    final Context context;
    final BoostListener listener;
    final String msg;
    final BoostEntry target;
    final int targetStar;

    IapBoostCallback(FanFeedBoostManager fanFeedBoostManager, BoostListener boostListener, int targetStar, BoostEntry boostEntry, Context context, String msg) {
        this.manager = fanFeedBoostManager;
        this.listener = boostListener;
        this.targetStar = targetStar;
        this.target = boostEntry;
        this.context = context;
        this.msg = msg;
    }

    @Override // mobi.quarador.music.standard.util.listener.IAPListener
    public final void onStatusChanged(IAPStatus iAPStatus) {
        switch (iAPStatus) {
            case onSuccess:
                if (this.listener != null) {
                    this.listener.onStatusChanged(BoostStatus.onIAPSuccess, null);
                }
                // Credit is rechecked instead of assumed, because a purchase may still leave too
                // few stars and then the purchase is started again.
                if (BoostUtils.hasEnoughStars(this.targetStar)) {
                    this.manager.callBoostApi(this.target, this.targetStar, this.listener);
                } else {
                    this.manager.buyStarsForLongPress(this.context, this.target, this.targetStar, this.listener, this.msg);
                }
                return;
            case onCancel:
                // isEmpty treats a null and an empty message alike, so without a message a cancel
                // just reports onCancel.
                if (TextUtils.isEmpty(this.msg)) {
                    if (this.listener != null) {
                        this.listener.onStatusChanged(BoostStatus.onCancel, null);
                    }
                } else {
                    // The dialog callback holds this object and reads its fields when the user
                    // confirms or cancels.
                    DialogUtil.showConfirmDialog(this.context, null, this.msg, this.context.getString(R.string.BoostDBConfirm), new IapBoostDialogCallback(this));
                }
                return;
            case onFail:
                if (this.listener != null) {
                    this.listener.onStatusChanged(BoostStatus.onFail, null);
                }
                return;
            // Any other status is ignored and the listener is not told.
            default:
                return;
        }
    }
}
