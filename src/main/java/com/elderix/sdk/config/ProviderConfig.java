/*
 * Parses one provider entry; all six keys are required, and the result is null if any is missing
 * or of the wrong type.
 */
package com.elderix.sdk.config;

import com.elderix.sdk.Logger;

import org.json.JSONObject;

public final class ProviderConfig {

    public int providerId;

    public String url;

    public long updatedTime;

    public String type;
    public String name;

    public JSONObject props;

    // true for both ad tag and ad SDK providers
    public final boolean isAdTag() {

        // Case-sensitive, so "adtag" gives false.
        return type != null && (type.equals("ADTAG") || type.equals("ADSDK"));
    }

    /**
     * Private, so instances come only from parse.
     */
    private ProviderConfig() {
    }

    public static ProviderConfig parse(final JSONObject json) {

        ProviderConfig providerCfg = null;
        try {
            providerCfg             = new ProviderConfig();

            providerCfg.providerId  = json.getInt("provider_id");
            providerCfg.url         = json.getString("url");
            providerCfg.updatedTime = json.getLong("updated_time");

            providerCfg.type        = json.getString("type");
            providerCfg.name        = json.getString("name");

            providerCfg.props       = json.getJSONObject("props");

            // Writes provider_id and name into props so that props alone carries them; a failed
            // put also makes parse return null.
            providerCfg.props.put("provider_id", providerCfg.providerId);
            providerCfg.props.put("name", providerCfg.name);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }

        return providerCfg;
    }
}
