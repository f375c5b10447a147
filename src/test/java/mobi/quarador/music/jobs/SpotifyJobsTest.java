/*
 * Robolectric tests of a Spotify song in the server playlist, driven from the main screen. Each
 * test puts a playlist and lyrics on the stub server, starts MainActivity, waits for the playlist
 * download and long-presses the song. It then checks the sign-in reminder, the web login and the
 * player that login yields. State is shared through statics: LoginDialogHolder.dialog and dropped,
 * the SpotifyMusic singleton, the MusicService current player and Amplitude's logged events.
 * longPressSpotifySong must run first in every test, since it builds main, which end() tears down,
 * and shows the dialog that signIn taps.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;
import com.amplitude.api.Amplitude;
import java.util.List;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.aggregate.AggregateManager;
import mobi.quarador.music.aggregate.ServerContentManager;
import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.SeekBarLayout;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.stream.SpotifyMusic;
import mobi.quarador.music.standard.util.spotify.LoginDialogHolder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import quarador.android.a878.R;

/** Spotify jobs (JOBS.md MUS-13, MUS-14): a Spotify song of the server playlist in the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpotifyJobsTest extends JobsBase {
  /**
   * Action that the long press must start the music service with; it is looked up in the list that
   * runStartedServices returns.
   */
  private static final String ASSIGNEDPLAY = "mobi.quarador.music.standard.ASSIGNEDPLAY";
  /**
   * Assigned only by longPressSpotifySong; end() dereferences it unconditionally, so every test
   * has to build it.
   */
  private ActivityController<MainActivity> main;

  /** A fresh process: the device plays the 30 s preview (other media 3 min); nothing dropped yet. */
  @Before
  public void device() {
    // Fakes media durations by source: the preview URL reports 30000 ms, which the seek bar shows
    // as 0:30, and any other source reports 180000 ms; the second argument is the preparation
    // delay, 0 here.
    ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(
        source.equals(DataSource.toDataSource(preview())) ? 30000 : 180000, 0));
    // The static flag is set by the no-premium button in failedSignInKeepsPreview, so it is
    // cleared here so that each test starts as not dropped.
    LoginDialogHolder.dropped = false;
  }

  /** Ends as the app does: the main screen releases Spotify, the service leaves the event bus. */
  @After
  public void end() {
    // Walks the activity through pause, stop and destroy in lifecycle order, so its teardown code
    // runs as on a device.
    main.pause().stop().destroy();
    // Guarded because the service field may be null.
    if (music != null) {
      music.destroy();
    }
  }

  private static String preview() {
    // The same URL is used by the duration provider and in the playlist JSON, so the DataSource
    // equality check matches the preview exactly.
    return server.getBaseUrl() + "/media/songs/sky-preview.mp3";
  }

  /** Main screen with a server playlist whose one song is a Spotify track, long-pressed. */
  private List<String> longPressSpotifySong() throws Exception {
    String base = server.getBaseUrl();
    // The lyrics go up first, because the playlist refers to their URL.
    http("PUT", "/media/songs/sky.txt", "Lyrics of Sky");
    // The single song pairs a spotify:track URI as its path with a preview URL on the stub server;
    // while signed out, the preview is what plays.
    http("PUT", "/" + ServerEnvironment.getEnvKey() + "/a878/playlist.json",
        "{\"content_version\":\"3\",\"artist\":\"Artist\",\"song_list\":[{\"song_name\":\"Sky\","
        + "\"app_song_id\":\"21\",\"song_path\":\"spotify:track:6sky\",\"android_lyric_path\":\""
        + base + "/media/songs/sky.txt\",\"modify_version\":\"1\",\"content_type\":\"3\","
        + "\"song_preview\":\"" + preview() + "\"}],\"social_list\":{\"webvideo\":[]}}");
    AppStart.noPlayServices();
    main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    runStartedServices();
    // Starts the download explicitly rather than waiting for the app to trigger it.
    ServerContentManager.getInstance().checkAndDownloadPlaylist();
    // Each poll also runs newly started services, because the download may start more of them;
    // polling stops once "Sky" is among the playlist items.
    waitFor(() -> {
      runStartedServices();
      return Playlist.peekInstance().playlistItems.stream().anyMatch(i -> "Sky".equals(i.song));
    });
    ExpandableListView list = AggregateManager.instance.listView;
    // Expanding group 0 makes child (0,0) part of the flat list, so getFlatListPosition can map
    // the packed position.
    list.expandGroup(0);
    long packed = ExpandableListView.getPackedPositionForChild(0, 0);
    assertEquals("Sky", ((PlaylistItem) AggregateManager.instance.adapter.getChild(0, 0)).song);
    // Calls the listener directly with a null view, using the flat position and the packed
    // position as the id.
    list.getOnItemLongClickListener().onItemLongClick(list, null, list.getFlatListPosition(packed), packed);
    // Returns the actions of the services started by the long press, which the first test checks
    // for ASSIGNEDPLAY.
    return runStartedServices();
  }

  private static String option() throws Exception {
    List<JSONObject> events = Amplitude.getInstance().getLoggedEvents();
    // Scans from the newest event backwards, so the last SpotifyBoxTap wins; returns null if there
    // is none.
    for (int i = events.size() - 1; i >= 0; i--) {
      if ("SpotifyBoxTap".equals(events.get(i).getString("event_type"))) {
        return events.get(i).getJSONObject("event_properties").getString("option");
      }
    }
    return null;
  }

  /** Taps Sign in on the reminder; returns the web login the main screen started. */
  private ShadowActivity.IntentForResult signIn() {
    // Needs the reminder dialog to be present, that is, after longPressSpotifySong.
    LoginDialogHolder.dialog.findViewById(R.id.btn_sign_in_to_spotify).performClick();
    return shadowOf(main.get()).getNextStartedActivityForResult();
  }

  /** MUS-13: signed out, a long-pressed Spotify song plays its preview and shows the reminder. */
  @Test
  public void longPressPlaysPreviewWithReminder() throws Exception {
    assertTrue(longPressSpotifySong().contains(ASSIGNEDPLAY));
    // Waits until the total time reads 0:30, which proves that the 30000 ms preview was prepared
    // rather than the full track.
    waitFor(() -> "0:30".equals(SeekBarLayout.totalTimeText.getText().toString()));
    assertTrue(SysApplication.getInstance().playMusicViewModel.isPlaying());
    Dialog reminder = LoginDialogHolder.dialog;
    assertTrue(reminder.isShowing());
    assertTrue(shows(reminder.getWindow().getDecorView(), "Sign in to Spotify"));
    reminder.findViewById(R.id.btn_later_spotify).performClick();
    assertFalse(reminder.isShowing());
    // The Later button logs "later" as the option of SpotifyBoxTap.
    assertEquals("later", option());
  }

  /** MUS-14, MUS-13: Sign in opens the web login (103); its token makes a player that plays in full. */
  @Test
  public void signInPlaysTrackInFull() throws Exception {
    longPressSpotifySong();
    ShadowActivity.IntentForResult login = signIn();
    assertEquals(103, login.requestCode);
    assertEquals("accounts.spotify.com", login.intent.getData().getHost());
    // Tapping Sign in clears the static dialog reference as well as closing the dialog.
    assertNull(LoginDialogHolder.dialog);
    // The value is compared as the code logs it, spelled "singin".
    assertEquals("singin", option());
    // Delivers the web login result with the token in the URI fragment; idling the main looper
    // lets the result handling create the player.
    shadowOf(main.get()).receiveResult(login.intent, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("spotifyiossdkexample://#access_token=tok-1")));
    shadowOf(Looper.getMainLooper()).idle();
    SpotifyMusic spotify = SpotifyMusic.getInstance();
    assertTrue(spotify.isPlayerReady());
    assertTrue(spotify.player.getPlaybackState().isPlaying);
    assertEquals(MusicService.MusicPlayer.SPOTIFY, MusicService.getCurrentPlayer());
    // The token's origin is stored under spotifyAccessTokenMode as "From_Web".
    assertEquals("From_Web", PreferenceManager.getDefaultSharedPreferences(main.get())
        .getString("spotifyAccessTokenMode", ""));
  }

  /** MUS-14: a failed login posts AUTH_NG: the preview plays on and the reminder comes back. */
  @Test
  public void failedSignInKeepsPreview() throws Exception {
    longPressSpotifySong();
    ShadowActivity.IntentForResult login = signIn();
    shadowOf(main.get()).receiveResult(login.intent, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("spotifyiossdkexample://?error=access_denied")));
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(SpotifyMusic.getInstance().player);
    assertEquals(MusicService.MusicPlayer.EXO, MusicService.getCurrentPlayer());
    assertTrue(LoginDialogHolder.dialog.isShowing());
    // The no-premium button sets the dropped flag and logs "drop".
    LoginDialogHolder.dialog.findViewById(R.id.btn_i_dont_have_a_premium_account).performClick();
    assertTrue(LoginDialogHolder.dropped);
    assertEquals("drop", option());
  }

  /** MUS-13: with a stored web token, the song logs in to Spotify again (auto-login). */
  @Test
  public void storedTokenLogsInAgain() throws Exception {
    // commit() writes synchronously, so the token and its mode are stored before the song is
    // long-pressed.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("spotifyAccessToken", "tok-0").putString("spotifyAccessTokenMode", "From_Web")
        .commit();
    longPressSpotifySong();
    // With a stored web token, the long press itself starts the web login (request 103) without
    // any tap on the reminder.
    ShadowActivity.IntentForResult login = shadowOf(main.get()).getNextStartedActivityForResult();
    assertEquals(103, login.requestCode);
    assertEquals("accounts.spotify.com", login.intent.getData().getHost());
  }
}
