/*
 * Test fixture that boots the ad SDK in-process against a fresh StubServer for each instance. The
 * constructor first clears the SDK's static singletons, then seeds the server and points the SDK
 * at it. It then initialises through I2WAPI on a plain Robolectric activity and blocks until the
 * ad config and the campaign store are filled. Helper methods post more stub data, poll the main
 * looper for a condition, and read back campaigns and received tracking events. Callers stop the
 * server with close.
 */
package com.torrobex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.elderix.script.SharedJsonCache;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.cache.AdApi;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.quarador.music.AppStart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;

/**
 * Starts the ad SDK the way the app does (SysApplication's activity hooks call I2WAPI.init and
 * onActivityResume/onActivityPause for each activity; here a plain activity)
 * against the stand-in ad server on a free local port, seeded from stubs/stubserver/ads-seed.json.
 * The SDK is one per process: each host drops the previous test's instance first.
 */
final class AdHost {
  /**
   * The seeded feed placement, which the constructor waits for.
   */
  static final String PLACEMENT = "IN_CONTENT_NATIVE";

  /**
   * Started during field initialisation, so the server is already listening when the constructor
   * seeds it.
   */
  final StubServer server = StubServer.start();
  final Activity activity;
  final ActivityController<Activity> controller;
  final AdApi api;

  AdHost() throws Exception {
    // An empty settings object: only the seeded ads and default serving keys apply.
    this("{}");
  }

  /** Boots with these serving config keys and these ads beside the seeded ones. */
  AdHost(String settingsJson, String... extraAdsJson) throws Exception {
    // Nulling these static fields drops the previous test's objects before the SDK is started
    // again.
    reset(AdApi.class, "instance");
    reset(ConfigManager.class, "instance");
    reset(SharedJsonCache.class, "instance");
    reset(com.elderix.sdk.layout.BitmapCache.class, "instance");
    // The seed, then the settings, then the extra ads all reach the server before init, so the
    // first config fetch can already see them.
    server.seed(new File("stubs/stubserver/ads-seed.json"));
    post("/ads/_stub/settings", settingsJson);
    for (String ad : extraAdsJson) {
      post("/ads/_stub/ads", ad);
    }
    System.setProperty("elderix.ad.server", server.ads().baseUrl());
    SdkConfig.setServerBase(server.ads().baseUrl());
    // INTERNET is granted on the Robolectric application before init.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    AppStart.freeStorage();
    controller = Robolectric.buildActivity(Activity.class).setup();
    activity = controller.get();
    I2WAPI.init(activity, false, false);
    // Taken after I2WAPI.init, for the same activity.
    api = AdApi.getInstance(activity);
    // Ready means three things: the ad list is loaded, the placement is known, and at least one
    // campaign is stored. All three are checked together, since they can arrive in any order.
    until("the ad config", () -> api.isAdListReady() && api.getPlacement(PLACEMENT) != null
        && !api.mainController.campaignStore.getAds().isEmpty());
  }

  /**
   * Sets a static field to null by reflection. The field must be declared on exactly that class,
   * otherwise getDeclaredField throws NoSuchFieldException.
   */
  private static void reset(Class<?> type, String field) throws Exception {
    Field f = type.getDeclaredField(field);
    f.setAccessible(true);
    f.set(null, null);
  }

  void post(String path, String json) throws Exception {
    File seed = File.createTempFile("ads", ".json");
    // Wraps the body in a one-entry seed array describing a POST to path. json is inserted raw, so
    // it must already be valid JSON.
    java.nio.file.Files.write(seed.toPath(), ("[{\"method\":\"POST\",\"path\":\"" + path + "\",\"body\":" + json + "}]").getBytes("UTF-8"));
    server.seed(seed);
    // The temp file is only needed while seed reads it.
    seed.delete();
  }

