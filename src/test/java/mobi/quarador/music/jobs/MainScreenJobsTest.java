/*
 * Exercises the main screen as the splash opens it: each test builds MainActivity through its
 * first window focus, then drives tabs, intents, events, menus and lifecycle calls and checks what
 * the screen started. Services, activities and Amplitude events are read from queues that the
 * helpers drain, so a test often drains once before acting to discard what startup or sign-in
 * queued. The current controller is kept in a static so that closeMain can tear the screen down
 * after each test. Config fields and SysApplication state are set directly before or during a test
 * to pick a branch.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import com.amplitude.api.Amplitude;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.CountEvent;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.ScreenEvent;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.service.PreLaunchService;
import mobi.quarador.music.standard.util.ForegroundMonitor;
import mobi.quarador.music.standard.util.MultiDirectionSlidingDrawer;
import mobi.quarador.music.standard.util.audio.AudioReceiver;
import mobi.quarador.music.standard.util.deeplink.DeepLinkUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import quarador.android.a878.R;

/** Jobs APP-2, APP-7..19: the main screen, started as the splash starts it, on the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenJobsTest extends JobsBase {

  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /**
   * Holds the screen built by main(); only the last one built in a test is closed by closeMain.
   */
  private static ActivityController<MainActivity> current;

  /** Closes the test's main screen, so its views do not outlive the test. */
  @After
  public void closeMain() {
    // Skipped when the test has already destroyed the screen itself, as
    // stopAndDestroyReportAndRelease does.
    if (current != null && !current.get().isDestroyed()) {
      current.pause().stop().destroy();
    }
    current = null;
  }

  /** MainActivity as SplashActivity.startMainActivity opens it, through its first window focus. */
  private static ActivityController<MainActivity> main(Intent intent) {
    AppStart.noPlayServices();
    // Zeroed so that this screen starts from no visible activities, as on a cold start.
    ForegroundMonitor.instance.visibleCount = 0;
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
        intent != null ? intent : new Intent(app(), MainActivity.class));
    current = c;
    // Setup runs create through resume, then the focus change runs what the screen does on first
    // focus; idle then gives the posted work half a second.
    c.setup().windowFocusChanged(true);
    idle();
    // Set so that waitFor can print this screen if a wait times out.
    lastRoot = c.get().getWindow().getDecorView();
    return c;
  }

  private static List<Intent> startedServices() {
    List<Intent> all = new ArrayList<>();
    // Draining empties the queue, so a second call only sees services started since the first one.
    for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
      all.add(i);
    }
    return all;
  }

  private static boolean started(List<Intent> intents, Class<?> type, String action) {
    for (Intent i : intents) {
      // A null action matches any start of that service class.
      if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())
          && (action == null || action.equals(i.getAction()))) {
        return true;
      }
    }
    return false;
  }

  /** The activities started from the screen, drained. */
  private static List<Intent> opened(MainActivity a) {
    List<Intent> all = new ArrayList<>();
    // Drains the screen's started activities; callers call it once first to discard what startup
    // opened.
    for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
      all.add(i);
    }
    return all;
  }

  private static boolean viewed(List<Intent> intents, String url) {
    for (Intent i : intents) {
      // Matches only VIEW intents whose data, taken as a string, equals the URL exactly.
      if (Intent.ACTION_VIEW.equals(i.getAction()) && url.equals(String.valueOf(i.getData()))) {
        return true;
      }
    }
    return false;
  }

  /** Amplitude events of the type logged from index {@code from} on. */
  private static List<JSONObject> logged(int from, String type) throws Exception {
    // The events list holds every event logged in the process. Callers take mark() first and only
    // look from that index on, which skips events of earlier steps and tests.
    List<JSONObject> events = Amplitude.getInstance().getLoggedEvents();
    List<JSONObject> found = new ArrayList<>();
    for (JSONObject e : events.subList(from, events.size())) {
      if (type.equals(e.getString("event_type"))) {
        found.add(e);
      }
    }
    return found;
  }

  private static int mark() {
    // The current event count, used as the from index for logged.
    return Amplitude.getInstance().getLoggedEvents().size();
  }

  /** Counts the scroll-to-top events posted to the pages. */
  public static final class ScrollWatch {
    /**
     * Volatile, so that a count made on a delivery thread is seen by the test thread.
     */
    volatile int scrollToTop;

    @Subscribe
    public void on(ScreenEvent event) {
      // Only scroll-to-top events are counted; all other screen events pass through.
      if (event.type == EventType.scrollToTop) {
        scrollToTop++;
      }
    }
  }

  private static String path(String url) {
    // Cuts the stub's base URL off a full config URL so that http can address it. The URL must
    // start with that base.
    return url.substring(server.getBaseUrl().length());
  }

  /** APP-2: the general then the per-app config are fetched, merged over the bundled one and cached. */
  @Test
  public void configFetchedMergedAndCached() throws Exception {
    String general = ServerEnvironment.getAppConfigUrl(false);
    String perApp = ServerEnvironment.getAppConfigUrl(true);
    // The general config sets the store URL, the menu flag and go-live, while the per-app config
    // sets only the store URL. The merged result shows that the per-app URL overrides, while keys
    // it leaves out keep their general values.
    http("PUT", path(general), "{\"store\":{\"url\":\"https://store.example/general\","
        + "\"is_enable_menu\":true},\"misc\":{\"goLiveEnable\":1}}");
    http("PUT", path(perApp), "{\"store\":{\"url\":\"https://store.example/a878\"}}");
    List<String> heard = new ArrayList<>();
    // The listener is called when the fetch completes, and heard becoming non-empty ends the wait.
    ConfigManager.getInstance().fetchPrimaryConfig(heard::add);
    waitFor(() -> !heard.isEmpty());
    assertEquals("https://store.example/a878", ConfigManager.config.store.url);
    assertTrue(ConfigManager.config.store.isEnableMenu);
    assertEquals(1, ConfigManager.config.misc.goLiveEnable);
    // The merged config must also have been written to the cached file.
    assertTrue(ConfigManager.getInstance().readConfigFile().contains("https://store.example/a878"));
    // The kept Last-Modified value is keyed by the general URL, and its presence is what the next
    // fetch's If-Modified-Since relies on.
    String stamp = android.preference.PreferenceManager.getDefaultSharedPreferences(app())
        .getString("http_last_modified_" + general, "");
    assertFalse("no Last-Modified kept for If-Modified-Since", stamp.isEmpty());
  }

  /** APP-9: a returning user with storage granted gets through the first focus to the music. */
  @Test
  public void returningUserWithStorageStartsMusic() throws Exception {
    signIn("app9");
    // With storage already granted, the first focus must reach the PLAYSERVICE start.
    shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE");
    main(null);
    assertTrue(started(startedServices(), MusicService.class, "mobi.quarador.music.standard.PLAYSERVICE"));
  }

  /** APP-7, APP-8, APP-9: the main screen shows its tabs, starts its helpers and, on focus, the music. */
  @Test
  public void mainScreenStartsWithTabsHelpersAndMusic() throws Exception {
    signIn("app7");
    // Discards the services sign-in started, so the checks below see only those the screen starts.
    startedServices();
    // An MP4_old.mp4 file in the files directory must be gone once the main screen has started.
    File trimmed = new File(SysApplication.getInstance().getFilesDirPath(), "MP4_old.mp4");
    trimmed.getParentFile().mkdirs();
    assertTrue(trimmed.createNewFile());
    MainActivity a = main(null).get();
    // Each tab label must show as text in the window, and there must be exactly five tabs.
    for (String tab : new String[] {"Camera", "Home", "Music", "Fan Feed", "Activity"}) {
      assertTrue(tab, shows(a.getWindow().getDecorView(), tab));
    }
    assertEquals(5, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());
    // The first page shown is the one at notzzPosition.
    assertEquals(MainActivity.notzzPosition, a.getCurrentPosition());
    assertTrue(MainActivity.getInstance() == a);
    List<Intent> services = startedServices();
    assertTrue(started(services, PreLaunchService.class, null));
    assertTrue(started(services, MusicService.class, "mobi.quarador.music.standard.STARTMUSICSERVICE"));
    assertTrue(started(services, MusicService.class, "mobi.quarador.music.standard.PLAYSERVICE"));
    boolean headset = false;
    // The headset receiver counts as on when any receiver registered for that action is an
    // AudioReceiver.
    for (android.content.BroadcastReceiver r
        : shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG))) {
      headset |= r instanceof AudioReceiver;
    }
    assertTrue("headset receiver not on", headset);
    assertFalse("temp video kept", trimmed.exists());
    // Registration completes in the background, so it is waited for rather than asserted at once.
    waitFor(() -> ApiCenter.getInstance().isRegistered());
  }

  /** APP-10, APP-11: tab taps switch pages and log NavOptionTap; a re-tap scrolls the page to the top. */
  @Test
  public void tabTapsSwitchPagesAndRetapScrollsUp() throws Exception {
    MainActivity a = main(null).get();
    // Discards what startup opened, so the later check sees only what the Activity tab starts.
    opened(a);
    TabLayout tabs = a.findViewById(R.id.tabs);
    ScrollWatch watch = new ScrollWatch();
    EventBus.getDefault().register(watch);
    try {
      int from = mark();
      ((View) tabs.getTabAt(MainActivity.notzzPosition).getCustomView().getParent()).performClick();
      idle();
      assertEquals(1, watch.scrollToTop);
      ((View) tabs.getTabAt(MainActivity.actionPosition).getCustomView().getParent()).performClick();
      idle();
      assertEquals(MainActivity.actionPosition, a.getCurrentPosition());
      assertEquals("Action", MainActivity.currentPageName);
      List<JSONObject> taps = logged(from, "NavOptionTap");
      // One NavOptionTap is logged per tap, two in all, and the second carries the option
      // "activity".
      assertEquals(2, taps.size());
      assertEquals("activity", taps.get(1).getJSONObject("event_properties").getString("option"));
      assertEquals(1, logged(from, "ActivityPV").size());
      // The activity page needs a signed-in member.
      List<Intent> next = opened(a);
      assertFalse(next.isEmpty());
      assertTrue(next.get(0).getComponent().getClassName().endsWith("LoginActivity"));
    } finally {
      EventBus.getDefault().unregister(watch);
    }
  }

  /** APP-12, APP-16: new intents and CountEvent move the pager (-1 opens the playlist); Back walks home. */
  @Test
  public void pagesJumpAndBackWalksHome() {
    ActivityController<MainActivity> c = main(null);
    MainActivity a = c.get();
    MultiDirectionSlidingDrawer playlist = a.findViewById(R.id.slidingdraw);
    // A menuToMain extra holding a position moves the pager to that page.
    c.newIntent(new Intent(app(), MainActivity.class).putExtra("menuToMain", MainActivity.imagePosition));
    idle();
    assertEquals(MainActivity.imagePosition, a.getCurrentPosition());
    EventBus.getDefault().post(new CountEvent(MainActivity.socialPosition));
    idle();
    assertEquals(MainActivity.socialPosition, a.getCurrentPosition());
    // goToMainPage -1 selects the notzz page and also opens the playlist drawer.
    c.newIntent(new Intent(app(), MainActivity.class).putExtra("goToMainPage", -1));
    idle();
    assertEquals(MainActivity.notzzPosition, a.getCurrentPosition());
    assertTrue("playlist not opened", playlist.opened);

    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    // The first Back closes the open playlist and consumes the key without changing the page.
    assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    idle();
    assertFalse("playlist still open", playlist.opened);
    EventBus.getDefault().post(new CountEvent(MainActivity.imagePosition));
    idle();
    // Back from another page returns to the notzz page. Back there again is consumed and does not
    // finish the activity.
    a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    idle();
    assertEquals(MainActivity.notzzPosition, a.getCurrentPosition());
    assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    idle();
    assertEquals(MainActivity.notzzPosition, a.getCurrentPosition());
    assertFalse(a.isFinishing());
    DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
    // The drawer is opened without animation, so it is already open before the listener is added.
    drawer.openDrawer(GravityCompat.START, false);
    List<Integer> states = new ArrayList<>();
    drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
      @Override
      public void onDrawerStateChanged(int state) {
        states.add(state);
      }
    });
    // With the side drawer open, Back must close the drawer.
    a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    idle();
    // The close animation does not run here; the drawer settling shows it is closing.
    assertTrue("side drawer not closing", !drawer.isDrawerOpen(GravityCompat.START)
        || states.contains(DrawerLayout.STATE_SETTLING));
  }

  /** APP-13, APP-14: the header menu opens the drawer with its items; Store (drawer and FAB) opens the store URL. */
  @Test
  public void sideMenuAndStoreOpen() {
    // Config is set before main() so that the screen builds its menu and store button with store
    // and subscription enabled.
    ConfigManager.config.store.url = "https://store.example/a878";
    ConfigManager.config.store.isEnableMenu = true;
    ConfigManager.config.subscription.enable = true;
    MainActivity a = main(null).get();
    opened(a);
    DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
    List<Integer> states = new ArrayList<>();
    drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
      @Override
      public void onDrawerStateChanged(int state) {
        states.add(state);
      }
    });
    // The header's back-press image button is what opens the side drawer.
    a.findViewById(R.id.backpress_image_btn).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // A closed drawer only moves (settles) when it is being opened.
    assertTrue("drawer not opening", drawer.isDrawerOpen(GravityCompat.START)
        || states.contains(DrawerLayout.STATE_SETTLING));
    Menu menu = ((NavigationView) a.findViewById(R.id.nvView)).getMenu();
    // Every listed drawer item must be visible; each item's title is the failure message, naming
    // the one that is not.
    for (int id : new int[] {R.id.nav_hearts, R.id.nav_superfan, R.id.nav_settings, R.id.nav_feedback,
        R.id.nav_fanboard, R.id.nav_www, R.id.nav_store}) {
      assertTrue(String.valueOf(menu.findItem(id).getTitle()), menu.findItem(id).isVisible());
    }
    // Store in the drawer must open the configured store URL with a VIEW intent.
    menu.performIdentifierAction(R.id.nav_store, 0);
    idle();
    assertTrue(viewed(opened(a), "https://store.example/a878"));
    menu.performIdentifierAction(R.id.nav_settings, 0);
    idle();
    List<Intent> next = opened(a);
    assertTrue(next.get(0).getComponent().getClassName().endsWith("SettingsActivity"));
    // The store FAB must open the same URL.
    a.findViewById(R.id.fabStore).performClick();
    assertTrue(viewed(opened(a), "https://store.example/a878"));
  }

  /** APP-15: an artist's live FAB asks to install the go-live app, then opens it with a golive link. */
  @Test
  public void artistLiveFabOpensGoLive() throws Exception {
    // The member is made as an artist before signIn posts the same token again. The wait below
    // confirms the app reads this member as an artist.
    http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"app15\","
        + "\"displayName\":\"Star\",\"artist\":true}");
    signIn("app15");
    waitFor(() -> SysApplication.getInstance().isArtist());
    // Go-live is enabled so the live FAB is shown.
    ConfigManager.config.misc.goLiveEnable = 1;
    MainActivity a = main(null).get();
    opened(a);
    View live = a.findViewById(R.id.fab_live);
    assertEquals(View.VISIBLE, live.getVisibility());
    live.performClick();
    idle();
    // Without the go-live package installed, the tap shows a dialog offering to install it.
    android.app.Dialog install = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    assertTrue(install.isShowing());
    assertTrue(shows(install.getWindow().getDecorView(), a.getString(R.string.golive_install_button)));
    install.dismiss();
    android.content.pm.PackageInfo golive = new android.content.pm.PackageInfo();
    golive.packageName = "com.esc.android.golive";
    // Once the package is present, the same tap starts exactly one activity: a golive link
    // carrying an aID parameter.
    shadowOf(app().getPackageManager()).installPackage(golive);
    live.performClick();
    idle();
    List<Intent> next = opened(a);
    assertEquals(1, next.size());
    assertTrue(String.valueOf(next.get(0).getData()).startsWith("golive://app/?aID="));
  }

  /** APP-17: on resume a pending deep link opens once and paused music is resumed. */
  @Test
  public void resumeOpensPendingDeepLinkAndMusic() {
    ActivityController<MainActivity> c = main(null);
    opened(c.get());
    // The screen is paused first, so the resume below is the one that meets the pending link and
    // the stopped music.
    c.pause();
    startedServices();
    // A pending link parsed into the application state, the splash marked shown, music marked not
    // playing and a music volume of 5 set up the resume.
    SysApplication.getInstance().appStateHelper = DeepLinkUtil.parseLink("https://news.example/tour");
    SysApplication.getInstance().splashShown = true;
    SysApplication.getInstance().playMusicViewModel.setPlaying(false);
    ((android.media.AudioManager) c.get().getSystemService(android.content.Context.AUDIO_SERVICE))
        .setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0);
    c.resume();
    idle();
    assertTrue(viewed(opened(c.get()), "https://news.example/tour"));
    // Opening the link clears it, so the second resume below opens nothing.
    assertNull(SysApplication.getInstance().appStateHelper);
    List<Intent> services = startedServices();
    assertTrue(services + " splashShown=" + SysApplication.getInstance().splashShown,
        started(services, MusicService.class, "mobi.quarador.music.standard.CHANGE_PLAY"));
    c.pause();
    c.resume();
    idle();
    assertFalse(viewed(opened(c.get()), "https://news.example/tour"));
  }

  /** APP-18, APP-19: stop reports the background, destroy logs AppEnd and stops the music service. */
  @Test
  public void stopAndDestroyReportAndRelease() throws Exception {
    signIn("app19");
    int from = mark();
    ActivityController<MainActivity> c = main(null);
    // Starting the screen logs one AppInForeground event and sets ListeningStatus to match.
    assertEquals(1, logged(from, "AppInForeground").size());
    assertEquals("AppInForeground", Amplitude.getInstance().getUserProperties().get("ListeningStatus"));
    c.pause().stop();
    assertEquals(1, logged(from, "AppInBackground").size());
    assertEquals("AppInBackground", Amplitude.getInstance().getUserProperties().get("ListeningStatus"));
    // Drains earlier stopped-service records, so the next one read comes from destroy.
    while (shadowOf(app()).getNextStoppedService() != null) { }
    c.destroy();
    assertEquals(1, logged(from, "AppEnd").size());
    // Destroying the screen must stop MusicService and clear the static instance.
    Intent stopped = shadowOf(app()).getNextStoppedService();
    assertNotNull(stopped);
    assertEquals(MusicService.class.getName(), stopped.getComponent().getClassName());
    assertNull(MainActivity.getInstance());
  }
}
