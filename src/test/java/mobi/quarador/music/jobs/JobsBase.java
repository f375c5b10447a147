/*
 * Shared base for the job tests. It starts one stub server per class, seeds it from the bundled
 * files and points the app at it through system properties before any test runs. Tests sign
 * members in through the app's own sign-in result handlers, call the stub with http, and poll the
 * UI with waitFor and shows. shows remembers the last view it inspected, so a timed-out wait can
 * print what the screen showed. Since all tests of a class share one process, per-test hooks reset
 * state the app keeps in statics and drain leftover main-looper work so that it does not bleed
 * into the next test.
 */
package mobi.quarador.music.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.UserProfile;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.service.DownloadContentService;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.util.sticker.StickerManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/** Server setup as in AppStart, sign-in through the app's phone sign-in result, bounded waits. */
abstract class JobsBase {
  /**
   * Shared by every test of a class; it is set in startServer and stopped in stopServer.
   */
  static StubServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = StubServer.start();
    server.seed(new File("stubs/stubserver/seed.json"));
    server.seed(new File("stubs/stubserver/ads-seed.json"));
    // Set in BeforeClass so the addresses are in place before any test's app code builds a
    // request.
    System.setProperty("app.server", server.getBaseUrl());
    System.setProperty("elderix.ad.server", server.ads().baseUrl());
  }

  /**
   * Each test is a new install: free storage, and the send cool-downs read this test's
   * preferences rather than those of the class's first test (where its singleton kept them).
   */
  @Before
  public void newInstall() {
    AppStart.freeStorage();
    // Clearing the singleton makes its next use build a new instance that reads the current
    // preferences.
    ReflectionHelpers.setStaticField(StickerManager.class, "instance", null);
  }

  /**
   * The app is one process across a class's tests: what a test's screens started in the
   * background (an answer, the playlist check it leads to) ends in that test, not in the next.
   */
  @After
  public void endBackgroundWork() throws InterruptedException {
    // Drains for at most 5 seconds. The loop ends early once the main looper has been found idle
    // on five checks in a row, about 100 ms apart, and any busy check resets the count to zero.
    // Late background answers therefore still run here.
    long end = System.currentTimeMillis() + 5000;
    for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
      quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(100);
    }
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** Runs the main looper half a second on. */
  static void idle() {
    // idleFor advances the looper clock as well as running tasks, so delayed posts due within 500
    // ms also run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  /** Idles the main looper until the condition holds (background HTTP answers), at most 20 s. */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Each round advances the looper clock 100 ms and sleeps 50 ms of real time so background
    // threads can deliver answers. After 20 s the error lists the texts of lastRoot, the view most
    // recently passed to shows; when that is null, the list is empty.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out; screen shows: " + texts(lastRoot));
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(50);
    }
  }

  /** A member made on the stub server, signed in through the app's phone sign-in result. */
  static void signIn(String token) throws Exception {
    AppStart.noPlayServices();
    http("POST", "/_stub/members",
        "{\"loginType\":\"TYPE_PHONE\",\"token\":\"" + token + "\",\"displayName\":\"Tester\"}");
    // The token goes in as a phone sign-in result with a one-hour lifetime. The wait ends when the
    // app marks itself logged in.
    ApiCenter.getInstance().handlePhoneSignInResult(
        new com.facebook.accountkit.AccessToken(token, "acc-" + token, "app", 3600, new Date()));
    waitFor(() -> SysApplication.loggedIn);
  }

  /** Signs in through the app's Facebook sign-in result a member with an e-mail and credit. */
  static void signIn(String token, int credit) throws Exception {
    AppStart.noPlayServices();
    String email = token + "@quarador.example";
    // Creates an FB-type member with this e-mail and credit. The profile below carries the same
    // token and e-mail, so the app's Facebook sign-in resolves to this member.
    http("POST", "/_stub/members", "{\"loginType\":\"FB\",\"token\":\"" + token
        + "\",\"email\":\"" + email + "\",\"displayName\":\"Tester\",\"credit\":" + credit + "}");
    UserProfile profile = new UserProfile();
    // The profile's fields have no setters in use here, so they are set by reflection.
    ReflectionHelpers.setField(profile, "token", token);
    ReflectionHelpers.setField(profile, "email", email);
    ReflectionHelpers.setField(profile, "name", "Tester");
    ApiCenter.getInstance().handleFacebookSignInResult(profile);
    waitFor(() -> SysApplication.loggedIn);
  }

  /**
   * A tap on a view bound with a debounced listener. The debounce flag is static, and the task
   * that clears it can be dropped with an earlier test's looper, so it is cleared first.
   */
  static void click(View view) throws Exception {
    ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    view.performClick();
    // Running the looper after the tap lets the click's work run before the caller checks the
    // result.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits until the activity starts one of the given type, skipping others; returns its intent. */
  static Intent started(Activity from, Class<?> type) throws InterruptedException {
    // The one-element array lets the lambda store the match. Each poll drains the activity's
    // started intents and discards those of other types. Draining stops once a match is found, so
    // later intents stay queued.
    Intent[] found = {null};
    waitFor(() -> {
      for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
        if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
          found[0] = next;
        }
      }
      return found[0] != null;
    });
    return found[0];
  }

  /** The music service that runStartedServices created, for the test that runs. */
  ServiceController<MusicService> music;

  /** Hands the services the app started to their classes, as the system would. */
  List<String> runStartedServices() {
    // Drains every service start the app has queued, in order, and runs only the music and
    // download services.
    Application app = RuntimeEnvironment.getApplication();
    List<String> actions = new ArrayList<>();
    for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
      String type = next.getComponent() == null ? "" : next.getComponent().getClassName();
      if (type.equals(MusicService.class.getName())) {
        // The music service is created once per test instance, and later intents go to the same
        // controller, as a running service receives further starts. The start id is one more than
        // the number of intents handled so far, for example 1 for the first.
        music = music == null
            ? Robolectric.buildService(MusicService.class, next).create()
            : music.withIntent(next);
        music.startCommand(0, actions.size() + 1);
      } else if (type.equals(DownloadContentService.class.getName())) {
        // Each download intent gets a newly created service with start id 1.
        Robolectric.buildService(DownloadContentService.class, next).create().startCommand(0, 1);
      } else {
        // Starts of other services are dropped: they are neither run nor listed.
        continue;
      }
      actions.add(next.getAction());
    }
    // Runs what the services posted to the main looper before the actions are returned.
    shadowOf(Looper.getMainLooper()).idle();
    return actions;
  }

  /** The id of the stub feed's post whose message holds the text. */
  static long postId(String message) throws Exception {
    // Only the first 100 feed posts are searched. The first whose context message contains the
    // text wins, and finding none fails the test.
    for (JsonElement p : http("GET", "/feed/v1/forums/a878/posts?limit=100", null)
        .getAsJsonObject().getAsJsonArray("data")) {
      if (p.getAsJsonObject().getAsJsonObject("context").get("message").getAsString()
          .contains(message)) {
        return p.getAsJsonObject().get("postId").getAsLong();
      }
    }
    throw new AssertionError("no post " + message);
  }

  static JsonElement http(String method, String path, String body) throws Exception {
    return http(method, path, body, null);
  }

  static JsonElement http(String method, String path, String body, String ticket)
      throws Exception {
    // Every request goes to the stub's base URL; a ticket adds a Bearer authorization, so the
    // request is made as the member holding it.
    HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
    c.setRequestMethod(method);
    if (ticket != null) {
      c.setRequestProperty("Authorization", "Bearer " + ticket);
    }
    if (body != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/json");
      try (OutputStream out = c.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
    }
    // getInputStream throws on an error status, so a failing call ends in an exception. mine and
    // call turn that exception into an empty string.
    try (InputStream in = c.getInputStream()) {
      return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  /** A photo fan post by another member, with its caption in the app's part-array form. */
  static long fanPost(String caption) throws Exception {
    // Every call posts as the same "poster" token and uses the ticket the stub answers with.
    String ticket = http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\","
        + "\"token\":\"poster\",\"displayName\":\"Poster\"}").getAsJsonObject()
        .get("serviceTicket").getAsString();
    // The caption is wrapped as a one-part array with keys t and w. It is escaped twice because it
    // sits inside a JSON string inside the body.
    String article = "[{\\\"t\\\":0,\\\"w\\\":\\\"" + caption + "\\\"}]";
    return http("POST", "/fanfeed_x/v1/forums/a878/posts", "{\"type\":3,\"article\":\""
        + article + "\",\"metadata\":\"{\\\"photo\\\":\\\"" + server.getBaseUrl()
        + "/media/seed/post-2.png\\\"}\"}", ticket).getAsJsonObject().get("postId").getAsLong();
  }

  static <T extends Activity> T start(Class<T> type, Intent intent) {
    // setup runs the activity through create, start, resume and visible, so it is ready to be
    // tapped.
    ActivityController<T> controller = Robolectric.buildActivity(type, intent);
    controller.setup();
    return controller.get();
  }

  /** Runs the opener with a host activity and starts the activity it opened. */
  static Activity open(java.util.function.Consumer<Activity> opener) throws Exception {
    // A plain Activity is used as host so that the opener has something to start from. Its first
    // started intent names the class to build; an opener that starts nothing leaves next null, and
    // getComponent then throws.
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    opener.accept(host);
    Intent next = shadowOf(host).getNextStartedActivity();
    @SuppressWarnings("unchecked")
    Class<? extends Activity> type =
        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
    return start(type, next);
  }

  /** True when a visible TextView under the view shows the text. */
  static android.view.View lastRoot;

  /**
   * Collects every visible TextView's text in brackets, depth first. A view that is not VISIBLE
   * hides its whole subtree, so text under a gone or invisible parent never counts.
   */
  static String texts(android.view.View view) {
    if (view == null || view.getVisibility() != android.view.View.VISIBLE) {
      return "";
    }
    String own = view instanceof android.widget.TextView
        ? "[" + ((android.widget.TextView) view).getText() + "]" : "";
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        own += texts(group.getChildAt(i));
      }
    }
    return own;
  }

  static boolean shows(android.view.View view, String text) {
    // Remembering the view lets waitFor print the screen on a timeout. contains matches
    // substrings, so "Find" would also match "Findme".
    lastRoot = view;
    return texts(view).contains(text);
  }


  /** The body of a GET on the stub server as text (empty on failure). */
  static String call(String path) {
    // Like mine in InboxJobsTest, but sent without a ticket.
    try {
      return http("GET", path, null).toString();
    } catch (Exception e) {
      return "";
    }
  }
}
