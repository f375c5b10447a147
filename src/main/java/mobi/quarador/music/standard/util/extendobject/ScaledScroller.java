/*
 * Scroller whose five-argument startScroll multiplies the duration by scaleFactor, which starts at
 * 1 and can be set from the same package.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class ScaledScroller extends Scroller {
    double scaleFactor = 1.0d;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Example: a duration of 250 with scaleFactor 2.0 becomes 500; the product is truncated, so
     * 333 with 0.5 gives 166.
     */
    public final void startScroll(int i, int i2, int i3, int i4, int i5) {
        super.startScroll(i, i2, i3, i4, (int) (((double) i5) * this.scaleFactor));
    }
}
