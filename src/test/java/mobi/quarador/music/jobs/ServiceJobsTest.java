/*
 * Exercises notifications, push and live channels, background services and cross-app broadcast
 * receivers on Robolectric, against the stub server from JobsBase. main() builds a MainActivity,
 * records it in the static current so closeMain can tear it down after each test, and stores its
 * root view in lastRoot. Before each test, freshChannelClients clears ChannelSync's static clients
 * by reflection, so the app builds new ones against this class's server. lastLogged and
 * pushChannels read back Amplitude events and the device's PubNub push channels. Results collects
 * EventBus download results across threads for the download test.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.amplitude.api.Amplitude;
import com.google.firebase.iid.FirebaseInstanceId;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.channel.ChannelSync;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.DownloadResultEvent;
import mobi.quarador.music.standard.service.DownloadContentService;
import mobi.quarador.music.standard.service.LaunchAppService;
import mobi.quarador.music.standard.service.MyFirebaseInstanceIDService;
import mobi.quarador.music.standard.service.PreLaunchService;
import mobi.quarador.music.standard.util.ForegroundMonitor;
import mobi.quarador.music.standard.util.MultiDirectionSlidingDrawer;
import mobi.quarador.music.standard.util.audio.AudioReceiver;
import mobi.quarador.music.standard.util.reminder.SplashActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import quarador.android.a878.R;

/** Jobs SVC-2..9, SVC-12, SVC-14: notifications, push channels, services and receivers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServiceJobsTest extends JobsBase {
  /**
   * This app's package; broadcasts tagged with it count as the app's own notices and must not
   * close its own screens.
   */
  private static final String PKG = "quarador.android.a878";
  /**
   * A sibling app's package; notices tagged with it must make this app stop its sticker service
   * and close its main screen.
   */
  private static final String OTHER = "quarador.android.a999";

  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /**
   * Static, so closeMain can destroy whatever screen the last main() call built; null when no
   * screen is open.
   */
  private static ActivityController<MainActivity> current;

  /** Closes the test's main screen, so its views do not outlive the test. */
  @After
  public void closeMain() {
    // Skips a screen the test already destroyed, since destroying it twice through the controller
    // would fail.
    if (current != null && !current.get().isDestroyed()) {
      current.pause().stop().destroy();
    }
    current = null;
  }

  private static ActivityController<MainActivity> main(Intent intent) {
    AppStart.noPlayServices();
    // Zeroes the visible-screen count on the shared monitor instance, so screens from earlier
    // tests don't count as already visible.
    ForegroundMonitor.instance.visibleCount = 0;
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent);
    current = c;
    // Focus is given after setup, so code that waits for the window focus runs before the test
    // looks at the screen.
    c.setup().windowFocusChanged(true);
    idle();
    lastRoot = c.get().getWindow().getDecorView();
    return c;
  }

  /**
   * Scans from the newest event backwards, so the most recent event of the type is returned; null
   * if none was logged.
   */
  private static JSONObject lastLogged(String type) throws Exception {
    List<JSONObject> events = Amplitude.getInstance().getLoggedEvents();
    for (int i = events.size() - 1; i >= 0; i--) {
      if (type.equals(events.get(i).getString("event_type"))) {
        return events.get(i);
      }
    }
    return null;
  }

  private static String pushChannels(String token) {
    return call("/v1/push/sub-key/" + app().getString(R.string.PubnubSubscribeKey) + "/devices/" + token);
  }

  /**
   * The app keeps its channel clients for the life of the process; each test class runs its own
   * stub server, so clients made against an earlier class's server are dropped first.
   */
  @Before
  public void freshChannelClients() throws Exception {
    // These three static fields hold the channel clients; each is read, a PubNub client is
    // unsubscribed so it stops using the old server, and the field is then nulled.
    for (String name : new String[] {"retrofit", "subscribeApi", "pubNub"}) {
      java.lang.reflect.Field f = ChannelSync.class.getDeclaredField(name);
      f.setAccessible(true);
      Object client = f.get(null);
      if (client instanceof com.pubnub.api.PubNub) {
        ((com.pubnub.api.PubNub) client).unsubscribeAll();
      }
      f.set(null, null);
    }
  }

  /** The stub server's id of the phone member with this token. */
  private static long memberId(String token, long credit) throws Exception {
    // Creates a phone member with this token and credit on the stub server and returns its userId.
    return http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"" + token
        + "\",\"credit\":" + credit + "}").getAsJsonObject().get("userId").getAsLong();
  }

  /** Collects download results. */
  public static final class Results {
    /**
     * Guarded by its own lock, because EventBus may deliver events on a background thread while
     * the test polls size().
     */
    final List<DownloadResultEvent> got = new ArrayList<>();

    @Subscribe
    public void on(DownloadResultEvent event) {
      synchronized (got) {
        got.add(event);
      }
    }

    int size() {
      synchronized (got) {
        return got.size();
      }
    }
  }

  /** SVC-2: a tapped content notification logs its event; the main screen then opens its deep link. */
  @Test
  public void contentNotificationOpensDeepLinkAfterMain() throws Exception {
    AppStart.noPlayServices();
    Intent tap = new Intent(app(), SplashActivity.class).setAction("NOTIFICATION")
        .putExtra("MESSAGE_ID", "m2").putExtra("DEEP_LINK_SCHEME", "https://news.example/tour")
        .putExtra("CONTEXT", "New tour");
    Activity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
    // Moves the main looper's clock six seconds ahead, so the splash screen's delayed steps, its
    // logging and the start of the next screen, have run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    JSONObject event = lastLogged("Notification");
    assertNotNull(event);
    assertEquals("m2", event.getJSONObject("event_properties").getString("messageid"));
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    MainActivity a = main(next).get();
    boolean opened = false;
    // Drains every activity the main screen started and keeps whether any was a VIEW of the deep
    // link, whatever the order they were started in.
    for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
      opened |= Intent.ACTION_VIEW.equals(i.getAction())
          && "https://news.example/tour".equals(String.valueOf(i.getData()));
    }
    assertTrue("deep link not opened", opened);
  }

  /** SVC-3: a playlist function notification opens the music page with the playlist; notzz the feed. */
  @Test
  public void functionNotificationOpensPlaylistOrFeed() {
    ActivityController<MainActivity> c = main(new Intent(app(), MainActivity.class)
        .setAction("mobi.quarador.music.standard.GCMFORNOTIFICATION").putExtra("gcmFunction", "playlist"));
    MainActivity a = c.get();
    // The "playlist" function moves the main screen to the image position and opens the sliding
    // drawer.
    assertEquals(MainActivity.imagePosition, a.getCurrentPosition());
    assertTrue(((MultiDirectionSlidingDrawer) a.findViewById(R.id.slidingdraw)).opened);
    // Sends a second notification to the same running screen through onNewIntent; "notzz" must
    // move it to the notzz position.
    c.newIntent(new Intent(app(), MainActivity.class)
        .setAction("mobi.quarador.music.standard.GCMFORNOTIFICATION").putExtra("gcmFunction", "notzz"));
    idle();
    assertEquals(MainActivity.notzzPosition, a.getCurrentPosition());
  }

  /** SVC-4: a token refresh is logged, stored, and the guest's push channels are synced for it. */
  @Test
  public void tokenRefreshStoredAndChannelsSynced() throws Exception {
    String token = FirebaseInstanceId.getInstance().getToken();
    // Starts the service once, with flags 0 and start id 1, so its token-refresh handling runs for
    // the current token.
    Robolectric.buildService(MyFirebaseInstanceIDService.class,
        new Intent(app(), MyFirebaseInstanceIDService.class)).create().startCommand(0, 1);
    // The empty default makes the check fail when nothing was stored.
    assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app()).getString("FCM_LAST_TOKEN", ""));
    JSONObject event = lastLogged("SystemPushTokenRefresh");
    assertNotNull(event);
    assertEquals(token, event.getJSONObject("event_properties").getString("new"));
    // Channel sync is asynchronous, so the test waits for the guest's .all channel to appear.
    waitFor(() -> pushChannels(token).contains(PKG + ".all"));
  }

  /** SVC-5: sign-in syncs the member's push channels: stale ones removed, no artist one for a fan. */
  @Test
  public void signInSyncsPushAndLiveChannels() throws Exception {
    String token = FirebaseInstanceId.getInstance().getToken();
    // Plants a stale channel on the device first; the sign-in sync must remove it.
    call("/v1/push/sub-key/" + app().getString(R.string.PubnubSubscribeKey) + "/devices/" + token
        + "?add=" + PKG + ".stale");
    assertTrue(pushChannels(token).contains(".stale"));
    long id = memberId("svc5", 0);
    signIn("svc5");
    // Both conditions are checked in the same poll, because the new member channel and the removal
    // of the stale one may arrive in either order.
    waitFor(() -> pushChannels(token).contains(PKG + ".user." + id) && !pushChannels(token).contains(".stale"));
    // A member created as a fan must not get the artist channel.
    assertFalse(pushChannels(token).contains(PKG + ".artist"));
  }

  /** SVC-5 (live part), SVC-6: the member's inbox channel is subscribed; its profile notice refetches the credit. */
  @Test
  public void liveProfileNoticeRefetchesCredit() throws Exception {
    long id = memberId("svc6", 77);
    signIn("svc6");
    String channel = "a878.inbox." + id;
    // Sign-in fetches the member's credit of 77, created above; waiting for it shows the initial
    // fetch worked before the copy is made stale.
    waitFor(() -> "77".equals(SysApplication.getInstance().creditViewModel.getStars()));
    // The app's copy goes stale; the notice makes it fetch the server's credit again.
    SysApplication.getInstance().creditViewModel.setCredit(0);
    // Publish key and subscribe key joined as the first two segments of the PubNub publish path.
    String keys = app().getString(R.string.PubnubPublishKey) + "/" + app().getString(R.string.PubnubSubscribeKey);
    String message = URLEncoder.encode("{\"message\":{\"type\":\"system:user-profile-notify\"}}", "UTF-8");
    // A one-element array so the lambda can count its own evaluations.
    int[] polls = {0};
    waitFor(() -> {
      // Acts only on evaluations 0, 20, 40 and so on, so the waiting loop neither republishes nor
      // resyncs on every poll.
      if (polls[0]++ % 20 == 0) {
        List<String> live = ChannelSync.getPushChannels();
        if (live == null || !live.contains(channel)) {
          // The stub's long poll may drop a connection an earlier test's client left behind, which
          // ends the live subscription; sync again as the app does at its next start.
          ChannelSync.syncChannels(id);
        } else {
          // Publishes the profile notice to the member's inbox channel; receiving it must make the
          // app refetch the credit and restore 77.
          call("/publish/" + keys + "/0/" + channel + "/0/" + message);
        }
      }
      return "77".equals(SysApplication.getInstance().creditViewModel.getStars());
    });
  }

  /** SVC-7: song and lyric are saved in app storage; a failed lyric deletes the saved song. */
  @Test
  public void downloadSavesSongAndLyricOrCleansUp() throws Exception {
    // Serves the song and the lyric; a missing.lrc path is never served, so the second download's
    // lyric fails.
    http("PUT", "/media/svc7/song.mp3", "\"song bytes\"");
    http("PUT", "/media/svc7/song.lrc", "\"[00:01]la\"");
    Results results = new Results();
    EventBus.getDefault().register(results);
    try {
      ServiceController<DownloadContentService> c = Robolectric.buildService(DownloadContentService.class,
          download("/media/svc7/song.lrc")).create();
      c.startCommand(0, 1);
      // The service reports asynchronously through EventBus, so the test waits for the first
      // result.
      waitFor(() -> results.size() == 1);
      DownloadResultEvent ok = results.got.get(0);
      assertTrue(ok.success);
      assertTrue(new String(Files.readAllBytes(new File(ok.filePath).toPath())).contains("song bytes"));
      assertTrue(new File(ok.lyricFilePath).exists());
      // The song must be saved under the app's private files directory.
      assertTrue(ok.filePath.startsWith(app().getFilesDir().getPath()));

      // Removes the first song, so the second run starts without a file at that path.
      new File(ok.filePath).delete();
      // Reuses the created service with start id 2; only the lyric URL differs from the first run.
      c.withIntent(download("/media/svc7/missing.lrc")).startCommand(0, 2);
      waitFor(() -> results.size() == 2);
      assertFalse(results.got.get(1).success);
      // A failed lyric must leave no song file behind.
      assertFalse("partial song kept", new File(ok.filePath).exists());
    } finally {
      EventBus.getDefault().unregister(results);
    }
  }

  /**
   * Builds a download request for song 7 from the stub server; only the lyric URL changes between
   * calls.
   */
  private static Intent download(String lyric) {
    return new Intent(app(), DownloadContentService.class).setAction("mobi.quarador.music.standard.DOWNLOAD")
        .putExtra("CONTENT_SONG_NAME", "Song").putExtra("CONTENT_SONG_ID", "7")
        .putExtra("CONTENT_SONG_PATH", server.getBaseUrl() + "/media/svc7/song.mp3")
        .putExtra("CONTENT_LYRIC_PATH", server.getBaseUrl() + lyric).putExtra("CONTENT_TYPE", "1");
  }

  /** SVC-8: the first launch copies the watermarks, saves the share text and clears temp stickers. */
  @Test
  public void launchServicePreparesStickerFiles() throws Exception {
    // A leftover temp sticker that the launch service is expected to remove.
    File temp = new File(Environment.getExternalStorageDirectory(), ".interchan/temp_stickers/old.png");
    temp.getParentFile().mkdirs();
    assertTrue(temp.createNewFile());
    Robolectric.buildService(LaunchAppService.class, new Intent(app(), LaunchAppService.class))
        .create().startCommand(0, 1);
    // The service clears this flag once its first-launch work is done; the key is used as it
    // appears in the app.
    waitFor(() -> !SysApplication.getInstance().preferenceHelper.preferences.getBoolean("FirstTimeLunch", true));
    assertTrue(new File(Environment.getExternalStorageDirectory(), ".interchan/watermark/"
        + SysApplication.shortPackageName + "/articon_tag_android.png").exists());
    // Temp-sticker cleanup may finish after the flag is cleared, so it gets its own wait.
    waitFor(() -> !temp.exists());
  }

  /** SVC-9: the sticker service started by the app announces itself and stops when a sibling takes over. */
  @Test
  public void stickerServiceStopsForSibling() {
    SysApplication.getInstance().startPreLaunchService();
    Intent start = null;
    // Drains all started services and keeps the last PreLaunchService start intent, so the service
    // can be run with exactly the intent the app sent.
    for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
      if (i.getComponent() != null && PreLaunchService.class.getName().equals(i.getComponent().getClassName())) {
        start = i;
      }
    }
    assertNotNull(start);
    ServiceController<PreLaunchService> c = Robolectric.buildService(PreLaunchService.class, start).create();
    c.startCommand(0, 1);
    idle();
    boolean announced = false;
    // Looks through all broadcasts sent so far for the stop notice tagged with this app's package.
    for (Intent i : shadowOf(app()).getBroadcastIntents()) {
      announced |= "mobi.quarador.music.standard.STOPSTICKERSERVICE".equals(i.getAction())
          && PKG.equals(i.getStringExtra("packageName"));
    }
    assertTrue(announced);
    // The service's own notice, tagged with its own package, must not stop it.
    assertFalse(shadowOf(c.get()).isStoppedBySelf());
    // The same notice from a sibling package must make the service stop itself.
    app().sendBroadcast(new Intent("mobi.quarador.music.standard.STOPSTICKERSERVICE")
        .putExtra("packageName", OTHER));
    idle();
    assertTrue(shadowOf(c.get()).isStoppedBySelf());
  }

  /** SVC-12, SVC-14: the main screen announces itself, closes for a sibling, and takes headset broadcasts. */
  @Test
  public void mainScreenReceivers() {
    MainActivity a = main(new Intent(app(), MainActivity.class)).get();
    boolean announced = false;
    // The main screen announces itself with a CLOSEACTIVE broadcast whose extra, under the
    // action's own name, holds this package.
    for (Intent i : shadowOf(app()).getBroadcastIntents()) {
      announced |= "mobi.quarador.music.standard.CLOSEACTIVE".equals(i.getAction())
          && PKG.equals(i.getStringExtra("mobi.quarador.music.standard.CLOSEACTIVE"));
    }
    assertTrue(announced);
    assertFalse("closed by its own notice", a.isFinishing());
    BroadcastReceiver headset = null;
    // Keeps the last AudioReceiver among the receivers registered for headset-plug broadcasts;
    // stays null if none is registered.
    for (BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG))) {
      headset = r instanceof AudioReceiver ? r : headset;
    }
    assertNotNull("no headset receiver", headset);
    // A plug-in event, with state 1, must be handled without closing the screen.
    app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    idle();
    assertFalse(a.isFinishing());
    // CLOSEACTIVE from a sibling package must finish the main screen.
    app().sendBroadcast(new Intent("mobi.quarador.music.standard.CLOSEACTIVE")
        .putExtra("mobi.quarador.music.standard.CLOSEACTIVE", OTHER));
    idle();
    assertTrue(a.isFinishing());
  }
}
