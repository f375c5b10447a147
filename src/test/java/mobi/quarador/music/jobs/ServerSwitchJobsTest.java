/*
 * Drives the server-environment switch end to end on a Robolectric main screen. The stub server is
 * seeded once per class with the app config. The test then registers a push channel, stores a
 * preference and waits for the config cache, so that each of these can later be seen to vanish.
 * The drawer's private chooser is opened by reflection and its second row is clicked while a
 * NoExit security manager turns System.exit into a recorded status. The test polls that status,
 * restores the default manager, and checks the saved environment, the cleared state and the exit
 * code.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.ListView;
import com.google.firebase.iid.FirebaseInstanceId;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.DrawerBaseActivity;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.server.ServerEnvironment;
import mobi.quarador.music.standard.util.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import quarador.android.a878.R;

/** Job SET-13: switching the server environment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerSwitchJobsTest extends JobsBase {

  /** Takes the place of the process's end: System.exit only records its status. */
  private static final class NoExit extends SecurityManager {
    /**
     * Volatile because the exit may be requested off the test thread while waitFor reads the
     * field; null means no exit has been asked for yet.
     */
    volatile Integer status;

    /**
     * Both checkPermission overrides allow everything, so this manager blocks nothing but exit,
     * and the later System.setSecurityManager(null) is still permitted.
     */
    @Override public void checkPermission(Permission permission) {
    }

    @Override public void checkPermission(Permission permission, Object context) {
    }

    @Override public void checkExit(int code) {
      // The code is recorded before the throw, so the test can read it after the SecurityException
      // stops System.exit from ending the JVM.
      status = code;
      throw new SecurityException("exit " + code);
    }
  }

  /** The general config on the stub server, so the app's start fetches and caches it. */
  @BeforeClass
  public static void serveConfig() throws Exception {
    http("PUT", "/prod/app_config.json", new String(
        Files.readAllBytes(Paths.get("src/main/assets/app_config.json")), StandardCharsets.UTF_8));
  }

  /**
   * SET-13: a new environment picked in the drawer's chooser is saved; ApiCenter is reloaded;
   * config and prefs are cleared, the device's push channels removed, and the app exits. The
   * drawer item is hidden in this build, so the chooser is opened as its click does, with the
   * environment name that the debug build sets.
   */
  @Test
  public void chosenEnvironmentSavedThenResetAndExit() throws Exception {
    AppStart.noPlayServices();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    String devices = "/v1/push/sub-key/" + main.getString(R.string.PubnubSubscribeKey)
        + "/devices/" + FirebaseInstanceId.getInstance().getToken();
    // Subscribes the device to a878.all, so the later "[]" proves the switch removed the channel.
    call(devices + "?add=a878.all");
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
    prefs.edit().putBoolean("switch_all_notification", false).commit();
    waitFor(() -> ConfigManager.getInstance().isCacheExists());
    // Sets the current name that the chooser works from; with "Production" current, row 1 is
    // expected to save "Staging".
    ServerEnvironment.environmentName = "Production";
    Method chooser = DrawerBaseActivity.class.getDeclaredMethod("showEnvChooser", MenuItem.class);
    chooser.setAccessible(true);
    chooser.invoke(main, (MenuItem) null);
    ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    NoExit exit = new NoExit();
    System.setSecurityManager(exit);
    try {
      // Position 1 is the chooser's second row; the click starts the switch, which ends in
      // System.exit.
      choices.performItemClick(null, 1, 1);
      waitFor(() -> exit.status != null);
    } finally {
      // Runs even when the wait fails, so no later test keeps a manager that swallows exits.
      System.setSecurityManager(null);
    }
    assertEquals("Staging", FileUtils.readString("DebugEnv"));
    assertFalse(prefs.contains("switch_all_notification"));
    assertFalse(ConfigManager.getInstance().isCacheExists());
    assertEquals("[]", call(devices));
    assertTrue(main.isFinishing());
    assertEquals(0, (int) exit.status);
  }
}
