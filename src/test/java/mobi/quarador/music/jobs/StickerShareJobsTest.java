/*
 * Drives the sticker gallery and the comment screen's sticker keyboard under Robolectric to check
 * sticker picking, pruning and sharing end to end. Each gallery test first uploads a two-image
 * sticker zip to the shared server with stickerPack. It then writes a chosen recent list and
 * registers a share target for image sends. Next it builds ArticonActivity and waits until the
 * pack's first image is on external storage. The helpers lists and list walk the view tree for a
 * non-empty list. tap clicks a row and drains the main looper so the dialog or sheet it opens
 * exists before the next lookup. The recent list on storage is the state the tests set up and then
 * check.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.standard.ArticonActivity;
import mobi.quarador.music.standard.util.FileUtils;
import mobi.quarador.music.standard.util.Navigator;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import quarador.android.a878.R;

/** Sticker sharing jobs (JOBS.md STK-*): sending a sticker from the gallery to another app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerShareJobsTest extends JobsBase {
  /**
   * Granted to the application before any sticker screen is used, both in gallery and in the
   * keyboard test.
   */
  private static final String[] STORAGE = {
      "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  /** A sticker pack (set 01, front stickers, real PNG images) on the stub server. */
  private static void stickerPack() throws Exception {
    // A blank 20×20 ARGB image encoded as PNG, so every zip entry is a real decodable picture.
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB), "png", png);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Writes two entries, names ending _1.png and _2.png, with identical PNG bytes;
    // try-with-resources finishes the zip before bytes is read.
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (int i = 1; i <= 2; i++) {
        zip.putNextEntry(new ZipEntry("a878_01_01_01_0_" + i + ".png"));
        zip.write(png.toByteArray());
        zip.closeEntry();
      }
    }
    // The zip is PUT under /stickers/ on the server; getResponseCode sends the body and waits, and
    // anything but 200 fails the test here.
    HttpURLConnection c = (HttpURLConnection)
        new URL(server.getBaseUrl() + "/stickers/a878_01_01.zip").openConnection();
    c.setRequestMethod("PUT");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/zip");
    c.getOutputStream().write(bytes.toByteArray());
    assertEquals(200, c.getResponseCode());
  }

  /**
   * Depth-first, pre-order collection: a list is added before any list nested inside it. found is
   * only appended to, so the caller passes an empty list.
   */
  private static void lists(View view, List<AbsListView> found) {
    if (view instanceof AbsListView) {
      found.add((AbsListView) view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        lists(((ViewGroup) view).getChildAt(i), found);
      }
    }
  }

  /** The first non-empty list under root with id id, or (sheet) without the sticker grid's id. */
  private static AbsListView list(View root, int id) {
    List<AbsListView> found = new ArrayList<>();
    lists(root, found);
    for (AbsListView list : found) {
      // An id of 0 acts as "any list except the sticker grid", which is how the share sheet is
      // found without knowing its id. Lists with no rows never match, so an empty grid on another
      // page is passed over.
      if ((id == 0 ? list.getId() != R.id.sticker_grid : list.getId() == id)
          && list.getCount() > 0) {
        return list;
      }
    }
    return null;
  }

  private static void tap(AbsListView list, int position) {
    // The row view handed to the click listener is made fresh by the adapter, not taken from the
    // screen. Idling the main looper then runs what the click posted, such as showing the sticker
    // dialog.
    list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The gallery with the pack unpacked and a share target installed. */
  private static ArticonActivity gallery(String recent) throws Exception {
    // The pack, the recent list and the share target are all in place before the activity is
    // built.
    stickerPack();
    FileUtils.writeRecentList(recent);
    ResolveInfo target = new ResolveInfo();
    target.activityInfo = new ActivityInfo();
    target.activityInfo.packageName = "com.example.chat";
    target.activityInfo.name = "com.example.chat.ShareActivity";
    target.nonLocalizedLabel = "Chat";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);
    AppStart.noPlayServices();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    ActivityController<ArticonActivity> gallery =
        Robolectric.buildActivity(ArticonActivity.class).setup();
    // The unpacked pack is not there yet when setup returns, so the test polls for its first image
    // in this folder.
    File set = new File(Environment.getExternalStorageDirectory(), ".interchan/stickers/a878/01/f");
    waitFor(() -> new File(set, "a878_01_01_01_0_1.png").exists());
    // Pause and resume once the files exist, then idle, so the activity's resume work runs with
    // the stickers on disk.
    gallery.pause().resume();
    shadowOf(Looper.getMainLooper()).idle();
    return gallery.get();
  }

  /**
   * STK-8: a sticker picked in the comment screen's sticker keyboard is returned to the screen
   * (sent as the comment) and becomes the newest of at most 16 recent stickers.
   */
  @Test
  public void keyboardPickUpdatesRecentList() throws Exception {
    // Sixteen empty files fill the recent list to its limit. The pick must push out entry 0 and
    // land at index 15. For example, old 0..15 becomes old 1..15 plus the new sticker, so
    // now.get(0) must equal recent.get(1).
    File old = new File(Environment.getExternalStorageDirectory(), ".interchan/old");
    old.mkdirs();
    List<String> recent = new ArrayList<>();
    for (int i = 0; i < 16; i++) {
      File f = new File(old, "a878_old_" + i + ".png");
      f.createNewFile();
      recent.add(f.getPath());
    }
    FileUtils.writeRecentList(JSONArray.toJSONString(recent));
    signIn("stk8");
    long postId = FeedCommentJobsTest.post("Pick one");
    Activity screen = open(host -> Navigator.openFeedComments(host, postId, null));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    screen.findViewById(R.id.articon_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The keyboard is a PopupWindow held by the screen. Clicking the first grid cell's icon opens
    // a preview window, and clicking the preview's image sends the sticker.
    PopupWindow panel = (PopupWindow) FeedCommentJobsTest.field(screen, "stickerPanel");
    GridView grid = FeedCommentJobsTest.stickerGrid(panel);
    grid.getAdapter().getView(0, null, grid).findViewById(R.id.articon_icon).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    PopupWindow preview = (PopupWindow) FeedCommentJobsTest.field(panel, "previewWindow");
    preview.getContentView().findViewById(R.id.articon_imageview).performClick();
    // The comment travels through the server, so the test polls the post's comments until the
    // sticker's file name shows up.
    waitFor(() -> FeedCommentJobsTest.comments(postId).contains("a878_01_01_01_0_1.png"));
    List<?> now = (List<?>) new JSONParser().parse(FileUtils.readRecentList());
    assertEquals(16, now.size());
    // The newest entry is the last one, index 15 of 16.
    assertTrue(now.toString(), ((String) now.get(15)).endsWith("a878_01_01_01_0_1.png"));
    assertEquals("oldest not dropped", recent.get(1), now.get(0));
  }

  /** STK-3: the recent page lists recent stickers whose files still exist and prunes the rest. */
  @Test
  public void recentPagePrunesMissingStickers() throws Exception {
    // Both paths lie in the folder the pack unpacks into. Only the _1 image is in the pack, so
    // gone never exists. The list is written with gone first.
    File set = new File(Environment.getExternalStorageDirectory(), ".interchan/stickers/a878/01/f");
    String kept = new File(set, "a878_01_01_01_0_1.png").getPath();
    String gone = new File(set, "a878_01_01_01_0_9.png").getPath();
    ArticonActivity gallery = gallery(JSONArray.toJSONString(java.util.Arrays.asList(gone, kept)));
    // The recent page is taken to be the fragment whose "val" argument is 0 and whose view has
    // been created.
    for (android.support.v4.app.Fragment page : gallery.getSupportFragmentManager().getFragments()) {
      if (page.getArguments() != null && page.getArguments().getInt("val", -1) == 0
          && page.getView() != null) {
        AbsListView grid = page.getView().findViewById(R.id.sticker_grid);
        assertEquals(1, grid.getCount());
        // Only kept survives the pruning. json-simple writes each "/" as "\/", which is why the
        // expected string escapes the slashes.
        assertEquals("[\"" + kept.replace("/", "\\/") + "\"]", FileUtils.readRecentList());
        return;
      }
    }
    // Reached only when no fragment matched the recent page's argument.
    throw new AssertionError("no recent page");
  }

  /** STK-4: tap → dialog Share → target: watermarked image sent, recent list updated. */
  @Test
  public void shareStickerToApp() throws Exception {
    // Starting from an empty list "[]" means the final check can only pass if sharing added the
    // sticker.
    ArticonActivity gallery = gallery("[]");
    AbsListView stickers = list(gallery.getWindow().getDecorView(), R.id.sticker_grid);
    assertNotNull("no sticker grid", stickers);
    tap(stickers, 0);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertNotNull("no sticker dialog", dialog);
    dialog.findViewById(R.id.shareButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The sheet is read through ArticonActivity.getBottomSheet, not the gallery window. An id of 0
    // picks its first non-empty list that is not the sticker grid.
    AbsListView sheet = list(ArticonActivity.getBottomSheet(), 0);
    assertNotNull("no share sheet", sheet);
    tap(sheet, 0);

    // The tap on the sheet row starts the registered target; getNextStartedActivity returns that
    // intent.
    Intent sent = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("com.example.chat.ShareActivity", sent.getComponent().getClassName());
    Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
    // The stream points to a copy named "temp-" plus the sticker name under temp_stickers, not to
    // the pack file. The saved copy must be non-empty.
    assertTrue(image.getPath(), image.getPath().endsWith("temp-a878_01_01_01_0_1.png"));
    File shared = new File(Environment.getExternalStorageDirectory(),
        ".interchan/temp_stickers/temp-a878_01_01_01_0_1.png");
    assertTrue("watermarked image not saved", shared.length() > 0);
    assertTrue(FileUtils.readRecentList(), FileUtils.readRecentList().contains("a878_01_01_01_0_1.png"));
  }
}
