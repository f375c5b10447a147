/*
 * Process-wide singleton holding the one shared video player view, its control bar, audio focus
 * state and playback flags, which the view, its listeners and the screens read and write directly.
 * createVideoView stops the old player and builds a new one that loops on completion;
 * videoViewForFeed and recreateVideoView choose its start position. setMuted keeps volume, control
 * bar icon and audio focus in step. setContext must run before requestAudioFocus or
 * setControlBarEnabled, since both use the stored application context.
 */
package mobi.quarador.music.standard.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import quarador.android.a878.R;

import com.devbrackets.android.exomedia.core.exoplayer.ExoMediaPlayer;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;

import mobi.quarador.music.channel.ChannelSync;
import mobi.quarador.music.standard.application.SysApplication;

public class EMVideoManager {

    /**
     * Built lazily by getOrCreateInstance and cleared by release, so the next lookup makes a fresh
     * manager.
     */
    private static EMVideoManager instance;

    private AudioFocusListener audioFocusListener;
    private Context appContext;

    private PlaybackTimer playbackTimer;
    private boolean timerActive;

    public void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public boolean forceFullscreen;
    private EMVideoManager() {
        audioFocusListener = new AudioFocusListener(this, (byte) 0);
    }

    public static EMVideoManager getInstance() {
        return getOrCreateInstance();
    }

