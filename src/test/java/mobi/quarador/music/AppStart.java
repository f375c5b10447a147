/*
 * Boots the app under Robolectric with native graphics on a fixed 360x640 dp xhdpi screen. Before
 * any test runs, a class-wide stub server is seeded and its URLs are passed in through system
 * properties. start opens the launcher intent, or a VIEW intent, and then follows the chain of
 * activities. Each round runs the main looper for six seconds, starts any services the app asked
 * for, and launches whatever the newest activity started, for at most five hops. The last activity
 * not finishing is printed as a tree of its visible buttons, texts and lists and drawn to
 * target/screen.png. The noPlayServices, freeStorage and introClip helpers prepare the host and
 * are reused by other tests.
 */
package mobi.quarador.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import quarador.android.a878.R;
import stubserver.StubServer;

/**
 * The start command (README "Start"): boots the app the way a phone would, under Robolectric.
 * The stub backend is started and the app pointed at it, SysApplication is created from the
 * manifest, the launcher activity is started through its MAIN/LAUNCHER intent (or a VIEW intent
 * when -Dstart.uri is given), and each activity it starts in turn is started too. It prints what
 * the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
  /**
   * Shared by the whole class: started once before any test and stopped after all of them.
   */
  private static StubServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = StubServer.start();
    server.seed(new File("stubs/stubserver/seed.json"));
    server.seed(new File("stubs/stubserver/ads-seed.json"));
    // Set in @BeforeClass so the values are in place before the test's application and activities
    // start.
    System.setProperty("app.server", server.getBaseUrl());
    System.setProperty("elderix.ad.server", server.ads().baseUrl());
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** The host's part: this phone has no Google Play services to bind to. */
  public static void noPlayServices() {
    // Any bind to this service action then fails.
    shadowOf(RuntimeEnvironment.getApplication())
        .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
  }

  /** The host's part: a phone has free storage for the app's data and external files. */
  public static void freeStorage() {
    Context context = RuntimeEnvironment.getApplication();
    // Registers 1 << 20 (1,048,576) total, free and available blocks for both paths, so StatFs
    // queries on them report free space.
    ShadowStatFs.registerStats(context.getDataDir(), 1 << 20, 1 << 20, 1 << 20);
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
  }

  /** The host's part: the media player knows the bundled three-second intro clip. */
  public static void introClip() {
    Context context = RuntimeEnvironment.getApplication();
    // MediaInfo(3000, 0) gives the clip a 3000 ms duration and no preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context.getString(R.string.intro_a878)),
        new ShadowMediaPlayer.MediaInfo(3000, 0));
  }

  @Test
  public void start() throws Exception {
    noPlayServices();
    freeStorage();
    introClip();
    Context context = RuntimeEnvironment.getApplication();
    // The empty default means no -Dstart.uri was given, which selects the launcher intent.
    String uri = System.getProperty("start.uri", "");
    Intent intent = uri.isEmpty()
        ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
        : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(context.getPackageName());
    // A VIEW intent has no component, so it is resolved here because launch needs a class name. If
    // nothing matches, resolveActivity returns null and this throws.
    if (intent.getComponent() == null) {
      intent.setComponent(context.getPackageManager().resolveActivity(intent, 0)
          .activityInfo.getComponentName());
    }
    List<Activity> started = new ArrayList<>();
    started.add(launch(intent));
    // At most five hops after the first launch, so activities that keep starting each other can't
    // loop forever.
    for (int hops = 0; hops < 5; hops++) {
      // Six seconds, the same wait the splash tests use, lets timed steps run before checking what
      // started next.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
      runStartedServices();
      // Only the newest activity is asked, so an activity started later by an earlier one in the
      // chain is not followed.
      Intent next = shadowOf(started.get(started.size() - 1)).getNextStartedActivity();
      // A null component means an implicit intent that launch can't turn into a class, so the
      // chain stops there.
      if (next == null || next.getComponent() == null) {
        break;
      }
      started.add(launch(next));
    }
    // Two more seconds let the last activity settle before it is read and drawn.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    // A headless activity (LoginActivity) finishes into the next: show the last one still showing.
    Activity activity = started.get(0);
    for (Activity each : started) {
      // Ends on the last started activity that isn't finishing; if all of them finish, the first
      // stays chosen.
      activity = each.isFinishing() ? activity : each;
    }
    System.out.println("== Screen: " + activity.getClass().getName());
    View root = activity.getWindow().getDecorView();
    print(root, "");
    // Math.max(..., 1) keeps createBitmap from throwing on a zero width or height when the decor
    // view has no size.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
        Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    new File("target").mkdirs();
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      // The quality value is ignored for lossless PNG.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== Picture: target/screen.png");
  }

  private static Activity launch(Intent intent) throws Exception {
    System.out.println("== Start: " + intent);
    @SuppressWarnings("unchecked")
    Class<? extends Activity> type =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
    // setup runs create, start, postCreate, resume and visible; the window focus is then given as
    // it would be for a shown screen.
    controller.setup().windowFocusChanged(true);
    return controller.get();
  }

  /**
   * Keyed by class name, so a service started again gets another startCommand on the same created
   * instance instead of a second create.
   */
  private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

  /** Hands each service the app started to its class, as the system would. */
  private static void runStartedServices() throws Exception {
    // Drains the queue: each getNextStartedService call removes one intent, until it returns null.
    for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
      // Implicit service intents have no class to build, so they are skipped.
      if (next.getComponent() == null) {
        continue;
      }
      System.out.println("== Service: " + next);
      String name = next.getComponent().getClassName();
      ServiceController<? extends Service> service = services.get(name);
      if (service == null) {
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
        service = Robolectric.buildService(type, next).create();
        services.put(name, service);
      }
      // Flags are 0, and the start id is the number of distinct services created so far, e.g. 2
      // once two classes have run.
      service.withIntent(next).startCommand(0, services.size());
    }
  }

  private static void print(View view, String indent) {
    // An invisible or gone view is skipped along with its whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Button is tested before TextView because Button extends TextView; TextViews with empty text
    // are not printed.
    if (view instanceof Button) {
      System.out.println(indent + "[button] " + ((Button) view).getText());
    } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(indent + "[text] " + ((TextView) view).getText());
    } else if (view instanceof AbsListView || view.getClass().getName().endsWith("RecyclerView")) {
      // Counts only the rows currently attached as children, not the adapter's items.
      System.out.println(indent + "[list] " + ((ViewGroup) view).getChildCount() + " rows shown");
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i), indent + "  ");
      }
    }
  }
}
