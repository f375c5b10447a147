/*
 * Texture-based video view that, once set up, registers itself and its ExoMediaPlayer with the
 * EMVideoManager singleton and listens to that player. The listener sizes the parent frame and a
 * sibling blur view to the video, posts size and state events on EventBus, queues
 * PlaybackResumeTask when a non-live video stalls, and retries failed playback with delays chosen
 * by the kind of URI. Retry state lives in the view's fields and is shared by these callbacks.
 */
package mobi.quarador.music.standard.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;
import com.devbrackets.android.exomedia.core.listener.ExoPlayerListener;
import com.devbrackets.android.exomedia.core.video.exo.ExoTextureVideoView;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ExoPlaybackException;
import org.greenrobot.eventbus.EventBus;
import quarador.android.a878.R;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.FlagCountEvent;
import mobi.quarador.music.standard.event.RangeEvent;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

public class EscapeExoVideoView extends ExoTextureVideoView {
    public EscapeExoVideoView(Context context) {
        super(context);
    }

    public EscapeExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EscapeExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EscapeExoVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs after the superclass has built its delegate; the last view set up replaces the
     * manager's player and exoView.
     */
    @Override
    protected void setup() {
        super.setup();
        final ExoMediaPlayer player = delegate.getExoMediaPlayer();
        EMVideoManager.getOrCreateInstance().player = player;
        EMVideoManager.getOrCreateInstance().exoView = this;
        player.addListener(new PlayerListener(this, player));
    }

    /**
     * Lays the video out again after its container changed size (fullscreen, small video).
     */
    public void refreshLayout() {
        requestLayout();
        invalidate();
    }

    /**
     * onError retries while retryCount is below this; retryCount only grows here, so the budget
     * covers the view's whole life.
     */
    int maxRetries = 10;
    int retryCount;
    /**
     * True while a PlaybackResumeTask is queued for a stall; cleared when state 3 arrives, so one
     * stall queues at most one task.
     */
    boolean restarting = false;

    /**
     * Acts only if the URI is still the manager's current one, so a delayed retry for a video that
     * has since changed is dropped. It pauses and resets the shared view, reloads the URI,
     * restarts the timer and calls pausePlayer, which starts playback.
     */
    static void restartPlayback(Uri uri) {
        if (EMVideoManager.getOrCreateInstance().videoView != null &&
                uri.equals(EMVideoManager.getOrCreateInstance().videoView.getVideoUri())) {
            EMVideoManager.getOrCreateInstance().pause();
            EMVideoManager.getOrCreateInstance().videoView.reset();
            EMVideoManager.getOrCreateInstance().videoView.setVideoURI(uri);
            EMVideoManager.getOrCreateInstance().videoUrl = uri.toString();
            EMVideoManager.getOrCreateInstance().startTimer();
            EMVideoManager.getOrCreateInstance().pausePlayer();
        }
    }

    @Override
    public void release() {
        super.release();
    }

    static final class PlayerListener implements ExoPlayerListener {
        final EscapeExoVideoView view;
        final ExoMediaPlayer player;

        PlayerListener(EscapeExoVideoView view, ExoMediaPlayer player) {
            this.view = view;
            this.player = player;
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees) {
            (new StringBuilder("onVideoSizeChanged - width: ")).append(width).append(", height: ").append(height);
            // The size is stored in the manager first, so isPortrait and isSquare below see the
            // new values.
            EMVideoManager manager = EMVideoManager.getOrCreateInstance();
            (new StringBuilder("setVideoSize - w: ")).append(width).append(", h: ").append(height);
            manager.videoWidth = width;
            manager.videoHeight = height;
            VideoPlayer vv = manager.videoView;
            (new StringBuilder("resizeContainer - vv: ")).append(vv);
            // The player view's parent must be an AspectRatioFrameLayout; the cast fails
            // otherwise.
            AspectRatioFrameLayout frame = (AspectRatioFrameLayout) vv.getParent();
            if(frame != null) {
                ViewGroup.LayoutParams lp = frame.getLayoutParams();
                (new StringBuilder("VideoSize - clipW: ")).append(manager.videoWidth).append(", clipH: ").append(manager.videoHeight);
                // Height is the smaller side scaled by frame width over video width. Example:
                // 1920x1080 in a 1080-wide frame gives 1080 * 1080 / 1920 = 607; 720x1280 gives
                // 720 * 1080 / 720 = 1080, a square box. With video width 0 the measured height
                // stays.
                int h = frame.getMeasuredHeight();
                if(manager.videoWidth != 0) {
                    int bound = manager.videoWidth >= manager.videoHeight?manager.videoHeight:manager.videoWidth;
                    h = (int)((float)bound * ((float)frame.getMeasuredWidth() / (float)manager.videoWidth));
                }

                // Portrait and square videos are cropped to fill that box.
                if(manager.isPortrait() || manager.isSquare()) {
                    manager.videoView.setScaleType(ScaleType.CENTER_CROP);
                }

                View blurView = null;
                // The blur view is searched for from the frame's parent.
                ViewParent parent = frame.getParent();
                if(parent != null && parent instanceof View) {
                    View prtView = (View)parent;
                    blurView = prtView.findViewById(R.id.blur_video);
                }
                // -1 is MATCH_PARENT: forced fullscreen fills both directions; inline mode fills
                // the width at the computed height and mirrors it on the blur view; in fullscreen
                // only the blur view is resized. RangeEvent is posted in the last two cases, the
                // last only when a blur view exists.
                if(manager.forceFullscreen) {
                    lp.width = -1;
                    lp.height = -1;
                    frame.setLayoutParams(lp);
                } else if(!manager.fullscreen) {
                    lp.width = -1;
                    lp.height = h;
                    frame.setLayoutParams(lp);
                    if(blurView != null) {
                        blurView.setLayoutParams(lp);
                    }

                    EventBus.getDefault().post(new RangeEvent(lp.width, lp.height));
                } else if(blurView != null) {
                    ViewGroup.LayoutParams blurLp = blurView.getLayoutParams();
                    blurLp.width = -1;
                    blurLp.height = h;
                    blurView.setLayoutParams(blurLp);
                    EventBus.getDefault().post(new RangeEvent(-1, h));
                }
            }

        }

