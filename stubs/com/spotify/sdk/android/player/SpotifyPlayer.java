// Stand-in for the Spotify Android SDK in this build: a player that logs in with its token and keeps play/pause state; no audio is streamed.
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;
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

    private void setPlaying(final boolean play, final PlayerEvent event, final OperationCallback callback) {
        handler.post(() -> {
            if (!loggedIn || shutdown) {
                if (callback != null) callback.onError(Error.kSpErrorFailed);
                return;
            }
            if (playing != play) {
                playing = play;
                for (NotificationCallback notificationCallback : notificationCallbacks) {
                    notificationCallback.onPlaybackEvent(event);
                }
            }
            if (callback != null) callback.onSuccess();
        });
    }

    public Metadata getMetadata() {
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
