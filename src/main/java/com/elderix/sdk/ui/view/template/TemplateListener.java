/*
 * Callback contract a template uses to report lifecycle, playback, tracking, link and sizing
 * events to its owner. Adapter supplies empty bodies, so a listener overrides only the events it
 * needs.
 */
package com.elderix.sdk.ui.view.template;

import java.util.List;

public interface TemplateListener
{
    public void onReady();
    public void onMessage(String msg);

    public void onStart();
    /**
     * The quartile and midpoint track calls carry a tracking id string, separate from the
     * no-argument quartile notices.
     */
    public void onQuartileTrack(String trackId);
    public void onFirstQuartile();
    public void onMidpointTrack(String trackId);
    public void onThirdQuartile();
    public void onFinish();

    public void onMute();
    public void onUnmute();
    public void onPause();
    public void onPlay();
    public void onResume();
    public void onSkip();

    public void onRetry();
    public void onExit();

    public void onShow();
    public void onHide();

    public void onClickTrack(String trackId);
    public void onOpenUrl(String deepLink);

    public void onImpression(String trackId);
    public void onTrackEvent(String trackId);

    public void onUrlsReceived(List<String> urls);

    public void onVideoError(String message);

    public void onReplay();

    public void onClose();

    public void onSizeChanged(int width, int height);

    public void onFullscreen();

    /**
     * A listener that ignores every callback except the ones it overrides; it also hears the
     * phone turning on its side while the view plays.
     */
    public static class Adapter implements TemplateListener
    {
        /**
         * This method is not part of TemplateListener, so it can be reached only through an
         * Adapter-typed reference, never through the interface.
         */
        public void onOrientationChanged(String orientation) {}

        @Override public void onReady() {}
        @Override public void onMessage(String msg) {}
        @Override public void onStart() {}
        @Override public void onQuartileTrack(String trackId) {}
        @Override public void onFirstQuartile() {}
        @Override public void onMidpointTrack(String trackId) {}
        @Override public void onThirdQuartile() {}
        @Override public void onFinish() {}
        @Override public void onMute() {}
        @Override public void onUnmute() {}
        @Override public void onPause() {}
        @Override public void onPlay() {}
        @Override public void onResume() {}
        @Override public void onSkip() {}
        @Override public void onRetry() {}
        @Override public void onExit() {}
        @Override public void onShow() {}
        @Override public void onHide() {}
        @Override public void onClickTrack(String trackId) {}
        @Override public void onOpenUrl(String deepLink) {}
        @Override public void onImpression(String trackId) {}
        @Override public void onTrackEvent(String trackId) {}
        @Override public void onUrlsReceived(List<String> urls) {}
        @Override public void onVideoError(String message) {}
        @Override public void onReplay() {}
        @Override public void onClose() {}
        @Override public void onSizeChanged(int width, int height) {}
        @Override public void onFullscreen() {}
    }
}
