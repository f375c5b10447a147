/*
 * Keeps one shared player that streams streamUrl through DemoPlayer, hands its control to a
 * MediaController, and reacts to state changes. It retries stalled buffering, releases idle
 * players, clears the playlist's failed flag and asks for audio focus. Call attach() before
 * initControls(), and initControls() before any play or release, since they create the context,
 * controller and audio manager the rest reads. setPlaying rebuilds or resumes, preparePlayer
 * builds lazily, and releasePlayer drops the player so the next prepare starts fresh. The retry
 * and fade runnables all post on the one handler.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;

import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.demo.player.ExtractorRendererBuilder;
import com.google.android.exoplayer.util.Util;

import quarador.android.a878.R;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

public final class MusicExoPlayer implements DemoPlayer.Listener {

    /**
     * Created lazily by getInstance() and set back to null by release(). The next getInstance()
     * then returns a new object with default state.
     */
    public static MusicExoPlayer instance;
    private Context context;
    private MediaController mediaController;
    private AudioManager audioManager;
    private AudioFocusListener focusListener = new AudioFocusListener(this, (byte) 0);

    public DemoPlayer mediaPlayer;
    private boolean prepared;
    /**
     * While true, pauseIfInterrupted stops playback at the buffering and ready states. setPlaying
     * clears it before each start.
     */
    private boolean interrupted;
    private long position;
    public String streamUrl;

    public PlayerListener listener;

    public enum PlayingType {NONE, SPOTIFY_PREVIEW}
    public PlayingType playingType;

    // Audio Focus //
    public enum Focus {NONE, NO_FOCUS_NO_DUCK, NO_FOCUS_CAN_DUCK, FOCUSED}
    /**
     * Checked against FOCUSED before requesting focus on ready; release() resets it to NONE.
     */
    Focus focus = Focus.NONE;
    boolean fading = false;

    public Handler handler = new Handler();
    // restarts playback when buffering takes too long
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            releasePlayer();
            // setPlaying(true) releases again, now a no-op, and builds a fresh player from
            // streamUrl.
            setPlaying(true);
        }
    };


    private MusicExoPlayer() {
    }

    /**
     * After release() has nulled the singleton, this returns a new, unattached object that needs
     * attach() and initControls() again.
     */
    public static MusicExoPlayer getInstance() {
        if (instance == null) {
            instance = new MusicExoPlayer();
        }
        return instance;
    }

    public void attach(Context applicationContext) {
        // Only the application context is kept, so the long-lived singleton never holds on to an
        // Activity.
        this.context = applicationContext.getApplicationContext();
    }

    public void initControls() {
        mediaController = new MediaController(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns false when there is no player or no player control.
     */
    public boolean isPlaying() {
        if (mediaPlayer != null && mediaPlayer.getPlayerControl() != null) {
            return mediaPlayer.getPlayerControl().isPlaying();
        }

        new StringBuilder("isPlaying - false - player: ").append(mediaPlayer);
        return false;
    }

    /**
     * false acts as a toggle: it pauses a playing player, or else resumes or builds one. true
     * always discards the current player and builds a new one from streamUrl. Clearing interrupted
     * first keeps the new start from being paused at buffering or ready.
     */
    public void setPlaying(boolean playWhenReady) {
        interrupted = false;

        if (!playWhenReady) {
            if (isPlaying()) {
                pause();
            } else {
                preparePlayer();
            }
        } else {
            releasePlayer();
            preparePlayer();
        }
    }

    /**
     * Builds a player only when none exists. The prepared flag makes prepare() run once per new
     * instance. Any exception is logged and swallowed, so callers get no signal of failure.
     */
    private void preparePlayer() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new DemoPlayer(createDataSource());
                mediaPlayer.addListener(this);
                mediaPlayer.seekTo(position);
                prepared = true;

                // isPlaying() and pause() go through the player control, the same object handed to
                // the controller here.
                mediaController.setMediaPlayer(mediaPlayer.getPlayerControl());
                mediaController.setEnabled(true);
            }

            // prepare() runs only for a freshly built player. Later calls just set playWhenReady,
            // which resumes a paused player.
            if (prepared) {
                mediaPlayer.prepare();
                prepared = false;
            }

            mediaPlayer.setPlayWhenReady(true);

        } catch (Exception ex) {
            Log.e("MusicExoPlayer", "preparePlayer - ex: " + ex);
        }
    }

    private DemoPlayer.RendererBuilder createDataSource() {
        // streamUrl must be set before a player is built; it is read here each time a new renderer
        // builder is made.
        String userAgent = Util.getUserAgent(context, "escapex ExoPlayer");

        return new ExtractorRendererBuilder(
                context, userAgent, Uri.parse(streamUrl));
    }

    /**
     * Only sets playWhenReady to false instead of releasing, so the prepared stream stays ready to
     * resume.
     */
    private boolean pauseIfInterrupted() {
        if (interrupted) {
            mediaPlayer.setPlayWhenReady(false);
            return true;
        }
        return false;
    }

    /**
     * Switch labels read the integer states as 1 idle, 2 preparing, 3 buffering, 4 ready and 5
     * ended.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        String msg = "playWhenReady: " + playWhenReady + ", playbackState: ";

        switch (playbackState) {
            case 3:
                msg += "buffering";
                if (pauseIfInterrupted()) return;
                // Arms a 5 s watchdog: if ready does not arrive in time, retryRunnable rebuilds
                // the player. Each buffering entry posts another copy; removeCallbacks on ready
                // clears every pending copy at once.
                handler.postDelayed(retryRunnable, 5000L);
                break;
            case 5:
                msg += "ended";
                break;
            case 1:
                msg += "idle";
                // The idle player is released so the next setPlaying builds a new one; the
                // listener is still told of the idle state.
                releasePlayer();
                break;
            case 2:
                msg += "preparing";
                break;
            case 4:
                msg += "ready";
                handler.removeCallbacks(retryRunnable);
                // The watchdog is cancelled before the interrupted check, so a player paused on
                // ready is not rebuilt five seconds later.
                if (pauseIfInterrupted()) return;
                if (playWhenReady) {
                    Playlist.peekInstance().setPlayFailed(false);

                    // Focus is requested only when not already FOCUSED; this method never changes
                    // focus itself.
                    if (focus != Focus.FOCUSED) {
                        audioManager.requestAudioFocus(focusListener,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    }
                }
                break;
            default:
                msg += "unknown";
                break;
        }

        // The listener hears every state except buffering or ready when pauseIfInterrupted
        // returned early.
        if (listener != null) {
            listener.onPlaybackStateChanged(playbackState);
        }
    }

    /**
     * Leaves the player in place; it only shows a long toast and notifies the listener.
     */
    @Override
    public void onError(Exception e) {
        Log.e("MusicExoPlayer", "onError - Exception: " + e);
        ToastUtil.makeToast(context, R.string.err_playlist_streaming_error, Toast.LENGTH_LONG).show();
        if (listener != null) {
            listener.onPlaybackError();
        }
    }

    /**
     * Does nothing when no player exists. The reference is dropped after release(), so the next prepare
     * builds a fresh instance.
     */
    void releasePlayer() {
        if (mediaPlayer != null) {
            position = 0;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Needs an existing player; with mediaPlayer null this throws NullPointerException.
     */
    public void pause() {
        mediaPlayer.getPlayerControl().pause();
    }

    /**
     * The watchdog is cancelled first, so it cannot rebuild the player after release. Then the
     * player is dropped, focus is given up and the singleton cleared. audioManager must exist, so
     * initControls() must have run.
     */
    public void release() {
        handler.removeCallbacks(retryRunnable);
        releasePlayer();
        audioManager.abandonAudioFocus(focusListener);
        focus = Focus.NONE;
        instance = null;
    }

    /**
     * Ratio of the music stream's current index to its maximum, e.g. 7 of 15 gives about 0.467.
     * The float cast keeps this from truncating to 0.
     */
    public float getVolume() {
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
