// Stand-in for the Spotify Android SDK in this build: a player that logs in with its token and keeps play/pause state; no audio is streamed.
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/** Callbacks are delivered on the main thread. */
public final class SpotifyPlayer implements Player {

    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable error);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<NotificationCallback> notificationCallbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ConnectionStateCallback> connectionCallbacks = new CopyOnWriteArrayList<>();
    private boolean loggedIn;
    private boolean shutdown;
    private boolean playing;
    private String uri;
    /** Position at playingSince; the clock runs on from there while playing. */
    private long positionMs;
    private long playingSince;

    SpotifyPlayer() {
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    /** An empty token fails the login. */
    public boolean login(final String oauthToken) {
        if (shutdown) {
            return false;
        }
        handler.post(() -> {
            loggedIn = !TextUtils.isEmpty(oauthToken);
            for (ConnectionStateCallback callback : connectionCallbacks) {
                if (loggedIn) {
                    callback.onLoggedIn();
                } else {
                    callback.onLoginFailed(Error.kSpErrorFailed);
                }
            }
        });
        return true;
    }

    public void pause(OperationCallback callback) {
        setPlaying(false, PlayerEvent.kSpPlaybackNotifyPause, callback);
    }

    public void resume(OperationCallback callback) {
        setPlaying(true, PlayerEvent.kSpPlaybackNotifyPlay, callback);
    }

    /** Starts the URI at the given position; no audio is streamed, only the position runs. */
    public void playUri(final OperationCallback callback, final String uri, final int index, final int positionMs) {
        // index is ignored here, unlike the SDK, where it picks the track within an album or
        // playlist URI.
        handler.post(() -> {
            if (loggedIn && !shutdown) {
                this.uri = uri;
                this.positionMs = positionMs;
                this.playingSince = SystemClock.elapsedRealtime();
            }
        });
        setPlaying(true, PlayerEvent.kSpPlaybackNotifyPlay, callback);
    }

    public void seekToPosition(final OperationCallback callback, final int positionMs) {
        handler.post(() -> {
            if (!loggedIn || shutdown || uri == null) {
                if (callback != null) callback.onError(Error.kSpErrorFailed);
                return;
            }
            this.positionMs = positionMs;
            this.playingSince = SystemClock.elapsedRealtime();
            if (callback != null) callback.onSuccess();
        });
    }

    public PlaybackState getPlaybackState() {
        return new PlaybackState(playing, currentPosition());
    }

    private long currentPosition() {
        return playing ? positionMs + SystemClock.elapsedRealtime() - playingSince : positionMs;
    }

    private void setPlaying(final boolean play, final PlayerEvent event, final OperationCallback callback) {
        handler.post(() -> {
            if (!loggedIn || shutdown) {
                if (callback != null) callback.onError(Error.kSpErrorFailed);
                return;
            }
            if (playing != play) {
                positionMs = currentPosition();
                playingSince = SystemClock.elapsedRealtime();
                playing = play;
                for (NotificationCallback notificationCallback : notificationCallbacks) {
                    notificationCallback.onPlaybackEvent(event);
                }
            }
            if (callback != null) callback.onSuccess();
        });
    }

    public Metadata getMetadata() {
        // Always has a null currentTrack, unlike the SDK, which describes the loaded track.
        return new Metadata(null);
    }

    public void addNotificationCallback(NotificationCallback callback) {
        notificationCallbacks.addIfAbsent(callback);
    }

    public void removeNotificationCallback(NotificationCallback callback) {
        notificationCallbacks.remove(callback);
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        connectionCallbacks.addIfAbsent(callback);
    }

    public void removeConnectionStateCallback(ConnectionStateCallback callback) {
        connectionCallbacks.remove(callback);
    }

    void shutdown() {
        shutdown = true;
        loggedIn = false;
        playing = false;
        notificationCallbacks.clear();
        connectionCallbacks.clear();
    }
}
