package mobi.quarador.music.standard.video;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ExoPlaybackException;

import org.greenrobot.eventbus.EventBus;

import quarador.android.a878.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.FlagCountEvent;
import mobi.quarador.music.standard.event.RangeEvent;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

/**
 * Player callbacks for the shared video: they resize the container on size changes, reload stalled
 * videos and retry after errors.
 */
final class EscapeExoVideoView$1 implements com.devbrackets.android.exomedia.core.c.a_2 {
    final EscapeExoVideoView view;
    final com.devbrackets.android.exomedia.core.b.a_2 player;

    EscapeExoVideoView$1(EscapeExoVideoView view, com.devbrackets.android.exomedia.core.b.a_2 player) {
        this.view = view;
        this.player = player;
    }

    @Override
    public void a() {
    }

    /**
     * Container height is min(width, height) scaled by frameWidth / videoWidth. Example: 1920x1080
     * in a 1080-wide frame gives 1080 * 1080/1920 = 607, and 720x1280 gives 720 * 1080/720 = 1080.
     */
    @Override
    public void a(int width, int height, int unappliedRotationDegrees) {
        (new StringBuilder("onVideoSizeChanged - width: ")).append(width).append(", height: ").append(height);
        EMVideoManager manager = EMVideoManager.getOrCreateInstance();
        (new StringBuilder("setVideoSize - w: ")).append(width).append(", h: ").append(height);
        manager.videoWidth = width;
        manager.videoHeight = height;
        VideoPlayer vv = manager.videoView;
        (new StringBuilder("resizeContainer - vv: ")).append(vv);
        // The video view's parent must be an AspectRatioFrameLayout, otherwise this cast throws.
        AspectRatioFrameLayout frame = (AspectRatioFrameLayout) vv.getParent();
        if(frame != null) {
            ViewGroup.LayoutParams lp = frame.getLayoutParams();
            (new StringBuilder("VideoSize - clipW: ")).append(manager.videoWidth).append(", clipH: ").append(manager.videoHeight);
            int h = frame.getMeasuredHeight();
            // With width 0 the measured frame height is kept, which avoids dividing by zero.
            if(manager.videoWidth != 0) {
                int bound = manager.videoWidth >= manager.videoHeight?manager.videoHeight:manager.videoWidth;
                h = (int)((float)bound * ((float)frame.getMeasuredWidth() / (float)manager.videoWidth));
            }

            if(manager.isPortrait() || manager.isSquare()) {
                manager.videoView.setScaleType(ScaleType.CENTER_CROP);
            }

            View blurView = null;
            ViewParent parent = frame.getParent();
            if(parent != null && parent instanceof View) {
                View prtView = (View)parent;
                blurView = prtView.findViewById(R.id.blur_video);
            }
            // Forced fullscreen fills the parent. Normal mode uses full width and the computed
            // height, sharing those params with the blur view. In fullscreen only the blur view is
            // resized.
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
    public void a(boolean flag, int playstate) {
        // Posted for every state change, whether or not a reload follows.
        EventBus.getDefault().post(new FlagCountEvent(flag, playstate));
        (new StringBuilder("onStateChanged - playWhenReady: ")).append(flag).append(", playbackState: ").append(playstate);
        Uri uri = EMVideoManager.getOrCreateInstance().videoView.getVideoUri();
        // A stalled non-live video is reloaded at its position if it is still buffering after a while
        if(uri != null && !uri.toString().matches("^http.+akamai.*live.*m3u8.*")
                && playstate == 2 && !this.view.restarting && this.player.c() > 0L && this.player.c() < this.player.d()) {
            // restarting blocks a second resume task while one is waiting. Only state 3 clears it.
            this.view.restarting = true;
            (new PlaybackResumeTask(this.view, (byte) 0)).execute(new com.devbrackets.android.exomedia.core.b.a_2[]{this.player});
        } else if(playstate == 3) {
            this.view.restarting = false;
        }

    }

    @Override
    public void a(com.devbrackets.android.exomedia.core.b.a_2 exoPlayer, Exception ex) {
        Log.e("EscapeExoVideoView", "onError - Exception: " + ex);
        // Forced fullscreen never retries.
        if(EMVideoManager.getOrCreateInstance().forceFullscreen) {
            return;
        }

        Uri uri = EMVideoManager.getOrCreateInstance().videoView.getVideoUri();
        // retryCount is post-incremented, so counts 0 to 9 pass, giving ten retries. The eleventh
        // error raises it to 11, which matches maxRetries + 1 below. The toast branch then raises
        // it to 12, so the message shows once. The counter grows even when no branch schedules a
        // restart.
        if(uri != null && this.view.retryCount++ < this.view.maxRetries) {
            final Uri finalUri;
            // Delays are 5 s for the live pattern, 1 s for .mp4 and 100 ms for
            // ExoPlaybackException. Otherwise the retry is immediate, but only while retryCount is
            // 1 or 2, i.e. for the first two errors.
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
            ++this.view.retryCount;
            ToastUtil.makeToast(SysApplication.getInstance().getApplicationContext(), R.string.comment_loading_failed, 0).show();
        }

    }

}
