/*
 * Wraps one in-stream video ad: it builds the ad's template view, copies playback and ad-break
 * settings onto it, and turns template callbacks into tracking calls and listener notifications.
 * Both constructors run init and then configureAdBreak, which sets up the preloader for a break
 * that is either passed in or taken as the first one known for the placement. requestAd prepares
 * the request and starts loading, and loadView builds the view when the base class asks for it.
 * play, stop, mute, sizing and click registration all work on the view that loadView built.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elderix.sdk.cache.AdApi;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.property.PropertyKey;
import com.elderix.sdk.tracking.TrackingEvent;
import com.elderix.sdk.ui.view.template.TemplateListener;
import com.elderix.sdk.ui.view.template.TemplateRegistry;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.Logger;
import com.elderix.sdk.ViewUtils;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.AdProperty;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.__AdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class InStreamAd extends AdBase {
	/**
	 * When true, loadView calls enableVisibleOnLoad on each view it builds.
	 */
	public boolean visibleOnLoad;
	__AdListener adListener = null;
	/**
	 * Set by detectVideoCallbacks and never cleared; it gates the video start, end and progress
	 * callbacks in loadView's template listener.
	 */
	boolean hasVideoStartCallback = false;
	private boolean isVideoAutoRepeat = true;
	/**
	 * Passed to the view in loadView only when no adSize is set.
	 */
	private int displayMode = Integer.MIN_VALUE;
	private Map<String, Object> adProperties = null;
	/**
	 * Weak reference to the root given to registerView, so clearInteraction can later strip click
	 * listeners from its tree without keeping that tree alive.
	 */
	private WeakReference<View> interactionView = null;
	AdDismissClickListener clickListener = null;

	public CEAdSize adSize = null;
	/**
	 * Both stay -1 until configureAdBreak copies them from a break; loadView uses each one only
	 * when it is greater than zero.
	 */
	private int maxAdCount = -1;
	private long breakDuration = -1;
	/**
	 * Views the caller wants as click targets; they are kept so that views registered before the
	 * view exists are registered once loadView succeeds.
	 */
	private HashSet<View> extraClickViews = null;
	private CEAdBreak adBreak = null;
	private long breakOffset = 0;

	public InStreamAd(final Context context, Map<String, Object> adProperties, CEAdBreak adBreak, long breakOffset, RequestInfo requestInfo) {
		super(context, true, requestInfo);
		init(adProperties);
		this.adBreak = adBreak;
		this.breakOffset = breakOffset;
		configureAdBreak(requestInfo, this.adBreak, this.breakOffset);
	}
	/**
	 * Without a break argument, the first break that adApi lists for the request's placement is
	 * used, or none when adApi, the placement or the list is missing; breakOffset stays 0.
	 */
	public InStreamAd(final Context context, Map<String, Object> adProperties, RequestInfo requestInfo) {
		super(context, false, requestInfo);
		init(adProperties);
		CEAdBreak adBreak = null;
		if (adApi != null && requestInfo != null && requestInfo.getPlacement() != null) {
			List<CEAdBreak> l = adApi.getAdBreaks(requestInfo.getPlacement());
			if (l != null && l.size() > 0) {
				adBreak = l.get(0);
			}
		}
		this.adBreak = adBreak;
		configureAdBreak(requestInfo, this.adBreak, this.breakOffset);
	}

	/**
	 * Holds the setup shared by both constructors. When context is null it stops after creating
	 * the handler, leaving extraClickViews, adProperties and clickListener null.
	 */
	private void init(Map<String, Object> adProperties) {
		tag = "DISPLAY_AD";
		place = 1;
		handler = new Handler(Looper.getMainLooper());

		if (context == null) {
			Logger.log(tag, this + " init context is null");
			return;
		}

		baseUrl = ConfigManager.getInstance(context).imageBaseUrl;

		extraClickViews = new HashSet<View>();

		// A null map becomes an empty one, so loadView can copy it without a null check.
		this.adProperties = adProperties == null ? new HashMap<String, Object>() : adProperties;

		adId = AdApi.generateRandomId();
		connected = adApi.isOnline();
		clickListener = new AdDismissClickListener(this);

		Logger.log(tag, this + "Init");
	}
	/**
	 * Acts only while a preloader exists and is not yet valid, so later calls from requestAd skip
	 * setup once it is valid; with no break, maxAdCount and breakDuration keep their current
	 * values.
	 */
	private void configureAdBreak(RequestInfo requestInfo, CEAdBreak adBreak, long breakOffset) {
		if (preloader != null && !preloader.valid) {
			String placement = requestInfo != null ? requestInfo.getPlacement() : null;
			preloader.setUp(placement, adBreak, breakOffset, internalRequest);
			if (adBreak != null) maxAdCount = adBreak.getMaxAd();
			if (adBreak != null) breakDuration = adBreak.getDuration();
		}
	}

	public final void setPlace(final int place) {
		Logger.log(tag, this + "setPlace[" + place + "]");
		this.place = place;
	}

	public final View getView() {
		// Uses the context as the activity when it is one; otherwise null is passed and no
		// activity is attached.
		Activity activity = context instanceof Activity ? (Activity)context : null;
		return getView(activity);
	}

	public final View getView(final Activity activity) {
		Logger.log(tag, this + "getView[" + activity + "]");
		return obtainView(activity);
	}

	private View obtainView(final Activity activity) {
		// Attaches the activity on every call that gives one; returns null until loadView has
		// built a view.
		if (view != null) {
			if (activity != null) view.attachActivity(activity);
			return view.getContentView();
		}
		else return null;
	}

	public final void setVideoAutoRepeat(final boolean isAutoRepeat) {
		Logger.log(tag, this + "setIsVideoAutoRepeat[" + isAutoRepeat + "]");
		// Stored so that views built later by loadView get the same value; an existing view is
		// updated at once.
		this.isVideoAutoRepeat = isAutoRepeat;
		if (view != null) {
			view.setAutoRepeat(this.isVideoAutoRepeat);
		}
	}

	@Override
	protected final boolean loadView() {
		try {
			Logger.log(tag, this + "loadView");
			if (context == null) {
				return false;
			}

			// Cleared first so that an early return or an exception leaves the ad marked as not
			// loaded.
			loaded = false;

			// The template is chosen by the ad's template type. Each callback below wraps its work
			// in try/catch, so a failure in tracking or in the listener is logged and does not
			// reach the view.
			view = TemplateRegistry.getTemplate(ad.getTemplateType()).create(context, AdFormat.STREAM, ad, new TemplateListener() {
				@Override
				public final void onReady() {
					try {
						Logger.log(tag, InStreamAd.this + "Start");
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onResume() {
					try {
						Logger.log(tag, InStreamAd.this + "Stop");
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onMessage(final String storeUrl) {
					try {
						Logger.log(tag, InStreamAd.this + "Click");
						// The listener hears about the click only when trackClick returns true.
						if (trackClick(storeUrl)) {
							if (adListener != null) {
								adListener.onAdClicked();
							}
						}
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onTrackEvent(final String trackingId) {
					try {
						Logger.log(tag, InStreamAd.this + "Mute");
						// Tracks a mute and sends onAdMute, again only when trackMute returns
						// true.
						if (trackMute(trackingId)) {
							if (adListener != null) {
								adListener.onAdMute();
							}
						}
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onClickTrack(final String trackingId) {
					try {
						Logger.log(tag, InStreamAd.this + "Unmute");
						// Tracks an unmute and sends onAdUnmute only when trackUnmute returns
						// true.
						if (trackUnmute(trackingId)) {
							if (adListener != null) {
								adListener.onAdUnmute();
							}
						}
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onImpression(final String trackingId) {
					try {
						Logger.log(tag, InStreamAd.this + "Replay");
						trackReplay(trackingId);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onStart() {
					try {
						// Takes the same path as a dismiss click: the view's ad is dismissed and
						// onAdDismiss is sent. The null view argument is never read by that
						// listener.
						clickListener.onClick(null);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onPlay() {}

				@Override
				public final void onFinish() {}

				@Override
				public final void onPause() {
					try {
						pauseAd();
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onQuartileTrack(final String quartile) {
					try {
						trackQuartile(quartile);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onVideoError(final String trackingId) {
					try {
						Logger.log(tag, InStreamAd.this + "Impression");
						// Records an impression; onAdImpression is sent only when trackImpression
						// returns true.
						if (trackImpression(trackingId)) {
							if (adListener != null) {
								adListener.onAdImpression();
							}
						}
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onMidpointTrack(final String trackingId) {
					try {
						Logger.log(tag, InStreamAd.this + "Viewable Impression");
						trackViewableImpression(trackingId);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onSkip() {
					try {
						// The callbacks from here to onMute each send one fixed TrackingEvent:
						// onSkip sends START, onFirstQuartile FIRST_QUARTILE, onThirdQuartile
						// MIDPOINT, onClose THIRD_QUARTILE, onReplay COMPLETE and onMute SKIP.
						trackEvent(TrackingEvent.START);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onFirstQuartile() {
					try {
						trackEvent(TrackingEvent.FIRST_QUARTILE);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onThirdQuartile() {
					try {
						trackEvent(TrackingEvent.MIDPOINT);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onClose() {
					try {
						trackEvent(TrackingEvent.THIRD_QUARTILE);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onReplay() {
					try {
						trackEvent(TrackingEvent.COMPLETE);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onMute() {
					try {
						trackEvent(TrackingEvent.SKIP);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onUnmute() {
					// This callback and the next two forward only when detectVideoCallbacks found
					// an onVideoStart method on the listener's class.
					if (hasVideoStartCallback) {
						try {
							Logger.log(tag, InStreamAd.this + "Video Start");
							if (adListener != null) {
								adListener.onVideoStart();
							}
						}
						catch (Exception e) {
							Logger.logException(e);
						}
					}
				}

				@Override
				public final void onFullscreen() {
					if (hasVideoStartCallback) {
						try {
							Logger.log(tag, InStreamAd.this + "Video End");
							if (adListener != null) {
								adListener.onVideoEnd();
							}
							// After the video ends, a new load starts unless this instance was
							// loaded by an auto-load request.
							if (!isAutoLoadRequest()) {
								loadAd(0L, false, requestInfo);
							}
						}
						catch (Exception e) {
							Logger.logException(e);
						}
					}
				}

				@Override
				public final void onSizeChanged(int progress, int duration) {
					if (hasVideoStartCallback) {
						try {
							preloader.adapter.updateProgress();
							if (adListener != null) {
								adListener.onVideoProgress(progress, duration);
							}
						}
						catch (Exception e) {
							Logger.logException(e);
						}
					}
				}

				@Override
				public final void onExit() {
					try {
						trackEvent(TrackingEvent.REWIND);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onUrlsReceived(List<String> urls) {
					try {
						InStreamAd.this.trackUrls(urls);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onShow() {
					try {
						trackEvent(TrackingEvent.PAUSE);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onHide() {
					try {
						trackEvent(TrackingEvent.RESUME);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				public final void onRenderData(final String renderData) {
					try {
						handleRenderData(renderData);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				public final void onBuffering() {}

				@Override
				public final void onOpenUrl(final String trackingUrl) {
					try {
						Logger.log(tag, InStreamAd.this + "Custom Event Impression");
						trackCustomEventImpression(trackingUrl);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				public final void onTemplateAction() {
					try {
						handleTemplateAction();
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public final void onRetry() {
					try {
						trackEvent(TrackingEvent.AD_MARKER_CLICK);
					}
					catch (Exception e) {
						Logger.logException(e);
					}
				}
			});

			// Copies the playback settings held by this object onto the new view; all of them are
			// set before initLayout runs further down.
			view.setLoop(loop);
			view.setFillMode(fillMode);
			view.setMode(mode);
			view.setPlace(place);
			view.setAutoRepeat(this.isVideoAutoRepeat);
			view.setRequestInfo(requestInfo);
			view.setShowTimer(showTimer);
			view.setAutoPlay(autoPlay);
			view.setFullscreen(fullscreen);
			view.setSkippable(skippable);

			// The loop body runs at most once, so it acts as an if: when the preloader uses an ad
			// break, the ad's timeLimit becomes -1.
			while (preloader != null && preloader.useAdBreak) {
				view.ad.timeLimit = -1;
				break;
			}

			// The view gets a copy, so the two entries added below never change this.adProperties.
			Map<String, Object> testAdProperties = new HashMap<String, Object>();
			testAdProperties.putAll(this.adProperties);

			// When IN_STREAM_AD is absent or false, the ad count view and the non-skippable button
			// are hidden; only an IN_STREAM_AD of true keeps them.
			if (!testAdProperties.containsKey("IN_STREAM_AD") || !(Boolean)testAdProperties.get("IN_STREAM_AD")) {
				testAdProperties.put(AdProperty.HIDE_AD_COUNT_VIEW, true);
				testAdProperties.put(AdProperty.HIDE_NON_SKIPPABLE_BUTTON, true);
			}

			view.setProperties(testAdProperties);

			// set skip lock
			long nonSkippableTime = -1;
			// Starts from the break's default non-skippable time; without a break it stays -1 and
			// no skip lock is set.
			if (preloader != null && preloader.adBreak != null) {
				nonSkippableTime = preloader.adBreak.getDefaultNonSkippableTime();
			}
			// With a default of 5 and an ad value of 8, the larger value 8 is used and written
			// back to the break as its latest non-skippable time; an ad value below the default
			// never lowers it.
			if (nonSkippableTime >= 0
					&& ad.hasProperty(PropertyKey.NON_SKIPPABLE_TIME)) {
				nonSkippableTime = (long)Math.max(nonSkippableTime, ad.getNumber(PropertyKey.NON_SKIPPABLE_TIME));
				preloader.adBreak.setLatestNonSkippableTime(nonSkippableTime);
			}
			// The lock and the dismiss listener apply only when the time is shorter than the
			// view's duration, for example 8 against a duration of 15.
			if (nonSkippableTime >= 0 && nonSkippableTime < view.getDuration()) {
				view.setNonSkippableTime(nonSkippableTime);
				view.setDismissClickListener(clickListener);
			}

			// set max ad count
			if (preloader.adapter.adCount > 0 && maxAdCount > 0) {
				view.setAdCount(preloader.adapter.adCount, maxAdCount);
			}

			// set break duration
			if (breakDuration > 0 && view.getDuration() > 0) {
				// Remaining break time plus this ad's duration: a break of 30 with 10 already
				// elapsed and an ad lasting 15 gives 35. Elapsed time counts only when the
				// preloader is valid.
				long duration = breakDuration - (preloader.valid ? preloader.adapter.elapsedTime : 0) + view.getDuration();
				// Clamped, so an elapsed time of 50 against 30 plus 15 gives 0 instead of -5.
				duration = duration < 0 ? 0 : duration;
				view.setBreakDuration(duration);
			}

			if (visibleOnLoad) {
				view.enableVisibleOnLoad();
			}

			// An explicit size takes priority; displayMode is used only when no size has been set.
			if (adSize != null) {
				view.setAdSize(adSize);
			}
			else {
				view.setDisplayMode(displayMode);
			}

			view.setInternalRequest(internalRequest);
			view.initLayout();

			// Bounds are taken from the view's size after initLayout, anchored at the origin.
			bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
			if (context instanceof Activity) {
				view.attachActivity((Activity)context);
			}

			if (this.view != null) {
				// When a container and a non-negative insert index are set, the view's content is
				// inserted at that index.
				if (insertIndex >= 0 && container != null) {
					View rawView = this.view.getContentView();
					if (rawView != null) {
						container.addView(rawView, insertIndex);
					}
				}
			}

			// loaded depends only on a content view existing. The stored extra click views are
			// registered here, which covers those added before the view was built.
			if (this.view.getContentView() != null) {
				loaded = true;

				// register extraClickViews
				for (View v : extraClickViews) {
					view.registerClickView(v);
				}
			}
		}
		catch (Exception e) {
			// Any exception during building leaves loaded false, and that is the value returned.
			loaded = false;
			Logger.logException(e);
		}

		return loaded;
	}

	@Override
	protected final Object getListener() {
		return adListener;
	}

	@Override
	protected final void notifyAdLoaded() {
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}

	@Override
	protected final void notifyError(AdError error) {
		if (adListener != null) {
			adListener.onError(error);
		}
	}

	/**
	 * prepare updates the request first; the ad size, if one is set, is then added to the
	 * request's local extra, which is created when absent.
	 */
	public final void requestAd(boolean hasEncryptionParams, long breakOffset, RequestInfo requestInfo) {
		try {
			// update requestInfo
			prepare(requestInfo, true);

			if (adSize != null) {
				JSONObject localExtra = internalRequest.getLocalExtra();
				localExtra = localExtra == null ? new JSONObject() : localExtra;
				localExtra.put("ceadsize_width", adSize.getWidth());
				localExtra.put("ceadsize_height", adSize.getHeight());
				internalRequest.setLocalExtra(localExtra);
			}

			// The break is set up with the stored adBreak and this.breakOffset, while the
			// breakOffset argument goes to loadAd.
			configureAdBreak(requestInfo, adBreak, this.breakOffset);
			// A timeout of 0 or more from requestInfo is used as given; a negative timeout or a
			// missing requestInfo gives 60000.
			long timeout = requestInfo != null && requestInfo.getTimeout() >= 0 ? requestInfo.getTimeout() : 60000;
			loadAd(timeout, hasEncryptionParams, breakOffset);
		}
		catch (Throwable throwable) {
			Logger.logException(throwable);
		}
	}

	public final void setAdListener2(final __AdListener adListener) {
		try {
			Logger.log(tag, this + "setAdListener(%s)", adListener == null ? "null" : adListener.toString());
			this.adListener = adListener;
			// Must come after the assignment, because it inspects the class of the new listener.
			detectVideoCallbacks();
			// If an ad is already loaded, a listener set late still gets onAdLoaded right away.
			if (ad != null && this.adListener != null) {
				this.adListener.onAdLoaded();
			}
		}
		catch (Exception e) {
			Logger.logException(e);
		}
	}

	public final void play() {
		Logger.log(tag, this + "play");
		if (view != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Logger.log(tag, this + "play, hardware acceleration: " + String.valueOf(view.getContentView().isHardwareAccelerated()));
			}
			// The request is recorded before the lock check, so a locked ad still keeps the intent
			// to play.
			view.playRequested = true;
			if (view.ad.playbackLocked) return;
			// View calls happen on the main thread: directly when already on it, otherwise posted
			// to the main-looper handler, and skipped when there is no handler.
			if (ViewUtils.isMainThread()) {
				view.play();
			}
			else if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public final void run() {
						try {
							// Reads view again when the posted task runs, since it may have
							// changed after posting.
							if (view != null) {
								view.play();
							}
						}
						catch (Exception e) {
							Logger.logException(e);
						}
					}
				});
			}
		}
	}

	public final void stop() {
		Logger.log(tag, this + "stop");
		if (view != null) {
			// Cleared before the lock check, as in play, so a locked ad still records that
			// playback is no longer wanted.
			view.playRequested = false;
			if (view.ad.playbackLocked) return;
			if (ViewUtils.isMainThread()) {
				view.stop();
			}
			else if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public final void run() {
						try {
							if (view != null) {
								view.stop();
							}
						}
						catch (Exception e) {
							Logger.logException(e);
						}
					}
				});
			}
		}
	}

	public final void mute() {
		Logger.log(tag, this + "mute");
		if (view != null) {
			// Only a real state change is applied and tracked, so repeated calls send a single
			// mute event.
			if (!view.isMute()) {
				view.mute();
				trackMute(String.valueOf(view.ad.getAdId()));
			}
		}
	}

	public final void unmute() {
		Logger.log(tag, this + "unmute");
		if (view != null) {
			// Unmutes and tracks only when currently muted, so repeated calls send a single unmute
			// event.
			if (view.isMute()) {
				view.unmute();
				trackUnmute(String.valueOf(view.ad.getAdId()));
			}
		}
	}

	public final boolean isMute() {
		Logger.log(tag, this + "isMute");
		// Reports muted when no view exists.
		return view == null ? true : view.isMute();
	}

	@Override
	public final void destroy() {
		try {
			if (view != null) {
				// The view is detached before it is destroyed. super.destroy runs whether or not a
				// view exists.
				view.detach();
				view.destroy();
				loaded = false;
			}
			super.destroy();
		}
		catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void detectVideoCallbacks() {
		// use reflection to detect whether the listener implements the video callbacks
		if (adListener != null) {
			// getMethods lists public methods, inherited ones included, so a public onVideoStart
			// in any superclass also sets the flag.
			Method methods[] = adListener.getClass().getMethods();

			for (Method method : methods) {
				if (method.getName().equals("onVideoStart")) {
					hasVideoStartCallback = true;
					break;
				}
			}
		}
	}

	public final void setBounds(final Rect bounds) {
		this.bounds = bounds;
	}

	public final Rect getBounds() {
		return bounds;
	}

	public final boolean isAvailableToAttach() {
		boolean isAvailable = false;
		if (view != null) {
			isAvailable = view.isAvailableToAttach();
		}
		Logger.log(tag, this + "isAvailableAttachToWindow " + isAvailable);
		return isAvailable;
	}

	public final boolean setAdSize(final CEAdSize adSize) {
		// Without a view the size is not stored and false is returned, so a size set before
		// loading does not reach loadView.
		if (view == null) return false;

		this.adSize = adSize;
		view.resize(adSize);
		bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
		return true;
	}

	public final void registerExtraViews(final List<View> views) {
		if (views == null) return;

		// Removes views already known from the caller's list, which changes that list, so each
		// view is registered only once.
		views.removeAll(extraClickViews);

		// Registers the views now if a view exists; otherwise loadView registers them from
		// extraClickViews once it builds one.
		if (view != null && views.size() != 0) {
			for (final View v : views) {
				view.registerClickView(v);
			}
		}

		extraClickViews.addAll(views);
	}

	final public void registerView(final View rootView) {
		// Drops the listeners from any earlier root before the new one is registered.
		clearInteraction();

		if (rootView == null) {
			Logger.log(tag, this + "registerViewForDismiss but view == null");
			return;
		}

		final List<View> interactableViews = new ArrayList<View>();
		// Gathers the root and every descendant and gives each one clickListener, so a click
		// anywhere in the tree dismisses the ad.
		collectViews(interactableViews, rootView);
		setupInteraction(rootView, interactableViews);
	}

	final public void refreshView() {
		if (view != null) {
			view.refresh();
			// Sets the dismiss listener again after refresh, even when loadView set none because
			// no skip lock applied.
			view.setDismissClickListener(clickListener);
		}
	}

	/**
	 * Depth-first, with each parent added before its children; the list ends with the root and all
	 * its descendants at call time.
	 */
	private void collectViews(final List<View> l, final View view) {
		l.add(view);

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int index = 0; index < group.getChildCount(); index++) {
				collectViews(l, group.getChildAt(index));
			}
		}
	}

	private void setupInteraction(final View rootView, final List data) {
		Logger.log(tag, this + "registerViewForInteraction");

		clearInteraction();

		// With an empty list it returns without keeping a reference; registerView never passes an
		// empty list, since the root itself is always added.
		if (rootView == null || data.size() == 0) {
			Logger.log(tag, this + "registerViewForInteraction but view == null or data == null || List size== 0");
			return;
		}

		interactionView = new WeakReference<View>(rootView);
		for (Object v : data) {
			// Entries in the raw list that are not Views are skipped.
			if (v instanceof View) {
				((View)v).setOnClickListener(clickListener);
			}
		}
	}

	private void clearInteraction() {
		// If the root has already been garbage-collected, nothing is cleared and the reference
		// stays as it is.
		if (interactionView != null && interactionView.get() != null) {
			clearClickListeners(interactionView.get());
			interactionView = null;
		}
	}

	private void clearClickListeners(final View view) {
		// Clears every click listener in the tree, including ones not set by setupInteraction and
		// ones on children added after registration.
		view.setOnClickListener(null);

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int index = 0; index < group.getChildCount(); index++) {
				clearClickListeners(group.getChildAt(index));
			}
		}
	}
}
