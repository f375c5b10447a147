/*
 * Re-exports three R.styleable arrays in this package so that view code can use them without
 * importing R; each field refers to the same array object as R.
 */
package mobi.quarador.music.res;

import quarador.android.a878.R;

/**
 * The attribute sets the app's custom views read from their layout attributes (declared in
 * res/values/models.xml); read the values with the matching R.styleable index constants.
 */
public final class StyleableAttrs {

    public static final int[] CustomProgress = R.styleable.CustomProgress;
    public static final int[] CustomFont = R.styleable.CustomFont;
    public static final int[] viewTemplate = R.styleable.viewTemplate;

    private StyleableAttrs() {
    }
}
