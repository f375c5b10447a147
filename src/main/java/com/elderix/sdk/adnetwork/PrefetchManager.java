/*
 * Keeps the SDK's prefetched ad list, per-unit settings, campaign statuses and daily request
 * stats, and drives the provider scripts that fill them. start() loads saved state on the handler
 * thread, builds and starts one AdNetworkScript per provider, and the scripts report back through
 * onNetworkEvent, whose event types update the ad list, the unit settings or waiting requests.
 * requestUnit registers an AdNetworkListener in ownerMap under a "group unitId" key and arms a
 * 60-second timeout. The owner is released when the unit resolves or times out, and once ownerMap
 * is empty the refreshTask is scheduled again. Changes go out as Bundles through the
 * EventDispatcher, and SESSION_END starts cleanup of expired ads and cache files.
 */
package com.elderix.sdk.adnetwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;

import com.elderix.script.SharedJsonCache;
import com.elderix.sdk.config.AdSourceConfig;
import com.elderix.sdk.config.ProviderConfig;
import com.elderix.sdk.config.UnitSettings;
import com.elderix.sdk.customevent.BaseCustomEvent;
import com.elderix.sdk.adnetwork.storage.AdDatabase;
import com.elderix.sdk.adnetwork.storage.CampaignStatus;
import com.elderix.sdk.adnetwork.storage.DailyStat;
import com.elderix.sdk.adnetwork.storage.UnitDatabase;
import com.elderix.sdk.cache.AdScheduler;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.cache.AdEventType;
import com.elderix.sdk.cache.EventReceiver;
import com.elderix.sdk.media.util.AdDeliveryHelper;
import com.elderix.sdk.cache.delivery.CounterEntry;
import com.elderix.sdk.media.util.TriggerRegistry;
import com.elderix.sdk.AdSettings;
import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.layout.AdDataStore;
import com.elderix.sdk.layout.ConfigStore;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.Ad2.AdFormat;
import com.elderix.sdk.model.AdState;
import com.elderix.sdk.model.AdList;
import com.elderix.sdk.model.AdOwner;
import com.elderix.sdk.model.AdPlacement;
import com.elderix.sdk.model.AdUnitModel;
import com.elderix.sdk.model.PlacementRef;
import com.elderix.sdk.model.PlayRecord;
import com.elderix.sdk.model.TimeSchedule;
import com.elderix.sdk.model.asset.AdParamType;
import com.elderix.sdk.model.asset.AdParams;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.asset.VpaidAsset;
import com.elderix.sdk.model.creative.AdCreativeType;
import com.elderix.sdk.api.AdDataProvider;
import com.elderix.sdk.api.AppEnvironment;
import com.elderix.sdk.TimeProvider;
import com.elderix.sdk.tracking.DeviceInfo;
import com.elderix.sdk.tracking.EventJsonBuilder;
import com.elderix.sdk.tracking.EventKey;
import com.elderix.sdk.triggerresponse.TriggerResponseParser;
import com.elderix.sdk.ui.view.template.TemplateRegistry;
import com.elderix.sdk.AdValidator;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.DeviceUtils;
import com.elderix.sdk.ErrorReporter;
import com.elderix.sdk.Logger;
import com.elderix.sdk.StringUtil;
import com.torrobex.sdk.InternalRequestInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PrefetchManager implements EventReceiver, AdDataProvider {
	/**
	 * Event types this manager subscribes to; getEventTypes returns them and onEvent handles each
	 * one.
	 */
	private final AdEventType[] eventTypes = new AdEventType[] {
		AdEventType.SESSION_END,
		AdEventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE,
		AdEventType.SDK_SHUT_DOWN
	};

	/**
	 * The constructor creates handlerThread but leaves handler null. post, postDelayed,
	 * postDelayedRaw, cancelTask, requestUnit and the pending-timeout methods all dereference
	 * handler, so it must be assigned before any of them is called.
	 */
	public Handler handler = null;
	public HandlerThread handlerThread = null;
	/**
	 * Set by SDK_SHUT_DOWN; once it is true, onEvent ignores every later event.
	 */
	private boolean shutDown = false;
	/**
	 * Set by updateAdSource when a saved config's updatedTime differs from the previous one;
	 * notifyReady clears it.
	 */
	private boolean adSourceChanged = false;

	/**
	 * One-shot callback: notifyReady calls it once and then drops it, so later ready signals reach
	 * nobody unless a new callback is set.
	 */
	public StateCallback readyCallback = null;

	public AdDataStore sdkContext;
	public AppEnvironment clock;
	public ConfigStore fileStore;
	public AdDatabase adDatabase;
	public UnitDatabase unitDatabase;
	public EventDispatcher eventListener = null;
	/**
	 * These defaults apply until the constructor or updateSettings replaces them from settings.
	 * isAdListStale and needsAdSourceUpdate compare file ages against them.
	 */
	private long listRefreshIntervalMs = 1000l * 60 * 10; // 10 mins by default
	private long adSourceRefreshIntervalMs = 1000l * 60;
	/**
	 * Must be non-null for needsAdSourceUpdate to return true; a change made through
	 * updateSettings forces a refresh.
	 */
	private String placementGroupKey = null;
	/**
	 * Frequency-cap counters backed by adDatabase. They are filled from each ad's frequencyCaps
	 * and advanced in onCampaignShown.
	 */
	TriggerRegistry campaignCounter = null;
	public AdScheduler adStore;
	/** Ads currently known to the repository **/
	public List<Ad2> ads;
	public List<UnitSettings> unitConfigs;
	public AdSourceConfig adSourceConfig;
	public SparseArray<AdNetworkScript> providers;
	/** unit key and the AdNetworkListener waiting for its result **/
	public final HashMap<String, AdNetworkListener> ownerMap = new HashMap<String, AdNetworkListener>();
	public DeviceInfo requestTracker;
	/**
	 * loading is true while start()'s handler task runs. loaded turns true once that task has
	 * built the providers and published the ads, and isProviderUpdateNeeded reports true until
	 * then.
	 */
	public boolean loading;
	public boolean loaded;
	/** The data store's pending ad was queued again once after start-up. */
	public boolean restored = false;
	/** The ad source JSON last saved, which a hot patch applies again before rebuilding. */
	public JSONObject currentScript = null;

	/**
	 * One entry per unit id and UTC day. Entries are loaded in start() and updated by
	 * onAdNetworkRequest, and updateUnitConfigs sums them into each unit's counters.
	 */
	public List<DailyStat> dailyStats;
	/**
	 * Maps each unit key to the time requestUnit last requested it; isUpToDate reads these stamps
	 * and expires them.
	 */
	private HashMap<String, Long> prefetchTimestamps = null;

	/**
	 * Campaign ids whose ad view is currently attached to a window; the SESSION_END cleanup spares
	 * these.
	 */
	public Set<String> activeCampaigns;

	// Map Campaign Id -> Campaign Status
	public Map<String, CampaignStatus> campaignStatus;
	
	/**
	 * Ids for non-persistent ads, which get no database row; they start at 99999 and go up by one
	 * per ad.
	 */
	private int nextUnitId = 99999;

	
	public TimeProvider ownerCache;

	/**
	 * Timeout runnables armed by requestUnit, keyed by unit key, so they can be removed from the
	 * handler when the unit resolves first.
	 */
	final HashMap<String, Runnable> pendingRemovals = new HashMap<String, Runnable>();

	/**
	 * Unit ids whose requestUnit timeout fired; isUnresolvable reports whether an id is in this
	 * set.
	 */
	HashSet<Integer> resolvingUnits = new HashSet<Integer>();

	/**
	 * Creates both databases and the background-priority handler thread. It reads the refresh
	 * intervals and the key from settings when settings exist, keeping the defaults otherwise, and
	 * registers with eventListener, which must therefore be non-null.
	 */
	public PrefetchManager(AdDataStore sdkContext, EventDispatcher eventListener, ConfigStore fileStore) {
		super();

		this.sdkContext = sdkContext;
		this.eventListener = eventListener;
		this.fileStore = fileStore;
		this.adDatabase = new AdDatabase(sdkContext.context);
		this.unitDatabase = new UnitDatabase(sdkContext.context);
		this.prefetchTimestamps = new HashMap<String, Long>();

		this.handlerThread = new HandlerThread("RepositoryThread", Process.THREAD_PRIORITY_BACKGROUND);
		this.ads = new LinkedList<Ad2>();
		this.unitConfigs = new LinkedList<UnitSettings>();

		this.dailyStats = new LinkedList<DailyStat>();
		this.activeCampaigns = new HashSet<String>();
		this.campaignStatus = new HashMap<String, CampaignStatus>();

		this.listRefreshIntervalMs = sdkContext.getSettings() != null ? sdkContext.getSettings().getAdListRefreshInterval() : 1000l * 60 * 10;
		this.adSourceRefreshIntervalMs = sdkContext.getSettings() != null ? sdkContext.getSettings().adSourceRefreshInterval : 1000l * 60;
		this.placementGroupKey = sdkContext.getSettings() != null ? sdkContext.getSettings().adSourceKey : null;

		this.campaignCounter = new TriggerRegistry(this.adDatabase);

		eventListener.register(this);
	}

	/**
	 * Removes every armed requestUnit timeout from the handler and forgets it. NEW_AD_PROFILE and
	 * NO_AD_PROFILE handling call this when the event carries no request info.
	 */
	private void cancelAllPending() {
		Iterator<String> itr = this.pendingRemovals.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			handler.removeCallbacks(this.pendingRemovals.get(key));
			itr.remove();
		}
	}

	/**
	 * Removes at most one timeout: the first key that equals unitKey or whose second token equals
	 * it. Example: unitKey "12" matches a pending "home 12" key, while unitKey "home 12" matches
	 * only that exact key.
	 */
	final void cancelPendingRemoval(String unitKey) {
		Iterator<String> itr = this.pendingRemovals.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			if (key.equals(unitKey) || this.getPlacementGroup(key).equals(unitKey)) {
				handler.removeCallbacks(this.pendingRemovals.get(key));
				itr.remove();
				break;
			}
		}
	}


	/**
	 * Releases the owner waiting on unitKey with onStart and cancels its timeout. onNewAdProfile
	 * calls this after it has added an ad.
	 */
	private void onUnitFailed(String unitKey) {
		this.cancelPendingRemoval(unitKey);
		AdNetworkListener listener = removeOwner(unitKey);
		if (listener != null) {
			listener.onStart();
		}

		// refreshTask runs only once every outstanding unit request has been answered; requestUnit
		// cancels it again.
		if (this.ownerMap.isEmpty())
			this.postDelayedRaw(refreshTask, this.sdkContext.getSettings().refreshDelay);
	}

	/**
	 * Releases the owner with onStop when the unit resolved without an added ad or timed out. When
	 * a placement group is known, listeners are told that the unit resolve is complete.
	 */
	private void onUnitResolved(String placementGroup, int unitId, String unitKey, InternalRequestInfo requestInfo) {
		this.cancelPendingRemoval(unitKey);
		AdNetworkListener listener = removeOwner(unitKey);
		if (listener != null) {
			listener.onStop();
		}

		if (this.eventListener != null && !StringUtil.isEmpty(placementGroup)) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", AdEventType.DATA_UNIT_RESOLVE_COMPLETE.ordinal());
			putRequestInfo(bundle, placementGroup, unitId, requestInfo);
			this.eventListener.dispatch(bundle);
		}

		if (this.ownerMap.isEmpty())
			this.postDelayedRaw(refreshTask, this.sdkContext.getSettings().refreshDelay);
	}

	/**
	 * Without request info, one is built from the clock's tags, with both group names set to
	 * placementGroup, the unit id filled in and Long.MAX_VALUE as its added time.
	 */
	private void putRequestInfo(Bundle bundle, String placementGroup, int unitId, InternalRequestInfo requestInfo) {
		if(requestInfo == null) {
			requestInfo = new InternalRequestInfo(null, this.clock.getTags(), null);
			requestInfo.setGroupName(placementGroup);
			requestInfo.setPlacementGroupName(placementGroup);
			requestInfo.setUnitId(unitId);
			requestInfo.setAddedTime(Long.MAX_VALUE);
		}
		bundle.putParcelable("request_info", requestInfo);
	}

	/**
	 * Returns and removes the listener for unitKey. A key containing a space ("home 12") is looked
	 * up exactly. A bare unit id ("12") removes the first owner whose key's second token, or whole
	 * key, is "12". Null or no match returns null.
	 */
	private AdNetworkListener removeOwner(String unitKey) {
		if (unitKey == null)
			return null;

		synchronized (this.ownerMap) {
			if (unitKey.indexOf(" ") != -1) {
				// remove by unitKey
				AdNetworkListener owner = this.ownerMap.get(unitKey);
				if (owner != null)
					this.ownerMap.remove(unitKey);
				return owner;
			}
			Iterator<String> it = this.ownerMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (this.getPlacementGroup(key).equals(unitKey)) {
					AdNetworkListener owner = this.ownerMap.get(key);
					if (owner != null) {
						this.ownerMap.remove(key);
						return owner;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Registers listener under the "group unitId" key and asks the provider script to resolve the
	 * unit on the handler thread. unit.timeoutMs holds the provider id (read from "provider_id" in
	 * updateUnitConfigs) and unit.maxRequests holds the unit id (from "unit_id"). Without a script
	 * for that provider, nothing is registered and the listener is never called.
	 */
	@Override
	public void requestUnit(final UnitSettings unit, AdNetworkListener listener, final JSONObject props,
                            final InternalRequestInfo requestInfo) {
		final String placementGroupName = requestInfo.getPlacementGroupName();
		final String groupName = requestInfo.getGroupName();
		// A pending refresh is cancelled while a request is outstanding; onUnitResolved or
		// onUnitFailed schedule it again once ownerMap is empty.
		this.cancelTask(this.refreshTask);
		final AdNetworkScript script = this.providers.get(unit.timeoutMs);
		if (script != null) {
			final String unitKey = this.resolveUrl(groupName, unit.maxRequests);
			synchronized (this.ownerMap) {
				this.ownerMap.put(unitKey, listener);
			}
			// The request time is kept on the unit, and updateUnitConfigs copies it to the unit's
			// replacement; the prefetch timestamp feeds isUpToDate.
			unit.lastShown = System.currentTimeMillis();
			synchronized (this.prefetchTimestamps) {
				this.prefetchTimestamps.put(unitKey, System.currentTimeMillis());
			}
			this.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Drops any timeout an earlier request armed for the same key, so only the
						// newest one can fire.
						PrefetchManager.this.cancelPendingRemoval(unitKey);
						// Gives up on the unit if it is still unresolved after the timeout
						Runnable timeout = new Runnable() {
							@Override
							public void run() {
								try {
									synchronized (PrefetchManager.this.ownerMap) {
										// The owner has already been removed because the unit was
										// answered, so the timeout does nothing.
										if (!PrefetchManager.this.ownerMap.containsKey(unitKey)) {
											return;
										}
									}
									synchronized (PrefetchManager.this.resolvingUnits) {
										if (SdkConfig.DEBUG) {
											Logger.debug("    [" + groupName + "][" + unit.maxRequests
												+ "] is not valid for resolving");
										}
										// After a timeout, isUnresolvable reports this unit id.
										PrefetchManager.this.resolvingUnits.add(unit.maxRequests);
									}
									PrefetchManager.this.onUnitResolved(placementGroupName, unit.maxRequests,
										unitKey, requestInfo);
								} catch (Exception e) {
									Logger.error(e);
								}
							}
						};
						// The timeout is armed before resolveUnit starts; cancelPendingRemoval
						// removes it if the unit resolves earlier.
						PrefetchManager.this.pendingRemovals.put(unitKey, timeout);
						PrefetchManager.this.handler.postDelayed(timeout, 60000L);
						script.resolveUnit(unit, props);
					} catch (Throwable t) {
						Logger.error(t);
					}
				}
			});
		}
	}

	/**
	 * Changes the state of a known campaign and saves it if it is persistent; unknown ids are
	 * ignored.
	 */
	private void updateCampaignStatus(String campaignId, int state) {
		CampaignStatus campaign = this.campaignStatus.get(campaignId);
		if (campaign == null)
			return;

		campaign.state = state;
		saveCampaignStatus(campaignId, campaign);
	}

	/**
	 * Creates a status only for a campaign not seen before, so a later call never overwrites its
	 * state or counts. The counters start at zero, and remainingImpressions takes updatedCnt.
	 */
	private void createCampaignStatus(String campaignId, int adState, int updatedCnt, boolean playable) {
		CampaignStatus campaign = this.campaignStatus.get(campaignId);
		if (campaign != null)
			return;

		campaign = new CampaignStatus();
		campaign.campaignId = campaignId;
		campaign.lastShownTime = 0;

		campaign.reuseCount = 0;
		campaign.totalFileSize = 0;
		campaign.state = adState;

		campaign.impressions = 0;
		campaign.clicks = 0;
		campaign.remainingImpressions = updatedCnt;
		campaign.persistent = playable;

		this.campaignStatus.put(campaignId, campaign);
		saveCampaignStatus(campaignId, campaign);
	}

	/**
	 * Returns false when a waiting owner whose key's first token equals placementGroup (ignoring
	 * case) outranks the ad. That happens when the unit's frequency exceeds the ad's layer, or
	 * when the layers tie and bidFloor times interpolate(fillRateWeight, unit, timeFactor) exceeds
	 * the ad's weight. Example: frequency 2, layer 2, bidFloor 1.5 and an interpolated weight of
	 * 0.7 give 1.05, so an ad of weight 1.0 is refused. With no outranking owner it returns true.
	 */
	@Override
	public boolean addAd(String placementGroup, Ad2 ad) {
		int gotAds = ad.getLayer();

		synchronized (this.ownerMap) {
			Iterator<String> it = this.ownerMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (this.getUnitKey(key).equalsIgnoreCase(placementGroup)) {
					UnitSettings unit = this.ownerMap.get(key).getAction();
					double positionWeight = this.interpolate(this.sdkContext.getSettings().fillRateWeight, unit,
						this.sdkContext.getTimeFactor());
					double danamicValue = unit.bidFloor * positionWeight;
					if (unit.frequency > gotAds || (unit.frequency == gotAds && danamicValue > ad.getWeight())) {
						if (SdkConfig.DEBUG) {
							StringBuilder sb = new StringBuilder();
							sb.append("    [").append(placementGroup).append("]").append("[")
								.append(ad.getAdId() != -1 ? ad.getAdId() : ad.getProfileId()).append("] locked by[")
								.append(unit.maxRequests).append("]");
							if (unit.frequency > gotAds) {
								sb.append(" layer[").append(ad.getLayer()).append("] < [").append(unit.frequency)
									.append("]");
							} else {
								sb.append(" weight[").append(ad.getWeight()).append("] < [").append(danamicValue)
									.append("]");
							}
							sb.append(" in Prefetch");
							Logger.debug(sb.toString());
						}
						return false;
					}
				}
			}

			return true;
		}
	}

	/**
	 * Counts waiting owners whose key's first token equals placementKey, ignoring case; the key
	 * "home 12" counts for "HOME".
	 */
	@Override
	public int getPreloadCount(String placementKey) {
		int count = 0;
		synchronized (this.ownerMap) {
			Iterator<String> it = this.ownerMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if (this.getUnitKey(key).equalsIgnoreCase(placementKey)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Builds one summary per ad whose provider id equals unitId, in list order. Ids and version
	 * become strings, and status is the state's ordinal.
	 */
	public List<AdCreative> getAdsForUnit(int unitId) {
		List<AdCreative> results = new LinkedList<AdCreative>();
		for (Ad2 ad : this.ads) {
			if (ad.getProviderId() == unitId) {
				AdCreative c = new AdCreative();
				c.priority = ad.getLayer();
				c.adId = String.valueOf(ad.getAdId());
				c.creativeId = String.valueOf(ad.getVersion());
				c.campaignId = ad.getId();
				c.status = ad.getState().ordinal();

				results.add(c);
			}
		}

		return results;
	}

	/**
	 * True only for unit ids whose requestUnit timeout fired.
	 */
	@Override
	public boolean isUnresolvable(int unitId) {
		synchronized (this.resolvingUnits) {
			return this.resolvingUnits.contains(unitId);
		}
	}

	@Override
	public boolean hasPlacement(String unitKey) {
		synchronized (this.ownerMap) {
			return this.ownerMap.containsKey(unitKey);
		}
	}

	/**
	 * True when unitKey was requested within the last interval milliseconds. A missing stamp gives
	 * false. An expired stamp is removed and gives false, so the key reads as stale until
	 * requestUnit stamps it again. Example: stamped at t with interval 30000, a call at t+40000
	 * returns false and drops the stamp.
	 */
	@Override
	public boolean isUpToDate(String unitKey, long interval) {
		boolean result = true;
		synchronized (this.prefetchTimestamps) {
			result = this.prefetchTimestamps.containsKey(unitKey);
			if (result) {
				long now = System.currentTimeMillis();
				result = now - this.prefetchTimestamps.get(unitKey) < interval;
				if (!result) {
					this.prefetchTimestamps.remove(unitKey);
				}
			}
		}

		return result;
	}

	/**
	 * Blends the unit's ecpm with a smoothed fill ratio. onAdNetworkRequest adds one to priority
	 * per fill and one to retryCount per request, and addedTime is added to both sides of the
	 * ratio. Example: priority 3, retryCount 10 and addedTime 2 give (3+2)/(2+10) ≈ 0.417; with
	 * ecpm 1.0 and ratio 0.5 the result is 0.5 + 0.5 × 0.417 ≈ 0.708.
	 */
	@Override
	public double interpolate(double ratio, UnitSettings unit, double addedTime) {
		double ecpmPosition = (unit.priority + addedTime) / (addedTime + unit.retryCount);
		double ec = unit.ecpm * ratio + (1 - ratio) * ecpmPosition;
		return ec;
	}

	@Override
	public void onError(int unitId, String packageName) {
		this.adDatabase.saveError(unitId, packageName);
	}

	/**
	 * Runs runnable at once when already on the handler thread and queues it otherwise; in both
	 * cases exceptions are logged, not thrown.
	 */
	public void post(final Runnable runnable) {
		if (this.handlerThread.getThreadId() == Thread.currentThread().getId()) {
			runSafely(runnable);
		}
		else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					PrefetchManager.runSafely(runnable);
				}
			});
		}
	}

	public void postDelayed(final Runnable runnable, long delayInMillis) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PrefetchManager.runSafely(runnable);
			}
		}, delayInMillis);
	}

	/**
	 * Queues runnable unwrapped, so cancelTask can later remove it by the same reference;
	 * postDelayed's wrapper could not be removed that way.
	 */
	public void postDelayedRaw(final Runnable runnable, long delayInMillis) {
		handler.postDelayed(runnable, delayInMillis);
	}

	static void runSafely(Runnable runnable) {
		try {
			runnable.run();
		}
		catch (Throwable t) {
			Logger.error(t);
		}
	}

	/**
	 * Clears the shared JSON cache and reloads every provider's script engine, and does nothing
	 * before providers exist. It is scheduled after READY and whenever the last waiting owner is
	 * released.
	 */
	public Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			try {
				if(providers == null) {
					return;
				}

				SharedJsonCache.getInstance().clear();
				for (int i = 0; i < providers.size(); i++) {
					AdNetworkScript sc = providers.valueAt(i);
					if (sc.engine != null) {
						sc.engine.reload();
					}
				}
			} catch (Throwable t) {
				Logger.error(t);
			}
		}
	};

	public void cancelTask(Runnable runnable) {
		handler.removeCallbacks(runnable);
	}

	/**
	 * Handles one event from a provider script according to its "type". Every type is dropped
	 * while the SDK context is suspended, and any error is reported rather than thrown. Only
	 * NEW_AD_PROFILE uses customEventSuppliers.
	 */
	public void onNetworkEvent(int providerId, JSONObject event, HashMap<String, ResultSupplier> customEventSuppliers) {
		try {
			if (this.sdkContext.suspended) {
				return;
			}

			String type = event.getString("type");
			if (type.equals("UPDATE_AD_LIST")) {
				JSONObject adListV2 = event.getJSONObject("adlist");
				try {
					AdList adList = AdList.fromJson(adListV2);
					// Changed on a copy, as in onNewAdProfile, so loops over the current list on other
					// threads are not disturbed.
					List<Ad2> ads = new LinkedList<Ad2>(this.ads);
					// Only ads of creative types that the device and settings allow take part; the
					// others are neither added nor replaced.
					List<Ad2> newAdList = new LinkedList<Ad2>();
					for (Ad2 ad : adList.ads) {
						if (shouldPrefetch(ad)) {
							newAdList.add(ad);
						}
					}

					// Matches each incoming ad to the current ad from the same provider with the
					// same ad id.
					for (Ad2 ad : newAdList) {
						Ad2 prevAd = null;
						for (Ad2 prv : ads) {
							if (prv.getProviderId() == providerId && ad.getAdId() == prv.getAdId()) {
								prevAd = prv;
								break;
							}
						}

						// A new ad starts as NEED_CREATIVE; createCampaignStatus leaves any
						// existing status for the campaign untouched.
						if (prevAd == null) {
							this.createCampaignStatus(ad.campaignId, AdState.NEED_CREATIVE.ordinal(), ad.getRemainingImpressions(),
								ad.isPersistent());
							ad.setState(AdState.NEED_CREATIVE);
							ads.add(ad);

							adStore.resetProfile(ad);

						} else {
							// A known ad becomes READY only when its files are valid and its cover
							// assets prepare. If its files are invalid, it goes back to
							// NEED_CREATIVE unless it is already there.
							boolean validFile = AdValidator.hasValidFiles(adStore.context, ad.getAssets());
							if (validFile) {
								boolean readyToRun = AdDeliveryHelper.prepareCoverAssets(adStore.context, ad, this.sdkContext.getSettings().creativeSettings.coverConfig);
								if (!readyToRun) {
									adStore.resetProfile(prevAd);
									this.updateCampaignStatus(ad.campaignId, AdState.NEED_CREATIVE.ordinal());
									Logger.debug("Post processing error");
								}
								else {
									this.updateCampaignStatus(ad.campaignId, AdState.READY.ordinal());
								}

							} else if (prevAd.getState() != AdState.NEED_CREATIVE) {
								adStore.resetProfile(prevAd);
								this.updateCampaignStatus(ad.campaignId, AdState.NEED_CREATIVE.ordinal());
							}

							ad.setImpressions(prevAd.getImpressions());
							// The status, just updated above, overrides the state and counts
							// copied from the previous ad, so these steps must stay in this order.
							CampaignStatus cs = this.campaignStatus.get(ad.campaignId);
							if (cs != null) {
								ad.setState(AdState.values()[cs.state]);
								ad.setLastShownTime(cs.lastShownTime);
								ad.setImpressions(cs.impressions);
								ad.setSessionImpressions(cs.impressions);
								ad.setClicks(cs.clicks);
								// A remaining count of -1 from the list leaves the stored count
								// alone; any other value that differs replaces it and is saved.
								if (ad.getRemainingImpressions() != -1 && ad.getRemainingImpressions() != cs.remainingImpressions) {
									// sync remaining impressions
									cs.remainingImpressions = ad.getRemainingImpressions();
									this.updateCampaignStatus(ad.campaignId, ad.getState().ordinal());
								}
							}

							ads.remove(prevAd);
							ads.add(ad);
						}

						// Frequency caps of every listed ad, new or known, are pushed into the
						// counter.
						for (String tagId : ad.frequencyCaps.getTagIds()) {
							this.campaignCounter.putCaps(tagId, ad.frequencyCaps.getCap(tagId));
						}
					}

					// Ads of this provider with a negative id that the new list no longer contains
					// are marked deleted once and stay in the list in that state; ads with a
					// non-negative id are left as they are.
					for (Ad2 ad : ads) {
						if (ad.getProviderId() != providerId) {
							continue;
						}

						if (ad.getId() < 0) {
							// Ad not stored in the database
							boolean found = false;
							Iterator<Ad2> it2 = newAdList.iterator();
							while (it2.hasNext()) {
								Ad2 nad = it2.next();
								if (ad.getProviderId() == providerId && ad.getAdId() == nad.getAdId()) {
									found = true;
									break;
								}
							}
							if (!found && ad.getState() != AdState.MARK_DELETED) {
								// Mark deleted
								this.updateCampaignStatus(ad.campaignId, AdState.MARK_DELETED.ordinal());
								ad.setState(AdState.MARK_DELETED);

								adStore.resetProfile(ad);
							}
						}
					}

					// Save ad list
					this.fileStore.storeIfValid(this.fileStore.networkPath(providerId, ".ad_list"), adListV2.toString());
					this.setAds(ads);
				} catch (Throwable t) {
					ErrorReporter.report(this.eventListener, t);
				}

			} else if (type.equals("UPDATE_AD_UNIT")) {
				JSONArray unitConfigList = event.getJSONArray("units");
				this.updateUnitConfigs(providerId, unitConfigList);
			} else if (type.equals("NEW_AD_PROFILE")) {
				int max_requests = event.getInt("unit_id");
				String placementGroup = event.optString("placement_group");
				String placementKey = event.optString("placement");
				JSONObject profile = event.getJSONObject("profile");
				JSONObject ext = event.optJSONObject("ext");
				this.onNewAdProfile(max_requests, placementGroup, profile, ext, customEventSuppliers);
			} else if (type.equals("NO_AD_PROFILE")) {
				int max_requests = event.getInt("unit_id");
				String placementGroup = event.optString("placement_group");
				JSONObject ext = event.optJSONObject("ext");
				Logger.debug("onNoAdProfile for provider (%d) : \n%d, %s", providerId, max_requests, placementGroup);
				try {
					// The key is resolved as in onNewAdProfile. With request info, the key uses
					// its group name; without it, every pending timeout is cancelled and the
					// placement group is used.
					InternalRequestInfo requestInfo = parseRequestInfo(ext);
					String placement = placementGroup;
					if (requestInfo != null) {
						requestInfo.setUnitId(max_requests);
						placement = requestInfo.getGroupName();
					} else {
						this.cancelAllPending();
					}

					String unitKey = this.resolveUrl(placement, max_requests);
					this.onUnitResolved(placementGroup, max_requests, unitKey, requestInfo);
				} catch (Throwable t) {
					ErrorReporter.report(this.eventListener, t);
				}
			} else if (type.equals("ADREQ")) {
				this.onAdNetworkRequest(providerId, event.getJSONObject("props"));
			} else if (type.equals("SLEEP")) {
				this.updateUnitTime(providerId, event.getInt("unit_id"), event.getLong("get_up_time"));
			} else if (type.equals("READY")) {
				AdNetworkScript sc;
				boolean ready = true;
				for (int i = 0; i < providers.size(); i++) {
					sc = providers.valueAt(i);
					ready = ready && (sc.ready);
				}

				if (ready) {
					this.notifyReady(true);
					this.post(new Runnable() {
						@Override
						public void run() {
							String path = fileStore.networkPath(0, ".script");
							JSONObject data = new JSONObject(SharedJsonCache.getInstance());
							fileStore.storeIfValid(path, data.toString());
						}
					});
					this.postDelayedRaw(this.refreshTask, this.sdkContext.getSettings().refreshDelay);
				}
			} else if (type.equals("TRIGGER_EVENT")) {
				Bundle bundle = new Bundle();
				boolean debug = SdkConfig.DEBUG;
				JSONObject triggerConfig = event.getJSONObject("trigger");
				bundle.putParcelable("response", TriggerResponseParser.parse(triggerConfig));

				JSONObject trackingSource = new JSONObject();
				JSONObject macroMapping = event.optJSONObject("macro_mapping");
				if (macroMapping != null) {
					trackingSource.put("ce_macro_mapping", macroMapping);
				}

				bundle.putInt("type", AdEventType.TRIGGER_EVENT.ordinal());
				bundle.putString("tracking_source", trackingSource.toString());
				this.eventListener.dispatch(bundle);
			} else {
				Logger.debug("Receive unknown event(%s) from network(%d) : %s", type, providerId,
					event.toString());
			}

		} catch (Throwable t) {
			ErrorReporter.report(this.eventListener, t);
		}
	}

	/**
	 * Turns a profile from a script into an ad and, if accepted, appends it to a copy of the list
	 * that then replaces this.ads. Failure or rejection releases the waiting owner through
	 * onUnitResolved. Success sends DATA_ADLIST_CHANGED (with is_unit_resolved 1) and
	 * DATA_UNIT_RESOLVE_COMPLETE, then releases the owner through onUnitFailed.
	 */
	private void onNewAdProfile(final int max_request, String placementGroup,
                                final JSONObject profile, final JSONObject ext,
                                final HashMap<String, ResultSupplier> customEventSuppliers) {
		String unitKey = null;
		InternalRequestInfo requestInfo = null;
		List<Ad2> newAdList = null;
		boolean added = false;
		try {
			requestInfo = parseRequestInfo(ext);
			String placement = placementGroup;
			if (requestInfo != null) {
				requestInfo.setUnitId(max_request);
				placement = requestInfo.getGroupName();
			} else {
				this.cancelAllPending();
			}

			unitKey = this.resolveUrl(placement, max_request);
			Ad2 ad = Ad2.fromJson(profile);
			if (ad != null) {
				// A custom-event ad is kept only when a supplier for its event name yields a
				// BaseCustomEvent. That supplier is then removed from the map, so it serves one ad
				// only.
				String eventName = (ad.isCustomEvent) ? ad.customEventName : null;
				boolean supplied = true;
				if (eventName != null) {
					supplied = false;
					if (customEventSuppliers != null && customEventSuppliers.containsKey(eventName)) {
						ResultSupplier supplier = customEventSuppliers.get(eventName);
						Object customEvent = supplier.get();
						if (customEvent instanceof BaseCustomEvent) {
							ad.customEvent = (BaseCustomEvent) customEvent;
							customEventSuppliers.remove(eventName);
							supplied = true;
						}
					}
				}

				if (supplied) {
					int adId;
					// Persistent profiles get their database row id; the others take the next
					// in-memory id, counting up from 99999.
					if (ad.isPersistent()) {
						adId = this.adDatabase.insertProfile(profile.toString());
					}
					else {
						adId = this.nextUnitId;
						this.nextUnitId++;
					}

					ad.setId(adId);

					// The ad is held for its group, with an expiry from getDelay; reset or
					// releaseOwner clear it.
					if (!StringUtil.isEmpty(placement)) {
						AdOwner owner = new AdOwner();
						owner.groupName = placement;
						owner.expireTime = this.getDelay(placement);
						ad.owner = owner;
						
						if (SdkConfig.DEBUG) {
							Logger.debug("    [" + placement + "][" + ad.getProfileId() + "]"
								+ " Prefetch add owner " + owner.toString());
						}
					}

					// The current list stays unchanged for code iterating it; it is swapped below
					// only after every step here has succeeded.
					if (this.shouldPrefetch(ad)) {
						ad.setVideoDuration(getVideoDuration(ad, this.sdkContext.getSettings().defaultVideoDuration));
						newAdList = new LinkedList<Ad2>();
						newAdList.addAll(this.ads);
						newAdList.add(ad);

						this.createCampaignStatus(ad.campaignId, ad.getState().ordinal(), ad.getRemainingImpressions(), ad.isPersistent());
						if (ad.isPersistent()) {
							for (String tagId : ad.frequencyCaps.getTagIds()) {
								this.campaignCounter.putCaps(tagId, ad.frequencyCaps.getCap(tagId));
							}
						}

						added = true;
					}
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(this.eventListener, t);
			try {
				this.onUnitResolved(placementGroup, max_request, unitKey, requestInfo);
			} catch (Throwable t2) {
				ErrorReporter.report(this.eventListener, t2);
			}
			return;
		}

		if (!added) {
			try {
				this.onUnitResolved(placementGroup, max_request, unitKey, requestInfo);
			} catch (Throwable t) {
				ErrorReporter.report(this.eventListener, t);
			}
			return;
		}

		try {
			this.ads = newAdList;
			if (this.eventListener != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", AdEventType.DATA_ADLIST_CHANGED.ordinal());
				bundle.putInt("is_unit_resolved", 1);
				putRequestInfo(bundle, placementGroup, max_request, requestInfo);
				this.eventListener.dispatch(bundle);

				if (!StringUtil.isEmpty(placementGroup)) {
					Bundle b = new Bundle();
					b.putInt("type", AdEventType.DATA_UNIT_RESOLVE_COMPLETE.ordinal());
					putRequestInfo(b, placementGroup, max_request, requestInfo);
					this.eventListener.dispatch(b);
				}
			}

			this.onUnitFailed(unitKey);
		} catch (Throwable t) {
			ErrorReporter.report(this.eventListener, t);
		}
	}

	/**
	 * Returns null when ext is null, has no "request_info", or that object fails to parse (the
	 * error is logged).
	 */
	private static InternalRequestInfo parseRequestInfo(JSONObject ext) {
		InternalRequestInfo requestInfo = null;
		if (ext != null && ext.has("request_info")) {
			try {
				requestInfo = InternalRequestInfo.parse(ext.getJSONObject("request_info"));
			} catch (Exception e) {
				Logger.error(e);
				requestInfo = null;
			}
		}
		return requestInfo;
	}
	/**
	 * Records one ad request from a provider. It dispatches the request as AD_NETWORK_REQUEST,
	 * counts it in the day's stat (result 1 also counts a fill), saves the stat and bumps the
	 * matching unit's counters that interpolate uses.
	 */
	private void onAdNetworkRequest(int providerId, JSONObject adRequestProps)
	{
		try {
			EventJsonBuilder.add(adRequestProps, EventKey.PROVIDER_ID, providerId);

			if (this.eventListener != null) {
				Bundle bundle = new Bundle();
				bundle.putString("props", adRequestProps.toString());
				bundle.putInt("type", AdEventType.AD_NETWORK_REQUEST.ordinal());
				this.eventListener.dispatch(bundle);
			}

			long now = System.currentTimeMillis();
			// Start of the current UTC day in milliseconds. Example: now = 129600000 (1.5 days
			// after the epoch) gives 86400000.
			long nowDate = now - (now % (1000l * 60 * 60 * 24));

			int max_request = adRequestProps.getInt("unit_id");
			int result = adRequestProps.getInt("result");
			DailyStat stat = null;
			for (DailyStat s : this.dailyStats) {
				if (s.unitId == max_request && s.date == nowDate) {
					stat = s;
					break;
				}
			}
			if (stat == null) {
				stat = new DailyStat();
				stat.unitId = max_request;
				stat.date = nowDate;
				stat.requestCount = 0;
				stat.fillCount = 0;
				this.dailyStats.add(stat);
			}
			stat.requestCount++;
			if (result == 1)
				stat.fillCount++;
			this.adDatabase.saveDailyStat(stat.unitId, stat.date, stat.requestCount, stat.fillCount);

			// Only the first unit with this unit id is updated; updateUnitConfigs later rebuilds
			// the same totals from dailyStats.
			Iterator<UnitSettings> it = this.unitConfigs.iterator();
			while (it.hasNext()) {
				UnitSettings unitConfig = it.next();
				if (unitConfig.maxRequests == stat.unitId) {
					unitConfig.retryCount = unitConfig.retryCount + 1;
					if (result == 1) {
						unitConfig.priority = unitConfig.priority + 1;
					}
					return;
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(this.eventListener, t);
		}
	}

	/**
	 * Handles SLEEP by setting expiresAt to the wake-up time on the first unit that matches both
	 * the provider id (held in timeoutMs) and the unit id.
	 */
	private void updateUnitTime(int networkId, int max_requests, long t) {
		for (UnitSettings unitConfig : this.unitConfigs) {
			if (unitConfig.timeoutMs == networkId && unitConfig.maxRequests == max_requests) {
				unitConfig.expiresAt = t;
				return;
			}
		}
	}

	/**
	 * An ad is prefetched only if it is not a video type on a device that can't play video, its
	 * type isn't disabled in settings, and a template is enabled for that type.
	 */
	private boolean shouldPrefetch(Ad2 ad) {
		if (!DeviceUtils.isVideoSupported() && AdCreativeType.isVideoType(ad.getCreativeType())) {
			return false;
		}
		if (this.sdkContext.getSettings() != null && this.sdkContext.getSettings().isCreativeTypeDisabled(ad.getCreativeType())) {
			return false;
		}
		return TemplateRegistry.getEnabledTypes().get(ad.getCreativeType().ordinal());
	}

	/**
	 * Replaces all units of one provider with those in array and keeps copies of every other
	 * provider's units. The new list is swapped in under this object's lock, the same lock the
	 * synchronized getGroups uses, and then DATA_AD_SOURCE_CONFIG_CHANGED is dispatched.
	 */
	private void updateUnitConfigs(int networkId, JSONArray array) {
		List<UnitSettings> unitConfigList = new LinkedList<UnitSettings>();
		for (UnitSettings config : this.unitConfigs) {
			if (config.timeoutMs != networkId) {
				try {
					UnitSettings cloned = (UnitSettings) config.clone();
					// Counters are zeroed so that the daily-stat pass below rebuilds them without
					// counting twice.
					cloned.retryCount = 0;
					cloned.priority = 0;
					cloned.expiresAt = 0;
					unitConfigList.add(cloned);
				} catch (CloneNotSupportedException e) {
					Logger.error(e);
				}
			}
		}

		// The array is walked from its last element, so new units are appended in reverse JSON
		// order. A non-object element is skipped, and a unit missing a required key is reported
		// and skipped.
		for (int i = array.length() - 1; i >= 0; i--) {
			JSONObject unit = array.optJSONObject(i);
			if (unit == null) {
				continue;
			}
			try {
				UnitSettings units = new UnitSettings();
				// JSON keys map onto the fields as named: unit_id to maxRequests, provider_id to
				// timeoutMs, weight to bidFloor, has_video to enabled, layer to frequency (default
				// 2), and global_fill_rate to ecpm (default 1.0).
				units.maxRequests = unit.getInt("unit_id");
				units.timeoutMs = unit.getInt("provider_id");
				JSONArray tags = unit.getJSONArray("placement_groups");
				String[] unitTags = new String[tags.length()];
				for (int j = tags.length() - 1; j >= 0; j--) {
					unitTags[j] = tags.getString(j);
				}
				units.tags = unitTags;
				units.bidFloor = unit.getDouble("weight");

				units.placementId = unit.getString("type");
				units.name = unit.getString("pkey");
				units.extras = unit.getJSONObject("props");
				units.expiresAt = unit.optLong("get_up_time", 0);

				units.enabled = unit.optBoolean("has_video", true);

				units.preload = unit.optBoolean("is_dynamic_price", false);

				units.retryCount = 0;
				units.priority = 0;
				units.cacheTtl = unit.optLong("guard_time", 0);
				units.ecpm = unit.optDouble("global_fill_rate", 1.0d);
				units.format = AdFormat.fromJson(unit.optJSONObject("audience_targeting"));
				units.frequency = unit.optInt("layer", 2);
				units.model = AdUnitModel.fromJson(unit.optJSONObject("impression_setting"));

				// lastShown carries over from the previous unit with the same unit id.
				for (UnitSettings oldUnit : this.unitConfigs) {
					if (oldUnit.maxRequests == units.maxRequests) {
						units.lastShown = oldUnit.lastShown;
						break;
					}
				}

				// A unit is kept only when a CARD_VIDEO_VAST or NATIVE_VIDEO template is enabled
				// and, when enabled is true, the device supports video.
				boolean hasValidSettings = (DeviceUtils.isVideoSupported() || !units.enabled)
					&& (TemplateRegistry.getEnabledTypes().get(AdCreativeType.CARD_VIDEO_VAST.ordinal())
						|| TemplateRegistry.getEnabledTypes().get(AdCreativeType.NATIVE_VIDEO.ordinal()));

				if (hasValidSettings) {
					unitConfigList.add(units);
				}
			} catch (Throwable t) {
				ErrorReporter.report(this.eventListener, t);
			}

		}

		// Adds each retained day's request and fill counts to the unit with the same id, so
		// retryCount and priority end up equal to those totals.
		for (DailyStat dailyStat : this.dailyStats) {
			for (UnitSettings units : unitConfigList) {
				if (units.maxRequests == dailyStat.unitId) {
					units.retryCount = units.retryCount + dailyStat.requestCount;
					units.priority = units.priority + dailyStat.fillCount;
					break;
				}
			}
		}

		synchronized (this) {
			this.unitConfigs = unitConfigList;

			// Notify config changes
			if (this.eventListener != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", AdEventType.DATA_AD_SOURCE_CONFIG_CHANGED.ordinal());
				this.eventListener.dispatch(bundle);
			}
		}
	}

	/**
	 * Sets every listed ad of the same campaign, and the given ad itself, to NEED_CREATIVE; the
	 * campaign status is updated once per matching listed ad.
	 */
	public void markNeedCreative(Ad2 ad) {
		if (this.ads != null && this.ads.size() > 0) {
			for (Ad2 a : this.ads) {
				if (a.campaignId.equals(ad.campaignId)) {
					a.setState(AdState.NEED_CREATIVE);

					this.updateCampaignStatus(ad.campaignId,
						AdState.NEED_CREATIVE.ordinal());
				}
			}
		}

		ad.setState(AdState.NEED_CREATIVE);
	}

	/**
	 * Fills in each ad's video duration before publishing the list, then sends DATA_ADLIST_CHANGED
	 * without is_unit_resolved.
	 */
	private void setAds(List<Ad2> ads) {
		long defVideoDuration = this.sdkContext.getSettings().defaultVideoDuration;
		for (Ad2 ad : ads) {
			ad.setVideoDuration(getVideoDuration(ad, defVideoDuration));
		}

		this.ads = ads;
		if (this.eventListener != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", AdEventType.DATA_ADLIST_CHANGED.ordinal());
			this.eventListener.dispatch(bundle);
		}
	}

	@Override
	public synchronized List<Ad2> getAds() {
		return this.ads;
	}

	/**
	 * Checks these in order and returns false at the first miss: the ad is known (adId is matched
	 * against campaign ids), its files are valid, its state is READY, the placement has a format,
	 * and the placement is listed in one of the ad's placement groups. Then server time must fall
	 * in the ad's schedule, targeting tags must match, settings must exist, and delivery rules
	 * must not skip the ad. Any exception also gives false.
	 */
	public boolean isAdReady(String placementKey, String adId) {
		Ad2 ad = null;
		try {
			ad = this.findAd(adId);
			if (ad == null) {
				return false;
			}

			boolean validFile = AdValidator.hasValidFiles(adStore.context, ad.getAssets());
			if (!validFile) {
				return false;
			}

			if (ad.getState() != AdState.READY) {
				return false;
			}

			// Placement
			AdPlacement placement = this.sdkContext.findPlacement(placementKey);
			if (placement == null || placement.format == null)
				return false;

			// Unit
			String[] tags = ad.getPlacementGroups();
			boolean found = false;
			for (String tag : tags) {
				AdPlacement group = this.sdkContext.getPlacementGroup(tag);
				if (group == null) {
					continue;
				}
				if (group.placements != null) {
					Iterator<PlacementRef> it = group.placements.iterator();
					while (it.hasNext()) {
						PlacementRef unit = it.next();
						if (unit.key.equals(placementKey)) {
							found = true;
							break;
						}
					}
				}

				if (found) {
					break;
				}
			}
			if (!found) {
				return false;
			}

			long time = this.sdkContext.serverClock.currentTime();
			if (!AdDeliveryHelper.isInSchedule(ad, time)) {
				return false;
			}

			List<String> tagList = this.sdkContext.getTargetingTags();
			Set<String> matchTags = new HashSet<String>();
			for (String tag : tagList)
				matchTags.add(tag);
			if (!AdDeliveryHelper.matchesAnyTagGroup(ad.format, matchTags)) {
				return false;
			}

			AdSettings settings = sdkContext.getSettings();
			if(settings == null) {
				return false;
			}

			// The final skip check also uses the frequency-cap counters and the scheduler's
			// pendingCount.
			if (AdDeliveryHelper.shouldSkipAd(ad, time, settings.getPlacementSetting(placement.format),
				this.sdkContext.getRegion(), false, campaignCounter, adStore.pendingCount)) {
				return false;
			}
		} catch (Throwable t) {
			ErrorReporter.report(this.eventListener, t);
			return false;
		}

		return true;
	}

	/**
	 * Clears every ad's owner so that no group holds an ad; it is called before scripts are
	 * rebuilt.
	 */
	@Override
	public void reset() {
		synchronized (this.ads) {
			Iterator<Ad2> it = this.ads.iterator();
			while (it.hasNext()) {
				Ad2 ad = it.next();
				ad.owner = null;
			}
		}

		if (SdkConfig.DEBUG) {
			Logger.debug("    reset All Prefetch owner ");
		}
	}

	/**
	 * On the handler thread, frees the ads held for placementGroup; other groups' ads keep their
	 * owners.
	 */
	public void releaseOwner(final String placementGroup) {
		this.post(new Runnable() {
			@Override
			public void run() {
				try {
					Iterator<Ad2> it = PrefetchManager.this.ads.iterator();
					while (it.hasNext()) {
						Ad2 ad = it.next();
						if (ad.getOwner() != null && ad.getOwner().groupName.equals(placementGroup)) {
							ad.owner = null;
							if (SdkConfig.DEBUG) {
								Logger.debug("    [" + placementGroup + "][" + ad.getProfileId() + "]"
									+ " Prefetch release owner " + placementGroup);
							}
						}
					}
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		});
	}

	/**
	 * Expiry for an owner, taken from the clock's stored value for group. A stored 0 falls back to
	 * the clock's duration plus 10 minutes; for example, a duration of 5000 gives 605000.
	 */
	@Override
	public long getDelay(String group) {
		long retryTime = this.clock.getLongValue(group);
		if (retryTime == 0) {
			retryTime = this.clock.getDuration() + 1000l * 60 * 10;
		}
		return retryTime;
	}

	/**
	 * Loads saved state and builds the provider scripts on the handler thread. Missing settings,
	 * app key, region, session, network, or a saved ".ad_source" file signal not ready at once. On
	 * success the ads are published and the scripts started; ready is signalled here only when
	 * there are no providers.
	 */
	public void start() {
		if (this.sdkContext == null ||
			this.sdkContext.getSettings() == null ||
			this.sdkContext.getAppKey() == null ||
			this.sdkContext.getRegion() == -1 ||
			this.sdkContext.sessionId == null ||
			DeviceUtils.getNetworkState() == -1 ||
			!this.fileStore.exists(".ad_source")) {
			this.notifyReady(false);
			return;
		}

		this.cancelTask(this.refreshTask);

		this.post(new Runnable() {
			@Override
			public void run() {
				loading = true;
				try {
					// Statuses load first because profiles whose campaign has no status are
					// deleted just below.
					for (CampaignStatus cs : adDatabase.loadCampaignStatuses()) {
						campaignStatus.put(cs.campaignId, cs);
					}
					adDatabase.compact();

					long now = System.currentTimeMillis();
					// UTC day start; stats dated more than statRetention before it are deleted
					// before the rest are loaded.
					long nowDate = now - (now % 86400000L);
					long period = sdkContext.getSettings().statRetention;
					adDatabase.deleteStatsBefore(nowDate - period);
					dailyStats = adDatabase.loadDailyStats();

					SparseArray<String> adArray = adDatabase.loadProfiles();
					List<Ad2> fromDB = new LinkedList<Ad2>();
					for (int i = 0; i < adArray.size(); i++) {
						JSONObject serializedAd = new JSONObject(adArray.valueAt(i));
						Ad2 ad = Ad2.fromJson(serializedAd);
						if (ad != null) {
							ad.setId(adArray.keyAt(i));

							if (!campaignStatus.containsKey(ad.campaignId)) {
								adDatabase.deleteProfile(ad.getId());
							} else {
								fromDB.add(ad);
							}
						} else {
							Logger.debug("Get response from DB that is not a valid profile : %s", adArray.valueAt(i));
							adDatabase.deleteProfile(adArray.keyAt(i));
						}
					}

					PrefetchManager.this.providers = new SparseArray<AdNetworkScript>();
					if(adSourceConfig == null) {
						JSONObject data = fileStore.readJson(".ad_source");
						if(data != null) {
							adSourceConfig = AdSourceConfig.fromJson(data);
						}
					}

					if(adSourceConfig != null) {
						// Owners are cleared before the rebuild. loadAdListUnits then appends each
						// ADLIST provider's saved ads to those from the database.
						PrefetchManager.this.reset();
						for(int i = 0; i < adSourceConfig.providers.size(); i++){
							ProviderConfig config = adSourceConfig.providers.valueAt(i);

							PrefetchManager.this.loadAdListUnits(config, fromDB);

							// Create script engine
							AdNetworkScript script = new AdNetworkScript(
								PrefetchManager.this,
								adSourceConfig.fromJson,
								adSourceConfig.inventories,
								config,
								adSourceConfig.unitsByProvider.get(config.providerId));

							PrefetchManager.this.providers.put(config.providerId, script);
						}
					}

					PrefetchManager.this.campaignCounter.reload();

					long now_1 = PrefetchManager.this.sdkContext.serverClock.currentTime();

					// Remove deleted or expired ads
					Map<String, Boolean> fileSet = new HashMap<String, Boolean>();
					// Deleted or expired ads are dropped and their status removed. The asset file
					// names of the remaining ads are collected so that their cache files survive
					// the cleanup below.
					Iterator<Ad2> it = fromDB.iterator();
					while (it.hasNext()) {
						Ad2 ad = it.next();
						String campaignId = ad.campaignId;
						CampaignStatus s = campaignStatus.get(campaignId);
						if (s != null) {
							ad.setState(AdState.values()[s.state]);
							ad.setLastShownTime(s.lastShownTime);
							ad.setImpressions(s.impressions);
							ad.setSessionImpressions(s.impressions);
							ad.setClicks(s.clicks);
							ad.setRemainingImpressions(s.remainingImpressions);
						} else {
							Logger.debug("Something wrong with campaign status!");
							ad.setState(AdState.MARK_DELETED);
						}

						if (ad.getState() == AdState.MARK_DELETED
							|| ad.getEndTime() < now_1) {

							if (s != null) {
								// Ads with a database id have their row deleted and, if they used
								// files, a usage event tracked; ads with id -1 only have their
								// file usage tracked.
								if (ad.getId() != -1) {
									PrefetchManager.this.adDatabase.deleteProfile(ad.getId());
									if (s.totalFileSize > 0) {
										JSONObject event = EventJsonBuilder.fromAd(ad);
										EventJsonBuilder.add(event, EventKey.TOTAL_FILE_SIZE, s.totalFileSize);
										EventJsonBuilder.add(event, EventKey.REUSE, s.reuseCount);
										EventJsonBuilder.add(event, EventKey.IMPRESSIONS, s.impressions);

										PrefetchManager.this.requestTracker.track(event);
									}
								} else if (s.totalFileSize > 0) {
									PrefetchManager.this.requestTracker.trackFileUsage(ad.getAdId(),
										s.impressions, s.totalFileSize,
										ad.getVersion(),
										ad.getCreativeFormat());
								}
								PrefetchManager.this.campaignStatus.remove(ad.campaignId);
							}

							it.remove();
							continue;
						}

						for (Asset asset : ad.getAssets().values()) {
							switch (asset.type) {
								case IMAGE:
									ImageAsset imageCoverAsset = (ImageAsset) asset;
									fileSet.put(imageCoverAsset.fileName, true);
									break;
								case VIDEO:
									VideoAsset videoCoverAsset = (VideoAsset) asset;
									fileSet.put(videoCoverAsset.fileName, true);
									break;
								case REMOTE_FILE:
									VpaidAsset vpaidCoverAsset = (VpaidAsset) asset;
									fileSet.put(vpaidCoverAsset.fileName, true);
									break;
								case TEXT_FILE:
									AdParams paramsCoverAsset = (AdParams) asset;
									fileSet.put(paramsCoverAsset.fileName, true);
									break;
							}
						}
					}

					// Delete unused cache files
					try {
						// Cache files that are unused and older than fileCacheTimeout are deleted
						// from the primary path when it is available, and from the backup path
						// when it differs. A failure here doesn't stop start().
						long timeout = PrefetchManager.this.sdkContext.getSettings().fileCacheTimeout;
						long now_2 = System.currentTimeMillis();
						String path = ConfigManager.getInstance(PrefetchManager.this.sdkContext.context).primaryPath;
						String backup = ConfigManager.getInstance(PrefetchManager.this.sdkContext.context).backupPath;
						if (ConfigManager.isPrimaryPathAvailable()) {
							PrefetchManager.this.deleteStaleFiles(path, fileSet, now_2, timeout);
						}
						if (!path.equals(backup)) {
							PrefetchManager.this.deleteStaleFiles(backup, fileSet, now_2, timeout);
						}
					} catch (Throwable t) {
						ErrorReporter.report(PrefetchManager.this.eventListener, t);
					}

					// The shared cache is emptied before any script starts.
					SharedJsonCache.getInstance().clear();

					for(int i = 0; i < providers.size(); i++) {
						AdNetworkScript sc = providers.valueAt(i);
						sc.start();
					}

					PrefetchManager.this.loaded = true;
					PrefetchManager.this.setAds(fromDB);
				}
				catch (Throwable t) {
					ErrorReporter.report(PrefetchManager.this.eventListener, t);
					PrefetchManager.this.loading = false;
					notifyReady(false);
					return;
				}

				PrefetchManager.this.loading = false;

				// When there are providers, the READY event signals readiness once every script is
				// ready.
				if (providers.size() == 0) {
					notifyReady(true);
				}
			}
		});
	}

	/**
	 * True when network ads are enabled, nothing is suspended, a key is set, and either a refresh
	 * is forced or the saved ".ad_source" is older than adSourceRefreshIntervalMs. Using abs also
	 * counts a timestamp in the future. Example: an interval of 60000 and a file saved 90 s ago
	 * give true.
	 */
	public synchronized boolean needsAdSourceUpdate() {
		if (this.sdkContext.getSettings() == null || !this.sdkContext.getSettings().isAdNetworkEnabled() || this.sdkContext.suspended) {
			return false;
		}

		long interval = this.adSourceRefreshIntervalMs;
		String key = this.placementGroupKey;
		long timestamp = this.fileStore.getTimestamp(".ad_source");
		if (key == null || !(this.sdkContext.isForceRefresh() || (Math.abs(System.currentTimeMillis() - timestamp) > interval))) {
			return false;
		}

		return true;
	}

	/**
	 * True when any ADLIST provider's saved list is older than listRefreshIntervalMs; other
	 * provider types are skipped. No config, missing settings, disabled network ads or suspension
	 * give false.
	 */
	public synchronized boolean isAdListStale() {
		if (this.adSourceConfig == null || this.sdkContext.getSettings() == null || !this.sdkContext.getSettings().isAdNetworkEnabled() || this.sdkContext.suspended) {
			return false;
		}

		long interval = this.listRefreshIntervalMs;
		for(int i = 0; i < this.adSourceConfig.providers.size(); i++) {
			ProviderConfig config = this.adSourceConfig.providers.valueAt(i);
			if(config.type.equals("ADLIST")) {

			} else {
				continue;
			}

			long timestamp = this.fileStore.readTimestamp(this.fileStore.networkPath(config.providerId, ".ad_list"));
			if (Math.abs(System.currentTimeMillis() - timestamp) > interval) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Parses and saves a new ad source. Only a successful save replaces the config, keeps data as
	 * currentScript and sets adSourceChanged when updatedTime differs from the previous one (0 if
	 * there was none). The force-refresh flag is cleared once the JSON parses, even if the save
	 * then fails.
	 */
	public synchronized boolean updateAdSource(JSONObject data) {
		boolean result = false;
		try {
			AdSourceConfig newConfig = AdSourceConfig.fromJson(data);
			if(newConfig != null) {
				this.sdkContext.setForceRefresh(false);
				if (this.fileStore.saveIfValid(".ad_source", data.toString())) {
					this.currentScript = data;
					long lastModified = this.adSourceConfig != null ? this.adSourceConfig.updatedTime : 0;
					this.adSourceConfig = newConfig;
					this.adSourceChanged = (this.adSourceConfig.updatedTime != lastModified);

					return true;
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(this.eventListener, t);
		}
		return result;
	}

	/** An ad source is in memory or saved, so the provider scripts can be prepared. */
	public synchronized boolean isAdSourceReady() {
		return this.adSourceConfig != null || this.fileStore.exists(".ad_source");
	}

	/** Whether the SDK runs ad previews (a preview link's ads only). */
	public boolean getPreviewState() {
		return this.sdkContext != null && this.sdkContext.previewMode;
	}

	/** Takes the given ad source as the one in use, for the next script rebuild. */
	public synchronized void applyScript(JSONObject adSource) {
		// A null or unparsable source leaves the current config in place.
		if (adSource != null) {
			AdSourceConfig config = AdSourceConfig.fromJson(adSource);
			if (config != null) {
				this.adSourceConfig = config;
			}
		}
	}

	/**
	 * A different key, including a change to or from null, forces the next ad source refresh.
	 */
	public synchronized void updateSettings(long listRefreshIntervalMs,
                                            long adSourceRefreshIntervalMs, String placementGroupKey) {
		this.listRefreshIntervalMs = listRefreshIntervalMs;
		this.adSourceRefreshIntervalMs = adSourceRefreshIntervalMs;
		if (this.placementGroupKey != placementGroupKey
			|| (this.placementGroupKey != null && !this.placementGroupKey.equals(placementGroupKey))) {
			this.sdkContext.setForceRefresh(true);
		}
		this.placementGroupKey = placementGroupKey;
	}

	/**
	 * Calls the pending callback at most once, and clears adSourceChanged in every case.
	 */
	void notifyReady(boolean ok) {
		if (this.readyCallback != null) {
			this.readyCallback.onStateChanged(ok);
			this.readyCallback = null;
		}
		this.adSourceChanged = false;
	}

	/**
	 * Returns true when nothing is loaded yet or an active provider still needs an update.
	 */
	public synchronized boolean isProviderUpdateNeeded() {
		if (!this.loaded) {
			return true;
		}

		boolean adListStale = this.isAdListStale();
		// ADLIST scripts count only while the lists are stale, and ad-tag scripts only until they
		// have requested their ad units. Destroyed scripts and scripts without an engine are
		// ignored.
		for(int i = 0; i < this.providers.size(); i++) {
			AdNetworkScript sc = this.providers.valueAt(i);
			if(!sc.destroyed && sc.engine != null
				&& ((sc.providerConfig.type.equals("ADLIST") && adListStale)
					|| (sc.providerConfig.isAdTag() && !sc.adUnitsRequested))) {
				return true;
			}
		}

		return false;
	}
	
	public synchronized  boolean isAdSourceChanged() {
		return adSourceChanged;
	}

	/**
	 * Builds the owner map key: "home" with unit 12 gives "home 12", and an empty tag gives "12".
	 */
	@Override
	public String resolveUrl(String tag, int maxRequests) {
		if(StringUtil.isEmpty(tag)) {
			return String.valueOf(maxRequests);
		}
		return tag + " " + maxRequests;
	}

	/**
	 * Returns the first space-separated token: "home 12" gives "home", and "12" gives "12".
	 */
	private static String getUnitKey(String unitUrl) {
		return unitUrl.split(" ")[0];
	}

	/**
	 * For "home 12" this returns "12". For "12" it returns "12".
	 */
	private static String getPlacementGroup(String unitUrl) {
		String[] parts = unitUrl.split(" ");
		return parts.length > 1 ? parts[1] : parts[0];
	}

	/**
	 * Handles the three subscribed events until SDK_SHUT_DOWN, after which every event is ignored.
	 */
	@Override
	public void onEvent(Bundle data) {
		try {
			if (this.shutDown) {
				return;
			}

			AdEventType type = AdEventType.values()[data.getInt("type")];

			if (type == AdEventType.SESSION_END) {
				// SESSION_END cleanup runs on its own thread over copies of the ads and active
				// campaigns. Ads are removed only from the local copy; campaign statuses, database
				// rows and stale files are deleted for real.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							if (ads == null || activeCampaigns == null
								|| campaignStatus == null || sdkContext.getSettings() == null) {
								return;
							}

							List<Ad2> adList = new LinkedList<Ad2>();
							adList.addAll(ads);

							Set<String> activeCampaignList = new HashSet<String>();
							activeCampaignList.addAll(activeCampaigns);

							long timeout = sdkContext.getSettings().fileCacheTimeout;
							long now = System.currentTimeMillis();
							long now_1 = sdkContext.serverClock.currentTime();
							Map<String, Boolean> fileSet = new HashMap<String, Boolean>();

							Iterator<Ad2> it = adList.iterator();
							while (it.hasNext()) {
								Ad2 ad = it.next();
								String campaignId = ad.campaignId;
								CampaignStatus s = campaignStatus.get(campaignId);
								// An ad without a status is treated as deleted.
								if (s == null && ad.getState() != AdState.MARK_DELETED) {
									if (SdkConfig.DEBUG) {
										Logger.debug("Something wrong with campaign [" + campaignId
											+ "] status " + ad.getState());
									}
									ad.setState(AdState.MARK_DELETED);
								}

								// Custom events are dropped at session end unless the ad keeps
								// them.
								if (!ad.keepsCustomEvent() && ad.customEvent != null) {
									ad.customEvent = null;
								}

								// Ads of campaigns currently shown in a window are spared even if
								// they are deleted or expired.
								if (!activeCampaignList.contains(campaignId)
									&& (ad.getState() == AdState.MARK_DELETED || ad.getEndTime() < now_1)) {
									if (s != null) {
										if (ad.getId() != -1) {
											// Only persistent ads have a database row to delete.
											if (ad.isPersistent()) {
												PrefetchManager.this.adDatabase.deleteProfile(ad.getId());
											}

											if (s.totalFileSize > 0) {
												JSONObject event = EventJsonBuilder
													.fromAd(ad);
												EventJsonBuilder.add(event,
													EventKey.TOTAL_FILE_SIZE,
													s.totalFileSize);
												EventJsonBuilder.add(event, EventKey.REUSE, s.reuseCount);
												EventJsonBuilder.add(event, EventKey.IMPRESSIONS, s.impressions);

												requestTracker.track(event);
											}
										} else if (s.totalFileSize > 0) {
											PrefetchManager.this.requestTracker.trackFileUsage(ad.getAdId(),
												s.impressions,
												s.totalFileSize,
												ad.getVersion(),
												ad.getCreativeFormat());
										}
										PrefetchManager.this.campaignStatus.remove(ad.campaignId);
									}

									it.remove();
									continue;
								}

								for (Asset asset : ad.getAssets().values()) {
									switch (asset.type) {
										case IMAGE:
											ImageAsset imageCoverAsset = (ImageAsset)asset;
											fileSet.put(imageCoverAsset.fileName, true);
											break;
										case VIDEO:
											VideoAsset videoCoverAsset = (VideoAsset)asset;
											fileSet.put(videoCoverAsset.fileName, true);
											break;
										case REMOTE_FILE:
											VpaidAsset vpaidUrl = (VpaidAsset)asset;
											fileSet.put(vpaidUrl.fileName, true);
											break;
										case TEXT_FILE:
											AdParams adParams = (AdParams) asset;
											fileSet.put(adParams.fileName, true);
											break;
									}
								}
								// Cover files are kept as well, which start()'s cleanup does not
								// add.
								AdDeliveryHelper.putCoverFileNames(ad, fileSet);
							}

							String path = ConfigManager.getInstance(PrefetchManager.this.sdkContext.context).primaryPath;
							String backup = ConfigManager.getInstance(PrefetchManager.this.sdkContext.context).backupPath;
							if (ConfigManager.isPrimaryPathAvailable()) {
								PrefetchManager.this.deleteStaleFiles(path, fileSet, now, timeout);
							}
							if (!path.equals(backup)) {
								PrefetchManager.this.deleteStaleFiles(backup, fileSet, now, timeout);
							}
						} catch (Throwable t) {
							ErrorReporter.report(PrefetchManager.this.eventListener, t);
						}
					}
				}).start();
				return;
			} else if (type == AdEventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE) {
				// Attached views protect their campaign from the SESSION_END cleanup.
				boolean attached = data.getInt("result") == 1;
				String campaignId = data.getString("campaign_id");
				if (attached) {
					this.activeCampaigns.add(campaignId);
				} else {
					this.activeCampaigns.remove(campaignId);
				}
				return;
			} else if (type == AdEventType.SDK_SHUT_DOWN) {
				shutDown = true;
			}
		} catch (Throwable t) {
			ErrorReporter.report(this.eventListener, t);
		}
	}

	@Override
	public List<AdEventType> getEventTypes() {
		return Arrays.asList(eventTypes);
	}

	/**
	 * Resolves the value requested for the given key.
	 */
	public Object getDeliveryValue(String key, JSONObject props) {
		// Only "ALLOWED_DELIVERY" is answered, with "Y" or "N"; any other key, or an error, gives
		// an empty string.
		try {
			if (key != null && key.equals("ALLOWED_DELIVERY")) {
				return this.checkDeliverySetting(props);
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}

		return "";
	}

	/**
	 * Delivery is allowed ("Y") when props has no delivery_setting or it can't be read. Otherwise
	 * the current server time must fall in its window and the region must match.
	 */
	private String checkDeliverySetting(JSONObject props) {
		try {
			if (props == null || !props.has("delivery_setting")) {
				return "Y";
			}

			JSONObject setting = props.getJSONObject("delivery_setting");
			TimeSchedule timeSetting = TimeSchedule.fromJson(setting);

			long time = sdkContext.serverClock.currentTime();
			boolean result = AdDeliveryHelper.isWithinTimeWindow(timeSetting, time);
			result = result && AdDeliveryHelper.matchesRegion(timeSetting, sdkContext.getRegion());

			return (result) ? "Y" : "N";
		} catch (Exception ex) {
			Logger.error(ex);
		}

		return "Y";
	}

	/**
	 * Duration of the ad's video asset, or the default when the ad has none.
	 */
	private static long getVideoDuration(Ad2 ad, long defVideoDuration) {
		return ad.hasAsset(AdParamType.VIDEO) ? ((VideoAsset)ad.getAsset(AdParamType.VIDEO)).duration : defVideoDuration;
	}

	public synchronized TriggerRegistry getCampaignCounter() {
		return this.campaignCounter;
	}

	public synchronized Ad2 findAd(String adId) {
		for (Ad2 ad : this.ads) {
			if (ad.campaignId.equals(adId)) {
				return ad;
			}
		}
		return null;
	}

	@Override
	public synchronized List<UnitSettings> getGroups() {
		return this.unitConfigs;
	}

	/**
	 * Counts one impression: stamps the server time, decrements remainingImpressions when it is
	 * above 0, and marks the campaign deleted at 0. Example: 1 becomes 0 and MARK_DELETED, while
	 * -1 is left alone and never triggers deletion. For persistent ads, each frequency-cap counter
	 * is advanced and saved, then the first ad of the campaign takes the new values.
	 */
	public synchronized void onCampaignShown(String campaignId) {
		CampaignStatus campaign = this.campaignStatus.get(campaignId);
		if (campaign == null)
			return;

		campaign.lastShownTime = this.sdkContext.serverClock.currentTime();
		campaign.impressions++;
		if (campaign.remainingImpressions != -1 && campaign.remainingImpressions > 0)
			campaign.remainingImpressions--;
		if (campaign.remainingImpressions == 0)
			campaign.state = AdState.MARK_DELETED.ordinal();

		long now = System.currentTimeMillis();
		for(Ad2 ad : this.ads) {
			if (!ad.campaignId.equals(campaignId)) {
				continue;
			}

			if (ad.isPersistent()) {
				TriggerRegistry counter = this.campaignCounter;
				int adId = ad.getAdId();
				for (String tagId : ad.frequencyCaps.getTagIds()) {
					Map<Integer, CounterEntry> tagSpan = (Map<Integer, CounterEntry>) counter.get(tagId);
					if (tagSpan == null)
						continue;

					List<PlayRecord> records = new ArrayList<PlayRecord>();
					for (CounterEntry entry : tagSpan.values()) {
						long startAt = entry.startTime;
						long resetInterval = entry.resetInterval;
						// A counter whose reset interval has passed since it started restarts from
						// now at 0, so the increment below makes it 1; a reset interval of 0 never
						// resets.
						if (resetInterval != 0 && Math.abs(now - startAt) > resetInterval) {
							entry.count = 0;
							entry.startTime = now;
						}

						records.add(new PlayRecord(adId, entry.ruleId, entry.startTime, ++entry.count, entry.maxCount));
					}

					counter.database.savePlayRecords(tagId, records);
				}
			}

			ad.setState(AdState.values()[campaign.state]);
			ad.setLastShownTime(campaign.lastShownTime);
			ad.setImpressions(campaign.impressions);
			ad.setRemainingImpressions(campaign.remainingImpressions);

			break;
		}

		this.saveCampaignStatus(campaignId, campaign);
	}

	/**
	 * Unknown campaigns are ignored, and only the first ad of the campaign is updated.
	 */
	public synchronized void onCampaignClicked(String campaignId) {
		CampaignStatus campaign = this.campaignStatus.get(campaignId);
		if (campaign == null)
			return;

		campaign.clicks++;
		for (Ad2 ad : this.ads) {
			if (ad.campaignId.equals(campaignId)) {
				ad.setClicks(campaign.clicks);
				break;
			}
		}
		this.saveCampaignStatus(campaignId, campaign);
	}

	/**
	 * Deletes files in folder whose name splits into exactly two parts at "_", isn't in uuidSet,
	 * and was last modified more than timeout ms from now in either direction. Example: "a1_b2"
	 * modified 3 days ago with a 2-day timeout is deleted, while "a1" and "a1_b2_c3" are skipped.
	 */
	private void deleteStaleFiles(String folder, Map<String, Boolean> uuidSet, long now, long timeout) {
		try {
			File path = new File(folder);
			if (path.exists()) {
				File files[] = path.listFiles();
				for (File file : files) {
					String[] name = file.getName().split("_");
					if (name.length != 2) {
						continue;
					}

					try {
						if (uuidSet.containsKey(file.getName())) {
							continue;
						}

						// Delete files not modified within the timeout
						long timeDiff = Math.abs(now - file.lastModified());
						if (timeDiff > timeout) {
							file.delete();

							if (SdkConfig.DEBUG) {
								Logger.debug("delete " + file.getName());
							}
						}
					} catch (Throwable t) {
						ErrorReporter.report(this.eventListener, t);
					}
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(this.eventListener, t);
		}
	}

	public synchronized void clearDatabase() {
		this.adDatabase.clear();
	}

	public synchronized void clearFileStore() {
		this.unitDatabase.clear();
	}

	/**
	 * Only persistent statuses reach the database; the others live in memory only.
	 */
	public void saveCampaignStatus(String campaignId, CampaignStatus campaignStatus) {
		if (!campaignStatus.persistent)
			return;

		this.adDatabase.saveCampaignStatus(campaignId,
			campaignStatus.state,
			campaignStatus.reuseCount,
			campaignStatus.totalFileSize,
			campaignStatus.lastShownTime,
			campaignStatus.impressions,
			campaignStatus.clicks,
			campaignStatus.remainingImpressions);
	}

	/**
	 * For ADLIST providers, appends every ad from the saved list to ads. Ads whose files are valid
	 * also get their campaign status set to READY, or to NEED_CREATIVE when cover preparation
	 * fails. A read or parse error is reported and stops further appends.
	 */
	private void loadAdListUnits(ProviderConfig config, List<Ad2> ads) {
		if (config.type.equals("ADLIST")) {
			try {
				JSONObject adList = this.readAdList(config.providerId);
				if (adList != null) {
					AdList adListSet = AdList.fromJson(adList);

					for (Ad2 ad : adListSet.ads) {
						boolean readyToRun = AdValidator.hasValidFiles(adStore.context, ad.getAssets());
						if (readyToRun) {
							readyToRun = AdDeliveryHelper.prepareCoverAssets(adStore.context, ad, this.sdkContext.getSettings().creativeSettings.coverConfig);
							if (!readyToRun) {
								this.updateCampaignStatus(ad.campaignId, AdState.NEED_CREATIVE.ordinal());
								Logger.debug("Post processing error");
							} else {
								this.updateCampaignStatus(ad.campaignId, AdState.READY.ordinal());
							}
						}

						ads.add(ad);
					}
				}
			} catch (Throwable t) {
				ErrorReporter.report(this.eventListener, t);
			}
		}
	}

	public JSONObject readAdList(int providerId) {
		return this.fileStore.readNetworkJson(providerId, ".ad_list");
	}
}
