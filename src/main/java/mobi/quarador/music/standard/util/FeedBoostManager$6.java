package mobi.quarador.music.standard.util;

import com.evtelin.Property;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

/**
 * Tutorial boost dialog. Confirming always applies one star locally.
 */
final class FeedBoostManager$6 implements CancelableClickListener {
    final FeedBoostManager boostManager;
    final BoostListener listener;
    final BoostEntry entry;

    FeedBoostManager$6(final FeedBoostManager boostManager, final BoostListener listener, final BoostEntry entry) {
        this.boostManager = boostManager;
        this.listener = listener;
        this.entry = entry;
    }
    
    @Override
    public final void onButtonClick() {
        if (this.listener != null) {
            this.listener.onStatus(BoostStatus.onClick, new Property().withOption("all"));
        }
        this.boostManager.lastUserId = this.entry.userId;
        new StringBuilder("callTutorialBoostAPI() ==> isBoostRunning: ").append(this.boostManager.isBoostRunning);
        // While isBoostRunning is set, repeat clicks do nothing.
        if (!this.boostManager.isBoostRunning) {
            this.boostManager.isBoostRunning = true;
            if (this.listener != null) {
                this.listener.onStatus(BoostStatus.onCallApiStart, null);
            }
            // The call's result is not used. The local update and onBoosted(1) follow in the same
            // call, and the flag is cleared before this method returns.
            ApiCenter.getInstance().getProfileApi().tutorialBoost(this.entry.postId);
            FeedBoostManager.applyBoostLocally(this.entry);
            this.boostManager.isBoostRunning = false;
            if (this.listener != null) {
                this.listener.onBoosted(1);
            }
        }
    }
    
    @Override
    public final void onCancel() {
        if (this.listener != null) {
            this.listener.onStatus(BoostStatus.onCancel, null);
        }
    }
}
