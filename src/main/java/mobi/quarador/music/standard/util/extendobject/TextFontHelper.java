/*
 * Applies a typeface loaded from the app's assets to a TextView, together with a style taken from
 * android:textStyle. applyCustomFont reads the font asset name from a styled attribute and hands
 * it to setFont. setFont looks the name up through TypefaceCache and leaves the view unchanged
 * when the name, the view or the loaded typeface is null.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import mobi.quarador.music.res.StyleableAttrs;

import quarador.android.a878.R;

public final class TextFontHelper {

    /**
     * Reads the font asset name from StyleableAttrs.CustomFont and the
     * android:textStyle flags, then applies both. A non-numeric textStyle throws
     * NumberFormatException.
     */
    public static void applyCustomFont(TextView customFontTextView, Context context, AttributeSet attrs) {

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, StyleableAttrs.CustomFont);
        int style = Typeface.NORMAL; // If no style is defined in XML layout, Typeface.NORMAL is used
        if(attrs != null) {
            String textStyle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
            if (!TextUtils.isEmpty(textStyle)) {
                // Integer.decode accepts decimal, 0x hex and leading-zero octal, so "0x1" gives 1
                // and "3" gives 3, which are then passed on as the style.
                style = Integer.decode(textStyle);
            }
        }
        String fontName = attributeArray.getString(R.styleable.CustomFont_customFont);
        setFont(customFontTextView, fontName, style, context);

        // Recycled only after the font name has been read and applied.
        attributeArray.recycle();
    }

    public static void setFont(TextView customFontTextView, String fontName, int style, Context context) {
        // A layout without the customFont attribute yields a null name, and the method returns
        // here.
        if(fontName == null || customFontTextView == null) return;

        Typeface customFont = TypefaceCache.getTypeface(fontName, context);
        // The cache returns null when the asset cannot be loaded, and the view then keeps its
        // current typeface.
        if(customFont != null)
            customFontTextView.setTypeface(customFont, style);
    }
}
