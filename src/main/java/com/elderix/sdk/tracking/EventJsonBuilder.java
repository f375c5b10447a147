package com.elderix.sdk.tracking;

import android.os.Bundle;

import com.elderix.sdk.Logger;
import com.elderix.sdk.model.Ad2;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the props of tracking events from an ad or from an event bundle. */
public final class EventJsonBuilder {

    private EventJsonBuilder() {
    }

    public static void add(JSONObject props, EventKey key, Object value) {
        try {
            props.put(EventKey.nameOf(key), value);
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    /** The ad's identity: campaign, ad, unit, provider and version. */
    public static JSONObject fromAd(Ad2 ad) {
        JSONObject props = new JSONObject();
        add(props, EventKey.CAMPAIGN_ID, ad.campaignId);
        add(props, EventKey.AD_ID, ad.getAdId());
        add(props, EventKey.UNIT_ID, ad.getUnitId());
        add(props, EventKey.PROVIDER_ID, ad.getProviderId());
        add(props, EventKey.VERSION, ad.getVersion());
        add(props, EventKey.CREATIVE_FORMAT, ad.getCreativeFormat());
        return props;
    }

    public static JSONObject build(Ad2 ad) {
        return fromAd(ad);
    }

    /** As build, for a profile whose files may be reused from the cache. */
    public static JSONObject buildReuse(Ad2 ad) {
        return fromAd(ad);
    }

    /** True when the event concerns only a network's ad, not one of the SDK's own campaigns. */
    public static boolean isNetworkOnly(Bundle b) {
        return b.getInt("unit_id", -1) != -1;
    }

    private static JSONObject common(Bundle b) {
        JSONObject props = new JSONObject();
        add(props, EventKey.PLACEMENT, b.getString("placement"));
        add(props, EventKey.PLACE, b.getInt("place"));
        add(props, EventKey.TOKEN, b.getString("token"));
        add(props, EventKey.RESULT, b.getInt("result"));
        add(props, EventKey.POSITION, b.getInt("position"));
        add(props, EventKey.ELAPSED_TIME, b.getLong("elapsed_time"));
        add(props, EventKey.SERIAL_NO, b.getInt("serial_no"));
        add(props, EventKey.SEQ_NO, b.getInt("seq_no"));
        add(props, EventKey.APP_REQ_TOKEN, b.getLong("app_req_token"));
        add(props, EventKey.AD_BREAK_TYPE, b.getInt("ad_break_type"));
        add(props, EventKey.AD_BREAK_VALUE, b.getLong("ad_break_value"));
        return props;
    }

    private static JSONObject withAd(JSONObject props, Bundle b, boolean network) {
        if (network) {
            add(props, EventKey.UNIT_ID, b.getInt("unit_id", -1));
            add(props, EventKey.PROVIDER_ID, b.getInt("provider_id"));
        } else {
            add(props, EventKey.CAMPAIGN_ID, b.getString("campaign_id"));
        }
        add(props, EventKey.AD_ID, b.getInt("adid"));
        String tags = b.getString("audience_tags");
        if (tags != null) {
            try {
                props.put(EventKey.nameOf(EventKey.AUDIENCE_TAGS), new org.json.JSONArray(tags));
            } catch (JSONException e) {
                Logger.logError(e);
            }
        }
        return props;
    }

    public static JSONObject buildNetworkEventProps(Bundle b) {
        return withAd(common(b), b, true);
    }

    public static JSONObject buildAdEventProps(Bundle b) {
        return withAd(common(b), b, false);
    }

    public static JSONObject buildNetworkVideoViewProps(Bundle b) {
        JSONObject props = withAd(common(b), b, true);
        add(props, EventKey.DURATION, b.getLong("duration"));
        return props;
    }

    public static JSONObject buildAdVideoViewProps(Bundle b) {
        JSONObject props = withAd(common(b), b, false);
        add(props, EventKey.DURATION, b.getLong("duration"));
        return props;
    }
}
