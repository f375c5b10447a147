/*
 * An ImageView that gives touch handling and its image matrix to a PhotoViewAttacher made in the
 * constructor, and passes scale limits, the bounds provider and scale queries on to it. A new
 * drawable resets the attacher, and a frame change clamps it again.
 */
package mobi.quarador.music.standard.cropper.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The zoomable image of the cropper: its PhotoViewAttacher pans and scales the drawable with a
 * matrix, scale 1 being the drawable's own pixel size, and keeps the crop window covered.
 */
public class PhotoView extends ImageView {

    public final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attacher places the image only through setImageMatrix, which the view follows only
        // in MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can set a drawable from XML before attacher is assigned, so
        // attacher may still be null here.
        if (attacher != null) {
            attacher.reset();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Only a real size change triggers an update, since the bounds and the fallback view
        // rectangle depend on the frame.
        if (changed && attacher != null) {
            attacher.update();
        }
        return changed;
    }

    public void setImageBoundsListener(ImageBoundsProvider provider) {
        attacher.boundsProvider = provider;
    }

    /**
     * The new limit takes effect on the next update, reset or gesture; the current scale is not
     * changed here.
     */
    public void setMinimumScale(float scale) {
        attacher.minScale = scale;
    }

    public void setMediumScale(float scale) {
        attacher.midScale = scale;
    }

    public void setMaximumScale(float scale) {
        attacher.maxScale = scale;
    }

    public float getMinimumScale() {
        return attacher.minScale;
    }

    public float getScale() {
        return attacher.getScale();
    }

    public void setScale(float scale) {
        attacher.setScale(scale);
    }

    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }
}
