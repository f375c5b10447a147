// Stand-in for ExoMedia in this build: playback is handed on to Android's MediaPlayer.
package com.devbrackets.android.exomedia.core.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.devbrackets.android.exomedia.core.listener.ExoPlayerListener;
import com.google.android.exoplayer2.ExoPlaybackException;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports ExoPlayer 2 states (1 idle, 2 buffering, 3 ready, 4 ended). A media error is reported
 * as an ExoPlaybackException, followed by the idle state.
 */
public class ExoMediaPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<ExoPlayerListener> listeners = new CopyOnWriteArrayList<>();
    private Uri uri;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean released;
    private long pendingPosition;

    public ExoMediaPlayer(Context context) {
        this.context = context.getApplicationContext();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (pendingPosition > 0) {
                mediaPlayer.seekTo((int) pendingPosition);
            }
            if (playWhenReady) {
                mediaPlayer.start();
            }
            setState(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            for (ExoPlayerListener listener : listeners) {
                listener.onSeekComplete();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            for (ExoPlayerListener listener : listeners) {
                // The rotation is always 0 here; ExoPlayer reports the video's unapplied rotation.
                listener.onVideoSizeChanged(width, height, 0);
            }
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(STATE_READY);
            }
            return false;
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            // Every MediaPlayer error becomes a source error; ExoPlayer also has renderer and
            // unexpected error types.
            reportError(new IOException("MediaPlayer error what=" + what + ", extra=" + extra));
            return true;
        });
    }

    public void addListener(ExoPlayerListener listener) {
        listeners.add(listener);
    }

    /** Drops the current media; prepare() then loads the new one. */
    public void setUri(Uri uri) {
        this.uri = uri;
        prepared = false;
        pendingPosition = 0;
        mediaPlayer.reset();
        state = STATE_IDLE;
    }

    public void prepare() {
        if (uri == null || state != STATE_IDLE || released) {
            return;
        }
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
            setState(STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            handler.post(() -> reportError(e instanceof IOException ? (IOException) e : new IOException(e)));
        }
    }

    public void setSurface(Surface surface) {
        if (!released) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        pendingPosition = positionMs;
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPosition;
    }

    public long getDuration() {
        // Unprepared media gives 0 here; ExoPlayer gives C.TIME_UNSET while the duration is
        // unknown.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void setVolume(float volume) {
        if (!released) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** Ends playback; the media must be prepared again before it can play. */
    public void stop() {
        if (prepared) {
            mediaPlayer.stop();
        }
        prepared = false;
        playWhenReady = false;
        mediaPlayer.reset();
        setState(STATE_IDLE);
    }

    public void release() {
        released = true;
        prepared = false;
        state = STATE_IDLE;
        mediaPlayer.release();
    }

    private void reportError(IOException e) {
        if (released) {
            return;
        }
        prepared = false;
        mediaPlayer.reset();
        ExoPlaybackException error = ExoPlaybackException.createForSource(e);
        for (ExoPlayerListener listener : listeners) {
            listener.onError(this, error);
        }
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        for (ExoPlayerListener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }
}
