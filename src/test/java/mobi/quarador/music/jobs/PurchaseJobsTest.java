package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.FanFeedSingleActivity;
import mobi.quarador.music.standard.HistoryActivity;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.eventQueue.EventFlushTimer;
import mobi.quarador.music.standard.eventQueue.EventQueue;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import mobi.quarador.music.standard.util.Navigator;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import quarador.android.a878.R;

/** Credit and purchase jobs (JOBS.md section 7) against the stub backend and the store stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseJobsTest extends JobsBase {

  @After
  public void clearStore() {
    PlayStoreStandIn.reset();
  }

  private static String ticket() {
    return ApiCenter.getInstance().getMembershipLogin().getServiceTicket();
  }

  /** The signed-in member's credit on the server, asked with the app's own service ticket. */
  private static long credit() throws Exception {
    return http("GET", "/billing/v1/forums/a878/credit", null, ticket()).getAsJsonObject()
        .getAsJsonObject("data").get("userCredit").getAsLong();
  }

  /** Lists a product in the store stand-in. */
  private static void listInStore(String type, String sku, String title) throws Exception {
    PlayStoreStandIn.addSkuDetails(type, new SkuDetails("{\"productId\":\"" + sku + "\","
        + "\"price\":\"$0.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":990000,"
        + "\"title\":\"" + title + "\"}"));
  }

  /** The test's own purchase: the next store flow for this sku ends paid. */
  private static void grant(String type, String sku, String orderId) throws Exception {
    PlayStoreStandIn.grantPurchase(type, new Purchase("{\"orderId\":\"" + orderId + "\","
        + "\"productId\":\"" + sku + "\",\"purchaseToken\":\"tok-" + sku + "\"}", "sig"));
  }

  private static HistoryActivity openCreditScreen(Activity from) {
    while (shadowOf(from).getNextStartedActivity() != null) {
      // screens the main screen opened earlier
    }
    from.findViewById(R.id.header_layout_middle).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
    return (HistoryActivity) start(HistoryActivity.class, next);
  }

  /**
   * PAY-9, PAY-1, PAY-2, PAY-3, PAY-4: the main screen loads the subscription offer; its header
   * stars open the credit screen, where a credit product is billed, bought, verified and consumed;
   * the credit is refreshed in the header and the bill listed in the history tab.
   */
  @Test
  public void buyCreditsFromCreditScreen() throws Exception {
    signIn("pay3", 0);
    listInStore("subs", "superfan_monthly", "Superfan");
    listInStore("inapp", "credit_100", "100 Stars");
    grant("inapp", "credit_100", "GPA.1");
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup()
        .windowFocusChanged(true).get();
    waitFor(() -> SysApplication.getInstance().mediaItem != null);
    assertEquals("superfan_monthly", SysApplication.getInstance().mediaItem.sku);
    assertEquals("USD", SysApplication.getInstance().mediaItem.currencyCode);

    HistoryActivity history = openCreditScreen(main);
    View root = history.getWindow().getDecorView();
    assertTrue(shows(root, "[Credits]") && shows(root, "[History]") && shows(root, "[Boosts]"));
    waitFor(() -> shows(root, "USD $0.99"));
    ListView list = history.findViewById(R.id.purchase_main_list);
    list.performItemClick(list.getChildAt(0), 0, 0);
    waitFor(() -> shows(root, "[100]"));
    assertEquals(100, credit());

    ((TabHost) history.findViewById(android.R.id.tabhost)).setCurrentTab(1);
    waitFor(() -> shows(root, "100 Stars"));
  }

  /** PAY-4: the History tab lists my bills 50 a page, so my 50th, oldest bill shows. */
  @Test
  public void billHistoryShowsFiftyBills() throws Exception {
    signIn("pay4", 0);
    JsonArray products = http("GET", "/billing/v1/forums/a878/products", null).getAsJsonObject()
        .getAsJsonArray("data");
    // The seed's 500 Stars first, then 49 of its 100 Stars.
    for (int i = 0; i < 50; i++) {
      JsonObject p = products.get(i == 0 ? 1 : 0).getAsJsonObject();
      http("POST", "/billing/v1/forums/a878/bills", "{\"product\":{\"productId\":" + p.get("productId")
          + "},\"paymentMethod\":" + p.getAsJsonArray("paymentMethods").get(0) + "}", ticket());
    }
    Activity history = open(host -> Navigator.openHistory(host, ApiCenter.EntryType.TYPE_MENU_STAR));
    ((TabHost) history.findViewById(android.R.id.tabhost)).setCurrentTab(1);
    idle();
    waitFor(() -> {
      // Only the open tab's fragment is attached, so this is the History tab's list.
      ((RecyclerView) history.findViewById(R.id.recyclerView)).scrollToPosition(49);
      return shows(history.getWindow().getDecorView(), "500 Stars");
    });
  }

  /** PAY-5: the Boosts tab lists superstars given to my fan post; a row opens that post. */
  @Test
  public void boostHistoryOpensBoostedPost() throws Exception {
    signIn("pay5", 0);
    long postId = http("POST", "/fanfeed_x/v1/forums/a878/posts", "{\"type\":3,\"article\":\"Mine\","
        + "\"metadata\":\"{\\\"photo\\\":\\\"" + server.getBaseUrl() + "/media/seed/post-2.png\\\"}\"}",
        ticket()).getAsJsonObject().get("postId").getAsLong();
    String fan = http("POST", "/_stub/members", "{\"loginType\":\"TYPE_PHONE\",\"token\":\"booster\","
        + "\"displayName\":\"Booster\",\"credit\":20}").getAsJsonObject().get("serviceTicket").getAsString();
    http("POST", "/fanfeed_x/v1/forums/a878/posts/" + postId + "/superstars", "{\"superStarCount\":2}", fan);
    Activity history = open(host -> Navigator.openHistory(host, ApiCenter.EntryType.TYPE_MENU_STAR));
    ((TabHost) history.findViewById(android.R.id.tabhost)).setCurrentTab(2);
    View root = history.getWindow().getDecorView();
    waitFor(() -> shows(root, "Booster"));
    history.findViewById(R.id.item_row).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent next = shadowOf(history).getNextStartedActivity();
    assertEquals(FanFeedSingleActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(postId, next.getLongExtra("fanFeedId", 0));
  }

  /**
   * PAY-6: a boost from a star board without the credit asks first, buys the smallest credit
   * product that covers it, and then sends the boost.
   */
  @Test
  public void boostWithoutCreditBuysCreditFirst() throws Exception {
    signIn("pay6", 0);
    listInStore("inapp", "credit_100", "100 Stars");
    listInStore("inapp", "credit_500", "500 Stars");
    grant("inapp", "credit_100", "GPA.6");
    long postId = http("GET", "/feed/v1/forums/a878/posts", null).getAsJsonObject()
        .getAsJsonArray("data").get(0).getAsJsonObject().get("postId").getAsLong();
    java.io.File seed = java.io.File.createTempFile("stars", ".json");
    java.nio.file.Files.write(seed.toPath(), ("[{\"method\":\"POST\",\"path\":\"/_stub/members\","
        + "\"body\":{\"token\":\"rival6\",\"email\":\"rival6@quarador.example\",\"displayName\":"
        + "\"Rival\",\"credit\":50}},{\"method\":\"POST\",\"path\":\"/EMS/dmo_ntz_s_like\",\"as\":"
        + "\"rival6@quarador.example\",\"ems\":{\"notzz_id\":\"" + postId + "\",\"like_count\":\"3\"}}]")
        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    server.seed(seed);
    io.swagger.client.feed.model.FeedPost post = new io.swagger.client.feed.model.FeedPost();
    post.setPostId(postId);
    Activity board = open(host -> Navigator.openStarBoardFeedItem(host,
        new mobi.quarador.music.standard.model.FeedPost2(post)));
    View root = board.getWindow().getDecorView();
    waitFor(() -> shows(root, "Rival"));
    board.findViewById(R.id.item_layout).performClick();
    board.findViewById(R.id.vOneButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Buy credits"));
    ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rival"));
    assertEquals(100, credit());
    ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
    waitFor(() -> {
      try {
        return credit() == 90;
      } catch (Exception e) {
        return false;
      }
    });
  }

  /** PAY-3: a store purchase without an order id is refused by the bill check: EX-2005 dialog. */
  @Test
  public void unverifiablePurchaseShowsError() throws Exception {
    signIn("pay3e");
    listInStore("inapp", "credit_100", "100 Stars");
    grant("inapp", "credit_100", "");
    Activity history = open(host -> Navigator.openHistory(host, ApiCenter.EntryType.TYPE_MENU_STAR));
    View root = history.getWindow().getDecorView();
    waitFor(() -> shows(root, "USD $0.99"));
    ListView list = history.findViewById(R.id.purchase_main_list);
    list.performItemClick(list.getChildAt(0), 0, 0);
    waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "EX-2005"));
    assertEquals(0, credit());
  }

  /** PAY-7: the drawer's superfan page buys the subscription; the member becomes a superfan. */
  @Test
  public void subscribeAsSuperfan() throws Exception {
    signIn("pay7");
    listInStore("subs", "superfan_monthly", "Superfan");
    grant("subs", "superfan_monthly", "GPA.7");
    Activity page = open(host -> Navigator.startActivityFor(host, SubscribeActivity.class,
        ApiCenter.EntryType.TYPE_MENU_SUBSCRIPTION));
    waitFor(() -> SysApplication.getInstance().mediaItem != null);
    page.findViewById(R.id.tvSubscribe).performClick();
    waitFor(() -> SysApplication.getInstance().isSubscribed());
    // The service ticket is refreshed after the purchase: read the bills once the new one holds.
    waitFor(() -> {
      try {
        return http("GET", "/billing/v1/forums/a878/bills?productTypes=SUBSCRIPTION", null, ticket())
            .toString().contains("\"billStatus\":\"ACTIVE\"");
      } catch (Exception e) {
        return false;
      }
    });
  }

  /** PAY-10: usage events are batched to EMS by the flush timer; the credit returned is shown. */
  @Test
  public void usageEventsEarnCredit() throws Exception {
    signIn("pay10");
    EventQueue.getInstance().logEvent(EventQueue.EventType.TYPE_TO_FEED);
    EventQueue.getInstance().logEvent(EventQueue.EventType.TYPE_FEED_UP_DOWN);
    EventFlushTimer.getInstance().startTimer();
    waitFor(() -> "2".equals(SysApplication.getInstance().creditViewModel.getStars()));
    EventFlushTimer.getInstance().stopTimer();
    assertEquals(2, credit());
  }

  /** PAY-10: a flush while the last upload waits for its answer sends the same events only once. */
  @Test
  public void flushDuringUploadSendsEventsOnce() throws Exception {
    signIn("pay10b");
    EventQueue.getInstance().logEvent(EventQueue.EventType.TYPE_TO_FEED);
    EventQueue.getInstance().logEvent(EventQueue.EventType.TYPE_FEED_UP_DOWN);
    EventQueue.getInstance().flush();
    EventQueue.getInstance().flush();
    waitFor(() -> "2".equals(SysApplication.getInstance().creditViewModel.getStars()));
    Thread.sleep(1000);
    assertEquals(2, credit());
  }
}
