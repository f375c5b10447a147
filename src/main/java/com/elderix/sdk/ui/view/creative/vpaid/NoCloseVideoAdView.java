/*
 * Shows a VPAID creative in a WebView driven by an AdPlayer, with no close button, and reports
 * playback and interaction events back to that player. The constructor reads the VPAID, video and
 * ad-parameter assets into fields. createView builds the WebView, configures the AdPlayer from
 * those fields and stores it on the dispatcher. setupLayout wires progress callbacks and starts
 * loading. The expected order is createHelper, then createView, then setupLayout, because each
 * step uses what the one before it set. Clicks, impressions and touches are forwarded to the
 * player as VPAID event names, and destroy releases the player before the parent.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.Dispatcher;
import com.elderix.sdk.cache.AdEvent;
import com.elderix.sdk.cache.AdPlayer;
import com.elderix.sdk.cache.AdPlayerListener;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.AdParams;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.asset.VpaidAsset;
import com.elderix.sdk.ui.player.PlayerState;
import com.elderix.sdk.ui.listener.VideoProgressListener;
import com.elderix.sdk.ui.view.WebAdView;
import com.elderix.sdk.ui.view.template.TemplateListener;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.Logger;

import org.json.JSONObject;

import java.util.List;

public final class NoCloseVideoAdView extends NoCloseButtonAdView {

    /**
     * Set by createView and null before it runs, like playerState.
     */
    private WebView webView = null;
    private PlayerState playerState = null;
    /**
     * Package-private and null until createView runs, which is why the event hooks below check it
     * before use.
     */
    AdPlayer adPlayer = null;
    /**
     * Filled only when both a VPAID and a video asset exist, and otherwise stays null.
     */
    private String videoUrl = null;
    /**
     * Taken from the video asset with any fraction truncated, then divided by 1000 for the player,
     * so 15000 becomes 15.0.
     */
    private int videoDuration = 0;
    /**
     * Base path from ConfigManager joined with the VPAID asset's file name, or null when the ad
     * has no VPAID asset.
     */
    private String vpaidUrl;
    private String adParams;

    public NoCloseVideoAdView(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        super(context, adFormat, ad, listener);
        // Assets are read in nested order: with no VPAID asset nothing is read, and with no video
        // asset the ad parameters are skipped too.
        VpaidAsset vpaidAsset = (VpaidAsset) super.ad.getAsset(AdParamType.VPAID);
        if (vpaidAsset != null) {
            vpaidUrl = ConfigManager.getInstance(super.context).basePath + vpaidAsset.fileName;
            VideoAsset videoAsset = (VideoAsset) super.ad.getAsset(AdParamType.VIDEO);
            if (videoAsset != null) {
                this.videoDuration = (int) videoAsset.duration;
                this.videoUrl = videoAsset.url;
                AdParams adParams = (AdParams) super.ad.getAsset(AdParamType.AD_PARAM);
                if (adParams != null) {
                    this.adParams = adParams.data;
                }
            }
        }
    }

    @Override
    public final void createHelper(Context context) {
        // Must run before createView, which stores the player on this dispatcher.
        super.dispatcher = new Dispatcher(super.context);
    }

    @Override
    public final String getVideoUrl(VideoAsset videoAsset) {
        return videoUrl;
    }

    @Override
    public final View createView(int width, int height) {
        // Each call creates a new player state, web view and player, replacing any from an earlier
        // call.
        playerState = new PlayerState();
        webView = new WebAdView(super.context);
        webView.setId(200);
        adPlayer = new AdPlayer(super.handler);
        adPlayer.init(super.context, vpaidUrl, adParams, webView, playerState, super.ad.getExtras());
        // Player duration is passed as a float, e.g. 30500 gives 30.5.
        adPlayer.updateDuration(this.videoDuration / 1000.0F);
        adPlayer.attachView(super.context, getAdLayoutParams());
        // Hides the loading view when the player reports it is ready; dispatchEvent also hides it
        // on every event.
        adPlayer.listener = new AdPlayerListener() {

            @Override
            public final void onPlayerReady() {
                hideLoadingView();
            }
        };
        super.dispatcher.player = adPlayer;

        RelativeLayout adViewLayout = new RelativeLayout(super.context);
        adViewLayout.setLayoutParams(getAdLayoutParams());

        // Index 0 keeps the web view beneath the overlay added next, so the overlay is drawn on
        // top and receives touches first.
        adViewLayout.addView(webView, 0);

        View overlayView = new View(super.context);
        overlayView.setLayoutParams(getAdLayoutParams());
        overlayView.setOnTouchListener(createTouchListener());
        adViewLayout.addView(overlayView);
        // The returned root carries the parent's rootViewId, not the web view's id.
        adViewLayout.setId(super.rootViewId);
        return adViewLayout;
    }

    @Override
    public final void setupLayout(RelativeLayout adContainer) {
        super.setupLayout(adContainer);

        // Only start and the three quartiles are forwarded. These callbacks use adPlayer without a
        // null check, so createView must have run before progress arrives.
        setProgressListener(new VideoProgressListener() {

            public final void onStart() {
                adPlayer.sendEvent("AdVideoStart");
            }

            public final void onFirstQuartile() {
                adPlayer.sendEvent("AdVideoFirstQuartile");
            }

            public final void onMidpoint() {
                adPlayer.sendEvent("AdVideoMidpoint");
            }

            public final void onThirdQuartile() {
                adPlayer.sendEvent("AdVideoThirdQuartile");
            }

            public final void onUrlsReceived(List<String> complete) {
            }

            public final void onUnmute() {
            }

            public final void onComplete() {
            }

            public final void onPause() {
            }

            public final void onResume() {
            }

            public final void onMute() {
            }
        });

        // A null adPlayer or a failing load is logged here instead of escaping from setupLayout.
        try {
            AdPlayer adPlayer = this.adPlayer;
            super.ad.getAsset(AdParamType.VIDEO);
            // The video URL reaches the player only now, after init in createView and just before
            // load.
            adPlayer.videoUrl = videoUrl;
            this.adPlayer.load();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public final View getWebView() {
        return webView;
    }

    @Override
    public final void destroy() {
        // The player is destroyed before the parent, and any Throwable from either is logged
        // rather than rethrown.
        try {
            if (adPlayer != null) {
                adPlayer.destroy();
            }

            super.destroy();
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    @Override
    public final boolean dispatchEvent(AdEvent event, final JSONObject json) {
        // Posting runs hideLoadingView and the listener on the handler's thread. With no handler
        // both are skipped, and the parent still gets the event.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        hideLoadingView();
                        if (listener != null) {
                            // A null json throws here and is caught and logged inside the posted
                            // task.
                            listener.onTrackEvent(json.toString());
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            });
        }
        // The return value always comes from the parent, whether or not anything was posted.
        return super.dispatchEvent(event, json);
    }

    @Override
    public final String resolveSource(AdFormat adFormat, Ad2 ad) {
        // A non-null overrideUrl takes precedence over the parent's choice of source.
        if (overrideUrl == null) {
            return super.resolveSource(adFormat, ad);
        } else {
            return overrideUrl;
        }
    }

    @Override
    public final void onClick() {
        // The parent handles the click first, and the player is told only if createView has
        // already built it.
        super.onClick();
        if (adPlayer != null) {
            adPlayer.sendEvent("AdClickThru");
        }
    }

    @Override
    public final void onImpression(String impressionUrl) {
        super.onImpression(impressionUrl);
        if (adPlayer != null) {
            adPlayer.sendEvent("AdImpression");
        }
    }

    @Override
    public final void onTouchInteraction() {
        super.onTouchInteraction();
        if (adPlayer != null) {
            // Touch and secondary interactions both send the same AdInteraction event.
            adPlayer.sendEvent("AdInteraction");
        }
    }

    @Override
    public final void onSecondaryInteraction() {
        super.onSecondaryInteraction();
        if (adPlayer != null) {
            adPlayer.sendEvent("AdInteraction");
        }
    }

}
