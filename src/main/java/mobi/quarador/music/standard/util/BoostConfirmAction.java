/*
 * Handles the two buttons of the long-press boost confirmation, using the star count the manager
 * built up during the hold. Cancel only reports onCancel. Confirm reports the release, including
 * whether the user's stars cover the count. It then either boosts directly or starts a star
 * purchase for that same count.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;

import com.evtelin.Property;

import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

final class BoostConfirmAction implements CancelableClickListener {
    final FanFeedBoostManager manager;
    final Context context;
    final BoostListener listener;
    final BoostEntry target;

    BoostConfirmAction(FanFeedBoostManager fanFeedBoostManager, BoostListener boostListener, BoostEntry boostEntry, Context context) {
        this.manager = fanFeedBoostManager;
        this.listener = boostListener;
        this.target = boostEntry;
        this.context = context;
    }

    @Override // mobi.quarador.music.standard.util.CancelableClickListener
    public final void onCancel() {
        if (this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onCancel, null);
        }
    }

    @Override // mobi.quarador.music.standard.util.CancelableClickListener
    public final void onButtonClick() {
        // The credit check runs before the listener is told, so the enough flag it reports matches
        // the branch taken below.
        boolean isCreditEnough = BoostUtils.hasEnoughStars(this.manager.starCount);
        if (this.listener != null) {
            // The reported amount is ten times starCount, so 7 stars give 70. With a null listener
            // nothing is reported, but the boost or purchase below still goes ahead.
            this.listener.onStatusChanged(BoostStatus.onReleaseLongPress, new Property().withPostId(this.target.postId).withEnough(isCreditEnough).withAmount(this.manager.starCount * 10));
        }
        if (isCreditEnough) {
            this.manager.callBoostApi(this.target, this.manager.starCount, this.listener);
        } else {
            // A null message is passed here, whereas the purchase callbacks forward the message
            // they were given.
            this.manager.buyStarsForLongPress(this.context, this.target, this.manager.starCount, this.listener, null);
        }
    }
}
