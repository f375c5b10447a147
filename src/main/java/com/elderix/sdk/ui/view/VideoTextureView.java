/*
 * Adds a kept bitmap to a TextureView: captureFrame and getFrame copy the current frame into it,
 * clearFrame recycles it, and release also frees the SurfaceTexture. This class recycles the kept
 * bitmap, so callers must not use a returned frame after clearFrame, release or a later capture.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

/**
 * The TextureView a template plays its video into. It can keep the last frame shown, so the
 * view's cover can show where playback stopped. active is true while the video plays.
 */
public class VideoTextureView extends TextureView {
    public boolean active = false;
    private Bitmap frame = null;

    public VideoTextureView(Context context) {
        super(context);
    }

    /**
     * Takes the frame now on screen and keeps it until clearFrame; null when there is none.
     */
    public Bitmap captureFrame() {
        // The previous frame is recycled first, so a failed capture leaves no frame kept.
        this.clearFrame();
        if (!isAvailable()) {
            return null;
        }
        try {
            this.frame = getBitmap();
        } catch (Throwable t) {
            this.frame = null;
        }
        return this.frame;
    }

    /**
     * The frame on screen now (or the one kept by captureFrame when there is none).
     */
    public Bitmap getFrame() {
        Bitmap bitmap = null;
        if (isAvailable()) {
            try {
                bitmap = getBitmap();
            } catch (Throwable t) {
                bitmap = null;
            }
        }
        // With no fresh frame, the one kept earlier is returned unchanged, or null if there is
        // none.
        if (bitmap == null) {
            return this.frame;
        }
        // The old kept bitmap is recycled before the new one replaces it, so the view never holds
        // more than one.
        this.clearFrame();
        this.frame = bitmap;
        return bitmap;
    }

    public void clearFrame() {
        if (this.frame != null && !this.frame.isRecycled()) {
            this.frame.recycle();
        }
        this.frame = null;
    }

    public void release() {
        this.active = false;
        this.clearFrame();
        if (getSurfaceTexture() != null) {
            getSurfaceTexture().release();
        }
    }
}
