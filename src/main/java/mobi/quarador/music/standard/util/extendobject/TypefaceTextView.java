/*
 * TextView that, outside the layout editor, applies the app font named by the font_type string
 * resource with the XML textStyle. It can also size its text and padding as fractions of the
 * screen width. Scaling happens only when textSizeScale is positive, and the padding ratios are
 * read only in that case. Everything is computed once at construction from SysApplication's
 * screenWidth, so later changes to that width are not picked up.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import quarador.android.a878.R;

import mobi.quarador.music.res.StyleableAttrs;
import mobi.quarador.music.standard.application.SysApplication;

/**
 * Styled textview allows you to specify a custom ttf font file.
 * The ttf file must be stored in the apps asset directory.
 *  */
public class TypefaceTextView extends TextView {
    /**
     * Padding on each side as a fraction of baseSize.
     */
    private float paddingLeftRatio,  paddingTopRatio , paddingRightRatio, paddingBottomRatio;
    private float textSizeScale;
    /**
     * Screen width in pixels, set only when textSizeScale is positive.
     */
    private int baseSize;

    public TypefaceTextView(Context context) {
        super(context);
        // In the layout editor, font and scaling work is skipped, so the preview shows a plain
        // TextView.
        if ( !isInEditMode() ) {
            applyAttributes(context, null);
        }
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if ( !isInEditMode() ) {
            applyAttributes(context, attrs);
        }
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if ( !isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        int style = Typeface.NORMAL; // If no style is defined in XML layout, Typeface.NORMAL is used
        if(attrs != null) {
            String textStyle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
            if (!TextUtils.isEmpty(textStyle)) {
                // A textStyle that is not a number throws NumberFormatException from the
                // constructor.
                style = Integer.decode(textStyle);
            }
        }
        TextFontHelper.setFont(this, context.getString(R.string.font_type), style, context);

        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, StyleableAttrs.viewTemplate);
        // The default of 0 means no scaling, so text size and padding come from the XML as usual.
        textSizeScale = styledAttrs.getFloat(R.styleable.viewTemplate_textSizeScale, 0f);
        if (textSizeScale > 0f) {
            baseSize = SysApplication.getInstance().screenWidth;
            // The size is in raw pixels, with no density scaling; for example, a width of 1080 and
            // a scale of 0.04 give 43.2 px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * textSizeScale);

            // The padding ratios are fractions of the screen width, like the text size.
            paddingLeftRatio = styledAttrs.getFloat(R.styleable.viewTemplate_paddingLeftRatio, 0f);
            paddingTopRatio  = styledAttrs.getFloat(R.styleable.viewTemplate_paddingTopRatio, 0f);
            paddingRightRatio = styledAttrs.getFloat(R.styleable.viewTemplate_paddingRightRatio, 0f);
            paddingBottomRatio = styledAttrs.getFloat(R.styleable.viewTemplate_paddingBottomRatio, 0f);
            if (paddingLeftRatio > 0f || paddingTopRatio > 0f
                    || paddingRightRatio > 0f || paddingBottomRatio > 0f) {

                // Once any ratio is positive, all four sides are set, so a ratio of 0 replaces
                // that side's XML padding with 0. Casting truncates: 1080 * 0.025 gives 27 px.
                setPadding((int)(baseSize * paddingLeftRatio )
                        , (int)(baseSize * paddingTopRatio )
                        , (int)(baseSize * paddingRightRatio)
                        , (int)(baseSize * paddingBottomRatio));
            }
        }
        // Recycled on both paths, after the ratios have been read.
        styledAttrs.recycle();
    }
}
