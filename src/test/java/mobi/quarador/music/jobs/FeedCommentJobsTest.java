/*
 * Drives the artist feed's comment screen against the stub server. Each test first seeds the
 * server with an artist post from the EMS or video endpoints, plus fan members and their comments
 * or likes. It then signs a member in, opens the screen through Navigator.openFeedComments, and
 * checks either the view tree or the server's comment and star lists. Every EMS key and value goes
 * through ParamCodec.encode and then URL encoding, and each answer through ParamCodec.decode, so
 * the helpers must keep that order. Private fields of the screen and its popups are reached by
 * reflection through field, which walks up the superclasses until one declares the name.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import mobi.quarador.music.standard.base64.ParamCodec;
import mobi.quarador.music.standard.util.Navigator;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import quarador.android.a878.R;

/** Comment screen jobs of the artist feed (JOBS.md FEED-19..25), from CommentActivity. */
@RunWith(RobolectricTestRunner.class)
public class FeedCommentJobsTest extends JobsBase {

  /** FEED-19: a sticker picked from the bundled pack in the sticker panel is sent as a comment. */
  @Test
  public void sendStickerComment() throws Exception {
    signIn("fc19");
    // The post must exist before the screen opens, because the screen loads it by id.
    long postId = post("Sticker time");
    Activity screen = open(host -> Navigator.openFeedComments(host, postId, null));
    waitFor(() -> shows(screen.getWindow().getDecorView(), "Sticker time"));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    screen.findViewById(R.id.articon_button).performClick();
    idle();
    // No soft keyboard opens on the host, so the panel waits; its pages are loaded already.
    PopupWindow panel = (PopupWindow) field(screen, "stickerPanel");
    GridView grid = stickerGrid(panel);
    // The adapter builds the first cell directly, so no layout pass of the grid is needed to reach
    // it.
    View cell = grid.getAdapter().getView(0, null, grid);
    cell.findViewById(R.id.articon_icon).performClick();
    idle();
    // Tapping a cell opens a preview popup held in the panel's previewWindow field, and tapping
    // its image sends the sticker.
    PopupWindow preview = (PopupWindow) field(panel, "previewWindow");
    preview.getContentView().findViewById(R.id.articon_imageview).performClick();
    // The comment list is read from the server, so this passes only once the sticker's file name
    // is stored as a comment.
    waitFor(() -> comments(postId).contains("a878_01_01_01_0_1.png"));
  }

  /**
   * FEED-20: with no boosts yet the boost button sends one star; then the popup offers more, and
   * without credit for it the purchase starts (the billing stand-in answers unpaid).
   */
  @Test
  public void boostFromComments() throws Exception {
    // The 10 credits set here are what the first boost spends, so nothing is left for the second.
    member("fc20", 10);
    // Registers the in-app product that the purchase looks up with PlayStoreStandIn; closeStore
    // resets it once for the whole class.
    PlayStoreStandIn.addSkuDetails(BillingClient.SkuType.INAPP, new SkuDetails("{\"productId\":"
        + "\"credit_100\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\",\"title\":\"100 Stars\"}"));
    signIn("fc20");
    long postId = post("Boost me");
    Activity screen = open(host -> Navigator.openFeedComments(host, postId, null));
    waitFor(() -> shows(screen.getWindow().getDecorView(), "Boost me"));
    screen.findViewById(R.id.boost_button).performClick();
    // A superstarCount of 1 among the post's star users shows the first boost reached the server.
    waitFor(() -> call("/feed/v1/forums/a878/posts/" + postId + "/starUsers").contains("\"superstarCount\":1"));
    // popup is checked for null first because the field stays empty until the screen creates the
    // popup.
    waitFor(() -> popup(screen, "boostPopup") != null && popup(screen, "boostPopup").isShowing());
    PopupWindow popup = popup(screen, "boostPopup");
    // One more star needs 10 credits; none are left, so the purchase starts instead of a boost.
    popup.getContentView().findViewById(R.id.vOneButton).performClick();
    idle();
    // Without credit, a dialog shows the boost_no_stars message, and its OK button starts the
    // purchase.
    android.app.Dialog noStars = ShadowDialog.getLatestDialog();
    assertEquals(screen.getString(R.string.boost_no_stars),
        ((android.widget.TextView) noStars.findViewById(R.id.tvMessage)).getText().toString());
    noStars.findViewById(R.id.tvOk).performClick();
    // The ticket the app holds, used to read this member's bills.
    String ticket = mobi.quarador.music.api.ApiCenter.getInstance().getMembershipLogin().getAccessToken();
    // Waits for a bill to appear; an HTTP failure while the bill is being created counts as not
    // yet.
    waitFor(() -> {
      try {
        return http("GET", "/billing/v1/forums/a878/bills", null, ticket).toString().contains("billId");
      } catch (Exception e) {
        return false;
      }
    });
    // Still 1: starting a purchase does not add a second boost.
    assertTrue(call("/feed/v1/forums/a878/posts/" + postId + "/starUsers").contains("\"superstarCount\":1"));
  }

