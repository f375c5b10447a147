/*
 * Tests the comment reply screen opened through Navigator.openFeedReply. Each test seeds a post
 * and a comment by another member through FeedCommentJobsTest's static helpers, and may add
 * replies through the dmo_ntz_r_add EMS call. It then signs in as a separate fan or the artist,
 * opens the screen and waits until the seeded texts show. Actions on the screen are checked on the
 * view tree and by polling the server's replies listing with replies.
 */
package mobi.quarador.music.jobs;

import static mobi.quarador.music.jobs.FeedCommentJobsTest.ems;
import static mobi.quarador.music.jobs.FeedCommentJobsTest.field;
import static mobi.quarador.music.jobs.FeedCommentJobsTest.idle;
import static mobi.quarador.music.jobs.FeedCommentJobsTest.member;
import static mobi.quarador.music.jobs.FeedCommentJobsTest.post;
import static mobi.quarador.music.jobs.FeedCommentJobsTest.row;
import static mobi.quarador.music.jobs.FeedCommentJobsTest.stickerGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import com.google.gson.JsonObject;
import mobi.quarador.music.standard.util.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import quarador.android.a878.R;

/** Reply screen jobs of the artist feed (JOBS.md FEED-26..31), from CommentReplyActivity. */
@RunWith(RobolectricTestRunner.class)
public class FeedReplyJobsTest extends JobsBase {

  /**
   * FEED-26, FEED-27: the reply screen shows the comment and its replies with the author
   * mentioned in the input; a text reply is sent.
   */
  @Test
  public void readAndSendReply() throws Exception {
    long postId = post("Reply post");
    JsonObject other = member("fr26-other", 0);
    // comment passes the post as notzzid, while reply calls pass notzz_id and comment_id, each
    // matching its own EMS call's parameters.
    long commentId = comment(other, postId, "Nice photo");
    ems(other, "dmo_ntz_r_add", "notzz_id", String.valueOf(postId), "comment_id",
        String.valueOf(commentId), "message", "First reply");
    signIn("fr26");
    Activity screen = open(host -> Navigator.openFeedReply(host, postId, commentId, null));
    View root = screen.getWindow().getDecorView();
    waitFor(() -> shows(root, "Nice photo") && shows(root, "First reply"));
    EditText input = screen.findViewById(R.id.comment_editText);
    // The input must already mention the comment author's display name, so the reply is appended
    // after it instead of replacing it.
    assertTrue(input.getText().toString().contains("Tester"));
    input.append("thanks a lot");
    screen.findViewById(R.id.send_button).performClick();
    // The reply must reach the server and then also appear on the screen.
    waitFor(() -> replies(postId, commentId).contains("thanks a lot"));
    waitFor(() -> shows(root, "thanks a lot"));
  }

  /** FEED-28: a sticker picked in the panel is sent as a reply. */
  @Test
  public void sendStickerReply() throws Exception {
    long postId = post("Sticker reply post");
    long commentId = comment(member("fr28-other", 0), postId, "Send me a sticker");
    signIn("fr28");
    Activity screen = open(host -> Navigator.openFeedReply(host, postId, commentId, null));
    waitFor(() -> shows(screen.getWindow().getDecorView(), "Send me a sticker"));
    // Storage permissions are granted before the sticker panel is opened.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    ((EditText) screen.findViewById(R.id.comment_editText)).setText("");
    screen.findViewById(R.id.articon_button).performClick();
    idle();
    PopupWindow panel = (PopupWindow) field(screen, "stickerPopup");
    GridView grid = stickerGrid(panel);
    // The first grid cell is built through the adapter and its icon clicked, which opens a preview
    // window; clicking the preview image sends the sticker.
    grid.getAdapter().getView(0, null, grid).findViewById(R.id.articon_icon).performClick();
    idle();
    PopupWindow preview = (PopupWindow) field(panel, "previewWindow");
    preview.getContentView().findViewById(R.id.articon_imageview).performClick();
    // The reply must carry the file name of the first sticker in the panel.
    waitFor(() -> replies(postId, commentId).contains("a878_01_01_01_0_1.png"));
  }

