/*
 * ViewPager that uses reflection to replace the private mScroller field with a ScaledScroller
 * built on an accelerate-decelerate interpolator. This lets setScrollDurationFactor adjust that
 * scroller's scaleFactor after construction.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class QuickViewPager extends ViewPager {

    /**
     * Stays null until initScroller assigns it.
     */
    private ScaledScroller scroller = null;

    public QuickViewPager(Context context) {
        super(context);
        initScroller();
    }

    public QuickViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        // Any reflection failure is swallowed, and the pager keeps ViewPager's own scroller.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Interpolator interpolator = new AccelerateDecelerateInterpolator();
            this.scroller = new ScaledScroller(getContext(), interpolator);
            scroller.set(this, this.scroller);
        } catch (Exception e) {}
    }

    public void setScrollDurationFactor(double scrollFactor) {
        scroller.scaleFactor = scrollFactor;
    }
}
