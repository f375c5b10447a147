/*
 * Tests the fan camera page's capture paths: tapping for a photo, holding to record a clip up to
 * the configured length, switching cameras and cycling the flash, and picking from the gallery.
 * ShadowPhotoCamera replaces Robolectric's Camera shadow so takePicture hands over the test's byte
 * array. MediaStoreStandIn answers media queries for picked URIs from a static map. cameraPage()
 * brings a signed-in fan to the camera page with the camera open and the started-activity queue
 * drained. next() then polls for the upload or trimmer intent, because saving can finish after the
 * click returns.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import com.flurgle.camerakit.CameraView;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.FanFeedUploadActivity;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.TrimmerActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import butterknife.internal.DebouncingOnClickListener;
import quarador.android.a878.R;

/**
 * Fan camera page jobs FAN-19..22, through the CameraKit stand-in over Robolectric's Camera; the
 * picture the camera takes and the clip it records are the test's own bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = FanCaptureJobsTest.ShadowPhotoCamera.class)
public class FanCaptureJobsTest extends JobsBase {

  /**
   * The bytes the camera shadow hands over; the photo test compares the saved file against exactly
   * these, and the gallery test writes them as the picked image.
   */
  private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3,
      (byte) 0xFF, (byte) 0xD9};

  /** The phone's camera: hands the test's picture to the app instead of an empty one. */
  @Implements(Camera.class)
  public static class ShadowPhotoCamera extends ShadowCamera {
    /**
     * The Camera instance this shadow stands for, passed back to the callback as the camera that
     * took the picture.
     */
    @RealObject Camera real;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
        Camera.PictureCallback jpeg) {
      // Only the JPEG callback is invoked, synchronously inside takePicture; the shutter and raw
      // callbacks are never called.
      jpeg.onPictureTaken(JPEG, real);
    }
  }

  /** The phone's media store, as far as a picked item goes: its file and its type. */
  public static class MediaStoreStandIn extends ContentProvider {
    /**
     * Static and keyed by URI, so entries outlive a single test; each value holds the file path at
     * index 0 and the MIME type at index 1.
     */
    static final Map<Uri, String[]> items = new HashMap<>();

    static Uri add(File file, String type) {
      // The id is the map size before insertion, giving 0, 1, 2 and so on; ids stay unique as long
      // as nothing is removed.
      Uri uri = Uri.parse("content://media/external/file/" + items.size());
      items.put(uri, new String[] {file.getPath(), type});
      return uri;
    }

    @Override public boolean onCreate() {
      return true;
    }

    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
      MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
      // Answers every projection with a single _data row holding the stored path; a URI that was
      // never added makes items.get return null and throws here.
      cursor.addRow(new Object[] {items.get(uri)[0]});
      return cursor;
    }

    @Override public String getType(Uri uri) {
      // The type is what the gallery test varies: image/jpeg is expected to lead to the upload
      // screen, and video/mp4 to the trimmer.
      return items.get(uri)[1];
    }

    /**
     * Writes are not needed by these tests, so insert, delete and update change nothing.
     */
    @Override public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override public int delete(Uri uri, String s, String[] a) {
      return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String s, String[] a) {
      return 0;
    }
  }

  @Before
  public void clicksEnabled() {
    // Resets ButterKnife's static debounce flag so a click left disabled by an earlier test cannot
    // swallow this test's first click.
    ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
  }

  /** FAN-19: a tap takes a photo; the JPEG is saved in DCIM/Camera and opened in the upload screen. */
  @Test
  public void tapTakesPhoto() throws Exception {
    MainActivity main = cameraPage("cap19");
    main.findViewById(R.id.rlCamera).performClick();
    Intent upload = next(main, FanFeedUploadActivity.class);
    // The photo's saved path travels as the BUNDLE_PATH extra of the upload intent.
    File saved = new File(upload.getStringExtra("BUNDLE_PATH"));
    assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
        "Camera"), saved.getParentFile());
    assertArrayEquals(JPEG, Files.readAllBytes(saved.toPath()));
    assertTrue(upload.getBooleanExtra("BUNDLE_IS_PHOTO", false));
  }

  /**
   * FAN-20: a press held 300 ms records; the progress bar runs to the configured maximum, which
   * ends the clip, and the clip opens in the upload screen as a video.
   */
  @Test
  public void holdRecordsVideoUpToMaximum() throws Exception {
    // A one-second maximum keeps the wait short; the progress bar's total and its reached value
    // must then both be 200.
    ConfigManager.config.fanfeed.videoRecordSec = 1;
    // Gives camera id 1, the back camera the page opens, a high-quality recording profile so the
    // recorder can be configured.
    ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_HIGH,
        ShadowCamcorderProfile.createProfile(10, 1, 2, 1000000, 30, 640, 480, 3, 1, 64000, 44100, 1));
    MainActivity main = cameraPage("cap20");
    View button = main.findViewById(R.id.rlCamera);
    button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
    // Advancing 300 ms of main-looper time while the touch is still down turns the press into a
    // hold that starts recording.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    // What the recorder writes: the test's clip, two seconds long.
    File clip = new File(main.getExternalFilesDir(null), "video.mp4");
    Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
    // Registers metadata for that file so the duration read back is 2000 ms.
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(main, Uri.fromFile(clip)), 9, "2000");
    // Waits until the bar reaches its maximum and the clip is handed to the upload screen.
    Intent upload = next(main, FanFeedUploadActivity.class);
    View progress = main.findViewById(R.id.customProgress);
    assertEquals(200, (int) ReflectionHelpers.getField(progress, "totalProgress"));
    assertEquals(200, (int) ReflectionHelpers.getField(progress, "progress"));
    assertEquals(clip.getPath(), upload.getStringExtra("BUNDLE_PATH"));
    assertFalse(upload.getBooleanExtra("BUNDLE_IS_PHOTO", true));
  }

  /** FAN-21: the switch button turns to the front camera (no flash there); flash cycles on, auto, off. */
  @Test
  public void switchCameraAndCycleFlash() throws Exception {
    MainActivity main = cameraPage("cap21");
    CameraView camera = main.findViewById(R.id.cameraView);
    View flash = main.findViewById(R.id.btnFlash);
    // Starting from off, three clicks go on (1), auto (2) and back to off (0).
    for (int expected : new int[] {1, 2, 0}) {
      flash.performClick();
      assertEquals(expected, camera.getFlash());
    }
    main.findViewById(R.id.btnCameraSwitch).performClick();
    // Facing 1 is front, and the last opened id 0 is the front camera registered in cameraPage.
    assertEquals(1, camera.getFacing());
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    assertEquals(View.GONE, flash.getVisibility());
  }

  /**
   * FAN-22: the gallery button opens the picker; a picked image opens the upload screen, a picked
   * video the trimmer, whose clip then opens the upload screen as a video.
   */
  @Test
  public void galleryPick() throws Exception {
    MainActivity main = cameraPage("cap22");
    Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    File photo = new File(main.getCacheDir(), "picked.jpg");
    Files.write(photo.toPath(), JPEG);
    Intent picker = pick(main);
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
    shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.add(photo, "image/jpeg")));
    assertEquals(photo.getPath(), next(main, FanFeedUploadActivity.class).getStringExtra("BUNDLE_PATH"));

    File video = new File(main.getCacheDir(), "picked.mp4");
    Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
    picker = pick(main);
    shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.add(video, "video/mp4")));
    // A video opens the trimmer for a result, and the trimmer's intent carries the picked file's
    // path.
    Intent trim = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
    assertEquals(video.getPath(), trim.getStringExtra("EXTRA_VIDEO_PATH"));
    // The trimmed file is never created; only its path is returned, and the upload intent must
    // carry that same path.
    File trimmed = new File(main.getCacheDir(), "trimmed.mp4");
    shadowOf(main).receiveResult(trim, Activity.RESULT_OK,
        new Intent().putExtra("TRIMMER_VIDEO_PATH", trimmed.getPath()));
    Intent upload = next(main, FanFeedUploadActivity.class);
    assertEquals(trimmed.getPath(), upload.getStringExtra("BUNDLE_PATH"));
    assertFalse(upload.getBooleanExtra("BUNDLE_IS_PHOTO", true));
  }

  // ------------------------------------------------------------------------------------------

  /** A fan signed in (with e-mail), on the camera page with every permission and the camera open. */
  private static MainActivity cameraPage(String name) throws Exception {
    // Registers two cameras, id 0 front and id 1 back, before the main screen is built.
    Camera.CameraInfo front = new Camera.CameraInfo();
    front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, front);
    ShadowCamera.addCameraInfo(1, back);
    signIn(name, 0);
    MainActivity main = Robolectric.buildActivity(MainActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
        .setup().windowFocusChanged(true).get();
    ViewPager pager = main.findViewById(R.id.pager);
    idle();
    pager.setCurrentItem(MainActivity.notzzPosition, false);
    idle();
    pager.setCurrentItem(MainActivity.socialPosition, false);
    idle();
    // Granted once the main screen is up (see FanCameraJobsTest).
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    pager.setCurrentItem(MainActivity.fanFeedPosition, false);
    CameraView camera = main.findViewById(R.id.cameraView);
    // The camera opens off the main thread, so the test polls the view's private field until it is
    // set.
    waitFor(() -> ReflectionHelpers.getField(camera, "camera") != null);
    idle();
    // Drops every intent queued so far, so next() sees only intents started by the capture itself.
    while (shadowOf(main).getNextStartedActivity() != null) {
      // Drops what the main screen started before.
    }
    return main;
  }

  /** The gallery button's picker request. */
  private static Intent pick(MainActivity main) {
    main.findViewById(R.id.rlGallery).performClick();
    return shadowOf(main).getNextStartedActivityForResult().intent;
  }

  /** The next started activity of the type, once the background save or main looper has run. */
  private static Intent next(Activity activity, Class<?> type) throws InterruptedException {
    AtomicReference<Intent> next = new AtomicReference<>();
    // Each poll removes one started intent; intents of other types are discarded, and polling
    // stops at the first intent of the requested type.
    waitFor(() -> {
      Intent intent = shadowOf(activity).getNextStartedActivity();
      if (intent != null && intent.getComponent() != null
          && type.getName().equals(intent.getComponent().getClassName())) {
        next.set(intent);
      }
      return next.get() != null;
    });
    return next.get();
  }

  private static MotionEvent touch(int action) {
    long now = SystemClock.uptimeMillis();
    // A single-pointer event at (10, 10) with its down time and event time both set to now; only
    // the action varies.
    return MotionEvent.obtain(now, now, action, 10, 10, 0);
  }
}
