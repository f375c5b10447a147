/*
 * Runs the feed tutorial screens against the server with frames paused, so hint animations advance
 * only as the looper clock does. startFromMainScreen sets the member's FEED_TUTORIAL_COUNT to 0 on
 * the server and waits for the feed to load. It then posts a ResetEvent and follows the started
 * intent into TutorialActivity. boostAndFinish creates a member with credit, comments through the
 * tutorial, and confirms a Max boost in TutorialCommentActivity. It compares the member's boost
 * count on the server before and after. myStars reads that count, and shown finds the on-screen
 * copy of a view.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.TutorialActivity;
import mobi.quarador.music.standard.TutorialCommentActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ResetEvent;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import quarador.android.a878.R;

/** The first-time feed tutorial's start, boost and end (FEED-33, 35, 37), on the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TutorialFlowJobsTest extends JobsBase {

  /** Frames only as the clock is advanced: the tutorial's hints animate for ever. */
  @Before
  public void pauseFrames() {
    ShadowChoreographer.setPaused(true);
  }

  /**
   * FEED-33: with FEED_TUTORIAL_COUNT at 0, the main screen's reload opens the tutorial on the
   * feed's first post, whose welcome page shows the post and a moving "tap here".
   */
  @Test
  public void startFromMainScreen() throws Exception {
    signIn("tut33");
    // The preference is written with the app's client ticket, so it lands on the signed-in
    // member's profile.
    http("PUT", "/membership/v1/memberAppProfiles/a878/me/preferences",
        "[{\"preferenceKey\":\"FEED_TUTORIAL_COUNT\",\"preferenceValue\":0}]", ticket());
    AppStart.noPlayServices();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The feed must be loaded before the server is asked for its first post; limit=1 returns just
    // that post's id.
    waitFor(() -> !SysApplication.getInstance().feedPostsViewModel.feedPosts.getValue().isEmpty());
    long first = http("GET", "/feed/v1/forums/a878/posts?limit=1", null).getAsJsonObject()
        .getAsJsonArray("data").get(0).getAsJsonObject().get("postId").getAsLong();
    // A ResetEvent on the default EventBus stands for the main screen's reload; the tutorial
    // intent must follow it and carry the first post's id.
    EventBus.getDefault().post(new ResetEvent());
    Intent next = started(main, TutorialActivity.class);
    assertEquals(first, next.getLongExtra("postId", 0));

    TutorialActivity tutorial = start(TutorialActivity.class, next);
    View root = tutorial.getWindow().getDecorView();
    String caption = SysApplication.getInstance().feedPostsViewModel.getPost(first)
        .getContext().getMessage();
    waitFor(() -> shows(root, caption));
    assertTrue(shows(root, tutorial.getString(R.string.TutorialWelcomeTextArtist,
        tutorial.getString(R.string.artistName))));
    View tapHere = tutorial.findViewById(R.id.tvTapHere);
    assertEquals(View.VISIBLE, tapHere.getVisibility());
    // Samples translationY six times, 50 ms apart. Two or more distinct values in the set prove
    // the hint moves, whatever its direction.
    Set<Float> heights = new HashSet<>();
    for (int i = 0; i < 6; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      heights.add(tapHere.getTranslationY());
    }
    assertTrue("tap here does not move", heights.size() > 1);
  }

  /**
   * FEED-35, FEED-37: after the first comment the tutorial's comment list shows the post and the
   * fan's comment with its boost; Max on the fan's row, confirmed, boosts one star through the
   * tutorial boost call, and the completion dialog leads to the main screen.
   */
  @Test
  public void boostAndFinish() throws Exception {
    // The member is created on the server with credit before signing in.
    http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"tut37\","
        + "\"displayName\":\"Learner\",\"credit\":20}");
    signIn("tut37");
    long id = postId("Rehearsal tonight.");
    TutorialActivity tutorial = start(TutorialActivity.class, new Intent().putExtra("postId", id));
    waitFor(() -> shows(tutorial.getWindow().getDecorView(), "Rehearsal tonight."));
    click(tutorial.findViewById(R.id.caption));
    ((EditText) tutorial.findViewById(R.id.comment_editText)).setText("My first words");
    tutorial.findViewById(R.id.send_button).performClick();
    TutorialCommentActivity list = start(TutorialCommentActivity.class,
        started(tutorial, TutorialCommentActivity.class));
    View root = list.getWindow().getDecorView();
    waitFor(() -> shows(root, "Rehearsal tonight.") && shows(root, "My first words")
        && shown(root, R.id.vMaxButton) != null);
    assertTrue(shows(root, list.getString(R.string.top_fan_rank, 1)));
    // A "\"w\":" fragment on screen would mean the comment's raw composed form was rendered
    // instead of its text.
    assertFalse("comment shown as its composed parts", shows(root, "\"w\":"));
    // The baseline boost count, taken before Max is pressed.
    int stars = myStars(id);

    shown(root, R.id.vMaxButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Dialog confirm = ShadowDialog.getLatestDialog();
    assertTrue(shows(confirm.getWindow().getDecorView(),
        list.getString(R.string.TutorialBoostConfirmText)));
    confirm.findViewById(R.id.tvOk).performClick();
    // Exactly one more boost than the baseline; myStars returns -1 on failure, so the wait keeps
    // polling instead of failing.
    waitFor(() -> myStars(id) == stars + 1);

    Dialog end = ShadowDialog.getLatestDialog();
    assertTrue(shows(end.getWindow().getDecorView(), list.getString(R.string.TutorialEndText)));
    end.findViewById(R.id.tvOk).performClick();
    // OK on the completion dialog must start MainActivity and finish the comment list.
    assertEquals(MainActivity.class.getName(),
        started(list, MainActivity.class).getComponent().getClassName());
    assertTrue(list.isFinishing());
  }

  // ------------------------------------------------------------------------------------------

  private static String ticket() {
    return ApiCenter.getInstance().getClientTicket();
  }

  /** The stars the signed-in member has given the post, as the server counts them. */
  private static int myStars(long id) {
    try {
      // Reads data.me.boosted for the post with the member's ticket, so the count is this member's
      // own.
      return http("GET", "/feed/v1/forums/a878/posts/" + id, null, ticket()).getAsJsonObject()
          .getAsJsonObject("data").getAsJsonObject("me").get("boosted").getAsInt();
    } catch (Exception e) {
      // -1 is never a real count, so equality waits simply keep polling.
      return -1;
    }
  }

  /** The view with the id that is on screen (list rows keep hidden copies). */
  private static View shown(View view, int id) {
    // Pre-order search. isShown also requires every ancestor to be visible, so hidden copies of
    // the same id are skipped.
    if (view.getId() == id && view.isShown()) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = shown(((ViewGroup) view).getChildAt(i), id);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
