/*
 * Starts the splash screen the way the launcher would and checks where the start leads under
 * different version-check configs. launchSplash prepares the host as AppStart does, minus the
 * storage stats. It asserts the launcher intent names SplashActivity and builds that activity from
 * the intent. Tests then run the main looper, for six seconds where timed steps must pass, and
 * read the next started activity or the latest dialog. The version tests edit ConfigManager.config
 * before launching.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import java.time.Duration;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.util.reminder.SplashActivity;
import mobi.quarador.music.standard.video.EMVideoManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import quarador.android.a878.R;

/** Jobs APP-*: the app's start, through its launcher intent, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppJobsTest extends JobsBase {
  private static Activity launchSplash() {
    AppStart.noPlayServices();
    AppStart.introClip();
    Context context = RuntimeEnvironment.getApplication();
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // Guards that the manifest still maps the launcher intent to SplashActivity before that class
    // is built directly.
    assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
  }

  /** APP-1, APP-3: the launcher opens the splash, which goes on to the main screen. */
  @Test
  public void launcherStartsSplashThenMainScreen() {
    Activity splash = launchSplash();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertNotNull(next);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
  }

  /** APP-6: a logged-out start plays the intro; mute toggles it, Skip opens the main screen once. */
  @Test
  public void introMutesAndSkips() throws Exception {
    Activity splash = launchSplash();
    // Runs only what is due now without moving the clock, so the splash's timed steps have not run
    // yet.
    shadowOf(Looper.getMainLooper()).idle();
    View mute = splash.findViewById(R.id.ivMute);
    assertEquals(View.VISIBLE, mute.getVisibility());
    // The click is compared with the state before it rather than a fixed value, so the test holds
    // whichever mute state the intro starts in.
    boolean muted = EMVideoManager.getInstance().muted;
    mute.performClick();
    assertNotEquals(muted, EMVideoManager.getInstance().muted);
    splash.findViewById(R.id.tvSkip).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    assertEquals(MainActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    // getNextStartedActivity removes what it returns, so a null on the second read shows the main
    // screen was started only once.
    assertNull(shadowOf(splash).getNextStartedActivity());
  }

  /** APP-4: a config must-version above the app's blocks it with an Update-only dialog. */
  @Test
  public void mandatoryUpdateBlocksStart() {
    // A must-version higher than the app's forces the blocking path.
    ConfigManager.config.checkVersion.android.must = "9.9999.9999";
    Activity splash = launchSplash();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertNotNull(dialog);
    // The negative (Later) button is hidden, so only Update is offered.
    assertNotEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    // Back must not dismiss the dialog: it stays showing and no activity is started.
    dialog.onBackPressed();
    assertTrue(dialog.isShowing());
    assertNull(shadowOf(splash).getNextStartedActivity());
    AlarmManager alarms = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
    // must_max_period 3 in the bundled config: reminders at 1, 2 and 3 days.
    assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
    // Update starts a VIEW intent and finishes the splash, so the app can't be used past the
    // dialog.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent store = shadowOf(splash).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertTrue(splash.isFinishing());
  }

  /** APP-3, APP-4: a config without numeric versions skips the check and opens the main screen. */
  @Test
  public void unreadableVersionConfigStillStarts() {
    // With no must-version and a non-numeric newest, the start must neither throw nor show a
    // dialog.
    ConfigManager.config.checkVersion.android.must = null;
    ConfigManager.config.checkVersion.android.newest = "latest";
    Activity splash = launchSplash();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertNotNull(next);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
  }

  /** APP-5: a newer optional version offers Later, which goes on with the start. */
  @Test
  public void optionalUpdateLaterContinues() {
    ConfigManager.config.checkVersion.android.newest = "9.9999.9999";
    Activity splash = launchSplash();
    // The dialog is already up without moving the clock, and nothing has started before the user
    // answers it.
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertNotNull(dialog);
    assertNull(shadowOf(splash).getNextStartedActivity());
    // The negative (Later) button closes the dialog, and the start goes on to the main screen
    // after the usual wait.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertNotNull(next);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
  }
}
