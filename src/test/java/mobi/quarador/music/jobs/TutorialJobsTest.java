/*
 * Exercises the tutorial's first comment, early exit and @mention tagging against the server. Each
 * test signs in a member and opens TutorialActivity through tutorial, which looks up the post with
 * the given caption and waits until the caption is on screen. Results are checked on the server:
 * the post's comments, its superstarCount, and the member's preferences read with the app's client
 * ticket. FEED_TUTORIAL_COUNT in those preferences records the progress. The mention test reads
 * the tagging list's rows through its adapter and checks F2FUtil's tag count.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.TutorialActivity;
import mobi.quarador.music.standard.TutorialCommentActivity;
import mobi.quarador.music.standard.util.fan2fan.F2FUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import quarador.android.a878.R;

/** The first-time feed tutorial and @mentions (FEED-32, 34, 36), against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TutorialJobsTest extends JobsBase {

  /**
   * Frames only as the clock is advanced: the tutorial's "tap here" hint animates for ever, and
   * an unpaused choreographer would let an idle run frames without end.
   */
  @Before
  public void pauseFrames() {
    ShadowChoreographer.setPaused(true);
  }

  /**
   * FEED-34: the fan taps the post and writes a first comment: it is sent, one star is boosted,
   * the progress is saved and the comment list of the tutorial opens.
   */
  @Test
  public void firstComment() throws Exception {
    // The member is created on the server with credit before signing in.
    http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"tut34\","
        + "\"displayName\":\"Learner\",\"credit\":20}");
    signIn("tut34");
    long id = postId("Rehearsal tonight.");
    // Baseline superstarCount, read before the comment is sent.
    int stars = stars(id);
    TutorialActivity tutorial = tutorial("Rehearsal tonight.");
    click(tutorial.findViewById(R.id.notzz_image_layout));
    ((EditText) tutorial.findViewById(R.id.comment_editText)).setText("Hi from the tutorial");
    tutorial.findViewById(R.id.send_button).performClick();
    // Sending must start the tutorial's comment list on the same post id.
    Intent next = started(tutorial, TutorialCommentActivity.class);
    assertEquals(id, next.getLongExtra("postId", 0));
    assertTrue(call("/feed/v1/forums/a878/posts/" + id + "/comments?includeStarUserComments=true")
        .contains("Hi from the tutorial"));
    assertEquals(stars + 1, stars(id));
    // Progress is saved after the screen changes, so the test polls until the key appears. The
    // value check then only looks for "1" anywhere in the preferences JSON.
    waitFor(() -> preferences().contains("FEED_TUTORIAL_COUNT"));
    assertTrue(preferences().contains("1"));
  }

  /** FEED-36: Back on the comment page, confirmed, saves the progress and closes the tutorial. */
  @Test
  public void leaveEarly() throws Exception {
    signIn("tut36");
    TutorialActivity tutorial = tutorial("Welcome to the official fan app!");
    click(tutorial.findViewById(R.id.caption));
    // Back on the comment page opens a confirmation dialog; its tvRight button confirms, and the
    // tutorial must then be finishing.
    tutorial.onBackPressed();
    ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
    assertTrue(tutorial.isFinishing());
    // The early exit must still save progress on the server.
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
    // The "@" and the partial name are appended in steps, as typing would add them, rather than
    // set in one go.
    input.setText("Look ");
    input.append("@");
    input.append("Tagga");
    ListView users = tutorial.findViewById(R.id.tagging_listview);
    waitFor(() -> users.isShown() && row(users, "Taggable Tina") >= 0);
    // The click passes a null view and the row index found by name.
    users.performItemClick(null, row(users, "Taggable Tina"), 0);
    // The pick replaces "@Tagga" with the display name without its space, followed by a trailing
    // space.
    assertEquals("Look @TaggableTina ", input.getText().toString());
    assertTrue(F2FUtil.getInstance().composeComment(input.getText().toString()).toString()
        .contains("TaggableTina"));
    assertEquals(1, F2FUtil.getInstance().getNumTags());
  }

  // ------------------------------------------------------------------------------------------

  /** The row of the tagging list that names the user, or -1. */
  private static int row(ListView users, String name) {
    // Each row is built through the adapter with no convertView and searched for the name. With no
    // adapter or no match the result is -1.
    for (int i = 0; users.getAdapter() != null && i < users.getAdapter().getCount(); i++) {
      if (texts(users.getAdapter().getView(i, null, users)).contains(name)) {
        return i;
      }
    }
    return -1;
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
      // An empty string on failure keeps contains false, so waits keep polling.
      return "";
    }
  }

  /**
   * superstarCount for the post, read without a ticket.
   */
  private static int stars(long id) throws Exception {
    return http("GET", "/feed/v1/forums/a878/posts/" + id, null).getAsJsonObject()
        .getAsJsonObject("data").get("superstarCount").getAsInt();
  }
}
