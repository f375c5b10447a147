/*
 * Wraps the view's ViewPropertyAnimator in a fluent builder: each setter forwards to it and
 * returns this for chaining, and setListener turns platform Animator events into AnimationListener
 * calls that name this object as the Animation. There is no start method; the platform animator
 * starts on its own once configured.
 */
package com.elderix.anim.view;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.elderix.anim.core.Animation;
import com.elderix.anim.core.AnimationListener;

/** Chained property animation of one view, on top of View.animate(). */
public final class ViewAnimator implements Animation {

    /**
     * Every setter writes straight through to this one animator; nothing is buffered here.
     */
    private final ViewPropertyAnimator animator;

    private ViewAnimator(View view) {
        this.animator = view.animate();
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /**
     * Sets both axes to the same factor, e.g. 1.5 makes the view half again as wide and as tall.
     */
    public ViewAnimator scale(float value) {
        animator.scaleX(value).scaleY(value);
        return this;
    }

    public ViewAnimator scaleX(float value) {
        animator.scaleX(value);
        return this;
    }

    public ViewAnimator scaleY(float value) {
        animator.scaleY(value);
        return this;
    }

    public ViewAnimator alpha(float value) {
        animator.alpha(value);
        return this;
    }

    /** A null listener removes the current one. */
    public ViewAnimator setListener(final AnimationListener listener) {
        // A null listener clears the animator's listener instead of wrapping null.
        if (listener == null) {
            animator.setListener(null);
            return this;
        }
        // Each platform callback ignores its Animator and hands the listener this wrapper, so the
        // listener always receives the same Animation object.
        final Animation self = this;
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator a) {
                listener.onAnimationStart(self);
            }

            @Override
            public void onAnimationEnd(Animator a) {
                listener.onAnimationEnd(self);
            }

            @Override
            public void onAnimationCancel(Animator a) {
                listener.onAnimationCancel(self);
            }

            @Override
            public void onAnimationRepeat(Animator a) {
                listener.onAnimationRepeat(self);
            }
        });
        return this;
    }
}
