package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import java.util.concurrent.atomic.AtomicReference;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.TutorialActivity;
import mobi.quarador.music.standard.TutorialCommentActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ResetEvent;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import quarador.android.a878.R;

/** The first-time feed tutorial and @mentions (FEED-32..37), against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TutorialJobsTest extends JobsBase {

  /** FEED-33: after sign-in (reset) a fan whose tutorial count is 0 gets the tutorial. */
  @Test
  public void resetOpensTutorial() throws Exception {
    String ticket = http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\","
        + "\"token\":\"tut33\",\"displayName\":\"Newcomer\"}").getAsJsonObject()
        .get("serviceTicket").getAsString();
    http("PUT", "/membership/v1/memberAppProfiles/a878/me/preferences",
        "[{\"preferenceKey\":\"FEED_TUTORIAL_COUNT\",\"preferenceValue\":0}]", ticket);
    signIn("tut33");
    // Not made visible: the main screen's layout passes are too slow to idle here.
    Activity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
    waitFor(() -> !SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue().isEmpty());
    long first = SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue().get(0).getPostId();
    EventBus.getDefault().post(new ResetEvent());
    Intent next = started(main, TutorialActivity.class);
    assertEquals(first, next.getLongExtra("postId", 0));
    Activity tutorial = start(TutorialActivity.class, next);
    View root = tutorial.getWindow().getDecorView();
    waitFor(() -> shows(root, tutorial.getString(R.string.TutorialWelcomeTextArtist,
        tutorial.getString(R.string.artistName))));
    assertEquals(View.VISIBLE, tutorial.findViewById(R.id.tvTapHere).getVisibility());
  }

  /**
   * FEED-34, FEED-35, FEED-37: the fan taps the post, writes a first comment (sent, one star
   * boosted, progress saved), boosts with Max in the comment list and finishes in the main screen.
   */
  @Test
  public void commentBoostAndFinish() throws Exception {
    http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"tut34\","
        + "\"displayName\":\"Learner\",\"credit\":20}");
    signIn("tut34");
    long id = postId("Rehearsal tonight.");
    int stars = stars(id);
    TutorialActivity tutorial = tutorial("Rehearsal tonight.");
    click(tutorial.findViewById(R.id.notzz_image_layout));
    ((EditText) tutorial.findViewById(R.id.comment_editText)).setText("Hi from the tutorial");
    tutorial.findViewById(R.id.send_button).performClick();
    Intent next = started(tutorial, TutorialCommentActivity.class);
    assertEquals(id, next.getLongExtra("postId", 0));
    assertTrue(call("/feed/v1/forums/a878/posts/" + id + "/comments").contains("Hi from the tutorial"));
    assertEquals(stars + 1, stars(id));
    waitFor(() -> preferences().contains("FEED_TUTORIAL_COUNT"));
    assertTrue(preferences().contains("1"));

    Activity list = start(TutorialCommentActivity.class, next);
    waitFor(() -> list.findViewById(R.id.vMaxButton) != null
        && list.findViewById(R.id.vMaxButton).isShown());
    list.findViewById(R.id.vMaxButton).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
    waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
        list.getString(R.string.TutorialEndText)));
    ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
    started(list, MainActivity.class);
    assertTrue(list.isFinishing());
  }

  /** FEED-36: Back on the comment page, confirmed, saves the progress and closes the tutorial. */
  @Test
  public void leaveEarly() throws Exception {
    signIn("tut36");
    TutorialActivity tutorial = tutorial("Welcome to the official fan app!");
    click(tutorial.findViewById(R.id.caption));
    tutorial.onBackPressed();
    ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
    assertTrue(tutorial.isFinishing());
    waitFor(() -> preferences().contains("FEED_TUTORIAL_COUNT"));
  }

  /** FEED-32: "@" and a name in the comment field lists matching users; a pick inserts a tag. */
  @Test
  public void mentionUser() throws Exception {
    http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"tina\","
        + "\"displayName\":\"Taggable Tina\"}");
    signIn("tut32");
    TutorialActivity tutorial = tutorial("Welcome to the official fan app!");
    click(tutorial.findViewById(R.id.caption));
    EditText input = tutorial.findViewById(R.id.comment_editText);
    input.setText("Look ");
    input.append("@");
    input.append("Tagga");
    ListView users = tutorial.findViewById(R.id.tagging_listview);
    waitFor(() -> users.isShown() && users.getCount() > 0);
    assertTrue(shows(users, "Taggable Tina"));
    users.performItemClick(null, 0, 0);
    assertEquals("Look @TaggableTina ", input.getText().toString());
    assertEquals(1, F2FUtil.getInstance().getNumTags());
    assertTrue(F2FUtil.getInstance().composeComment(input.getText().toString()).toString()
        .contains("TaggableTina"));
  }

  // ------------------------------------------------------------------------------------------

  /** A tap, then the main looper idled, so the views' tap debounce is released again. */
  private static void click(View view) {
    view.performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  /** The tutorial on the post with the caption, once the post shows. */
  private static TutorialActivity tutorial(String caption) throws Exception {
    TutorialActivity tutorial = start(TutorialActivity.class,
        new Intent().putExtra("postId", postId(caption)));
    View root = tutorial.getWindow().getDecorView();
    waitFor(() -> shows(root, caption));
    return tutorial;
  }

  /** The member's profile preferences on the server, read with the app's own ticket. */
  private static String preferences() {
    try {
      return http("GET", "/membership/v1/memberAppProfiles/a878/me/preferences", null,
          ApiCenter.getInstance().getClientTicket()).toString();
    } catch (Exception e) {
      return "";
    }
  }

  private static int stars(long id) throws Exception {
    return http("GET", "/feed/v1/forums/a878/posts/" + id, null).getAsJsonObject()
        .getAsJsonObject("data").get("superstarCount").getAsInt();
  }

  private static long postId(String message) throws Exception {
    for (com.google.gson.JsonElement p : http("GET", "/feed/v1/forums/a878/posts?limit=100", null)
        .getAsJsonObject().getAsJsonArray("data")) {
      if (p.getAsJsonObject().getAsJsonObject("context").get("message").getAsString()
          .contains(message)) {
        return p.getAsJsonObject().get("postId").getAsLong();
      }
    }
    throw new AssertionError("no post " + message);
  }

  /** Waits until the activity starts one of the given type, skipping others; returns its intent. */
  private static Intent started(Activity from, Class<?> type) throws InterruptedException {
    AtomicReference<Intent> found = new AtomicReference<>();
    waitFor(() -> {
      Intent next;
      while (found.get() == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
        if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
          found.set(next);
        }
      }
      return found.get() != null;
    });
    return found.get();
  }
}
