/*
 * Wraps a Spotify SDK player as a lazily created process-wide singleton. initialize must run with
 * an Activity before logging in, reading tokens or scheduling ticks, because it supplies the
 * Activity, the Handler and the AudioManager. Login goes through tryAutoLogin or startLogin to
 * Spotify's auth activity, and onLoggedIn then saves the token and its mode. This class only
 * clears player; PlayerInitObserver attaches the callbacks when player is already set. The playing
 * flag is updated both by the commands here and by the SDK's playback events. Outcomes reach other
 * components as SpotifyEvent posts on the default EventBus. release tears everything down and
 * drops the singleton.
 */
package mobi.quarador.music.standard.stream;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Error;
import com.spotify.sdk.android.player.PlaybackState;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.SpotifyEvent;
import mobi.quarador.music.standard.util.ForegroundMonitor;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.spotify.LoginDialogHolder;

import org.greenrobot.eventbus.EventBus;

public final class SpotifyMusic implements ConnectionStateCallback, Player.NotificationCallback, Player.OperationCallback {
    private static SpotifyMusic instance;
    /**
     * Sent as the redirect URI in every auth request that startLogin builds.
     */
    private static String redirectUri = "spotifyiossdkexample://";
    public SpotifyPlayer player;
    public Activity activity;
    private AudioManager audioManager;
    /**
     * A local mirror of the player's state. The commands here set it before the SDK confirms, and
     * onPlaybackEvent corrects it.
     */
    public boolean playing;
    private Handler handler;
    /**
     * Counts the progress ticks that ran while the app was in the foreground; backgroundTicks
     * counts the rest. Both are reset by initialize.
     */
    int foregroundTicks;
    int backgroundTicks;
    public String accessToken;
    /**
     * Reset by initialize, raised by increaseRetryCount, and copied into the sign-in reminder
     * event.
     */
    public int retryCount;
    public String clientId;
    private AuthMode authMode;
    private AudioFocusListener audioFocusListener;
    /**
     * Written by AudioFocusListener and read when playback starts, to decide whether focus must be
     * requested.
     */
    Focus audioFocus;
    boolean resumeOnFocus;
    /**
     * Fires once per scheduleProgressTick call and does not reschedule itself.
     */
    private Runnable progressTicker;

    private SpotifyMusic() {
        // The same listener object is used for both the focus request and the abandon call, so
        // release drops exactly the focus this instance requested.
        this.audioFocusListener = new AudioFocusListener(this, (byte) 0);
        this.audioFocus = Focus.NONE;
        this.resumeOnFocus = false;
        this.progressTicker = new Runnable() {
            @Override
            public final void run() {
                if (ForegroundMonitor.instance.refreshForeground()) {
                    foregroundTicks += 1;
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("PTS_Foreground");
                } else {
                    backgroundTicks += 1;
                    AmplitudeTracker.getInstance();
                    AmplitudeTracker.logEvent("PTS_Background");
                }

                AmplitudeTracker.getInstance();
                // Events are flushed on every tick, so each tick is sent promptly rather than
                // batched.
                AmplitudeTracker.flush();
            }
        };
    }

    public static SpotifyMusic getSharedInstance() {
        return getInstance();
    }

    public final boolean isPlaying() {
        return this.playing;
    }

    /**
     * Starts full playback of a Spotify URI. Returns false without a logged-in player.
     */
    public final boolean playSpotify(String spotifyUri) {
        if (!isPlayerReady() || TextUtils.isEmpty(spotifyUri)) {
            return false;
        }
        // Playback starts at track index 0, position 0 ms.
        this.player.playUri(this, spotifyUri, 0, 0);
        // The flag is set before the SDK reports play. The later kSpPlaybackNotifyPlay event sets
        // it again and requests audio focus.
        this.playing = true;
        return true;
    }

    public final void seekToPosition(int positionMs) {
        if (this.player != null) {
            this.player.seekToPosition(this, positionMs);
        }
    }

    /**
     * Shows the current playback position on the seek bar and the time text.
     */
    public final void updateProgress(TextView timeView, SeekBar seekBar) {
        if (this.player == null) {
            return;
        }
        PlaybackState state = this.player.getPlaybackState();
        if (state != null) {
            // The long position is cast to int, which holds positions up to about 24.8 days in
            // milliseconds.
            seekBar.setProgress((int) state.positionMs);
            timeView.setText(formatTime(state.positionMs));
        }
    }

    public final void increaseRetryCount() {
        this.retryCount++;
    }

    /**
     * Asks the main screen to show the Spotify sign-in reminder, unless the user dropped it.
     */
    public final void showLoginDialog() {
        // Once the user has dropped the reminder, no later call posts it again.
        if (LoginDialogHolder.dropped) {
            return;
        }
        LoginDialogHolder holder = new LoginDialogHolder();
        holder.retryCount = this.retryCount;
        EventBus.getDefault().post(holder);
    }

