package mobi.quarador.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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
  private static StubServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = StubServer.start();
    server.seed(new File("stubs/stubserver/seed.json"));
    server.seed(new File("stubs/stubserver/ads-seed.json"));
    System.setProperty("app.server", server.getBaseUrl());
    System.setProperty("elderix.ad.server", server.ads().baseUrl());
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** The host's part: this phone has no Google Play services to bind to. */
  public static void noPlayServices() {
    shadowOf(RuntimeEnvironment.getApplication())
        .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
  }

  @Test
  public void start() throws Exception {
    noPlayServices();
    Context context = RuntimeEnvironment.getApplication();
    String uri = System.getProperty("start.uri", "");
    Intent intent = uri.isEmpty()
        ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
        : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(context.getPackageName());
    if (intent.getComponent() == null) {
      intent.setComponent(context.getPackageManager().resolveActivity(intent, 0)
          .activityInfo.getComponentName());
    }
    Activity activity = launch(intent);
    for (int hops = 0; hops < 5; hops++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next == null || next.getComponent() == null) {
        break;
      }
      activity = launch(next);
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    System.out.println("== Screen: " + activity.getClass().getName());
    View root = activity.getWindow().getDecorView();
    print(root, "");
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
        Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    new File("target").mkdirs();
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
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
    controller.setup();
    return controller.get();
  }

  private static void print(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof Button) {
      System.out.println(indent + "[button] " + ((Button) view).getText());
    } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(indent + "[text] " + ((TextView) view).getText());
    } else if (view instanceof AbsListView || view.getClass().getName().endsWith("RecyclerView")) {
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
