/*
 * Robolectric tests of the sticker gallery: how it fetches packs, what happens when storage is
 * denied, and how links open it. stickerPack() uploads a zip of two stickers to the stub server,
 * and the gallery downloads it and unpacks it into external storage. activeTabs() counts the
 * enabled tabs after that. openedBy() starts the main screen with a VIEW link and returns the
 * ArticonActivity intent it started, or null if it started none.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TabWidget;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.standard.ArticonActivity;
import mobi.quarador.music.standard.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import quarador.android.a878.R;

/** Sticker jobs (JOBS.md STK-*): the sticker gallery, its packs and links to it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerJobsTest extends JobsBase {
  private static final String[] STORAGE = {
      "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  /** A sticker pack archive of this app (set 02, front stickers) on the stub server. */
  private static void stickerPack() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // try-with-resources closes the zip, which writes its central directory before the bytes are
    // read below.
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (int i = 1; i <= 2; i++) {
        zip.putNextEntry(new ZipEntry("a878_02_01_01_0_" + i + ".png"));
        // Each entry holds only four bytes, the start of the PNG signature.
        zip.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        zip.closeEntry();
      }
    }
    HttpURLConnection c = (HttpURLConnection)
        new URL(server.getBaseUrl() + "/stickers/a878_02_01.zip").openConnection();
    c.setRequestMethod("PUT");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/zip");
    c.getOutputStream().write(bytes.toByteArray());
    // getResponseCode sends the PUT and fails the test unless the stub accepts the pack with 200.
    assertEquals(200, c.getResponseCode());
  }

  private static int activeTabs(Activity activity) {
    TabWidget tabs = activity.findViewById(R.id.tabWidget1);
    int active = 0;
    for (int i = 0; i < tabs.getChildCount(); i++) {
      // Only enabled tabs are counted, so tabs without a sticker set do not add to the total.
      active += tabs.getChildAt(i).isEnabled() ? 1 : 0;
    }
    return active;
  }

  /** STK-1, STK-2, STK-9: the gallery asks for the packs, unpacks them, tabs recent + folder. */
  @Test
  public void galleryUnpacksPacksIntoTabs() throws Exception {
    // The pack is on the server before the gallery starts, so the gallery's request finds it.
    stickerPack();
    AppStart.noPlayServices();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    ActivityController<ArticonActivity> gallery =
        Robolectric.buildActivity(ArticonActivity.class).setup();
    File set = new File(Environment.getExternalStorageDirectory(), ".interchan/stickers/a878/02/f");
    // list() is null while the folder does not exist; waiting stops once both unpacked stickers
    // are present.
    waitFor(() -> set.list() != null && set.list().length == 2);
    // Pausing and resuming makes the gallery pass through onResume again after the files exist.
    gallery.pause().resume();
    shadowOf(Looper.getMainLooper()).idle();
    // Four enabled tabs: recent, bundled, served and default.
    assertEquals("recent tab plus the bundled, the served and the default set", 4, activeTabs(gallery.get()));
    ViewPager pager = gallery.get().findViewById(R.id.articons_pager);
    ((TabWidget) gallery.get().findViewById(R.id.tabWidget1)).getChildAt(0).performClick();
    assertEquals(0, pager.getCurrentItem());
    // Paging by swipe must select the matching tab, the reverse of the tab click just above.
    pager.setCurrentItem(1);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue("tab not selected with its page",
        ((TabWidget) gallery.get().findViewById(R.id.tabWidget1)).getChildAt(1).isSelected());
  }

  /** STK-1: a denied storage permission closes the gallery. */
  @Test
  public void deniedStorageClosesGallery() {
    AppStart.noPlayServices();
    // No permission is granted here, so setup has to request one.
    ArticonActivity gallery = Robolectric.buildActivity(ArticonActivity.class).setup().get();
    assertNotNull(shadowOf(gallery).getLastRequestedPermission());
    // Answers request 100 with both permissions denied, which must finish the gallery.
    gallery.onRequestPermissionsResult(100, STORAGE, new int[] {
        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    assertTrue(gallery.isFinishing());
  }

  private static Intent openedBy(String link) {
    AppStart.noPlayServices();
    MainActivity main = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().windowFocusChanged(true).get();
    shadowOf(Looper.getMainLooper()).idle();
    // Drains every started intent, skipping those without a component, until the gallery's intent
    // is found.
    for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
      if (next.getComponent() != null
          && next.getComponent().getClassName().equals(ArticonActivity.class.getName())) {
        return next;
      }
    }
    return null;
  }

  /** STK-7: a sticker link opens the gallery on that sticker's folder. */
  @Test
  public void linkOpensStickerFolder() {
    Intent gallery = openedBy("https://app.example/?open=open_articon&articonid=01");
    assertNotNull("gallery not opened", gallery);
    // articonid=01 becomes the a878/01 folder under the shared sticker storage.
    assertTrue(gallery.getStringExtra("stickerFilePath").endsWith("/.interchan/stickers/a878/01"));
  }

  /** STK-7: a sticker link that climbs out of the sticker folder opens nothing. */
  @Test
  public void linkOutsideStickerFolderRefused() {
    // An id that climbs out with ../ must start no gallery, so openedBy returns null.
    assertNull(openedBy("https://app.example/?open=open_articon&articonid=../../../secret"));
  }
}
