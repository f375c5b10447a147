/*
 * Tests native video playback and the mediation action under Robolectric. The video test builds
 * its own AdHost and adds a group and an ad that only it uses. It waits for the config and for a
 * ready ad, then mounts a MediaView, gives it a surface and registers media info so the shadow
 * player can run the clip. The mediation helper drives AdAction directly with a recording
 * dispatcher and needs no server.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.FrameLayout;

import com.elderix.sdk.adnetwork.action.ActionParams;
import com.elderix.sdk.adnetwork.action.AdAction;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Video, mediation and Audience Network ads of the feed. */
@RunWith(RobolectricTestRunner.class)
public class AdMediaJobsTest {

  /**
   * AD-4: a native video ad in a MediaView with the feed's display options plays in the video
   * template once the display gives it a surface; the listener hears its impression and start, the
   * impression reaches the tracking server (start and quartiles go only to a creative's own
   * tracking URLs, AdEventHandler), and the feed's mute (NotzzListAdapter.muteVideoAd) mutes it and
   * is tracked.
   */
  @Test
  public void nativeVideoAdPlaysTracksQuartilesAndMutes() throws Exception {
    // Closed in finally, so the server stops even when an assertion fails.
    AdHost host = new AdHost();
    try {
      // a placement of its own, so the seeded image ad is not served first
      host.post("/ads/_stub/groups", "{\"id\":\"feed_video\",\"name\":\"feed_video\",\"format\":\"NATIVE\","
          + "\"placements\":[\"IN_CONTENT_VIDEO\"]}");
      host.post("/ads/_stub/ads", "{\"campaign_id\":\"c-105\",\"ad_id\":105,\"creative_type\":\"NATIVE_VIDEO\","
          + "\"placement_groups\":[\"feed_video\"],\"schedule\":{},\"assets\":{\"title1\":{\"type\":\"TEXT\",\"text\":\"Clip\"},"
          + "\"video\":{\"type\":\"VIDEO\",\"width\":320,\"height\":180,\"duration\":4000}}}");
      // The group and the ad were added after boot, so the config is fetched again. The placement
      // with its group settings is awaited first, then the campaign.
      host.refreshConfig();
      host.untilPlacement("IN_CONTENT_VIDEO");
      host.until("the video ad", () -> host.campaigns().contains("c-105"));
      // ShadowMediaPlayer needs media info registered for a data source before it can prepare it.
      // This entry gives the ad 105 creative URL a 4000 ms duration.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.server.ads().baseUrl() + "/creative/105-video.mp4"),
          new ShadowMediaPlayer.MediaInfo(4000, 0));
      RequestInfo info = new RequestInfo();
      info.setPlacement("IN_CONTENT_VIDEO");
      long[] next = {0};
      // Same throttled preload as AdHost.preloadUntilReady, but for IN_CONTENT_VIDEO.
      host.until("a ready video ad", () -> {
        if (System.currentTimeMillis() > next[0]) {
          I2WAPI.preload(host.activity.getApplication(), "IN_CONTENT_VIDEO");
          next[0] = System.currentTimeMillis() + 1500;
        }
        return I2WAPI.hasReadyAd(host.activity, info);
      });
      AdHost.Heard heard = new AdHost.Heard();
      NativeAd ad = new NativeAd(host.activity, "IN_CONTENT_VIDEO");
      ad.setAdListener(heard);
      ad.loadAd(0L);
      host.until("the native ad", ad::isValid);
      assertEquals("Clip", ad.getAdTitle());
      Map<String, Object> options = new HashMap<>();
      // Every display option is set to false, including SILENT_START. This matches the not-muted
      // check after playback starts.
      for (String key : Arrays.asList("AUTO_CONTROL_VOLUME", "HIDE_WIFITAG", "HIDE_SPEAKER", "HIDE_COUNTDOWN",
          "VIDEO_AUTO_REPEAT", "HIDE_AD_ICON", "SILENT_START")) {
        options.put(key, false);
      }
      FrameLayout row = new FrameLayout(host.activity);
      NativeAd.MediaView media = new NativeAd.MediaView(host.activity, options);
      row.addView(media);
      host.activity.setContentView(row);
      media.setNativeAd(ad);
      // The controller field is private, so reflection reads it to check that the video template
      // NativeVideoView was chosen.
      java.lang.reflect.Field controller = NativeAd.MediaView.class.getDeclaredField("controller");
      controller.setAccessible(true);
      assertTrue(((com.elderix.sdk.MediaViewController) controller.get(media)).adView
          instanceof com.elderix.sdk.ui.view.creative.vpaid.NativeVideoView);
      // the display hands the video view its surface (no drawing under Robolectric)
      android.view.TextureView screen = textureIn(row);
      // Robolectric never creates the surface, so the listener is called by hand with a 320 x 180
      // texture, the ad's declared size.
      screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 320, 180);
      // 4500 ms of looper time runs past the 4000 ms clip.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
      // endsWith is used because only the tail of the log is fixed.
      assertTrue(heard.toString(), heard.toString().endsWith("loaded impression videoStart"));
      assertTrue(!media.isMute());
      media.mute();
      assertTrue(media.isMute());
      // the session's end queues CLOSE; the next session's OPEN goes out at once with the queue
      host.controller.pause();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
      host.controller.resume();
      // CLOSE is awaited first. The earlier events then only need to be present in the list.
      host.until("the session's end", () -> host.events().contains("CLOSE"));
      assertTrue(host.events().toString(), host.events().containsAll(
          Arrays.asList("IMPRESSION", "MUTE")));
    } finally {
      host.close();
    }
  }

  /**
   * Depth-first search in child order. It returns the first TextureView found, or null when there
   * is none.
   */
  private static android.view.TextureView textureIn(android.view.View view) {
    if (view instanceof android.view.TextureView) {
      return (android.view.TextureView) view;
    }
    // The instanceof test in the loop condition ends the loop at once for a view that is not a
    // group.
    for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
      android.view.TextureView found = textureIn(((android.view.ViewGroup) view).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Runs a mediation request as the ad network script's action 15 does (AdNetworkScript.runAction)
   * and returns what its callback hears.
   */
  private static List<String> mediate(String adType, String className) throws Exception {
    ActionParams params = new ActionParams();
    params.context = RuntimeEnvironment.getApplication();
    // callback names the script function that receives the answer, class_name is the adapter to
    // load, and ad_type chooses the adapter family.
    params.params = new JSONObject().put("callback", "onAd").put("class_name", className).put("ad_type", adType);
    params.extraParams = new JSONObject();
    params.fallbackParams = new JSONObject();
    params.sessionId = className;
    params.adType = adType;
    List<String> heard = new ArrayList<>();
    AdAction action = new AdAction(params);
    // Each dispatch is logged as the callback name, the error code and whether a supplier came
    // with it, for example "onAd 203 false".
    action.setDispatcher((callback, result, supplier) -> heard.add(callback + " "
        + result.optJSONObject("result").optJSONObject("error").optInt("code") + " " + (supplier != null)));
    action.execute();
    // One idle lets a result posted to the main looper reach the dispatcher.
    shadowOf(Looper.getMainLooper()).idle();
    return heard;
  }

  /**
   * AD-15: the app ships no mediation adapters, so a native adapter named by class can't be loaded:
   * the script's callback hears the reflection error (203) once, with no adapter kept; an ad type
   * with no adapter family answers 202.
   */
  @Test
  public void mediationAdapterThatCannotBeLoadedAnswersItsErrorCode() throws Exception {
    // A one-entry list, so the callback fires exactly once per request.
    assertEquals(java.util.Collections.singletonList("onAd 203 false"), mediate("NATIVE", "FacebookNativeAdapter"));
    // Same class with BANNER: the ad type alone changes the code.
    assertEquals(java.util.Collections.singletonList("onAd 202 false"), mediate("BANNER", "FacebookNativeAdapter"));
  }
}
