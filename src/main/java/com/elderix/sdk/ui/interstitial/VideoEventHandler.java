/*
 * Receives callbacks from a template player and turns them into tracking events on
 * InterstitialAdActivity2, and for some of them into calls on its __InterstitialAdListener. Each
 * callback sends one fixed TrackingEvent, given by the code below rather than by the callback's
 * name. Where a callback checks the boolean from dispatchTrackingEvent, the listener is called
 * only when that value is true. Callbacks that take an element id store it in currentElementId
 * before dispatching. Most callbacks that reach the listener swallow any exception, but onMessage
 * and onQuartileTrack do not, so exceptions from them reach the caller.
 */
package com.elderix.sdk.ui.interstitial;

import com.elderix.sdk.tracking.TrackingEvent;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.ui.view.template.TemplateListener;
import com.torrobex.sdk.InterstitialAd.__InterstitialAdListener;

import java.util.List;

final class VideoEventHandler implements TemplateListener {
    final InterstitialAdActivity2 adActivity;

    VideoEventHandler(InterstitialAdActivity2 interstitialAdActivity2) {
        this.adActivity = interstitialAdActivity2;
    }

    @Override
    public final void onRetry() {
        this.adActivity.dispatchTrackingEvent(TrackingEvent.REWIND);
    }

    /**
     * The skip event is sent from onClose, and this callback sends START.
     */
    @Override
    public final void onSkip() {
        this.adActivity.dispatchTrackingEvent(TrackingEvent.START);
    }

    /**
     * onReady, onResume and onFinish have empty bodies and send nothing.
     */
    @Override
    public final void onReady() {
    }

    @Override
    public final void onFirstQuartile() {
        this.adActivity.dispatchTrackingEvent(TrackingEvent.FIRST_QUARTILE);
    }

    @Override
    public final void onThirdQuartile() {
        this.adActivity.dispatchTrackingEvent(TrackingEvent.MIDPOINT);
    }

    @Override
    public final void onFullscreen() {
        this.adActivity.dispatchTrackingEvent(TrackingEvent.THIRD_QUARTILE);
    }

    @Override
    public final void onPause() {
        this.adActivity.dispatchTrackingEvent(TrackingEvent.RESUME);
    }

