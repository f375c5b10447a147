/*
 * Plays a VPAID creative through a WebView and AdPlayer inside the video ad view, forwarding
 * progress, clicks, impressions and touches to the player as VPAID events. The constructor
 * captures asset data. createView builds the web view, initialises the player and registers it on
 * the dispatcher made in createHelper. setupLayout adds progress callbacks and loads the video.
 * After a scale animation, the web view content is stretched to the ad's width and height. Calls
 * are expected in the order createHelper, createView, setupLayout, and destroy releases the player
 * before the parent.
 */
package com.elderix.sdk.ui.view.creative.vpaid;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import android.animation.Animator;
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
import com.elderix.sdk.ViewUtils;

import org.json.JSONObject;

import java.util.List;

public final class VpaidVideoAdView extends VideoAdView {

    /**
     * Package-private and null until createView runs; animateScale reads its measured size.
     */
    WebView webView = null;
    private PlayerState playerState = null;
    /**
     * Null before createView, so the event hooks below guard against it.
     */
    AdPlayer adPlayer = null;
    private String videoUrl = null;
    /**
     * Truncated from the video asset's duration and divided by 1000 for the player, so 15000
     * becomes 15.0.
     */
    private int videoDuration = 0;
    /**
     * Null when the ad has no VPAID asset, in which case the video URL, duration and ad parameters
     * also keep their defaults.
     */
    private String vpaidUrl;
    private String adParams;

    public VpaidVideoAdView(Context context, AdFormat adFormat, Ad2 ad, TemplateListener listener) {
        super(context, adFormat, ad, listener);
        VpaidAsset vpaidAsset = (VpaidAsset) super.ad.getAsset(AdParamType.VPAID);
        // Video and ad-parameter data are read only inside this branch, and ad parameters only
        // when a video asset exists.
        if (vpaidAsset != null) {
            vpaidUrl = ConfigManager.getInstance(super.context).basePath + vpaidAsset.fileName;
            VideoAsset videoAsset = (VideoAsset) super.ad.getAsset(AdParamType.VIDEO);
            if (videoAsset != null) {
                videoDuration = (int) videoAsset.duration;
                videoUrl = videoAsset.url;
                AdParams adParams = (AdParams) super.ad.getAsset(AdParamType.AD_PARAM);
                if (adParams != null) {
                    this.adParams = adParams.data;
                }
            }
        }
    }

    @Override
    public final boolean isReady() {
        return ready;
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
        // Each call replaces the player state, web view and player with new instances.
        playerState = new PlayerState();
        webView = new WebAdView(super.context);
        webView.setId(200);
        adPlayer = new AdPlayer(super.handler);
        adPlayer.init(super.context, vpaidUrl, adParams, webView, playerState, super.ad.getExtras());
        adPlayer.updateDuration(this.videoDuration / 1000.0F);
        adPlayer.attachView(super.context, getAdLayoutParams());
        // Hides the loading view when the player reports it is ready.
        adPlayer.listener = new AdPlayerListener() {

            @Override
            public final void onPlayerReady() {
                hideLoadingView();
            }
        };
        super.dispatcher.player = adPlayer;

        RelativeLayout adViewLayout = new RelativeLayout(super.context);
        adViewLayout.setLayoutParams(getAdLayoutParams());

        // Index 0 keeps the web view under the overlay, so the overlay is drawn on top and gets
        // touches first.
        adViewLayout.addView(webView, 0);

        View overlayView = new View(super.context);
        overlayView.setLayoutParams(getAdLayoutParams());
        // Reuses the parent's touchListener field instead of creating a new listener.
        overlayView.setOnTouchListener(super.touchListener);
        adViewLayout.addView(overlayView);
        adViewLayout.setId(super.rootViewId);
        return adViewLayout;
    }

    @Override
    protected final void animateScale(float scale) {
        // The first animation has zero duration, so the uniform scale applies at once and the
        // fitting step runs in its end callback.
        this.scaleTarget.animate().setDuration(0L).scaleX(scale).scaleY(scale).setListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // The mask view is removed whenever this animation ends, even for a scale of zero.
                ViewUtils.removeViews(new View[]{maskView});
                // At scale zero the view stays collapsed and no fitting is applied.
                if (scale != 0.0F) {
                    // Separate ratios map the web view's measured size onto the ad size and
                    // override the uniform scale. For a 320x480 ad, a 640x960 web view gives 0.5
                    // and 0.5, and a 400x480 one gives 0.8 and 1.0.
                    float widthRatio = (float) getAdWidth() / webView.getMeasuredWidth();
                    float heightRatio = (float) getAdHeight() / webView.getMeasuredHeight();
                    // Passing a null listener stops this second animation from running the fitting
                    // step again.
                    scaleTarget.animate().setDuration(0L).scaleX(widthRatio).scaleY(heightRatio).setListener(null);
                }

            }

            @Override
            public final void onAnimationStart(Animator animation) {}

            @Override
            public final void onAnimationCancel(Animator animation) {}

            @Override
            public final void onAnimationRepeat(Animator animation) {}
        });
    }

    @Override
    public final void setupLayout(RelativeLayout adContainer) {
        super.setupLayout(adContainer);

        // Only start and the quartiles are forwarded. These callbacks use adPlayer without a null
        // check, so createView must run first.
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

            public final void onUrlsReceived(List<String> list) {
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

        // A null adPlayer or a failing load is logged instead of escaping from setupLayout.
        try {
            AdPlayer adPlayer = this.adPlayer;
            super.ad.getAsset(AdParamType.VIDEO);
            // The video URL reaches the player only after init, just before load.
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
        // The player is destroyed before the parent, and any Throwable is logged rather than
        // rethrown.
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
        // hideLoadingView and the listener run on the handler's thread. With no handler they are
        // skipped, but the parent still processes the event.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        hideLoadingView();
                        if (listener != null) {
                            // A null json throws here and is caught by the surrounding handler.
                            listener.onTrackEvent(json.toString());
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            });
        }
        // The result always comes from the parent, independent of the posted task.
        return super.dispatchEvent(event, json);
    }

    @Override
    public final String resolveSource(AdFormat adFormat, Ad2 ad) {
        // A non-null overrideUrl wins over the parent's source.
        if (overrideUrl == null) {
            return super.resolveSource(adFormat, ad);
        } else {
            return overrideUrl;
        }
    }

    @Override
    public final void onClick() {
        // The parent handles the click first, and the player hears AdClickThru only if it exists.
        super.onClick();
        if (adPlayer != null) {
            adPlayer.sendEvent("AdClickThru");
        }
    }

    @Override
    public final void onImpression(String impressionUrl) {
        // The player gets AdImpression only after the parent has handled the impression URL.
        super.onImpression(impressionUrl);
        if (adPlayer != null) {
            adPlayer.sendEvent("AdImpression");
        }
    }

    @Override
    public final void onTouchInteraction() {
        // Touch and secondary interactions both send the same AdInteraction event to the player.
        super.onTouchInteraction();
        if (adPlayer != null) {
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
