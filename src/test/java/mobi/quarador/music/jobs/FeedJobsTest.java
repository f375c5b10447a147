/*
 * Drives the artist feed as a signed-in fan inside Robolectric. One test builds the main screen
 * and polls until a seeded caption appears. The other reads the forum's posts from the stub server
 * and opens the comment screen through the Navigator's intent. It then sends a comment and polls
 * the server's comment list until the text is there.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.google.gson.JsonArray;
import quarador.android.a878.R;
import mobi.quarador.music.standard.CommentActivity;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.util.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The artist feed jobs (JOBS.md section 3), run from the app's screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedJobsTest extends JobsBase {

  /** FEED-1: the Home tab of the main screen shows the artist's newest post for a signed-in fan. */
  @Test
  public void homeTabListsArtistPosts() throws Exception {
    signIn("t3-reader", 20);
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    waitFor(() -> shows(main.getWindow().getDecorView(), "For my superfans only."));
  }

  /** FEED-17, FEED-18: a signed-in fan opens a post's comments and sends one; the server keeps it. */
  @Test
  public void fanSendsCommentOnPost() throws Exception {
    signIn("t3-fan", 20);
    JsonArray posts = http("GET", "/feed/v1/forums/a878/posts", null).getAsJsonObject().getAsJsonArray("data");
    // The last element of the data array is the target post; with an empty array the index is -1
    // and get throws, so the stub server must already hold a post.
    long postId = posts.get(posts.size() - 1).getAsJsonObject().get("postId").getAsLong();
    Activity from = Robolectric.buildActivity(Activity.class).create().get();
    Navigator.openFeedComments(from, postId, null);
    // openFeedComments is called on a bare host activity; the intent it started is checked and
    // then replayed to build the real CommentActivity with the same extras.
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
    Activity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    // Lets pending work run so the comment screen has set up its views before the text is entered.
    idle();
    EditText input = comments.findViewById(R.id.comment_editText);
    input.setText("Hello from t3");
    comments.findViewById(R.id.send_button).performClick();
    waitFor(() -> call("/feed/v1/forums/a878/posts/" + postId + "/comments?includeStarUserComments=true")
        .contains("Hello from t3"));
  }
}
