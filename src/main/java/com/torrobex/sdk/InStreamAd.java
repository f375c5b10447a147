/*
 * Schedules in-stream video ad breaks against the playback position of host content and drives a
 * DisplayAd through each break. Once started, requestAds runs on the main-thread handler and posts
 * itself again 500 ms later. It builds a sorted map of cue-point times from the configured ad
 * breaks and the content duration. checkCuePoints then picks the break due at the current
 * position, loadAdBreak creates a fresh DisplayAd for it, and the ad is requested. DisplayAd
 * callbacks arrive through displayListener, which asks the host to pause or resume content and
 * updates the counters kept in AdBreakMgr. The host calls play after a pause request, and stop,
 * dismissal or the end screen releases the ad and posts the polling task again.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.torrobex.sdk.util.SdkLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Implements ActivityStatusListener so polling stops while the activity is paused and is posted
 * again on resume. startAutoRequestAd registers for these events once per instance.
 */
public class InStreamAd implements ActivityStatusListener {

    private static final String TAG = "INSTREAM_AD";

    /**
     * These sentinels are what the public getters return while no break or ad is active.
     * AdBreakMgr.reset puts all four back.
     */
    public static final int CE_AD_BREAK_REMAIN_TIME_INVALID = -1;
    public static final int CE_AD_REMAIN_TIME_INVALID = -1;
    public static final int CE_CURRENT_AD_NUM_INVALID = -1;
    public static final int CE_TOTAL_AD_NUM_INVALID = -1;

    /**
     * Lead time in milliseconds. When the next cue point is closer than this, checkCuePoints
     * prepares its break early. For example, at 95000 ms with the next cue point at 120000 ms, the
     * 25000 ms gap is under 30000, so loadAdBreak runs with startTime 25000.
     */
    public static final int AD_PREPARE_ADVANCE_TIME = 30000;

    private Context context = null;

    /**
     * Taken from the RequestInfo at construction. resetRequestInfo writes it back before each
     * break, so a RequestInfo supplied later still carries this placement.
     */
    String placement = null;
    /**
     * Replaced by loadAdBreak for each break and destroyed by releaseAd. It is null before the
     * first break and after a release.
     */
    DisplayAd displayAd = null;
    private ViewGroup container = null;
    private Handler handler = null;
    private CEContentProgressProvider contentProgressProvider = null;
    private CEAdSize adSize = null;
    InStreamAdListener adListener = null;
    /**
     * Optional host view added over the ad, but only for breaks of type 1. When it is set,
     * loadAdBreak hides the DisplayAd's own non-skippable button for those breaks.
     */
    private View dismissView = null;

    /**
     * Ascending cue-point times in milliseconds, copied from the keys of cuePointBreaks. A
     * near-duplicate second-to-last entry may have been removed. It stays null until requestAds
     * first builds it.
     */
    private List<Long> cuePoints = null;
    private List<CEAdBreak> adBreaks = null;
    /**
     * Becomes true once a positive content duration has been seen and cue points were built. From
     * then on requestAds no longer rebuilds the map.
     */
    private boolean cuePointsReady = false;
    boolean testMode = false;
    private boolean adPlaying = false;
    /**
     * Lets notifyAdError report cue-point status only once until startAutoRequestAd clears this
     * flag.
     */
    private boolean requestPending = false;
    /**
     * Set by the configuration (102) and not-serving (107) paths and by the DisplayAd error codes
     * listed in onError. Once true, requestAds returns at once and onActivityResume no longer
     * posts polling.
     */
    boolean adFailed = false;

    private boolean autoRequestStarted = false;

    /**
     * Alias of the outer instance passed to listener callbacks. Inside the anonymous classes
     * below, this would name the inner object instead.
     */
    InStreamAd self = this;

    InStreamAd.AdBreakMgr adBreakMgr = null;
    /**
     * Cue-point times whose ad reported an impression. checkCuePoints skips these, and requestAds
     * stops polling when this set is as large as cuePoints.
     */
    HashSet<Long> impressionCuePoints = null;
    private HashSet<View> friendlyObstructions = null;
    /**
     * Cue points already requested while no ad was ready. This keeps a miss from being requested
     * again on every 500 ms poll.
     */
    private HashSet<Long> requestedCuePoints = null;
    private Map<String, Object> extraParams = null;
    /**
     * Maps each cue-point time to its break. A TreeMap keeps the keys ascending, which cuePoints
     * and findCuePointIndex depend on. Entries accumulate across polls until cuePointsReady is
     * set.
     */
    TreeMap<Long, CEAdBreak> cuePointBreaks = null;
    /**
     * Content position captured by play and passed to the DisplayAd, -1 until then. toString also
     * logs it.
     */
    private long progressTime = -1;
    /**
     * Total content length in ms from the progress provider. It is 0 while the player is not ready
     * and -1 before the first poll. contentComplete compares it with the last cue point.
     */
    private long contentDuration = -1;
    private long adKey = -1;

    private RequestInfo requestInfo = null;

    /**
     * Polling task. Each requestAds run that gets past its early returns posts it again 500 ms
     * later. Callers remove any pending copy before starting a new run, so only one chain is
     * active.
     */
    private Runnable autoRequestTask = new Runnable() {
        @Override
        public void run() {
            requestAds();
        }
    };

