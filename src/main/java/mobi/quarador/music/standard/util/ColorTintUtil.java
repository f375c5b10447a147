/*
 * Picks a black or white tint from the app's main color once, when the class is first loaded, and
 * applies color filters to the drawables of a floating action button, a menu icon or an image
 * view. The button gets that computed tint, while menu icons and image views get the secondary
 * color resource instead. Each helper returns quietly on a null view or a null drawable.
 */
package mobi.quarador.music.standard.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.widget.ImageView;

import quarador.android.a878.R;

import mobi.quarador.music.standard.application.SysApplication;

public final class ColorTintUtil {
    private static int tintColor;
    
    static {
        // The tint is computed once per process, so a later change to the main color is not picked
        // up.
        final int maincolor = ContextCompat.getColor(SysApplication.getInstance(), R.color.main_color);
        final int BLACK_THRESHOLD = 205;
        // perceived brightness of the main color
        final int gray = (Color.red(maincolor) * 299 + Color.green(maincolor) * 587 + Color.blue(maincolor) * 114) / 1000;
        // Pure red (255,0,0) gives 255*299/1000 = 76, which is below 205, so the tint is white;
        // pure white gives 255, so the tint is black.
        int res = gray >= BLACK_THRESHOLD ? android.R.color.black : android.R.color.white;
        tintColor = ContextCompat.getColor(SysApplication.getInstance(), res);
    }

    public static int getTintColor() {
        return tintColor;
    }

    public static void tintFloatingButton(FloatingActionButton floatingActionButton) {
        if (floatingActionButton != null) {
            Drawable drawable = floatingActionButton.getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public static void tintMenuIcon(MenuItem menuItem) {
        if (menuItem != null) {
            Drawable drawable = menuItem.getIcon();
            if (drawable != null) {
                drawable.setColorFilter(ContextCompat.getColor(SysApplication.getInstance(), R.color.secondary_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public static void tintImageView(ImageView iv) {
        if (iv != null) {
            Drawable drawable = iv.getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(ContextCompat.getColor(SysApplication.getInstance(), R.color.secondary_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

}
