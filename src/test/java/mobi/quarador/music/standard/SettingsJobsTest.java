/*
 * Robolectric tests that drive the debug screen, its config dump and the deep-link tester against
 * a local StubServer seeded from a JSON file. The server starts once for the class, and its base
 * URL is placed in system properties before any activity is built. Each test builds screens with
 * start, which runs the lifecycle and then advances the main looper. Rows are found by their TITLE
 * entry and buttons by their text. Screens that a click launches are checked through the shadow's
 * next started intent; they are not run unless a test passes that intent to start.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
import java.time.Duration;
import java.util.Map;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.reminder.SplashActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Debug and deep-link jobs (JOBS.md section 9). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
  /**
   * Shared by both tests. It is started before the first test and stopped after the last one.
   */
  private static StubServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = StubServer.start();
    server.seed(new File("stubs/stubserver/seed.json"));
    // Both properties point at the same stub server and are set before any activity exists.
    System.setProperty("app.server", server.getBaseUrl());
    System.setProperty("elderix.ad.server", server.getBaseUrl());
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  private static void idle() {
    // Advances the paused main looper's clock by 500 ms and runs every task due in that window,
    // delayed posts included.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  private static <T extends Activity> T start(Intent intent, Class<T> type) {
    // setup() runs the lifecycle through resume and makes the window visible, so views and list
    // adapters exist before idle runs pending work.
    T activity = Robolectric.buildActivity(type, intent).setup().get();
    idle();
    return activity;
  }

  /**
   * Turns row's AssertionError into false so that a caller can poll for a row that is still
   * loading.
   */
  private static boolean hasRow(ListView list, String title) {
    try {
      row(list, title);
      return true;
    } catch (AssertionError e) {
      return false;
    }
  }

  /**
   * Linear scan; each adapter item must be a Map, or the cast throws ClassCastException. The first
   * item whose TITLE equals the title wins, so with duplicate titles the lower index is returned.
   */
  private static int row(ListView list, String title) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (title.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("TITLE"))) {
        return i;
      }
    }
    throw new AssertionError("no row " + title);
  }

  /**
   * Depth-first search in child order that returns the first Button whose text matches exactly,
   * case included, or null when none matches.
   */
  private static Button button(View view, String text) {
    if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
      return (Button) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        Button found = button(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** SET-8, SET-9: debug rows copy on long press; "app config" opens the config dump. */
  @Test
  public void set8_set9_debugInformation() throws InterruptedException {
    AppStart.noPlayServices();
    Context context = RuntimeEnvironment.getApplication();
    DebugActivity debug = start(new Intent(context, DebugActivity.class), DebugActivity.class);
    // Opening the debug screen is expected to leave debugOverride set.
    assertTrue(SysApplication.getInstance().debugOverride);
    ListView list = debug.getListView();
    // Rows load asynchronously, so this polls up to 200 times. Each pass sleeps 50 ms of real
    // time, which lets background threads run, and then idles the looper; the wall-clock limit is
    // about 200 × 50 ms = 10 s.
    for (int i = 0; i < 200 && !hasRow(list, "Real-time channels"); i++) {
      Thread.sleep(50);
      idle();
    }
    assertTrue(hasRow(list, "Real-time channels"));
    int packageRow = row(list, "packageName");
    // Calls the listener directly with a null view and id 0, so the handler must work from the
    // position alone.
    list.getOnItemLongClickListener().onItemLongClick(list, null, packageRow, 0);
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    // The clip text is expected as "title - value".
    assertEquals("packageName - " + SysApplication.getInstance().getAppPackageName(),
        clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    // The click only records the intent; getNextStartedActivity takes it from the shadow's queue.
    list.performItemClick(null, row(list, "app config"), 0);
    Intent next = shadowOf(debug).getNextStartedActivity();
    assertEquals(DebugSettingActivity.class.getName(), next.getComponent().getClassName());
    // The captured intent is started on its own so that the config list can be checked.
    DebugSettingActivity config = start(next, DebugSettingActivity.class);
    ListView rows = config.getListView();
    // Only the prefix is checked because the value after it depends on the loaded config.
    rows.getOnItemLongClickListener().onItemLongClick(rows, null, row(rows, "misc - auto_play_music"), 0);
    assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
        .startsWith("misc - auto_play_music - "));

    // The earlier intent has already been taken from the queue, so this reads the one started by
    // the deeplink row.
    list.performItemClick(null, row(list, "deeplink tool"), 0);
    assertEquals(DeepLinkTesterActivity.class.getName(),
        shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
  }

  /** SET-10..12: the tester unlocks with its password, posts a test notification and opens its screens. */
  @Test
  public void set10_set12_deepLinkTester() {
    AppStart.noPlayServices();
    Context context = RuntimeEnvironment.getApplication();
    DeepLinkTesterActivity tester =
        start(new Intent(context, DeepLinkTesterActivity.class), DeepLinkTesterActivity.class);
    View root = tester.getWindow().getDecorView();
    Button unlock = button(root, "Unlock");
    // The password field is found by position: the second child of the first child of the Unlock
    // button's parent. Any layout reordering breaks this lookup.
    EditText password =
        (EditText) ((ViewGroup) ((ViewGroup) unlock.getParent()).getChildAt(0)).getChildAt(1);
    // The field is still empty here, so the first attempt must fail.
    unlock.performClick();
    idle();
    // The toast text is read from the toast's own view through that id.
    assertEquals("Incorrect password", ((android.widget.TextView) ShadowToast.getLatestToast()
        .getView().findViewById(quarador.android.a878.R.id.text)).getText().toString());
    // The main controls are not added until the tester is unlocked.
    assertNull(button(root, "Start phone login"));
    password.setText("8086");
    unlock.performClick();
    idle();
    Button phoneLogin = button(root, "Start phone login");
    assertNotNull(phoneLogin);

    // Sets the post id field, found by position as the second child of the third child, to 42.
    ViewGroup main = (ViewGroup) phoneLogin.getParent();
    ((EditText) ((ViewGroup) main.getChildAt(2)).getChildAt(1)).setText("42");
    // Expected link: the scheme, the short package name, then the feed path ending in the id typed
    // above.
    String link = "esc://" + SysApplication.shortPackageName + "/feed/42/";
    button(root, "Create notification").performClick();
    idle();
    // The test expects the notification under id 1000.
    Notification notification = shadowOf((NotificationManager)
        context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
    // The shadow's saved intent is the one the PendingIntent wraps; the tap is expected to go
    // through the splash screen with the link as an extra.
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals(link, tap.getStringExtra("DEEP_LINK_SCHEME"));

    button(root, "Start deep link").performClick();
    // Logged out: sign-in first (AUTH-1), then the same intent goes on to the post.
    Intent login = shadowOf(tester).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    // Completes sign-in through the stored callback, which should resume the pending deep link.
    SysApplication.getInstance().loginCallback.loginSuccess();
    Intent post = shadowOf(tester).getNextStartedActivity();
    assertEquals(NotzzSinglePageActivity.class.getName(), post.getComponent().getClassName());
    // The default of 0 makes a missing extra fail rather than pass.
    assertEquals(42L, post.getLongExtra("postId", 0));
    assertEquals("deeplink", post.getStringExtra("source"));

    // Reuses the button found before the deep link ran; the tester is expected to keep the same
    // view.
    phoneLogin.performClick();
    assertEquals(PhoneLoginActivity.class.getName(),
        shadowOf(tester).getNextStartedActivity().getComponent().getClassName());
    button(root, "Settings").performClick();
    Intent settings = shadowOf(tester).getNextStartedActivity();
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
    // The data is a package: URI, so its scheme-specific part is the package name alone.
    assertEquals(context.getPackageName(), settings.getData().getSchemeSpecificPart());
  }
}
