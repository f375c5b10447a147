/*
 * Receives the four lifecycle events; ViewAnimator passes itself as the Animation for each one.
 */
package com.elderix.anim.core;

/** Follows a view animation. */
public interface AnimationListener {
    void onAnimationStart(Animation animation);

    void onAnimationEnd(Animation animation);

    void onAnimationCancel(Animation animation);

    void onAnimationRepeat(Animation animation);
}
