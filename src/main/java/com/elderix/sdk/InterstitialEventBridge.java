package com.elderix.sdk;

import com.elderix.sdk.Logger;
import com.torrobex.sdk.InterstitialAd.__InterstitialAdListener;

import java.util.List;

/**
 * Relays template callbacks for one shown interstitial to the app listener and to the ad's
 * tracking. Every callback catches and logs its own exceptions, so a failing listener or tracker
 * never propagates back into the template.
 */
final class InterstitialEventBridge implements com.elderix.sdk.ui.view.template.TemplateListener
{
	final InterstitialAdImpl adImpl;
	/**
	 * May be null. Each callback checks it before forwarding, while logging and tracking still run
	 * without a listener.
	 */
	final __InterstitialAdListener listener;
	final String placement;

	InterstitialEventBridge(InterstitialAdImpl ad, __InterstitialAdListener listener, String placement)
	{
		adImpl = ad;
		this.listener = listener;
		this.placement = placement;
	}

	@Override
	public final void onStart()
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Start");
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onStop()
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Stop");
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onClick(String url)
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Click");
			// The log line is always written, but the listener hears the click only when adImpl
			// allows it for this url.
			if (adImpl.isClickAllowed(url) && listener != null)
				listener.onAdClicked();
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onMute(String src)
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Mute");
			// As with clicks, the mute log is unconditional and forwarding depends on the source
			// being allowed.
			if (adImpl.isMuteAllowed(src) && listener != null)
				listener.onAdMute();
		}
		catch (Exception e)
		{ 
			Logger.logError(e);
		}
	}

	@Override
	public final void onUnmute(String src)
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Unmute");
			if (adImpl.isUnmuteAllowed(src) && listener != null)
				listener.onAdUnmute();
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onReplay(String src)
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Replay");
			adImpl.replay(src);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onDismiss()
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Dismiss");
			// Dismissal is forwarded unconditionally; no tracking event is recorded for it here.
			if (listener != null)
				listener.onInterstitialDismissed();
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onShow()
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Show");
			if (listener != null)
				listener.onInterstitialDisplayed();

			// the impression is reported only once per show
			if (adImpl.trackedEvents != null && !adImpl.trackedEvents.contains(com.elderix.sdk.tracking.TrackingEvent.IMPRESSION))
			{
				// IMPRESSION is marked before recordImpression runs. If recording then fails or
				// returns false, a later onShow still will not retry it. If trackedEvents is null,
				// no impression is recorded at all.
				adImpl.trackedEvents.add(com.elderix.sdk.tracking.TrackingEvent.IMPRESSION);
				// onAdImpression is sent only when recordImpression reports success.
				if (adImpl.recordImpression(placement) && listener != null)
					listener.onAdImpression();
			}
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onPlaybackStart()
	{
		try
		{
			// Playback milestones go only to tracking and never reach the listener.
			adImpl.trackEvent(com.elderix.sdk.tracking.TrackingEvent.START);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onFirstQuartile()
	{
		try
		{
			adImpl.trackEvent(com.elderix.sdk.tracking.TrackingEvent.FIRST_QUARTILE);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onMidpoint()
	{
		try
		{
			adImpl.trackEvent(com.elderix.sdk.tracking.TrackingEvent.MIDPOINT);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onThirdQuartile()
	{
		try
		{
			adImpl.trackEvent(com.elderix.sdk.tracking.TrackingEvent.THIRD_QUARTILE);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onPlaybackComplete()
	{
		try
		{
			adImpl.trackEvent(com.elderix.sdk.tracking.TrackingEvent.COMPLETE);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onSkip()
	{
		try
		{
			adImpl.trackEvent(com.elderix.sdk.tracking.TrackingEvent.SKIP);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onVideoStart()
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Video Start");
			if (listener != null)
				listener.onVideoStart();
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onVideoEnd()
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Video End");
			if (listener != null)
				listener.onVideoEnd();
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onVideoProgress(int currMillis, int totalMillis)
	{
		try
		{
			// Forwarded on every tick with no logging, values as the template supplies them.
			if (listener != null)
				listener.onVideoProgress(currMillis, totalMillis);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onRewind()
	{
		try
		{
			adImpl.trackEvent(com.elderix.sdk.tracking.TrackingEvent.REWIND);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onTrackingUrls(List<String> list)
	{
		try
		{
			adImpl.trackUrls(list);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onPause()
	{
		try
		{
			adImpl.trackEvent(com.elderix.sdk.tracking.TrackingEvent.PAUSE);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onResume()
	{
		try
		{
			adImpl.trackEvent(com.elderix.sdk.tracking.TrackingEvent.RESUME);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onQuartile(String q)
	{
		try
		{
			adImpl.handleQuartile(q);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onRewarded()
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Rewarded");
			if (listener != null)
				listener.onRewarded();
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onCustomEventImpression(String name)
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Custom Event Impression");
			adImpl.trackCustomEvent(name);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onImpression(String src)
	{
		try
		{
			// Only logged. The listener's impression callback comes from onShow, not from here.
			Logger.log(adImpl.tag, adImpl+"Impression");
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onViewableImpression(String src)
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Viewable Impression");
			// Viewable impressions are tracked but never forwarded to the listener.
			adImpl.trackViewableImpression(src);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onReset()
	{
		try
		{
			adImpl.resetVideo();
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onAdMarkerClick()
	{
		try
		{
			adImpl.trackEvent(com.elderix.sdk.tracking.TrackingEvent.AD_MARKER_CLICK);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}
}
