/*
 * Drives the inbox, fan board and star board screens end to end in Robolectric, against the stub
 * server that JobsBase starts once per class. Each test signs in a fresh member and builds its
 * data over HTTP: other members, fan posts, superstars and seeded feed stars. It then opens a
 * screen, either as MainActivity or through a Navigator call run on a bare host activity. It waits
 * on the rendered text or on a follow-up GET, using waitFor so that background answers can land on
 * the main looper. The private helpers here add requests made as a given member on top of
 * JobsBase.http.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import io.swagger.client.feed.model.FeedPost;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.channel.ChannelSync;
import mobi.quarador.music.standard.FanBoardActivity;
import mobi.quarador.music.standard.FanFeedReplyActivity;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.StarBoardActivity;
import mobi.quarador.music.standard.StarBoardSearchActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostEntry;
import mobi.quarador.music.standard.model.FanFeedBean;
import mobi.quarador.music.standard.model.FeedPost2;
import mobi.quarador.music.standard.util.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import quarador.android.a878.R;

/** Inbox and board jobs (JOBS.md section 8) against the stub backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InboxJobsTest extends JobsBase {

  /** A GET on the stub server as the signed-in member (empty on failure). */
  private static String mine(String path) {
    // Any failure, such as an error status that makes getInputStream throw, becomes an empty
    // string. A waitFor condition built on contains then stays false and keeps polling instead of
    // ending the wait with an exception.
    try {
      return http("GET", path, null, ticket()).toString();
    } catch (Exception e) {
      return "";
    }
  }

  private static String ticket() {
    // Reads the ticket of whoever the app is signed in as, so it only has meaning once signIn has
    // finished.
    return ApiCenter.getInstance().getMembershipLogin().getServiceTicket();
  }

  /** Another member, with credit to give; answers its service ticket. */
  private static String member(String name) throws Exception {
    // Each call creates a member with 50 credit on the stub. The returned ticket lets the test
    // comment or give superstars as that member without touching the app's own sign-in.
    return http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"" + name
        + "\",\"displayName\":\"" + name + "\",\"credit\":50}").getAsJsonObject()
        .get("serviceTicket").getAsString();
  }

  /** A photo fan post of the member holding the ticket. */
  private static long fanPostOf(String ticket) throws Exception {
    // The metadata value is a JSON string nested inside the body, hence the doubled escaping. The
    // post is made as the ticket's member, so it belongs to that member rather than to the shared
    // poster of JobsBase.fanPost.
    return http("POST", "/fanfeed_x/v1/forums/a878/posts", "{\"type\":3,\"article\":\"Mine\","
        + "\"metadata\":\"{\\\"photo\\\":\\\"" + server.getBaseUrl() + "/media/seed/post-2.png\\\"}\"}",
        ticket).getAsJsonObject().get("postId").getAsLong();
  }

  private static void superstars(long postId, String ticket, int count) throws Exception {
    // Spends count superstars of the ticket holder's credit on the post; the fan board and the fan
    // post star board rank these.
    http("POST", "/fanfeed_x/v1/forums/a878/posts/" + postId + "/superstars",
        "{\"superStarCount\":" + count + "}", ticket);
  }

  /** A member made by a seed file who boosts the artist's newest feed post; answers its id. */
  private static long feedStarGiven(String name, int stars) throws Exception {
    // The first entry of the feed listing is taken as the newest post, and the seed below targets
    // that id.
    long postId = http("GET", "/feed/v1/forums/a878/posts", null).getAsJsonObject()
        .getAsJsonArray("data").get(0).getAsJsonObject().get("postId").getAsLong();
    File seed = File.createTempFile("stars", ".json");
    // The second seed entry runs the like as the new member, named by e-mail in "as", so the star
    // is recorded under that member's display name with the given count. A fresh temporary file is
    // written for each call.
    Files.write(seed.toPath(), ("[{\"method\":\"POST\",\"path\":\"/_stub/members\",\"body\":{"
        + "\"token\":\"" + name + "\",\"email\":\"" + name + "@quarador.example\",\"displayName\":\""
        + name + "\",\"credit\":100}},{\"method\":\"POST\",\"path\":\"/EMS/dmo_ntz_s_like\",\"as\":\""
        + name + "@quarador.example\",\"ems\":{\"packagename\":\"mobi.quarador.music.a878\",\"notzz_id\":\"" + postId + "\",\"like_count\":\""
        + stars + "\"}}]").getBytes(StandardCharsets.UTF_8));
    server.seed(seed);
    return postId;
  }

  /** The user's pull: the layout's refresh listener is told, as the layout does on a pull. */
  private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
    // The listener has no public getter, so it is read by reflection. Setting refreshing first
    // leaves the layout in the state a real pull leaves it in before the callback runs.
    java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    layout.setRefreshing(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
  }

  private static Activity openFeedStarBoard(long postId) throws Exception {
    // Only the post id is filled in. FeedPost2 wraps the post for Navigator, and open starts
    // whatever activity that call launched.
    FeedPost post = new FeedPost();
    post.setPostId(postId);
    return open(host -> Navigator.openStarBoardFeedItem(host, new FeedPost2(post)));
  }

  /**
   * INB-1, INB-3, INB-2: the Activity tab lists a comment on my fan post, marks my activity read
   * on the server, and a tap on the message opens the fan post; a new message's notice on my
   * channel reloads the tab.
   */
  @Test
  public void activityTabListsAndOpensMessage() throws Exception {
    // Credit 0 is enough, since this member only receives a comment and gives nothing.
    signIn("inb1", 0);
    long postId = fanPostOf(ticket());
    // The comment is posted as a different member, so it reaches the signed-in member's inbox as
    // activity from "Commenter".
    http("POST", "/fanfeed_x/v1/forums/a878/posts/" + postId + "/comments",
        "{\"type\":0,\"article\":\"Nice one\"}", member("Commenter"));
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup()
        .windowFocusChanged(true).get();
    View root = main.getWindow().getDecorView();
    // The Activity tab is found by its tag "Action", the same name MainScreenJobsTest sees as the
    // current page name for that tab.
    root.findViewWithTag("Action").performClick();
    waitFor(() -> shows(root, "Commenter commented on your fan post"));
    // Opening the tab must also mark the messages read on the server. The ACTIVITY-label query,
    // made as this member, shows READ once that request has landed.
    waitFor(() -> mine("/inbox/v1/forums/a878/messages?queryLabels=ACTIVITY").contains("\"READ\""));
    root.findViewById(R.id.event).performClick();
    // Running the pending main-looper tasks lets the click's activity start be recorded before it
    // is read.
    shadowOf(Looper.getMainLooper()).idle();
    Intent next = shadowOf(main).getNextStartedActivity();
    // The message's link names the comment, whose thread opens.
    assertEquals(FanFeedReplyActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(postId, next.getLongExtra("fanFeedId", 0));
    // The inbox push channel is named from the forum and the signed-in user id. The second comment
    // is only posted once the app has joined it, so that the notice is not sent before anyone
    // listens.
    String channel = "a878.inbox." + SysApplication.userId;
    waitFor(() -> ChannelSync.getPushChannels() != null && ChannelSync.getPushChannels().contains(channel));
    http("POST", "/fanfeed_x/v1/forums/a878/posts/" + postId + "/comments",
        "{\"type\":0,\"article\":\"Again\"}", member("Second"));
    // No manual refresh happens here, so the new row can only appear if the channel notice makes
    // the tab reload.
    waitFor(() -> shows(root, "Second commented on your fan post"));
  }

  /** INB-1: a message with no sender is listed in the Activity tab with an empty text. */
  @Test
  public void activityTabListsMessageWithoutSender() throws Exception {
    signIn("inb1n", 0);
    // The stub's message endpoint makes a message with text but no sender.
    http("POST", "/inbox/_stub/messages", "{\"text\":\"Welcome\"}", ticket());
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup()
        .windowFocusChanged(true).get();
    View root = main.getWindow().getDecorView();
    root.findViewWithTag("Action").performClick();
    waitFor(() -> root.findViewById(R.id.event) != null);
    // The assertion pins the row text to exactly empty, so neither the message text "Welcome" nor
    // any placeholder sender phrase may appear there.
    assertEquals("", ((android.widget.TextView) root.findViewById(R.id.event)).getText().toString());
  }

  /** INB-4: the fan board ranks the fans who gave superstars, with my own row last. */
  @Test
  public void fanBoardListsFansAndMe() throws Exception {
    // Credit 5 lets the signed-in member give the one superstar below.
    signIn("inb4", 5);
    long postId = fanPost("Board me");
    // Topfan gives 3 and the signed-in member gives 1. The check only needs both names on screen,
    // "Tester" being the display name signIn gives every member.
    superstars(postId, member("Topfan"), 3);
    superstars(postId, ticket(), 1);
    Activity board = open(host -> Navigator.startActivityFor(host, FanBoardActivity.class,
        ApiCenter.EntryType.TYPE_MENU_FANBOARD));
    View root = board.getWindow().getDecorView();
    waitFor(() -> shows(root, "Topfan") && shows(root, "Tester"));
  }

  /** INB-5: a feed post's star board ranks who starred it. */
  @Test
  public void feedStarBoardRanksStarUsers() throws Exception {
    signIn("inb5", 0);
    // The seeded member stars the newest feed post three times, and the returned id is that post.
    long postId = feedStarGiven("Starry", 3);
    View root = openFeedStarBoard(postId).getWindow().getDecorView();
    waitFor(() -> shows(root, "Starry"));
  }

  /** INB-6: a fan post's star board shows the cached list first, then the server's on refresh. */
  @Test
  public void fanPostStarBoardShowsCacheThenServer() throws Exception {
    signIn("inb6", 0);
    long postId = fanPost("Star me");
    superstars(postId, member("Superstar"), 2);
    // The bean carries one boost entry whose name differs from the server's superstar giver. The
    // screen's text therefore shows which list it is drawing from.
    FanFeedBean bean = new FanFeedBean();
    bean.id = postId;
    BoostEntry cached = new BoostEntry();
    cached.displayName = "Cached fan";
    cached.boostCount = 1;
    bean.getBoostEntries().add(cached);
    StarBoardActivity board = (StarBoardActivity) open(
        host -> Navigator.openStarBoardFanFeedItem(host, bean));
    View root = board.getWindow().getDecorView();
    // The cached entry must show before any pull; the server's "Superstar" is only awaited after
    // the pull.
    waitFor(() -> shows(root, "Cached fan"));
    pullToRefresh(board.findViewById(R.id.swipelayout));
    waitFor(() -> shows(root, "Superstar"));
  }

  /** INB-7: a name typed in the star board's search box opens the search, which finds the fan. */
  @Test
  public void searchStarBoard() throws Exception {
    signIn("inb7", 0);
    long postId = feedStarGiven("Findme", 2);
    Activity board = openFeedStarBoard(postId);
    EditText search = board.findViewById(R.id.user_search);
    // "Find" is only a prefix of "Findme", so the search must match on part of a name.
    search.setText("Find");
    // The keyboard's search action is what opens the search screen. The intent is read straight
    // after, with no looper run, so the start is requested inside the action itself.
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    Intent next = shadowOf(board).getNextStartedActivity();
    assertEquals(StarBoardSearchActivity.class.getName(), next.getComponent().getClassName());
    // The results screen is built from the recorded intent, because Robolectric does not launch
    // started activities by itself.
    Activity results = start(StarBoardSearchActivity.class, next);
    View root = results.getWindow().getDecorView();
    waitFor(() -> shows(root, "Findme"));
    results.onBackPressed();
    // Leaving the results with Back still reports RESULT_OK to the board that started them.
    assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());
  }

  /** INB-7: an empty search box opens nothing. */
  @Test
  public void emptySearchOpensNothing() throws Exception {
    signIn("inb7e", 0);
    // The board has one seeded star giver, so only the search box is left blank.
    Activity board = openFeedStarBoard(feedStarGiven("Nobody", 1));
    ((EditText) board.findViewById(R.id.user_search))
        .onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // Null means no activity was started at all, not even a search for an empty name.
    assertNull(shadowOf(board).getNextStartedActivity());
  }

  /** INB-8: a star board row opens three boost buttons; one star, confirmed, is given. */
  @Test
  public void boostFromStarBoard() throws Exception {
    // The 20 credit is what the wait below sees as the app's star balance, and the boost options
    // spend from it.
    signIn("inb8", 20);
    // Both calls star the same newest post. Leader with 9 outranks Rival with 7, so Rival is the
    // second row, child index 1, and the boosted fan is not the leader.
    feedStarGiven("Leader", 9);
    long postId = feedStarGiven("Rival", 7);
    Activity board = openFeedStarBoard(postId);
    View root = board.getWindow().getDecorView();
    waitFor(() -> shows(root, "Rival"));
    // Waits until the app has loaded the member's 20 stars before the row is tapped.
    waitFor(() -> "20".equals(SysApplication.getInstance().creditViewModel.getStars()));
    View row = ((RecyclerView) board.findViewById(R.id.recyclerview)).getChildAt(1);
    row.findViewById(R.id.item_layout).performClick();
    // Tapping the row expands its boost options, and all three buttons (first, max and one) must
    // then show.
    assertEquals(View.VISIBLE, row.findViewById(R.id.vBoostOptionLayout).getVisibility());
    assertEquals(View.VISIBLE, row.findViewById(R.id.vFirstButton).getVisibility());
    assertEquals(View.VISIBLE, row.findViewById(R.id.vMaxButton).getVisibility());
    assertEquals(View.VISIBLE, row.findViewById(R.id.vOneButton).getVisibility());
    row.findViewById(R.id.vOneButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The one-star button asks for confirmation in a dialog that names the fan being boosted.
    Dialog confirm = ShadowDialog.getLatestDialog();
    assertTrue(shows(confirm.getWindow().getDecorView(), "Rival"));
    confirm.findViewById(R.id.tvOk).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The star counts as given only once the server lists the signed-in member among the post's
    // star users.
    waitFor(() -> mine("/feed/v1/forums/a878/posts/" + postId + "/starUsers").contains("Tester"));
  }
}
