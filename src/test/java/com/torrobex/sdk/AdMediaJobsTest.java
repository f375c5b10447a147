package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elderix.sdk.adnetwork.action.ActionParams;
import com.elderix.sdk.adnetwork.action.AdAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Video, mediation and Audience Network ads of the feed. */
@RunWith(RobolectricTestRunner.class)
public class AdMediaJobsTest {

  /**
   * Runs a mediation request as the ad network script's action 15 does (AdNetworkScript.runAction)
   * and returns what its callback hears.
   */
  private static List<String> mediate(String adType, String className) throws Exception {
    ActionParams params = new ActionParams();
    params.context = RuntimeEnvironment.getApplication();
    params.params = new JSONObject().put("callback", "onAd").put("class_name", className).put("ad_type", adType);
    params.extraParams = new JSONObject();
    params.fallbackParams = new JSONObject();
    params.sessionId = className;
    params.adType = adType;
    List<String> heard = new ArrayList<>();
    AdAction action = new AdAction(params);
    action.setDispatcher((callback, result, supplier) -> heard.add(callback + " "
        + result.optJSONObject("result").optJSONObject("error").optInt("code") + " " + (supplier != null)));
    action.execute();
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
    assertEquals(java.util.Collections.singletonList("onAd 203 false"), mediate("NATIVE", "FacebookNativeAdapter"));
    assertEquals(java.util.Collections.singletonList("onAd 202 false"), mediate("BANNER", "FacebookNativeAdapter"));
  }
}
