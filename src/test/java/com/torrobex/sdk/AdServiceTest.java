/*
 * Integration tests of the ad SDK's background and server-driven behaviour. Each test gets its own
 * AdHost, which the @After method closes. A test changes server state with setSettings or stub
 * posts, calls refreshConfig, and waits on AdApi or listener state through AdHost.until. Time is
 * moved with idleFor on the main looper or idle on the SDK's handler looper. Network state is
 * faked through the shadow ConnectivityManager plus a connectivity broadcast. The splash helpers
 * build on each other: bootSplash registers the placement and creative, loadInterstitial loads
 * through them, and fullScreen takes the activity the SDK started.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The SDK's background work and server-driven state, through the facades and AdApi. */
@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
  private AdHost host;

  @After
  public void stop() {
    // Null when a test failed before its host was built.
    if (host != null) {
      host.close();
    }
  }

  private void network(boolean connected) {
    // Replaces the active network on the shadow ConnectivityManager. The type stays Wi-Fi; only
    // the connected state changes.
    ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    // The broadcast tells registered receivers to read the state again, and the idle delivers it.
    host.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * AD-18, AD-12, AD-13, AD-14: offline the tracker holds its events; back online the stale ad
   * source is fetched again and the network script publishes the new campaign.
   */
  @Test
  public void reconnectRefreshesTheAdSourceAndPublishesNewCampaigns() throws Exception {
    host = new AdHost("{\"ad_source_refresh_interval\": 1000}");
    // Before the new ad is posted, only the seeded campaign is held.
    assertEquals(Collections.singletonList("c-101"), host.campaigns());
    // The new ad reaches the server while the SDK runs, so it only shows up after a later fetch.
    host.post("/ads/_stub/ads", AdHost.nativeAd(102, ""));
    network(false);
    host.until("the tracker offline", () -> host.api.mainController.deviceInfo.offline);
    // 61 s of main-looper time pass while the tracker is offline.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    network(true);
    host.until("the tracker online", () -> !host.api.mainController.deviceInfo.offline);
    host.until("the new campaign", () -> host.campaigns().contains("c-102"));
  }

  /** AD-22: a serving config that disables the SDK shuts it down for the process. */
  @Test
  public void disabledServingConfigShutsTheSdkDown() throws Exception {
    host = new AdHost();
    // Serving is on before the change, so the later false comes from the new config.
    assertTrue(I2WAPI.isAdServing(host.activity));
    // The settings are replaced on the server directly and then pulled in with refreshConfig.
    host.server.ads().setSettings(AdHost.json("{\"enabled\": false}"));
    host.refreshConfig();
    host.until("the shutdown", host.api::isShutDown);
    assertFalse(I2WAPI.isAdServing(host.activity));
    // Once shut down, the SDK info is an empty object.
    assertEquals(0, host.api.getSdkInfo().length());
    // The request cap still allows a request, so the load failing below comes from the shutdown,
    // not the cap.
    assertTrue(host.api.canRequestAd(AdHost.PLACEMENT));
    NativeAd ad = new NativeAd(host.activity, AdHost.PLACEMENT);
    ad.loadAd(0L);
    assertFalse(ad.isValid());
  }

  /** AD-21: an ad that targets an audience is served only once the app set that audience. */
  @Test
  public void targetedAdNeedsItsAudience() throws Exception {
    // The audience groups value is a list of lists, here one group that needs superfan. The extra
    // keys end with the comma that nativeAd requires.
    host = new AdHost("{}", AdHost.nativeAd(104, "\"audience_targeting\": {\"groups\": [[\"superfan\"]]},"));
    // The seeded ad makes the placement ready, while c-104 is still held back.
    host.preloadUntilReady();
    assertFalse(host.api.isAdAvailable(AdHost.PLACEMENT, "c-104"));
    // Once the audience is set, preload runs on every poll, without the 1.5 s throttle, until
    // c-104 becomes available.
    host.api.setAudienceTargeting(Arrays.asList("superfan"));
    host.until("the targeted ad", () -> {
      I2WAPI.preload(host.activity, AdHost.PLACEMENT);
      return host.api.isAdAvailable(AdHost.PLACEMENT, "c-104");
    });
  }

  /** AD-20: availability, the placement's request cap, its ad breaks and the SDK info. */
  @Test
  public void availabilityFollowsTheRequestCapAndTheAdBreaks() throws Exception {
    host = new AdHost("{\"placement_caps\": {\"IN_CONTENT_NATIVE\": 600000},"
        + " \"ad_breaks\": {\"IN_CONTENT_NATIVE\": [{\"type\": 2, \"max_ad\": 2, \"duration\": 30000}]}}");
    host.preloadUntilReady();
    assertTrue(host.api.isAdAvailable(AdHost.PLACEMENT, "c-101"));
    // getMaxAd reads back the break's max_ad value of 2 from the settings.
    assertEquals(2, I2WAPI.getAdBreaks(host.activity, AdHost.PLACEMENT).get(0).getMaxAd());
    AdHost.Heard first = new AdHost.Heard();
    AdHost.Heard second = new AdHost.Heard();
    NativeAd ad = new NativeAd(host.activity, AdHost.PLACEMENT);
    ad.setAdListener(first);
    ad.loadAd(0L);
    NativeAd again = new NativeAd(host.activity, AdHost.PLACEMENT);
    again.setAdListener(second);
    // Two loads back to back under the placement cap: the first loads, and the second is refused
    // with REQUEST_CAPPED. After that, canRequestAd is false.
    again.loadAd(0L);
    // One idle delivers both answers. Each log is compared exactly, so no other callback may fire.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(" loaded", first.toString());
    assertEquals(" error" + AdError.REQUEST_CAPPED, second.toString());
    assertFalse(host.api.canRequestAd(AdHost.PLACEMENT));
    assertTrue(host.api.getSdkInfo().has("sdk_version"));
  }

  /** AD-20: the requests counted for the placement's campaign start again in every 60 s window. */
  @Test
  public void placementRequestCountStartsAgainEveryMinute() throws Exception {
    host = new AdHost();
    // The count is kept per campaign, so the placement's campaign id is the key.
    String campaign = host.api.getPlacement(AdHost.PLACEMENT).campaignId;
    // The SDK's handler looper is idled after each answer, before the count is read.
    Looper scheduler = host.api.mainController.messageHandler.getLooper();
    for (int window = 0; window < 3; window++) {
      AdHost.Heard heard = new AdHost.Heard();
      NativeAd ad = new NativeAd(host.activity, AdHost.PLACEMENT);
      ad.setAdListener(heard);
      ad.loadAd(0L);
      host.until("the request's answer", () -> heard.toString().length() > 0);
      shadowOf(scheduler).idle();
      // Exactly 1 in every pass. If counts carried over between windows, the third pass would read
      // 3.
      assertEquals("window " + window, 1, host.api.mainController.requestQueue.dataManager.getCount(campaign));
      // 61 s of main-looper time move past the 60 s window.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }
  }

  /** AD-17: the background-fetch alarm reports battery and free space and is armed again. */
  @Test
  public void backgroundFetchAlarmReportsAndRearms() throws Exception {
    host = new AdHost("{\"prefetch_policy\": {\"background_fetch\": true}}");
    // A sticky broadcast, so any later registration for the battery action receives level 80 of
    // scale 100.
    host.activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra("level", 80).putExtra("scale", 100).putExtra("status", 2));
    // Only the activity is paused, then 2100 ms pass, and the wait then uses isReady.
    host.controller.pause();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    host.until("the app in the background", host.api.mainController::isReady);
    // The alarm receiver is called directly instead of waiting for the alarm to fire.
    new ScheduleReceiver().onReceive(host.activity, new Intent());
    // The event is looked for in the local events file under the I2WEVENTS directory, not on the
    // server.
    host.until("the background fetch event", () -> com.elderix.sdk.util.FileUtil.readFile(
        host.activity.getDir("I2WEVENTS", Context.MODE_PRIVATE) + "/events.json").contains("BACKGROUND_FETCH"));
    android.app.AlarmManager alarms = (android.app.AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
    // A next alarm must be scheduled after the run.
    assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
  }

  /** AD-11: a preview link opens the preview screen, which waits for the ads and then says so. */
  @Test
  public void previewLinkDownloadsTheAdsBehindAProgressDialog() throws Exception {
    host = new AdHost();
    // An activity opened by a preview deep link naming c-101. Calling init on it starts the
    // preview screen.
    android.app.Activity scanned = org.robolectric.Robolectric.buildActivity(android.app.Activity.class,
        new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("quarador://adpreview/c-101"))).setup().get();
    I2WAPI.init(scanned, false, false);
    shadowOf(Looper.getMainLooper()).idle();
    // getNextStartedActivity removes the intent from the shadow's queue.
    Intent preview = shadowOf(scanned).getNextStartedActivity();
    assertEquals(InterstitialAdActivity.class.getName(), preview.getComponent().getClassName());
    org.robolectric.Robolectric.buildActivity(InterstitialAdActivity.class, preview).setup();
    // Right after setup, the latest dialog is the progress one.
    android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    assertTrue(progress.isShowing());
    // Each poll preloads and advances 500 ms. The wait ends when a different alert dialog is
    // showing.
    host.until("the preview's result dialog", () -> {
      I2WAPI.preload(host.activity, AdHost.PLACEMENT);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      android.app.AlertDialog done = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
      return done != progress && done.isShowing();
    });
    assertFalse(progress.isShowing());
  }

  /** AD-9: the stream's cue points come from its ad breaks; without an ad the break fails with a code. */
  @Test
  public void inStreamAdPlacesCuePointsFromTheAdBreaks() throws Exception {
    // Three breaks for IN_STREAM, with cue point types 1, 2 and 5. Type 2 carries mid_params of
    // 30000.
    host = new AdHost("{\"ad_breaks\": {\"IN_STREAM\": [{\"type\": 1, \"cue_point\": {\"type\": 1}},"
        + " {\"type\": 2, \"cue_point\": {\"type\": 2, \"mid_params\": [30000]}}, {\"type\": 3, \"cue_point\": {\"type\": 5}}]}}");
    host.post("/ads/_stub/groups", "{\"id\":\"stream\",\"name\":\"stream\",\"format\":\"STREAM\",\"placements\":[\"IN_STREAM\"]}");
    host.refreshConfig();
    host.untilPlacement("IN_STREAM");
    RequestInfo info = new RequestInfo();
    info.setPlacement("IN_STREAM");
    InStreamAd stream = new InStreamAd(host.activity, null, new android.widget.FrameLayout(host.activity), info);
    StringBuilder heard = new StringBuilder();
    // A dynamic proxy logs every on* call by name, followed directly by the error code when the
    // second argument is an AdError. It returns null for every call.
    stream.setAdListener((InStreamAdListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {InStreamAdListener.class}, (proxy, method, args) -> {
          if (method.getName().startsWith("on")) {
            heard.append(' ').append(method.getName());
          }
          if (args != null && args.length > 1 && args[1] instanceof AdError) {
            heard.append(((AdError) args[1]).getErrorCode());
          }
          return null;
        }));
    // The content is ready, at position 0 and 100000 ms long. The cue points are laid out over
    // this length.
    stream.setContentProgressProvider(new CEContentProgressProvider() {
      @Override public boolean isContentPlayerReady() { return true; }
      @Override public long getContentCurrentPosition() { return 0; }
      @Override public long getContentTotalDuration() { return 100000; }
    });
    stream.startAutoRequestAd();
    // Polls in 500 ms steps until the pre-roll reports its error, since no stream ad exists.
    host.until("the pre-roll's answer", () -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      return heard.indexOf("onAdError") >= 0;
    });
    // 0 comes first and the content's 100000 comes last. 30000, 60000 and 90000 are the multiples
    // of the mid_params value below the length.
    assertEquals(Arrays.asList(0L, 30000L, 60000L, 90000L, 100000L), stream.getCuePoints());
    // The order shows the cue points are reported before the pre-roll request answers with
    // NO_FILL.
    assertEquals(" onCuePointsReady onAdError" + AdError.NO_FILL, heard.toString());
  }

  /** Boots with a full-screen placement SPLASH and an image splash creative for it. */
  private void bootSplash() throws Exception {
    // A portrait image splash creative with a CLICK trigger. The trigger URL is what the tap test
    // expects as the landing page.
    host = new AdHost("{}", "{\"campaign_id\":\"c-201\",\"ad_id\":201,\"creative_type\":\"SPLASH2_IMAGE_GENERAL_P\","
        + "\"placement_groups\":[\"splash\"],\"schedule\":{},\"assets\":{\"image1\":{\"type\":\"IMAGE\","
        + "\"width\":90,\"height\":160,\"color\":\"#9C27B0\"}},"
        + "\"triggers\":{\"*\":{\"CLICK\":{\"url\":\"https://tickets.example/splash\"}}}}");
    // The group is added after boot, so the config is refreshed. The placement is awaited first,
    // then the campaign.
    host.post("/ads/_stub/groups", "{\"id\":\"splash\",\"name\":\"splash\",\"format\":\"INTERSTITIAL\",\"placements\":[\"SPLASH\"]}");
    host.refreshConfig();
    host.untilPlacement("SPLASH");
    host.until("the splash ad", () -> host.campaigns().contains("c-201"));
  }

  /** Shows the ad's full-screen activity, as the engine started it. */
  private android.app.Activity fullScreen() {
    // Takes the next intent started on the application and removes it from the queue, so later
    // checks only see intents started after it.
    Intent screen = shadowOf(host.activity.getApplication()).getNextStartedActivity();
    // Robolectric doesn't launch started activities, so the intent's activity is built here.
    android.app.Activity shown = org.robolectric.Robolectric.buildActivity(InterstitialAdActivity.class, screen).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return shown;
  }

  /** Loads an interstitial for the SPLASH placement. */
  private InterstitialAd loadInterstitial(StringBuilder heard) throws Exception {
    bootSplash();
    InterstitialAd ad = new InterstitialAd(host.activity, "SPLASH");
    ad.setAdListener(new InterstitialAd.InterstitialAdListener() {
      // Each callback appends its word after a space. Mute and video callbacks are ignored.
      @Override public void onError(InterstitialAd a, AdError e) { heard.append(" error").append(e.getErrorCode()); }
      @Override public void onAdLoaded(InterstitialAd a) { heard.append(" loaded"); }
      @Override public void onInterstitialDisplayed(InterstitialAd a) { heard.append(" displayed"); }
      @Override public void onInterstitialDismissed(InterstitialAd a) { heard.append(" dismissed"); }
      @Override public void onAdClicked(InterstitialAd a) { heard.append(" clicked"); }
      @Override public void onAdImpression(InterstitialAd a) { heard.append(" impression"); }
      @Override public void onAdMute(InterstitialAd a) { }
      @Override public void onAdUnmute(InterstitialAd a) { }
      @Override public void onVideoStart(InterstitialAd a) { }
      @Override public void onVideoEnd(InterstitialAd a) { }
      @Override public void onVideoProgress(InterstitialAd a, int position, int duration) { }
    });
    ad.loadAd(15000L);
    // Preloads on each poll until the listener hears anything. The assert after the loop then
    // requires that it was a load, not an error.
    host.until("the interstitial", () -> {
      I2WAPI.preload(host.activity, "SPLASH");
      return heard.length() > 0;
    });
    assertEquals(" loaded", heard.toString());
    return ad;
  }

  /** AD-7: a loaded interstitial is dismissed at once when the SDK was shut down meanwhile. */
  @Test
  public void interstitialIsDismissedAtOnceWhenTheSdkIsOff() throws Exception {
    StringBuilder heard = new StringBuilder();
    InterstitialAd ad = loadInterstitial(heard);
    // The SDK is shut down after loading but before show.
    host.server.ads().setSettings(AdHost.json("{\"enabled\": false}"));
    host.refreshConfig();
    host.until("the shutdown", host.api::isShutDown);
    ad.show();
    shadowOf(Looper.getMainLooper()).idle();
    // show on a shut-down SDK goes straight to dismissed, with no displayed or impression in
    // between.
    assertEquals(" loaded dismissed", heard.toString());
  }

  /** AD-7, AD-10: the interstitial shows full screen; a tap opens its landing page, Close ends it. */
  @Test
  public void interstitialShowsFullScreenAndClosesOnItsCloseButton() throws Exception {
    StringBuilder heard = new StringBuilder();
    InterstitialAd ad = loadInterstitial(heard);
    ad.show();
    shadowOf(Looper.getMainLooper()).idle();
    android.app.Activity shown = fullScreen();
    android.view.View image = find(shown.getWindow().getDecorView(), com.elderix.sdk.ui.view.ImageOverlayView.class);
    long t = android.os.SystemClock.uptimeMillis();
    // A down and an up at (5, 5), 50 ms apart, make a tap on the image overlay.
    image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
    image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    // peek leaves the intent queued, so the next line can read it.
    host.until("the landing page", () -> shadowOf(host.activity.getApplication()).peekNextStartedActivity() != null);
    assertEquals("https://tickets.example/splash", shadowOf(host.activity.getApplication()).getNextStartedActivity().getDataString());
    // displayed and impression follow show, and clicked follows the tap.
    assertEquals(" loaded displayed impression clicked", heard.toString());
    // The first Button in the full-screen view is used as Close.
    find(shown.getWindow().getDecorView(), android.widget.Button.class).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(" loaded displayed impression clicked dismissed", heard.toString());
    assertTrue(shown.isFinishing());
  }

  /** AD-8: a rewarded ad loads and shows through the interstitial engine and is dismissed on Close. */
  @Test
  public void rewardedAdShowsThroughTheInterstitialEngine() throws Exception {
    bootSplash();
    StringBuilder heard = new StringBuilder();
    RewardedVideoAd ad = new RewardedVideoAd(host.activity, "SPLASH");
    // The proxy listener logs every on* method by name, in call order.
    ad.setAdListener((RewardedVideoAd.RewardedVideoAdListener) java.lang.reflect.Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {RewardedVideoAd.RewardedVideoAdListener.class},
        (proxy, method, args) -> {
          if (method.getName().startsWith("on")) {
            heard.append(' ').append(method.getName());
          }
          return null;
        }));
    ad.loadAd(15000L);
    // Waits for the first callback. The exact assert at the end shows it was onAdLoaded.
    host.until("the rewarded ad", () -> {
      I2WAPI.preload(host.activity, "SPLASH");
      return heard.length() > 0;
    });
    ad.show();
    shadowOf(Looper.getMainLooper()).idle();
    android.app.Activity shown = fullScreen();
    find(shown.getWindow().getDecorView(), android.widget.Button.class).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(" onAdLoaded onRewardedVideoDisplayed onAdImpression onRewardedVideoDismissed", heard.toString());
  }

  /**
   * Depth-first search starting with the root. It returns the first view of that type, or null
   * when there is none.
   */
  private static android.view.View find(android.view.View root, Class<?> type) {
    if (type.isInstance(root)) {
      return root;
    }
    if (root instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
        android.view.View found = find(((android.view.ViewGroup) root).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