    /**
     * Receives callbacks from the current DisplayAd. It turns them into pause/resume requests and
     * listener events, and keeps AdBreakMgr's counters and remaining times up to date. Each
     * handler catches exceptions, so a failing listener only logs an error.
     */
    private DisplayAd.InStreamListener displayListener = new DisplayAd.InStreamListener() {

        @Override
        public void onError(Ad ad, AdError error) {

            try {
                SdkLog.d(TAG, InStreamAd.this + "onError: " + error.getErrorCode());
                // Codes 102 and 106 through 110 mark the whole instance as failed, which stops
                // polling. Any other code is only reported.
                switch (error.getErrorCode()) {
                    case 102:
                        adFailed = true;
                        break;

                    case 106:
                    case 107:
                    case 108:
                    case 109:
                    case 110:
                        adFailed = true;
                }
                // After play, the failed ad is already on screen, so content resumes and stop
                // tears the ad down. Before play, the host only hears about the error.
                if (adBreakMgr.played) {
                    if (adListener != null) {
                        adListener.onRequestContentResume(self, 0);
                    }
                    InStreamAd.this.stop();
                } else if (adListener != null) {
                    adListener.onAdError(self, error);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {

            try {
                SdkLog.d(TAG, InStreamAd.this + "onAdLoaded");
                // A non-null adView is what checkCuePoints and play use to tell that this break
                // has something to render.
                adBreakMgr.adView = displayAd.getView();
                ad.setCuePointValue(adBreakMgr.cuePointValue);
                if (adBreakMgr.adView != null) {
                    // Pause is requested only if play has not run yet. When the break record is
                    // missing, the type sent defaults to 1.
                    if (adListener != null && adBreakMgr.played != true) {
                        int type = adBreakMgr.adBreak != null ? adBreakMgr.adBreak.getType() : 1;
                        adListener.onRequestContentPause(self, type, adBreakMgr.cuePointValue);
                    }
                } else if (adListener != null) {
                    // With no view to show, a render error (111) is reported. If playback had
                    // already started, content is also told to resume.
                    adListener.onAdError(self, createAdError(placement, 111,
                            testMode));
                    if (adBreakMgr.played) {
                        adListener.onRequestContentResume(self, 0);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {

            try {
                SdkLog.d(TAG, InStreamAd.this + "onAdClicked");
                if (adListener != null) {
                    adListener.onAdClicked(self);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onAdImpression(Ad ad) {

            try {
                SdkLog.d(TAG, InStreamAd.this + "onAdImpression");
                // Recording the cue point here keeps checkCuePoints from requesting this break
                // again.
                impressionCuePoints.add(adBreakMgr.cuePointValue);
                if (adListener != null) {
                    adListener.onAdImpression(self);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onAdMute(Ad ad) {

            try {
                SdkLog.d(TAG, InStreamAd.this + "onAdMute");
                if (adListener != null) {
                    adListener.onAdMute(self);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onAdUnmute(Ad ad) {

            try {
                SdkLog.d(TAG, InStreamAd.this + "onAdUnmute");
                if (adListener != null) {
                    adListener.onAdUnmute(self);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onVideoStart(Ad ad) {

            try {
                SdkLog.d(TAG, InStreamAd.this + "onVideoStart");
                if (adListener != null) {
                    adListener.onVideoStart(self);
                }
                // Videos from the same campaign count up, so a second start with an unchanged
                // campaign id makes adNum 2. A different campaign restarts the count at 1 and
                // becomes the one compared next.
                if (adBreakMgr.campaignId != null
                        && adBreakMgr.campaignId.equals(ad.getCampaignId())) {
                    adBreakMgr.adNum++;
                } else {
                    adBreakMgr.adNum = 1;
                    adBreakMgr.campaignId = ad.getCampaignId();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onVideoEnd(Ad ad) {

            try {
                SdkLog.d(TAG, InStreamAd.this + "onVideoEnd");
                // Setting -1 here makes the type 2 branch of onVideoProgress restart its
                // bookkeeping from the next video's full duration.
                adBreakMgr.adRemainTime = -1;
                if (adListener != null) {
                    adListener.onVideoEnd(self);
                }
                // If the DisplayAd is showing its end screen, the break ends here instead of
                // waiting for a dismissal.
                if (displayAd.renderer.isEndScreenShown()) {
                    if (adListener != null) {
                        adListener.onRequestContentResume(self, 0);
                    }
                    InStreamAd.this.stop();
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onVideoProgress(Ad ad, int totalDuration, int curPosition) {

            try {
                // The break is looked up by the playing cue point. If no break matches, the
                // type-specific bookkeeping is skipped and only onProgress is forwarded.
                CEAdBreak adBreak = cuePointBreaks.get(adBreakMgr.cuePointValue);
                if (adBreak != null) {
                    switch (adBreak.getType()) {
                        // Type 3 takes the total from the break's max ad count and the ad time
                        // from the current video. The break's remaining time is left at -1.
                        case 3:
                            adBreakMgr.totalAdNum = (int)adBreak.getMaxAd();
                            adBreakMgr.adRemainTime = totalDuration - curPosition;

                            adBreakMgr.adBreakRemainTime = -1;

                            break;
                        // Type 1 is a single ad. The break's remaining time runs to the latest
                        // non-skippable time when that lies within the video. Example: duration
                        // 30000, position 4000 and non-skippable time 15000 give an ad remaining
                        // time of 26000 and a break remaining time of 11000. The break value is
                        // clamped at 0.
                        case 1: {
                            adBreakMgr.adNum = 1;
                            adBreakMgr.totalAdNum = 1;
                            long remainTime = totalDuration - curPosition;
                            adBreakMgr.adRemainTime = remainTime;
                            long nonSkippableTime = -1;
                            if (adBreakMgr.adBreak != null) {
                                nonSkippableTime = adBreakMgr.adBreak.getLatestNonSkippableTime();
                            }
                            if (nonSkippableTime >= 0 && nonSkippableTime <= totalDuration) {
                                remainTime = nonSkippableTime - curPosition;
                            }
                            adBreakMgr.adBreakRemainTime = remainTime <= 0 ? 0 : remainTime;
                            break;
                        }
                        // Type 2 spends a time budget across several videos. Each tick subtracts,
                        // from the break's duration, the time the current video advanced since the
                        // previous tick.
                        case 2:
                            adBreakMgr.totalAdNum = (int)CE_TOTAL_AD_NUM_INVALID;
                            if (adBreakMgr.adRemainTime == -1) {
                                adBreakMgr.adRemainTime = totalDuration;
                            }

                            // Example: a previous remaining time of 20000, now at position 12000
                            // of a 30000 ms video, gives a new remaining time of 18000 and a
                            // difference of 2000, so a break budget of 15000 drops to 13000. Right
                            // after onVideoEnd, the first tick subtracts only the new position.
                            long adRemainTimeDiff = adBreakMgr.adRemainTime - (totalDuration -
                                    curPosition);
                            adBreakMgr.adRemainTime = totalDuration - curPosition;
                            if (adBreakMgr.adBreakRemainTime == -1) {
                                adBreakMgr.adBreakRemainTime = adBreak.getDuration();
                            }
                            adBreakMgr.adBreakRemainTime -= adRemainTimeDiff;
                            if (adBreakMgr.adBreakRemainTime < 0) {
                                adBreakMgr.adBreakRemainTime = 0;
                            }

                            // Once the budget is spent and more than a second of the video
                            // remains, the non-skippable button is shown, this time only. Content
                            // resume is requested with the video's remaining time.
                            if (adBreakMgr.adBreakRemainTime <= 0 && adBreakMgr.nonSkippableShown ==
                                    false && adBreakMgr.adRemainTime > 1000) {
                                adBreakMgr.nonSkippableShown = true;
                                displayAd.showNonSkippableButton();
                                if (adListener != null) {
                                    adListener.onRequestContentResume(self, adBreakMgr
                                            .adRemainTime);
                                }
                            }
                            break;
                    }
                }
                // Progress goes to the host only while an ad view is loaded.
                if (adListener != null && adBreakMgr.adView != null) {
                    adListener.onProgress(self, totalDuration, curPosition);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onAdDismiss(Ad ad) {

            // Dismissal ends the break: content resumes, then stop releases the ad and posts
            // polling again.
            SdkLog.d(TAG, InStreamAd.this + "onAdDismiss");
            if (adListener != null) {
                adListener.onRequestContentResume(self, 0);
            }
            InStreamAd.this.stop();
        }
    };

    /**
     * Puts the placement on a new RequestInfo, so requests carry it from the start.
     */
    @Deprecated
    public InStreamAd(Context context, String placement, final Map<String, Object> options,
                      ViewGroup container) {

        RequestInfo info = new RequestInfo();
        info.setPlacement(placement);
        initialize(context, options, container, info);
    }

    /**
     * If info is null, no placement is stored. resetRequestInfo then creates a RequestInfo whose
     * placement is null.
     */
    @Deprecated
    public InStreamAd(Context context, String placement, final Map<String, Object> options,
                      ViewGroup container, RequestInfo info) {

        if (info != null) {
            info.setPlacement(placement);
        }
        initialize(context, options, container, info);
    }

    /**
     * The placement comes from info; a null info leaves the placement null.
     */
    public InStreamAd(Context context, final Map<String, Object> options,
                      ViewGroup container, RequestInfo info) {

        initialize(context, options, container, info);
    }

    /**
     * The handler is bound to the main looper, so polling posted through it runs on the main
     * thread; context must not be null here. The options map is kept by reference and merged into
     * each DisplayAd's options. Test mode and the ad key are read once and used for every request
     * and error.
     */
    private void initialize(Context context, final Map<String, Object> options,
                            ViewGroup container, RequestInfo info) {

        this.context = context;
        this.placement = info != null ? info.getPlacement() : null;
        this.extraParams = options == null ? new HashMap<String, Object>() : options;
        this.container = container;
        this.handler = new Handler(context.getMainLooper());
        this.impressionCuePoints = new HashSet<Long>();
        requestedCuePoints = new HashSet<Long>();
        adBreakMgr = new InStreamAd.AdBreakMgr();
        cuePointBreaks = new TreeMap<Long, CEAdBreak>();
        testMode = I2WAPI.isTestMode(context);
        adKey = I2WAPI.getAdKey(context);
        friendlyObstructions = new HashSet<View>();
        requestInfo = info;
        resetRequestInfo();
    }

    public void registerViewForDismiss(View view) {

        SdkLog.d(TAG, InStreamAd.this + "registerViewForDismiss(" + view + ")");
        dismissView = view;
    }

    /**
     * Removes already registered views from the caller's list, which changes that list. Only new
     * views go to the current DisplayAd. All of them are kept, so loadAdBreak also adds them to
     * later DisplayAds.
     */
    public void registerFriendlyObstruction(List<View> views) {

        SdkLog.d(TAG, InStreamAd.this + "registerFriendlyObstruction(" + views + ")");
        if (views != null) {
            views.removeAll(friendlyObstructions);
            if (views.size() > 0) {
                if (displayAd != null) {
                    displayAd.addFriendlyObstructions(new ArrayList<View>(views));
                }
                friendlyObstructions.addAll(views);
            }
        }
    }

    public void setAdListener(InStreamAdListener listener) {

        SdkLog.d(TAG, InStreamAd.this + "setAdListener(" + listener + ")");
        adListener = listener;
    }

    public void setContentProgressProvider(CEContentProgressProvider provider) {

        SdkLog.d(TAG, InStreamAd.this + "setContentProgressProvider(" + provider + ")");
        contentProgressProvider = provider;
    }

    /**
     * The size is kept for future DisplayAds and applied to the current one right away.
     */
    public void setAdSize(CEAdSize size) {

        SdkLog.d(TAG, InStreamAd.this + "setAdSize(" + (size != null ? "width: " + size.getWidth() +
                ", height: " + size.getHeight() : "null") + ")");
        adSize = size;
        if (displayAd != null) {
            displayAd.resize(adSize);
        }
    }

    /**
     * Without a progress provider or a container, this reports status 110 and an error and returns
     * without polling. Otherwise it clears requestPending so cue-point status can be reported
     * again. It registers for activity events on the first call only, then runs requestAds at once
     * after removing any pending run.
     */
    public void startAutoRequestAd() {

        if (contentProgressProvider == null || container == null) {
            SdkLog.d(TAG, InStreamAd.this + "startAutoRequestAd() but content process provider is " +
                    "null or container is null");
            notifyAdError(contentProgressProvider != null ? contentProgressProvider
                    .getContentTotalDuration() : -1, 110);
            if (adListener != null) {
                adListener.onAdError(self, createAdError(placement, 110,
                        testMode));
            }
            return;
        }
        SdkLog.d(TAG, InStreamAd.this + "startAutoRequestAd()");
        requestPending = false;
        if (!autoRequestStarted) {
            autoRequestStarted = true;
            I2WAPI.registerActivityStatusListener(context, self);
        }
        handler.removeCallbacks(autoRequestTask);
        requestAds();
    }

    /**
     * Acts only when the last cue point sits exactly at the content duration. Checking at that
     * position lets checkCuePoints load the break for the final cue point, which the polling loop
     * may not have reached.
     */
    public void contentComplete() {

        if (context == null) {
            SdkLog.d(TAG, InStreamAd.this + "contentComplete(), context is null");
            return;
        }
        SdkLog.d(TAG, InStreamAd.this + "contentComplete()");
        if (cuePoints != null && cuePoints.size() > 0 && contentDuration == cuePoints.get
                (cuePoints.size() - 1)) {
            checkCuePoints(contentDuration, cuePoints, impressionCuePoints, adBreakMgr
                    .cuePointValue);
        }
    }

    /**
     * Runs once per break. played is set first, so later calls return until AdBreakMgr.reset.
     * Polling stops while the ad plays. Without a loaded view or a container, the host gets a
     * render error and is told to resume content.
     */
    public void play() {

        if (adBreakMgr.played) {
            SdkLog.d(TAG, InStreamAd.this + "play(), ad played");
            return;
        } else if (context == null) {
            SdkLog.d(TAG, InStreamAd.this + "play(), context is null");
            return;
        }
        SdkLog.d(TAG, InStreamAd.this + "play()");
        adBreakMgr.played = true;
        handler.removeCallbacks(autoRequestTask);
        if (adBreakMgr.adView != null && container != null) {
            if (displayAd != null) {
                if (contentProgressProvider != null) {
                    progressTime = contentProgressProvider.getContentCurrentPosition();
                    if (adBreakMgr.adBreak != null) {
                        final CECuePoint point = adBreakMgr.adBreak.getCuePoint();
                        // a postroll break plays at the end of the content
                        if (point != null && point.getType() == 5) {
                            progressTime = contentDuration;
                        }
                    }
                    displayAd.setCuePointProgressTime(progressTime);
                }
                displayAd.play();
            }
            adPlaying = true;

            // The ad view goes into the host container here; releaseAd removes it again.
            container.addView(adBreakMgr.adView);
            if (dismissView != null && adBreakMgr.adBreak != null && adBreakMgr.adBreak.getType
                    () == 1) {
                container.addView(dismissView);
            }
        } else if (adListener != null) {
            adListener.onAdError(self, createAdError(placement, 111, testMode));
            adListener.onRequestContentResume(self, 0);
        }
    }

    /**
     * Synchronized, and does nothing unless play has run. After the release, polling starts again
     * on the next handler turn, unless destroy has already cleared the context.
     */
    public synchronized void stop() {

        if (adBreakMgr.played != true) {
            SdkLog.d(TAG, InStreamAd.this + "stop(), ad does not play");
            return;
        }
        handler.removeCallbacks(autoRequestTask);
        releaseAd();
        if (context == null) {
            SdkLog.d(TAG, InStreamAd.this + "stop(), context is null");
            return;
        }
        SdkLog.d(TAG, InStreamAd.this + "stop()");
        handler.post(autoRequestTask);
    }

    /**
     * Clearing the context and listener makes requestAds return early afterwards and keeps the
     * release from posting polling again.
     */
    public void destroy() {

        SdkLog.d(TAG, InStreamAd.this + "destroy()");
        handler.removeCallbacks(autoRequestTask);
        releaseAd();
        context = null;
        adListener = null;
    }

    /**
     * Returns a copy, or an empty list before any cue points have been built.
     */
    public List<Long> getCuePoints() {

        SdkLog.d(TAG, InStreamAd.this + "getCuePoints(): " + (cuePoints != null ? cuePoints.toString
                () : "null"));
        return cuePoints != null ? new ArrayList<Long>(cuePoints) : new ArrayList<Long>();
    }

    /**
     * Counted in onVideoStart, and reset to -1 between breaks.
     */
    public int getCurrentAdNum() {

        SdkLog.d(TAG, InStreamAd.this + "getCurrentAdNum(): " + adBreakMgr.adNum);
        return adBreakMgr.adNum;
    }

    /**
     * Set by onVideoProgress: 1 for type 1 breaks, the break's max ad count for type 3, and -1 for
     * type 2.
     */
    public int getTotalAdNum() {

        SdkLog.d(TAG, InStreamAd.this + "getTotalAdNum(): " + adBreakMgr.totalAdNum);
        return adBreakMgr.totalAdNum;
    }

    /**
     * Milliseconds left in the break as last computed by onVideoProgress, or -1.
     */
    public long getAdBreakRemainTime() {

        SdkLog.d(TAG, InStreamAd.this + "getAdBreakRemainTime(): " + adBreakMgr.adBreakRemainTime);
        return adBreakMgr.adBreakRemainTime;
    }

    public long getAdRemainTime() {

        SdkLog.d(TAG, InStreamAd.this + "getAdRemainTime(): " + adBreakMgr.adRemainTime);
        return adBreakMgr.adRemainTime;
    }

    /**
     * req must not be null. A null placement on it is filled from this ad's placement. loadAdBreak
     * later overwrites its placement and timeout through resetRequestInfo.
     */
    public void setRequestInfo(RequestInfo req) {

        requestInfo = req;
        if (requestInfo.getPlacement() == null) {
            requestInfo.setPlacement(placement);
        }
    }

    public RequestInfo getRequestInfo() {

        return requestInfo;
    }

    /**
     * Polling restarts only if no ad is on screen, the instance has a context and a listener, and
     * nothing has failed.
     */
    @Override
    public void onActivityResume() {

        SdkLog.d(TAG, InStreamAd.this + "Activity Resume, Ad Playing: " + adPlaying);
        handler.removeCallbacks(autoRequestTask);
        if (adPlaying == false && context != null && adListener != null && !adFailed) {
            handler.post(autoRequestTask);
        }
    }

    @Override
    public void onActivityPause() {

        SdkLog.d(TAG, InStreamAd.this + "Activity Pause, Ad Playing: " + adPlaying);
        handler.removeCallbacks(autoRequestTask);
    }

    @Override
    public String toString() {

        // Prefix for log lines. It holds the thread id, ad key, captured progress, duration,
        // readiness flag and context identity.
        return "tid[" + Thread.currentThread().getId() + "]Key[" + adKey + "]CPPT[" + progressTime
                + "]" + "CTD[" + contentDuration + "]CCP[" + cuePointsReady + "]CTX["
                + (context != null ? context.hashCode() : "null") + "]=> ";
    }

    /**
     * Decides what to load at a position. That is either the latest cue point already reached that
     * has no impression, or, when none is owed, the next cue point if it lies within
     * AD_PREPARE_ADVANCE_TIME. A negative position comes from requestAds when the player is not
     * ready after an impression, and nothing is loaded for it.
     */
    private void checkCuePoints(long progressTime, List<Long> cuePoints, HashSet<Long>
            impressionCuePoints, long playingCuePoint) {

        // An initialized SDK that is not serving ads marks this instance as failed, with code 107.
        if (I2WAPI.isInitialized(context) && !I2WAPI.isAdServing(context)) {
            SdkLog.d(TAG, InStreamAd.this + "Ad not serving error");
            adFailed = true;
            if (adListener != null) {
                adListener.onAdError(self, createAdError(placement, 107,
                        testMode));
            }
            return;
        }
        SdkLog.d(TAG, "Content current position: " + progressTime);
        if (progressTime < 0) {
            return;
        }
        // findCuePointIndex gives the first cue point at or after the position, or the last index
        // when every cue point lies behind it. Example: cue points [0, 60000, 120000] at 70000
        // give index 2.
        int index = findCuePointIndex(progressTime, cuePoints);
        if (index >= 0) {
            // The position has reached this cue point. That happens only on an exact match or at
            // the last index.
            if (progressTime >= cuePoints.get(index)) {
                if (!impressionCuePoints.contains(cuePoints.get(index))) {
                    requestInfo.setCuePointTime(cuePoints.get(index));
                    // A new break is set up only if it differs from the one already managed, so
                    // repeated polls keep the same DisplayAd.
                    if (playingCuePoint != cuePoints.get(index)) {
                        loadAdBreak(index, 0);
                    }
                    // While no view is loaded, the ad is requested if one is ready. Otherwise it
                    // is requested once per cue point.
                    if (adBreakMgr.adView == null) {
                        if (I2WAPI.hasReadyAd(context, requestInfo)) {
                            displayAd.loadInStreamAd(false, adKey, requestInfo);
                        } else if (!requestedCuePoints.contains(cuePoints.get(index))) {
                            requestedCuePoints.add(cuePoints.get(index));
                            displayAd.loadInStreamAd(false, adKey, requestInfo);
                        }
                    }
                }
            } else {
                // Between cue points, the previous one (60000 in the example) is still owed if it
                // got no impression. Index 0 has no previous cue point.
                if (index != 0 && !impressionCuePoints.contains(cuePoints.get(index - 1))) {
                    requestInfo.setCuePointTime(cuePoints.get(index - 1));
                    if (playingCuePoint != cuePoints.get(index - 1)) {
                        loadAdBreak(index - 1, 0);
                    }
                    if (adBreakMgr.adView == null) {
                        if (I2WAPI.hasReadyAd(context, requestInfo)) {
                            displayAd.loadInStreamAd(false, adKey, requestInfo);
                        } else if (!requestedCuePoints.contains(cuePoints.get(index - 1))) {
                            requestedCuePoints.add(cuePoints.get(index - 1));
                            displayAd.loadInStreamAd(false, adKey, requestInfo);
                        }
                    }
                } else {
                    // prepare the next break ahead of its cue point
                    long remainTime = cuePoints.get(index) - progressTime;
                    if (remainTime < AD_PREPARE_ADVANCE_TIME && playingCuePoint != cuePoints.get
                            (index) && !impressionCuePoints.contains(cuePoints.get(index))) {
                        // The remaining gap is passed as startTime to the new DisplayAd.
                        loadAdBreak(index, remainTime);
                    }
                }
            }
        }
    }

    /**
     * Replaces the current DisplayAd with a new one for the given cue point. It resets AdBreakMgr,
     * which also clears played, and destroys the old ad. It builds options from extraParams plus
     * fixed in-stream flags and updates the request targeting. The break comes from
     * cuePointBreaks, so the index must point into cue points built from that map.
     */
    private void loadAdBreak(int cuePointIndex, long startTime) {

        if (cuePointIndex < 0 || cuePoints == null) {
            return;
        }
        if (adBreaks == null) {
            adBreaks = I2WAPI.getAdBreaks(context, placement);
        }
        CEAdBreak adBreak = cuePointBreaks.get(cuePoints.get(cuePointIndex));
        adBreakMgr.reset();
        adBreakMgr.adBreak = adBreak;
        adBreakMgr.cuePointValue = cuePoints.get(cuePointIndex);
        if (displayAd != null) {
            displayAd.destroy();
            displayAd = null;
        }
        // Copied so the fixed flags below do not leak into extraParams. A SILENT_START value set
        // by the caller is kept.
        Map<String, Object> options = new HashMap<String, Object>();
        options.putAll(extraParams);
        if (options.containsKey("SILENT_START") == false) {
            options.put("SILENT_START", false);
        }
        options.put("HIDE_WIFITAG", true);
        options.put("AUTO_PLAY", true);
        options.put("VIDEO_AUTO_REPEAT", false);
        options.put("HIDE_AD_SPONSOR_ICON", true);
        options.put("IN_STREAM_AD", true);

        if (dismissView != null && adBreak.getType() == 1) {
            options.put(AdProperty.HIDE_NON_SKIPPABLE_BUTTON, true);
        }
        // Placement and timeout are restored before the cue-point targeting is replaced.
        resetRequestInfo();
        if (adBreak.getCuePoint() != null) {
            setCuePointTargeting(adBreak.getCuePoint().getType());
        }
        displayAd = new DisplayAd(context, options, adBreak, startTime, requestInfo);
        displayAd.setInStreamListener(displayListener);
        displayAd.setAdSize(adSize);
        displayAd.setIsVideoAutoRepeat(false);
        displayAd.useSpeaker();
        displayAd.setDismissView(dismissView);
        if (friendlyObstructions != null && friendlyObstructions.size() > 0) {
            displayAd.addFriendlyObstructions(new ArrayList<View>(friendlyObstructions));
        }
    }

    /**
     * Replaces any earlier CE_CUE_POINT targeting with PREROLL, MIDROLL or POSTROLL according to
     * the cue-point type. For another type, the old entry is still removed and nothing is added.
     */
    private void setCuePointTargeting(int breakType) {

        if (requestInfo.getTargeting() != null) {
            requestInfo.getTargeting().remove("CE_CUE_POINT");
        }
        CETargeting cuePoint = new CETargeting();
        switch (breakType) {
            case 1:
                cuePoint.equal("PREROLL");
                break;
            case 2:
            case 3:
            case 4:
                cuePoint.equal("MIDROLL");
                break;
            case 5:
                cuePoint.equal("POSTROLL");
                break;
            default:
                return;
        }
        requestInfo.addTargeting("CE_CUE_POINT", cuePoint);
    }

    /**
     * One polling step. It returns without posting itself again in these cases: an ad is playing,
     * after destroy, once played, without a provider, after a failure, after the single preroll's
     * impression, or when every cue point has an impression. Those paths depend on stop or
     * onActivityResume to post it again. An exception also ends the chain.
     */
    final void requestAds() {

        try {
            if (adPlaying != false || context == null || adBreakMgr.played == true
                    || contentProgressProvider == null || adFailed == true) {
                return;
            }
            if (adBreaks != null && adBreaks.size() == 1 && adBreaks.get(0).getCuePoint() !=
                    null && adBreaks.get(0).getCuePoint().getType() == 1
                    && impressionCuePoints.size() == 1) {
                return;
            }
            if (cuePointsReady == true && cuePoints.size() == impressionCuePoints.size()) {
                return;
            }
            // Before the player is ready the position counts as 0, so a preroll at 0 can still
            // load. After any impression, a player that is not ready gives -1, which
            // checkCuePoints ignores.
            long progressTime = contentProgressProvider.isContentPlayerReady() ?
                    contentProgressProvider.getContentCurrentPosition() : 0;
            if (!impressionCuePoints.isEmpty() && !contentProgressProvider
                    .isContentPlayerReady()) {
                progressTime = -1;
            }
            // The cue points are rebuilt on each poll until a positive duration appears. With
            // duration 0, only a preroll at 0 enters the map.
            if (cuePointsReady != true && I2WAPI.isInitialized(context) &&
                    I2WAPI.isAdServing(context)) {
                if (adBreaks == null) {
                    adBreaks = I2WAPI.getAdBreaks(context, placement);
                }
                contentDuration = contentProgressProvider.isContentPlayerReady() ?
                        contentProgressProvider.getContentTotalDuration() : 0;
                TreeMap<Long, CEAdBreak> breaks = buildCuePointMap(contentDuration,
                        adBreaks);
                cuePointBreaks.putAll(breaks);
                cuePoints = new ArrayList<Long>(Arrays.asList(cuePointBreaks.keySet().toArray(new
                        Long[cuePointBreaks.size()])));
                if (contentDuration > 0) {
                    cuePointsReady = true;
                    if (cuePoints.size() > 0) {
                        // Reports the content duration with status 1; requestPending limits this
                        // to once per start.
                        notifyAdError(contentProgressProvider.getContentTotalDuration(), 1);
                        // drop the second to last cue point when it lies within a second of the last one
                        if (cuePoints.size() > 2 && cuePoints.get(cuePoints.size() - 1) -
                                cuePoints.get(cuePoints.size() - 2) < 1000) {
                            // Example: [0, 300000, 300500] loses 300000 because the last cue point
                            // is only 500 ms later. cuePointBreaks still keeps that entry.
                            cuePoints.remove(cuePoints.size() - 2);
                        }
                    } else {
                        // No break fits this content, so 102 is reported and polling ends without
                        // posting again.
                        SdkLog.d(TAG, InStreamAd.this + "Cue point config not ready");
                        notifyAdError(contentProgressProvider.getContentTotalDuration(),
                                102);
                        if (adListener != null) {
                            adListener.onAdError(self, createAdError(placement,
                                    102, testMode));
                        }
                        return;
                    }
                    if (adListener != null) {
                        adListener.onCuePointsReady(self);
                    }
                }
            }
            checkCuePoints(progressTime, cuePoints, impressionCuePoints, adBreakMgr.cuePointValue);
            this.handler.postDelayed(autoRequestTask, 500);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Linear scan that returns the first index whose time is at or after progressTime, or the last
     * index otherwise. It returns -1 for a null or empty list. Example: [0, 60000] gives 0 for
     * position 0 and 1 for 90000.
     */
    private static int findCuePointIndex(long progressTime, List<Long> cuePoints) {

        int index = -1;
        if (cuePoints != null) {
            for (int i = 0; i < cuePoints.size(); i++) {
                if (progressTime <= cuePoints.get(i)) {
                    index = i;
                    break;
                } else
                    index = i;
            }
        }
        return index;
    }

    /**
     * Turns each break's cue-point rule into absolute times in ms, capped at contentDuration. For
     * mid-roll rules, the first break to claim a time keeps it. Preroll and postroll entries
     * overwrite any break already at 0 or at the duration. Only a preroll can be added while the
     * duration is not positive.
     */
    private static TreeMap<Long, CEAdBreak> buildCuePointMap(long contentDuration, List<CEAdBreak>
            adBreaks) {

        TreeMap<Long, CEAdBreak> cuePointMap = new TreeMap<Long, CEAdBreak>();
        if (adBreaks != null) {
            Iterator<CEAdBreak> iector = adBreaks.iterator();
            while (iector.hasNext()) {
                CEAdBreak adBreak = iector.next();
                final CECuePoint cuePoint = adBreak.getCuePoint();
                if (cuePoint != null) {
                    switch (cuePoint.getType()) {
                        // preroll
                        case 1:
                            cuePointMap.put((long) 0, adBreak);
                            break;
                        // midroll at a fixed interval
                        case 2:
                            if (cuePoint.getMidParams() != null && contentDuration > 0) {
                                List<Long> params = cuePoint.getMidParams();
                                // Only the first parameter is used. Example: 30000 over 95000 ms
                                // of content gives 3 cue points, at 30000, 60000 and 90000. An
                                // interval longer than the content gives none.
                                long interval = params.get(0);
                                long times = 0;
                                if (interval > 0 && interval <= contentDuration) {
                                    times = contentDuration / interval;
                                    for (int i = 0; i < times; i++) {
                                        long position = (i + 1) * interval;
                                        if (!cuePointMap.containsKey(position) &&
                                                position <= contentDuration) {
                                            cuePointMap.put(position, adBreak);
                                        }
                                    }
                                }
                            }
                            break;
                        // midroll at given timestamps
                        case 3:
                            if (cuePoint.getMidParams() != null && contentDuration > 0) {
                                List<Long> params = cuePoint.getMidParams();
                                Iterator<Long> timestampMs = params.iterator();
                                while (timestampMs.hasNext()) {
                                    final Long currentTime = timestampMs.next();
                                    if (!cuePointMap.containsKey(currentTime) &&
                                            currentTime <= contentDuration) {
                                        cuePointMap.put(currentTime, adBreak);
                                    }
                                }
                            }
                            break;
                        // postroll
                        case 5:
                            if (contentDuration > 0) {
                                cuePointMap.put(contentDuration, adBreak);
                            }
                            break;

                        // midroll at percentages of the content duration
                        case 4:
                            if (cuePoint.getMidParams() != null && contentDuration > 0) {
                                List<Long> timePercent = cuePoint.getMidParams();
                                Iterator<Long> timePercentItr = timePercent.iterator();

                                Long percentValue = null;
                                while (timePercentItr.hasNext()) {
                                    percentValue = timePercentItr.next();
                                    // Example: 25 percent of 200000 ms gives 50000. The product is
                                    // truncated toward zero, and values over 100 are dropped by
                                    // the duration cap.
                                    long currentTime = (long)(contentDuration * ((double)(percentValue)
                                            / 100));
                                    if (!cuePointMap.containsKey(currentTime) && currentTime <=
                                            contentDuration) {
                                        cuePointMap.put(currentTime, adBreak);
                                    }
                                }

                            }
                            break;
                    }
                }
            }
        }
        return cuePointMap;
    }

    /**
     * Removes the dismiss view and the ad view from the container, then stops and destroys the
     * DisplayAd. It resets AdBreakMgr, which clears played so play can run for the next break.
     */
    private void releaseAd() {

        adPlaying = false;
        if (container != null) {
            if (dismissView != null && adBreakMgr.adBreak != null && adBreakMgr.adBreak.getType
                    () == 1) {
                container.removeView(dismissView);
            }
            if (adBreakMgr.adView != null) {
                container.removeView(adBreakMgr.adView);
            }
        }
        if (displayAd != null) {
            displayAd.stop();
            displayAd.destroy();
            displayAd = null;
        }
        adBreakMgr.reset();
    }

    /**
     * The known codes keep their number. Any other code is reported as 103 with a no-fill message,
     * so 105 becomes 103. testMode adds a Test prefix.
     */
    static AdError createAdError(final String placement, int errorCode, boolean testMode) {

        String adPlacement = (placement != null ? placement : "null");
        String test = testMode ? "Test " : "";
        String message;
        switch (errorCode) {
            case 102:
                message = String.format("Request %sAD(%s), Config not ready", test,
                        adPlacement);
                break;
            case 107:
                message = String.format("Request %sAD(%s), Ad Not Serving Error", test,
                        adPlacement);
                break;
            case 111:
                message = String.format("Request %sAD(%s), AD render error", test, adPlacement);
                break;
            case 110:
                message = String.format("Request %sAD(%s), Parameter error", test, adPlacement);
                break;
            default:
                errorCode = 103;
                message = String.format("Request %sAD(%s), No Fill Error", test, adPlacement);
                break;
        }
        return new AdError(errorCode, message);
    }

    /**
     * Returns null between breaks.
     */
    public JSONObject getExtra() {

        return displayAd != null ? displayAd.getExtra() : null;
    }

    /**
     * Creates a RequestInfo if none exists, then sets this ad's placement and a timeout of 0 on
     * it.
     */
    private void resetRequestInfo() {

        if (requestInfo == null) {
            requestInfo = new RequestInfo();
        }
        requestInfo.setPlacement(placement);
        requestInfo.setTimeout(0);
    }

    /**
     * Sends cue-point status through I2WAPI only once until startAutoRequestAd clears
     * requestPending. It is also called with status 1 when cue points are ready.
     */
    private void notifyAdError(long remainTime, int errorCode) {

        if (requestPending) {
            return;
        }
        requestPending = true;
        I2WAPI.reportCuePointStatus(context, placement, remainTime, adKey, errorCode, requestInfo);
    }

    /**
     * Per-break state shared by play, stop and the DisplayAd callbacks. loadAdBreak and releaseAd
     * reset it.
     */
    class AdBreakMgr {

        CEAdBreak adBreak = null;
        View adView = null;
        int adNum = CE_CURRENT_AD_NUM_INVALID;
        int totalAdNum = CE_TOTAL_AD_NUM_INVALID;
        /**
         * Time of the cue point this break serves, or -1 when there is none. It is compared with
         * the cue points so the same break is not loaded twice.
         */
        long cuePointValue = -1;
        long adBreakRemainTime = CE_AD_BREAK_REMAIN_TIME_INVALID;
        long adRemainTime = CE_AD_REMAIN_TIME_INVALID;
        String campaignId = null;
        boolean nonSkippableShown = false;
        /**
         * Set by play. It stops repeated play calls, lets stop proceed, halts polling, and makes
         * errors end the break instead of only being reported.
         */
        boolean played = false;

        final void reset() {

            adBreak = null;
            adView = null;
            cuePointValue = -1;
            adNum = CE_CURRENT_AD_NUM_INVALID;
            totalAdNum = CE_TOTAL_AD_NUM_INVALID;
            adBreakRemainTime = CE_AD_BREAK_REMAIN_TIME_INVALID;
            adRemainTime = CE_AD_REMAIN_TIME_INVALID;
            campaignId = null;
            nonSkippableShown = false;
            played = false;
        }
    }
}