  /** Runs the main looper until the condition holds (at most 30 s). */
  void until(String what, BooleanSupplier condition) throws InterruptedException {
    // The deadline is in wall-clock time. Each round idles the looper and then sleeps 20 ms, so
    // work on other threads can post back.
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        // fail throws, which ends the wait with the label in the message.
        fail("timed out waiting for " + what);
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // One last idle runs whatever was posted while the condition turned true, before the caller
    // goes on.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Preloads the placement (as the app and the native ad's preloader do) until an ad is ready. */
  void preloadUntilReady() throws InterruptedException {
    RequestInfo info = new RequestInfo();
    info.setPlacement(PLACEMENT);
    // A one-element array lets the lambda update the time of the next preload.
    long[] next = {0};
    until("a ready ad", () -> {
      // Preloads at most once per 1.5 s. The first poll preloads at once, because next starts at
      // 0. A preload at time t sets the next one to t + 1500, and polls in between only check
      // hasReadyAd.
      if (System.currentTimeMillis() > next[0]) {
        I2WAPI.preload(activity.getApplication(), PLACEMENT);
        next[0] = System.currentTimeMillis() + 1500;
      }
      return I2WAPI.hasReadyAd(activity, info);
    });
  }

  /** Until the config holds the placement and its group's settings (they come in apart). */
  void untilPlacement(String placement) throws InterruptedException {
    until("the placement " + placement, () -> {
      com.elderix.sdk.model.AdPlacement found = api.getPlacement(placement);
      com.elderix.sdk.AdSettings settings = api.getAdSettings();
      // The group settings are looked up under the placement's groupName, so the placement alone
      // is not enough.
      return found != null && settings != null && settings.groupSettings.containsKey(found.groupName);
    });
  }

  /** Fetches the whole config again (ConfigUpdater.forceUpdate) once no update runs. */
  void refreshConfig() throws InterruptedException {
    // forceUpdate is issued only once isUpdating is false, never while an update is running.
    until("the running config update", () -> !api.mainController.configUpdater.isUpdating());
    api.mainController.configUpdater.forceUpdate();
  }

  /** The ids of the campaigns the SDK holds. */
  List<String> campaigns() {
    List<String> ids = new ArrayList<>();
    // Iterates over a copy of the store's list rather than the list itself.
    for (com.elderix.sdk.model.Ad2 ad : new ArrayList<>(api.mainController.campaignStore.getAds())) {
      ids.add(ad.campaignId);
    }
    return ids;
  }

  /** A native ad of the feed group, with an image of its own. */
  static String nativeAd(int id, String extraKeys) {
    // extraKeys is spliced in just before assets, so a non-empty value must end with a comma. An
    // empty string adds nothing.
    return "{\"campaign_id\":\"c-" + id + "\",\"ad_id\":" + id + ",\"creative_type\":\"NATIVE_IMAGE\","
        + "\"placement_groups\":[\"feed_native\"],\"schedule\":{}," + extraKeys
        + "\"assets\":{\"title1\":{\"type\":\"TEXT\",\"text\":\"Ad " + id + "\"},"
        + "\"image1\":{\"type\":\"IMAGE\",\"width\":32,\"height\":32,\"color\":\"#4CAF50\"}}}";
  }

  /** The names of the tracking events the server received. */
  List<String> events() {
    List<String> names = new ArrayList<>();
    for (JsonObject e : server.ads().events()) {
      names.add(e.get("event").getAsString());
    }
    return names;
  }

  void close() {
    server.stop();
  }

  /** Writes down what a native ad's listener hears. */
  static final class Heard implements AdListener {
    /**
     * Each callback appends a space and then its word, so a log reads " loaded impression" and an
     * empty log means nothing was heard.
     */
    final StringBuffer log = new StringBuffer();

    @Override public void onAdLoaded(Ad ad) { log.append(" loaded"); }
    /**
     * The code follows the word "error" with no space between them.
     */
    @Override public void onError(Ad ad, AdError error) { log.append(" error").append(error.getErrorCode()); }
    @Override public void onAdClicked(Ad ad) { log.append(" clicked"); }
    @Override public void onAdImpression(Ad ad) { log.append(" impression"); }
    @Override public void onVideoStart(Ad ad) { log.append(" videoStart"); }
    @Override public void onVideoEnd(Ad ad) { log.append(" videoEnd"); }
    /**
     * Progress is not logged.
     */
    @Override public void onVideoProgress(Ad ad, int total, int position) { }
    @Override public void onAdMute(Ad ad) { log.append(" mute"); }
    @Override public void onAdUnmute(Ad ad) { log.append(" unmute"); }

    @Override public String toString() { return log.toString(); }
  }

  static JsonObject json(String text) {
    // The text must be a JSON object, otherwise Gson's getAsJsonObject throws.
    return JsonParser.parseString(text).getAsJsonObject();
  }
}
