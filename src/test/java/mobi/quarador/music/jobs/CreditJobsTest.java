/*
 * Checks the superfan subscribe page's put-off path. With the offer preset, pressing later shows a
 * dialog quoting the remaining quota, and its left button finishes the page with RESULT_OK.
 * PlayStoreStandIn is reset once after the class so its state does not carry into later test
 * classes.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.android.billingclient.api.PlayStoreStandIn;
import quarador.android.a878.R;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.ProductItem;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Credit jobs (JOBS.md section 7): putting off the superfan subscription. */
@RunWith(RobolectricTestRunner.class)
public class CreditJobsTest extends JobsBase {
  @AfterClass
  public static void resetStore() {
    PlayStoreStandIn.reset();
  }

  /** PAY-8: "later" on the fan-feed subscribe page asks first; "remind me later" returns OK. */
  @Test
  public void putOffSubscribing() {
    // The offer was loaded at start (PAY-9), so the page does not load it again.
    SysApplication.getInstance().mediaItem = new ProductItem("Superfan", "4.99", "superfan_monthly", 0);
    // Page 1 is the fan-feed page. The remaining quota of 2 is what the dialog formats into its
    // message, so the expected text is the same format string filled with 2.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class)
        .putExtra("INTENT_EXTRA_PAGE", 1).putExtra("INTENT_EXTRA_REMAIN_QUOTA", 2);
    SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
    activity.findViewById(R.id.tvLater).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    android.app.Dialog dialog = ShadowDialog.getLatestDialog();
    assertNotNull("no remind-later dialog", dialog);
    assertEquals(String.format(activity.getString(R.string.SuperfanNFreePostAlertMul), 2),
        ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
    // tvLeft is the remind-me-later choice; pressing it must finish the page and report OK to the
    // caller.
    dialog.findViewById(R.id.tvLeft).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
  }
}