  /** FEED-30: the translate link of a reply shows its translation. */
  @Test
  public void translateReply() throws Exception {
    long postId = post("Translate reply post");
    JsonObject other = member("fr30-other", 0);
    long commentId = comment(other, postId, "Question");
    ems(other, "dmo_ntz_r_add", "notzz_id", String.valueOf(postId), "comment_id",
        String.valueOf(commentId), "message", "Muchas gracias");
    signIn("fr30");
    Activity screen = open(host -> Navigator.openFeedReply(host, postId, commentId, null));
    View root = screen.getWindow().getDecorView();
    waitFor(() -> shows(root, "Muchas gracias"));
    // row finds the list row that holds the text, so the translate link clicked belongs to that
    // reply.
    row(root, "Muchas gracias").findViewById(R.id.comment_translate).performClick();
    // The translated form is recognised by "] " right before the original text.
    waitFor(() -> shows(root, "] Muchas gracias"));
  }

  /** FEED-31: the artist blocks a fan's reply as spam; it is deleted on the server and listed no more. */
  @Test
  public void artistBlocksReply() throws Exception {
    long postId = post("Block reply post");
    JsonObject fan = member("fr31-fan", 0);
    long commentId = comment(fan, postId, "Hello artist");
    ems(fan, "dmo_ntz_r_add", "notzz_id", String.valueOf(postId), "comment_id",
        String.valueOf(commentId), "message", "Spam reply here");
    // The block is done by a different account from the fan who wrote the reply.
    signIn("fb-artist");
    Activity screen = open(host -> Navigator.openFeedReply(host, postId, commentId, null));
    View root = screen.getWindow().getDecorView();
    waitFor(() -> shows(root, "Spam reply here"));
    View row = row(root, "Spam reply here");
    // A long click on the message shows the row's block control; tvLeft on the dialog that follows
    // is the button that completes the block.
    row.findViewById(R.id.comment_message).performLongClick();
    row.findViewById(R.id.comment_block_layout).performClick();
    idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.tvLeft).performClick();
    // The reply must leave the server listing first, then the screen.
    waitFor(() -> !replies(postId, commentId).contains("Spam reply here"));
    waitFor(() -> !shows(root, "Spam reply here"));
  }

  /** FEED-29: the reply screen fetches my boost count (none yet) and its boost button sends one star. */
  @Test
  public void boostFromReplies() throws Exception {
    long postId = post("Boost reply post");
    long commentId = comment(member("fr29-other", 0), postId, "Boost this one");
    member("fr29", 10);
    signIn("fr29");
    Activity screen = open(host -> Navigator.openFeedReply(host, postId, commentId, null));
    View root = screen.getWindow().getDecorView();
    // Waiting for a click listener on boost_button ensures the screen has finished its setup
    // before the tap.
    waitFor(() -> shows(root, "Boost this one") && screen.findViewById(R.id.boost_button).hasOnClickListeners());
    screen.findViewById(R.id.boost_button).performClick();
    // The post's starUsers listing must then report a superstarCount of 1.
    waitFor(() -> call("/feed/v1/forums/a878/posts/" + postId + "/starUsers").contains("\"superstarCount\":1"));
  }

  /** A blank reply is not sent. */
  @Test
  public void blankReplyIsNotSent() throws Exception {
    long postId = post("Blank reply post");
    long commentId = comment(member("frb-other", 0), postId, "Say something");
    signIn("frb");
    Activity screen = open(host -> Navigator.openFeedReply(host, postId, commentId, null));
    waitFor(() -> shows(screen.getWindow().getDecorView(), "Say something"));
    EditText input = screen.findViewById(R.id.comment_editText);
    // The text has only spaces and a newline; after send it must stay unchanged in the input.
    input.setText(" \n  ");
    screen.findViewById(R.id.send_button).performClick();
    idle();
    assertEquals(" \n  ", input.getText().toString());
    // The check rests on the replies listing holding no replyId key at all.
    assertFalse(replies(postId, commentId).contains("replyId"));
  }

  /**
   * Adds a comment through the dmo_ntz_c_add EMS call and returns the id field of its response.
   */
  private static long comment(JsonObject who, long postId, String text) throws Exception {
    return ems(who, "dmo_ntz_c_add", "notzzid", String.valueOf(postId), "message", text)
        .get("id").getAsLong();
  }

  /**
   * Raw text of the replies listing, which the tests match by substring.
   */
  private static String replies(long postId, long commentId) {
    return call("/feed/v1/forums/a878/posts/" + postId + "/comments/" + commentId + "/replies");
  }
}
