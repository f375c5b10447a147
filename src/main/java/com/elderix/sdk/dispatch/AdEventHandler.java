/*
 * Turns scheduler messages into analytics payloads, delayed housekeeping and follow-up requests.
 * handleMessage reads an AdEventType ordinal from the message Bundle and branches on it. Most
 * branches build payloads through sdkContext.deviceInfo and send them. AD_REMOVE and
 * countPlacement post delayed Runnables on sdkContext.messageHandler, guarded by the
 * removeScheduled and countResetScheduled flags so that only one is pending at a time. Impressions
 * dispatch a new PRELOAD bundle through sdkContext.eventSink, and getCount reads the per-campaign
 * request tally that countPlacement builds.
 */
package com.elderix.sdk.dispatch;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.cache.AdEventType;
import com.elderix.sdk.cache.AdScheduler;
import com.elderix.sdk.cache.MessageHandler;
import com.elderix.sdk.api.AppEnvironment;
import com.elderix.sdk.tracking.DeviceInfo;
import com.elderix.sdk.tracking.EventJsonBuilder;
import com.elderix.sdk.tracking.EventKey;
import com.elderix.sdk.tracking.EventPayload;
import com.elderix.sdk.tracking.EventSource;
import com.elderix.sdk.tracking.PendingRequest;
import com.elderix.sdk.tracking.TrackingEvent;
import com.elderix.sdk.ErrorReporter;
import com.elderix.sdk.Logger;
import com.elderix.sdk.layout.AdDataStore;
import com.elderix.sdk.model.AdPlacement;
import com.elderix.sdk.model.PlacementRegistry;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.ResponseSource;
import com.elderix.sdk.triggerresponse.TriggerListener;
import com.elderix.sdk.triggerresponse.TriggerManager;
import com.torrobex.sdk.InternalRequestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 監聽各種廣告事件（追蹤上報、請求、廣告）
 */
public final class AdEventHandler implements MessageHandler {
    /**
     * Length in milliseconds of the counting window: countPlacement clears placementCounts this
     * long after it schedules the reset.
     */
    private final long requestTimeoutMs = 60000L;
    /**
     * Delay in milliseconds between the first AD_REMOVE of a burst and the store cleanup that
     * answers the whole burst.
     */
    private final long cleanupDelayMs = 10000L;
    AdScheduler sdkContext = null;
    private AppEnvironment dataProvider = null;
    AdDataStore adDataStore = null;
    /**
     * Request tally keyed by campaign id, filled by countPlacement, read by getCount and emptied
     * by the delayed reset.
     */
    Map<String, Integer> placementCounts = null;
    /**
     * Cache from the placement name passed to countPlacement to the campaignId of the registry
     * placement; names that the registry can't find are never stored.
     */
    private Map<String, String> tokenToPlacement = null;
    /**
     * True while a cleanup Runnable is posted and hasn't run yet, so further AD_REMOVE messages
     * add no second one.
     */
    boolean removeScheduled = false;
    /**
     * True while a reset of placementCounts is posted, so each window gets exactly one clear.
     */
    boolean countResetScheduled = false;
    public Object lock = null;
    public ConcurrentHashMap<String, Boolean> pendingTokens = null;