    @Override
    public final void onPlay() {
        this.adActivity.dispatchTrackingEvent(TrackingEvent.PAUSE);
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onClose() {
        this.adActivity.dispatchTrackingEvent(TrackingEvent.SKIP);
    }

    @Override
    public final void onExit() {
        this.adActivity.dispatchTrackingEvent(TrackingEvent.COMPLETE);
    }

    @Override
    public final void onMute() {
        this.adActivity.dispatchTrackingEvent(TrackingEvent.VIEW_ATTACHED);
    }

    @Override
    public final void onUnmute() {
        this.adActivity.dispatchTrackingEvent(TrackingEvent.AD_MARKER_CLICK);
    }

    /**
     * beginClick runs before any event is sent. CLICK_TRACKING is always sent, while onAdClicked
     * follows only when the CLICK dispatch returns true.
     */
    @Override
    public final void onClickTrack(String elementId) {
        try {
            this.adActivity.beginClick();
            this.adActivity.currentElementId = elementId;
            this.adActivity.dispatchTrackingEvent(TrackingEvent.CLICK_TRACKING);
            if (this.adActivity.dispatchTrackingEvent(TrackingEvent.CLICK)) {
                __InterstitialAdListener listener = this.adActivity.getListener();
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
            // Auto-close needs both a clickable ad and triggers present. It looks up the CLICK
            // response for the wildcard element "*", and a null response, or one without
            // auto-close, leaves the ad open.
            if (this.adActivity.clickable && this.adActivity.actionTriggers != null) {
                TriggerResponse findResponse = this.adActivity.actionTriggers.findResponse("*", TrackingEvent.CLICK);
                if (findResponse != null && findResponse.isAutoClose()) {
                    this.adActivity.finishAd();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends UNMUTE, and calls onAdUnmute only when that dispatch returns true.
     */
    @Override
    public final void onOpenUrl(String elementId) {
        try {
            this.adActivity.currentElementId = elementId;
            if (this.adActivity.dispatchTrackingEvent(TrackingEvent.UNMUTE)) {
                __InterstitialAdListener listener = this.adActivity.getListener();
                if (listener != null) {
                    listener.onAdUnmute();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passes a null URL list with the message, whereas onUrlsReceived passes URLs with a null
     * message.
     */
    @Override
    public final void onVideoError(String msg) {
        try {
            this.adActivity.trackEvent(TrackingEvent.AD_ERROR, null, msg);
        } catch (Exception e) {
        }
    }

    /**
     * Ads that are not video ignore size changes, and for video ads the width and height become
     * the onVideoProgress arguments.
     */
    @Override
    public final void onSizeChanged(int width, int height) {
        if (this.adActivity.isVideo) {
            try {
                __InterstitialAdListener listener = this.adActivity.getListener();
                if (listener != null) {
                    listener.onVideoProgress(width, height);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both this method and onQuartileTrack can call onAdImpression, from IMPRESSION and from
     * VIEWABLE_IMPRESSION, so one ad may report it twice.
     */
    @Override
    public final void onMessage(String elementId) {
        this.adActivity.currentElementId = elementId;
        if (this.adActivity.dispatchTrackingEvent(TrackingEvent.IMPRESSION)) {
            __InterstitialAdListener listener = this.adActivity.getListener();
            if (listener != null) {
                listener.onAdImpression();
            }
        }
    }

    @Override
    public final void onShow() {
        // Paired with onHide, so for video ads the listener receives onVideoStart and onVideoEnd.
        if (this.adActivity.isVideo) {
            try {
                __InterstitialAdListener listener = this.adActivity.getListener();
                if (listener != null) {
                    listener.onVideoStart();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onUrlsReceived(List<String> urls) {
        this.adActivity.trackEvent(TrackingEvent.PROGRESS, urls, null);
    }

    /**
     * Here the dispatch result is ignored and no listener is called.
     */
    @Override
    public final void onImpression(String elementId) {
        this.adActivity.currentElementId = elementId;
        this.adActivity.dispatchTrackingEvent(TrackingEvent.CUSTOM_EVENT_IMPRESSION);
    }

    /**
     * Closes the ad only when a video player exists, and does nothing otherwise.
     */
    @Override
    public final void onStart() {
        try {
            if (this.adActivity.videoPlayer != null) {
                this.adActivity.finishAd();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends MUTE, and calls onAdMute only when that dispatch returns true.
     */
    @Override
    public final void onTrackEvent(String elementId) {
        try {
            this.adActivity.currentElementId = elementId;
            if (this.adActivity.dispatchTrackingEvent(TrackingEvent.MUTE)) {
                __InterstitialAdListener listener = this.adActivity.getListener();
                if (listener != null) {
                    listener.onAdMute();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * trackId is not used, and onRewarded is called with no tracking dispatch or result check
     * whenever a listener is present.
     */
    @Override
    public final void onMidpointTrack(String trackId) {
        try {
            __InterstitialAdListener listener = this.adActivity.getListener();
            if (listener != null) {
                listener.onRewarded();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onQuartileTrack(String elementId) {
        this.adActivity.currentElementId = elementId;
        if (this.adActivity.dispatchTrackingEvent(TrackingEvent.VIEWABLE_IMPRESSION)) {
            __InterstitialAdListener listener = this.adActivity.getListener();
            if (listener != null) {
                listener.onAdImpression();
            }
        }
    }

    @Override
    public final void onHide() {
        if (this.adActivity.isVideo) {
            try {
                __InterstitialAdListener listener = this.adActivity.getListener();
                if (listener != null) {
                    listener.onVideoEnd();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onFinish() {
    }

    /**
     * REPLAY is sent here, while onRetry sends REWIND.
     */
    @Override
    public final void onReplay() {
        this.adActivity.dispatchTrackingEvent(TrackingEvent.REPLAY);
    }
}
