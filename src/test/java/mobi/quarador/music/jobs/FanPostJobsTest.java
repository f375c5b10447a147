/*
 * Robolectric tests of the fan feed hub, its social web pages and the actions on one fan post, run
 * against the stub server. Members and posts are created over HTTP first: member returns a service
 * ticket and post uses it. The app then signs in, and screens open through hub() for the main
 * screen's hub page or through openPost for a single post. Clicks go through click(), which idles
 * the main looper, and menu picks go through more(), which finds the latest alert dialog's item by
 * its label. Results are checked in the views and on the server with the signed-in member's access
 * token.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Arrays;
import java.util.List;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.aggregate.ServerContentManager;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.FanFeedCommentActivity;
import mobi.quarador.music.standard.FanFeedSingleActivity;
import mobi.quarador.music.standard.LoginActivity;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.NotzzUploadActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.SocialMediaFragment;
import mobi.quarador.music.standard.util.Navigator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import butterknife.internal.DebouncingOnClickListener;
import quarador.android.a878.R;

/** Fan feed jobs FAN-1..3 and FAN-5..15 (hub, list, actions on one fan post), against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FanPostJobsTest extends JobsBase {

  /**
   * Base path of the fan posts list on the stub server; post ids and actions such as "/hide" or
   * "/superstars" are appended to it.
   */
  private static final String POSTS = "/fanfeed_x/v1/forums/a878/posts";

  /** The other member who posts in these tests is a super fan, so has no trial quota. */
  @Before
  public void unlimitedPoster() throws Exception {
    // ButterKnife's debouncer is static; an earlier test's dropped re-enable post would swallow clicks.
    ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    // The flags are spliced into the member JSON after displayName, so they start with a comma.
    member("poster", ",\"superFan\":true");
  }

  /** FAN-1, FAN-2: the hub shows the fan feed, a social tab swaps in the web page with its link. */
  @Test
  public void hubSwapsFeedAndSocialPages() throws Exception {
    signIn("fan1");
    fanPost("Hello hub");
    Context app = RuntimeEnvironment.getApplication();
    // The social link points at the stub server and is stored before hub() builds the main screen,
    // so the tab loads it.
    String twitter = server.getBaseUrl() + "/artist-twitter";
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(ServerContentManager.TWITTER_LINK_KEY, twitter).commit();
    MainActivity main = hub();
    View root = main.getWindow().getDecorView();
    waitFor(() -> shows(root, "Hello hub"));
    // The hub fragment is taken from MainActivity's static fragments list at the social page's
    // position.
    SocialMediaFragment hub = (SocialMediaFragment) MainActivity.fragments.get(MainActivity.socialPosition);
    main.findViewById(R.id.btnTwitter).performClick();
    idle();
    assertFalse(hub.isFanFeedShown());
    WebView web = hub.webFragment.webView;
    // The WebView's last loaded URL is expected to be exactly the stored link.
    assertEquals(twitter, shadowOf(web).getLastLoadedUrl());
    // A store link in the page opens the store app instead of loading in the page.
    while (shadowOf(main).getNextStartedActivity() != null) {
      // Drops what the main screen started before.
    }
    // shouldOverrideUrlLoading returning true means the page does not load the store link; the
    // next line checks that the link was started as an activity instead.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
    assertEquals("market://details?id=x", shadowOf(main).getNextStartedActivity().getDataString());
    // Switching back to the feed tab shows the feed again in the same fragment.
    main.findViewById(R.id.btnFanFeed).performClick();
    idle();
    assertTrue(hub.isFanFeedShown());
  }

  /** FAN-2: a video on a social page goes fullscreen over the page. */
  @Test
  public void socialVideoGoesFullscreen() throws Exception {
    signIn("fan2");
    MainActivity main = hub();
    main.findViewById(R.id.btnTwitter).performClick();
    idle();
    WebView web = ((SocialMediaFragment) MainActivity.fragments.get(MainActivity.socialPosition))
        .webFragment.webView;
    // A plain view is handed to the WebView's chrome client as the custom view, with an empty
    // callback.
    View video = new View(main);
    shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> { });
    assertTrue(video.isShown());
    // After the hand-over, the video view is showing and the WebView is not.
    assertFalse(web.isShown());
  }

  /** FAN-3: the hub's fan feed lists the posts, leaving out the ones on the hidden list. */
  @Test
  public void fanFeedLeavesOutHiddenPosts() throws Exception {
    signIn("fan3");
    fanPost("Kept post");
    long hidden = fanPost("Hidden post");
    // Hidden on the server too, as sign-in's own refresh of the list may answer after this.
    http("PUT", POSTS + "/" + hidden + "/hide", null,
        ApiCenter.getInstance().getMembershipLogin().getAccessToken());
    // The id is also added to the app's local hidden list, which the feed uses to leave the post
    // out.
    SysApplication.getInstance().addFanFeedHideId(hidden);
    MainActivity main = hub();
    View root = main.getWindow().getDecorView();
    waitFor(() -> shows(root, "Kept post"));
    // The kept post is waited for first, so the hidden post's absence is checked on a loaded feed.
    assertFalse(texts(root).contains("Hidden post"));
  }

  /** FAN-5: a caption in another language is translated on tap, and a second tap shows it again. */
  @Test
  public void translateCaptionAndBack() throws Exception {
    // The post is made by a separate member with empty flags and locale "fr" before the app signs
    // in.
    long id = post(member("poster5", ""), "Bonjour les fans", "fr");
    signIn("fan5");
    FanFeedSingleActivity a = openPost(id, "Bonjour les fans");
    TextView caption = a.findViewById(R.id.notzz_caption_tv);
    TextView translate = a.findViewById(R.id.notzz_translate_view);
    translate.performClick();
    // The translated caption ends with the stub's "[en]" form, and the link label switches to the
    // original-tap string.
    waitFor(() -> caption.getText().toString().endsWith("[en] Bonjour les fans"));
    assertEquals(a.getString(R.string.OriginalTap), translate.getText().toString());
    translate.performClick();
    // The second tap restores the original caption with no "[en]" left; the caption is the failure
    // message, so a failure shows what was on screen.
    assertTrue(caption.getText().toString(), caption.getText().toString().endsWith(" Bonjour les fans"));
    assertFalse(caption.getText().toString(), caption.getText().toString().contains("[en]"));
    assertEquals(a.getString(R.string.TranslationTap), translate.getText().toString());
  }

  /**
   * FAN-6: the first like on a post sends one superstar, paid from credit, and the counts show it;
   * a later like opens the popup, whose one-star button adds one more at 10 credits.
   */
  @Test
  public void firstLikeSendsOneSuperstar() throws Exception {
    // The member starts with 50 credit, which is what the checks below count down from.
    member("fan6", ",\"credit\":50");
    signIn("fan6");
    long id = fanPost("Like me");
    FanFeedSingleActivity a = openPost(id, "Like me");
    click(a, R.id.notzz_like_layout);
    waitFor(() -> "1".equals(text(a, R.id.star_cout_txt)));
    assertEquals("1", text(a, R.id.notzz_my_like_tv));
    // The superstar hint came with this first like.
    assertFalse(SysApplication.getInstance().isFirstLike());
    String ticket = ApiCenter.getInstance().getMembershipLogin().getAccessToken();
    // The server confirms that this member's own superstar count on the post is 1.
    assertEquals(1, http("GET", POSTS + "/" + id, null, ticket).getAsJsonObject()
        .get("selfSuperstarCount").getAsInt());
    // A like after the first one opens the boost popup, which is read from the activity by
    // reflection.
    click(a, R.id.notzz_like_layout);
    PopupWindow popup = ReflectionHelpers.getField(a, "boostPopup");
    popup.getContentView().findViewById(R.id.vOneButton).performClick();
    // 50 credit less 10 for the first like and 10 for the one-star button leaves 30, which the
    // credit view reports as a string.
    waitFor(() -> "30".equals(SysApplication.getInstance().creditViewModel.getStars()));
    assertEquals("2", text(a, R.id.notzz_my_like_tv));
    assertEquals("2", text(a, R.id.star_cout_txt));
  }

  /** FAN-7: a More tap while logged out asks to sign in; after sign-in my stars are read, then the menu opens. */
  @Test
  public void parkedActionRunsAfterSignIn() throws Exception {
    long id = fanPost("Sign in first");
    // The member's ticket sends 3 superstars before the app signs in as that member.
    String ticket = member("fan7", ",\"credit\":30");
    http("POST", POSTS + "/" + id + "/superstars", "{\"superStarCount\":\"3\"}", ticket);
    // The single-post screen is started directly with the post id in its extras while nobody is
    // signed in.
    FanFeedSingleActivity a = start(FanFeedSingleActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), FanFeedSingleActivity.class).putExtra("fanFeedId", id));
    waitFor(() -> shows(a.getWindow().getDecorView(), "Sign in first"));
    click(a, R.id.more_image);
    // The More tap while signed out starts the login screen instead of opening the menu.
    assertEquals(LoginActivity.class.getName(),
        shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    signIn("fan7");
    // After sign-in, my like count is read back as the 3 superstars that were sent earlier.
    waitFor(() -> "3".equals(text(a, R.id.notzz_my_like_tv)));
    idle();
    // The menu with the hide item now open shows that the More action held during sign-in ran
    // afterwards.
    assertTrue(items().contains(a.getString(R.string.PostActionMoreHidePost)));
  }

  /** FAN-8: Share opens the share sheet with the post link; Copy puts the link on the clipboard. */
  @Test
  public void shareAndCopyLink() throws Exception {
    signIn("fan8");
    long id = fanPost("Share me");
    FanFeedSingleActivity a = openPost(id, "Share me");
    // The share link is built from the stub server's base URL and the post id.
    String link = server.getBaseUrl() + "/share/fanfeed/" + id;
    click(a, R.id.feed_share_social_image);
    Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the share intent in EXTRA_INTENT, and the link travels as that intent's
    // EXTRA_TEXT.
    assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
        .getStringExtra(Intent.EXTRA_TEXT));
    more(a, R.string.CopyPostLink);
    ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  /** FAN-9: Hide is sent, the id joins the hidden list and the post closes. */
  @Test
  public void hidePost() throws Exception {
    signIn("fan9");
    long id = fanPost("Hide me");
    FanFeedSingleActivity a = openPost(id, "Hide me");
    more(a, R.string.PostActionMoreHidePost);
    // In the hide confirmation, tvRight is the button that carries the hide through.
    ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvRight).performClick();
    waitFor(a::isFinishing);
    assertTrue(SysApplication.getInstance().getFanFeedHideIds().contains(id));
    String ticket = ApiCenter.getInstance().getMembershipLogin().getAccessToken();
    // The server's hidden-posts answer is searched for the id as text.
    assertTrue(http("GET", "/fanfeed_x/v1/forums/a878/hiddenPosts", null, ticket).toString().contains(String.valueOf(id)));
  }

  /** FAN-9: hiding a post from its row in the hub's feed drops that row, not the one above it. */
  @Test
  @Config(qualifiers = "+h1600dp")
  public void hidePostFromItsRow() throws Exception {
    signIn("fan9row", 0);
    fanPost("Hide my row");
    fanPost("Top row");
    MainActivity main = hub();
    View root = main.getWindow().getDecorView();
    waitFor(() -> shows(root, "Hide my row"));
    // The newest post is the first row, so the post to hide is the second.
    click(((android.view.ViewGroup) main.findViewById(R.id.list_view)).getChildAt(1).findViewById(R.id.more_image));
    // The menu item is picked by the index of the hide label in the dialog's items.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(
        items().indexOf(main.getString(R.string.PostActionMoreHidePost)));
    ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvRight).performClick();
    waitFor(() -> !shows(root, "Hide my row"));
    // The top row still showing catches a hide that drops the wrong row.
    assertTrue(shows(root, "Top row"));
  }

  /** FAN-10: the author deletes their own post after confirming; it is gone from the server. */
  @Test
  public void deleteMyPost() throws Exception {
    // The post is made with the same member the app then signs in as, so the app user is its
    // author.
    long id = post(member("fan10", ""), "My own post", "en");
    signIn("fan10");
    FanFeedSingleActivity a = openPost(id, "My own post");
    // The author is offered no hide or report of their own post.
    assertFalse(more(a, R.string.PostActionMoreDeletePost).contains(a.getString(R.string.PostActionMoreHidePost)));
    // tvRight confirms the delete here.
    ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvRight).performClick();
    waitFor(a::isFinishing);
    // The test expects call() to answer the deleted post's path with an empty string.
    assertEquals("", call(POSTS + "/" + id));
  }

  /** FAN-11: the artist blocks a post's author as spam; the author's posts leave the artist's feed. */
  @Test
  public void artistBlocksAuthor() throws Exception {
    member("artist11", ",\"artist\":true");
    signIn("artist11");
    long id = fanPost("Spam post");
    FanFeedSingleActivity a = openPost(id, "Spam post");
    more(a, R.string.PostActionMoreBlockThisUser);
    // tvLeft is the button that carries out the block here.
    ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvLeft).performClick();
    waitFor(a::isFinishing);
    String ticket = ApiCenter.getInstance().getMembershipLogin().getAccessToken();
    // The post list is read as the artist, whose feed must no longer include the blocked author's
    // post.
    assertFalse(http("GET", POSTS, null, ticket).toString().contains("Spam post"));
  }

  /** FAN-12: Report on someone else's post is acknowledged with a toast. */
  @Test
  public void reportPost() throws Exception {
    signIn("fan12");
    long id = fanPost("Report me");
    FanFeedSingleActivity a = openPost(id, "Report me");
    more(a, R.string.PostActionMoreReportPost);
    // toast() gives the empty string when no toast was shown, so a missing toast fails the
    // comparison.
    assertEquals(a.getString(R.string.Comment_Report_Toast_Text), toast());
  }

  /** FAN-13: the artist's Repost opens the artist post composer with the fan mentioned. */
  @Test
  public void artistReposts() throws Exception {
    member("artist13", ",\"artist\":true");
    signIn("artist13");
    long id = fanPost("Repost me");
    FanFeedSingleActivity a = openPost(id, "Repost me");
    click(a, R.id.artist_repost_image);
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(NotzzUploadActivity.class.getName(), next.getComponent().getClassName());
    // The composer receives the author's display name as userName and a deeplink ending in the
    // post's fanfeed path.
    assertEquals("Poster", next.getStringExtra("userName"));
    assertTrue(next.getStringExtra("deeplink").endsWith("/fanfeed/" + id));
  }

  /** FAN-14: a tap on the top fan opens the post's comments with that fan mentioned. */
  @Test
  public void topFanOpensCommentsWithMention() throws Exception {
    long id = fanPost("Top fan post");
    String ticket = member("topfan", ",\"credit\":50");
    // Five superstars from this member make it the post's top fan before the viewer signs in.
    http("POST", POSTS + "/" + id + "/superstars", "{\"superStarCount\":\"5\"}", ticket);
    signIn("fan14");
    FanFeedSingleActivity a = openPost(id, "Top fan post");
    // The first fan slot is shown only after the post's fans load, so the test waits for it to be
    // visible before clicking.
    waitFor(() -> a.findViewById(R.id.fan_layout_1).getVisibility() == View.VISIBLE);
    click(a, R.id.fan_layout_1);
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(FanFeedCommentActivity.class.getName(), next.getComponent().getClassName());
    // The member's displayName equals its token, so the mention name is "topfan".
    assertEquals("topfan", next.getStringExtra("mentionName"));
  }

  /** FAN-15: sign-in fetches and stores the hidden-post list, and not again within a day. */
  @Test
  public void hiddenListRefreshedOncePerDay() throws Exception {
    long first = fanPost("Hidden one");
    long second = fanPost("Hidden two");
    // Created directly rather than through member(), with its own display name, so its ticket can
    // hide the first post before the app signs in.
    String ticket = http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\","
        + "\"token\":\"fan15\",\"displayName\":\"Tester\"}").getAsJsonObject()
        .get("serviceTicket").getAsString();
    http("PUT", POSTS + "/" + first + "/hide", null, ticket);
    signIn("fan15");
    SysApplication app = SysApplication.getInstance();
    // Sign-in fetches the hidden list, which then holds only the first post.
    waitFor(() -> Arrays.asList(first).equals(app.getFanFeedHideIds()));
    http("PUT", POSTS + "/" + second + "/hide", null,
        ApiCenter.getInstance().getMembershipLogin().getAccessToken());
    // The second post is hidden on the server before this refresh, so an unchanged list shows that
    // the refresh skipped the fetch.
    app.refreshFanFeedHideIds();
    idle();
    assertEquals(Arrays.asList(first), app.getFanFeedHideIds());
  }

  /** The main screen, moved to the hub page. */
  private static MainActivity hub() {
    // Called before the main screen is built.
    AppStart.noPlayServices();
    MainActivity main = Robolectric.buildActivity(MainActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
        .setup().windowFocusChanged(true).get();
    idle();
    ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(MainActivity.socialPosition, false);
    idle();
    return main;
  }

  /** A member with the given flags; its ticket is dropped when the app signs in as it. */
  private static String member(String token, String flags) throws Exception {
    // displayName is set to the token, and flags must be empty or start with a comma. For example
    // ("fan6", ",\"credit\":50") gives
    // {"loginType":"TYPE_PHONE","token":"fan6","displayName":"fan6","credit":50}.
    return http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"" + token
        + "\",\"displayName\":\"" + token + "\"" + flags + "}").getAsJsonObject()
        .get("serviceTicket").getAsString();
  }

  /** A photo fan post by the ticket's member, its caption in the given language. */
  private static long post(String ticket, String caption, String locale) throws Exception {
    // The article is built already escaped, because it sits as a JSON string inside the request
    // body.
    String article = "[{\\\"t\\\":0,\\\"w\\\":\\\"" + caption + "\\\"}]";
    // The photo metadata is also an escaped JSON string, pointing at a seed image on the stub
    // server. The method returns the new postId.
    return http("POST", POSTS, "{\"type\":3,\"locale\":\"" + locale + "\",\"article\":\"" + article
        + "\",\"metadata\":\"{\\\"photo\\\":\\\"" + server.getBaseUrl()
        + "/media/seed/post-2.png\\\"}\"}", ticket).getAsJsonObject().get("postId").getAsLong();
  }

  private static FanFeedSingleActivity openPost(long id, String caption) throws Exception {
    // Returns only once the caption is on screen, so callers can click the post's views straight
    // away.
    FanFeedSingleActivity a = (FanFeedSingleActivity) open(host -> Navigator.openFanFeed(host, id, null));
    waitFor(() -> shows(a.getWindow().getDecorView(), caption));
    return a;
  }

  /** Opens the post's More menu, picks the item with the given label and returns the labels shown. */
  private static List<String> more(Activity a, int label) {
    click(a, R.id.more_image);
    AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    List<String> items = items();
    int index = items.indexOf(a.getString(label));
    // A missing label fails with the labels that were actually offered.
    assertTrue(a.getString(label) + " not in " + items, index >= 0);
    shadowOf(menu).clickOnItem(index);
    idle();
    // The labels are returned so callers can check what else the menu offered, as deleteMyPost
    // does.
    return items;
  }

  /** Clicks a view bound by ButterKnife, whose click debouncer is enabled again by a post. */
  private static void click(Activity a, int id) {
    a.findViewById(id).performClick();
    // Idling runs the post that enables the debouncer again, so the next click is not swallowed.
    idle();
  }

  private static List<String> items() {
    CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    // A dialog with no items gives an empty list, not a failure.
    String[] labels = new String[items == null ? 0 : items.length];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = items[i].toString();
    }
    return Arrays.asList(labels);
  }

  private static String toast() {
    Toast toast = ShadowToast.getLatestToast();
    // The text is read from the toast view's R.id.text child.
    return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
  }

  private static String text(Activity a, int id) {
    // The view's text as a plain string, for comparing with the values the tests expect.
    return ((TextView) a.findViewById(id)).getText().toString();
  }
}
