/*
 * Drives one full-screen interstitial from load to teardown. The constructor fills the inherited
 * request state from a non-null Context and sets up the preloader, and load repeats that
 * preparation before starting to load with a timeout. show then either hands a mediated ad to its
 * adapter, routing events through an InterstitialEventBridge, or starts InterstitialAdActivity
 * with the ad serialized into a Bundle. The process-wide AdApi instance carries shared state: show
 * stores the listener in displayLock, destroy releases it, and close acts on whatever controller
 * sits in sessionLock.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.cache.AdApi;
import com.elderix.sdk.customevent.InterstitialCustomEvent;
import com.elderix.sdk.customevent.RewardedVideoAdapter;
import com.elderix.sdk.tracking.TrackingEvent;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.Logger;
import com.elderix.sdk.ui.view.template.AdView;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InterstitialAd.__InterstitialAdListener;
import com.torrobex.sdk.InterstitialAdActivity;
import com.torrobex.sdk.RequestInfo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class InterstitialAdImpl extends AdBase
{
	private __InterstitialAdListener listener = null;

	private int enterAnimId = -1;
	private int exitAnimId = -1;
	private boolean animationEnabled = false;
	private boolean autoCloseWhenEngaged = false;
	private Map<String, Object> extras = null;

	/**
	 * Replaced with a new empty set on every mediated show and read by InterstitialEventBridge to
	 * report the impression once; it stays null on the activity path.
	 */
	Set<TrackingEvent> trackedEvents = null;

	private CEAdBreak adBreak = null;
	private long ceAdBreakValue = 0;

	/**
	 * Without a Context only a log line is written, so adApi, adId, baseUrl and state are not
	 * assigned here and the preloader is not prepared.
	 */
	private InterstitialAdImpl(Context context, RequestInfo info)
	{
		super(context, false, info);
		tag = "InterstitialAd_AD";
		handler = new Handler(Looper.getMainLooper());

		this.context = context;
		if (this.context != null)
		{
			baseUrl = ConfigManager.getInstance(context).imageBaseUrl;
			adApi = AdApi.getInstance(context);
			state = 1;
			adId = AdApi.generateRandomId();
			connected = adApi.isOnline();
			prepareAd(info, adBreak, ceAdBreakValue);

			Logger.log(tag, this+"Interstitial Ad init");
		}
		else
			Logger.log(tag, this+"init context is null");
	}

	public InterstitialAdImpl(Context context, Map<String, Object> extras, RequestInfo info)
	{
		// extras is assigned after this() returns, so it is still null while the constructor runs;
		// only show reads it.
		this(context, info);
		this.extras = extras;
	}

	private void prepareAd(RequestInfo info, CEAdBreak adBreak, long adBreakValue)
	{
		// If the preloader is already set up, the call is skipped without notice.
		if (preloader != null && !preloader.valid)
		{
			String placement = null;
			if (info != null) {
				placement = info.getPlacement();
			}

			preloader.setUp(placement, adBreak, adBreakValue, internalRequest);
		}
	}

	/**
	 * When an ad is already loaded, the new listener gets onAdLoaded at once, so registering after
	 * the load still delivers that event; passing null just clears the listener.
	 */
	public final void setAdListener(__InterstitialAdListener listener)
	{
		Logger.log(tag, this+"setAdListener is null " + (listener == null));
		this.listener = listener;
		if (ad != null)
		{
			if (this.listener != null)
			{
				this.listener.onAdLoaded();
			}
		}
	}

	@Override
	protected final Object getListener() {
		return listener;
	}

	@Override
	protected final void notifyAdLoaded() {
		if (listener != null)
		{
			listener.onAdLoaded();
		}
	}

	@Override
	protected final void notifyError(AdError error) {
		if (listener != null)
		{
			listener.onError(error);
		}
	}

	/**
	 * Any Throwable from preparation or loading is logged and not rethrown.
	 */
	public final void load(RequestInfo info)
	{
		try
		{
			prepare(info, true);

			prepareAd(info, adBreak, ceAdBreakValue);

			// A missing RequestInfo or a negative timeout falls back to 0: a getTimeout() of -1
			// gives 0, while 5000 passes through as 5000.
			long timeout = 0;
			if (info != null && info.getTimeout() >= 0) {
				timeout = info.getTimeout();
			}

			loadAd(timeout, true, -1);
		}
		catch (Throwable e)
		{
			Logger.logError(e);
		}
	}

	public final void setAutoCloseWhenEngaged(boolean isAutoClose)
	{
		Logger.log(tag, this+"setAutoCloseWhenEngaged isAutoClose="+isAutoClose);
		this.autoCloseWhenEngaged = isAutoClose;
	}

	public final void show()
	{
		Logger.log(tag, this+" show " + (ad != null && context != null));
		if (ad != null && context != null)
		{
			if (listener != null)
			{
				AdApi adapi = AdApi.getInstance(context);
				__InterstitialAdListener finalListener = listener;
				boolean assignLock = true;

				try
				{
					// SDK not enabled or not ready: report the interstitial as dismissed instead of holding it
					if (!adapi.sdkEnabled || !adapi.ready)
					{
						if (finalListener != null)
							finalListener.onInterstitialDismissed();
						assignLock = false;
					}
				}
				catch (Throwable e)
				{
					Logger.logError(e);
				}

				// The lock records which listener owns the display; destroy clears it only while
				// it still points to this same listener.
				if (assignLock)
				{
					adapi.displayLock = finalListener;
				}
			}

			if (ad.customEvent != null)
			{
				// A fresh set per show lets each show report its own impression once.
				trackedEvents = new HashSet<TrackingEvent>();

				final __InterstitialAdListener uiListener = listener;
				String placement = token+"_00";

				InterstitialEventBridge eventBridge = new InterstitialEventBridge(this, uiListener, placement);
				// The adapter reports shown, dismissed, clicks and video events to the bridge.
				ad.customEvent.config = eventBridge;
				AdView.attachAd(ad, eventBridge, null, null, placement);

				// Only these two adapter kinds are shown. For either one, handleMissingAd runs
				// when the wrapped ad object is null, and an exception from show() is logged.
				if (ad.customEvent instanceof RewardedVideoAdapter)
				{
					RewardedVideoAdapter customEvent = (RewardedVideoAdapter) ad.customEvent;
					if (customEvent.rewardedVideo != null)
					{
						try
						{
							customEvent.rewardedVideo.show();
						}
						catch (Throwable e)
						{
							Logger.logError(e);
						}
					}
					else
					{
						customEvent.handleMissingAd();
					}
				}
				else if (ad.customEvent instanceof InterstitialCustomEvent)
				{
					InterstitialCustomEvent customEvent = (InterstitialCustomEvent) ad.customEvent;
					if (customEvent.interstitial != null)
					{
						try
						{
							customEvent.interstitial.show();
						}
						catch (Throwable e)
						{
							Logger.logError(e);
						}
					}
					else
					{
						customEvent.handleMissingAd();
					}
				}

			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(context, InterstitialAdActivity.class);

				// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a Context
				// that is not an Activity.
				if (!(context instanceof Activity))
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Bundle args = new Bundle();
				args.putString("PROFILE", ad.toString());
				args.putString("PLACEMENT", placement);
				args.putString("TOKEN", token);
				args.putInt("IS_AUTO_CLOSE_WHEN_ENGAGED", autoCloseWhenEngaged ? 1 : 0);
				args.putString("PLACEMENT_GROUP", placementGroup != null ? placementGroup : "");
				args.putLong("app_req_token", appRequestToken);
				args.putInt("seq_no", seqNo);
				args.putInt("ad_break_type", adBreakType);
				args.putLong("ad_break_value", adBreakValue);
				args.putLong("cppt", getCppt());
				args.putInt("cue_point_type", cuePointType);
				args.putLong("cue_point_value", getCuePointValue());

				if (extras != null)
				{
					// SILENT_START is written only when extras were supplied, and it defaults to
					// true when they lack the key.
					args.putBoolean("SILENT_START", extras.containsKey("SILENT_START") ? (Boolean) extras.get("SILENT_START") : true);
				}

				args.putParcelable("request_info", internalRequest);

				// overridePendingTransition has to follow startActivity directly and exists only
				// on Activity, so a non-Activity context opens without the custom animation.
				if (animationEnabled)
				{
					args.putInt("ENTER_ANIM_ID", enterAnimId);
					intent.putExtras(args);
					context.startActivity(intent);

					if (context instanceof Activity)
						((Activity) context).overridePendingTransition(enterAnimId, exitAnimId);
				}
				else
				{
					intent.putExtras(args);
					context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * animationEnabled is never reset, so later plain show() calls reuse these animation ids.
	 */
	public final void showWithAnimation(int enterAnimId, int exitAnimId)
	{
		this.enterAnimId = enterAnimId;
		this.exitAnimId = exitAnimId;
		this.animationEnabled = true;
		this.show();
	}

	/**
	 * Order matters: the lock is released before listener is nulled, because the identity check
	 * needs the old listener. The adapter is destroyed before super.destroy(), and any Throwable
	 * is logged.
	 */
	@Override
	public final void destroy()
	{
		try
		{
			if (context != null && listener != null)
			{
				AdApi adapi = AdApi.getInstance(context);
				final __InterstitialAdListener finalListener = listener;
				if (adapi.displayLock != null && finalListener != null)
				{
					if (adapi.displayLock == finalListener)
						adapi.displayLock = null;
				}
			}

			listener = null;

			if (ad != null && ad.customEvent != null)
			{
				if (trackedEvents != null)
					trackedEvents.clear();
				ad.customEvent.destroy();
				ad.customEvent = null;
			}
			super.destroy();
		}
		catch (Throwable e)
		{
			Logger.logError(e);
		}
	}

	/**
	 * Closes the controller currently held in AdApi.sessionLock, not one tied to this instance; a
	 * lock of another type raises a ClassCastException that is caught and logged.
	 */
	public final void close(Context context)
	{
		Logger.log(tag, this+" close " + (context != null));

		if (context != null)
		{
			try
			{
				AdApi adapi = AdApi.getInstance(context);
				final InterstitialController controller = (InterstitialController) adapi.sessionLock;

				if (controller != null)
				{
					controller.close();
				}
			}
			catch (Exception e)
			{
				Logger.logError(e);
			}
		}
	}

	public final void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	public final Rect getBounds() {
		return this.bounds;
	}

	@Override
	protected final boolean isFullScreen() {
		return true;
	}
}
