package com.elderix.sdk.tracking;

import android.os.Bundle;
import android.os.SystemClock;

import com.elderix.sdk.cache.AdEventType;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.torrobex.sdk.InternalRequestInfo;

/** The event bundle of one ad event (AD_EVENT, or VIDEO_VIEW for a finished view). */
public final class EventBundleBuilder {

    private EventBundleBuilder() {
    }

    public static Bundle build(String token, String placementId, boolean canTracking, Ad2 ad, int place, int eventType,
                               int position, int result, long startTime, int serialNo, int seqNo, long appReqToken,
                               long duration, int adBreakType, long adBreakValue, InternalRequestInfo info) {
        TrackingEvent event = TrackingEvent.values()[eventType];
        Bundle data = new Bundle();
        data.putInt("type", (event == TrackingEvent.VIDEO_VIEW ? AdEventType.VIDEO_VIEW : AdEventType.AD_EVENT).ordinal());
        data.putInt("ad_event_type", eventType);
        data.putInt("can_tracking", canTracking ? 1 : 0);
        data.putString("token", token);
        data.putString("placement", placementId);
        data.putInt("place", place);
        data.putInt("position", position);
        data.putInt("result", result);
        data.putLong("elapsed_time", startTime > 0 ? SystemClock.elapsedRealtime() - startTime : 0L);
        data.putInt("serial_no", serialNo);
        data.putInt("seq_no", seqNo);
        data.putLong("app_req_token", appReqToken);
        data.putLong("duration", duration);
        data.putInt("ad_break_type", adBreakType);
        data.putLong("ad_break_value", adBreakValue);
        data.putParcelable("request_info", info);
        if (ad != null) {
            data.putString("campaign_id", ad.campaignId);
            data.putInt("adid", ad.getAdId());
            data.putInt("unit_id", ad.getUnitId());
            data.putInt("provider_id", ad.getProviderId());
            TriggerResponse response = ad.getTriggerResponse(null, event);
            if (response != null) {
                data.putParcelable("response", response);
                data.putString("tracking_source", response.getSource());
            }
        }
        return data;
    }
}