  /** FEED-22: the translate link of a comment shows its translation. */
  @Test
  public void translateComment() throws Exception {
    long postId = post("Translate post");
    // The comment comes from another member through EMS, so the signed-in fan sees someone else's
    // comment with a translate link.
    ems(member("fc22-fan", 0), "dmo_ntz_c_add", "notzzid", String.valueOf(postId), "message", "Hola amigos");
    signIn("fc22");
    Activity screen = openComments(postId);
    View root = screen.getWindow().getDecorView();
    waitFor(() -> shows(root, "Hola amigos"));
    row(root, "Hola amigos").findViewById(R.id.comment_translate).performClick();
    // Only the translated text shows the original preceded by "] ", so the wait does not pass on
    // the original row.
    waitFor(() -> shows(root, "] Hola amigos"));
  }

  /** FEED-23: the artist blocks a fan's comment as spam; it is deleted and the fan blocked. */
  @Test
  public void artistBlocksComment() throws Exception {
    long postId = post("Block post");
    JsonObject fan = member("fc23-fan", 0);
    ems(fan, "dmo_ntz_c_add", "notzzid", String.valueOf(postId), "message", "Buy cheap stuff");
    // fb-artist is the token post uses for the post's author, so this signs in as the artist who
    // owns the post.
    signIn("fb-artist");
    Activity screen = openComments(postId);
    View root = screen.getWindow().getDecorView();
    waitFor(() -> shows(root, "Buy cheap stuff"));
    View row = row(root, "Buy cheap stuff");
    // A long press reveals the row's block layout; tapping it opens a dialog whose left button
    // confirms.
    row.findViewById(R.id.comment_message).performLongClick();
    row.findViewById(R.id.comment_block_layout).performClick();
    idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.tvLeft).performClick();
    waitFor(() -> !comments(postId).contains("Buy cheap stuff"));
    waitFor(() -> !shows(root, "Buy cheap stuff"));
    // The fan is fetched again for a fresh clientTicket; a new comment from it must answer
    // response false once the fan is blocked.
    fan = member("fc23-fan", 0);
    assertFalse(ems(fan, "dmo_ntz_c_add", "notzzid", String.valueOf(postId), "message", "again")
        .get("response").getAsBoolean());
  }

  /** FEED-24: a fan hides another commenter; the id is kept in hideFans and the comment masked. */
  @Test
  public void hideCommenter() throws Exception {
    long postId = post("Hide post");
    JsonObject other = member("fc24-other", 0);
    ems(other, "dmo_ntz_c_add", "notzzid", String.valueOf(postId), "message", "Noisy words");
    signIn("fc24");
    Activity screen = openComments(postId);
    View root = screen.getWindow().getDecorView();
    waitFor(() -> shows(root, "Noisy words"));
    row(root, "Noisy words").findViewById(R.id.comment_message).performLongClick();
    idle();
    // The first item of the long-press list starts the hide; the confirm dialog that follows is
    // accepted with its right button.
    ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
    idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
    // The comment is masked with a placeholder text, not just removed, so both conditions are
    // needed.
    waitFor(() -> !shows(root, "Noisy words") && shows(root, "\ud83d\udeab"));
    // The hidden member's userId is kept in default shared preferences under hideFans.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getString("hideFans", "")
        .contains(other.get("userId").getAsString()));
  }

  /** FEED-25: the fans row shows more top fans, then fewer again. */
  @Test
  @Config(qualifiers = "w360dp-h1600dp")
  public void moreAndFewerTopFans() throws Exception {
    long postId = post("Fans post");
    for (int i = 1; i <= 4; i++) {
      // Each fan gets 40 credit, one comment and a like_count of 5 - i, so fan 1 has 4 likes and
      // fan 4 has 1, putting fan 4 last.
      JsonObject fan = member("fc25-" + i, 40);
      ems(fan, "dmo_ntz_c_add", "notzzid", String.valueOf(postId), "message", "fan number " + i);
      ems(fan, "dmo_ntz_s_like", "notzz_id", String.valueOf(postId), "like_count", String.valueOf(5 - i));
    }
    signIn("fc25");
    Activity screen = open(host -> Navigator.openFeedComments(host, postId, null));
    View root = screen.getWindow().getDecorView();
    // The first view shows fans up to number 3; fan 4 appears only after the more-fans link.
    waitFor(() -> shows(root, "fan number 3"));
    assertFalse(shows(root, "fan number 4"));
    find(root, screen.getString(R.string.super_bar_more_fans)).performClick();
    waitFor(() -> shows(root, "fan number 4"));
    find(root, screen.getString(R.string.super_bar_fewer_fans)).performClick();
    waitFor(() -> !shows(root, "fan number 4") && shows(root, "fan number 3"));
  }

  /** FEED-21: on a video post the zoom switch shrinks the video to a corner while commenting. */
  @Test
  public void shrinkVideoWhileCommenting() throws Exception {
    // A video post is needed because the zoom switch is waited for as shown before it is tapped.
    long postId = videoPost("Video post");
    signIn("fc21");
    Activity screen = open(host -> Navigator.openFeedComments(host, postId, null));
    View zoom = screen.findViewById(R.id.zoom_switch);
    waitFor(() -> zoom.isShown());
    zoom.performClick();
    // idleFor advances 400 ms of main-looper time so the zoom transition ends. After it the switch
    // is GONE and the video layout is at 0.4 scale, checked within 0.01.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    assertEquals(View.GONE, zoom.getVisibility());
    assertEquals(0.4f, screen.findViewById(R.id.comment_video_layout).getScaleX(), 0.01f);
  }

  /** An empty (blank) comment is not sent. */
  @Test
  public void blankCommentIsNotSent() throws Exception {
    signIn("fcblank");
    long postId = post("Quiet post");
    Activity screen = open(host -> Navigator.openFeedComments(host, postId, null));
    waitFor(() -> shows(screen.getWindow().getDecorView(), "Quiet post"));
    EditText input = screen.findViewById(R.id.comment_editText);
    // Only spaces and a newline, which counts as blank.
    input.setText("  \n ");
    screen.findViewById(R.id.send_button).performClick();
    idle();
    // The input keeps its text, which shows the send was refused rather than sent and cleared.
    assertEquals("  \n ", input.getText().toString());
    // No commentId in the server's list means no comment of any kind was stored.
    assertFalse(comments(postId).contains("commentId"));
  }

  /**
   * Runs once after all tests, clearing the product that boostFromComments added to
   * PlayStoreStandIn.
   */
  @AfterClass
  public static void closeStore() {
    PlayStoreStandIn.reset();
  }

  // ------------------------------------------------------------------------------------------

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The post's comment screen once its first page has loaded (it replaces the post's rows). */
  private static Activity openComments(long postId) throws Exception {
    Activity screen = open(host -> Navigator.openFeedComments(host, postId, null));
    // The adapter is checked first, so initialLoadRunning is read only once the adapter exists.
    waitFor(() -> ReflectionHelpers.getField(screen, "commentAdapter") != null
        && !ReflectionHelpers.<Boolean>getField(screen, "initialLoadRunning"));
    return screen;
  }

  static String comments(long postId) {
    // includeStarUserComments=true asks for star users' comments too, so the raw answer text
    // covers every comment the tests look for.
    return call("/feed/v1/forums/a878/posts/" + postId + "/comments?includeStarUserComments=true");
  }

  /** A member made (or changed) on the stub server with this phone token and credit. */
  static JsonObject member(String token, int credit) throws Exception {
    // The token and credit go into the JSON unescaped, so a token must not contain quotes; calling
    // again with the same token sets the credit anew.
    return http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"" + token
        + "\",\"displayName\":\"Tester\",\"credit\":" + credit + "}").getAsJsonObject();
  }

  /** An EMS call as the member; the decoded answer. */
  static JsonObject ems(JsonObject who, String call, String... keyValues) throws Exception {
    // The member's clientTicket goes first as the account parameter, then each key and value pair
    // in order; keyValues must have an even length, or the i + 1 read runs past the end.
    StringBuilder query = new StringBuilder(param("account", who.get("clientTicket").getAsString()));
    for (int i = 0; i < keyValues.length; i += 2) {
      query.append('&').append(param(keyValues[i], keyValues[i + 1]));
    }
    HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/EMS/" + call + "?"
        + query).openConnection();
    // POST with every parameter in the query string and no body.
    c.setRequestMethod("POST");
    try (InputStream in = c.getInputStream()) {
      // The answer body is ParamCodec text, and decoding it gives the JSON.
      return JsonParser.parseString(ParamCodec.decode(
          new String(in.readAllBytes(), StandardCharsets.UTF_8))).getAsJsonObject();
    }
  }

  private static String param(String key, String value) throws Exception {
    // Each side is ParamCodec-encoded first, then URL-encoded for the query.
    return URLEncoder.encode(ParamCodec.encode(key), "UTF-8") + "="
        + URLEncoder.encode(ParamCodec.encode(value), "UTF-8");
  }

  /** A new photo post by an artist member. */
  static long post(String caption) throws Exception {
    // Makes or updates the fb-artist member on every call, so every post shares one author, the
    // one artistBlocksComment signs in as.
    JsonObject artist = http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\","
        + "\"token\":\"fb-artist\",\"displayName\":\"Artist\",\"artist\":true}").getAsJsonObject();
    // The photo link points at a seed image on the stub server, and the answer's id is the post
    // id.
    return ems(artist, "dmo_ntz_upload", "packagename", "mobi.quarador.music.a878", "photolink",
        server.getBaseUrl() + "/media/seed/post-1.png", "comment", caption, "feed_permission", "0")
        .get("id").getAsLong();
  }

  /**
   * Wraps the checked exception, so this can be called inside waitFor lambdas that cannot throw
   * checked exceptions; a missing field throws instead of returning null.
   */
  static PopupWindow popup(Object owner, String name) {
    try {
      return (PopupWindow) field(owner, name);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** The list row (child of the RecyclerView) that shows the text. */
  static View row(View view, String text) {
    View found = find(view, text);
    // The text must be on screen: find returns null when nothing matches, and this loop then fails
    // on the null.
    while (!(found.getParent() instanceof android.support.v7.widget.RecyclerView)) {
      found = (View) found.getParent();
    }
    return found;
  }

  /**
   * Depth-first in child order, it returns the first TextView whose text contains the string, or
   * null when none does.
   */
  private static View find(View view, String text) {
    if (view instanceof android.widget.TextView
        && ((android.widget.TextView) view).getText().toString().contains(text)) {
      return view;
    }
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = find(group.getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** A video post by the artist member: storage link, file PUT, then the video post. */
  static long videoPost(String caption) throws Exception {
    JsonObject artist = http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\","
        + "\"token\":\"fb-artist\",\"displayName\":\"Artist\",\"artist\":true}").getAsJsonObject();
    // Asks storage for an mp4 resource; the request JSON is ParamCodec-encoded and URL-encoded as
    // the res query, with no body or account.
    String asked = "{\"metadata\":{\"res_format\":\"mp4\"}}";
    JsonObject res = JsonParser.parseString(ParamCodec.decode(send("GET", "/feed/resource/storage?res="
        + URLEncoder.encode(ParamCodec.encode(asked), "UTF-8"), null, null, null))).getAsJsonObject()
        .getAsJsonObject("res");
    // res_link is a full URL on the stub server. Cutting the base URL gives the path send expects,
    // and the PUT stores four bytes as the file.
    String link = res.getAsJsonObject("metadata").get("res_link").getAsString();
    send("PUT", link.substring(server.getBaseUrl().length()), new byte[] {0, 0, 0, 24}, null, null);
    // The form sends back the whole res object from storage with permission and caption, each
    // ParamCodec-encoded and then URL-encoded.
    String form = "res=" + URLEncoder.encode(ParamCodec.encode(res.toString()), "UTF-8")
        + "&feed_permission=" + URLEncoder.encode(ParamCodec.encode("0"), "UTF-8")
        + "&article=" + URLEncoder.encode(ParamCodec.encode(caption), "UTF-8");
    // The artist's clientTicket goes ParamCodec-encoded in the account header, and the decoded
    // answer's id is the post id.
    return JsonParser.parseString(ParamCodec.decode(send("POST", "/feed/video",
        form.getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded",
        ParamCodec.encode(artist.get("clientTicket").getAsString())))).getAsJsonObject()
        .get("id").getAsLong();
  }

  private static String send(String method, String path, byte[] body, String type, String account)
      throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
    c.setRequestMethod(method);
    // The account header is sent only when given; the storage call sends none.
    if (account != null) {
      c.setRequestProperty("account", account);
    }
    if (body != null) {
      // setDoOutput is set before getOutputStream, which HttpURLConnection requires for a request
      // body.
      c.setDoOutput(true);
      if (type != null) {
        c.setRequestProperty("Content-Type", type);
      }
      c.getOutputStream().write(body);
    }
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static Object field(Object owner, String name) throws Exception {
    // Walks from the runtime class up to Object and returns the first declared field with that
    // name, so a subclass field hides a same-named one above it.
    for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
      try {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    // Reached only when no class in the chain declares the name.
    throw new NoSuchFieldException(name);
  }

  /** The grid of the panel's first sticker page (page 0 holds the recent stickers). */
  static GridView stickerGrid(PopupWindow panel) throws Exception {
    // Reaches the panel's private pager, then its adapter's private pages list.
    android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) field(panel, "pager");
    java.util.List<?> pages = (java.util.List<?>) field(pager.getAdapter(), "pages");
    // Page 1 is the first bundled pack; each page exposes a public view field, so getField is
    // enough.
    View page = (View) pages.get(1).getClass().getField("view").get(pages.get(1));
    return page.findViewById(R.id.articon_gridView);
  }
}
