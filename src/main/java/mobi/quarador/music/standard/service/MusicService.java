/*
 * Plays the app's playlist as a started Android service, routing each song either to the shared
 * MusicExoPlayer or to the SpotifyMusic singleton. Control arrives as action strings in
 * onStartCommand and as SpotifyEvent messages delivered through EventBus. STARTMUSICSERVICE is
 * expected first, because initService sets the executor, preferences editor, seek-bar views and
 * call-state listener that later paths read. playSong moves the Playlist cursor, turns the current
 * item into a decrypted resource file, local file, stream URL or Spotify URI, and hands off to
 * startPlayback, playSpotify or playSpotifyPreview. The static currentPlayer records the active
 * backend, and the toggle, stop, seek and progress code branches on it. Errors and track ends go
 * through applyPlaylistChange, which can flag the item and then clicks the play panel's next
 * button.
 */
package mobi.quarador.music.standard.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.spotify.sdk.android.player.Metadata;

import quarador.android.a878.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import mobi.quarador.music.aggregate.AggregateManager;
import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.Playlist.SONG_TYPE;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.SpotifyEvent;
import mobi.quarador.music.standard.mainView.PlayPanelLayout;
import mobi.quarador.music.standard.mainView.SeekBarLayout;
import mobi.quarador.music.standard.stream.SpotifyMusic;
import mobi.quarador.music.standard.util.AESDecrypt;
import mobi.quarador.music.standard.util.FadeInRunnable;
import mobi.quarador.music.standard.util.FadeOutRunnable;
import mobi.quarador.music.standard.util.MusicExoPlayer;
import mobi.quarador.music.standard.util.MusicNotificationManager;
import mobi.quarador.music.standard.util.PlayerListener;
import mobi.quarador.music.standard.util.SongsLoader;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.audio.AudioUtils;
import mobi.quarador.music.standard.util.amplitude.events.SpotifyEvent2;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicService extends Service implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "MusicService";

    /**
     * Static so getCurrentPlayer can report the backend without a service reference; it is null
     * until onCreate sets NONE, and togglePlayPause and stopCurrentPlayer do nothing while it is
     * null.
     */
    private static MusicPlayer currentPlayer;
    /**
     * BASIC for ordinary items and RADIO for content type "2"; RADIO makes the progress updater
     * and the seek handler leave position alone.
     */
    MusicType musicType;
    MusicExoPlayer player;
    int retryCount = 0;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ExecutorService executor;
    /**
     * Both values are read from preferences in initService and written back in onDestroy, so the
     * shuffle and repeat settings persist across service restarts.
     */
    private boolean isShuffle = false;
    private int repeatMode = 0;
    private Toast toast;
    /**
     * Decrypted mp3 of the current raw-resource song in the app files directory; it is deleted
     * before each new song and on destroy.
     */
    private File cachedFile;
    private TelephonyManager telephonyManager;
    private CallStateListener phoneStateListener;
    Handler progressHandler = new Handler();
    /**
     * Guards the preference save and listener removal in onDestroy so they run at most once per
     * instance.
     */
    private boolean stateSaved = false;
    int pendingIndex;
    SeekBar seekBar;
    TextView currentTimeView, totalTimeView;
    /**
     * Reposts itself every 1000 ms on progressHandler, so every start path removes pending
     * callbacks first to keep a single loop; an exception before the repost ends the loop until
     * the next start.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            try {
                // Stays 0 for radio and for the NONE player, so the bar max becomes 0 and the
                // total label shows 0:00.
                int totalDuration = 0;
                if (getCurrentPlayer() == MusicPlayer.EXO) {
                    if (musicType != MusicType.RADIO) {
                        int progress = 0;
                        totalDuration =
                                player.mediaPlayer == null ? 0 : (int) player.mediaPlayer.getDuration();
                        progress = player.mediaPlayer == null ? 0 :
                                (int) player.mediaPlayer.getCurrentPosition();
                        seekBar.setProgress(progress);
                        currentTimeView.setText(formatTime(progress));
                        // Fade the preview out during its last three seconds
                        if (player.playingType == MusicExoPlayer.PlayingType.SPOTIFY_PREVIEW
                                && progress >= totalDuration - 3000) {
                            // For a 30000 ms preview at position 27500, remaining is 2500 ms,
                            // which FadeOutRunnable receives as the fade length along with the
                            // current volume.
                            int remaining = totalDuration - progress;
                            if (player.mediaPlayer != null) {
                                player.handler.post(new FadeOutRunnable(player, remaining, player.getVolume()));
                            }
                            // Resetting the type here makes the fade start once per preview
                            // instead of on every later tick inside the last three seconds.
                            player.playingType = MusicExoPlayer.PlayingType.NONE;
                        }
                    }
                } else if (getCurrentPlayer() == MusicPlayer.SPOTIFY) {
                    SpotifyMusic music = SpotifyMusic.getSharedInstance();
                    if (music.player != null) {
                        Metadata metadata = music.player.getMetadata();
                        if (metadata != null) {
                            if (metadata.currentTrack != null) {
                                totalDuration = (int) metadata.currentTrack.durationMs;
                            }
                        }
                    }

                    // SpotifyMusic moves the thumb and current-time label itself; this method only
                    // sets the bar maximum and total label for that backend.
                    SpotifyMusic.getSharedInstance()
                            .updateProgress(currentTimeView, seekBar);
                }
                seekBar.setMax(totalDuration);
                totalTimeView.setText(formatTime(totalDuration));
                progressHandler.postDelayed(this, 1000);
            } catch (Exception e) {
                Log.e(TAG, "UpdateSongTime - e: " + e);
            }
        }
    };

    /**
     * Only grabs the shared ExoPlayer wrapper and registers for events; the rest of the setup
     * waits for the STARTMUSICSERVICE action.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        player = MusicExoPlayer.getInstance();
        setCurrentPlayer(MusicPlayer.NONE);
        // EventBus rejects registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs for the STARTMUSICSERVICE action and fills the fields the playback paths depend on,
     * including the static seek bar and time views taken from SeekBarLayout.
     */
    private void initService() {
        executor = Executors.newSingleThreadExecutor();
        prefs = SysApplication.getInstance().preferenceHelper.preferences;
        prefsEditor = prefs.edit();
        isShuffle = prefs.getBoolean("isShuffle", false);
        repeatMode = prefs.getInt("repeatFunction", repeatMode);
        seekBar = SeekBarLayout.seekBar;
        currentTimeView = SeekBarLayout.timeText;
        totalTimeView = SeekBarLayout.totalTimeText;
        phoneStateListener = new CallStateListener(this, (byte) 0);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state changes go to CallStateListener; onDestroy switches this back to LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        ArrayList<HashMap<String, Object>> arraylist;
        SongsLoader songsLoader = new SongsLoader();
        if (isShuffle) {
            arraylist = songsLoader.loadRawSongs();
            Collections.shuffle(arraylist);
        } else {
            arraylist = songsLoader.loadRawSongs();
        }
        // The loaded list is only used here for its size, which sets how many entries the default
        // selection gets.
        int size = arraylist.size();
        final String selected = this.prefs.getString("selected_list", null);
        // Only on first run, when no "selected_list" exists: three raw songs give the stored JSON
        // ["1","1","1"]; an existing selection is left untouched.
        if (selected == null) {
            String str[] = new String[size];
            for (int j = 0; j < size; j++)
                str[j] = "1";

            final Gson gson = new Gson();
            final String json = gson.toJson(str);
            prefsEditor.putString("selected_list", json);
            prefsEditor.apply();
        }
        startService(new Intent(this, LaunchAppService.class));
        SysApplication.getInstance().running = false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * NONE means nothing has been loaded yet, so the first toggle starts playback through playSong
     * with PLAY_DIR.NONE rather than resuming a backend.
     */
    final void togglePlayPause() {
        if (currentPlayer == null) {
            return;
        } else if (currentPlayer == MusicPlayer.NONE) {
            MusicNotificationManager.getInstance().setPlayIcon("pause");
            playSong(PLAY_DIR.NONE);
        } else if (currentPlayer == MusicPlayer.EXO) {
            // After the call, the icon and view model are set from isPlaying, so they show
            // whatever state the player reports.
            player.setPlaying(false);
            MusicNotificationManager.getInstance()
                    .setPlayIcon(player.isPlaying() ? "pause" : "play");
            SysApplication.getInstance().playMusicViewModel.setPlaying(player.isPlaying());
        } else if (currentPlayer == MusicPlayer.SPOTIFY) {
            SpotifyMusic.getSharedInstance().togglePlayback();
            MusicNotificationManager.getInstance().setPlayIcon(
                    SpotifyMusic.getSharedInstance().isPlaying() ? "pause" : "play");
            SysApplication.getInstance().playMusicViewModel
                    .setPlaying(SpotifyMusic.getSharedInstance().isPlaying());
        }
        MusicNotificationManager.getInstance().refresh();
    }

    /**
     * Only acts when the album is empty: the toast asks for a sync when online or reports no
     * internet otherwise, and hasPendingScan is set either way.
     */
    private void showSyncStatus() {
        if (Playlist.peekInstance().isAlbumEmpty()) {
            int messageId = SysApplication.getInstance().isNetworkConnected() ? R.string.sync_now_msg
                    : R.string.err_no_internet;
            ToastUtil.makeToast(this, messageId, Toast.LENGTH_LONG).show();
            Playlist.peekInstance().hasPendingScan = true;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Intent==" + intent);
        // Android redelivers a null intent when it recreates a sticky service, and the service
        // then stops itself instead of acting.
        if (intent == null) {
            stopSelf();
        } else {
            try {
                final String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "mobi.quarador.music.standard.STARTMUSICSERVICE":
                            initService();
                            break;
                        case "mobi.quarador.music.standard.CHANGE_PLAY":
                            showSyncStatus();
                            togglePlayPause();
                            break;
                        case "mobi.quarador.music.standard.CHANGE_NEXT":
                            playSong(PLAY_DIR.DOWN);
                            MusicNotificationManager.getInstance().refresh();
                            break;
                        case "mobi.quarador.music.standard.CHANGE_PREVIOUS":
                            playSong(PLAY_DIR.UP);
                            MusicNotificationManager.getInstance().refresh();
                            break;
                        case "mobi.quarador.music.standard.ASSIGNEDPLAY":
                            playSong(PLAY_DIR.ASSIGNED);
                            MusicNotificationManager.getInstance().refresh();
                            break;
                        case "mobi.quarador.music.standard.SAVEPLAYLIST":
                            if (executor != null) {
                                // executor is null until initService has run, so a save request
                                // arriving earlier is dropped; saves run one at a time off the
                                // main thread.
                                executor.execute(() -> savePlaylist());
                            }
                            break;
                        case "mobi.quarador.music.standard.CHANGE_PAUSE":
                            pausePlayer();
                            break;
                        case "mobi.quarador.music.standard.STOPPLAYANDCANCELNOTIFY":
                            stopCurrentPlayer(true);
                            MusicNotificationManager.getInstance().cancel();
                            SysApplication.getInstance().splashShown = false;
                            break;
                        case "mobi.quarador.music.standard.DESTROYAPP":
                            stopSelf();
                            break;
                        default:
                            // Any action not listed above, PLAYSERVICE included, promotes the
                            // service to foreground with notification id 2 before the auto-play
                            // check.
                            final long when = System.currentTimeMillis();
                            Notification notification =
                                    new Notification(R.drawable.gcm_icon, "wf update service is running",
                                            when);
                            startForeground(2, notification);
                            // Auto-play on a PLAYSERVICE start needs notifications disallowed, no
                            // articonStopMusic extra and switchMusicPlayOnStart set; a muted
                            // device then pauses, and otherwise playback toggles only if the album
                            // holds songs.
                            if (action.equals("mobi.quarador.music.standard.PLAYSERVICE") &&
                                    !SysApplication.getInstance()
                                            .notificationAllowed && !intent.getBooleanExtra(
                                    "articonStopMusic", false)) {
                                if (SysApplication.switchMusicPlayOnStart) {
                                    if (AudioUtils.getInstance().isMuted(this)) {
                                        pausePlayer();
                                    } else {
                                        if (Playlist.peekInstance().albumSongCount != 0) {
                                            togglePlayPause();
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onStartCommand - Exception: " + e);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // the null-intent case above exists.
        return Service.START_STICKY;
    }

    /**
     * Static and run on the single-thread executor, so saves are serialized and never block the
     * main thread.
     */
    private static void savePlaylist() {
        AggregateManager.saveNewDbData();
    }

    private void pausePlayer() {
        stopCurrentPlayer(false);
        MusicNotificationManager.getInstance().refresh();
    }

    /**
     * release is true only for STOPPLAYANDCANCELNOTIFY, which frees the backend; pausePlayer
     * passes false so the current source can resume.
     */
    private void stopCurrentPlayer(boolean release) {
        if (currentPlayer == null) {
            return;
        } else if (currentPlayer == MusicPlayer.NONE) {
            SysApplication.getInstance().playMusicViewModel.setPlaying(false);
            SysApplication.getInstance().splashShown = true;
        } else if (currentPlayer == MusicPlayer.EXO) {
            player.pause();
            if (release) {
                player.release();
            }
            SysApplication.getInstance().playMusicViewModel.setPlaying(player.isPlaying());
        } else if (currentPlayer == MusicPlayer.SPOTIFY) {
            SpotifyMusic.getSharedInstance().pausePlayback();
            if (release) {
                SpotifyMusic.getSharedInstance().release();
            }
            SysApplication.getInstance().playMusicViewModel
                    .setPlaying(SpotifyMusic.getSharedInstance().isPlaying());
        }

        // Reached for every non-null player, so the notification always shows the play icon after
        // a stop.
        MusicNotificationManager.getInstance().setPlayIcon("play");
    }

    private void cancelNotifications() {
        Object object = getSystemService(Context.NOTIFICATION_SERVICE);
        // The shared music notification is cancelled first, then every notification the service
        // posted, including the foreground one.
        if (object instanceof NotificationManager) {
            MusicNotificationManager.getInstance().cancel();
            ((NotificationManager) object).cancelAll();
        }
    }

    private void deleteCachedFile() {
        if (cachedFile != null) {
            if (cachedFile.exists()) {
                cachedFile.delete();
            }
        }
    }

    /**
     * The inner try keeps a failure while finishing activities from skipping the cleanup that
     * follows; the outer catch logs anything else.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelNotifications();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            SysApplication application = SysApplication.getInstance();
            try {
                for (Activity activity : application.activityStack) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                Log.e(SysApplication.logTag, "ParseException: " + e);
            }
            deleteCachedFile();
            SysApplication.getInstance().adReady = false;
            MusicNotificationManager.getInstance().cancel();
            player.release();
            progressHandler.removeCallbacks(progressUpdater);
            executor.shutdown();
            stopForeground(true);
            // Persists shuffle and repeat synchronously with commit, because the process may end
            // soon after destroy.
            if (!stateSaved) {
                stateSaved = true;
                prefsEditor.putBoolean("isShuffle", isShuffle);
                prefsEditor.putInt("repeatFunction", repeatMode);
                prefsEditor.commit();
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy - Exception: " + e);
        }
    }

    /**
     * Releases the ExoPlayer first so the two backends never play together; on failure it returns
     * false and leaves currentPlayer unchanged for the caller's fallback.
     */
    private boolean playSpotify(String spotifyUri) {
        player.release();
        boolean result = SpotifyMusic.getSharedInstance().playSpotify(spotifyUri);
        if (result) {
            setCurrentPlayer(MusicPlayer.SPOTIFY);
            seekBar.setOnSeekBarChangeListener(this);
            sendBroadcast(new Intent(getPackageName() + ".LYRICSCHANGE"));
            // Restarts the progress loop so its Spotify branch reads the new track's duration.
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler.postDelayed(progressUpdater, 1000);
            MusicNotificationManager.getInstance().setPlayIcon("pause");
            SysApplication.getInstance().playMusicViewModel.setPlaying(true);
            SpotifyMusic.getSharedInstance().scheduleProgressTick();
            AmplitudeTracker.getInstance().logEvent("PTS_Type", "full");
            AmplitudeTracker.getInstance().logEvent("Spotify_Premium",
                    Playlist.peekInstance().getSelectedSongName());
            SpotifyEvent2.getInstance().send();
            return true;
        }
        return false;
    }

    /**
     * An empty or null preview URL returns false so the caller can skip the item; otherwise the
     * preview streams through the ExoPlayer with a fade-in.
     */
    private boolean playSpotifyPreview(String previewUrl) {
        if (TextUtils.isEmpty(previewUrl)) {
            return false;
        } else {
            setCurrentPlayer(MusicPlayer.EXO);
            player.streamUrl = previewUrl;
            startPlayback();
            // Set after startPlayback because startPlayback resets playingType to NONE, and the
            // progress updater fades only SPOTIFY_PREVIEW items.
            player.playingType = MusicExoPlayer.PlayingType.SPOTIFY_PREVIEW;
            player.handler.post(new FadeInRunnable(player, player.getVolume()));
            SysApplication.getInstance().playMusicViewModel.setPlaying(true);
            SpotifyMusic.getSharedInstance().scheduleProgressTick();
            SpotifyMusic.getSharedInstance().increaseRetryCount();
            SpotifyMusic.getSharedInstance().showLoginDialog();
            AmplitudeTracker.getInstance().logEvent("PTS_Type", "preview");
            AmplitudeTracker.getInstance().logEvent("Spotify_Preview",
                    Playlist.peekInstance().getSelectedSongName());
            SpotifyEvent2.getInstance().send();
            return true;
        }
    }

    /**
     * Stops both backends, waits 200 ms on the calling thread, moves the Playlist according to
     * dir, then picks a source by song and content type.
     */
    private void playSong(PLAY_DIR dir) {
        hideLoadingWait();
        deleteCachedFile();
        if (player.isPlaying()) {
            player.setPlaying(false);
            MusicNotificationManager.getInstance().setPlayIcon("play");
        }
        if (SpotifyMusic.getSharedInstance().isPlaying()) {
            SpotifyMusic.getSharedInstance().pausePlayback();
            MusicNotificationManager.getInstance().setPlayIcon("play");
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            Log.e(TAG, "InterruptedException - ex: " + ex);
        }
        Log.i(TAG, "playSong - dir: " + dir);
        boolean stopPlayer = false;
        int playingPlayerListCode = -1;
        // Only next and preparePlaying report stopPlayer; when it is true the source is set but
        // playback is not started.
        switch (dir) {
            case UP:
                Playlist.peekInstance().previous();
                break;
            case DOWN:
                stopPlayer = Playlist.peekInstance().next();
                break;
            case ASSIGNED:
                Playlist.peekInstance().forceUpdatePlayEvent();
                break;
            case NONE:
                stopPlayer = Playlist.peekInstance().preparePlaying();
                break;
        }
        SONG_TYPE type = Playlist.peekInstance().getSongType();
        // When every album song has failed, playback shows as stopped and the failure flags are
        // cleared so a later attempt starts over.
        if (Playlist.peekInstance().isAllAlbumSongsFailed()) {
            SysApplication.getInstance().playMusicViewModel.setPlaying(false);
            MusicNotificationManager.getInstance().setPlayIcon("play");
            Playlist.peekInstance().clearPlayFailed();
            return;
        }
        setCurrentPlayer(MusicPlayer.EXO);
        this.musicType = MusicType.BASIC;
        // Raw resources become mp3 files named after the resource entry, e.g. entry "song_a"
        // becomes <filesDir>/song_a.mp3, and are decrypted only when that file is missing.
        if (type == SONG_TYPE.SONG_TYPE_ID) {
            playingPlayerListCode = Playlist.peekInstance().getPlayingSongId();
            if (playingPlayerListCode != -1) {
                String sourceFileName =
                        getResources().getResourceEntryName(playingPlayerListCode) + ".mp3";
                String outputFileName = getFilesDir() + "/" + sourceFileName;
                cachedFile = new File(outputFileName);
                if (!cachedFile.exists()) {
                    AESDecrypt.getInstance().decryptRawResource(playingPlayerListCode);
                }
                player.streamUrl = Uri.fromFile(new File(outputFileName)).toString();
            }
        } else if (type == SONG_TYPE.SONG_TYPE_URI) {
            String contentType = Playlist.peekInstance().getPlayingContentType();
            String songId = Playlist.peekInstance().getPlayingSongUri();
            // Radio needs the network; offline, a toast is shown and the item is flagged and
            // skipped.
            if ("2".equals(contentType)) {
                if (!SysApplication.getInstance().isNetworkConnected()) {
                    showToast(getString(
                            R.string.err_no_internet));
                    applyPlaylistChange(true);
                    return;
                }
                this.musicType = MusicType.RADIO;
                // Radio has no known length, so the labels and bar are zeroed here and the
                // progress updater leaves them there.
                currentTimeView.setText("0");
                totalTimeView.setText("0");
                seekBar.setProgress(0);
                player.streamUrl = songId;
                MusicNotificationManager.getInstance().setPlayIcon("pause");
            } else if ("3".equals(contentType)) {
                // Short-circuit chain: full playback, then auto-login, then preview; the method
                // returns as soon as one reports true, and only when all three fail is the item
                // flagged and skipped.
                if (playSpotify(songId) || SpotifyMusic.getSharedInstance().tryAutoLogin() ||
                        playSpotifyPreview(Playlist.peekInstance().getPlayingPreview())) {
                    return;
                }
                applyPlaylistChange(true);
                return;
            } else {
                // http and https URIs are streamed as given; anything else is treated as a local
                // file path.
                if (songId.startsWith("http://") ||
                        songId.startsWith("https://")) {
                    String mediaUri = Playlist.peekInstance().getPlayingSongUri();
                    if (!TextUtils.isEmpty(mediaUri)) {
                        player.streamUrl = Uri.parse(mediaUri).toString();
                    }
                } else {
                    player.streamUrl = Uri.fromFile(new File(songId)).toString();
                }
            }
        }
        if (stopPlayer) {
            if (player.isPlaying()) {
                player.setPlaying(false);
            }
            MusicNotificationManager.getInstance().setPlayIcon("play");
            progressHandler.removeCallbacks(progressUpdater);
        } else {
            startPlayback();
        }
    }

    /**
     * Reuses one Toast so repeated messages replace each other rather than queueing.
     */
    private void showToast(String message) {
        try {
            // Throws while no toast has been created yet
            toast.getView().isShown();
            toast.setText(message);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
            toast = ToastUtil.makeToast(getApplicationContext(), message, Toast.LENGTH_LONG);
        }
        toast.show();
    }

    private void startPlayback() {
        // Replaced on every start so callbacks act on the current item: state 5 advances without
        // flagging, while an error flags the item and advances.
        player.listener = new PlayerListener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == 5) {
                    applyPlaylistChange(false);
                }
            }

            @Override
            public void onPlaybackError() {
                Log.e(TAG, "setAndStartPlay - onError");
                applyPlaylistChange(true);
            }
        };
        player.setPlaying(true);
        // Clears any preview marker from the previous item; playSpotifyPreview sets it again after
        // this call.
        player.playingType = MusicExoPlayer.PlayingType.NONE;
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setOnSeekBarChangeListener(this);
        }
        currentTimeView.setText(formatTime(0));

        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.postDelayed(progressUpdater, 1000);
        SysApplication.getInstance().playMusicViewModel.setPlaying(true);
        // The new song's lyric id is stored before the LYRICSCHANGE broadcast so receivers reading
        // the preference see the current value.
        int currentLyric = Playlist.peekInstance().getPlayingLyricId();
        prefsEditor.putInt("lyrics", currentLyric);
        prefsEditor.apply();
        sendBroadcast(new Intent(this.getPackageName() + ".LYRICSCHANGE"));
        MusicNotificationManager.getInstance().setPlayIcon("pause");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Stops the progress loop so it does not move the thumb while the user drags it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(progressUpdater);
    }

    /**
     * Seeks the active backend to the thumb position and restarts the loop after one second; radio
     * ignores the seek.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressHandler.removeCallbacks(progressUpdater);
        if (currentPlayer == MusicPlayer.EXO) {
            if (musicType != MusicType.RADIO) {
                player.mediaPlayer.seekTo(seekBar.getProgress());
            }
        } else if (currentPlayer == MusicPlayer.SPOTIFY) {
            int progress = seekBar.getProgress();
            // A Spotify seek target of 0 is sent as 1 ms.
            if (progress == 0)
                progress = 1;
            SpotifyMusic.getSharedInstance().seekToPosition(progress);
        }
        progressHandler.postDelayed(progressUpdater, 1000);
    }

    /**
     * Minutes are not capped at an hour: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
     * "2:05", and 3723000 ms gives "62:03".
     */
    private static String formatTime(long millis) {
        return String.format(Locale.US, "%d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millis)));
    }


    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app see the request to
     * hide the wait indicator.
     */
    private void hideLoadingWait() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("notify_enable_wait").putExtra("enabled", false));
    }

    /**
     * Static so the static getter and other classes share one value; the change is logged for
     * tracing which backend runs.
     */
    private static void setCurrentPlayer(MusicPlayer player) {
        Log.i(TAG, "setCurrentPlayer - player: " + player);
        currentPlayer = player;
    }

    public static MusicPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    // Optionally flags the current item, then advances through the panel's next button
    private static void applyPlaylistChange(boolean removeCurrent) {
        // Flagging before the click lets isAllAlbumSongsFailed see the failure when playSong runs
        // again; with no next button, only the flag is set.
        if (removeCurrent) {
            Playlist.peekInstance().setPlayFailed(true);
        }
        if (PlayPanelLayout.nextButton != null) {
            PlayPanelLayout.nextButton.performClick();
        }
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        // Only the critical running level cancels notifications; other levels are passed to the
        // superclass alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            cancelNotifications();
        }
    }

    /**
     * Delivered on the main thread so the handlers can touch views and players directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SpotifyEvent event) {
        SpotifyEvent.EventType type = event.type;
        Log.i(TAG, "onSpotifyLoginEvent - type: " + type);
        switch (type) {
            // A successful login or authorization retries full playback of the current URI,
            // flagging and skipping it if that fails.
            case LOGIN_OK:
            case AUTH_OK:
                if (!playSpotify(Playlist.peekInstance().getPlayingSongUri())) {
                    applyPlaylistChange(true);
                }
                break;
            // A failed login falls back to the preview clip, and the item is skipped only when no
            // preview exists.
            case LOGIN_NG:
            case AUTH_NG:
                if (!playSpotifyPreview(Playlist.peekInstance().getPlayingPreview())) {
                    applyPlaylistChange(true);
                }
                break;
            // End of context moves to the next item without flagging, while a playback error flags
            // the item first.
            case END_OF_CONTEXT:
                applyPlaylistChange(false);
                break;
            case ERROR_PLAYBACK:
                applyPlaylistChange(true);
                break;
        }
    }

    /**
     * NONE means nothing has played yet, EXO is the local/stream player including previews,
     * SPOTIFY is full SpotifyMusic playback.
     */
    public enum MusicPlayer {NONE, EXO, SPOTIFY}

    public enum MusicType {BASIC, RADIO}

    /**
     * UP calls previous, DOWN next, ASSIGNED forceUpdatePlayEvent and NONE preparePlaying on the
     * Playlist.
     */
    enum PLAY_DIR {UP, DOWN, ASSIGNED, NONE}


}
