/*
 * Checks that tracked events reach the attribution and Facebook app-events SDKs with the profile,
 * and that a Google member's gender and age are filled in at start. The deep-link test starts
 * MainActivity and drains any gallery intent it already started. It then delivers the same
 * conversion data through AppsFlyerLib twice and expects exactly one gallery intent. The Facebook
 * test turns on the SDK's app-events logging and parses the JSON in the last "Created app event"
 * log line. The profile test runs under GoogleMemberApp, which seeds preferences and
 * Plus.currentPerson before the application's own onCreate.
 */
package mobi.quarador.music.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.appsflyer.AppsFlyerLib;
import com.evtelin.Property;
import com.evtelin.UserProfile;
import com.evtelin.trackers.Tracker;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import mobi.quarador.music.AppStart;
import mobi.quarador.music.standard.ArticonActivity;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.UserPrefs;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import quarador.android.a878.R;

/** Jobs ANL-5, ANL-6, AUTH-19: attribution, Facebook app events, the provider's gender and age. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest extends JobsBase {

  /** The app as a member signed in with Google, gender and age unknown, starts it. */
  public static class GoogleMemberApp extends SysApplication {
    /**
     * Everything is seeded before super.onCreate, and commit writes synchronously, so startup
     * already finds a signed-in Google member and the person.
     */
    @Override
    public void onCreate() {
      PreferenceManager.getDefaultSharedPreferences(this).edit()
          .putBoolean("isLogin", true).putString("authSrc", "Google").commit();
      // Age range 25 to 35; the test expects "30", the midpoint (25 + 35) / 2. The test expects
      // gender 1 to come out as "female".
      Plus.currentPerson = new Person() {
        @Override public AgeRange getAgeRange() {
          return new AgeRange() {
            @Override public int getMin() {
              return 25;
            }

            @Override public int getMax() {
              return 35;
            }
          };
        }

        @Override public int getGender() {
          return 1;
        }
      };
      super.onCreate();
    }
  }

  /**
   * Idles the main looper first so posted launches are recorded, then consumes started intents in
   * order until one targets ArticonActivity. Intents skipped on the way are discarded. Returns
   * null once the queue is empty.
   */
  private static Intent nextGallery(Activity main) {
    shadowOf(Looper.getMainLooper()).idle();
    for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
      if (next.getComponent() != null
          && next.getComponent().getClassName().equals(ArticonActivity.class.getName())) {
        return next;
      }
    }
    return null;
  }

  /** ANL-5: install conversion data with a deep link opens its page once; events carry the profile. */
  @Test
  @SuppressWarnings("unchecked")
  public void installDeepLinkPostedOnceAndEventsCarryProfile() {
    AppStart.noPlayServices();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup()
        .windowFocusChanged(true).get();
    // Drains any gallery launch from startup, so the next call sees only what the deep link
    // starts.
    nextGallery(main);
    Map<String, String> data = new HashMap<>();
    data.put("af_status", "Non-organic");
    // The deep link is passed exactly as written; the expected result is a gallery intent whose
    // stickerFilePath ends in /.interchan/stickers/a878/01.
    data.put("af_dp", "esc://a878?open=open_articon&amp;articonid=01");
    AppsFlyerLib.getInstance().deliverConversionData(data);
    Intent gallery = nextGallery(main);
    assertNotNull("install deep link not opened", gallery);
    assertTrue(gallery.getStringExtra("stickerFilePath").endsWith("/.interchan/stickers/a878/01"));
    // The same conversion data a second time must start nothing.
    AppsFlyerLib.getInstance().deliverConversionData(data);
    assertNull("install deep link handled twice", nextGallery(main));

    Tracker.getInstance().trackEvent("JobOpen");
    List<Map<String, Object>> events = AppsFlyerLib.getInstance().getTrackedEvents();
    // The last tracked event is the JobOpen one just sent; its eventValues map carries the profile
    // fields checked below.
    Map<String, Object> values =
        (Map<String, Object>) events.get(events.size() - 1).get("eventValues");
    assertEquals(main.getString(R.string.app_name), values.get("app_id"));
    assertNotNull(values.get("signin"));
  }

  /** ANL-6: an event with properties is logged to Facebook's app events with the profile. */
  @Test
  public void facebookAppEventCarriesProfile() throws Exception {
    FacebookSdk.setIsDebugEnabled(true);
    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    Tracker.getInstance().trackEvent("JobTap", new Property().withPostId(42));
    String logged = null;
    // Keeps the last matching message, so the event just tracked wins over earlier ones.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
      logged = item.msg.startsWith("Created app event") ? item.msg : logged;
    }
    assertNotNull("no app event logged: " + ShadowLog.getLogsForTag("FacebookSDK.AppEvents"),
        logged);
    // The event's JSON is taken from the first '{' to the last '}' in the log message.
    JSONObject event = new JSONObject(logged.substring(logged.indexOf('{'),
        logged.lastIndexOf('}') + 1));
    assertEquals("JobTap", event.getString("_eventName"));
    assertEquals("42", event.getString("postid"));
    assertTrue(event.has("signin"));
    assertEquals(UserProfile.getInstance().getAppId(), event.getString("app_id"));
  }

  /** AUTH-19: at start, a Google member's unknown gender and age come from the Google+ person. */
  @Test
  @Config(application = GoogleMemberApp.class)
  public void googlePersonFillsGenderAndAge() throws Exception {
    SysApplication app = SysApplication.getInstance();
    // The gender and age are filled in after start, so the test polls until the age is no longer
    // "UNKNOWN".
    waitFor(() -> !"UNKNOWN".equals(UserPrefs.getAgeStr(app)));
    assertEquals("female", UserPrefs.getGender(app));
    assertEquals("30", UserPrefs.getAgeStr(app));
    assertEquals("female", UserProfile.getInstance().getGender());
    assertEquals("30", UserProfile.getInstance().getAge());
  }
}
