/*
 * Bundles the default SharedPreferences with the display size captured once at create time. width
 * and height are not updated later, so after a rotation or resize they hold the old values until a
 * new instance is made.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's preferences and the screen size, kept by SysApplication as preferenceHelper, plus a
 * view sizing helper.
 */
public final class LayoutUtil {

    public final SharedPreferences preferences;
    /** Screen size in pixels. */
    public final int width;
    public final int height;

    /**
     * Private, so create is the only way to build one.
     */
    private LayoutUtil(SharedPreferences preferences, int width, int height) {
        this.preferences = preferences;
        this.width = width;
        this.height = height;
    }

    public static LayoutUtil create(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new LayoutUtil(PreferenceManager.getDefaultSharedPreferences(context),
                metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Reuses the view's existing LayoutParams so their subclass and margins survive; only a view
     * without any gets plain ViewGroup.LayoutParams, and setLayoutParams then requests a new
     * layout.
     */
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
