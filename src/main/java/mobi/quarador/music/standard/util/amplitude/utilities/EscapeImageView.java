/*
 * Adds no behavior to Fresco's SimpleDraweeView. The three constructors only forward, so the view
 * can be built in code, inflated from XML, or inflated with a default style.
 */
package mobi.quarador.music.standard.util.amplitude.utilities;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The feed's post image: a Fresco view, so it takes both a drawee controller and a plain image.
 */
public class EscapeImageView extends SimpleDraweeView {

    public EscapeImageView(Context context) {
        super(context);
    }

    public EscapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EscapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
