/*
 * Checks the analytics jobs by reading back what the Amplitude and AppsFlyer SDK objects recorded:
 * the tracker hub sending one event to both SDKs, user properties set and then partly unset on
 * reset, a counted event sent once with its counter zeroed, a board status sent with its event and
 * then cleared, and purchase revenue reported to AppsFlyer. Values that events read and write pass
 * through SysApplication.sharedStringMap. Both lookup helpers return the newest matching event, so
 * earlier events with the same name are ignored.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amplitude.api.Amplitude;
import com.appsflyer.AppsFlyerLib;
import com.evtelin.Property;
import com.evtelin.trackers.Tracker;
import java.util.List;
import java.util.Map;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.amplitude.events.ClicksOnHeartsEvent;
import mobi.quarador.music.standard.util.amplitude.events.RevenueIapEvent;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Analytics jobs (JOBS.md section 11), read back from the Amplitude and AppsFlyer stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest extends JobsBase {
  /**
   * Walks the logged events from newest to oldest and returns the first one whose event_type
   * equals type, or null if none matches.
   */
  private static JSONObject lastAmplitude(String type) throws Exception {
    List<JSONObject> events = Amplitude.getInstance().getLoggedEvents();
    for (int i = events.size() - 1; i >= 0; i--) {
      if (type.equals(events.get(i).getString("event_type"))) {
        return events.get(i);
      }
    }
    return null;
  }

  /**
   * Does the same newest-first scan over AppsFlyer's tracked events, matching on eventName.
   */
  private static Map<String, Object> lastAppsFlyer(String name) {
    List<Map<String, Object>> events = AppsFlyerLib.getInstance().getTrackedEvents();
    for (int i = events.size() - 1; i >= 0; i--) {
      if (name.equals(events.get(i).get("eventName"))) {
        return events.get(i);
      }
    }
    return null;
  }

  /** ANL-1, ANL-2, ANL-7: the hub made at start hands a tracked event to every tracker. */
  @Test
  @SuppressWarnings("unchecked")
  public void trackedEventReachesEveryTracker() throws Exception {
    // The hub must already exist from application start, so a null here means startup did not
    // build it.
    Tracker tracker = Tracker.getInstance();
    assertNotNull("SysApplication made no tracker hub", tracker);
    // The numeric post id 42 must arrive as the string "42" under postid, both in Amplitude's
    // event_properties and in AppsFlyer's eventValues map.
    tracker.trackEvent("JobTap", new Property().withPostId(42));
    JSONObject event = lastAmplitude("JobTap");
    assertNotNull(event);
    assertEquals("42", event.getJSONObject("event_properties").getString("postid"));
    Map<String, Object> flyer = lastAppsFlyer("JobTap");
    assertNotNull(flyer);
    assertEquals("42", ((Map<String, Object>) flyer.get("eventValues")).get("postid"));
  }

  /** ANL-4: user properties are sent; the logout reset unsets the personal keys and keeps the rest. */
  @Test
  public void userPropertiesSentThenPersonalKeysUnset() {
    // Sending user properties must at least set app_id, which the reset below has to keep.
    Tracker.getInstance().updateUserProperties();
    assertTrue(Amplitude.getInstance().getUserProperties().containsKey("app_id"));
    // userId is set directly on Amplitude so that the reset has a personal key to remove.
    Amplitude.getInstance().identify(new com.amplitude.api.Identify().set("userId", "7"));
    Tracker.getInstance().reset();
    Map<String, Object> properties = Amplitude.getInstance().getUserProperties();
    assertFalse(properties.containsKey("userId"));
    assertTrue(properties.containsKey("app_id"));
  }

  /** ANL-8: a counted event sends its counter once, then resets it. */
  @Test
  public void countedEventSentOnceThenReset() throws Exception {
    // The counter is stored as text in the shared map; sending reads 3, logs it as the int 3 and
    // writes "0" back.
    SysApplication.sharedStringMap.put("ClicksOnHeartLogo", "3");
    ClicksOnHeartsEvent.getInstance().send();
    JSONObject event = lastAmplitude("ClicksOnHearts");
    assertNotNull(event);
    assertEquals(3, event.getJSONObject("event_properties").getInt("ClicksOnHeartLogo"));
    assertEquals("0", SysApplication.sharedStringMap.get("ClicksOnHeartLogo"));
    // A second send with the counter at 0 logs nothing, so the number of logged events stays the
    // same.
    int count = Amplitude.getInstance().getLoggedEvents().size();
    ClicksOnHeartsEvent.getInstance().send();
    assertEquals(count, Amplitude.getInstance().getLoggedEvents().size());
  }

  /** ANL-8, INB-8: a star board boost's status is sent with the board's number-one event, then cleared. */
  @Test
  public void boardBoostStatusSentThenCleared() throws Exception {
    // Both values are staged under sslno_ keys, and the flush is expected to log
    // Super_star_List_No1 with Total_of_heart at 30 and to leave sslno_Status empty.
    AmplitudeTracker.logEvent("sslno_Status", "Success");
    AmplitudeTracker.logEvent("sslno_Total_of_heart", "30");
    AmplitudeTracker.flush();
    JSONObject event = lastAmplitude("Super_star_List_No1");
    assertNotNull(event);
    assertEquals(30, event.getJSONObject("event_properties").getInt("Total_of_heart"));
    assertEquals("", SysApplication.sharedStringMap.get("sslno_Status"));
  }

  /** ANL-9: purchase revenue goes to AppsFlyer as af_purchase. */
  @Test
  @SuppressWarnings("unchecked")
  public void revenueSentAsPurchase() {
    // Price, product id and order id are staged as strings; the price must come back as the Double
    // 4.99 under af_revenue and the product as af_content_id.
    SysApplication.sharedStringMap.put("r_price", "4.99");
    SysApplication.sharedStringMap.put("r_productId", "credit_100");
    SysApplication.sharedStringMap.put("IAP_ORDER_ID", "GPA.1");
    RevenueIapEvent.sendRevenue();
    Map<String, Object> flyer = lastAppsFlyer("af_purchase");
    assertNotNull(flyer);
    Map<String, Object> values = (Map<String, Object>) flyer.get("eventValues");
    assertEquals("credit_100", values.get("af_content_id"));
    assertEquals(4.99, (Double) values.get("af_revenue"), 0.001);
  }
}
