package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.SkuDetails;
import java.io.File;
import java.time.Duration;
import quarador.android.a878.R;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.HistoryActivity;
import mobi.quarador.music.standard.util.Navigator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** Credit jobs (JOBS.md section 7): the credit screen and its product list. */
@RunWith(RobolectricTestRunner.class)
public class CreditJobsTest {
  private static StubServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = StubServer.start();
    server.seed(new File("stubs/stubserver/seed.json"));
    System.setProperty("app.server", server.getBaseUrl());
    System.setProperty("elderix.ad.server", server.getBaseUrl());
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
    PlayStoreStandIn.reset();
  }

  /** PAY-1, PAY-3: the credit screen opens on Buy and lists the store's credit products with prices. */
  @Test
  public void creditScreenListsProducts() throws Exception {
    PlayStoreStandIn.addSkuDetails(BillingClient.SkuType.INAPP, new SkuDetails(
        "{\"productId\":\"credit_100\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\","
            + "\"price_amount_micros\":990000,\"title\":\"100 Stars\"}"));
    android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    Navigator.openHistory(caller, ApiCenter.EntryType.TYPE_MENU_STAR);
    Intent intent = shadowOf(caller).getNextStartedActivity();
    assertNotNull(intent);
    HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    TabHost tabs = activity.findViewById(android.R.id.tabhost);
    assertEquals(3, tabs.getTabWidget().getTabCount());
    assertEquals(activity.getString(R.string.menu_credit), tabs.getCurrentTabTag());

    ListView list = activity.findViewById(R.id.purchase_main_list);
    for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    // credit_500 is on the server but not in the store, so it is dropped.
    assertEquals(1, list.getAdapter().getCount());
    list.layout(0, 0, 720, 1280);
    shadowOf(Looper.getMainLooper()).idle();
    android.view.View row = list.getAdapter().getView(0, null, list);
    assertEquals("100 Stars", ((TextView) row.findViewById(R.id.purchase_text)).getText().toString());
    assertEquals("USD $0.99", ((Button) row.findViewById(R.id.purchase_imagebtn)).getText().toString());
  }

  /** PAY-8: "later" on the fan-feed subscribe page asks first; "remind me later" returns OK. */
  @Test
  public void putOffSubscribing() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class)
        .putExtra("INTENT_EXTRA_PAGE", 1).putExtra("INTENT_EXTRA_REMAIN_QUOTA", 2);
    SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
    activity.findViewById(R.id.tvLater).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    android.app.Dialog dialog = ShadowDialog.getLatestDialog();
    assertNotNull("no remind-later dialog", dialog);
    assertEquals(String.format(activity.getString(R.string.SuperfanNFreePostAlertMul), 2),
        ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
    dialog.findViewById(R.id.tvLeft).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
  }
}
