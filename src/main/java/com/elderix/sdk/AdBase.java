/*
 * Runs one ad request at a time and reports its outcome through the subclass hooks. loadAd resets
 * the per-load counters and token, checks SDK readiness, placement and request cap, then asks the
 * preloader synchronously (timeout 0) or asynchronously with a delayed timeout task. Every outcome
 * goes through onResult, which moves to the main thread, reports the request, builds the view with
 * loadView and ends in notifyAdLoaded or fail. The current token is the shared guard: callbacks
 * and the timeout act only while the token they captured is still current, so a newer load or
 * destroy silences them.
 */
package com.elderix.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.elderix.sdk.api.AdRequestCallback;
import com.elderix.sdk.cache.AdApi;
import com.elderix.sdk.cache.RequestState;
import com.elderix.sdk.layout.AdPreloader;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.TextAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.creative.AdCreativeType;
import com.elderix.sdk.tracking.TrackingEvent;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.util.HttpUtil;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.RequestInfo;

import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.List;

/**
 * The engine shared by the native, interstitial and in-stream ads: it keeps the request, asks the
 * placement's preloader for an ad (at once with timeout 0, otherwise waiting up to the timeout),
 * reports the request and the ad's events to the SDK's tracking, and answers the facades'
 * getters. Results reach the subclass hooks on the main thread.
 */
public abstract class AdBase {

    /**
     * Prefix used by toString and so by every error log line.
     */
    public String tag = "AD";
    /**
     * 0 until a load succeeds, when onResult sets it to 2; nothing in this class sets it back.
     */
    protected int state = 0;
    public String adId = null;

    public Context context = null;
    public Handler handler = null;
    protected AdApi adApi = null;
    /**
     * Read once in the constructor from AdApi.isOnline; later network changes are not reflected
     * here.
     */
    protected boolean connected = false;
    protected Rect bounds = null;
    protected String baseUrl = "";
    public String sdkPackage = null;

    /**
     * Never null after construction, because a null argument is replaced by an empty RequestInfo.
     */
    protected RequestInfo requestInfo = null;
    protected InternalRequestInfo internalRequest = null;
    protected AdPreloader preloader = null;

    /**
     * Set only by a successful preloader result. destroy and later failed loads leave it in place,
     * so the getters keep answering from the last ad while loaded turns false.
     */
    public Ad2 ad = null;
    public AdView view = null;
    /**
     * True only after loadView returned true for the current ad; cleared at the start of each load
     * and by destroy.
     */
    protected boolean loaded = false;
    public boolean autoStart = true;
    protected WeakReference<View> registeredView = null;

    public int backgroundColor = 0;
    public int textColor = 0xff000000;
    public int fontSize = 14;

    protected int place = 0;
    protected boolean loop = false;
    protected int fillMode = 0;
    protected int mode = 0;
    protected boolean showTimer = true;
    protected boolean autoPlay = true;
    protected boolean fullscreen = false;
    protected boolean skippable = true;
    protected int insertIndex = -1;
    protected ViewGroup container = null;

    protected String token = null;
    protected String placement = null;
    protected String placementGroup = null;
    /**
     * The caller's adKey when it is positive, otherwise the wall-clock time at load start; sent
     * with every request and event report.
     */
    protected long appRequestToken = 0L;
    /**
     * seqNo and serialNo each rise by one on every loadAd call, including calls that fail before
     * reaching the preloader.
     */
    protected int seqNo = 0;
    protected int adBreakType = 0;
    protected long adBreakValue = 0L;
    protected int cuePointType = 0;
    private long cuePointValue = 0L;
    /**
     * Stays -1 until setCuePointProgressTime is called.
     */
    private long cuePointProgressTime = -1L;

    /**
     * True when the current load was started with userRequest false.
     */
    private boolean autoLoad = false;
    private long requestStart = 0L;
    private int serialNo = 0;
    /**
     * The pending timeout of an async load; non-null only between posting it and a result or
     * destroy.
     */
    private Runnable timeoutTask = null;
    private final JSONObject extra = new JSONObject();
    /**
     * Events already posted for the current load; each loadAd clears it so the new ad can be
     * counted again.
     */
    private final EnumSet<TrackingEvent> tracked = EnumSet.noneOf(TrackingEvent.class);

