package mobi.quarador.music.standard.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * When the scale-up ends, the view scales back to 1.0 over 300 ms, and then the next listener
 * scales it up again.
 */
final class FeedBoostManager$7 extends AnimatorListenerAdapter {
    final FeedBoostManager boostManager;
    final View view;

    FeedBoostManager$7(final FeedBoostManager feedBoostManager, final View view) {
        this.boostManager = feedBoostManager;
        this.view = view;
    }
    
    @Override
    public final void onAnimationEnd(final Animator animator) {
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L).setListener(new FeedBoostManager$8(boostManager, view));
    }
}
