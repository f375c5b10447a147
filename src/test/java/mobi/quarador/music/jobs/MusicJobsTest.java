/*
 * Starts MusicService through Robolectric's ServiceController, using explicit action intents built
 * from a shared package prefix. It then inspects the side effects: the services the application
 * was asked to start, a saved preference, and the foreground notification. The same controller is
 * reused, so the second command reaches the service instance that was already created.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.service.LaunchAppService;
import mobi.quarador.music.standard.service.MusicService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

/** Music jobs (JOBS.md section 6), driven through MusicService's intents. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest extends JobsBase {
  /**
   * Short action names are joined to this prefix, so "PLAYSERVICE" becomes
   * "mobi.quarador.music.standard.PLAYSERVICE".
   */
  private static final String PREFIX = "mobi.quarador.music.standard.";

  private static Intent action(String name) {
    return new Intent(RuntimeEnvironment.getApplication(), MusicService.class).setAction(PREFIX + name);
  }

  /** MUS-1: STARTMUSICSERVICE sets the service up; PLAYSERVICE puts it in the foreground. */
  @Test
  public void startMusicService() {
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<MusicService> controller =
        Robolectric.buildService(MusicService.class, action("STARTMUSICSERVICE")).create();
    controller.startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();
    boolean launchApp = false;
    // Drains the application's started-service queue until it returns null. The flag is set if any
    // intent's component class is LaunchAppService; other started services and intents without a
    // component are passed over.
    for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
      launchApp |= started.getComponent() != null
          && LaunchAppService.class.getName().equals(started.getComponent().getClassName());
    }
    assertTrue("LaunchAppService not started", launchApp);
    assertNotNull("no default list chosen",
        SysApplication.getInstance().preferenceHelper.preferences.getString("selected_list", null));

    ShadowService service = shadowOf(controller.get());
    // Checked before PLAYSERVICE so that the later non-null notification is proved to come from
    // that command and not from setup.
    assertNull(service.getLastForegroundNotification());
    controller.withIntent(action("PLAYSERVICE").putExtra("articonStopMusic", true)).startCommand(0, 2);
    assertNotNull("not in the foreground", service.getLastForegroundNotification());
  }
}
