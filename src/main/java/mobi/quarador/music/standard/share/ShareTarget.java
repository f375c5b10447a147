/*
 * Holds one app screen that can take a shared image. packageName and activityName together name
 * the screen exactly, so an explicit intent can be built from them. label and icon are shown in
 * the picker.
 */
package mobi.quarador.music.standard.share;

import android.graphics.drawable.Drawable;

/**
 * An app screen that can receive a shared image.
 */
public class ShareTarget {

    public final String label;
    public final String packageName;
    public final String activityName;
    public final Drawable icon;

    public ShareTarget(String label, String packageName, String activityName, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.activityName = activityName;
        this.icon = icon;
    }
}
