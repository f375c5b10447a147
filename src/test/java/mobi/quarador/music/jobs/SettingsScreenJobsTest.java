/*
 * Covers the drawer's screens, the settings switches, the backend test screen and app-link
 * dispatch on Robolectric. Each test starts signed out, with no activity holding the sign-in
 * handler. Helpers find a settings section's fragment by container id, locate a preference row in
 * its list by key and tap it by list position, and pick drawer items and return the activity they
 * start. Results are checked against stored preferences, Amplitude events, the stub server's
 * records via http(), and the intents each screen starts. Some tests wait on asynchronous
 * callbacks, the server, or delivered attribution data before asserting.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import java.util.Collections;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.api.APITest;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.LoginActivity;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.NotzzSinglePageActivity;
import mobi.quarador.music.standard.SettingsActivity;
import mobi.quarador.music.standard.WebViewActivityNew;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.CountEvent;
import mobi.quarador.music.standard.util.deeplink.DeepLinkUtil;
import mobi.quarador.music.standard.util.reminder.SplashActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import quarador.android.a878.R;

/** Jobs SET-1..7, SET-13..16: the drawer's screens, settings, test calls and app links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsScreenJobsTest extends JobsBase {

  @Before
  public void setUp() {
    AppStart.noPlayServices();
    // Logs out through ApiCenter, so no member from an earlier test is still signed in.
    ApiCenter.getInstance().getMembershipLogout(null);
    // A new process: no main screen has taken the sign-in chooser yet.
    ApiCenter.getInstance().getLoginHandler().activity = null;
  }

  /**
   * Runs every task already queued on the main looper without moving its clock; used after taps so
   * their posted work is done.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Intent intent(Class<?> type) {
    return new Intent(RuntimeEnvironment.getApplication(), type);
  }

  private static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  private static PreferenceFragment section(Activity settings, int id) {
    // Idles first, so pending fragment transactions have committed before the fragment is looked
    // up.
    idle();
    return (PreferenceFragment) settings.getFragmentManager().findFragmentById(id);
  }

  /** The preference row with the key in a settings section's list, or null. */
  private static Preference row(PreferenceFragment fragment, String key) {
    // Preference rows are read from the fragment's list adapter, so only rows the section
    // currently shows are found; a hidden preference yields null.
    ListView list = fragment.getView().findViewById(android.R.id.list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
        return (Preference) item;
      }
    }
    return null;
  }

  /** Taps the preference row with the key. */
  private static void tap(PreferenceFragment fragment, String key) {
    ListView list = fragment.getView().findViewById(android.R.id.list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Matches by identity against the row found for the key and clicks that list position, the
      // way a touch would.
      if (list.getAdapter().getItem(i) == row(fragment, key)) {
        list.performItemClick(null, i, i);
        idle();
        return;
      }
    }
    // Thrown when the key has no visible row, so a missing preference fails the test loudly.
    throw new AssertionError("no preference " + key);
  }

  private static Intent pick(Activity main, int item) {
    // Clears earlier starts, so the intent returned is the one this drawer item caused, or null if
    // it started nothing.
    shadowOf(main).clearNextStartedActivities();
    NavigationView drawer = main.findViewById(R.id.nvView);
    drawer.getMenu().performIdentifierAction(item, 0);
    idle();
    return shadowOf(main).getNextStartedActivity();
  }

  /** SET-1, SET-6, SET-7, SET-13: the drawer opens Settings, Help and Feedback; the server item stays hidden. */
  @Test
  public void drawerOpensSettingsHelpAndFeedback() {
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    NavigationView drawer = main.findViewById(R.id.nvView);
    // The server chooser's drawer item must stay hidden in this build.
    assertFalse(drawer.getMenu().findItem(R.id.nav_server_hint).isVisible());

    assertEquals(SettingsActivity.class.getName(),
        pick(main, R.id.nav_settings).getComponent().getClassName());
    Intent help = pick(main, R.id.nav_www);
    assertEquals(WebViewActivityNew.class.getName(), help.getComponent().getClassName());
    assertEquals(main.getString(R.string.FaqLink), help.getStringExtra("url"));

    Intent feedback = pick(main, R.id.nav_feedback);
    Activity contact = Robolectric.buildActivity(
        com.uservoice.uservoicesdk.activity.ContactActivity.class, feedback).setup().get();
    String screen = texts(contact.getWindow().getDecorView());
    assertTrue(screen, screen.contains("Contact us"));
    // The contact screen must show the app id and the member code.
    assertTrue(screen, screen.contains("deviceUdid: " + SysApplication.getInstance().getAppId()));
    assertTrue(screen, screen.contains("memberCode: "
        + mobi.quarador.music.standard.util.HelperUtil.getInstance().getUserAccount()));
  }

  /** SET-1: settings show the three sections; a logged-out avatar tap opens sign-in. */
  @Test
  public void settingsSectionsAndSignIn() {
    SettingsActivity settings =
        Robolectric.buildActivity(SettingsActivity.class, intent(SettingsActivity.class)).setup().get();
    assertEquals(settings.getString(R.string.menu_login),
        row(section(settings, R.id.llAccount), settings.getString(R.string.LogInOutKey)).getTitle().toString());
    assertTrue(row(section(settings, R.id.llAutoPlay), settings.getString(R.string.AutoplayVideoKey)) != null);
    assertTrue(row(section(settings, R.id.llNotify), settings.getString(R.string.GenericSettingsKey)) != null);

    settings.findViewById(R.id.ivAvatar).performClick();
    Intent login = shadowOf(settings).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    // The -1 default makes a missing entry type fail instead of matching.
    assertEquals(ApiCenter.EntryType.TYPE_MENU_LOGIN.ordinal(), login.getIntExtra("EXTRA_ENTRY_TYPE", -1));
  }

  /** SET-2: "show hidden posts" clears the hidden list on the server and here. */
  @Test
  public void hiddenPostsShownAgain() throws Exception {
    signIn("set2");
    long postId = fanPost("hidden one");
    String token = ApiCenter.getInstance().getMembershipLogin().getAccessToken();
    // A one-element array so the callback can report success to the waiting test.
    boolean[] hidden = {false};
    ApiCenter.getInstance().hidePost(postId, new mobi.quarador.music.api.IgnoreErrorCallback() {
      @Override
      public void onSuccess(Object o) {
        hidden[0] = true;
      }
    });
    waitFor(() -> hidden[0]);
    // Records the hidden post locally as well, so the test can watch the local list empty.
    SysApplication.getInstance().addFanFeedHideId(postId);
    // Confirms the server holds the hidden post before the switch is used, so the later "[]" shows
    // a change.
    assertTrue(http("GET", "/fanfeed_x/v1/forums/a878/hiddenPosts", null, token).toString()
        .contains(String.valueOf(postId)));

    SettingsActivity settings =
        Robolectric.buildActivity(SettingsActivity.class, intent(SettingsActivity.class)).setup().get();
    tap(section(settings, R.id.llAccount), settings.getString(R.string.ShowHiddenPostsKey));
    // The action asks for confirmation; the positive button clears the hidden posts.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> SysApplication.getInstance().getFanFeedHideIds().isEmpty());
    assertEquals("[]", http("GET", "/fanfeed_x/v1/forums/a878/hiddenPosts", null, token).toString());
  }

  /** SET-3, SET-4, SET-5: the switches save their prefs and tracking; music autoplay hides when notifications are allowed. */
  @Test
  public void switchesSaved() throws Exception {
    SettingsActivity settings =
        Robolectric.buildActivity(SettingsActivity.class, intent(SettingsActivity.class)).setup().get();
    PreferenceFragment autoplay = section(settings, R.id.llAutoPlay);
    // Reads the current value before the tap; each tap must flip it.
    boolean music = SysApplication.switchMusicPlayOnStart;
    tap(autoplay, settings.getString(R.string.AutoplayMusicKey));
    // The old value is the default, so a preference that was never saved fails the check; for
    // example, with music on, a saved false passes and a missing key would return true and fail.
    assertEquals(!music, prefs().getBoolean("switch_music_play_on_start_2", music));
    assertEquals(!music, com.evtelin.UserProfile.getInstance().musicAuto);
    org.json.JSONObject event = lastEvent("SettingAutoMusicTap");
    // The event names the state after the tap: a switch that was on is logged as "off".
    assertEquals(music ? "off" : "on", event.getJSONObject("event_properties").getString("tostate"));

    boolean video = SysApplication.switchVideoPlayOnStart;
    tap(autoplay, settings.getString(R.string.AutoplayVideoKey));
    assertEquals(!video, prefs().getBoolean("switch_video_play_on_start", video));
    assertEquals(!video, com.evtelin.UserProfile.getInstance().videoAuto);

    tap(section(settings, R.id.llNotify), settings.getString(R.string.GenericSettingsKey));
    // The true default makes a missing preference fail; only a saved false passes.
    assertFalse(prefs().getBoolean("switch_all_notification", true));
    assertFalse(com.evtelin.UserProfile.getInstance().notification);

    // With notifications allowed, a new settings screen must leave the music autoplay row out of
    // its section.
    SysApplication.getInstance().notificationAllowed = true;
    SettingsActivity again =
        Robolectric.buildActivity(SettingsActivity.class, intent(SettingsActivity.class)).setup().get();
    // Uses the first screen's strings only to get the key, which is the same in both screens.
    assertNull(row(section(again, R.id.llAutoPlay), settings.getString(R.string.AutoplayMusicKey)));
  }

  /**
   * Like the newest-first search in ServiceJobsTest, but fails the test instead of returning null
   * when no such event was logged.
   */
  private static org.json.JSONObject lastEvent(String type) throws Exception {
    java.util.List<org.json.JSONObject> events =
        com.amplitude.api.Amplitude.getInstance().getLoggedEvents();
    for (int i = events.size() - 1; i >= 0; i--) {
      if (type.equals(events.get(i).getString("event_type"))) {
        return events.get(i);
      }
    }
    throw new AssertionError("no event " + type);
  }

  /** SET-6: FAQ page titled Help; own/Google/Facebook links stay, others open outside; Back walks history. */
  @Test
  public void helpPageKeepsOwnLinks() {
    Context context = RuntimeEnvironment.getApplication();
    WebViewActivityNew help = Robolectric.buildActivity(WebViewActivityNew.class,
        intent(WebViewActivityNew.class).putExtra("url", context.getString(R.string.FaqLink))).setup().get();
    // A FAQ page is titled with the Help menu label.
    assertTrue(shows(help.findViewById(R.id.backpress_pagename), help.getString(R.string.MenuHelp)));
    WebView web = help.findViewById(R.id.webView);
    assertEquals(context.getString(R.string.FaqLink), shadowOf(web).getLastLoadedUrl());

    android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
    // A Facebook link must load in the same web view and start no other activity.
    client.shouldOverrideUrlLoading(web, "https://m.facebook.com/artist");
    assertEquals("https://m.facebook.com/artist", shadowOf(web).getLastLoadedUrl());
    assertNull(shadowOf(help).getNextStartedActivity());
    // A link to another site must leave the web view and open outside in a new activity.
    client.shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
    Intent outside = shadowOf(help).getNextStartedActivity();
    assertEquals("https://elsewhere.example/page", outside.getDataString());
    // Masks out the one flag, so the outside page is checked to keep no history whatever other
    // flags are set.
    assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, outside.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);

    // Two entries of history give the web view a page to go back to.
    shadowOf(web).pushEntryToHistory(context.getString(R.string.FaqLink));
    shadowOf(web).pushEntryToHistory("https://m.facebook.com/artist");
    // With history present, Back must step back in the web view once, not close the screen.
    help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(1, shadowOf(web).getGoBackInvocations());
    assertFalse(help.isFinishing());
  }

  /** SET-6: a page of an unknown site opens with an empty title and loads the page. */
  @Test
  public void otherSitePageOpensUntitled() {
    WebViewActivityNew page = Robolectric.buildActivity(WebViewActivityNew.class,
        intent(WebViewActivityNew.class).putExtra("url", "https://elsewhere.example/page")).setup().get();
    // An unknown site's page gets an empty title, not the Help label.
    assertEquals("", ((android.widget.TextView) page.findViewById(R.id.backpress_pagename)).getText().toString());
    assertEquals("https://elsewhere.example/page",
        shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
  }

  /** SET-14: the test screen's calls reach the backend and show their timings. */
  @Test
  public void backendTestCalls() throws Exception {
    signIn("set14");
    // The service ticket authorizes the preference reads that check the test screen's calls.
    String ticket = ApiCenter.getInstance().getMembershipLogin().getServiceTicket();
    APITest test = Robolectric.buildActivity(APITest.class, intent(APITest.class)).setup().get();
    android.view.View root = test.getWindow().getDecorView();
    button(root, "Get posts").performClick();
    // The result text must hold the call's label followed by a timing with two decimals, for
    // example "[Get posts][0.42 s"; (?s) lets ".*" span the lines of the screen's collected texts.
    waitFor(() -> texts(root).matches("(?s).*\\[Get posts\\]\\[\\d+\\.\\d\\d s.*"));
    assertFalse(texts(root).contains("No data"));

    button(root, "Set Preferences").performClick();
    // Set Preferences must store a 1 on the server, and Clear Preferences a 0.
    waitFor(() -> preference(ticket).contains("1"));
    button(root, "Clear Preferences").performClick();
    waitFor(() -> preference(ticket).contains("0"));
  }

  /**
   * Returns "" on any failed read, so a wait keeps polling instead of failing at once.
   */
  private static String preference(String ticket) {
    try {
      return http("GET", "/membership/v1/memberAppProfiles/a878/me/preferences", null, ticket).toString();
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Depth-first search of the view tree; returns the first Button with exactly this text, or null.
   */
  private static android.widget.Button button(android.view.View view, String text) {
    // contentEquals compares the button's CharSequence text without turning it into a String.
    if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText())) {
      return (android.widget.Button) view;
    }
    if (view instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
        android.widget.Button found = button(((android.view.ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Counts the page switches that app links ask the main screen for. */
  public static final class Pages {
    /**
     * Each CountEvent's count is the main-page position asked for.
     */
    final java.util.List<Integer> asked = new java.util.ArrayList<>();

    @Subscribe
    public void on(CountEvent event) {
      asked.add(event.count);
    }
  }

  /** SET-15: app links open a post, switch the main page, or go to the browser. */
  @Test
  public void appLinksDispatched() throws Exception {
    signIn("set15");
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    String app = "esc://" + SysApplication.shortPackageName;
    // A feed link with an id must start the single-post screen with postId 42; the 0 default
    // catches a missing id.
    DeepLinkUtil.dispatchPageWithSource(host, DeepLinkUtil.parseLink(app + "/feed/42"), null);
    Intent post = shadowOf(host).getNextStartedActivity();
    assertEquals(NotzzSinglePageActivity.class.getName(), post.getComponent().getClassName());
    assertEquals(42L, post.getLongExtra("postId", 0));

    Pages pages = new Pages();
    EventBus.getDefault().register(pages);
    DeepLinkUtil.dispatchPageWithSource(host, DeepLinkUtil.parseLink(app + "/fanfeed"), null);
    // Unregisters before the check, so only events from the fanfeed link are counted.
    EventBus.getDefault().unregister(pages);
    // Exactly one switch, to the social position, must be asked for.
    assertEquals(Collections.singletonList(MainActivity.socialPosition), pages.asked);

    // A web link that is not the app's own must go to the browser unchanged, query included.
    DeepLinkUtil.dispatchPageWithSource(host, DeepLinkUtil.parseLink("https://example.org/a?b=c"), null);
    Intent browser = shadowOf(host).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("https://example.org/a?b=c", browser.getDataString());
  }

  /** SET-16: an install link from AppsFlyer reaches the main screen, which opens the post. */
  @Test
  public void deferredInstallLinkOpensPost() throws Exception {
    SignInJobsTest.signInWithEmail("set16");
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    // Cleared so the wait below reacts only to a screen started by the conversion data.
    shadowOf(main).clearNextStartedActivities();
    // Delivers attribution data whose af_dp holds an app link opening notzz post 42, as if it had
    // arrived after install.
    com.appsflyer.AppsFlyerLib.getInstance().deliverConversionData(Collections.singletonMap("af_dp",
        "esc://" + SysApplication.shortPackageName + "?open=open_notzz&notzzid=42"));
    // Peeks without removing, so the same intent can be taken and checked next.
    waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
    Intent post = shadowOf(main).getNextStartedActivity();
    assertEquals(NotzzSinglePageActivity.class.getName(), post.getComponent().getClassName());
    assertEquals(42L, post.getLongExtra("postId", 0));
  }

  /** SET-16: malformed but plain deep links don't crash the start. */
  @Test
  public void malformedDeepLinksDontCrashStart() throws Exception {
    SignInJobsTest.signInWithEmail("set16m");
    // The app link ends in an empty query after the feed path; the splash screen must still
    // forward to the main screen.
    Intent empty = new Intent(Intent.ACTION_VIEW,
        Uri.parse("esc://" + SysApplication.shortPackageName + "/feed?"));
    Activity splash = Robolectric.buildActivity(SplashActivity.class, empty).setup().get();
    idle();
    assertEquals(MainActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    Intent word = new Intent(Intent.ACTION_VIEW,
        Uri.parse("escapemusicprotocol878://app?open=open_notzz&notzzid=latest"));
    Activity main = Robolectric.buildActivity(MainActivity.class, word).setup().windowFocusChanged(true).get();
    idle();
    assertFalse(main.isFinishing());
  }
}
