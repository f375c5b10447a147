package com.elderix.sdk.ui.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elderix.sdk.InterstitialController;
import com.elderix.sdk.LifecycleListener;
import com.elderix.sdk.Logger;
import com.elderix.sdk.cache.AdApi;
import com.elderix.sdk.cache.preview.DeepLinkHandler;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.tracking.TrackingEvent;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ui.view.template.TemplateFactory;
import com.elderix.sdk.ui.view.template.TemplateRegistry;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.InterstitialAd.__InterstitialAdListener;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The full-screen interstitial: shows the ad profile handed over in the extras with its
 * template, reports its events through VideoEventHandler to tracking and to the app's listener,
 * and closes with its close button, Back, or when the template asks. Started with the preview
 * extra it runs the ad preview screen (SplashController) instead.
 */
public class InterstitialAdActivity2 extends Activity implements InterstitialController {
    String currentElementId = null;
    boolean clickable = false;
    boolean isVideo = false;
    AdView videoPlayer = null;
    ActionTriggers actionTriggers = null;

    private LifecycleListener delegate = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Ad2 ad = null;
    private AdView adView = null;
    private String placement = null;
    private String token = null;
    private long appReqToken = 0L;
    private int seqNo = 0;
    private int adBreakType = 0;
    private long adBreakValue = 0L;
    private InternalRequestInfo requestInfo = null;
    private long startTime = 0L;
    private boolean finishing = false;
    private boolean clicked = false;
    private final Set<TrackingEvent> tracked = EnumSet.noneOf(TrackingEvent.class);
    private static final Set<TrackingEvent> ONCE = EnumSet.of(TrackingEvent.IMPRESSION,
            TrackingEvent.VIEWABLE_IMPRESSION, TrackingEvent.CUSTOM_EVENT_IMPRESSION);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(DeepLinkHandler.EXTRA_PREVIEW, false)) {
            super.onCreate(savedInstanceState);
            this.delegate = new SplashController(this);
            this.delegate.onCreate(savedInstanceState);
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        Bundle extras = intent != null ? intent.getExtras() : null;
        try {
            this.ad = Ad2.fromJson(new JSONObject(extras.getString(AdParamKey.PROFILE.name())));
        } catch (Throwable t) {
            Logger.logError(t);
        }
        if (this.ad == null) {
            finish();
            return;
        }
        this.placement = extras.getString(AdParamKey.PLACEMENT.name());
        this.token = extras.getString(AdParamKey.TOKEN.name());
        this.clickable = extras.getInt(AdParamKey.IS_AUTO_CLOSE_WHEN_ENGAGED.name(), 0) == 1;
        this.appReqToken = extras.getLong("app_req_token");
        this.seqNo = extras.getInt("seq_no");
        this.adBreakType = extras.getInt("ad_break_type");
        this.adBreakValue = extras.getLong("ad_break_value");
        this.requestInfo = extras.getParcelable("request_info");
        this.isVideo = this.ad.hasAsset(AdParamType.VIDEO);
        this.actionTriggers = new ActionTriggers(this.ad);
        this.startTime = android.os.SystemClock.elapsedRealtime();

        AdApi.getInstance(this).sessionLock = this;

        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.BLACK);
        TemplateFactory factory = TemplateRegistry.getTemplate(this.ad.getTemplateType());
        if (factory != null) {
            this.adView = factory.create(this, AdFormat.INTERSTITIAL, this.ad, new VideoEventHandler(this));
        }
        if (this.adView != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            if (extras.containsKey("SILENT_START")) {
                params.put("SILENT_START", extras.getBoolean("SILENT_START"));
            }
            this.adView.setParams(params);
            this.adView.attachActivity(this);
            this.adView.setAdSize(new CEAdSize(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.adView.initLayout();
            View content = this.adView.getContentView();
            if (content != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                root.addView(content, lp);
            }
            if (this.isVideo) {
                this.videoPlayer = this.adView;
            }
        }

        Button close = new Button(this);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        close.setAllCaps(false);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        close.setOnClickListener(new CloseClickListener(this));
        root.addView(close, closeParams);
        setContentView(root);

        __InterstitialAdListener listener = getListener();
        if (listener != null) {
            try {
                listener.onInterstitialDisplayed();
            } catch (Throwable t) {
                Logger.logError(t);
            }
        }
        if (this.adView == null) {
            finishAd();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.delegate != null) {
            this.delegate.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.delegate != null) {
            this.delegate.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.delegate != null) {
            this.delegate.onResume();
        } else if (this.adView != null && !this.finishing) {
            this.adView.play();
        }
    }

    @Override
    protected void onPause() {
        if (this.delegate != null) {
            this.delegate.onPause();
        } else if (this.adView != null) {
            this.adView.stop();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (this.delegate != null) {
            this.delegate.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (this.delegate != null) {
            this.delegate.onDestroy();
        } else {
            releaseResources();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.delegate != null) {
            this.delegate.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.delegate != null) {
            this.delegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.delegate != null) {
            this.delegate.onLowMemory();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.delegate != null) {
            super.onBackPressed();
            return;
        }
        finishAd();
    }

    @Override
    public void close() {
        finishAd();
    }

    /**
     * Ends the ad: the app hears it dismissed, then resources go and the screen closes.
     */
    final void finishAd() {
        if (this.finishing) {
            return;
        }
        this.finishing = true;
        if (this.adView != null) {
            this.adView.stop();
        }
        __InterstitialAdListener listener = getListener();
        if (listener != null) {
            try {
                listener.onInterstitialDismissed();
            } catch (Throwable t) {
                Logger.logError(t);
            }
        }
        this.handler.post(new ReleaseTask(this));
    }

    final void releaseResources() {
        if (this.adView != null) {
            this.adView.destroy();
            this.adView = null;
        }
        this.videoPlayer = null;
        AdApi api = AdApi.getInstance(this);
        if (api.sessionLock == this) {
            api.sessionLock = null;
        }
    }

    /**
     * The app's listener of the interstitial on screen, held by the SDK while it shows.
     */
    final __InterstitialAdListener getListener() {
        Object lock = AdApi.getInstance(this).displayLock;
        return lock instanceof __InterstitialAdListener ? (__InterstitialAdListener) lock : null;
    }

    final void beginClick() {
        this.clicked = true;
    }

    /**
     * Sends the tracking event; impressions go out once per show. True when it was sent.
     */
    final boolean dispatchTrackingEvent(TrackingEvent event) {
        if (this.ad == null) {
            return false;
        }
        if (ONCE.contains(event) && !this.tracked.add(event)) {
            return false;
        }
        AdApi.getInstance(this).postAdEvent(this.token, this.placement, true, this.ad, 0, event.ordinal(), 0,
                this.clicked ? 1 : 0, this.startTime, 0, this.seqNo, this.appReqToken, 0L, this.adBreakType,
                this.adBreakValue, this.requestInfo);
        return true;
    }

    /**
     * Tracks an event that carries tracking URLs or an error message.
     */
    final void trackEvent(TrackingEvent event, List<String> urls, String message) {
        if (message != null || urls != null) {
            Logger.log("INTERSTITIAL", event + " " + (message != null ? message : urls));
        }
        dispatchTrackingEvent(event);
    }

    /**
     * The ad's trigger responses, by element id and event.
     */
    static final class ActionTriggers {
        final Ad2 ad;

        ActionTriggers(Ad2 ad) {
            this.ad = ad;
        }

        TriggerResponse findResponse(String elementId, TrackingEvent event) {
            return this.ad.getTriggerResponse(elementId, event);
        }
    }
}
