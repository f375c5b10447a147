/*
 * Drives the fan-post upload screen against the stub server. Each test signs a fan in, builds a
 * media file on disk and opens FanFeedUploadActivity through preview. It then fills the caption,
 * taps the header's right button and reads the member's posts back over HTTP to check what was
 * sent. With fanFeedQuota set, the tap first opens SubscribeActivity for result, and the test
 * answers that result itself to let the upload go on or stop. The member, posts and myPost helpers
 * look the member up again by phone token to get its id and service ticket.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import mobi.quarador.music.api.ApiCenter;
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

/** Jobs FAN-23..26: making a fan post from the file the camera, gallery or trimmer hands on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FanUploadJobsTest extends JobsBase {

  /**
   * Path of the forum's fan-post collection. The quota test POSTs filler posts to it directly, and
   * posts reads it back with a memberAppProfileId query.
   */
  private static final String POSTS = "/fanfeed_x/v1/forums/a878/posts";

  /**
   * FAN-23, FAN-24, FAN-25: a free fan with quota left sees the subscribe page with the count;
   * going on uploads the 800x800 crop of the photo and posts it with its caption.
   */
  @Test
  public void postPhotoAfterQuotaCheck() throws Exception {
    // Set before the screen opens, so the tap on the right header button goes through the
    // subscribe page before any upload.
    ConfigManager.config.misc.fanFeedQuota = true;
    signIn("fan25");
    // A 1200x900 photo; the assertions below expect the uploaded image at 800x800, so the size
    // must change between the file and the upload.
    FanFeedUploadActivity upload = preview(jpeg(1200, 900), true);
    caption(upload, "Shot from the pit");
    upload.findViewById(R.id.header_layout_right).performClick();
    waitFor(() -> shadowOf(upload).peekNextStartedActivityForResult() != null);
    Intent subscribe = shadowOf(upload).getNextStartedActivityForResult().intent;
    assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
    // A fan with no posts yet gets page 1 and 3 remaining; noQuotaLeftOffersSubscription spends
    // those 3 and expects page 2 with 0.
    assertEquals(1, subscribe.getIntExtra("INTENT_EXTRA_PAGE", 0));
    assertEquals(3, subscribe.getIntExtra("INTENT_EXTRA_REMAIN_QUOTA", 0));
    // Answering RESULT_OK lets the upload run; the screen finishes only after it.
    shadowOf(upload).receiveResult(subscribe, Activity.RESULT_OK, null);
    waitFor(upload::isFinishing);
    JsonObject post = myPost("fan25");
    assertTrue(post.toString().contains("Shot from the pit"));
    // content.metadata is a JSON string inside the JSON, so it is parsed a second time to reach
    // the photo link.
    String link = JsonParser.parseString(post.getAsJsonObject("content").get("metadata")
        .getAsString()).getAsJsonObject().get("photo").getAsString();
    try (InputStream in = new URL(link).openStream()) {
      Bitmap sent = BitmapFactory.decodeStream(in);
      assertEquals(800, sent.getWidth());
      assertEquals(800, sent.getHeight());
    }
    // The upload is also recorded locally in StickerManager's fan-feed upload list, one entry for
    // this one post.
    assertEquals(1, StickerManager.getInstance().getFanFeedUploads().length());
  }

  /** FAN-24: a free fan with no posts left is sent to the subscribe page 2, nothing is uploaded. */
  @Test
  public void noQuotaLeftOffersSubscription() throws Exception {
    ConfigManager.config.misc.fanFeedQuota = true;
    signIn("fan24");
    // The app's own ticket: a new one from the stub would sign the app out.
    String ticket = ApiCenter.getInstance().getMembershipLogin().getAccessToken();
    // Three posts sent straight to the server as this member use up the quota that the first test
    // sees as 3 remaining.
    for (int i = 0; i < 3; i++) {
      http("POST", POSTS, "{\"type\":3,\"article\":\"[]\",\"metadata\":\"{}\"}", ticket);
    }
    FanFeedUploadActivity upload = preview(jpeg(400, 400), true);
    upload.findViewById(R.id.header_layout_right).performClick();
    waitFor(() -> shadowOf(upload).peekNextStartedActivityForResult() != null);
    Intent subscribe = shadowOf(upload).getNextStartedActivityForResult().intent;
    assertEquals(2, subscribe.getIntExtra("INTENT_EXTRA_PAGE", 0));
    // The default of -1 makes a missing extra fail this check instead of passing as 0.
    assertEquals(0, subscribe.getIntExtra("INTENT_EXTRA_REMAIN_QUOTA", -1));
    // Cancelling the subscribe page must leave the screen open and post nothing, so the count
    // stays at the 3 filler posts.
    shadowOf(upload).receiveResult(subscribe, Activity.RESULT_CANCELED, null);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertFalse(upload.isFinishing());
    assertEquals(3, posts("fan24").size());
  }

  /** FAN-23, FAN-25: a recorded or trimmed video is previewed, uploaded and posted as a video. */
  @Test
  public void postVideo() throws Exception {
    signIn("fan25v");
    // A 12-byte file is enough, since the test only checks that the same byte count arrives at
    // res_link.
    File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
    try (FileOutputStream out = new FileOutputStream(video)) {
      out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
    }
    // Registers metadata for this path with Robolectric's retriever, so the screen can read the
    // clip's details without a real media file.
    ShadowMediaMetadataRetriever.addMetadata(video.getPath(), 9, "12000");
    // false marks the file as a video, so preview skips the wait for the crop image view.
    FanFeedUploadActivity upload = preview(video, false);
    caption(upload, "Encore clip");
    upload.findViewById(R.id.header_layout_right).performClick();
    waitFor(upload::isFinishing);
    JsonObject post = myPost("fan25v");
    // A video post is expected to carry content type 1, unlike the type 3 filler posts of the
    // quota test.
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
    // The tap shows a ProgressDialog while uploading, and its negative button cancels the upload
    // before anything is posted.
    ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
    progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    waitFor(() -> !progress.isShowing());
    // With no upload running, Back only shows a confirm dialog; the screen finishes after that
    // dialog's right button is tapped.
    upload.onBackPressed();
    assertFalse(upload.isFinishing());
    ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
    assertTrue(upload.isFinishing());
    assertEquals(0, posts("fan26").size());
  }

  // ------------------------------------------------------------------ helpers

  /** The upload screen as the camera, gallery or trimmer opens it, with its preview loaded. */
  static FanFeedUploadActivity preview(File media, boolean photo) throws Exception {
    // BUNDLE_PATH and BUNDLE_IS_PHOTO are the extras the screen reads to load its preview.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FanFeedUploadActivity.class)
        .putExtra("BUNDLE_PATH", media.getPath()).putExtra("BUNDLE_IS_PHOTO", photo);
    FanFeedUploadActivity upload = start(FanFeedUploadActivity.class, intent);
    if (photo) {
      ImageView crop = upload.findViewById(R.id.notzz_crop_photo);
      // Waits until the crop view has a drawable and a nonzero width, so the photo is loaded and
      // laid out before any test taps.
      waitFor(() -> crop.getDrawable() != null && crop.getWidth() > 0);
    }
    // Runs whatever is still queued on the main looper, so photo and video screens are both
    // settled on return.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    return upload;
  }

  private static void caption(Activity upload, String text) {
    EditText input = upload.findViewById(R.id.etInput);
    input.setText(text);
  }

  /** A photo as the camera or gallery hands it on: a JPEG file of the test's own. */
  static File jpeg(int width, int height) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // A solid color is enough, because only the size of the result is checked.
    bitmap.eraseColor(Color.rgb(200, 40, 90));
    // The name carries the size, so each size gets its own file and a repeated size overwrites the
    // same file.
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(),
        "photo" + width + "x" + height + ".jpg");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    return file;
  }

  /**
   * Posts the phone token to the stub's members endpoint; the answer carries the userId and
   * serviceTicket that posts needs.
   */
  private static JsonObject member(String token) throws Exception {
    return http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"" + token
        + "\"}").getAsJsonObject();
  }

  /** The member's fan posts, newest first. */
  private static JsonArray posts(String token) throws Exception {
    JsonObject member = member(token);
    return http("GET", POSTS + "?memberAppProfileId=" + member.get("userId").getAsLong(), null,
        member.get("serviceTicket").getAsString()).getAsJsonArray();
  }

  private static JsonObject myPost(String token) throws Exception {
    JsonArray posts = posts(token);
    // Fails unless exactly one post exists, so each upload test must use a member that has posted
    // nothing before.
    assertEquals(1, posts.size());
    return posts.get(0).getAsJsonObject();
  }
}
