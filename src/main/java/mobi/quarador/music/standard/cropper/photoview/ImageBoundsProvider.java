/*
 * Lets the cropper tell its zoomable image which area must stay covered.
 */
package mobi.quarador.music.standard.cropper.photoview;

import android.graphics.Rect;

/**
 * Gives a PhotoView the area, in view coordinates, that its image must keep covered (the crop
 * window).
 */
public interface ImageBoundsProvider {

    /**
     * A null or empty result makes PhotoViewAttacher fall back to the whole view.
     */
    Rect getImageBounds();
}
