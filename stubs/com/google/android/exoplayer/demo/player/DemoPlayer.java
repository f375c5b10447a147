// Stand-in for the ExoPlayer 1.x demo player in this build: playback is handed on to Android's MediaPlayer.
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.MediaController;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports ExoPlayer's states to its listeners: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended.
 * An error is reported, then the idle state, always from the main thread's queue as the player
 * does. release() reports nothing.
 */
public class DemoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface RendererBuilder {
        void buildRenderers(DemoPlayer player);
    }

    /**
     * This stub has no onVideoSizeChanged, which the demo player's Listener also declares.
     */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);
    }

    private final RendererBuilder rendererBuilder;
    /**
     * With no setSurface here, MediaPlayer gets no display, so only the sound plays, unlike the
     * demo player, which draws video to a surface.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final MediaController.MediaPlayerControl playerControl = new PlayerControl();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean released;
    private long pendingPosition;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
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
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(STATE_READY);
            }
            return false;
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onRenderersError(new IOException("MediaPlayer error what=" + what + ", extra=" + extra));
            return true;
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void prepare() {
        // Ignored unless idle, so an ended item is not prepared again, while the demo player stops
        // and rebuilds.
        if (state != STATE_IDLE) {
            return;
        }
        setState(STATE_PREPARING);
        rendererBuilder.buildRenderers(this);
    }

    void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        try {
            mediaPlayer.setDataSource(context, uri, headers);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            handler.post(() -> onRenderersError(e));
        }
    }

    void onRenderersError(Exception e) {
        if (released) {
            return;
        }
        prepared = false;
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        setState(STATE_IDLE);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        notifyListeners();
    }

    public void seekTo(long positionMs) {
        pendingPosition = positionMs;
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPosition;
    }

    /** Volume of both channels, 0 to 1. */
    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public void release() {
        released = true;
        prepared = false;
        state = STATE_IDLE;
        mediaPlayer.release();
    }

    private void setState(int newState) {
        state = newState;
        notifyListeners();
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    private final class PlayerControl implements MediaController.MediaPlayerControl {
        @Override public void start() { setPlayWhenReady(true); }
        @Override public void pause() { setPlayWhenReady(false); }
        @Override public int getDuration() { return (int) DemoPlayer.this.getDuration(); }
        @Override public int getCurrentPosition() { return (int) DemoPlayer.this.getCurrentPosition(); }
        @Override public void seekTo(int pos) { DemoPlayer.this.seekTo(pos); }
        @Override public boolean isPlaying() { return playWhenReady; }
        /**
         * A fixed 100 once prepared in this stub, where ExoPlayer's control reports the real
         * buffered percentage.
         */
        @Override public int getBufferPercentage() { return prepared ? 100 : 0; }
        @Override public boolean canPause() { return true; }
        @Override public boolean canSeekBackward() { return true; }
        @Override public boolean canSeekForward() { return true; }
        @Override public int getAudioSessionId() { return mediaPlayer.getAudioSessionId(); }
    }
}
