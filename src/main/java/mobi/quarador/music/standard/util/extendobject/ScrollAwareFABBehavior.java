package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Hides the floating action button on downward scrolls and brings it back on upward ones.
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior{
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    boolean isAnimating = false;

    /**
     * This constructor signature lets CoordinatorLayout create the behavior from a layout
     * attribute.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs){

    }

    /**
     * Accepts every vertical scroll; other axes fall back to the superclass answer.
     */
    @Override
    public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                     View directTargetChild, View target, int nestedScrollAxes) {
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL ||
                super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public final void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
                                int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // isAnimating stops a hide from restarting while one is running. Only a visible button is
        // hidden.
        if(dyConsumed > 0 && !isAnimating && child.getVisibility() == View.VISIBLE) {
            // User scrolled down and the FAB is currently visible -> hide the FAB
            if (Build.VERSION.SDK_INT >= 14) {
                ViewPropertyAnimatorCompat s = ViewCompat.animate(child);
                // The offset is the button height plus its bottom margin, e.g. 56 + 16 = 72 px.
                // The margin stays 0 when the layout params carry no margins.
                int offsetY = child.getHeight();
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int bottomMargin = 0;
                if(lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
                    bottomMargin = params.bottomMargin;
                }
                // In the callbacks, start sets isAnimating and both end and cancel clear it. Only end
                // makes the view INVISIBLE, which is what later lets the upward branch run.
                s.translationY(offsetY + bottomMargin).setInterpolator(interpolator).withLayer()
                        .setListener(new ViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationStart(View view) {
                                isAnimating = true;
                            }

                            @Override
                            public void onAnimationEnd(View view) {
                                isAnimating = false;
                                view.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(View view) {
                                isAnimating = false;
                            }
                        }).start();
            }
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // User scrolled up and the FAB is currently not visible -> show the FAB
            child.setVisibility(View.VISIBLE);
            // Visibility is restored first because the hide path left it INVISIBLE. The offset
            // returns to 0, and no listener is passed, so isAnimating is not touched here.
            if (Build.VERSION.SDK_INT >=14)
                ViewCompat.animate(child).translationY(0).setInterpolator(interpolator).withLayer().setListener(null).start();
        }
    }

}
