/*
 * Translates callbacks from the template view and from mediated ad adapters into tracking calls on
 * an InterstitialAdImpl and events on the app's __InterstitialAdListener. Each template callback
 * with a body runs in its own try/catch that logs any Exception, and the listener is null-checked
 * because it may be absent. Where a tracking method returns a boolean, the listener hears of the
 * click, mute, unmute or impression only when it returns true. The adapter callbacks at the end
 * carry no arguments of their own and reuse the matching template handler, passing null where a
 * source string is expected.
 */
package com.elderix.sdk;

import com.elderix.sdk.Logger;
import com.torrobex.sdk.InterstitialAd.__InterstitialAdListener;

import java.util.List;

final class InterstitialEventBridge implements com.elderix.sdk.ui.view.template.TemplateListener,
		com.elderix.sdk.customevent.AdEventListener
{
	final InterstitialAdImpl adImpl;
	final __InterstitialAdListener listener;
	final String placement;

	InterstitialEventBridge(InterstitialAdImpl ad, __InterstitialAdListener listener, String placement)
	{
		adImpl = ad;
		this.listener = listener;
		this.placement = placement;
	}

	@Override
	public final void onReady()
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
	public final void onResume()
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

	/**
	 * The url goes to trackClick unchanged; it is null when the click comes from a mediated
	 * adapter through onAdClicked.
	 */
	@Override
	public final void onMessage(String url)
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Click");
			if (adImpl.trackClick(url) && listener != null)
				listener.onAdClicked();
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onTrackEvent(String src)
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Mute");
			if (adImpl.trackMute(src) && listener != null)
				listener.onAdMute();
		}
		catch (Exception e)
		{ 
			Logger.logError(e);
		}
	}

	@Override
	public final void onClickTrack(String src)
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Unmute");
			if (adImpl.trackUnmute(src) && listener != null)
				listener.onAdUnmute();
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	/**
	 * Forwards src to trackReplay and never notifies the listener.
	 */
	@Override
	public final void onImpression(String src)
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Replay");
			adImpl.trackReplay(src);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	/**
	 * Tells the listener the interstitial was dismissed; onAdDismissed from an adapter also lands
	 * here.
	 */
	@Override
	public final void onStart()
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Dismiss");
			if (listener != null)
				listener.onInterstitialDismissed();
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onAdShown()
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Show");
			if (listener != null)
				listener.onInterstitialDisplayed();

			// the impression is reported only once per show
			if (adImpl.trackedEvents != null && !adImpl.trackedEvents.contains(com.elderix.sdk.tracking.TrackingEvent.IMPRESSION))
			{
				// The event is recorded before trackImpression runs, so two onAdShown calls in one
				// show make one attempt even if the first tracking call returns false. With a null
				// set, as before any mediated show, no impression is tracked.
				adImpl.trackedEvents.add(com.elderix.sdk.tracking.TrackingEvent.IMPRESSION);
				if (adImpl.trackImpression(placement) && listener != null)
					listener.onAdImpression();
			}
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	/**
	 * Like onFirstQuartile, onThirdQuartile, onClose, onReplay, onMute, onExit, onShow, onHide and
	 * onRetry, this sends one fixed TrackingEvent and does not notify the listener; the event
	 * named in each body is the one sent, whatever the handler is called.
	 */
	@Override
	public final void onSkip()
	{
		try
		{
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
	public final void onThirdQuartile()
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
	public final void onClose()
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
	public final void onReplay()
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
	public final void onMute()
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

	/**
	 * Reports the video start to the listener; an adapter's onAdStart also arrives here.
	 */
	@Override
	public final void onUnmute()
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
	public final void onFullscreen()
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

	/**
	 * Progress values go to the listener as given; on the adapter path, onAdProgress narrows them
	 * from long first.
	 */
	@Override
	public final void onSizeChanged(int currMillis, int totalMillis)
	{
		try
		{
			if (listener != null)
				listener.onVideoProgress(currMillis, totalMillis);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onExit()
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
	public final void onUrlsReceived(List<String> list)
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
	public final void onShow()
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
	public final void onHide()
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
	public final void onQuartileTrack(String q)
	{
		try
		{
			adImpl.trackQuartile(q);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onAdRewarded()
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
	public final void onOpenUrl(String name)
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Custom Event Impression");
			adImpl.trackCustomEventImpression(name);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	/**
	 * Only writes a log line; nothing is tracked and the listener is not called.
	 */
	@Override
	public final void onVideoError(String src)
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Impression");
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

	@Override
	public final void onMidpointTrack(String src)
	{
		try
		{
			Logger.log(adImpl.tag, adImpl+"Viewable Impression");
			adImpl.trackViewableImpression(src);
		}
		catch (Exception e)
		{
			Logger.logError(e);
		}
	}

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
	public final void onRetry()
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

	/**
	 * This, onFinish and onPause are empty, so these template events neither track nor notify.
	 */
	@Override
	public final void onPlay()
	{
	}

	@Override
	public final void onFinish()
	{
	}

	@Override
	public final void onPause()
	{
	}

	// A mediated interstitial reports through these; each goes the way of the template event of
	// the same meaning.

	@Override
	public final void onAdFailed(com.torrobex.sdk.CustomEventError error)
	{
		Logger.log(adImpl.tag, adImpl+"Failed " + error);
	}

	@Override
	public final void onAdClicked()
	{
		onMessage(null);
	}

	/**
	 * Empty: this bridge tracks the impression only in onAdShown, which keeps it to one per show.
	 */
	@Override
	public final void onAdImpression()
	{
	}

	@Override
	public final void onAdMute()
	{
		onTrackEvent(null);
	}

	@Override
	public final void onAdUnmute()
	{
		onClickTrack(null);
	}

	@Override
	public final void onAdStart()
	{
		onUnmute();
	}

	@Override
	public final void onAdEnd()
	{
		onFullscreen();
	}

	/**
	 * The casts keep the low 32 bits, so a long above Integer.MAX_VALUE, about 24.8 days in
	 * milliseconds, wraps; ordinary durations such as 30000 pass through unchanged.
	 */
	@Override
	public final void onAdProgress(long progress, long duration)
	{
		onSizeChanged((int) progress, (int) duration);
	}

	@Override
	public final void onAdDismissed()
	{
		onStart();
	}

	@Override
	public final void onAdDestroyed()
	{
	}
}
