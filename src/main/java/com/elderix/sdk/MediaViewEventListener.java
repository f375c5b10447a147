/*
 * Receives callbacks from one AdView template and turns them into tracking calls on the NativeAd2
 * it was created for, plus, for some, notifications to the controller's adListener. Every
 * non-empty callback catches and logs its own exceptions, so failures never propagate back into
 * the template. The event each callback reports is set by its body, as noted on each method, not
 * by its name. adListener is read from the controller at callback time, so it reflects the most
 * recent attach.
 */
package com.elderix.sdk;

import com.elderix.sdk.tracking.TrackingEvent;
import com.elderix.sdk.Logger;
import com.elderix.sdk.ui.view.template.TemplateListener;

import java.util.List;

final class MediaViewEventListener implements TemplateListener {
    final MediaViewController controller;
    final NativeAd2 ad;

    MediaViewEventListener(MediaViewController mediaViewController, NativeAd2 nativead) {
        controller = mediaViewController;
        ad = nativead;
    }

    /**
     * Only logs "Start"; no tracking.
     */
    @Override
    public final void onReady() {
        try {
            Logger.log(controller.tag, "" + controller + "Start");
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Only logs "Stop"; no tracking.
     */
    @Override
    public final void onResume() {
        try {
            Logger.log(controller.tag, "" + controller + "Stop");
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Records a click; onAdClicked fires only when trackClick returns true and a listener exists,
     * so a click the ad does not count is not reported.
     */
    @Override
    public final void onMessage(String adId) {
        try {
            Logger.log(controller.tag, "" + controller + "Click");
            if (ad.trackClick(adId)
                    && controller.adListener != null) {
                controller.adListener.onAdClicked();
            }
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Intentionally empty.
     */
    @Override
    public final void onPlay() {
    }

    /**
     * Records a mute; onAdMute fires only when trackMute returns true and a listener exists.
     */
    @Override
    public final void onTrackEvent(String adId) {
        try {
            Logger.log(controller.tag, "" + controller + "Mute");
            if (ad.trackMute(adId)
                    && controller.adListener != null) {
                controller.adListener.onAdMute();
            }
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Records an unmute; onAdUnmute fires under the same true-and-listener rule.
     */
    @Override
    public final void onClickTrack(String adId) {
        try {
            Logger.log(controller.tag, "" + controller + "Unmute");
            if (ad.trackUnmute(adId)
                    && controller.adListener != null) {
                controller.adListener.onAdUnmute();
            }
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Records a replay; no listener notification.
     */
    @Override
    public final void onImpression(String adId) {
        try {
            Logger.log(controller.tag, "" + controller + "Replay");

            ad.trackReplay(adId);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Records an impression; onAdImpression fires only when trackImpression returns true.
     */
    @Override
    public final void onVideoError(String adId) {
        try {
            Logger.log(controller.tag, "" + controller + "Impression");
            if (ad.trackImpression(adId)
                    && controller.adListener != null) {
                controller.adListener.onAdImpression();
            }
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Records a viewable impression without notifying the listener.
     */
    @Override
    public final void onMidpointTrack(String adId) {
        try {
            Logger.log(controller.tag, "" + controller + "Viewable Impression");

            ad.trackViewableImpression(adId);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Sends TrackingEvent.START.
     */
    @Override
    public final void onSkip() {
        try {
            ad.trackEvent(TrackingEvent.START);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Sends TrackingEvent.FIRST_QUARTILE.
     */
    @Override
    public final void onFirstQuartile() {
        try {
            ad.trackEvent(TrackingEvent.FIRST_QUARTILE);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Sends TrackingEvent.MIDPOINT.
     */
    @Override
    public final void onThirdQuartile() {
        try {
            ad.trackEvent(TrackingEvent.MIDPOINT);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Sends TrackingEvent.THIRD_QUARTILE.
     */
    @Override
    public final void onClose() {
        try {
            ad.trackEvent(TrackingEvent.THIRD_QUARTILE);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Sends TrackingEvent.COMPLETE.
     */
    @Override
    public final void onReplay() {
        try {
            ad.trackEvent(TrackingEvent.COMPLETE);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Sends TrackingEvent.SKIP.
     */
    @Override
    public final void onMute() {
        try {
            ad.trackEvent(TrackingEvent.SKIP);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Notifies onVideoStart with no tracking call.
     */
    @Override
    public final void onUnmute() {
        try {
            Logger.log(controller.tag, "" + controller + "Video Start");
            if (controller.adListener != null) {
                controller.adListener.onVideoStart();
            }
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Notifies onVideoEnd with no tracking call.
     */
    @Override
    public final void onFullscreen() {
        try {
            Logger.log(controller.tag, "" + controller + "Video End");
            if (controller.adListener != null) {
                controller.adListener.onVideoEnd();
            }
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Passes width and height unchanged as the two arguments of onVideoProgress.
     */
    @Override
    public final void onSizeChanged(int width, int height) {
        try {
            if (controller.adListener != null) {
                controller.adListener.onVideoProgress(width, height);
            }
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Intentionally empty.
     */
    @Override
    public final void onStart() {
    }

    /**
     * Intentionally empty.
     */
    @Override
    public final void onFinish() {
    }

    /**
     * Sends TrackingEvent.REWIND.
     */
    @Override
    public final void onExit() {
        try {
            ad.trackEvent(TrackingEvent.REWIND);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Hands the whole URL list to the ad for tracking.
     */
    @Override
    public final void onUrlsReceived(List<String> urls) {
        try {
            ad.trackUrls(urls);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Sends TrackingEvent.PAUSE.
     */
    @Override
    public final void onShow() {
        try {
            ad.trackEvent(TrackingEvent.PAUSE);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Sends TrackingEvent.RESUME.
     */
    @Override
    public final void onHide() {
        try {
            ad.trackEvent(TrackingEvent.RESUME);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    @Override
    public final void onQuartileTrack(String adId) {
        try {
            ad.trackQuartile(adId);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Records a custom-event impression without notifying the listener.
     */
    @Override
    public final void onOpenUrl(String adId) {
        try {
            Logger.log(controller.tag, "" + controller + "Custom Event Impression");

            ad.trackCustomEventImpression(adId);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Pauses the ad itself rather than sending a tracking event.
     */
    @Override
    public final void onPause() {
        try {
            ad.pauseAd();
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    /**
     * Sends TrackingEvent.AD_MARKER_CLICK.
     */
    @Override
    public final void onRetry() {
        try {
            ad.trackEvent(TrackingEvent.AD_MARKER_CLICK);
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }
}