        @Override
        public void onStateChanged(boolean flag, int playstate) {
            // Every state change is posted as FlagCountEvent before any restart logic.
            EventBus.getDefault().post(new FlagCountEvent(flag, playstate));
            (new StringBuilder("onStateChanged - playWhenReady: ")).append(flag).append(", playbackState: ").append(playstate);
            // The stall check skips URLs matching the live m3u8 pattern and needs state 2, no
            // queued task and a position strictly between 0 and the duration.
            Uri uri = EMVideoManager.getOrCreateInstance().videoView.getVideoUri();
            // A stalled non-live video is reloaded at its position if it is still buffering after a while
            if(uri != null && !uri.toString().matches("^http.+akamai.*live.*m3u8.*")
                    && playstate == 2 && !this.view.restarting && this.player.getCurrentPosition() > 0L && this.player.getCurrentPosition() < this.player.getDuration()) {
                this.view.restarting = true;
                (new PlaybackResumeTask(this.view, (byte) 0)).execute(new ExoMediaPlayer[]{this.player});
            } else if(playstate == 3) {
                this.view.restarting = false;
            }

        }

        @Override
        public void onError(ExoMediaPlayer exoPlayer, Exception ex) {
            Log.e("EscapeExoVideoView", "onError - Exception: " + ex);
            // Retries are skipped while forceFullscreen is set; a null URI neither retries nor
            // counts.
            if(EMVideoManager.getOrCreateInstance().forceFullscreen) {
                return;
            }

            Uri uri = EMVideoManager.getOrCreateInstance().videoView.getVideoUri();
            // The count is read, then incremented: with maxRetries 10 the first ten errors may
            // retry, and the eleventh leaves retryCount at 11.
            if(uri != null && this.view.retryCount++ < this.view.maxRetries) {
                final Uri finalUri;
                // Delay depends on the URI: 5 s for live m3u8 streams, 1 s for .mp4, 100 ms for an
                // ExoPlaybackException, and no delay for other errors only while retryCount,
                // already incremented, is below 3, that is the first two errors. Each Handler uses
                // the reporting thread's looper.
                if(uri.toString().matches("^http.+akamai.*live.*m3u8.*")) {
                    (new StringBuilder("restart stream, uri = ")).append(uri.toString()).append(", retryTimes = ").append(this.view.retryCount);
                    finalUri = uri;
                    (new Handler()).postDelayed(() -> EscapeExoVideoView.restartPlayback(finalUri), 5000L);
                } else if(uri.toString().contains(".mp4")) {
                    (new StringBuilder("restart .mp4 , uri = ")).append(uri.toString()).append(", retryTimes = ").append(this.view.retryCount);
                    finalUri = uri;
                    (new Handler()).postDelayed(() -> EscapeExoVideoView.restartPlayback(finalUri), 1000L);
                } else if(ex instanceof ExoPlaybackException) {
                    (new StringBuilder("restart video, uri = ")).append(uri.toString()).append(", retryTimes = ").append(this.view.retryCount);
                    finalUri = uri;
                    (new Handler()).postDelayed(() -> EscapeExoVideoView.restartPlayback(finalUri), 100L);
                } else if(this.view.retryCount < 3) {
                    (new StringBuilder("restart, uri = ")).append(uri.toString()).append(", retryTimes = ").append(this.view.retryCount);
                    finalUri = uri;
                    (new Handler()).postDelayed(() -> EscapeExoVideoView.restartPlayback(finalUri), 0L);
                }
            } else if(this.view.retryCount == this.view.maxRetries + 1 && uri != null && uri.toString().matches("^http.+akamai.*live.*m3u8.*")) {
                (new StringBuilder("show fail toast, retryTimes = ")).append(this.view.retryCount);
                // Reached only for live streams with retryCount exactly 11; the increment to 12
                // means the failure toast shows once.
                ++this.view.retryCount;
                ToastUtil.makeToast(SysApplication.getInstance().getApplicationContext(), R.string.comment_loading_failed, Toast.LENGTH_SHORT).show();
            }

        }

    }
}
