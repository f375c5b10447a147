// Stand-in for ExoMedia in this build: a TextureView that shows what its MediaPlayer-backed player plays.
package com.devbrackets.android.exomedia.core.video.exo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;
import com.devbrackets.android.exomedia.core.listener.ExoPlayerListener;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;

public class ExoTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    protected ExoVideoDelegate delegate;
    private Surface surface;
    private Uri videoUri;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private int videoWidth;
    private int videoHeight;

    public ExoTextureVideoView(Context context) {
        super(context);
        setup();
    }

    public ExoTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ExoTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public ExoTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    /** Creates the player; runs from every constructor. */
    protected void setup() {
        delegate = new ExoVideoDelegate(getContext());
        setSurfaceTextureListener(this);
        delegate.getExoMediaPlayer().addListener(new ExoPlayerListener() {
            @Override public void onStateChanged(boolean playWhenReady, int playbackState) { }
            @Override public void onError(ExoMediaPlayer exoMediaPlayer, Exception e) { }
            @Override public void onSeekComplete() { }
            // The rotation argument is ignored in this stub, unlike ExoMedia, which turns the
            // picture by the unapplied rotation.
            @Override public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees) {
                videoWidth = width;
                videoHeight = height;
                updateMatrixOnLayout();
            }
        });
    }

    public void addListener(ExoPlayerListener listener) {
        delegate.getExoMediaPlayer().addListener(listener);
    }

    /** Scales the picture inside this view's current size by the scale type. */
    protected void updateMatrixOnLayout() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float fitX = (float) viewWidth / videoWidth;
        float fitY = (float) viewHeight / videoHeight;
        float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(fitX, fitY) : Math.min(fitX, fitY);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateMatrixOnLayout();
        }
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        updateMatrixOnLayout();
    }

    public void setVideoUri(Uri uri) {
        videoUri = uri;
        delegate.getExoMediaPlayer().setUri(uri);
        delegate.getExoMediaPlayer().prepare();
    }

    public void start() {
        delegate.getExoMediaPlayer().setPlayWhenReady(true);
    }

    public void pause() {
        delegate.getExoMediaPlayer().setPlayWhenReady(false);
    }

    public void stopPlayback() {
        delegate.getExoMediaPlayer().stop();
    }

    /** Loads the same media again from the start and plays it. */
    public boolean restart() {
        if (videoUri == null) {
            return false;
        }
        setVideoUri(videoUri);
        start();
        return true;
    }

    public void seekTo(long milliSeconds) {
        delegate.getExoMediaPlayer().seekTo(milliSeconds);
    }

    public void setVolume(float volume) {
        delegate.getExoMediaPlayer().setVolume(volume);
    }

    public boolean isPlaying() {
        return delegate.getExoMediaPlayer().getPlayWhenReady();
    }

    public long getDuration() {
        return delegate.getExoMediaPlayer().getDuration();
    }

    public long getCurrentPosition() {
        return delegate.getExoMediaPlayer().getCurrentPosition();
    }

    public void release() {
        delegate.getExoMediaPlayer().release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        delegate.getExoMediaPlayer().setSurface(surface);
        updateMatrixOnLayout();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateMatrixOnLayout();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        delegate.getExoMediaPlayer().setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
