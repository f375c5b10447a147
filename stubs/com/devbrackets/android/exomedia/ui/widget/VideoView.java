// Stand-in for ExoMedia in this build: a video view whose playback is handed on to Android's MediaPlayer.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;
import com.devbrackets.android.exomedia.core.listener.ExoPlayerListener;
import com.devbrackets.android.exomedia.core.video.exo.ExoTextureVideoView;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Shows the picture through an ExoTextureVideoView made by createVideoViewImpl, which a subclass
 * may override to supply its own, and lays the controls over it.
 */
public class VideoView extends RelativeLayout {

    protected ExoTextureVideoView videoViewImpl;
    private VideoControls videoControls;
    private Uri videoUri;
    private boolean releaseOnDetachFromWindow = true;
    private boolean preparedReported;
    /** The end of a playback is reported once, not again with each later state report. */
    private boolean completionReported;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public VideoView(Context context) {
        super(context);
        setup(context);
    }

    /**
     * The attributes are passed only to RelativeLayout and never read by setup, unlike ExoMedia's
     * VideoView, which reads its own XML attributes such as the scale type and whether to use
     * default controls.
     */
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    protected ExoTextureVideoView createVideoViewImpl(Context context) {
        return new ExoTextureVideoView(context);
    }

    private void setup(Context context) {
        videoViewImpl = createVideoViewImpl(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(videoViewImpl, params);
        setGravity(Gravity.CENTER);
        videoViewImpl.addListener(new ExoPlayerListener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == ExoMediaPlayer.STATE_READY && !preparedReported) {
                    preparedReported = true;
                    if (videoControls != null) {
                        videoControls.setDuration(getDuration());
                    }
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared();
                    }
                } else if (playbackState == ExoMediaPlayer.STATE_ENDED && !completionReported
                        && onCompletionListener != null) {
                    completionReported = true;
                    onCompletionListener.onCompletion();
                }
                completionReported &= playbackState == ExoMediaPlayer.STATE_ENDED;
                if (videoControls != null) {
                    videoControls.updatePlaybackState(isPlaying());
                }
            }

            @Override
            public void onError(ExoMediaPlayer exoMediaPlayer, Exception e) {
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees) {
            }

            @Override
            public void onSeekComplete() {
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Null takes the controls away. */
    public void setControls(VideoControls controls) {
        if (videoControls != null) {
            removeView(videoControls);
            videoControls.setVideoView(null);
        }
        videoControls = controls;
        if (controls != null) {
            controls.setVideoView(this);
            addView(controls, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setReleaseOnDetachFromWindow(boolean releaseOnDetach) {
        releaseOnDetachFromWindow = releaseOnDetach;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (releaseOnDetachFromWindow) {
            release();
        }
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        preparedReported = false;
        videoViewImpl.setVideoUri(uri);
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setScaleType(ScaleType scaleType) {
        videoViewImpl.setScaleType(scaleType);
    }

    public void start() {
        videoViewImpl.start();
    }

    public void pause() {
        videoViewImpl.pause();
    }

    public void stopPlayback() {
        videoViewImpl.stopPlayback();
    }

    /** Plays the current media again from the start; false when there is none. */
    public boolean restart() {
        preparedReported = false;
        return videoViewImpl.restart();
    }

    /** Stops and forgets the media. */
    public void reset() {
        stopPlayback();
        setVideoURI(null);
    }

    public void release() {
        videoViewImpl.release();
    }

    public void seekTo(long milliSeconds) {
        videoViewImpl.seekTo(milliSeconds);
    }

    /**
     * This always returns true and ignores what the player reports, unlike ExoMedia's VideoView,
     * which returns the result of the implementation's setVolume.
     */
    public boolean setVolume(float volume) {
        videoViewImpl.setVolume(volume);
        return true;
    }

    public boolean isPlaying() {
        return videoViewImpl.isPlaying();
    }

    public long getDuration() {
        return videoViewImpl.getDuration();
    }

    public long getCurrentPosition() {
        return videoViewImpl.getCurrentPosition();
    }
}
