/*
 * Turns a template image's file name into a Drawable in two tiers: the asset cache is asked first,
 * then an app drawable found by a name built from the file name. Every miss or failure ends in
 * null, never an exception.
 */
package com.elderix.sdk.ui.view.template;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elderix.sdk.layout.BitmapCache;

/**
 * Images of the templates by file name. They come from the SDK assets downloaded with the config;
 * an image the assets do not hold falls back to the app's drawable of the same name
 * ("btn_skip_nm.png" looks for R.drawable.adsdk_btn_skip_nm).
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    /**
     * Needs AdView.applicationContext to be set; until it is, every lookup returns null.
     */
    public static Drawable getDrawable(String name) {
        Context context = AdView.applicationContext;
        if (context == null || name == null) {
            return null;
        }
        return getCachedDrawable(context, name);
    }

    static Drawable getCachedDrawable(Context context, String name) {
        Drawable drawable = BitmapCache.getInstance(context).loadDrawable(name);
        if (drawable != null) {
            return drawable;
        }
        // Only the part before the first dot is kept, so "a.b.png" becomes "a"; a name that starts
        // with a dot or has none is used whole.
        String base = name;
        int dot = base.indexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        int id = context.getResources().getIdentifier("adsdk_" + base, "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        try {
            return context.getResources().getDrawable(id);
        } catch (Throwable t) {
            return null;
        }
    }
}