    public final void initialize(Activity clientActivity) {
        this.activity = clientActivity;
        this.clientId = ConfigManager.config.misc.spotifyClientId;
        StringBuilder logMessage = new StringBuilder("setActivity - clientId: ");
        logMessage.append(this.clientId);
        // The Handler is bound to the Looper of the calling thread, so initialize must be called
        // from a thread that has one, such as the main thread.
        this.handler = new Handler();
        this.playing = false;
        this.backgroundTicks = 0;
        this.foregroundTicks = 0;
        this.retryCount = 0;
        // audioManager stays null until this runs, and release and the play event both rely on it.
        this.audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public final boolean isPlayerReady() {
        if (this.player != null && this.player.isLoggedIn()) {
            return true;
        }
        return false;
    }


    public static SpotifyMusic getInstance() {
        if (instance == null) {
            instance = new SpotifyMusic();
        }

        return instance;
    }

    private void postAuthEvent() {
        // AUTH_NG is posted only when player is null. A player that exists but is logged out still
        // yields AUTH_OK.
        EventBus.getDefault().post(new SpotifyEvent(this.player == null ? SpotifyEvent.EventType.AUTH_NG : SpotifyEvent.EventType.AUTH_OK));
    }

    public final boolean tryAutoLogin() {
        // The stored token is loaded on every call, but it only decides the web path; the app path
        // ignores it.
        this.accessToken = getStoredToken();
        // An installed Spotify app always wins and logs in through the app, whatever the stored
        // mode.
        if (SysApplication.getInstance().isPackageInstalled("com.spotify.music")) {
            this.startLogin(AuthMode.MODE_FROM_APP);
            return true;
        } else if (this.hasAccessToken() && "From_Web".equals(getStoredTokenMode())) {
            this.startLogin(AuthMode.MODE_FROM_WEB);
            return true;
        } else {
            return false;
        }
    }

    public final void startLogin(AuthMode mode) {
        this.authMode = mode;
        // The auth request asks for a TOKEN response with these four scopes.
        AuthenticationRequest req = (new AuthenticationRequest.Builder(this.clientId, AuthenticationResponse.Type.TOKEN, redirectUri)).setScopes(new String[]{"user-read-private", "playlist-read", "playlist-read-private", "streaming"}).build();
        // The result returns to this Activity's onActivityResult under request code 0x67 (103).
        AuthenticationClient.openLoginActivity(this.activity, 0x67, req);
    }

    public final void release() {
        try {
            // The player is paused and detached only when it exists and is not shut down. The
            // handler, focus and destroy steps still run when it is missing.
            if (this.player != null && !this.player.isShutdown()) {
                this.player.pause(this);
                this.player.removeConnectionStateCallback(this);
                this.player.removeNotificationCallback(this);
                this.player = null;
            }

            // Removing the pending tick stops progressTicker from running after teardown. Any
            // exception in these steps is caught and logged.
            this.handler.removeCallbacks(this.progressTicker);
            this.audioManager.abandonAudioFocus(this.audioFocusListener);
            Spotify.destroyPlayer(this);
            // Clearing instance makes the next getInstance build a fresh object. Callers that
            // still hold the old reference keep using it.
            instance = null;
        } catch (Exception e) {
            Log.e("SpotifyMusic", "release - ex: " + e);
        }

    }

    public final void togglePlayback() {
        if (this.player == null) {
            // Without a player, the call posts AUTH_NG so the UI can prompt for login, and playing
            // stays unchanged.
            this.postAuthEvent();
        } else {
            if (this.playing) {
                this.player.pause(this);
                this.playing = false;
            } else {
                this.player.resume(this);
                this.playing = true;
            }

        }
    }

    public final void pausePlayback() {
        if (this.player != null) {
            this.player.pause(this);
        }

        // playing is cleared even when there is no player, so the UI shows paused either way.
        this.playing = false;
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds. For 125000 ms: 2 minutes, then 125
     * - 120 = 5 seconds, giving "2:05". Locale.US keeps the digits ASCII.
     */
    public static String formatTime(long millis) {
        return String.format(Locale.US, "%d:%02d", Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)),
                Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
    }

    @Override
    public final void onLoggedIn() {
        // This saves whatever accessToken currently holds; tryAutoLogin sets it to the previously
        // stored token.
        String accessToken = this.accessToken;
        Context context = this.activity;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString("spotifyAccessToken", accessToken);
        String modeKey = "spotifyAccessTokenMode";
        String modeValue;
        // Any mode other than MODE_FROM_APP, including null, is saved as "From_Web", which later
        // lets tryAutoLogin take the web path.
        if (this.authMode == AuthMode.MODE_FROM_APP) {

            modeValue = "From_App";
        } else {

            modeValue = "From_Web";
        }

        prefEditor.putString(modeKey, modeValue);
        // commit writes synchronously, so the token is on disk before LOGIN_OK is posted.
        prefEditor.commit();
        EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.EventType.LOGIN_OK));
    }

    @Override
    public final void onLoggedOut() {
    }

    @Override
    public final void onLoginFailed(Error error) {
        StringBuilder logMessage = new StringBuilder("Login failed - error: ");
        logMessage.append(error);
        EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.EventType.LOGIN_NG));
    }

    @Override
    public final void onTemporaryError() {
    }

    @Override
    public final void onConnectionMessage(String message) {
    }

    @Override
    public final void onPlaybackEvent(PlayerEvent event) {
        StringBuilder logMessage = new StringBuilder("Playback event received: ");
        logMessage.append(event.name());

        switch (event) {
            case kSpPlaybackNotifyPause:
                this.playing = false;
                break;
            case kSpPlaybackNotifyPlay:
                this.playing = true;
                // Focus is requested only when the stored state is not FOCUSED, so repeated play
                // events do not stack requests. The listener then records FOCUSED on gain.
                if (this.audioFocus != Focus.FOCUSED) {
                    // Requests full audio focus on the music stream whenever playback starts without
                    // focus.
                    this.audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }

                break;
            case kSpPlaybackNotifyTrackDelivered:
                // kSpPlaybackNotifyTrackDelivered is reported as END_OF_CONTEXT, so listeners
                // react when a track finishes.
                EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.EventType.END_OF_CONTEXT));
                break;
            default:
                break;
        }

    }

    @Override
    public final void onPlaybackError(Error error) {
        StringBuilder logMessage = new StringBuilder("Playback error received: ");
        logMessage.append(error.name());
        EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.EventType.ERROR_PLAYBACK));
    }

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onError(Error error) {
        Log.e("SpotifyMusic", "ERROR:" + error);
        // kSpErrorNotActiveDevice is logged only. Every other operation error is reported as
        // AUTH_NG.
        if (error != Error.kSpErrorNotActiveDevice) {
            EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.EventType.AUTH_NG));
        }
    }

    public final void scheduleProgressTick() {
        // Clearing the pending tick first keeps at most one tick queued, so repeated calls within
        // 5 s push the tick back instead of adding more.
        this.handler.removeCallbacks(this.progressTicker);
        this.handler.postDelayed(this.progressTicker, (5 * 1000));
    }

    public static boolean isSpotifyInstalled() {
        return SysApplication.getInstance().isPackageInstalled("com.spotify.music");
    }

    private boolean hasAccessToken() {
        // XOR with true negates the result, so this is true exactly when the token is non-empty.
        return TextUtils.isEmpty(this.accessToken) ^ true;
    }

    private String getStoredToken() {
        String defaultValue = "";
        // Returns an empty string when nothing is stored, which hasAccessToken treats as having no
        // token. activity must already be set by initialize.
        SharedPreferences currentPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String accountName = currentPrefs.getString("spotifyAccessToken", defaultValue);
        return accountName;
    }

    private String getStoredTokenMode() {
        String defaultValue = "";
        SharedPreferences currentPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String accountName = currentPrefs.getString("spotifyAccessTokenMode", defaultValue);
        return accountName;
    }


    public enum AuthMode {
        MODE_FROM_APP,
        MODE_FROM_WEB
    }

    enum Focus {
        /**
         * NONE is the initial state and is never assigned again; the listener only writes the
         * other three values.
         */
        NONE,
        NO_FOCUS_NO_DUCK,
        NO_FOCUS_CAN_DUCK,
        FOCUSED
    }

    /**
     * Hooks the new player's callbacks up to the music wrapper once Spotify has created it.
     */
    public static final class PlayerInitObserver implements SpotifyPlayer.InitializationObserver {
        final SpotifyMusic music;

        public PlayerInitObserver(SpotifyMusic music) {
            this.music = music;
        }

        @Override
        public final void onInitialized(SpotifyPlayer spotifyPlayer) {
            // The check reads music.player, not the spotifyPlayer argument, so callbacks are
            // attached only if player was set before initialization finished.
            if (this.music.player != null) {
                this.music.player.addNotificationCallback(this.music);
                this.music.player.addConnectionStateCallback(this.music);
            }
        }

        @Override
        public final void onError(Throwable throwable) {
            StringBuilder stringbuilder = new StringBuilder("Could not initialize player: ");
            stringbuilder.append(throwable.getMessage());
            // Errors are only logged; no SpotifyEvent is posted.
            Log.e("SpotifyMusic", stringbuilder.toString());
        }
    }
}
