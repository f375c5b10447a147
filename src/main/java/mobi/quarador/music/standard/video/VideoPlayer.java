/*
 * Subclasses ExoMedia's VideoView so the shared feed player draws through an EscapeExoVideoView
 * and offers playback calls under the app's own names. Each of those wrappers only forwards to the
 * inherited VideoView method, so its behaviour is VideoView's. setPreviewVisible drives overlay
 * views that the caller passes in. The player keeps no state of its own beyond VideoView's.
 */
package mobi.quarador.music.standard.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.devbrackets.android.exomedia.core.video.exo.ExoTextureVideoView;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

/**
 * The shared feed video view (EMVideoManager hands it out): ExoMedia's VideoView plus the preview,
 * a thumbnail and a spinner, that covers it until playback starts.
 */
public class VideoPlayer extends VideoView {

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The picture is drawn by an EscapeExoVideoView, which shares its player with EMVideoManager
     * and resizes the container to the video.
     */
    @Override
    protected ExoTextureVideoView createVideoViewImpl(Context context) {
        return new EscapeExoVideoView(context);
    }

    /** Starts or resumes playback (the name the splash screen and the feed screens use). */
    public void startPlayback() {
        start();
    }

    public void pausePlayback() {
        pause();
    }

    public boolean isVideoPlaying() {
        return isPlaying();
    }

    /** Back to the first frame, keeping the play state. */
    public void rewind() {
        seekTo(0);
    }

    /** Stops and drops the loaded video, so the next setVideoURI starts clean. */
    public void resetPlayback() {
        reset();
    }

    /**
     * Shows the thumbnail and the spinner over the video container while loading; hides both once
     * the video is prepared.
     */
    public void setPreviewVisible(boolean visible, ImageView thumbnail, ProgressBar progressBar, View videoLayout) {
        // GONE rather than INVISIBLE, so hidden overlays also give up their layout space.
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Any of the three views may be null, and a null one is skipped.
        if (thumbnail != null) {
            thumbnail.setVisibility(visibility);
            if (visible) {
                // bringToFront moves the view above its siblings in the same parent, so the
                // thumbnail covers the video surface. This is only done when showing.
                thumbnail.bringToFront();
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
            if (visible) {
                progressBar.bringToFront();
            }
        }
        // The container is made visible in both cases, so hiding the preview leaves the video in
        // view.
        if (videoLayout != null) {
            videoLayout.setVisibility(View.VISIBLE);
        }
    }
}
