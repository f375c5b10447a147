/*
 * Plays a VPAID creative in a WebAdView driven by an AdPlayer. The constructor reads the VPAID
 * file path, video URL, duration and ad parameters from the ad's assets. createView builds the web
 * view and player and stacks a touch overlay above them, and setupLayout then gives the player the
 * video URL and starts loading. destroy tears down the player before the parent, and clicks,
 * impressions and touches reach the creative as VPAID events after the parent handles them.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.Logger;
import com.elderix.sdk.cache.AdEvent;
import com.elderix.sdk.cache.AdPlayer;
import com.elderix.sdk.cache.AdPlayerListener;
import com.elderix.sdk.cache.Dispatcher;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.AdParams;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.asset.VpaidAsset;
import com.elderix.sdk.ui.player.PlayerState;
import com.elderix.sdk.ui.view.WebAdView;
import com.elderix.sdk.ui.view.template.TemplateListener;

import org.json.JSONObject;

/**
 * The banner form of NoCloseVideoAdView: a VPAID creative in a web view laid out as a banner,
 * with no close button; taps go to the overlay above the web view.
 */
public final class NoCloseVideoBannerView extends NoCloseButtonBannerView {
    private WebView webView = null;
    private AdPlayer adPlayer = null;
    private String vpaidUrl = null;
    private String videoUrl = null;
    private String adParams = null;
    private int videoDuration = 0;

    public NoCloseVideoBannerView(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        super(context, adFormat, ad, listener);
        // Assets nest: without a VPAID asset nothing is read, and without a video asset neither
        // the URL, the duration nor the ad parameters are, so the fields stay null or zero.
        VpaidAsset vpaidAsset = (VpaidAsset) ad.getAsset(AdParamType.VPAID);
        if (vpaidAsset != null) {
            this.vpaidUrl = ConfigManager.getInstance(context).basePath + vpaidAsset.fileName;
            VideoAsset videoAsset = (VideoAsset) ad.getAsset(AdParamType.VIDEO);
            if (videoAsset != null) {
                // Truncated to int here and divided by 1000 in createView, e.g. 15000 becomes
                // 15.0.
                this.videoDuration = (int) videoAsset.duration;
                this.videoUrl = videoAsset.url;
                AdParams params = (AdParams) ad.getAsset(AdParamType.AD_PARAM);
                if (params != null) {
                    this.adParams = params.data;
                }
            }
        }
    }

    @Override
    public void createHelper(Context context) {
        // createView hands this dispatcher the player, so createHelper must run before createView.
        this.dispatcher = new Dispatcher(context);
    }

    @Override
    protected String getVideoUrl(VideoAsset videoAsset) {
        return this.videoUrl;
    }

    @Override
    public View createView(int width, int height) {
        this.webView = new WebAdView(this.context);
        this.webView.setId(200);
        this.adPlayer = new AdPlayer(this.handler);
        this.adPlayer.init(this.context, this.vpaidUrl, this.adParams, this.webView, new PlayerState(), this.ad.getExtras());
        this.adPlayer.updateDuration(this.videoDuration / 1000.0F);
        this.adPlayer.attachView(this.context, this.getAdLayoutParams());
        this.adPlayer.listener = new AdPlayerListener() {
            @Override
            public void onPlayerReady() {
                hideLoadingView();
            }
        };
        this.dispatcher.player = this.adPlayer;

        RelativeLayout layout = new RelativeLayout(this.context);
        layout.setLayoutParams(this.getAdLayoutParams());
        // The web view goes in at index 0, so the overlay added after it sits on top and takes
        // every touch.
        layout.addView(this.webView, 0);
        View overlay = new View(this.context);
        overlay.setLayoutParams(this.getAdLayoutParams());
        overlay.setOnTouchListener(this.createTouchListener());
        layout.addView(overlay);
        layout.setId(this.rootViewId);
        return layout;
    }

    @Override
    public void setupLayout(RelativeLayout layout) {
        super.setupLayout(layout);
        try {
            // adPlayer is created in createView, so that must have run first; any exception from
            // loading is logged, not thrown.
            this.adPlayer.videoUrl = this.videoUrl;
            this.adPlayer.load();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public View getWebView() {
        return this.webView;
    }

    @Override
    public void destroy() {
        // The player is destroyed before the parent, and any Throwable from either is logged so
        // destroy does not throw.
        try {
            if (this.adPlayer != null) {
                this.adPlayer.destroy();
            }
            super.destroy();
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    @Override
    protected boolean dispatchEvent(AdEvent event, final JSONObject json) {
        // Posted to the handler so the loading view and listener are used on the handler's thread;
        // the parent's result returns at once without waiting.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingView();
                if (listener != null) {
                    listener.onTrackEvent(json.toString());
                }
            }
        });
        return super.dispatchEvent(event, json);
    }

    @Override
    public void onClick() {
        // Each interaction runs the parent first, then sends the matching VPAID event only when a
        // player exists, so calls made before createView send nothing.
        super.onClick();
        if (this.adPlayer != null) {
            this.adPlayer.sendEvent("AdClickThru");
        }
    }

    @Override
    public void onImpression(String impressionUrl) {
        super.onImpression(impressionUrl);
        if (this.adPlayer != null) {
            this.adPlayer.sendEvent("AdImpression");
        }
    }

    @Override
    public void onTouchInteraction() {
        super.onTouchInteraction();
        if (this.adPlayer != null) {
            this.adPlayer.sendEvent("AdInteraction");
        }
    }
}