    /**
     * Creates the manager on first call, checking again under the class lock.
     */
    public static EMVideoManager getOrCreateInstance() {
        if (instance == null) {
            synchronized (EMVideoManager.class) {
                if (instance == null) {
                    instance = new EMVideoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears mute and tracking flags, forgets the feed and installs a fresh timer; the player view
     * itself is left as is.
     */
    public void reset() {
        muted = false;
        trackingStarted = false;
        feedId = -1;
        playbackTimer = new PlaybackTimer();
    }

    /**
     * Setting feedId to -1 makes the next videoViewForFeed call carry the current position into
     * the new view.
     */
    public void pause() {
        feedId = -1;
        resetPlayer();
        stopTimer();
    }

    /**
     * Stops playback and drops the singleton; later getOrCreateInstance calls build a new manager
     * with default state.
     */
    public void release() {
        pause();
        stopPlayer();
        feedId = -1;
        instance = null;
    }

    private void stopPlayer() {
        if (videoView != null) {
            playWhenReady = false;
            videoView.stopPlayback();
        }
    }

    public VideoPlayer createVideoView() {
        stopPlayer();
        try {
            videoView = new VideoPlayer(SysApplication.getInstance().getApplicationContext());
            videoView.setReleaseOnDetachFromWindow(false);
            videoView.setOnCompletionListener(new RestartOnCompletion(this));
        } catch (Exception ex) {
            Log.e(TAG, "createVideoView - ex: " + ex);
        }
        if (playbackTimer == null) {
            playbackTimer = new PlaybackTimer();
        }
        // The timer is marked not started so the new view begins with an idle timer.
        playbackTimer.startedAt = -1;
        timerActive = false;
        return videoView;
    }

    public long feedId;
    long position;

    ExoMediaPlayer player;

    /**
     * Builds a new view only when the feed changes. Example: after pause() feedId is -1; if the
     * view is at 12000 ms and newFeedId is 7, the new view seeks to 12000. Switching from feed 3
     * to 7 starts at 0, and asking for the current feed returns the existing view.
     */
    public synchronized VideoPlayer videoViewForFeed(long newFeedId) {
        new StringBuilder("getVideoView - newFeedId: ").append(newFeedId).append(", feedId: ").append(feedId);
        if (newFeedId != feedId) {
            long position = 0;
            if (feedId == -1 && videoView != null) {
                position = videoView.getCurrentPosition();
            }
            feedId = newFeedId;
            videoView = createVideoView();
            if (videoView != null) {
                videoView.seekTo(position);
            }
        }
        return videoView;
    }

    /**
     * Keeps the shared view's playback position while its screen is paused.
     */
    public void savePosition() {
        if (videoView != null) {
            position = videoView.getCurrentPosition();
        }
    }

    /**
     * Always builds a new view and starts it from 0, whatever the feed.
     */
    public VideoPlayer recreateVideoView() {
        videoView = createVideoView();
        if (videoView != null) {
            videoView.seekTo(0);
        }
        return videoView;
    }

    public void startTimer() {
        if (playbackTimer == null) {
            playbackTimer = new PlaybackTimer();
        }
        playbackTimer.start();
        timerActive = true;
    }

    public void stopTimer() {
        if (playbackTimer != null) {
            playbackTimer.stop();
        }
        timerActive = false;
    }

    public VideoPlayer videoView;
    public boolean muted;

    /**
     * Volume is 0 when muted and 1 otherwise. Unmuting also marks background music not resumable
     * and requests audio focus; muting leaves focus alone.
     */
    public void setMuted(boolean toMute) {
        muted = toMute;

        if (videoView != null) {
            float volume = (muted) ? 0F : 1F;
            videoView.setVolume(volume);
        }
        // The bar stays referenced after setControlBarEnabled(false), so its icon is still
        // updated.
        if (controlBar != null) {
            VideoControlBar bar = controlBar;
            bar.muted = toMute;
            ((ImageView) bar.findViewById(R.id.control_mute_btn))
                    .setBackgroundResource(toMute ? R.drawable.ico_player_mute : R.drawable.ico_player_unmute);
        }
        if (!toMute) {
            SysApplication.getInstance().playMusicViewModel.setResumable(false);
            requestAudioFocus();
        }
    }

    private static final String TAG = "EMVideoManager";

    /**
     * Written by AudioFocusListener; stays NONE until the first focus callback.
     */
    Focus focus = Focus.NONE;
    /**
     * Set by requestAudioFocus; AudioFocusListener unmutes on a gain only when this is true.
     */
    public boolean needToRequestAudio;
    /**
     * Set when a focus loss muted a playing video, cleared on the next gain.
     */
    boolean pendingAudioRequest = false;

    /**
     * needToRequestAudio is set before the early return, so it is true even when focus is already
     * held.
     */
    public void requestAudioFocus() {
        needToRequestAudio = true;
        if (focus == Focus.FOCUSED) {
            return;
        }
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Failures are logged, not thrown; focus keeps its current value until AudioFocusListener
     * changes it.
     */
    public void abandonAudioFocus(Context context) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(audioFocusListener);
            }
        } catch (Exception e) {
            Log.e(TAG, "throwAudioFocus", e);
        }
    }

    public EscapeExoVideoView exoView;

    private VideoControlBar controlBar;

    /**
     * Each enable builds a fresh bar and syncs its play state and duration; nothing happens before
     * a view exists, and errors are logged.
     */
    public void setControlBarEnabled(boolean enabled) {
        if (videoView == null) {
            return;
        }
        try {
            if (enabled) {
                controlBar = new DefaultVideoControlBar(appContext);
                videoView.setControls(controlBar);
                controlBar.updatePlaybackState(videoView.isPlaying());
                controlBar.setDuration(videoView.getDuration());
            } else {
                videoView.setControls(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "setControlBar", e);
        }
    }

    public void setControlBarVisible(boolean visible) {
        if (controlBar != null) {
            if (visible) {
                controlBar.setVisibility(View.VISIBLE);
            } else {
                controlBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void updateFullscreenIcon(boolean fullscreen) {
        if (controlBar != null) {
            controlBar.setFullscreenIcon(fullscreen);
        }
    }

    /**
     * Only resumes if playWhenReady is set; stopPlayer clears it.
     */
    public void resumePlayback() {
        if (videoView != null && playWhenReady) {
            videoView.start();
        }
    }

    public String trackedUrl;
    private boolean trackingStarted;

    /**
     * Subscribes once per tracking session; an empty or null trackedUrl does nothing.
     */
    public void startTracking() {
        if (!TextUtils.isEmpty(trackedUrl)) {
            if (!trackingStarted) {
                ChannelSync.subscribeChannel(trackedUrl);
                trackingStarted = true;
            }
        }
    }

    public void stopTracking() {
        if (trackingStarted) {
            // Uses trackedUrl as it is now, so change trackedUrl only after stopTracking.
            ChannelSync.unsubscribeChannel(trackedUrl);
            trackingStarted = false;
        }
    }

    /**
     * Set from EscapeExoVideoView's size callback; both are 0 before then, which counts as
     * portrait and square.
     */
    int videoWidth;
    int videoHeight;
    public boolean fullscreen;

    public boolean isPortrait() {
        return videoWidth <= videoHeight;
    }

    public boolean isSquare() {
        return videoWidth == videoHeight;
    }

    /**
     * Calls start on the view, so playback begins or continues.
     */
    public void pausePlayer() {
        if (videoView != null) {
            videoView.start();
        }
    }

    public void resetPlayer() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public boolean playWhenReady;
    public boolean autoPlay;
    public Activity activity;
    public String videoUrl;

    /**
     * False whenever either URL is null.
     */
    public boolean isCurrentUrl(String url) {
        return videoUrl != null && url != null && videoUrl.equals(url);
    }

    /**
     * Restarts the view that is current when playback ends, so videos loop.
     */
    static final class RestartOnCompletion implements OnCompletionListener {
        final EMVideoManager manager;

        RestartOnCompletion(EMVideoManager manager) {
            this.manager = manager;
        }

        @Override
        public void onCompletion() {
            this.manager.videoView.restart();
        }
    }

    enum Focus {
        NONE,
        NO_FOCUS_NO_DUCK,
        NO_FOCUS_CAN_DUCK,
        FOCUSED;

    }
}
