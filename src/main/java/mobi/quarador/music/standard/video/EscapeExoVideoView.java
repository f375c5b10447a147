package mobi.quarador.music.standard.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

public class EscapeExoVideoView extends com.devbrackets.android.exomedia.core.video.exo.b_2 {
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
     * Shares this view and its player through the manager, then attaches the playback listener to
     * that player.
     */
    @Override
    public void h() {
        super.h();
        final com.devbrackets.android.exomedia.core.b.a_2 player = k.k();
        EMVideoManager.getOrCreateInstance().player = player;
        EMVideoManager.getOrCreateInstance().exoView = this;
        player.a(new EscapeExoVideoView$1(this, player));
    }

    int maxRetries = 10;
    int retryCount;
    /**
     * Set while a resume task is pending.
     */
    boolean restarting = false;

    /**
     * Acts only if the shared view still plays this URI, so a delayed retry for a replaced video
     * does nothing. pause() also unbinds the feed.
     */
    static void restartPlayback(Uri uri) {
        if (EMVideoManager.getOrCreateInstance().videoView != null &&
                uri.equals(EMVideoManager.getOrCreateInstance().videoView.getVideoUri())) {
            EMVideoManager.getOrCreateInstance().pause();
            EMVideoManager.getOrCreateInstance().videoView.c();
            EMVideoManager.getOrCreateInstance().videoView.setVideoURI(uri);
            EMVideoManager.getOrCreateInstance().videoUrl = uri.toString();
            EMVideoManager.getOrCreateInstance().startTimer();
            EMVideoManager.getOrCreateInstance().pausePlayer();
        }
    }

    @Override
    public void g() {
        super.g();
    }
}
