package mobi.quarador.music.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import mobi.quarador.music.AppStart;
import quarador.android.a878.R;
import mobi.quarador.music.standard.CommentActivity;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.Navigator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubserver.StubServer;

/** The artist feed jobs (JOBS.md section 3), run from the app's screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedJobsTest {
  private static StubServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = StubServer.start();
    server.seed(new File("stubs/stubserver/seed.json"));
    System.setProperty("app.server", server.getBaseUrl());
    System.setProperty("elderix.ad.server", server.getBaseUrl());
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** FEED-1: the Home tab of the main screen shows the artist's newest post for a signed-in fan. */
  @Test
  public void homeTabListsArtistPosts() throws Exception {
    AppStart.noPlayServices();
    signIn("t3-reader", "T3 Reader");
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    waitFor(() -> findText(main.getWindow().getDecorView(), "For my superfans only.") != null);
  }

  /** FEED-17, FEED-18: a signed-in fan opens a post's comments and sends one; the server keeps it. */
  @Test
  public void fanSendsCommentOnPost() throws Exception {
    AppStart.noPlayServices();
    signIn("t3-fan", "T3 Fan");
    long postId = firstPostId();
    Activity from = Robolectric.buildActivity(Activity.class).create().get();
    Navigator.openFeedComments(from, postId, null);
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
    Activity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    idle();
    EditText input = comments.findViewById(R.id.comment_editText);
    input.setText("Hello from t3");
    comments.findViewById(R.id.send_button).performClick();
    waitFor(() -> get("/feed/v1/forums/a878/posts/" + postId + "/comments?includeStarUserComments=true").toString()
        .contains("Hello from t3"));
  }

  static void signIn(String token, String name) throws Exception {
    JsonObject body = new JsonObject();
    body.addProperty("loginType", "FB");
    body.addProperty("token", token);
    body.addProperty("email", token + "@quarador.example");
    body.addProperty("displayName", name);
    body.addProperty("credit", 20);
    request("POST", "/_stub/members", body.toString());
    UserProfile profile = new UserProfile();
    profile.token = token;
    profile.email = token + "@quarador.example";
    profile.name = name;
    ApiCenter.getInstance().handleFacebookSignInResult(profile);
    waitFor(() -> SysApplication.loggedIn);
  }

  static long firstPostId() throws Exception {
    JsonArray posts = get("/feed/v1/forums/a878/posts").getAsJsonArray("data");
    return posts.get(posts.size() - 1).getAsJsonObject().get("postId").getAsLong();
  }

  static JsonObject get(String path) {
    try {
      return JsonParser.parseString(request("GET", path, null)).getAsJsonObject();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static String request(String method, String path, String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
    c.setRequestMethod(method);
    if (body != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/json");
      try (OutputStream out = c.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
    }
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  /** Bounded polling: idles the main looper while background HTTP finishes. */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      idle();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(100);
    }
    assertTrue("condition not met in time", condition.getAsBoolean());
  }

  static TextView findText(View view, String text) {
    if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = findText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
