/*
 * Reads cached configuration files through a ConfigStore and parses each into its model: placement
 * registry, geographic info, tag setting and serving settings. Each getter returns null when the
 * file is absent or empty, or when parsing throws, which is logged. ConfigStore.readJson has
 * already deleted a file whose content is not valid JSON.
 */
package com.elderix.sdk.layout;

import com.elderix.sdk.model.CampaignEntry;
import com.elderix.sdk.model.GeographicInfo;
import com.elderix.sdk.model.PlacementRegistry;
import com.elderix.sdk.AdSettings;
import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.Logger;

import org.json.JSONObject;

public final class ConfigLoader {
  ConfigStore store = null;

  public ConfigLoader(ConfigStore store) {
    this.store = store;
  }

  public final PlacementRegistry getPhConfig() {
    JSONObject json = this.store.readJson(".ph_cfg");
    if (json != null) {
      try {
        return PlacementRegistry.fromJson(json);
      } catch (Exception e) {
        Logger.error(e);
      }
    }
    return null;
  }

  public final GeographicInfo getGeographicInfo() {
  	JSONObject json = this.store.readJson(".geographic_info");
  	if (json != null) {
  		try {
  			return GeographicInfo.fromJson(json);
  		} catch (Exception e) {
  			Logger.error(e);
  		}
  	}
  	return null;
  }

  public final CampaignEntry getTagSetting() {
  	JSONObject json = this.store.readJson(".tag_setting");
  	if (json != null) {
  		try {
  			return CampaignEntry.fromJson(json);
  		} catch (Exception e) {
  			Logger.error(e);
  		}
  	}
  	return null;
  }

  public final AdSettings getServingConfig() {
    JSONObject json = this.store.readJson(".serving_cfg");
    if (json != null) {
      try {
        // In debug mode the raw serving JSON is logged with two-space indentation before it is
        // parsed.
        if (SdkConfig.debug) {
          Logger.debug("%s", "======ServingCfg======");
          Logger.debug("%s", json.toString(2));
          Logger.debug("%s", "================");
        }
        AdSettings rtn = AdSettings.fromJson(json);
        return rtn;
      } catch (Exception e) {
        Logger.error(e);
      }
    }
    return null;
  }
}
