/*
 * Drives an artist's photo post from start to finish under Robolectric. cropped() signs an artist
 * into the stub backend, opens the upload screen from the main screen's FAB, hands a generated
 * 1200x900 JPEG back as the camera result and confirms that the crop preview shows. One test then
 * posts with a caption and reads the post back from the feed endpoint, and reads the stored image
 * back from its link. The other deletes the camera file first and expects the failure dialog.
 * Process-wide static state (crop edges, the file provider cache) is reset inside cropped() so
 * each test starts as a new process would.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import javax.imageio.ImageIO;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.UserProfile;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.NotzzUploadActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.cropper.cropoverlay.edge.Edge;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import quarador.android.a878.R;

/**
 * The artist's photo post (FEED-12): camera tile, cropper, S3 upload through the real AWS client
 * (pointed at the stub server), feed post. Legacy graphics: native BitmapFactory.decodeFile needs
 * java.io opened to Robolectric, which this JVM does not do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArtistPhotoJobsTest extends JobsBase {

  /** FEED-12: FAB → camera tile → crop → caption → post; the square crop is on S3 and in the feed. */
  @Test
  public void artistPostsCroppedPhoto() throws Exception {
    NotzzUploadActivity upload = cropped("feed12");
    ((EditText) upload.findViewById(R.id.upload_edittext)).setText("Soundcheck photo");
    // Cleared first, so the later assertion proves that the finished upload set the flag and that
    // it was not left set by an earlier test in the same process.
    NotzzFragment.needsReload = false;
    upload.findViewById(R.id.tvDone).performClick();
    // The upload completes asynchronously, and the screen finishing is the only completion signal
    // the test watches.
    waitFor(upload::isFinishing);
    assertTrue(NotzzFragment.needsReload);
    // With limit=1 the feed returns only its first post, which must be the one just made.
    JsonObject post = http("GET", "/feed/v1/forums/a878/posts?limit=1", null).getAsJsonObject()
        .getAsJsonArray("data").get(0).getAsJsonObject();
    assertTrue(post.getAsJsonObject("context").get("message").getAsString().contains("Soundcheck photo"));
    String link = post.getAsJsonObject("multimedia").get("mediaPhotoUrl").getAsString();
    // The link must point into the stub server's bucket path, so ImageIO below reads the uploaded
    // bytes back from the stub and not from a local file.
    assertTrue(link, link.startsWith(server.getBaseUrl() + "/example-feed-bucket/"));
    BufferedImage sent = ImageIO.read(new URL(link));
    // The crop frame over the 720 px wide cropper.
    assertEquals((int) Edge.getWidth(), sent.getWidth());
    assertEquals((int) Edge.getHeight(), sent.getHeight());
    // A 1200x900 source yields a square result wider than 700 px, so the upload carried the crop
    // frame and not the full photo.
    assertTrue(sent.getWidth() > 700 && sent.getWidth() == sent.getHeight());
  }

  /** FEED-12: a failed upload (the cropped file gone) shows the error dialog and keeps the screen. */
  @Test
  public void failedUploadShowsError() throws Exception {
    NotzzUploadActivity upload = cropped("feed12b");
    // The camera file is removed after the crop, so pressing Done has nothing to upload; the
    // screen must then stay open behind the error dialog.
    tempPhoto().delete();
    upload.findViewById(R.id.tvDone).performClick();
    waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
        upload.getString(R.string.upload_failed)));
    assertFalse(upload.isFinishing());
  }

  /**
   * An artist's upload screen, opened by the main screen's FAB, with a 1200x900 camera photo
   * cropped as the process's first crop (the camera tile hands the test's file back as the
   * camera would).
   */
  private static NotzzUploadActivity cropped(String name) throws Exception {
    // Edge coordinates are static and survive between tests in one process; without this reset the
    // cropper would start from the previous test's frame.
    for (Edge edge : Edge.values()) {
      edge.coordinate = 0; // no crop frame placed yet, as in a new process
    }
    // The stub member is marked as an artist, and the per-test name keeps each test's account,
    // token and e-mail apart.
    http("POST", "/_stub/members", "{\"loginType\":\"GOOGLE\",\"token\":\"" + name
        + "\",\"email\":\"" + name + "@example.com\",\"displayName\":\"Artist\",\"artist\":true}");
    AppStart.noPlayServices();
    UserProfile profile = new UserProfile();
    // The profile is filled by reflection; token and e-mail must match the member just posted to
    // the stub for the sign-in to resolve to it.
    ReflectionHelpers.setField(profile, "token", name);
    ReflectionHelpers.setField(profile, "email", name + "@example.com");
    ReflectionHelpers.setField(profile, "name", name);
    ApiCenter.getInstance().handleFacebookSignInResult(profile);
    // Sign-in finishes asynchronously; the main screen is built only once the app reports the user
    // as an artist.
    waitFor(() -> SysApplication.getInstance().isArtist());
    MainActivity main = Robolectric.buildActivity(MainActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
        .setup().windowFocusChanged(true).get();
    shadowOf(Looper.getMainLooper()).idle();
    // Granted only after the main screen is up, so its start-up runs without these permissions
    // while the camera tile later finds them held.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Drains every intent queued so far, so the next one read is the one the FAB starts.
    while (shadowOf(main).getNextStartedActivity() != null) {
      // Drops what the main screen started before.
    }
    main.findViewById(R.id.feed_fab).performClick();
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(NotzzUploadActivity.class.getName(), next.getComponent().getClassName());
    // The file provider keeps the first test's folders; each test has its own.
    ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(
        android.support.v4.content.FileProvider.class, "sCache")).clear();
    // Starts the upload screen from the exact intent the FAB produced, extras included.
    NotzzUploadActivity upload = start(NotzzUploadActivity.class, next);
    ((GridView) upload.findViewById(R.id.photo_gridView)).performItemClick(null, 0, 0);
    // The grid's position 0 is the camera tile; its capture request is only recorded, so the test
    // plays the camera's part below.
    Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
    assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    // The test writes the photo itself at the path tempPhoto() names, as the camera would before
    // returning RESULT_OK.
    Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.rgb(30, 160, 90));
    try (FileOutputStream out = new FileOutputStream(tempPhoto())) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    // Result data is null because the photo is read from the requested file and not from the
    // returned intent.
    shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
    shadowOf(Looper.getMainLooper()).idle();
    // On the crop step this button applies the crop and shows the preview; the tests press the
    // same view id again later to post.
    upload.findViewById(R.id.tvDone).performClick();
    ImageView preview = upload.findViewById(R.id.notzz_photo_preview);
    assertTrue(preview.isShown());
    assertTrue(preview.getDrawable() != null);
    return upload;
  }

  /** The file the camera tile asks the camera to write. */
  private static File tempPhoto() {
    // Must match the path the camera tile asks the camera to write, or the crop would find no
    // file.
    return new File(Environment.getExternalStorageDirectory(), ".interchan/tmp_notzzUploadPhoto.jpg");
  }
}
