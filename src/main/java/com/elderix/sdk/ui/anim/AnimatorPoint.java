package com.elderix.sdk.ui.anim;

/**
 * A point on the screen, in pixels.
 */
public final class AnimatorPoint {
    public int x = 0;
    public int y = 0;
}
