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
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import com.flurgle.camerakit.CameraView;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.TrimmerActivity;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.util.DataSource;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.FanFeedUploadActivity;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import mobi.quarador.music.standard.util.sticker.StickerManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import quarador.android.a878.R;

/** Jobs FAN-19..26: making a fan post, from the camera's file to the stub backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = FanUploadJobsTest.TestCamera.class)
public class FanUploadJobsTest extends JobsBase {

  private static final String POSTS = "/fanfeed_x/v1/forums/a878/posts";

  /**
   * FAN-23, FAN-24, FAN-25: a free fan with quota left sees the subscribe page with the count;
   * going on uploads the 800x800 crop of the photo and posts it with its caption.
   */
  @Test
  public void postPhotoAfterQuotaCheck() throws Exception {
    ConfigManager.config.misc.fanFeedQuota = true;
    signIn("fan25");
    FanFeedUploadActivity upload = preview(jpeg(1200, 900), true);
    caption(upload, "Shot from the pit");
    upload.findViewById(R.id.header_layout_right).performClick();
    waitFor(() -> shadowOf(upload).peekNextStartedActivityForResult() != null);
    Intent subscribe = shadowOf(upload).getNextStartedActivityForResult().intent;
    assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
    assertEquals(1, subscribe.getIntExtra("INTENT_EXTRA_PAGE", 0));
    assertEquals(3, subscribe.getIntExtra("INTENT_EXTRA_REMAIN_QUOTA", 0));
    shadowOf(upload).receiveResult(subscribe, Activity.RESULT_OK, null);
    waitFor(upload::isFinishing);
    JsonObject post = myPost("fan25");
    assertTrue(post.toString().contains("Shot from the pit"));
    String link = JsonParser.parseString(post.getAsJsonObject("content").get("metadata")
        .getAsString()).getAsJsonObject().get("photo").getAsString();
    try (InputStream in = new URL(link).openStream()) {
      Bitmap sent = BitmapFactory.decodeStream(in);
      assertEquals(800, sent.getWidth());
      assertEquals(800, sent.getHeight());
    }
    assertEquals(1, StickerManager.getInstance().getFanFeedUploads().length());
  }

  /** FAN-24: a free fan with no posts left is sent to the subscribe page 2, nothing is uploaded. */
  @Test
  public void noQuotaLeftOffersSubscription() throws Exception {
    ConfigManager.config.misc.fanFeedQuota = true;
    signIn("fan24");
    String ticket = ticket("fan24");
    for (int i = 0; i < 3; i++) {
      http("POST", POSTS, "{\"type\":3,\"article\":\"[]\",\"metadata\":\"{}\"}", ticket);
    }
    FanFeedUploadActivity upload = preview(jpeg(400, 400), true);
    upload.findViewById(R.id.header_layout_right).performClick();
    waitFor(() -> shadowOf(upload).peekNextStartedActivityForResult() != null);
    Intent subscribe = shadowOf(upload).getNextStartedActivityForResult().intent;
    assertEquals(2, subscribe.getIntExtra("INTENT_EXTRA_PAGE", 0));
    assertEquals(0, subscribe.getIntExtra("INTENT_EXTRA_REMAIN_QUOTA", -1));
    shadowOf(upload).receiveResult(subscribe, Activity.RESULT_CANCELED, null);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertFalse(upload.isFinishing());
    assertEquals(3, posts("fan24").size());
  }

  /** FAN-23, FAN-25: a recorded or trimmed video is previewed, uploaded and posted as a video. */
  @Test
  public void postVideo() throws Exception {
    signIn("fan25v");
    File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
    try (FileOutputStream out = new FileOutputStream(video)) {
      out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
    }
    ShadowMediaMetadataRetriever.addMetadata(video.getPath(), 9, "12000");
    FanFeedUploadActivity upload = preview(video, false);
    caption(upload, "Encore clip");
    upload.findViewById(R.id.header_layout_right).performClick();
    waitFor(upload::isFinishing);
    JsonObject post = myPost("fan25v");
    assertEquals(1, post.getAsJsonObject("content").get("type").getAsInt());
    JsonObject metadata = JsonParser.parseString(post.getAsJsonObject("content").get("metadata")
        .getAsString()).getAsJsonObject();
    assertEquals("mp4", metadata.get("res_format").getAsString());
    try (InputStream in = new URL(metadata.get("res_link").getAsString()).openStream()) {
      assertEquals(12, in.readAllBytes().length);
    }
  }

  /** FAN-26: Back on the preview asks before discarding; Cancel during upload posts nothing. */
  @Test
  public void cancelAndDiscard() throws Exception {
    signIn("fan26");
    FanFeedUploadActivity upload = preview(jpeg(400, 400), true);
    upload.findViewById(R.id.header_layout_right).performClick();
    ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
    progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    waitFor(() -> !progress.isShowing());
    upload.onBackPressed();
    assertFalse(upload.isFinishing());
    ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
    assertTrue(upload.isFinishing());
    assertEquals(0, posts("fan26").size());
  }

  /** FAN-19: a tap on the camera page saves the camera's JPEG and opens the upload screen. */
  @Test
  public void takePhoto() throws Exception {
    TestCamera.picture = Files.readAllBytes(jpeg(640, 480).toPath());
    MainActivity main = cameraPage("fan19");
    main.findViewById(R.id.rlCamera).performClick();
    Intent upload = nextUpload(main);
    assertTrue(upload.getBooleanExtra("BUNDLE_IS_PHOTO", false));
    File saved = new File(upload.getStringExtra("BUNDLE_PATH"));
    assertTrue(saved.getParent().endsWith("DCIM/Camera"));
    assertArrayEquals(TestCamera.picture, Files.readAllBytes(saved.toPath()));
  }

  /** FAN-20: holding the camera button records a video, released it opens the upload screen. */
  @Test
  public void recordVideo() throws Exception {
    MainActivity main = cameraPage("fan20");
    File video = new File(main.getExternalFilesDir(null), "video.mp4");
    Files.write(video.toPath(), new byte[] {1, 2, 3});
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(main, Uri.fromFile(video)),
        MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    View button = main.findViewById(R.id.rlCamera);
    button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    button.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 5, 5, 0));
    Intent upload = nextUpload(main);
    assertFalse(upload.getBooleanExtra("BUNDLE_IS_PHOTO", true));
    assertEquals(video.getPath(), upload.getStringExtra("BUNDLE_PATH"));
  }

  /** FAN-21: the flash button cycles off, on, auto; the switch button turns to the front camera. */
  @Test
  public void switchCameraAndFlash() throws Exception {
    MainActivity main = cameraPage("fan21");
    CameraView camera = main.findViewById(R.id.cameraView);
    View flash = main.findViewById(R.id.btnFlash);
    int[] cycle = new int[3];
    for (int i = 0; i < 3; i++) {
      flash.performClick();
      cycle[i] = camera.getFlash();
    }
    assertArrayEquals(new int[] {1, 2, 0}, cycle);
    main.findViewById(R.id.btnCameraSwitch).performClick();
    assertEquals(1, camera.getFacing());
    assertEquals(View.GONE, flash.getVisibility());
  }

  /** FAN-22: a picked image goes to upload; a picked video goes through the trimmer. */
  @Test
  public void pickFromGallery() throws Exception {
    File photo = jpeg(300, 300);
    File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.mp4");
    Files.write(clip.toPath(), new byte[] {7, 7, 7});
    Robolectric.setupContentProvider(Gallery.class, "test.gallery");
    Gallery.items.put("/1", new String[] {photo.getPath(), "image/jpeg"});
    Gallery.items.put("/2", new String[] {clip.getPath(), "video/mp4"});
    MainActivity main = cameraPage("fan22");
    Intent upload = pick(main, "content://test.gallery/1");
    assertEquals(photo.getPath(), upload.getStringExtra("BUNDLE_PATH"));
    assertTrue(upload.getBooleanExtra("BUNDLE_IS_PHOTO", false));

    main.findViewById(R.id.rlGallery).performClick();
    Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
    shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://test.gallery/2")));
    Intent trim = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
    assertEquals(clip.getPath(), trim.getStringExtra("EXTRA_VIDEO_PATH"));
    TrimmerActivity trimmer = start(TrimmerActivity.class, trim);
    File trimmed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trimmed.mp4");
    trimmer.getResult(Uri.fromFile(trimmed));
    shadowOf(main).receiveResult(trim, shadowOf(trimmer).getResultCode(),
        shadowOf(trimmer).getResultIntent());
    upload = nextUpload(main);
    assertEquals(trimmed.getPath(), upload.getStringExtra("BUNDLE_PATH"));
    assertFalse(upload.getBooleanExtra("BUNDLE_IS_PHOTO", true));
  }

  // ------------------------------------------------------------------ helpers

  /** The main screen of a signed-in fan, moved to its camera page (page 0 for fans). */
  private static MainActivity cameraPage(String token) throws Exception {
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    Camera.CameraInfo front = new Camera.CameraInfo();
    front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    ShadowCamera.addCameraInfo(0, back);
    ShadowCamera.addCameraInfo(1, front);
    ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
        ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_HIGH, 2, 2, 1000000,
            30, 640, 480, 3, 64000, 44100, 1));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    signIn(token);
    TestCamera.previewing = false;
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup()
        .windowFocusChanged(true).get();
    ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
    waitFor(() -> TestCamera.previewing);
    shadowOf(Looper.getMainLooper()).idle();
    return main;
  }

  private static Intent pick(MainActivity main, String uri) throws Exception {
    main.findViewById(R.id.rlGallery).performClick();
    Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
    shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    return nextUpload(main);
  }

  /** The next FanFeedUploadActivity the app opens (the photo is saved in the background). */
  private static Intent nextUpload(Activity from) throws Exception {
    Intent[] found = new Intent[1];
    waitFor(() -> {
      for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
          next = shadowOf(from).getNextStartedActivity()) {
        if (next.getComponent() != null && next.getComponent().getClassName()
            .equals(FanFeedUploadActivity.class.getName())) {
          found[0] = next;
        }
      }
      return found[0] != null;
    });
    return found[0];
  }

  /** The test's camera: a back and a front lens whose picture is the test's own JPEG. */
  @Implements(Camera.class)
  public static class TestCamera extends ShadowCamera {
    static byte[] picture = new byte[0];
    static volatile boolean previewing;
    @RealObject private Camera real;

    @Implementation
    @Override
    protected void startPreview() {
      super.startPreview();
      previewing = true;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
        Camera.PictureCallback jpeg) {
      jpeg.onPictureTaken(picture, real);
    }
  }

  /** The test's gallery: content Uris of the test's own files, with their types. */
  public static class Gallery extends ContentProvider {
    static final Map<String, String[]> items = new HashMap<>();

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
        String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
      cursor.addRow(new Object[] {items.get(uri.getPath())[0]});
      return cursor;
    }

    @Override
    public String getType(Uri uri) {
      return items.get(uri.getPath())[1];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }


  /** The upload screen as the camera, gallery or trimmer opens it, with its preview loaded. */
  static FanFeedUploadActivity preview(File media, boolean photo) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FanFeedUploadActivity.class)
        .putExtra("BUNDLE_PATH", media.getPath()).putExtra("BUNDLE_IS_PHOTO", photo);
    FanFeedUploadActivity upload = start(FanFeedUploadActivity.class, intent);
    if (photo) {
      ImageView crop = upload.findViewById(R.id.notzz_crop_photo);
      waitFor(() -> crop.getDrawable() != null && crop.getWidth() > 0);
    }
    shadowOf(android.os.Looper.getMainLooper()).idle();
    return upload;
  }

  private static void caption(Activity upload, String text) {
    EditText input = upload.findViewById(R.id.etInput);
    input.setText(text);
  }

  /** A photo the test's camera took: a JPEG in the camera folder. */
  static File jpeg(int width, int height) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.rgb(200, 40, 90));
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(),
        "photo" + width + "x" + height + ".jpg");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    return file;
  }

  private static JsonObject member(String token) throws Exception {
    return http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"" + token
        + "\"}").getAsJsonObject();
  }

  private static String ticket(String token) throws Exception {
    return member(token).get("serviceTicket").getAsString();
  }

  /** The member's fan posts, newest first. */
  private static JsonArray posts(String token) throws Exception {
    JsonObject member = member(token);
    return http("GET", POSTS + "?memberAppProfileId=" + member.get("userId").getAsLong(), null,
        member.get("serviceTicket").getAsString()).getAsJsonArray();
  }

  private static JsonObject myPost(String token) throws Exception {
    JsonArray posts = posts(token);
    assertEquals(1, posts.size());
    return posts.get(0).getAsJsonObject();
  }
}
