/*
 * Buttons of the dialog shown after a cancelled purchase, reading everything from the
 * IapBoostCallback that created it. Cancel reports onCancel. Confirm restarts buyStarsForLongPress
 * with the same target, star count, listener and message, so cancelling that purchase can bring
 * the dialog back.
 */
package mobi.quarador.music.standard.util;

import mobi.quarador.music.standard.util.listener.BoostStatus;

final class IapBoostDialogCallback implements CancelableClickListener {
    final IapBoostCallback callback;

    IapBoostDialogCallback(IapBoostCallback iapBoostCallback) {
        this.callback = iapBoostCallback;
    }

    @Override // mobi.quarador.music.standard.util.CancelableClickListener
    public final void onCancel() {
        if (this.callback.listener != null) {
            this.callback.listener.onStatusChanged(BoostStatus.onCancel, null);
        }
    }

    @Override // mobi.quarador.music.standard.util.CancelableClickListener
    public final void onButtonClick() {
        this.callback.manager.buyStarsForLongPress(this.callback.context, this.callback.target, this.callback.targetStar, this.callback.listener, this.callback.msg);
    }
}
