/*
 * Exercises the music player end to end on MainActivity under Robolectric. Tests build the main
 * screen and often first put a two-song playlist on the stub server. They then click panel,
 * drawer, dialog and notification views. They check the effects through the actions of started
 * services, MusicExoPlayer's playing state, shared preferences, files and SQLite tables.
 * Asynchronous work is awaited with waitFor polls that keep running queued services, because play
 * and save commands only take effect once those services run. Process-wide singletons such as
 * Playlist, AggregateManager, ServerContentManager and SysApplication are shared across steps, and
 * one test resets their fields by hand to act as a fresh process.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.widget.TextView;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.aggregate.AggregateManager;
import mobi.quarador.music.aggregate.ServerContentManager;
import mobi.quarador.music.aggregate.a.PlaylistAdapter;
import mobi.quarador.music.standard.util.reminder.SplashActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import quarador.android.a878.R;
import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.PlayPanelLayout;
import mobi.quarador.music.standard.mainView.SeekBarLayout;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.util.MusicExoPlayer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Music player jobs (JOBS.md MUS-*), from the main screen's first focus and MusicService. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerJobsTest extends JobsBase {

  /** The host device decodes any song it is given: three minutes long, ready at once. */
  @Before
  public void device() {
    // Every data source reports a duration of 180000 ms and a preparation delay of 0 ms. That is
    // why the total time label later reads 3:00 (180000 / 60000 = 3 minutes).
    ShadowMediaPlayer.setMediaInfoProvider(
        (DataSource source) -> new ShadowMediaPlayer.MediaInfo(180000, 0));
  }

  private static Activity mainScreen() {
    AppStart.noPlayServices();
    // setup() alone resumes the activity without giving its window focus; the explicit focus
    // change is what the first-focus tests rely on.
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    // Runs the work posted to the main looper during startup before callers inspect the screen.
    shadowOf(Looper.getMainLooper()).idle();
    return main;
  }

  /** Puts a server playlist of two songs (with lyrics) on the stub server, where the app looks. */
  private static void serverPlaylist() throws Exception {
    // The song and lyric URLs written into the playlist are absolute and point back at this same
    // server, so the app downloads them from there.
    String base = server.getBaseUrl();
    for (String name : new String[] {"one", "two"}) {
      put("/media/songs/" + name + ".mp3", "ID3 song " + name);
      put("/media/songs/" + name + ".txt", "Lyrics of song " + name);
    }
    // Format slots, in order: the display suffix, the numeric app_song_id, then the file name
    // twice (once for the mp3, once for the lyrics txt). So "One", 11 gives song_name "Song One"
    // and song_path base + "/media/songs/one.mp3".
    String song = "{\"song_name\":\"Song %s\",\"app_song_id\":\"%d\",\"song_path\":\"" + base
        + "/media/songs/%s.mp3\",\"android_lyric_path\":\"" + base + "/media/songs/%s.txt\","
        + "\"modify_version\":\"1\",\"content_type\":\"0\"}";
    // The playlist document goes under a path keyed by ServerEnvironment.getEnvKey(), so the test
    // follows whichever environment key the app resolves.
    put("/" + ServerEnvironment.getEnvKey() + "/a878/playlist.json",
        "{\"content_version\":\"3\",\"artist\":\"Artist\",\"song_list\":["
        + String.format(song, "One", 11, "one", "one") + ","
        + String.format(song, "Two", 12, "two", "two") + "],\"social_list\":{\"webvideo\":[],"
        + "\"twitter\":{\"twitter_link\":\"https://twitter.example/artist\"}}}");
  }

  /**
   * Uploads a body with an HTTP PUT and fails the test unless the server answers 200. A rejected
   * upload therefore shows up here instead of as a later waitFor timeout.
   */
  private static void put(String path, String body) throws Exception {
    java.net.HttpURLConnection c =
        (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl() + path).openConnection();
    c.setRequestMethod("PUT");
    c.setDoOutput(true);
    c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    assertEquals(200, c.getResponseCode());
  }

  /**
   * Needs Playlist.peekInstance().playlistItems to be built; iterating a null list throws a
   * NullPointerException.
   */
  private static List<String> songs() {
    List<String> songs = new ArrayList<>();
    for (PlaylistItem item : Playlist.peekInstance().playlistItems) {
      songs.add(item.song);
    }
    return songs;
  }

  /** Main screen with the server playlist downloaded into the play queue. */
  private Activity mainWithServerSongs() throws Exception {
    // The server content must be in place before mainScreen(), so the first check already finds
    // both songs.
    serverPlaylist();
    Activity main = mainScreen();
    // Runs the services the main screen started during setup before the explicit playlist check
    // below.
    runStartedServices();
    ServerContentManager.getInstance().checkAndDownloadPlaylist();
    // Polls until the second server song is in the queue and the link preference is non-empty.
    // Running started services inside each poll lets the download and save commands proceed.
    // Checking both conditions waits for the songs and for the links that come in the same
    // document.
    waitFor(() -> {
      runStartedServices();
      return songs().contains("Song Two")
          && !PreferenceManager.getDefaultSharedPreferences(main).getString(
              ServerContentManager.TWITTER_LINK_KEY, "").isEmpty();
    });
    return main;
  }

  /** MUS-2: the first focus of the main screen builds the play queue once per process. */
  @Test
  public void firstFocusBuildsPlayQueueOnce() {
    mainScreen();
    Playlist playlist = Playlist.peekInstance();
    assertNotNull(playlist.playlistItems);
    assertEquals("My Music", playlist.playlistItems.get(0).title);
    assertTrue(AggregateManager.instance.adapter.getGroupCount() > 0);
    List<PlaylistItem> queue = playlist.playlistItems;
    // A second initData(false) must leave the same list object in place. assertSame checks
    // identity, so even an equal but rebuilt list fails.
    AggregateManager.instance.initData(false);
    assertSame("queue built twice", queue, playlist.playlistItems);
  }

  /** MUS-16, MUS-18: the server playlist is fetched, its songs downloaded, links and DB saved. */
  @Test
  public void serverPlaylistDownloadedAndSaved() throws Exception {
    Activity main = mainWithServerSongs();
    assertEquals("https://twitter.example/artist", PreferenceManager
        .getDefaultSharedPreferences(main).getString(ServerContentManager.TWITTER_LINK_KEY, ""));
    // The test treats updateTime as a local file path: the song counts as downloaded once that
    // file exists.
    PlaylistItem one = Playlist.peekInstance().playlistItems.get(songs().indexOf("Song One"));
    assertTrue("song not downloaded", new File(one.updateTime).isFile());
    File db = new File(SysApplication.getInstance().getFilesDir(), ".escapex/ex_playlist_serveradd.db");
    // The database is written asynchronously, so rows() is polled. It returns -1 while the file or
    // table cannot be opened, which keeps the poll going until exactly the two server songs are
    // stored.
    waitFor(() -> rows(db) == 2);
  }

  /**
   * Runs queued services once before counting, so each poll also advances any pending save. It
   * returns the row count of the server-added table.
   */
  private int rows(File db) {
    runStartedServices();
    try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = d.rawQuery("select playlist_song from playlist_server_add_table", null)) {
      return c.getCount();
    } catch (RuntimeException e) {
      return -1;
    }
  }

  /** MUS-3, MUS-4, MUS-5, MUS-7: the panel buttons play, skip back and forth, and pause. */
  @Test
  public void panelPlaysSkipsAndPauses() throws Exception {
    Activity main = mainWithServerSongs();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
    PlayPanelLayout.playButton.performClick();
    assertTrue(runStartedServices().contains("mobi.quarador.music.standard.CHANGE_PLAY"));
    waitFor(() -> MusicExoPlayer.getInstance().isPlaying());
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
        .anyMatch(i -> i.getAction().endsWith(".LYRICSCHANGE")));
    // Advancing the clock by 1100 ms lets delayed main-thread updates run, so the total time label
    // shows the 180000 ms duration as 3:00.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    assertEquals("3:00", SeekBarLayout.totalTimeText.getText().toString());
    PlayPanelLayout.nextButton.performClick();
    runStartedServices();
    // The last played song name is kept in a preference, which lets the skip be observed without
    // querying the player.
    assertEquals("Song Two", prefs.getString("pref_last_song_name", ""));
    PlayPanelLayout.previousButton.performClick();
    runStartedServices();
    assertEquals("Song One", prefs.getString("pref_last_song_name", ""));
    // Playback is awaited again before the last click because the play button toggles: a click
    // while stopped would start the music instead of pausing it.
    waitFor(() -> MusicExoPlayer.getInstance().isPlaying());
    PlayPanelLayout.playButton.performClick();
    runStartedServices();
    assertFalse(MusicExoPlayer.getInstance().isPlaying());
  }

  /** MUS-8: the panel's playlist button syncs, opens the drawer and saves; closing saves too. */
  @Test
  public void playlistButtonOpensDrawer() throws Exception {
    Activity main = mainScreen();
    runStartedServices();
    main.findViewById(R.id.btnPlaylist).performClick();
    // Two seconds of looper time let delayed main-thread work finish before isShown() is checked.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue("drawer not open", AggregateManager.instance.listView.isShown());
    assertTrue(runStartedServices().contains("mobi.quarador.music.standard.SAVEPLAYLIST"));
  }

  /** MUS-9, MUS-10, MUS-11, MUS-17: drawer groups, a child tap plays it, selector and link. */
  @Test
  public void drawerPlaysAndSelectsSongs() throws Exception {
    Activity main = mainWithServerSongs();
    ExpandableListView list = AggregateManager.instance.listView;
    PlaylistAdapter adapter = AggregateManager.instance.adapter;
    // Two groups: group 0 holds the two server songs, and group 1 is My Music.
    assertEquals(2, adapter.getGroupCount());
    assertEquals(2, adapter.getChildrenCount(0));
    // My Music (group 1) first asks for storage; granted, it merges the device songs.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    list.expandGroup(1);
    assertTrue(Playlist.peekInstance().musicScanned);
    assertFalse("other groups stay open", list.isGroupExpanded(0));
    list.expandGroup(0);
    // A child tap plays that song.
    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
    list.performItemClick(null, flat, 1);
    assertTrue(runStartedServices().contains("mobi.quarador.music.standard.ASSIGNEDPLAY"));
    assertEquals("Song Two", PreferenceManager.getDefaultSharedPreferences(main)
        .getString("pref_last_song_name", ""));
    // The selector takes Song One out of My Music ...
    PlaylistItem one = (PlaylistItem) adapter.getChild(0, 0);
    // Inflates a fresh row from the adapter with no convertView, so its selector can be clicked
    // without the row being on screen.
    View row = adapter.getChildView(0, 0, false, null, list);
    row.findViewById(R.id.child_select_layout).performClick();
    assertFalse(one.inMyMusic);
    // ... and a link with its server song id (app_song_id 11) puts it back.
    Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://app.example/?open=open_playlist&songid=11")))
        .setup().windowFocusChanged(true);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(one.inMyMusic);
  }

  /** MUS-15: "Sync now" deletes the song files and fetches the server content again. */
  @Test
  public void syncNowFetchesAgain() throws Exception {
    Activity main = mainWithServerSongs();
    PlaylistItem one = Playlist.peekInstance().playlistItems.get(songs().indexOf("Song One"));
    // Kept from before the sync, so the same path can be checked once the song files are deleted
    // and fetched again.
    File song = new File(one.updateTime);
    main.findViewById(R.id.btnSyncSong).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.findViewById(R.id.sync_now_region).performClick();
    // isManualSync turns true at the tap and back to false when the sync ends, so the poll below
    // waits for completion.
    assertTrue(ServerContentManager.getInstance().isManualSync());
    waitFor(() -> {
      runStartedServices();
      return !ServerContentManager.getInstance().isManualSync();
    });
    assertTrue("not downloaded again", song.isFile());
  }

  /** MUS-15 (offline): "Sync now" only tells the user there is no connection. */
  @Test
  public void syncNowOfflineShowsToast() throws Exception {
    Activity main = mainScreen();
    // With no active network info, the connectivity check sees the device as offline.
    shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    main.findViewById(R.id.btnSyncSong).performClick();
    (ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.sync_now_region).performClick();
    // The toast uses the app's own layout, so its text is read from the R.id.text TextView in the
    // toast's view.
    assertEquals(main.getString(R.string.err_no_internet), ((TextView) ShadowToast.getLatestToast()
        .getView().findViewById(R.id.text)).getText().toString());
    assertFalse(ServerContentManager.getInstance().isManualSync());
  }

  /** MUS-19: a ringing phone pauses the music; back to idle it plays again. */
  @Test
  public void phoneCallPausesMusic() throws Exception {
    mainWithServerSongs();
    PlayPanelLayout.playButton.performClick();
    runStartedServices();
    waitFor(() -> MusicExoPlayer.getInstance().isPlaying());
    TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.TELEPHONY_SERVICE);
    ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
        .setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
    // Idling delivers the call-state change on the main looper before the pause is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(MusicExoPlayer.getInstance().isPlaying());
    shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
    // Resuming is asynchronous, so it is polled instead of asserted after a single idle.
    waitFor(() -> MusicExoPlayer.getInstance().isPlaying());
  }

  /** MUS-21: in the background the notification carries the music actions; back, it goes. */
  @Test
  public void notificationControlsMusic() throws Exception {
    AppStart.noPlayServices();
    ActivityController<MainActivity> main =
        Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    runStartedServices();
    NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // Pausing and stopping the activity puts the app in the background, where notification id 1 is
    // expected.
    main.pause().stop();
    Notification shown = shadowOf(manager).getNotification(1);
    assertNotNull("no notification in the background", shown);
    // Inflates the notification's RemoteViews into a throwaway FrameLayout parent so their buttons
    // can be clicked like ordinary views.
    View view = shown.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(main.get()));
    view.findViewById(R.id.notifyNormalNext).performClick();
    assertTrue(runStartedServices().contains("mobi.quarador.music.standard.CHANGE_NEXT"));
    main.start();
    // Starting the activity again must cancel notification 1, so the shadow no longer holds it.
    assertNull(shadowOf(manager).getNotification(1));
  }

  /** MUS-22: a cross-app start with an assigned song plays that song. */
  @Test
  public void assignedSongPlaysAtStart() throws Exception {
    Activity first = mainWithServerSongs();
    // The splash activity is created with the AssignedSongName extra before the next MainActivity
    // is built. The preference check then shows that Song Two was played instead of the queue's
    // first song.
    Robolectric.buildActivity(SplashActivity.class,
        new Intent().putExtra("AssignedSongName", "Song Two")).create();
    Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    runStartedServices();
    PlayPanelLayout.playButton.performClick();
    runStartedServices();
    waitFor(() -> MusicExoPlayer.getInstance().isPlaying());
    assertEquals("Song Two", PreferenceManager.getDefaultSharedPreferences(first)
        .getString("pref_last_song_name", ""));
  }

  /** MUS-16: the bundled playlist, read while the server is away before the first focus. */
  @Test
  public void offlinePlaylistBeforeFirstFocus() throws Exception {
    AppStart.noPlayServices();
    // Set up without a focus change, so the first-focus queue build has not run.
    Robolectric.buildActivity(MainActivity.class).setup();
    // A fresh process: the queue is not built yet and the playlist not yet checked.
    Playlist.peekInstance().playlistItems = null;
    ServerContentManager.getInstance().playlistChecked = false;
    // While offline, the playlist check cannot reach the server. The test then waits for
    // local_dynamic_done to turn true in the default preferences.
    shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    ServerContentManager.getInstance().checkAndDownloadPlaylist();
    waitFor(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .getBoolean("local_dynamic_done", false));
  }

  /** MUS-5, MUS-6: the playing server song's downloaded lyrics show on the music page. */
  @Test
  public void playingSongShowsLyrics() throws Exception {
    Activity main = mainWithServerSongs();
    PlayPanelLayout.playButton.performClick();
    runStartedServices();
    // The text is the lyrics file body that serverPlaylist put for song one, so seeing it means
    // that file was downloaded and displayed.
    waitFor(() -> shows(main.getWindow().getDecorView(), "Lyrics of song one"));
  }

  /** MUS-20: back on the main screen after the splash, stopped music plays again. */
  @Test
  public void musicResumesOnReturn() throws Exception {
    AppStart.noPlayServices();
    // mainWithServerSongs builds its own MainActivity; a second controller is built here because
    // the test needs pause() and resume() on it.
    mainWithServerSongs();
    ActivityController<MainActivity> main =
        Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    runStartedServices();
    // An interruption (an ad, a muted device) pauses the music through CHANGE_PAUSE.
    main.get().startService(new Intent(main.get(), MusicService.class)
        .setAction("mobi.quarador.music.standard.CHANGE_PAUSE"));
    runStartedServices();
    assertFalse(SysApplication.getInstance().playMusicViewModel.isPlaying());
    // Marks a return from the splash screen. The resume must use up this flag and reset it to
    // false, as the last assertion checks.
    SysApplication.getInstance().splashShown = true;
    ((AudioManager) main.get().getSystemService(Context.AUDIO_SERVICE))
        .setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
    // pause() then resume() takes the activity's return path, which must send CHANGE_PLAY to the
    // service.
    main.pause().resume();
    assertTrue(runStartedServices().contains("mobi.quarador.music.standard.CHANGE_PLAY"));
    waitFor(() -> MusicExoPlayer.getInstance().isPlaying());
    assertFalse("resume not used up", SysApplication.getInstance().splashShown);
  }

  /** MUS-12: a long press on a song the user added offers to delete it; Yes removes it. */
  @Test
  public void longPressDeletesUserSong() throws Exception {
    File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".escapex");
    dir.mkdirs();
    try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
        new File(dir, "ex_playlist_useradd.db"), null)) {
      // Creates the user-added database, with the table layout the app reads, before the main
      // screen starts, so the two rows load into My Music.
      db.execSQL("create table playlist_user_add_table (album_id integer primary key autoincrement,"
          + " playlist_package text not null, playlist_title text not null, playlist_song text not"
          + " null, playlist_select integer, playlist_like integer, playlist_like_counter integer,"
          + " playlist_song_uri text, playlist_artwork_uri text, playlist_store_uri text)");
      for (String song : new String[] {"First Own Song", "My Own Song"}) {
        // Both rows belong to package MyMusic with title Type_1. The song name and file path are
        // bound as parameters, and the test does not create the file at that path.
        db.execSQL("insert into playlist_user_add_table (playlist_package, playlist_title,"
            + " playlist_song, playlist_song_uri) values ('MyMusic', 'Type_1', ?, ?)",
            new Object[] {song, "/sdcard/" + song + ".mp3"});
      }
    }
    mainScreen();
    ExpandableListView list = AggregateManager.instance.listView;
    PlaylistAdapter adapter = AggregateManager.instance.adapter;
    assertTrue(songs().contains("My Own Song"));
    list.expandGroup(1);
    // The first song is the current one, which can't be deleted; the second can.
    long packed = ExpandableListView.getPackedPositionForChild(1, 1);
    assertEquals("My Own Song", ((PlaylistItem) adapter.getChild(1, 1)).song);
    // The packed position is passed as the id argument, as ExpandableListView does for its items,
    // so the listener can tell the group and the child apart.
    list.getOnItemLongClickListener().onItemLongClick(list, null, list.getFlatListPosition(packed), packed);
    // The positive button confirms the deletion. The idle afterwards lets the removal finish on
    // the main looper before the queue is checked.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(songs().contains("My Own Song"));
    assertTrue(Playlist.peekInstance().changed);
  }
}
