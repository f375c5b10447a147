package mobi.quarador.music.standard.util;

import android.content.Context;
import android.text.TextUtils;

import quarador.android.a878.R;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.IAPListener;
import mobi.quarador.music.standard.util.listener.IAPStatus;

/**
 * Purchase result in the direct flow. Unlike the confirming flow, enough stars sends the boost
 * immediately with no confirmation step.
 */
final class FeedBoostManager$4 implements IAPListener {
    final FeedBoostManager boostManager;
    final BoostListener listener;
    final int starCount;
    final BoostEntry entry;
    final Context context;
    final String message;

    FeedBoostManager$4(final FeedBoostManager boostManager, final BoostListener listener, final int starCount, final BoostEntry entry, final Context context, final String message) {
        this.boostManager = boostManager;
        this.listener = listener;
        this.starCount = starCount;
        this.entry = entry;
        this.context = context;
        this.message = message;
    }
    
    @Override
    public final void onIAPStatus(final IAPStatus iapStatus) {
        switch (iapStatus) {
            case onSuccess: {
                if (this.listener != null) {
                    this.listener.onStatus(BoostStatus.onIAPSuccess, null);
                }
                if (BoostUtils.hasEnoughSuperstars(this.starCount)) {
                    this.boostManager.sendBoostRequest(this.entry, this.starCount, this.listener);
                    return;
                }
                FeedBoostManager.boostOrConfirm(this.boostManager, this.context, this.entry, this.starCount, this.listener, this.message);
                return;
            }
            case onCancel: {
                // With no message, a cancelled purchase is reported straight away. Otherwise the
                // message is shown in a dialog, and onCancel is reported only if that dialog is
                // dismissed.
                if (TextUtils.isEmpty(this.message)) {
                    if (this.listener != null) {
                        this.listener.onStatus(BoostStatus.onCancel, null);
                    }
                    break;
                }
                DialogUtil.showConfirmDialog(this.context, null, this.message, this.context.getString(R.string.BoostDBConfirm), new FeedBoostManager$4$1(this));
                return;
            }
            case onFail: {
                if (this.listener != null) {
                    this.listener.onStatus(BoostStatus.onFail, null);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