    /** useAdBreak: the request follows the placement's ad break (in-stream ads). */
    protected AdBase(Context context, boolean useAdBreak, RequestInfo requestInfo) {
        // With a null context, adApi, internalRequest and preloader stay null, and every later
        // loadAd fails at once with INTERNAL_ERROR.
        this.context = context;
        this.requestInfo = requestInfo != null ? requestInfo : new RequestInfo();
        if (context != null) {
            this.adApi = AdApi.getInstance(context);
            this.connected = adApi.isOnline();
            this.internalRequest = new InternalRequestInfo(this.requestInfo.getPlacement(), adApi.getActivePlacements(), this.requestInfo);
            this.preloader = new AdPreloader(context, SdkConfig.debug);
            this.preloader.useAdBreak = useAdBreak;
            this.placement = this.requestInfo.getPlacement();
        }
    }

    @Override
    public String toString() {
        return tag + "[" + adId + "][" + placement + "] ";
    }

    // ---- hooks of the ad kinds ----

    protected Object getListener() {
        return null;
    }

    protected void notifyAdLoaded() {
    }

    protected void notifyError(AdError error) {
    }

    /** Builds the ad's view once it is loaded; false fails the load. */
    protected boolean loadView() {
        return true;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isNative() {
        return false;
    }

    // ---- request ----

    /** Takes a new request: its placement, timeout and targeting. */
    protected final void prepare(RequestInfo info, boolean reset) {
        if (info != null) {
            this.requestInfo = info;
        }
        if (this.context == null) {
            return;
        }
        // Rebuilds the internal request on reset, when none exists, or when the new placement is
        // non-null and differs (&& binds before ||). Example: stored placement "a" and new info
        // for "b" rebuild it for "b"; new info with a null placement keeps "a" and the old
        // internal request.
        if (reset || this.internalRequest == null || this.requestInfo.getPlacement() != null
                && !this.requestInfo.getPlacement().equals(this.placement)) {
            this.placement = this.requestInfo.getPlacement();
            this.internalRequest = new InternalRequestInfo(this.placement, adApi.getActivePlacements(), this.requestInfo);
        }
    }

    /** Loads with the given request (the in-stream reload after a video). */
    protected final void loadAd(long timeout, boolean userRequest, RequestInfo info) {
        // prepare runs first so the request below uses the new placement; adKey 0 makes the load
        // take the current time as appRequestToken.
        prepare(info, false);
        loadAd(timeout, userRequest, 0L);
    }

    /**
     * Asks the preloader for an ad. Timeout 0 answers from what is already prefetched; a positive
     * timeout waits that long for one. userRequest is false for the SDK's own reloads.
     */
    protected final void loadAd(final long timeout, boolean userRequest, long adKey) {
        // Only a constructor called with a null context leaves these null.
        if (context == null || adApi == null || preloader == null) {
            fail(AdError.INTERNAL_ERROR, "no context");
            return;
        }
        this.autoLoad = !userRequest;
        this.loaded = false;
        // Counters, token and the tracked set change before the checks below, so even a failed
        // load gets a fresh token and silences callbacks of the previous load.
        this.seqNo++;
        this.serialNo++;
        this.token = AdApi.generateRandomId();
        this.appRequestToken = adKey > 0 ? adKey : System.currentTimeMillis();
        this.requestStart = SystemClock.elapsedRealtime();
        this.tracked.clear();
        // These early failures happen before recordRequest, so they neither count against the
        // placement's cap nor report a request.
        if (!adApi.sdkEnabled || !adApi.ready) {
            fail(AdError.CONFIG_NOT_READY, "SDK not ready");
            return;
        }
        if (placement == null) {
            fail(AdError.INVALID_PLACEMENT, "no placement");
            return;
        }
        if (!adApi.canRequestAd(placement)) {
            fail(AdError.REQUEST_CAPPED, "request cap reached");
            return;
        }
        // Recorded before asking the preloader, so a request that finds no ad still counts toward
        // the cap.
        adApi.recordRequest(placement, System.currentTimeMillis());
        // The preloader is set up only when it is not yet valid, reusing whatever ad break it
        // already holds.
        if (!preloader.valid) {
            preloader.setUp(placement, preloader.adBreak, timeout, internalRequest);
        }
        if (preloader.adBreak != null) {
            adBreakType = preloader.adBreak.getType();
            adBreakValue = preloader.adBreak.getDuration();
        }
        placementGroup = internalRequest.getPlacementGroupName();
        // Synchronous path: the preloader answers from what it already has, and reqState carries
        // its error code when the result is null.
        if (timeout <= 0) {
            RequestState reqState = new RequestState();
            Ad2 result = preloader.requestAd(token, 0, reqState, internalRequest);
            onResult(result, reqState.errorCode);
            return;
        }
        // The token this load owns; it goes stale when a new load replaces token or when destroy
        // or the timeout nulls it.
        final String requestToken = token;
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // Acts only if this load is still current and nothing has loaded; nulling the
                // token makes a late preloader answer fail the equality check and be dropped.
                if (requestToken.equals(token) && !loaded) {
                    token = null;
                    fail(AdError.TIMEOUT, "no ad within " + timeout + " ms");
                }
            }
        };
        // A positive timeout needs handler to be non-null; the task runs on handler after timeout
        // ms.
        handler.postDelayed(timeoutTask, timeout);
        preloader.requestAdAsync(token, requestStart, (int) timeout, new AdRequestCallback() {
            @Override
            public void onAdLoaded(final Ad2 result) {
                // Callbacks of an older or cancelled load see a different token and are ignored.
                if (requestToken.equals(token)) {
                    onResult(result, 0);
                }
            }

            @Override
            public void onAdFailed(int error) {
                if (requestToken.equals(token)) {
                    onResult(null, error);
                }
            }
        }, internalRequest);
    }

    /** An SDK code from the preloader as the public error code. */
    private static int errorCode(int code) {
        // Maps the preloader's numeric codes case by case; any code not listed falls to NO_FILL.
        // Example: 7 gives CANCELLED, while 3 gives NO_FILL.
        switch (code) {
            case 6:
                return AdError.INVALID_PLACEMENT;
            case 7:
                return AdError.CANCELLED;
            case 11:
                return AdError.NOT_SERVING;
            case 5:
            case 12:
                return AdError.CONFIG_NOT_READY;
            case 15:
                return AdError.INTERNAL_ERROR;
            default:
                return AdError.NO_FILL;
        }
    }

    private void onResult(final Ad2 result, final int code) {
        // Off the main thread the same call is reposted to handler, so the hooks and view building
        // below always run on the main thread; this needs handler to be set.
        if (!ViewUtils.isMainThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onResult(result, code);
                }
            });
            return;
        }
        // Cancels the timeout so it cannot fail a load that already has an answer.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
        // The request is reported with fill 1 or 0 before the view is built, so a later render
        // failure still counts as filled.
        adApi.trackAdRequest(token, placement, place, result != null ? 1 : 0, requestStart, serialNo, null, appRequestToken,
                seqNo, adBreakType, adBreakValue, internalRequest);
        if (result == null) {
            fail(errorCode(code), "no ad (" + code + ")");
            return;
        }
        this.ad = result;
        // An exception from loadView is treated like a false return and ends in RENDER_ERROR,
        // while ad already holds the new result.
        try {
            this.loaded = loadView();
        } catch (Exception e) {
            Logger.logError(e);
            this.loaded = false;
        }
        if (!loaded) {
            fail(AdError.RENDER_ERROR, "view failed");
            return;
        }
        // notifyAdLoaded is reached only with loaded true and state 2.
        state = 2;
        notifyAdLoaded();
    }

    private void fail(final int code, final String message) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Logger.log(tag, AdBase.this + "error " + code + " " + message);
                notifyError(new AdError(code, message));
            }
        };
        // Runs inline on the main thread, or on the caller's thread when no handler exists;
        // otherwise it is posted so notifyError runs through handler.
        if (handler == null || ViewUtils.isMainThread()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    protected final boolean isAutoLoadRequest() {
        return autoLoad;
    }

    /** Frees the request and the view state; the ad's data stays readable. */
    public void destroy() {
        // Removing the task and nulling the token together mean neither the timeout nor a pending
        // preloader callback can act after destroy.
        if (timeoutTask != null && handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        token = null;
        loaded = false;
        if (preloader != null) {
            preloader.cancel();
        }
    }

    // ---- tracking ----

    private void post(TrackingEvent event, long duration) {
        // Does nothing without adApi or an ad. The event is sent as its ordinal, so reordering
        // TrackingEvent changes the codes reported.
        if (adApi != null && ad != null) {
            adApi.postAdEvent(token, placement, true, ad, place, event.ordinal(), 0, 1, requestStart, serialNo, seqNo,
                    appRequestToken, duration, adBreakType, adBreakValue, internalRequest);
        }
    }

    /** Tracks the event once per load; true when this was the first time. */
    private boolean once(TrackingEvent event) {
        // EnumSet.add returns false for an event already present. Example: the first
        // trackImpression posts and returns true; a second one in the same load posts nothing and
        // returns false until the next loadAd clears the set.
        if (ad == null || !tracked.add(event)) {
            return false;
        }
        post(event, 0L);
        return true;
    }

    /**
     * Unlike the impression methods, this posts on every call with no de-duplication.
     */
    public final void trackEvent(TrackingEvent event) {
        post(event, 0L);
    }

    public final boolean trackClick(String url) {
        // False when no ad has loaded; each call with an ad posts one CLICK.
        if (ad == null) {
            return false;
        }
        post(TrackingEvent.CLICK, 0L);
        return true;
    }

    public final boolean trackMute(String trackingId) {
        if (ad == null) {
            return false;
        }
        post(TrackingEvent.MUTE, 0L);
        return true;
    }

    public final boolean trackUnmute(String trackingId) {
        if (ad == null) {
            return false;
        }
        post(TrackingEvent.UNMUTE, 0L);
        return true;
    }

    public final boolean trackImpression(String trackingId) {
        return once(TrackingEvent.IMPRESSION);
    }

    public final boolean trackViewableImpression(String trackingId) {
        return once(TrackingEvent.VIEWABLE_IMPRESSION);
    }

    public final boolean trackCustomEventImpression(String trackingId) {
        return once(TrackingEvent.CUSTOM_EVENT_IMPRESSION);
    }

    public final void trackReplay(String trackingId) {
        post(TrackingEvent.REPLAY, 0L);
    }

    /** "first", "mid" or "third" quartile of the video. */
    public final void trackQuartile(String quartile) {
        // Any other string is ignored; each quartile posts at most once per load or until
        // resetVideo.
        if ("first".equals(quartile)) {
            once(TrackingEvent.FIRST_QUARTILE);
        } else if ("mid".equals(quartile)) {
            once(TrackingEvent.MIDPOINT);
        } else if ("third".equals(quartile)) {
            once(TrackingEvent.THIRD_QUARTILE);
        }
    }

    /** Calls the template's third-party tracking URLs. */
    public final void trackUrls(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // Copied first so later changes to the caller's list do not reach the background thread.
        final String[] copy = urls.toArray(new String[0]);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // URLs are called one after another on a single new thread; a failure is logged
                // and the loop goes on with the next URL.
                for (String u : copy) {
                    try {
                        HttpUtil.get(u);
                    } catch (Exception e) {
                        Logger.logWarning("tracking url failed: " + u);
                    }
                }
            }
        }).start();
    }

    /** The template's render data, kept in the ad's extra. */
    public final void handleRenderData(String renderData) {
        try {
            // Replaces any earlier render data; getExtra returns it alongside the ad's extras.
            extra.put("render_data", renderData);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /** The template asked for the ad's action: the click-through. */
    public final void handleTemplateAction() {
        // Nothing is posted before an ad has loaded, since trackClick needs ad.
        trackClick(getEngageUrl());
    }

    /** The video starts over: its playback milestones may be tracked again. */
    public final void resetVideo() {
        // Impressions stay in the set, so a replay re-counts only the three quartiles.
        tracked.removeAll(EnumSet.of(TrackingEvent.FIRST_QUARTILE, TrackingEvent.MIDPOINT, TrackingEvent.THIRD_QUARTILE));
    }

    public final void pauseAd() {
        if (view != null) {
            view.stop();
        }
    }

    // ---- what the facades read ----

    public int getAdId() {
        return ad != null ? ad.getAdId() : 0;
    }

    public String getEngageUrl() {
        // Looks up the ad's trigger under "*" for the CLICK event; null without an ad or a
        // trigger.
        TriggerResponse r = ad != null ? ad.getTriggerResponse("*", TrackingEvent.CLICK) : null;
        return r != null ? r.getUrl() : null;
    }

    public boolean isVideoAd() {
        return ad != null && AdCreativeType.isVideoType(ad.getCreativeType());
    }

    public boolean hasVideoContent() {
        return isVideoAd();
    }

    public boolean isValid() {
        // Needs a successful load since the last loadAd or destroy, and the ad itself reporting
        // available.
        return ad != null && loaded && ad.isAvailable();
    }

    public long getTotalFileSize() {
        return ad != null && context != null ? ad.getCachedSize(context) : 0L;
    }

    public String getCampaignId() {
        return ad != null ? ad.campaignId : null;
    }

    public String getPlacement() {
        return placement;
    }

    public String getToken() {
        return token;
    }

    public int getPlace() {
        return place;
    }

    public int getAdSeqNum() {
        return seqNo;
    }

    public int getAdBreakType() {
        return adBreakType;
    }

    public long getAdBreakValue() {
        return adBreakValue;
    }

    public long getCuePointProgressTime() {
        return cuePointProgressTime;
    }

    public void setCuePointProgressTime(long time) {
        this.cuePointProgressTime = time;
    }

    protected final long getCppt() {
        return cuePointProgressTime;
    }

    public int getCuePointType() {
        return cuePointType;
    }

    public long getCuePointValue() {
        return cuePointValue;
    }

    public void setCuePointValue(long value) {
        this.cuePointValue = value;
    }

    /** The cached cover image of a video ad, or null. */
    public String getVideoCoverPath(Context ctx) {
        Asset cover = ad != null ? ad.getAsset(AdParamType.COVER) : null;
        if (cover == null || cover.fileName == null || ctx == null) {
            return null;
        }
        // cacheDir and the asset file name are joined by plain concatenation; null unless that
        // file exists at call time.
        File f = new File(ConfigManager.getInstance(ctx).cacheDir + cover.fileName);
        return f.exists() ? f.getAbsolutePath() : null;
    }

    public JSONObject getExtra() {
        // A fresh object on each call: the ad's extras are copied first, then render_data, which
        // replaces an ad extra of the same key. Errors are logged and the partial result returned.
        JSONObject out = new JSONObject();
        try {
            if (ad != null) {
                JSONObject extras = ad.getExtras();
                java.util.Iterator<String> it = extras.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    out.put(k, extras.get(k));
                }
            }
            if (extra.has("render_data")) {
                out.put("render_data", extra.get("render_data"));
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return out;
    }

    private Asset media() {
        if (ad == null) {
            return null;
        }
        // The video asset is preferred over the first image; with neither the result is null and
        // the size getters return 0.
        Asset a = ad.getAsset(AdParamType.VIDEO);
        return a != null ? a : ad.getAsset(AdParamType.IMAGE1);
    }

    public int getImageWidth() {
        Asset a = media();
        // 0 when the media asset is neither a video nor an image asset.
        return a instanceof VideoAsset ? ((VideoAsset) a).width : a instanceof ImageAsset ? ((ImageAsset) a).width : 0;
    }

    public int getImageHeight() {
        Asset a = media();
        return a instanceof VideoAsset ? ((VideoAsset) a).height : a instanceof ImageAsset ? ((ImageAsset) a).height : 0;
    }

    public String getIconUrl() {
        Asset icon = ad != null ? ad.getAsset(AdParamType.ICON1) : null;
        // The asset url is prefixed with baseUrl.
        return icon != null && icon.url != null ? baseUrl + icon.url : null;
    }

    public String getMediaUrl() {
        Asset a = media();
        return a != null && a.url != null ? baseUrl + a.url : null;
    }

    public String getDescription() {
        Asset d = ad != null ? ad.getAsset(AdParamType.DESC1) : null;
        // Null when the asset is missing or is not a text asset.
        return d instanceof TextAsset ? ((TextAsset) d).text : null;
    }
}
