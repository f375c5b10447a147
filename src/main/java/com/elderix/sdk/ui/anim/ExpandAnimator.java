package com.elderix.sdk.ui.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Turns an inline video into full screen on a phone held sideways: a clone of the target view,
 * laid over it in the window, is rotated a quarter turn, moved to the screen centre and scaled to
 * the screen; collapsing animates the clone back to the defaults.
 */
public final class ExpandAnimator {
    public static final long DURATION = 300L;
    public static final float DEFAULT_ROTATION = 0f;
    public static final float DEFAULT_TRANSLATION_X = 0f;
    public static final float DEFAULT_TRANSLATION_Y = 0f;
    public static final float DEFAULT_SCALE_X = 1f;
    public static final float DEFAULT_SCALE_Y = 1f;
    /** A phone turned left side up turns its screen a quarter clockwise, so the clone turns a quarter back. */
    public static final float ROTATION_LEFT_SIDE_UP = -90f;
    public static final float ROTATION_RIGHT_SIDE_UP = 90f;

    /**
     * Builds the clone and says when expanding may start.
     */
    public interface Delegate {
        boolean isReady();

        View createCloneView(ViewGroup parent, View target, AnimatorPoint location);
    }

    public interface Listener {
        void onAnimationEnd();
    }

    public View targetView;
    public View cloneView = null;
    public ViewGroup parentView;
    public Delegate delegate = null;
    public boolean running = false;
    public int locationX = 0;
    public int locationY = 0;
    public int centerX = 0;
    public int centerY = 0;
    public int screenCenterX;
    public int screenCenterY;
    public float deltaX = 0f;
    public float deltaY = 0f;
    public float scaleX = 1f;
    public float scaleY = 1f;
    /** Turned a quarter, the clone's width lies along the screen's height. */
    public int targetWidth;
    public int targetHeight;

    public ExpandAnimator(Context context, View targetView, int screenWidth, int screenHeight) {
        this.targetView = targetView;
        this.screenCenterX = screenWidth / 2;
        this.screenCenterY = screenHeight / 2;
        this.targetWidth = screenHeight;
        this.targetHeight = screenWidth;
        View content = targetView.getRootView().findViewById(android.R.id.content);
        this.parentView = content instanceof ViewGroup ? (ViewGroup) content : null;
    }

    public void animate(View view, long duration, float rotation, float translationX, float translationY,
            float scaleX, float scaleY, Interpolator interpolator, final Listener listener) {
        this.running = true;
        view.animate()
                .setDuration(duration)
                .rotation(rotation)
                .translationX(translationX)
                .translationY(translationY)
                .scaleX(scaleX)
                .scaleY(scaleY)
                .setInterpolator(interpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        running = false;
                        if (listener != null) {
                            listener.onAnimationEnd();
                        }
                    }
                });
    }
}
