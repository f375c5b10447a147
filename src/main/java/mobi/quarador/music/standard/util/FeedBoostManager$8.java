package mobi.quarador.music.standard.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Restarts the scale-up when the scale-down ends. Together with the scale-down listener this forms
 * an endless pulse.
 */
final class FeedBoostManager$8 extends AnimatorListenerAdapter {
    final FeedBoostManager boostManager;
    final View view;

    FeedBoostManager$8(final FeedBoostManager feedBoostManager, final View view) {
        this.boostManager = feedBoostManager;
        this.view = view;
    }
    
    @Override
    public final void onAnimationEnd(final Animator animator) {
        boostManager.animateScaleUp(view);
    }
}
