// Stand-in for ExoMedia in this build: the controls laid over a VideoView.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * setup inflates getLayoutResource(). A subclass that sets playPauseButton or endTimeTextView
 * gets a button that toggles playback and shows the play/pause drawable, and the duration text.
 */
public abstract class VideoControls extends RelativeLayout {

    protected View playPauseButton;
    protected TextView endTimeTextView;
    protected VideoView videoView;
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private boolean playing;

    public VideoControls(Context context) {
        super(context);
        setup(context);
    }

    protected abstract int getLayoutResource();

    protected void setup(Context context) {
        View.inflate(context, getLayoutResource(), this);
    }

    void setVideoView(VideoView videoView) {
        this.videoView = videoView;
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(v -> {
                if (this.videoView == null) {
                    return;
                }
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                } else {
                    this.videoView.start();
                }
            });
        }
    }

    public void setPlayPauseDrawables(Drawable playDrawable, Drawable pauseDrawable) {
        this.playDrawable = playDrawable;
        this.pauseDrawable = pauseDrawable;
        updatePlaybackState(playing);
    }

    public void updatePlaybackState(boolean isPlaying) {
        playing = isPlaying;
        if (playPauseButton != null) {
            playPauseButton.setBackground(isPlaying ? pauseDrawable : playDrawable);
        }
    }

    /** Shows the duration as m:ss. */
    public void setDuration(long duration) {
        if (endTimeTextView != null) {
            long seconds = Math.max(duration, 0) / 1000;
            endTimeTextView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        }
    }
}
