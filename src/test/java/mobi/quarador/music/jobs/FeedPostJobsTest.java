package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import com.amplitude.api.Amplitude;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import mobi.quarador.music.channel.ChannelSync;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.NotzzSinglePageActivity;
import mobi.quarador.music.standard.NotzzUploadActivity;
import mobi.quarador.music.standard.TrimmerActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.architecture.FeedPostsViewModel;
import mobi.quarador.music.standard.articon.ArticonPopup;
import mobi.quarador.music.standard.base64.ParamCodec;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import mobi.quarador.music.standard.util.Navigator;
import mobi.quarador.music.standard.video.EMVideoManager;
import mobi.quarador.music.standard.video.VideoPlayer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import quarador.android.a878.R;

/** The artist feed post jobs (FEED-2..16), from the app's screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedPostJobsTest extends JobsBase {

  /** FEED-2: a video post plays inline once prepared, muted, and joins its view-tracking channel. */
  @Test
  public void videoPlaysInline() throws Exception {
    signIn("feed2");
    long id = artistVideo("Live from the stage");
    String url = post(id).get("videoUrl").getAsString();
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
    Activity page = page(id);
    VideoPlayer player = (VideoPlayer) ((ViewGroup) page.findViewById(R.id.video_layout)).getChildAt(0);
    assertEquals(url, player.getVideoUri().toString());
    waitFor(player::isPlaying);
    assertTrue(EMVideoManager.getOrCreateInstance().muted);
    assertTrue(ChannelSync.getPubNub().getSubscribedChannels().contains(url));
  }

  /** FEED-3: a post opened by id (not cached) is fetched and shows its caption. */
  @Test
  public void openOnePost() throws Exception {
    signIn("feed3");
    page(postId("Rehearsal tonight."));
  }

  /** FEED-3: a post the Home tab has loaded (so cached) opens with its caption. */
  @Test
  public void openCachedPost() throws Exception {
    long id = artistPost("Fresh on the feed", "");
    signIn("feed3c", 0);
    Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    waitFor(() -> SysApplication.getInstance().feedPostsViewModel.getPost(id) != null);
    page(id);
  }

  /** FEED-5, FEED-18: two posts changed in a row, as a boost and a comment may, both stay in the feed's list. */
  @Test
  public void twoQuickPostChangesBothKept() throws Exception {
    long first = artistPost("First of two", "");
    long second = artistPost("Second of two", "");
    signIn("feed18q", 0);
    Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
    FeedPostsViewModel model = SysApplication.getInstance().feedPostsViewModel;
    waitFor(() -> model.getPost(first) != null && model.getPost(second) != null);
    FeedPost2 one = new FeedPost2(model.getPost(first));
    FeedPost2 two = new FeedPost2(model.getPost(second));
    model.updatePost(one);
    model.updatePost(two);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(model.feedPosts.getValue().stream().anyMatch(post -> post == one));
    assertTrue(model.feedPosts.getValue().stream().anyMatch(post -> post == two));
  }

  /** FEED-4: a free fan's tap on a subscriber-only post opens the subscribe screen. */
  @Test
  public void lockedPostOpensSubscribe() throws Exception {
    signIn("feed4");
    Activity page = page(postId("For my superfans only."));
    assertEquals(View.VISIBLE, page.findViewById(R.id.feed_lock_layout).getVisibility());
    click(page.findViewById(R.id.notzz_edit_comment_layout));
    Intent next = shadowOf(page).getNextStartedActivity();
    assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
  }

  /** FEED-5: a fan's first star on a post is sent at once; the count goes up on both sides. */
  @Test
  public void firstStarBoostsPost() throws Exception {
    member("feed5", "\"credit\":20");
    long id = artistPost("Boost this one", "");
    Activity page = page(id);
    click(page.findViewById(R.id.notzz_like_layout));
    waitFor(() -> post(id).get("superstarCount").getAsInt() == 1);
    waitFor(() -> "1".equals(((android.widget.TextView) page.findViewById(R.id.notzz_like_count))
        .getText().toString()));
  }

  /** FEED-6: GO on a post with a web link resolves it and opens it in the browser. */
  @Test
  public void goLinkOpensBrowser() throws Exception {
    signIn("feed6");
    String link = server.getBaseUrl() + "/media/seed/post-1.png";
    Activity page = page(artistPost("Tour dates are out", ",\"deep_link\":\"" + link + "\""));
    View go = page.findViewById(R.id.tvGo);
    assertEquals(View.VISIBLE, go.getVisibility());
    click(go);
    Intent view = nextStarted(page);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(link, view.getDataString());
  }

  /** FEED-7: Share offers the post link to other apps; More → Copy puts it on the clipboard. */
  @Test
  public void shareAndCopyPostLink() throws Exception {
    signIn("feed7");
    long id = postId("Welcome to the official fan app!");
    String url = post(id).get("sharedUrl").getAsString();
    Activity page = page(id);
    click(page.findViewById(R.id.feed_share_social_image));
    Intent chooser = shadowOf(page).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
    click(page.findViewById(R.id.more_image));
    shadowOf(latestAlert()).clickOnItem(0);
    ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  /** FEED-8: a fan reports a post as spam from the More menu; it is tracked and a toast shows. */
  @Test
  public void reportPost() throws Exception {
    signIn("feed8");
    Activity page = page(postId("Welcome to the official fan app!"));
    click(page.findViewById(R.id.more_image));
    shadowOf(latestAlert()).clickOnItem(1);
    shadowOf(latestAlert()).clickOnItem(1);
    assertTrue(texts(ShadowToast.getLatestToast().getView())
        .contains(page.getString(R.string.Comment_Report_Toast_Text)));
    JSONObject event = null;
    for (JSONObject e : Amplitude.getInstance().getLoggedEvents()) {
      if ("FeedPostMoreSheetTap".equals(e.getString("event_type"))) {
        event = e;
      }
    }
    assertNotNull(event);
    assertTrue(event.toString().contains("spam"));
  }

  /** FEED-9: the artist deletes a post from the More menu; the server drops it, the page closes. */
  @Test
  public void artistDeletesPost() throws Exception {
    member("feed9", "\"artist\":true");
    long id = artistPost("Posted by mistake", "");
    Activity page = page(id);
    click(page.findViewById(R.id.more_image));
    shadowOf(latestAlert()).clickOnItem(1);
    ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
    waitFor(page::isFinishing);
    assertFalse(call("/feed/v1/forums/a878/posts?limit=100").contains("Posted by mistake"));
    assertTrue(texts(ShadowToast.getLatestToast().getView())
        .contains(page.getString(R.string.DeletedSuccessFully)));
  }

  /** FEED-10: a post in another language is translated on tap and toggled back to the original. */
  @Test
  public void translatePost() throws Exception {
    signIn("feed10");
    Activity page = page(artistPost("Konnichiwa minna", ",\"locale\":\"ja\""));
    View toggle = page.findViewById(R.id.feed_translate);
    assertEquals(View.VISIBLE, toggle.getVisibility());
    toggle.performClick();
    View root = page.getWindow().getDecorView();
    waitFor(() -> shows(root, "] Konnichiwa minna"));
    toggle.performClick();
    assertFalse(shows(root, "] Konnichiwa minna"));
    assertTrue(shows(root, "Konnichiwa minna"));
  }

  /** FEED-11: a star tapped while signed out is parked, and sent once the fan has signed in. */
  @Test
  public void starParkedUntilSignIn() throws Exception {
    long id = artistPost("Star me after sign-in", "");
    Activity page = start(NotzzSinglePageActivity.class, new Intent().putExtra("postId", id));
    waitFor(() -> shows(page.getWindow().getDecorView(), "Star me after sign-in"));
    click(page.findViewById(R.id.notzz_like_layout));
    assertNotNull(shadowOf(page).getNextStartedActivity());
    assertEquals(0, post(id).get("superstarCount").getAsInt());
    member("feed11", "\"credit\":20");
    waitFor(() -> post(id).get("superstarCount").getAsInt() == 1);
  }

  /**
   * FEED-13, FEED-15: the artist picks a sticker in the sticker popup, writes a caption and a link,
   * picks "superfans only" and posts; the post carries the sticker, text, link and audience.
   */
  @Test
  public void artistPostsSticker() throws Exception {
    member("feed13", "\"artist\":true");
    NotzzUploadActivity upload = start(NotzzUploadActivity.class, new Intent());
    upload.findViewById(R.id.notzz_choose_articon_button).performClick();
    File sticker = new File(upload.getCacheDir(), "a878_01_05.png");
    writePng(sticker);
    java.lang.reflect.Field field = NotzzUploadActivity.class.getDeclaredField("stickerPopup");
    field.setAccessible(true);
    ((ArticonPopup) field.get(upload)).clickListener.onArticonClicked(sticker);
    ((EditText) upload.findViewById(R.id.upload_edittext)).setText("Sticker of the day");
    ((EditText) upload.findViewById(R.id.deep_link_editText)).setText("https://example.org/tour");
    upload.findViewById(R.id.post_to_frame).performClick();
    visibilityPick(upload, 1);
    upload.findViewById(R.id.tvDone).performClick();
    waitFor(() -> call("/feed/v1/forums/a878/posts?limit=100").contains("Sticker of the day"));
    JsonObject post = post(postId("Sticker of the day"));
    assertEquals("a878_01_05.png", post.getAsJsonObject("context")
        .getAsJsonObject("macroArguments").getAsJsonObject("sticker").get("value").getAsString());
    assertTrue(post.get("subscriberOnly").getAsBoolean());
    assertEquals("https://example.org/tour", post.get("deepLink").getAsString());
  }

  /**
   * FEED-14, FEED-16: the artist records a video (the camera hands back a file), the trimmer returns
   * the trimmed clip, and posting sends it to the storage link and the feed as a video post.
   */
  @Test
  public void artistPostsVideo() throws Exception {
    member("feed14", "\"artist\":true");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    freshFileProvider();
    NotzzUploadActivity upload = start(NotzzUploadActivity.class, new Intent());
    upload.findViewById(R.id.notzz_choose_record_video_button).performClick();
    Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
    assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
    File recorded = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/"
        + ((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
    Files.write(recorded.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
    ShadowMediaMetadataRetriever.addMetadata(recorded.getPath(),
        MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
    shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
    Intent trim = shadowOf(upload).getNextStartedActivityForResult().intent;
    assertEquals(recorded.getPath(), trim.getStringExtra("EXTRA_VIDEO_PATH"));
    TrimmerActivity trimmer = start(TrimmerActivity.class, trim);
    trimmer.getResult(Uri.fromFile(recorded));
    assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
    shadowOf(upload).receiveResult(trim, Activity.RESULT_OK, shadowOf(trimmer).getResultIntent());
    ((EditText) upload.findViewById(R.id.upload_edittext)).setText("Backstage clip");
    upload.findViewById(R.id.tvDone).performClick();
    waitFor(() -> call("/feed/v1/forums/a878/posts?limit=100").contains("Backstage clip"));
    JsonObject post = post(postId("Backstage clip"));
    assertEquals("VIDEO", post.get("postType").getAsString());
  }

  /** FEED-16: Cancel in the trimmer returns "cancelled" to the caller. */
  @Test
  public void trimmerCancel() throws Exception {
    member("feed16", "\"artist\":true");
    File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
    Files.write(clip.toPath(), new byte[] {1});
    TrimmerActivity trimmer = start(TrimmerActivity.class,
        new Intent().putExtra("EXTRA_VIDEO_PATH", clip.getPath()));
    trimmer.cancelAction();
    assertTrue(trimmer.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(trimmer).getResultCode());
  }

  // ------------------------------------------------------------------------------------------

  /** A member with the given extra fields (credit, artist), signed in through the app. */
  private static void member(String token, String extra) throws Exception {
    http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"" + token
        + "\",\"displayName\":\"Tester\"," + extra.replaceFirst("^,", "") + "}");
    signIn(token);
  }

  /** A post made by the seeded artist through EMS, with extra EMS fields; returns its id. */
  private static long artistPost(String caption, String extraEms) throws Exception {
    File seed = File.createTempFile("feedpost", ".json");
    Files.write(seed.toPath(), ("[{\"method\":\"POST\",\"path\":\"/_stub/members\",\"body\":{"
        + "\"loginType\":\"GOOGLE\",\"token\":\"seed-artist\",\"email\":\"artist@quarador.example\","
        + "\"displayName\":\"Quarador\",\"artist\":true}},{\"method\":\"POST\",\"path\":"
        + "\"/EMS/dmo_ntz_upload\",\"as\":\"artist@quarador.example\",\"ems\":{\"photolink\":"
        + "\"{base}/media/seed/post-1.png\",\"comment\":\"" + caption + "\",\"feed_permission\":\"0\""
        + extraEms + "}}]").getBytes("UTF-8"));
    server.seed(seed);
    seed.delete();
    return postId(caption);
  }

  /** A video post by the seeded artist: storage link, PUT of the file, then the video post. */
  private static long artistVideo(String caption) throws Exception {
    String account = http("POST", "/_stub/members", "{\"loginType\":\"GOOGLE\",\"token\":"
        + "\"seed-artist\",\"email\":\"artist@quarador.example\",\"artist\":true}")
        .getAsJsonObject().get("clientTicket").getAsString();
    String res = ParamCodec.decode(raw("GET", server.getBaseUrl() + "/feed/resource/storage?res="
        + enc(ParamCodec.encode("{\"type\":1,\"metadata\":{\"res_format\":\"mp4\"}}")), null, null));
    JsonObject storage = com.google.gson.JsonParser.parseString(res).getAsJsonObject().getAsJsonObject("res");
    raw("PUT", storage.getAsJsonObject("metadata").get("res_link").getAsString(), null, new byte[] {1, 2, 3});
    raw("POST", server.getBaseUrl() + "/feed/video", ParamCodec.encode(account), ("res="
        + enc(ParamCodec.encode(storage.toString())) + "&article=" + enc(ParamCodec.encode(caption))
        + "&feed_permission=" + enc(ParamCodec.encode("0"))).getBytes("UTF-8"));
    return postId(caption);
  }

  private static String enc(String value) throws Exception {
    return java.net.URLEncoder.encode(value, "UTF-8");
  }

  private static String raw(String method, String url, String account, byte[] body) throws Exception {
    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
    c.setRequestMethod(method);
    if (account != null) {
      c.setRequestProperty("account", account);
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }
    if (body != null) {
      c.setDoOutput(true);
      try (java.io.OutputStream out = c.getOutputStream()) {
        out.write(body);
      }
    }
    try (java.io.InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), "UTF-8");
    }
  }

  /** The post page opened by id through the Navigator, once its caption shows. */
  private static Activity page(long id) throws Exception {
    String caption = post(id).getAsJsonObject("context").get("message").getAsString();
    Activity page = open(host -> Navigator.openNotzzPage(host, id, null));
    waitFor(() -> shows(page.getWindow().getDecorView(), caption));
    return page;
  }

  private static JsonObject post(long id) {
    try {
      return http("GET", "/feed/v1/forums/a878/posts/" + id, null).getAsJsonObject()
          .getAsJsonObject("data");
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  private static Intent nextStarted(Activity activity) throws InterruptedException {
    AtomicReference<Intent> next = new AtomicReference<>();
    waitFor(() -> {
      next.compareAndSet(null, shadowOf(activity).getNextStartedActivity());
      return next.get() != null;
    });
    return next.get();
  }

  /** The file provider keeps its roots from the first test; each test has its own folders. */
  private static void freshFileProvider() throws Exception {
    java.lang.reflect.Field cache =
        android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((java.util.Map<?, ?>) cache.get(null)).clear();
  }

  private static android.app.AlertDialog latestAlert() {
    return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
  }

  /** Picks an entry of the upload screen's audience list (0 all fans, 1 superfans only). */
  private static void visibilityPick(NotzzUploadActivity upload, int position) throws Exception {
    java.lang.reflect.Field field = NotzzUploadActivity.class.getDeclaredField("postToList");
    field.setAccessible(true);
    ListView list = (ListView) field.get(upload);
    list.performItemClick(null, position, position);
  }

  private static void writePng(File file) throws Exception {
    file.getParentFile().mkdirs();
    Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(0xFF3F51B5);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
