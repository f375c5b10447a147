package com.elderix.sdk.ui.view.template;

import java.util.List;

/**
 * Callbacks from a template to its host covering readiness, playback, tracking, clicks, visibility
 * and sizing.
 */
public interface TemplateListener
{
    public void onReady();
    public void onMessage(String msg);

    public void onStart();
    /**
     * The quartile and midpoint track calls carry a track id; the plain quartile calls do not.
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
}
