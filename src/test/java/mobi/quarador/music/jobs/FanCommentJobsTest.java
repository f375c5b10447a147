/*
 * Robolectric tests that seed fan posts, comments and replies on the stub server over HTTP as a
 * separate "poster" member, then drive the comment and reply screens as the signed-in app user and
 * check both the views and the server's lists. Server state is written with the poster's ticket
 * from ticket(). get() reads it back as the poster, while mine() reads as the signed-in user, so
 * it shows that user's own view of a list. Screens open through openNew, which drains previously
 * started activities before calling JobsBase.open. openComments also waits until the first page of
 * comments is in. UI steps end with an idle of the main looper or a waitFor poll, because the
 * app's network answers arrive asynchronously.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.articon.ArticonPopup;
import mobi.quarador.music.standard.mainView.adapter.FanFeedCommentAdapter;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.util.FanFeedBoostManager;
import mobi.quarador.music.standard.util.Navigator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import quarador.android.a878.R;

/** Jobs FAN-27..37: comments and replies on a fan post, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FanCommentJobsTest extends JobsBase {

  /**
   * Base of every post path on the stub server: a post id is appended, then "/comments", and
   * "/comments/{commentId}/replies" for a comment's replies.
   */
  private static final String FORUM = "/fanfeed_x/v1/forums/a878/posts/";

  /** The poster of the test posts is a super fan, so no trial quota limits its posts. */
  @Before
  public void unlimitedPoster() throws Exception {
    // Runs before every test, so each comment() and reply() made with posterTicket comes from a
    // member with the superFan flag and a display name.
    member("poster", "{\"superFan\":true,\"displayName\":\"Poster\"}");
  }

  /** FAN-27: the comment screen shows the post's comments, the newest one included. */
  @Test
  public void readComments() throws Exception {
    signIn("fan27");
    long post = fanPost("Sound check");
    comment(post, "First in line");
    comment(post, "Best night ever");
    // Both comments exist before the screen opens, so they arrive with the first page, which
    // openComments has already waited for.
    View root = openComments(post).getWindow().getDecorView();
    waitFor(() -> shows(root, "First in line") && shows(root, "Best night ever"));
  }

  /** FAN-27: past the first 20, See all comments loads the older comments. */
  @Test
  public void seeAllLoadsOlderComments() throws Exception {
    signIn("fan27older");
    long post = fanPost("Long thread");
    // Twenty-three comments are one page of 20 plus three. The trailing period keeps "Comment 1."
    // from matching the text of "Comment 10." through "Comment 19.".
    for (int i = 1; i <= 23; i++) {
      comment(post, "Comment " + i + ".");
    }
    View root = openComments(post).getWindow().getDecorView();
    // The list is scrolled back to position 0 on every poll, because a RecyclerView only has
    // laid-out rows as children and the link row must be among them to be found.
    waitFor(() -> atTop(root, "See all comments"));
    // The click goes to the row's see_more_text view, not to the row itself.
    rowShowing(root, "See all comments").findViewById(R.id.see_more_text).performClick();
    // After the older page loads, the oldest comment is expected among the rows at the top of the
    // list.
    waitFor(() -> atTop(root, "Comment 1."));
  }

  /** FAN-28: a typed comment is posted and shown in the list. */
  @Test
  public void sendTextComment() throws Exception {
    signIn("fan28");
    long post = fanPost("Encore");
    comment(post, "What a show");
    Activity screen = openComments(post);
    View root = screen.getWindow().getDecorView();
    // Waiting for the seeded comment makes sure the list is drawn before the send, so the sent
    // comment is added to a loaded list.
    waitFor(() -> shows(root, "What a show"));
    send(screen, "Loved the encore");
    // The server is checked first and the view second, so a failure shows whether the post or the
    // redraw went missing.
    waitFor(() -> get(FORUM + post + "/comments").contains("Loved the encore"));
    waitFor(() -> shows(root, "Loved the encore"));
  }

  /** A blank comment is not sent; the next real one is the only comment. */
  @Test
  public void blankCommentIsNotSent() throws Exception {
    signIn("fanblank");
    long post = fanPost("Quiet");
    Activity screen = openComments(post);
    // Whitespace-only text goes through the same send path as real text.
    send(screen, "   ");
    send(screen, "Now with words");
    waitFor(() -> get(FORUM + post + "/comments").contains("Now with words"));
    // Exactly one entry in the server's commentList shows that the whitespace-only send never
    // reached the server.
    assertEquals(1, count(FORUM + post + "/comments", "commentList"));
  }

  /** FAN-29: a sticker picked from the sticker keyboard is posted as a sticker comment. */
  @Test
  public void sendStickerComment() throws Exception {
    signIn("fan29");
    long post = fanPost("Sticker time");
    Activity screen = openComments(post);
    // The post's caption on the screen marks the point where the screen is ready for the sticker
    // keyboard.
    waitFor(() -> shows(screen.getWindow().getDecorView(), "Sticker time"));
    String sticker = pickSticker(screen);
    // The sticker comment is recognised on the server by the file name that pickSticker returns.
    waitFor(() -> get(FORUM + post + "/comments").contains(sticker));
    // Text comments built by content() carry "type":0, so finding "type":4 shows that the sticker
    // went out as a different kind of comment.
    assertTrue(get(FORUM + post + "/comments").contains("\"type\":4"));
  }

  /** FAN-30: the boost button on the comment screen gives the post its first superstar. */
  @Test
  public void boostFromComments() throws Exception {
    // The member gets 10 credit before sign-in, so the boost has credit to draw on.
    member("fan30", "{\"credit\":10}");
    signIn("fan30");
    long post = fanPost("Boost me");
    Activity screen = openComments(post);
    screen.findViewById(R.id.boost_button).performClick();
    // The post's superstarCount going from none to 1 on the server shows that the boost reached
    // it.
    waitFor(() -> get(FORUM + post).contains("\"superstarCount\":1"));
    // FanFeedBoostManager is a shared instance; waiting until its running flag clears keeps a
    // running boost from carrying into later steps or tests.
    waitFor(FanCommentJobsTest::boostAnswered);
  }

  /** FAN-31: my own comment is deleted from its row's long-press actions. */
  @Test
  public void deleteOwnComment() throws Exception {
    signIn("fan31");
    long post = fanPost("Oops");
    // The poster's comment stays in place, so the test can check that the delete removes only the
    // user's own comment.
    comment(post, "Keep me");
    Activity screen = openComments(post);
    // Sent by the signed-in user, so this comment is the user's own and offers the delete action.
    send(screen, "Delete me");
    View root = screen.getWindow().getDecorView();
    waitFor(() -> shows(root, "Delete me"));
    View row = rowShowing(root, "Delete me");
    // The adapter's feedData is read by reflection and kept, so the same FanFeedBean can be
    // watched while the screen updates its commentCount.
    FanFeedBean shown = ReflectionHelpers.<FanFeedCommentAdapter>getField(screen, "commentAdapter").feedData;
    int before = shown.commentCount;
    // A long press on the message opens the row's actions, and the delete layout inside the same
    // row then becomes clickable.
    row.findViewById(R.id.comment_message).performLongClick();
    row.findViewById(R.id.comment_delete_layout).performClick();
    waitFor(() -> !get(FORUM + post + "/comments").contains("Delete me"));
    assertTrue(get(FORUM + post + "/comments").contains("Keep me"));
    // The count is polled first and then checked to have dropped by exactly one, so a change by
    // any other amount fails.
    waitFor(() -> shown.commentCount != before);
    assertEquals(before - 1, shown.commentCount);
  }

  /** A comment whose top replies include one with no user is still shown. */
  @Test
  public void commentWithUserlessReply() throws Exception {
    signIn("fanuserless");
    long post = fanPost("Ghost reply");
    long comment = comment(post, "Anyone there?");
    // The reply body is the normal text body with its "user" field set to an explicit JSON null.
    JsonObject userless = JsonParser.parseString(content("Boo")).getAsJsonObject();
    userless.add("user", com.google.gson.JsonNull.INSTANCE);
    http("POST", FORUM + post + "/comments/" + comment + "/replies", userless.toString(), posterTicket());
    View root = openComments(post).getWindow().getDecorView();
    // Passing means the comment screen still renders the parent comment when one of its replies
    // has a null user.
    waitFor(() -> shows(root, "Anyone there?"));
  }

  /** FAN-32: a fan comment in another language shows its translation from the translate link. */
  @Test
  public void translateComment() throws Exception {
    signIn("fan32");
    long post = fanPost("Hola");
    JsonObject spanish = JsonParser.parseString(content("Que bueno")).getAsJsonObject();
    // The comment is marked with locale "es", so the screen treats it as being in a language other
    // than the app's.
    spanish.addProperty("locale", "es");
    http("POST", FORUM + post + "/comments", spanish.toString(), posterTicket());
    View root = openComments(post).getWindow().getDecorView();
    waitFor(() -> shows(root, "Que bueno"));
    View row = rowShowing(root, "Que bueno");
    row.findViewById(R.id.comment_translate).performClick();
    // The expected string is the translated form the stub server returns for this comment, shown
    // in place in the same list.
    waitFor(() -> shows(root, "[en] Que bueno]"));
  }

  /** FAN-33, FAN-34: the reply screen shows a comment's replies and posts a typed reply. */
  @Test
  public void readAndSendReplies() throws Exception {
    signIn("fan33");
    long post = fanPost("Reply here");
    long comment = comment(post, "Who else was there?");
    reply(post, comment, "Me too!");
    // openReplies does not wait for a load, so the next line polls for both the parent comment and
    // its reply.
    Activity screen = openReplies(post, comment);
    View root = screen.getWindow().getDecorView();
    waitFor(() -> shows(root, "Who else was there?") && shows(root, "Me too!"));
    // The reply screen uses the same comment_editText and send_button ids as the comment screen,
    // so send() works on both.
    send(screen, "Front row here");
    waitFor(() -> get(FORUM + post + "/comments/" + comment + "/replies").contains("Front row here"));
    waitFor(() -> shows(root, "Front row here"));
  }

  /** FAN-35: a sticker picked on the reply screen is posted as a sticker reply. */
  @Test
  public void sendStickerReply() throws Exception {
    signIn("fan35");
    long post = fanPost("Sticker reply");
    long comment = comment(post, "Send a sticker");
    Activity screen = openReplies(post, comment);
    waitFor(() -> shows(screen.getWindow().getDecorView(), "Send a sticker"));
    String sticker = pickSticker(screen);
    String replies = FORUM + post + "/comments/" + comment + "/replies";
    // The name and the type are both read in one poll, so the check passes only once the sticker
    // reply is on the server.
    waitFor(() -> get(replies).contains(sticker) && get(replies).contains("\"type\":4"));
  }

  /** FAN-36: the boost button on the reply screen gives the post a superstar. */
  @Test
  public void boostFromReplies() throws Exception {
    member("fan36", "{\"credit\":10}");
    signIn("fan36");
    long post = fanPost("Boost from replies");
    long comment = comment(post, "Boost it");
    Activity screen = openReplies(post, comment);
    View boost = screen.findViewById(R.id.boost_button);
    // Clicking before the reply screen has attached a listener would do nothing, so the test polls
    // until one is set.
    waitFor(boost::hasOnClickListeners);
    boost.performClick();
    waitFor(() -> get(FORUM + post).contains("\"superstarCount\":1"));
    waitFor(FanCommentJobsTest::boostAnswered);
  }

  /** FAN-37: my own reply is deleted from its row's long-press actions. */
  @Test
  public void deleteOwnReply() throws Exception {
    signIn("fan37");
    long post = fanPost("Reply to delete");
    long comment = comment(post, "Answer me");
    // The seeded reply gives the test a text to wait for, which shows the reply list has loaded
    // before the user sends their own.
    reply(post, comment, "First!");
    Activity screen = openReplies(post, comment);
    View root = screen.getWindow().getDecorView();
    waitFor(() -> shows(root, "First!"));
    send(screen, "Wrong reply");
    waitFor(() -> shows(root, "Wrong reply"));
    View row = rowShowing(root, "Wrong reply");
    row.findViewById(R.id.comment_message).performLongClick();
    row.findViewById(R.id.comment_delete_layout).performClick();
    // Only the server is checked; the reply must be gone from the comment's replies list.
    waitFor(() -> !get(FORUM + post + "/comments/" + comment + "/replies").contains("Wrong reply"));
  }

  /** FAN-31, FAN-37: the artist blocks the author of a fan comment and of a fan reply. */
  @Test
  public void artistBlocksCommentAndReplyAuthors() throws Exception {
    member("artist31", "{\"artist\":true}");
    member("rude", "{\"displayName\":\"Rude\"}");
    signIn("artist31");
    // The block steps below need the app to see the signed-in member as an artist, so the test
    // waits for that state first.
    waitFor(() -> SysApplication.getInstance().isArtist());
    long post = fanPost("Rude post");
    long comment = comment(post, "Rude comment");
    // The reply is posted with the "rude" member's ticket, so that member is its author.
    String replier = ticket("rude");
    http("POST", FORUM + post + "/comments/" + comment + "/replies", content("Rude reply"), replier);
    View root = openComments(post).getWindow().getDecorView();
    waitFor(() -> shows(root, "Rude comment"));
    block(rowShowing(root, "Rude comment"));
    // mine() reads as the artist, so it checks the artist's own view of the list after the block.
    waitFor(() -> !mine(FORUM + post + "/comments").contains("Rude comment"));
    // A separate reply screen is opened on the same comment to block the reply's author there.
    View replies = openReplies(post, comment).getWindow().getDecorView();
    waitFor(() -> shows(replies, "Rude reply"));
    block(rowShowing(replies, "Rude reply"));
    waitFor(() -> !mine(FORUM + post + "/comments/" + comment + "/replies").contains("Rude reply"));
  }

  /** True once the app has handled the boost answer (the boost manager takes the next boost). */
  private static boolean boostAnswered() {
    // isBoostRunning is private, so it is read by reflection from the manager's shared instance.
    try {
      Field running = FanFeedBoostManager.class.getDeclaredField("isBoostRunning");
      running.setAccessible(true);
      return !running.getBoolean(FanFeedBoostManager.getInstance());
    } catch (ReflectiveOperationException e) {
      // A missing or renamed field fails the test as an assertion instead of passing quietly.
      throw new AssertionError(e);
    }
  }

  /**
   * Runs the block action on a row and confirms it in the dialog that opens.
   */
  private static void block(View row) {
    row.findViewById(R.id.comment_message).performLongClick();
    row.findViewById(R.id.comment_block_layout).performClick();
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    // In this dialog, tvLeft is the button that carries out the block.
    dialog.findViewById(R.id.tvLeft).performClick();
    // Idling the main looper runs the work that the confirm click posted before the test polls the
    // server.
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  // ------------------------------------------------------------------ helpers

  /** Opens the post's comments once their first page has loaded, as it replaces the rows shown. */
  private static Activity openComments(long post) throws Exception {
    Activity screen = openNew(host -> Navigator.openFanFeedComment(host, post, new HashMap<>()));
    // The loading flag is checked only once the adapter exists. Reading rows before the first page
    // is in would find rows that the page then replaces.
    waitFor(() -> ReflectionHelpers.getField(screen, "commentAdapter") != null
        && !ReflectionHelpers.<Boolean>getField(screen, "isCommentsLoading"));
    return screen;
  }

  /**
   * Unlike openComments, this passes null as the last argument and does not wait for a load, so
   * callers wait on the texts they expect.
   */
  private static Activity openReplies(long post, long comment) throws Exception {
    return openNew(host -> Navigator.openFanFeedReply(host, post, comment, null));
  }

  /** As JobsBase.open, after dropping what screens of earlier tests started. */
  private static Activity openNew(java.util.function.Consumer<Activity> opener) throws Exception {
    // A throwaway host activity, built only to reach the started-activity queue through its
    // shadow.
    Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    // Draining the queue leaves only the activity that the opener starts next for open() to take.
    while (shadowOf(host).getNextStartedActivity() != null) {
      continue;
    }
    return open(opener);
  }

  /**
   * Fills the screen's input and presses send.
   */
  private static void send(Activity screen, String text) {
    EditText input = screen.findViewById(R.id.comment_editText);
    input.setText(text);
    screen.findViewById(R.id.send_button).performClick();
    // Idling runs what the send click posted, so a second send() in the same test starts from a
    // finished first one.
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  /** Opens the sticker keyboard and taps its first sticker; returns the sticker's file name. */
  private static String pickSticker(Activity screen) throws Exception {
    // Storage permissions are granted first, so the sticker keyboard can use files on external
    // storage.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    screen.findViewById(R.id.articon_button).performClick();
    ArticonPopup popup = null;
    // The field's name is not used: the screen's class and its superclasses are searched for a
    // field of type ArticonPopup, stopping after the first class that holds one.
    for (Class<?> c = screen.getClass(); popup == null && c != null; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        if (f.getType() == ArticonPopup.class) {
          f.setAccessible(true);
          popup = (ArticonPopup) f.get(screen);
        }
      }
    }
    // A sticker file is written at this fixed path under external storage, so the listener below
    // receives a real file.
    File sticker = new File(Environment.getExternalStorageDirectory(),
        ".interchan/stickers/a878/01/f/a878_01_01_01_0_1.png");
    sticker.getParentFile().mkdirs();
    // A single byte is enough to make the file exist and be non-empty.
    java.nio.file.Files.write(sticker.toPath(), new byte[] {1});
    // The popup's click listener is called directly with the file, in place of a tap on a grid
    // cell.
    popup.clickListener.onArticonClicked(sticker);
    // The file name is what the tests then look for in the server's JSON.
    return sticker.getName();
  }

  /** True when the comment list, scrolled to its top, shows the text. */
  private static boolean atTop(View root, String text) {
    ((RecyclerView) root.findViewById(R.id.comment_recyclerview)).scrollToPosition(0);
    // shows() sees only what is laid out after the scroll to the first position.
    return shows(root, text);
  }

  /** The recycler row (a direct child of the list) that shows the text. */
  private static View rowShowing(View root, String text) {
    // Only laid-out rows are children of the list, so the text must be on screen.
    android.view.ViewGroup list = root.findViewById(R.id.comment_recyclerview);
    for (int i = 0; i < list.getChildCount(); i++) {
      // Rows are checked in child order, and the first row whose texts include the text is
      // returned.
      if (texts(list.getChildAt(i)).contains(text)) {
        return list.getChildAt(i);
      }
    }
    // Failing with the text makes the test report which row was missing, not a later null error.
    throw new AssertionError("no row shows " + text);
  }

  /**
   * flags is a whole JSON object, for example {"credit":10}, to which loginType and token are
   * added before it is posted to the stub's member endpoint.
   */
  private static void member(String token, String flags) throws Exception {
    JsonObject body = com.google.gson.JsonParser.parseString(flags).getAsJsonObject();
    body.addProperty("loginType", "TYPE_PHONE");
    body.addProperty("token", token);
    http("POST", "/_stub/members", body.toString());
  }

  /** A text comment by the poster member, in the app's part-array form. */
  private static long comment(long post, String text) throws Exception {
    // Returns the commentId from the server's answer, so replies and paths can refer to the new
    // comment.
    return http("POST", FORUM + post + "/comments", content(text), posterTicket())
        .getAsJsonObject().get("commentId").getAsLong();
  }

  /**
   * The reply is posted as the poster, so it is never the signed-in user's own.
   */
  private static void reply(long post, long comment, String text) throws Exception {
    http("POST", FORUM + post + "/comments/" + comment + "/replies", content(text), posterTicket());
  }

  /**
   * Builds a text body of type 0 whose "article" is itself a JSON string.
   */
  private static String content(String text) {
    JsonObject body = new JsonObject();
    body.addProperty("type", 0);
    // Gson escapes the inner quotes when the body is serialized; "Boo" gives an article of
    // [{"t":0,"w":"Boo"}] held as a string.
    body.addProperty("article", "[{\"t\":0,\"w\":\"" + text + "\"}]");
    return body.toString();
  }

  private static String posterTicket() throws Exception {
    // Every call posts to the member endpoint again and uses the ticket from that answer.
    return ticket("poster");
  }

  /**
   * Posts the member with only its login type and token, then returns the serviceTicket from the
   * reply.
   */
  private static String ticket(String token) throws Exception {
    return http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"" + token
        + "\"}").getAsJsonObject().get("serviceTicket").getAsString();
  }

  /** GET as the poster (the fan-feed lists need a signed-in member). */
  private static String get(String path) {
    try {
      // Uses the poster's ticket, so comments and replies that the app user blocked still show
      // here.
      return http("GET", path, null, posterTicket()).toString();
    } catch (Exception e) {
      // Any failure gives the empty string, which contains none of the texts the tests look for.
      return "";
    }
  }

  /** GET as the signed-in app user. */
  private static String mine(String path) {
    try {
      // The access token comes from the app's own membership login, so the answer is the signed-in
      // user's view.
      return http("GET", path, null, mobi.quarador.music.api.ApiCenter.getInstance()
          .getMembershipLogin().getAccessToken()).toString();
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Counts the elements of the named array in the answer; for example "commentList" is 1 in the
   * blank-comment test.
   */
  private static int count(String path, String list) throws Exception {
    // There is no catch here, so a failed request or a missing array fails the test.
    return http("GET", path, null, posterTicket()).getAsJsonObject().getAsJsonArray(list).size();
  }
}
