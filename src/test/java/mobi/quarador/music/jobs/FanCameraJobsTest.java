/*
 * Tests the main screen's fan camera page. It covers the FAB moving the pager, the cool-down when
 * a post was just made, the refused storage permission, and the camera opening on entering the
 * page and closing on leaving it. hub() builds a signed-in fan's main screen and walks the pager
 * to the hub page. pager() and camera() read the ViewPager and the CameraView's private camera
 * field. Each test first re-enables ButterKnife's static click debouncer, and permissions are
 * granted only after the main screen is up.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.flurgle.camerakit.CameraView;
import java.lang.reflect.Field;
import java.time.Duration;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.standard.util.sticker.StickerManager;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import butterknife.internal.DebouncingOnClickListener;
import quarador.android.a878.R;

/**
 * Fan camera jobs FAN-16..18 on the main screen. The camera is the CameraKit stand-in over
 * Robolectric's Camera, so these check the app's own steps up to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FanCameraJobsTest extends JobsBase {

  /** ButterKnife's debouncer is static; an earlier test's dropped re-enable post would swallow clicks. */
  @Before
  public void clicksEnabled() {
    // Forces the static flag back to true before every test so the first click in this test is
    // never dropped.
    ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
  }

  /** FAN-16: the fan-feed button on the hub moves the pager to the camera page and locks the drawer. */
  @Test
  public void fanButtonOpensCameraPage() throws Exception {
    signIn("cam16", 0);
    MainActivity main = hub();
    main.findViewById(R.id.feed_fab).performClick();
    idle();
    // The FAB must move the pager from the hub to the fan-feed position.
    assertEquals(MainActivity.fanFeedPosition, pager(main).getCurrentItem());
    DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
    assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
  }

  /** FAN-16: posting again too soon shows the cool-down dialog and stays on the hub. */
  @Test
  public void fanButtonTooSoonShowsCoolDown() throws Exception {
    signIn("cam16b", 0);
    // A post just made, stored as the uploader stores it.
    StickerManager.getInstance().editor
        .putString("FANFEED_UPLOAD", "[" + System.currentTimeMillis() + "]").commit();
    MainActivity main = hub();
    main.findViewById(R.id.feed_fab).performClick();
    idle();
    // The pager must stay on the hub position while the cool-down dialog shows.
    assertEquals(MainActivity.socialPosition, pager(main).getCurrentItem());
    assertTrue(shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
        main.getString(R.string.cool_down_wording_post)));
  }

  /** FAN-17: storage is asked first; refused, the page offers a link to the app settings. */
  @Test
  public void refusedStorageOffersSettings() throws Exception {
    signIn("cam17", 0);
    MainActivity main = hub();
    // No permissions are held here, so entering the page requests storage, with request code 501
    // as the next line asserts.
    pager(main).setCurrentItem(MainActivity.fanFeedPosition, false);
    idle();
    assertEquals(501, shadowOf(main).getLastRequestedPermission().requestCode);
    // Robolectric shows no permission dialog, so the test delivers the answer itself, with both
    // storage permissions denied.
    main.onRequestPermissionsResult(501,
        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
        new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    idle();
    assertEquals(main.getString(R.string.CToolPermissionHint),
        ((TextView) main.findViewById(R.id.tvDes)).getText().toString());
    View settings = main.findViewById(R.id.tvSettings);
    assertEquals(View.VISIBLE, settings.getVisibility());
    // Empties the queue of started activities so the settings link's intent is the next one read.
    while (shadowOf(main).getNextStartedActivity() != null) {
      // Drops what the main screen started before.
    }
    settings.performClick();
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
  }

  /** FAN-17, FAN-18: with every permission the camera starts on the page, with the teaching toast, and stops off it. */
  @Test
  public void cameraStartsOnPageAndStopsOffIt() throws Exception {
    // Registers camera id 0 as front-facing and id 1 as back-facing; the page is then expected to
    // open id 1, the back camera.
    Camera.CameraInfo front = new Camera.CameraInfo();
    front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, front);
    ShadowCamera.addCameraInfo(1, back);
    signIn("cam18", 0);
    MainActivity main = hub();
    // Granted once the main screen is up: storage held at its first focus makes the process-wide
    // playlist compose a second time, which fails (music area).
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    pager(main).setCurrentItem(MainActivity.fanFeedPosition, false);
    // The camera opens off the main thread, so the test polls until the view holds a camera.
    waitFor(() -> camera(main) != null);
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    assertTrue(shadowOf(camera(main)).isPreviewing());
    assertEquals(main.getString(R.string.CToolCameraButtonTeachingToast), toast());
    // The page's own start runs on a thread of its own; it ends before the page is left.
    idle();
    // Waits up to 5000 ms for each StartCameraThread to end, so leaving the page cannot overlap a
    // start still in progress.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getClass().getSimpleName().equals("StartCameraThread")) {
        thread.join(5000);
      }
    }
    pager(main).setCurrentItem(MainActivity.socialPosition, false);
    // Closing happens on a delayed main-looper post; advancing 1100 ms runs it, after which the
    // camera field must be null.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    assertNull(camera(main));
  }

  /** The main screen of a signed-in fan, moved to the hub page. */
  private static MainActivity hub() {
    AppStart.noPlayServices();
    MainActivity main = Robolectric.buildActivity(MainActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
        .setup().windowFocusChanged(true).get();
    idle();
    // A tab tap from the home page to the hub, as the user does.
    pager(main).setCurrentItem(MainActivity.notzzPosition, false);
    // Each page move is idled so the page's callbacks finish before the next move.
    idle();
    pager(main).setCurrentItem(MainActivity.socialPosition, false);
    idle();
    return main;
  }

  private static ViewPager pager(MainActivity main) {
    return main.findViewById(R.id.pager);
  }

  /** The stand-in's open camera, null while stopped. */
  private static Camera camera(MainActivity main) {
    try {
      // Reads CameraView's private "camera" field; a reflection failure becomes an AssertionError,
      // so the test fails and does not return null.
      Field field = CameraView.class.getDeclaredField("camera");
      field.setAccessible(true);
      return (Camera) field.get(main.findViewById(R.id.cameraView));
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  private static String toast() {
    Toast toast = ShadowToast.getLatestToast();
    // Returns an empty string when no toast was shown, so the comparison fails on text and not on
    // a null pointer.
    return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
  }
}
