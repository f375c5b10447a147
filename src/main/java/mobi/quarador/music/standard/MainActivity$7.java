package mobi.quarador.music.standard;

import android.view.View;
import android.view.animation.Animation;

/**
 * Clears the animation from the view when it ends, so the view does not keep the finished
 * animation. Start and repeat need no work.
 */
final class MainActivity$7 implements Animation.AnimationListener {
    final MainActivity activity;
    final View view;

    MainActivity$7(final MainActivity activity, final View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        view.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
