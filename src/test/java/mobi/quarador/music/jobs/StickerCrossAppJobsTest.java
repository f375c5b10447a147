/*
 * Robolectric tests of the sticker gallery (ArticonActivity) where it meets other apps of the
 * family. The helpers set up each case: stickers() creates empty files in the shared sticker
 * storage, gallery() grants storage and builds the activity, page() turns the pager to a page and
 * finds that page's grid, and tap() clicks a grid cell and drains the main looper. The tests
 * assert on the intents the gallery starts and on the dialogs it shows. Sibling installs are faked
 * through the shadow PackageManager before the gallery is built, so that the gallery sees them
 * when a sticker is tapped.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import java.io.File;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.standard.ArticonActivity;
import mobi.quarador.music.standard.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import quarador.android.a878.R;

/** Sticker jobs across the app family (JOBS.md STK-*): direct share, sibling stickers, defaults. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerCrossAppJobsTest extends JobsBase {
  /**
   * Both storage permissions are granted before the gallery is built; StickerJobsTest shows that a
   * denial closes it.
   */
  private static final String[] STORAGE = {
      "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  /** Empty sticker files in a folder under the shared sticker storage. */
  private static void stickers(String folder, String... names) throws Exception {
    // Nested folders under external storage are created as needed; the files stay empty because
    // these tests depend only on their names.
    File dir = new File(Environment.getExternalStorageDirectory(), ".interchan/stickers/" + folder);
    dir.mkdirs();
    for (String name : names) {
      new File(dir, name).createNewFile();
    }
  }

  private static ArticonActivity gallery(Intent intent) {
    AppStart.noPlayServices();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    ArticonActivity gallery = Robolectric.buildActivity(ArticonActivity.class, intent).setup().get();
    // Runs the work posted during setup, so that pages and grids exist before the test reads them.
    shadowOf(Looper.getMainLooper()).idle();
    return gallery;
  }

  /** The sticker grid of the gallery's page at that position, shown first. */
  private static GridView page(ArticonActivity gallery, int position) {
    ((ViewPager) gallery.findViewById(R.id.articons_pager)).setCurrentItem(position, false);
    // Lets the pager attach the fragment for the selected page before the fragments are searched.
    shadowOf(Looper.getMainLooper()).idle();
    for (Fragment page : gallery.getSupportFragmentManager().getFragments()) {
      // A page is matched by its "val" argument; fragments without a view are skipped, so only a
      // laid-out page is returned.
      if (page.getArguments().getInt("val") == position && page.getView() != null) {
        return page.getView().findViewById(R.id.sticker_grid);
      }
    }
    throw new AssertionError("no page " + position);
  }

  private static void tap(GridView grid, int position) {
    // Builds a fresh cell view for the click and passes the position as the id as well.
    grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * STK-5, SVC-13: an app that launches this one with STARTARTICONPAGE gets the tapped sticker
   * sent straight back to its activity; the CLOSEAPP broadcast then closes the gallery.
   */
  @Test
  public void directShareSendsStickerBackAndCloses() {
    AppStart.noPlayServices();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    // The launch intent names the caller's package and activity in extras; the gallery sends the
    // tapped sticker back to that activity.
    MainActivity main = Robolectric.buildActivity(MainActivity.class,
        new Intent("mobi.quarador.music.standard.STARTARTICONPAGE")
            .putExtra("directShare", "com.example.chat")
            .putExtra("directShareActiveName", "com.example.chat.PickActivity")).setup().get();
    // The main screen may start other activities first, so the started intents are skipped until
    // the one for ArticonActivity appears.
    Intent opened = shadowOf(main).getNextStartedActivity();
    while (!opened.getComponent().getClassName().equals(ArticonActivity.class.getName())) {
      opened = shadowOf(main).getNextStartedActivity();
    }
    // Builds the gallery with the intent that the main screen started, so the direct-share extras
    // reach it.
    ArticonActivity gallery = gallery(opened);
    tap(page(gallery, 1), 0);

    Intent sent = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("com.example.chat.PickActivity", sent.getComponent().getClassName());
    Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
    // Only the end of the path is checked, the temp file name of the first sticker on page 1.
    assertTrue(image.getPath(), image.getPath().endsWith("temp-a878_01_01_01_0_1.png"));
    assertTrue("flow not closed", gallery.isFinishing());
  }

  /**
   * STK-6: a sibling app's sticker opens that app with STARTARTICONCROSSAPP when it is
   * installed, else the "Get Exclusive Articons!" dialog leads to its store page.
   */
  @Test
  public void siblingStickerOpensOwnerOrStore() throws Exception {
    // Two stickers of other family apps go into one folder: a555demo is installed below and
    // a023reykon is not.
    stickers("a878/03/f", "a023reykon_03_01_01_1_1.png", "a555demo_03_01_01_1_2.png");
    PackageInfo sibling = new PackageInfo();
    sibling.packageName = "quarador.android.a555demo";
    sibling.applicationInfo = new android.content.pm.ApplicationInfo();
    sibling.applicationInfo.packageName = sibling.packageName;
    ResolveInfo launcher = new ResolveInfo();
    launcher.activityInfo = new ActivityInfo();
    launcher.activityInfo.packageName = sibling.packageName;
    launcher.activityInfo.name = "quarador.android.a555demo.Start";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sibling);
    // Registers a launcher activity for the sibling so that its launch intent resolves to
    // quarador.android.a555demo.Start.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(sibling.packageName), launcher);
    ArticonActivity gallery = gallery(new Intent());
    GridView grid = page(gallery, 1);

    // Cell 0 is expected to be the a023reykon sticker; its app is not installed, so a store dialog
    // appears instead of a launch.
    tap(grid, 0);
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull("no store dialog", ask);
    assertEquals("Get Exclusive Articons!", shadowOf(ask).getTitle().toString());
    ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("market://details?id=quarador.android01.a023reykon",
        shadowOf(gallery).getNextStartedActivity().getDataString());

    // Cell 1 belongs to the installed sibling and opens it with STARTARTICONCROSSAPP, passing the
    // sticker name without its extension.
    tap(grid, 1);
    Intent owner = shadowOf(gallery).getNextStartedActivity();
    assertEquals("mobi.quarador.music.standard.STARTARTICONCROSSAPP", owner.getAction());
    assertEquals("quarador.android.a555demo.Start", owner.getComponent().getClassName());
    assertEquals("a555demo_03_01_01_1_2", owner.getStringExtra("sticker_crossapp"));
  }

  /** STK-3: the default set (the family's generic stickers, shipped) is the gallery's last page. */
  @Test
  public void lastPageShowsDefaultSet() throws Exception {
    ArticonActivity gallery = gallery(new Intent());
    // The index of the last page is the adapter count minus one.
    int last = ((ViewPager) gallery.findViewById(R.id.articons_pager)).getAdapter().getCount() - 1;
    GridView grid = page(gallery, last);
    // The last page holds three shipped generic stickers, the first named
    // a000generic_01_01_01_0_1.png.
    assertEquals(3, grid.getCount());
    assertEquals("a000generic_01_01_01_0_1.png", ((File) grid.getAdapter().getItem(0)).getName());
  }
}
