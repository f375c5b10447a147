/*
 * Checks the ad rules under Robolectric: whether an ad is skipped for its impression cap, region
 * lists and remaining impressions; whether a time schedule's open hours hold once shifted by its
 * GMT offset; which ratio bucket a given screen falls in; and whether the script engine runs a
 * function tree written as JSON, looping, branching and calling back to its host through a
 * resolver. Ads are built from JSON by one helper that adds extra keys to a minimal native-image
 * ad. Skip checks go through another helper that fixes every argument except the ad and the
 * region.
 */
package com.elderix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elderix.script.JsonResolver;
import com.elderix.script.ScriptEngine;
import com.elderix.sdk.layout.AspectRatio;
import com.elderix.sdk.layout.ScreenLayout;
import com.elderix.sdk.media.util.AdDeliveryHelper;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.TimeSchedule;
import com.elderix.sdk.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the ad jobs rest on: delivery caps and schedules (AD-20) and the network scripts (AD-14). */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
  private static final long MONDAY_14_15_GMT = 1700489700000L; // 2023-11-20T14:15Z

  /**
   * Builds an ad from base JSON holding the campaign, ad id and creative type; extraKeys is
   * appended after a trailing comma, so each caller passes at least one complete key-value pair.
   */
  private static Ad2 ad(String extraKeys) throws Exception {
    return Ad2.fromJson(new JSONObject("{\"campaign_id\":\"c\",\"ad_id\":1,\"creative_type\":\"NATIVE_IMAGE\"," + extraKeys + "}"));
  }

  /**
   * Holds the current time, 0L, false, null and 1 fixed, so only the ad's own fields and the
   * region change between the checks below.
   */
  private static boolean skipped(Ad2 ad, int region) {
    return AdDeliveryHelper.shouldSkipAd(ad, System.currentTimeMillis(), 0L, region, false, null, 1);
  }

  @Test
  public void capsAndRegionsDecideWhetherAnAdIsSkipped() throws Exception {
    // With a frequency_cap of 2, one impression keeps the ad deliverable, and the second
    // impression reaches the cap and skips it.
    Ad2 capped = ad("\"schedule\":{},\"impression_setting\":{\"frequency_cap\":2}");
    capped.setImpressions(1);
    assertFalse(skipped(capped, 0));
    capped.setImpressions(2);
    assertTrue(skipped(capped, 0));
    // Without a frequency_cap, even 1000 impressions do not skip the ad.
    Ad2 uncapped = ad("\"schedule\":{}");
    uncapped.setImpressions(1000);
    assertFalse(skipped(uncapped, 0));
    // An allow list of [3] skips the ad at region 0 and delivers it at 3, while a block list of
    // [3] skips it at 3.
    Ad2 regional = ad("\"schedule\":{\"allowed_regions\":[3]}");
    assertTrue(skipped(regional, 0));
    assertFalse(skipped(regional, 3));
    assertTrue(skipped(ad("\"schedule\":{\"blocked_regions\":[3]}"), 3));
    // A remaining_impressions of 0 skips the ad even though its schedule is empty and it has no
    // cap.
    assertTrue(skipped(ad("\"schedule\":{},\"remaining_impressions\":0"), 0));
  }

  @Test
  public void scheduleHoursFollowTheGmtOffsetAcrossMidnight() throws Exception {
    // Monday 14:15 GMT is Monday 09:15 at GMT-5 and Tuesday 00:15 at GMT+10.
    TimeSchedule local = TimeSchedule.fromJson(new JSONObject("{\"gmt_offset\":-5,\"open_hours\":[[],[9],[],[],[],[],[]]}"));
    // At GMT-5 the instant falls in hour 9 of the day in the second slot of open_hours, its only
    // open hour, so the window holds; one hour later it is hour 10, which is closed.
    assertTrue(AdDeliveryHelper.isWithinTimeWindow(local, MONDAY_14_15_GMT));
    assertFalse(AdDeliveryHelper.isWithinTimeWindow(local, MONDAY_14_15_GMT + 3600000L));
    // At GMT+10 the same instant passes midnight into hour 0 of the next day, so the third slot
    // decides the result.
    TimeSchedule east = TimeSchedule.fromJson(new JSONObject("{\"gmt_offset\":10,\"open_hours\":[[],[],[0],[],[],[],[]]}"));
    assertTrue(AdDeliveryHelper.isWithinTimeWindow(east, MONDAY_14_15_GMT));
    // An end_time equal to the instant already counts as outside the window.
    TimeSchedule ended = TimeSchedule.fromJson(new JSONObject("{\"end_time\":" + MONDAY_14_15_GMT + "}"));
    assertFalse(AdDeliveryHelper.isWithinTimeWindow(ended, MONDAY_14_15_GMT));
    // A null schedule is never within the window.
    assertFalse(AdDeliveryHelper.isWithinTimeWindow(null, MONDAY_14_15_GMT));
  }

  /** AD-10: the templates are laid out by the screen's ratio bucket; an 8:5 screen is the 1.6 one. */
  @Test
  @Config(qualifiers = "w400dp-h640dp-mdpi")
  public void eightByFiveScreenTakesTheSixteenTenLayout() {
    // The qualifiers give a 400 by 640 dp screen, ratio 1.6, which must map to RATIO_16.
    assertEquals(AspectRatio.RATIO_16, ScreenLayout.getInstance(RuntimeEnvironment.getApplication()).getRatio());
  }

  @Test
  public void networkScriptLoopsBranchesAndCallsItsHost() throws Exception {
    // run(p) { let s = ""; for (x in p.items) if (x != "b") s = s + x.toUpperCase(); emit({type: s, n: p.items.size()}) }
    String script = "{\"functions\":{\"run\":{\"params\":[\"p\"],\"body\":{\"t\":\"block\",\"b\":["
        + "{\"t\":\"let\",\"n\":\"s\",\"e\":{\"t\":\"str\",\"v\":\"\"}},"
        + "{\"t\":\"for\",\"n\":\"x\",\"in\":{\"t\":\"get\",\"o\":{\"t\":\"var\",\"n\":\"p\"},\"p\":\"items\"},\"body\":"
        + "{\"t\":\"if\",\"c\":{\"t\":\"bin\",\"op\":\"!=\",\"l\":{\"t\":\"var\",\"n\":\"x\"},\"r\":{\"t\":\"str\",\"v\":\"b\"}},"
        + "\"then\":{\"t\":\"set\",\"target\":{\"t\":\"var\",\"n\":\"s\"},\"e\":{\"t\":\"bin\",\"op\":\"+\",\"l\":{\"t\":\"var\",\"n\":\"s\"},"
        + "\"r\":{\"t\":\"call\",\"f\":{\"t\":\"get\",\"o\":{\"t\":\"var\",\"n\":\"x\"},\"p\":\"toUpperCase\"},\"a\":[]}}}}},"
        + "{\"t\":\"expr\",\"e\":{\"t\":\"call\",\"f\":{\"t\":\"var\",\"n\":\"emit\"},\"a\":[{\"t\":\"obj\",\"v\":{"
        + "\"type\":{\"t\":\"var\",\"n\":\"s\"},\"n\":{\"t\":\"call\",\"f\":{\"t\":\"get\",\"o\":{\"t\":\"get\",\"o\":{\"t\":\"var\",\"n\":\"p\"},"
        + "\"p\":\"items\"},\"p\":\"size\"},\"a\":[]}}}]}}]}}}}";
    // The engine loads the script from a path, so the JSON is written to a temp file first; the
    // file is deleted only if every assertion before the deletion passes.
    File file = File.createTempFile("network", ".script");
    FileUtil.write(file.getPath(), script);
    final List<String> calls = new ArrayList<>();
    ScriptEngine engine = new ScriptEngine(file.getPath(), null);
    // The resolver receives each host call the script makes, records the function name with the
    // type and n params, and returns an empty object.
    engine.resolver = new JsonResolver() {
      @Override
      public JSONObject resolve(String function, JSONObject params) {
        calls.add(function + " " + params.optString("type") + " " + params.optInt("n"));
        return new JSONObject();
      }
    };
    // With items a, b and c, the != branch skips b, while a and c are upper-cased and joined into
    // AC; size() gives 3, so exactly one emit call is recorded.
    engine.invoke("run", new JSONObject("{\"items\":[\"a\",\"b\",\"c\"]}"), true, false);
    assertEquals("[emit AC 3]", calls.toString());
    file.delete();
  }
}
