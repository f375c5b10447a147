// Stand-in for ExoMedia in this build: how a video fills its view.
package com.devbrackets.android.exomedia.core.video.scale;

/**
 * ExoMedia also has CENTER, CENTER_INSIDE, FIT_XY and NONE.
 */
public enum ScaleType {
    /** The whole video shows, centred, with bars where the shapes differ. */
    FIT_CENTER,
    /** The video covers the view, centred, cut where the shapes differ. */
    CENTER_CROP
}