    public AdEventHandler(AdScheduler sdkContext, AdDataStore adDataStore, AppEnvironment dataProvider){
        this.sdkContext = sdkContext;
        this.adDataStore = adDataStore;
        this.dataProvider = dataProvider;
        this.placementCounts = new HashMap<String, Integer>();
        this.tokenToPlacement = new HashMap<String, String>();
        this.lock = new Object();
        this.pendingTokens = new ConcurrentHashMap<String, Boolean>();
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            // While sdkContext.halted is true, every message is dropped.
            if (sdkContext.halted){
                return;
            }
            List<String> tags = null;
            Bundle b = message.getData();
            // The type travels as an enum ordinal, so sender and receiver must share the same
            // AdEventType order; an ordinal out of range throws and is reported by the outer
            // catch.
            AdEventType eventType = AdEventType.values()[b.getInt("type")];
            switch(eventType){
                case APP_REQUEST:
                    try {
                        DeviceInfo deviceInfo = this.sdkContext.deviceInfo;
                        String placement = b.getString("placement");
                        long token = b.getLong("app_req_token");
                        String adBreaks = b.getString("ad_breaks");
                        long duration = b.getLong("ctd");
                        int responseCode = b.getInt("code");
                        InternalRequestInfo requestInfo = b.getParcelable("request_info");

                        try {
                            EventPayload eventPayload = deviceInfo.createPayload(TrackingEvent.APP_REQUEST, EventSource.ADREQ)
                                    .put(EventKey.PLACEMENT, placement)
                                    .put(EventKey.APP_REQ_TOKEN, token)
                                    .put(EventKey.AD_BREAKS, new JSONArray(adBreaks))
                                    .put(EventKey.CODE, responseCode);

                            // A ctd of -1 marks an unknown content length and leaves
                            // CONTENT_TOTAL_DURATION out; a missing key reads as 0 from the Bundle
                            // and is sent as 0.
                            if (duration > -1L) {
                                eventPayload.put(EventKey.CONTENT_TOTAL_DURATION, duration);
                            }

                            DeviceInfo.attachRequestInfo(eventPayload, requestInfo);
                            deviceInfo.send(eventPayload);
                        } catch (JSONException e) {
                            Logger.logError(e);
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                    return;
                case AD_FETCH:
                    if (b.containsKey("props")) {
                        try {
                            JSONObject props = new JSONObject(b.getString("props"));
                            int adType = b.getInt("unit_id");
                            // unit_id -1 sends the fetch with EventSource.AD and any other value
                            // uses EventSource.NETWORK; a missing unit_id reads as 0 and so goes
                            // to NETWORK.
                            if (adType == -1) {
                                DeviceInfo deviceInfo6 = this.sdkContext.deviceInfo;
                                try {
                                    deviceInfo6.send(deviceInfo6.createPayload(TrackingEvent.FETCH, EventSource.AD).putAll(props));
                                } catch (JSONException e9) {
                                    Logger.logError(e9);
                                }
                            } else {
                                DeviceInfo deviceInfo7 = this.sdkContext.deviceInfo;
                                try {
                                    deviceInfo7.send(deviceInfo7.createPayload(TrackingEvent.FETCH, EventSource.NETWORK).putAll(props));
                                } catch (JSONException e10) {
                                    Logger.logError(e10);
                                }
                            }
                        } catch (Exception e11) {
                            Logger.logError(e11);
                        }
                    } else {
                        Logger.logWarning("Tracking ad fetch error");
                    }
                    return;
                case AD_NETWORK_REQUEST:
                    if (b.containsKey("props")) {
                        try {
                            JSONObject props = new JSONObject(b.getString("props"));
                            DeviceInfo deviceInfo8 = this.sdkContext.deviceInfo;
                            try {
                                deviceInfo8.send(deviceInfo8.createPayload(TrackingEvent.AD_REQUEST, EventSource.NETWORK).putAll(props));
                            } catch (JSONException e12) {
                                Logger.logError(e12);
                            }
                        } catch (Exception e13) {
                            Logger.logError(e13);
                        }
                    } else {
                        Logger.logWarning("Ad network request send tracking error");
                    }
                    return;
                case AD_REQUEST:
                    String placement4 = b.getString("placement");
                    InternalRequestInfo requestInfo3 = b.getParcelable("request_info");
                    DeviceInfo deviceInfo5 = this.sdkContext.deviceInfo;
                    String token3 = b.getString("token");
                    int place = b.getInt("place");
                    int result = b.getInt("result");
                    long elapsedTime = b.getLong("elapsed_time");
                    int serialNo = b.getInt("serial_no");
                    String appSession = b.getString("app_session");
                    long appReqToken = b.getLong("app_req_token");
                    int seqNo = b.getInt("seq_no");
                    int adBreakType = b.getInt("ad_break_type");
                    long adBreakValue = b.getLong("ad_break_value");

                    // AD_REQUEST results are aggregated per placement in a PendingRequest that is
                    // created on first use. Nothing here is sent directly; the flush calls below
                    // decide what goes out.
                    PendingRequest pendingRequest = deviceInfo5.pendingRequests.get(placement4);
                    if (pendingRequest == null) {
                        deviceInfo5.pendingRequests.put(placement4, new PendingRequest(deviceInfo5));
                        pendingRequest = deviceInfo5.pendingRequests.get(placement4);
                    }
                    JSONArray tokens = pendingRequest.tokensByPlace.get(place);
                    if (tokens == null) {
                        tokens = new JSONArray();
                        pendingRequest.tokensByPlace.put(place, tokens);
                    }
                    // Tokens accumulate per place value, so three requests at place 2 leave three
                    // tokens in the array for key 2.
                    tokens.put(token3);
                    // The scalar fields hold only the latest request's values, and each call
                    // overwrites the previous ones.
                    pendingRequest.elapsedTime = elapsedTime;
                    pendingRequest.serialNo = serialNo;
                    pendingRequest.appSession = appSession;
                    pendingRequest.appReqToken = appReqToken;
                    pendingRequest.seqNo = seqNo;
                    pendingRequest.adBreakType = adBreakType;
                    pendingRequest.adBreakValue = adBreakValue;
                    // This step has no local catch, so a missing request_info throws here and the
                    // outer catch reports it, which also skips countPlacement.
                    pendingRequest.cuePointTime = requestInfo3.getCuePointTime();
                    pendingRequest.resultCounts.put(result, pendingRequest.resultCounts.get(result) + 1);
                    pendingRequest.requestInfo = requestInfo3;
                    // Runs after the PendingRequest is updated, so the flushes see this request's
                    // token and result count.
                    deviceInfo5.flushPending();
                    deviceInfo5.flushCounters();

                    countPlacement(placement4);
                    return;
                case AD_FLYING_REQUEST:
                    this.sdkContext.requestQueue.prefetch((InternalRequestInfo[]) b.getParcelableArray("request_info"));
                    return;
                case AD_REMOVE:
                    // Debounce: the first AD_REMOVE schedules one cleanup 10 s later, and any
                    // AD_REMOVE arriving before it runs is absorbed by that same cleanup.
                    if (!this.removeScheduled){
                        this.removeScheduled = true;
                        this.sdkContext.messageHandler.postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                // The flag is cleared before the cleanup work, so an AD_REMOVE
                                // arriving after this point schedules a fresh cleanup.
                                AdEventHandler.this.removeScheduled = false;
                                adDataStore.cleanup();
                                sdkContext.adRequestManager.removeWebViewIfNeed();
                            }
                        }, cleanupDelayMs);
                    }
                    return;
                case VIDEO_VIEW:
                    try {
                        DeviceInfo deviceInfo = this.sdkContext.deviceInfo;
                        // A view is sent only when its DURATION reaches
                        // deviceInfo.minVideoDuration. For example, with a minimum of 5 a duration
                        // of 3 is dropped. A missing DURATION reads as 0 through optInt.
                        JSONObject payload = EventJsonBuilder.buildNetworkVideoViewProps(b);
                        if (payload.optInt(EventKey.nameOf(EventKey.DURATION)) >= deviceInfo.minVideoDuration) {
                            try {
                                deviceInfo.send(deviceInfo.createPayload(TrackingEvent.VIDEO_VIEW, EventSource.NETWORK).putAll(payload));
                            } catch (JSONException e) {
                                Logger.logError(e);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }

                    // Kept in its own try so that a failure of the network-side send above doesn't
                    // stop the ad-side send, which is skipped for network-only bundles.
                    try {
                        if (!EventJsonBuilder.isNetworkOnly(b)) {
                            DeviceInfo deviceInfo = this.sdkContext.deviceInfo;
                            JSONObject payload = EventJsonBuilder.buildAdVideoViewProps(b);
                            if (payload.optInt(EventKey.nameOf(EventKey.DURATION)) >= deviceInfo.minVideoDuration) {
                                try {
                                    deviceInfo.send(deviceInfo.createPayload(TrackingEvent.VIDEO_VIEW, EventSource.AD).putAll(payload));
                                } catch (JSONException e) {
                                    Logger.logError(e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                    // Runs whether or not either view was sent.
                    reportTriggerResponse(b);
                    return;
                case AD_EVENT:
                    TrackingEvent adEventType = TrackingEvent.values()[b.getInt("ad_event_type")];
                    String campaignId = b.getString("campaign_id");
                    TriggerResponse response = b.getParcelable("response");
                    String placement8 = b.getString("placement");
                    String trackingSource = b.getString("tracking_source");
                    // A missing can_tracking key means tracking is allowed; when present, only the
                    // value 1 allows it.
                    boolean canTracking = b.containsKey("can_tracking") ? b.getInt("can_tracking") == 1 : true;

                    // Ends up holding the props of the last build that succeeded, the ad-side ones
                    // unless the bundle is network-only or buildAdEventProps threw. The impression
                    // branch reads audience tags from it, and it stays null when tracking was
                    // skipped.
                    JSONObject propsJson = null;
                    // tracking is skipped for VAST playback events and when tracking is disabled
                    if (canTracking && !(adEventType == TrackingEvent.CLICK_TRACKING || adEventType == TrackingEvent.START || adEventType == TrackingEvent.FIRST_QUARTILE || adEventType == TrackingEvent.MIDPOINT || adEventType == TrackingEvent.THIRD_QUARTILE || adEventType == TrackingEvent.COMPLETE || adEventType == TrackingEvent.SKIP || adEventType == TrackingEvent.REWIND || adEventType == TrackingEvent.PROGRESS || adEventType == TrackingEvent.PAUSE || adEventType == TrackingEvent.RESUME || adEventType == TrackingEvent.AD_ERROR || adEventType == TrackingEvent.VAST_ERROR)) {
                        try {
                            propsJson = EventJsonBuilder.buildNetworkEventProps(b);
                            DeviceInfo deviceInfo = this.sdkContext.deviceInfo;
                            try {
                                deviceInfo.send(deviceInfo.createPayload(adEventType, EventSource.NETWORK).putAll(propsJson));
                            } catch (JSONException e) {
                                Logger.logError(e);
                            }
                        } catch (Exception e) {
                            Logger.logError(e);
                        }

                        try {
                            if (!EventJsonBuilder.isNetworkOnly(b)) {
                                propsJson = EventJsonBuilder.buildAdEventProps(b);
                                DeviceInfo deviceInfo = this.sdkContext.deviceInfo;
                                try {
                                    deviceInfo.send(deviceInfo.createPayload(adEventType, EventSource.AD).putAll(propsJson));
                                } catch (JSONException e) {
                                    Logger.logError(e);
                                }
                            }
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }

                    // Campaign bookkeeping below runs even when tracking was skipped above.
                    if (adEventType == TrackingEvent.IMPRESSION) {
                        this.sdkContext.campaignStore.onCampaignShown(campaignId);

                        AdPlacement placement = adDataStore.findPlacement(placement8);

                        if (placement != null) {
                            if (sdkContext.settings != null && sdkContext.settings.accepts(placement)) {
                                if (propsJson == null || !propsJson.has(EventKey.nameOf(EventKey.AUDIENCE_TAGS))) {
                                    tags = null;
                                } else {
                                    try {
                                        // An AUDIENCE_TAGS value that isn't a JSONArray throws
                                        // ClassCastException here, and with no tags collected the
                                        // code then falls back to dataProvider.getTags().
                                        JSONArray audienceTags = (JSONArray) propsJson.get(EventKey.nameOf(EventKey.AUDIENCE_TAGS));

                                        if (audienceTags != null && audienceTags.length() > 0) {
                                            tags = new ArrayList<String>();

                                            for (int i = 0; i < audienceTags.length(); i++) {
                                                tags.add(audienceTags.getString(i));
                                            }
                                        } else {
                                            tags = null;
                                        }
                                    } catch (Exception e) {
                                        // tags read before the failure are kept
                                        Logger.logError(e);
                                    }
                                }

                                // An empty or missing tag list from the event is replaced by the
                                // environment's tags.
                                if (tags == null || tags.size() == 0) {
                                    tags = dataProvider.getTags();
                                }

                                // preload one more ad for this placement after an impression
                                InternalRequestInfo requestInfo = new InternalRequestInfo(placement8, tags, null);
                                requestInfo.setPreloadCount(1);

                                InternalRequestInfo[] requestInfoArray = new InternalRequestInfo[1];
                                requestInfoArray[0] = requestInfo;

                                Bundle preloadBundle = new Bundle();
                                // The bundle goes back through eventSink as a PRELOAD message and
                                // is flagged is_internal=1; the array holds the single request
                                // built above.
                                preloadBundle.putInt("type", AdEventType.PRELOAD.ordinal());
                                preloadBundle.putParcelableArray("request_info", requestInfoArray);
                                preloadBundle.putInt("is_internal", 1);

                                this.sdkContext.eventSink.dispatch(preloadBundle);
                            }
                        }
                    } else if (adEventType == TrackingEvent.CLICK) {
                        // Clicks are counted against the campaign before the host gets a chance to
                        // take the URL.
                        this.sdkContext.campaignStore.onCampaignClicked(campaignId);

                        if (response != null) {
                            String triggerUrl = response.getUrl();
                            if (trackingSource != null) {
                                Object activity = null;
                                if (this.sdkContext.activityRef != null && this.sdkContext.activityRef.get() != null) {
                                    activity = this.sdkContext.activityRef.get();
                                }
                                if (activity != null) {
                                    // let the host handle the click URL itself if it wants to
                                    try {
                                        ResponseSource source = ResponseSource.parse(trackingSource);
                                        triggerUrl = TriggerManager.resolveUrl(triggerUrl, dataProvider.getDeviceInfo(), source);
                                        // The host activity is asked reflectively, so any activity
                                        // class declaring a public
                                        // shouldOverrideUrlLoading(String) returning Boolean can
                                        // take part. If no such method exists, the call throws and
                                        // the catch reports it.
                                        boolean shouldOverride = ((Boolean) activity.getClass().getMethod("shouldOverrideUrlLoading", String.class).invoke(activity, triggerUrl)).booleanValue();
                                        if (shouldOverride) {
                                            // When the host takes the URL, the handler returns
                                            // here and reportTriggerResponse is not called for
                                            // this click.
                                            return;
                                        }
                                    } catch (Throwable t) {
                                        // A failed resolve or reflective call is reported, and
                                        // flow continues to reportTriggerResponse as if the host
                                        // had declined.
                                        ErrorReporter.report(this.sdkContext.eventSink, t);
                                    }
                                }
                            }
                        }
                    }
                    // The trigger response is dispatched for each AD_EVENT except a click whose
                    // URL the host overrode.
                    reportTriggerResponse(b);
                    return;
                case TRIGGER_EVENT:
                    reportTriggerResponse(b);
                    return;
                default:
                    return;
            }
        } catch (Throwable t) {
            ErrorReporter.report(this.sdkContext.eventSink, t);
        }
    }

    /**
     * Adds one to the tally of the campaign behind the placement and makes sure a reset is
     * scheduled. It returns without counting or scheduling while the store has no registry.
     */
    private void countPlacement(String placement){
        PlacementRegistry registry = this.adDataStore.placementRegistry;
        if (registry == null){
            return;
        }

        // The registry is searched only for names not yet cached; unknown names are searched again
        // on each call because nothing is cached for them.
        if (!tokenToPlacement.containsKey(placement)){
            AdPlacement p = registry.findPlacement(placement);
            if (p != null){
                tokenToPlacement.put(placement, p.campaignId);
            }
        }

        String campaignId = tokenToPlacement.get(placement);
        if (campaignId != null){
            // Guarded by the same monitor as getCount, so a reader never sees a half-done insert
            // and increment.
            synchronized (this){
                if (!this.placementCounts.containsKey(campaignId)){
                    this.placementCounts.put(campaignId, 0);
                }
                this.placementCounts.put(campaignId, this.placementCounts.get(campaignId)+1);
            }
        }

        // placementCounts is cleared requestTimeoutMs (60 s) after the first counted request of
        // each window.
        if (!countResetScheduled){
            countResetScheduled = true;
            // Example: counted requests at 0 s, 20 s and 50 s give 3; the map is cleared at 60 s,
            // and a request at 70 s opens a new window that ends at 130 s.
            this.sdkContext.messageHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    AdEventHandler.this.countResetScheduled = false;
                    placementCounts.clear();
                }
            }, requestTimeoutMs);
        }
    }

    /**
     * Shared by VIDEO_VIEW, AD_EVENT and TRIGGER_EVENT. A bundle without a response does nothing.
     * The tracking_source, when present, is parsed onto the listener before dispatch, and failures
     * are reported rather than thrown.
     */
    private void reportTriggerResponse(Bundle b){
        TriggerResponse response = b.getParcelable("response");
        String trackingSource = b.getString("tracking_source");
        if (response != null){
            try {
                TriggerListener listener = new TriggerListener(dataProvider);
                if (trackingSource != null){
                    listener.responseSource = ResponseSource.parse(trackingSource);
                }
                response.dispatchTo(listener);
            } catch (Throwable t){
                ErrorReporter.report(this.sdkContext.eventSink, t);
            }
        }
    }

    /**
     * Returns the tally for the given key, or 0 when it has none or the window reset has cleared
     * the map. countPlacement stores the tallies under campaign ids.
     */
    public final int getCount(String placement){
        synchronized (this){
            if (!this.placementCounts.containsKey(placement)){
                return 0;
            }
            return this.placementCounts.get(placement);
        }
    }
}
