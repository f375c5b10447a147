/*
 * Refreshes the SDK's remote configuration through a promise pipeline that fetches geo info, then
 * the ad serving config, then the placement hierarchy, and after that runs four branches together:
 * assets, ad source config with hotpatch or script preparation, tag setting, and audience user
 * tags. Every branch records its outcome in one shared UpdateLog and resolves its promise with
 * that log, on failure too, and no shown step ever rejects. While a run is active, a handler
 * runnable dispatches CONFIG_UPDATE_FINISH events every 30 seconds. The final callback stops that
 * runnable, clears the updating flag and, if the store asks for it, starts a forced update.
 */
package com.elderix.sdk.layout;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.elderix.promise.Deferred;
import com.elderix.promise.DoneCallback;
import com.elderix.promise.DonePipe;
import com.elderix.promise.Promise;
import com.elderix.promise.ResultCallback;
import com.elderix.promise.impl.DeferredManager;
import com.elderix.promise.impl.DeferredObject;
import com.elderix.promise.multiple.MasterProgress;
import com.elderix.promise.multiple.MultipleResults;
import com.elderix.promise.multiple.OneReject;
import com.elderix.script.ScriptEngine;
import com.elderix.sdk.adnetwork.AdSourceLoader;
import com.elderix.sdk.adnetwork.PrefetchManager;
import com.elderix.sdk.adnetwork.ProviderDataSender;
import com.elderix.sdk.adnetwork.StateCallback;
import com.elderix.sdk.cache.AdEventType;
import com.elderix.sdk.cache.AdScheduler;
import com.elderix.sdk.AdSettings;
import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.SdkConstants;
import com.elderix.sdk.tracking.ConnectionUtil;
import com.elderix.sdk.api.FetchListener;
import com.elderix.sdk.AssetDownload;
import com.elderix.sdk.network.DownloadListener;
import com.elderix.sdk.network.DownloadType;
import com.elderix.sdk.network.JsonCallback;
import com.elderix.sdk.ui.view.template.AdView;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.DeviceIdUtils;
import com.elderix.sdk.ErrorReporter;
import com.elderix.sdk.Logger;
import com.elderix.sdk.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigUpdater
{
	/**
	 * Must be assigned before startUpdate is called, because it supplies the handler, event sink,
	 * network client (timeProvider), campaign store and context. If it is null, setup throws and
	 * the catch in startUpdate resets the flag.
	 */
	public AdScheduler				sdk					= null;
	AdDataStore						configStore			= null;
	FetchListener					settings			= null;

	/**
	 * Guarded by this object's monitor. It is true from the moment startUpdate begins until the
	 * final callback runs or setup throws, and it makes overlapping calls return at once.
	 */
	boolean							updating			= false;
	/**
	 * Taken from sdk.messageHandler on the first start. It carries the periodic refresh and the
	 * debug toasts that UpdateLog posts.
	 */
	Handler							handler				= null;
	/**
	 * SystemClock.elapsedRealtime() of the last run that finished while a connection was reported.
	 * It stays 0 until such a run happens.
	 */
	public long						lastUpdateTime		= 0;
	/**
	 * 30000 ms, so CONFIG_UPDATE_FINISH is re-dispatched every 30 s while a run is still in
	 * progress.
	 */
	private final int				refreshIntervalMs	= 30000;

	public ConfigUpdater(AdDataStore configStore, FetchListener settings)
	{
		this.configStore = configStore;
		this.settings = settings;
	}

	public final void startUpdate()
	{
		try
		{
			// The check and the set happen under one lock, so two threads calling at the same
			// moment cannot both start a run.
			synchronized(this)
			{
				if(this.updating)
					return;

				this.updating = true;
			}

			if(SdkConfig.debug)
			{
				Logger.debug("Update config begin");
			}

			if(this.handler == null)
			{
				this.handler = sdk.messageHandler;
			}

			UpdateLog log = new UpdateLog(this);
			Deferred<UpdateLog, Object, Object> deferred = new DeferredObject<>();
			// The first three steps run in order because each can depend on the one before: ad
			// serving may invalidate assets, which the assets branch then downloads, and
			// runAdSourceConfig checks whether the placement hierarchy step succeeded. Only then
			// do the four branches in updateChain start together.
			deferred.promise().pipe(geoInfoStep()) //
					.pipe(adServingConfigStep()) //
					.pipe(placementHierarchyStep()) //
					.pipe(updateChain()) //
					.then(new ResultCallback<MultipleResults>() {
						@Override
						public void onResult(MultipleResults result) {
							handler.removeCallbacks(periodicRefresh);
							Bundle bundle = new Bundle();
							bundle.putInt("type", AdEventType.CONFIG_UPDATE_FINISH.ordinal());
							sdk.eventSink.dispatch(bundle);

							if (SdkConfig.debug) {
								// results.get(0) is the fetchAssets promise, which resolved with
								// the shared log, so this prints every recorded step and the
								// summed time.
								Logger.debug("Update config result: \n%s", result.results.get(0).result.toString());
							}

							// The timestamp moves only when a connection is reported, so an
							// offline run does not count as a fresh update.
							if (ConnectionUtil.isConnected(sdk.pendingCount)) {
								lastUpdateTime = SystemClock.elapsedRealtime();
							}

							synchronized(ConfigUpdater.this)
							{
								// The flag is cleared before forceUpdate, because its startUpdate
								// would otherwise see a run in progress and return without doing
								// anything.
								updating = false;
							}

							if (configStore.isForceUpdatePending()) {
								forceUpdate();
							}

							if (sdk.context instanceof Application) {
								AdView.attachApplication((Application) sdk.context);
							}
						}
					});
			// Posted before the chain starts: when every step is skipped the chain finishes inside
			// resolve, and its removeCallbacks must find the refresh to remove.
			this.handler.postDelayed(this.periodicRefresh, refreshIntervalMs);

			// Resolving the seed starts the chain. Steps that decide to skip resolve
			// synchronously, so the whole chain can finish before this call returns.
			deferred.resolve(log);
		}
		catch(Throwable e)
		{
			// Anything thrown while the chain is being set up ends the run here. The flag is reset
			// so a later call can try again, and a finish event is still sent to listeners.
			Logger.exception(e);

			synchronized(this)
			{
				this.updating = false;
			}

			// sdk is checked for null here because a missing sdk is one way to reach this catch.
			if(sdk != null && sdk.eventSink != null)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("type", AdEventType.CONFIG_UPDATE_FINISH.ordinal());
				sdk.eventSink.dispatch(bundle);
			}
		}
	}

	public final synchronized boolean isUpdating()
	{
			return this.updating;
	}

	/**
	 * True while an update runs, any config part is stale, or the campaign store is not ready. If
	 * the check itself throws, the answer is false (not due).
	 */
	public final boolean isUpdateDue()
	{
		boolean ready;

		try
		{
			synchronized(this)
			{
				// A run in progress counts as due.
				if(this.updating)
					return true;
			}

			if (this.configStore.isGeoInfoExpired() || this.configStore.isAdServingConfigExpired())
			{
				return true;
			}

			if (!this.configStore.isAssetsUpToDate() || this.configStore.isPlacementHierarchyExpired() || sdk.campaignStore.needsAdSourceUpdate()
					|| this.configStore.isTagSettingExpired() || this.configStore.isAudienceUserTagExpired() || sdk.campaignStore.isProviderUpdateNeeded())
			{
				return true;
			}

			// Reached only when nothing is stale. The update is then due only if the campaign
			// store has not loaded yet.
			ready = sdk.campaignStore.loaded;
		}
		catch(Throwable e)
		{
			Logger.exception(e);
			return false;
		}

		return !ready;
	}

	/**
	 * Marks geo info, ad serving config and placement hierarchy as expired and wipes the campaign
	 * database and file store, so the next run fetches those parts again. If a run is already
	 * active, startUpdate returns early, but the expired flags remain set for the next run.
	 */
	public final void forceUpdate()
	{
		this.configStore.setGeoInfoExpired(true);
		this.configStore.setAdServingConfigExpired(true);
		this.configStore.setPlacementHierarchyExpired(true);
		sdk.campaignStore.clearDatabase();
		sdk.campaignStore.clearFileStore();
		// The pending flag is cleared before starting, because the finish callback checks it and
		// would otherwise force another update after every run.
		this.configStore.setForceUpdatePending(false);
		this.startUpdate();
	}

	/**
	 * This adapter and the next two wrap a fetch method as a pipe stage. Each passes the same
	 * UpdateLog along, so every stage writes into one shared log.
	 */
	private DonePipe<UpdateLog, UpdateLog, Object, Object> geoInfoStep()
	{
		return new DonePipe<UpdateLog, UpdateLog, Object, Object>() {
			@Override
			public Promise<UpdateLog, Object, Object> pipeDone(UpdateLog in) {
				return fetchGeoInfo(in);
			}
		};
	}

	private DonePipe<UpdateLog, UpdateLog, Object, Object> adServingConfigStep()
	{
		return new DonePipe<UpdateLog, UpdateLog, Object, Object>()
		{
			@Override
			public Promise<UpdateLog, Object, Object> pipeDone(UpdateLog in)
			{
				return fetchAdServingConfig(in);
			}
		};
	}

	private DonePipe<UpdateLog, UpdateLog, Object, Object> placementHierarchyStep()
	{
		return new DonePipe<UpdateLog, UpdateLog, Object, Object>()
		{
			@Override
			public Promise<UpdateLog, Object, Object> pipeDone(UpdateLog in)
			{
				return fetchPlacementHierarchy(in);
			}
		};
	}

	private DonePipe<UpdateLog, MultipleResults, OneReject, MasterProgress> updateChain()
	{
		return new DonePipe<UpdateLog, MultipleResults, OneReject, MasterProgress>()
		{
			@Override
			public Promise<MultipleResults, OneReject, MasterProgress> pipeDone(UpdateLog in)
			{
				// when() waits for all four promises and resolves with their results in argument
				// order. This is why results.get(0) in startUpdate is the assets result.
				return new DeferredManager() //
						.when(fetchAssets(in), runAdSourceConfig(in), fetchTagSetting(in), fetchAudienceUserTag(in));
			}
		};
	}

	/**
	 * While a run is active, this runnable dispatches a finish event and reposts itself every
	 * refreshIntervalMs. startUpdate's final callback removes it.
	 */
	private final Runnable	periodicRefresh	= new Runnable()
											{
		@Override
		public final void run()
		{
			Bundle bundle = new Bundle();
			bundle.putInt("type", AdEventType.CONFIG_UPDATE_FINISH.ordinal());
			sdk.eventSink.dispatch(bundle);

			handler.postDelayed(periodicRefresh, refreshIntervalMs);
		}
											};

	/**
	 * Skips the fetch when geo info is not expired. An absent endpoint stores an empty list.
	 * Otherwise it requests the endpoint, with coordinates when both are known, and records
	 * SUCCESS only if updateGeoInfo accepts the JSON.
	 */
	final Promise<UpdateLog, Object, Object> fetchGeoInfo(final UpdateLog log)
	{
		final DeferredObject<UpdateLog, Object, Object> future = new DeferredObject<>();

		try
		{
			// Every step is started before its skip check, so even skipped steps show up in the
			// log with a result.
			log.startStep(UpdateStep.GEO_INFO);

			if(this.configStore.isGeoInfoExpired() == false)
			{
				log.finishStep(UpdateStep.GEO_INFO, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			String url = null;
			// Local copies are null-checked once, so a missing sdk, context or store leaves url
			// null and takes the empty-list path.
			AdScheduler sdk = this.sdk;
			AdDataStore configStore = this.configStore;
			if(sdk != null && sdk.context != null && configStore != null)
			{
				url = configStore.getGeoEndpoint();
				if(url != null)
				{
					UserDataCollector collector = configStore.userDataCollector;
					// The location is collected right before LATITUDE and LONGITUDE are read, so
					// the query uses the freshest values.
					collector.collectLocation();

					String lat = collector.getUserValue("LATITUDE");
					String lng = collector.getUserValue("LONGITUDE");

					if(StringUtil.isEmpty(lat) == false && StringUtil.isEmpty(lng) == false)
					{
						// For example, endpoint E with lat 1.5 and long 2.5 becomes
						// "E?lat=1.5&long=2.5". If either value is empty, E is used bare.
						url = String.format("%s?lat=%s&long=%s", url, lat, lng);
					}

					if(SdkConfig.debug)
					{
						Logger.debug(String.format("GeoEndpoint = %s", url));
					}
				}
			}

			if(url == null)
			{
				// Having no endpoint stores an empty geo list and counts as no update needed, not
				// as a failure.
				this.configStore.setGeoInfo(new ArrayList<>());
				log.finishStep(UpdateStep.GEO_INFO, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			this.sdk.timeProvider.fetch(url, null, new JsonCallback() {
				@Override
				public void onSuccess(JSONObject result) {
					try {
						if (ConfigUpdater.this.configStore.updateGeoInfo(result)) {
							log.finishStep(UpdateStep.GEO_INFO, UpdateResult.SUCCESS);
						} else {
							log.finishStep(UpdateStep.GEO_INFO, UpdateResult.FAILED);
						}
					} catch (Throwable t) {
						log.finishStep(UpdateStep.GEO_INFO, UpdateResult.FAILED);
						ErrorReporter.report(ConfigUpdater.this.sdk.eventSink, t);
					} finally {
						// The resolve is in finally, so the chain moves on even when updateGeoInfo
						// or error reporting throws.
						future.resolve(log);
					}
				}

				@Override
				public void onFailure(int error) {
					Logger.error("Update geogrphic info failed: %d", error);
					log.finishStep(UpdateStep.GEO_INFO, UpdateResult.FAILED);
					future.resolve(log);
				}
			});
		}
		catch(Throwable t)
		{
			Logger.exception(t);
			log.finishStep(UpdateStep.GEO_INFO, UpdateResult.FAILED);
			future.resolve(log);
		}

		return future;
	}

	/**
	 * Skips the step when the ad serving config is not expired. Otherwise it requests it from
	 * SdkConfig.adServingEndpoint. On an accepted response it may invalidate assets and then
	 * pushes the new refresh settings into the campaign store.
	 */
	final Promise<UpdateLog, Object, Object> fetchAdServingConfig(final UpdateLog log)
	{
		final DeferredObject<UpdateLog, Object, Object> future = new DeferredObject<>();

		try
		{
			log.startStep(UpdateStep.AD_SERVING_CONFIG);

			if(this.configStore.isAdServingConfigExpired() == false)
			{
				log.finishStep(UpdateStep.AD_SERVING_CONFIG, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			// The query carries crystalId, app version code, SDK version, group id, test flag (1
			// when test mode is on, else 0) and userGroup, in that order.
			String args = String.format("%s?crystalId=%s&av=%s&sv=%s&gid=%s&test=%s&ug=%s", SdkConfig.adServingEndpoint, configStore.crystalId, DeviceIdUtils.getAppVersionCode(this.sdk.context),
					String.valueOf(SdkConstants.sdkVersion), String.valueOf(this.configStore.getGroupId()), String.valueOf(this.configStore.isTestMode() ? 1 : 0), this.configStore.userGroup);

			this.sdk.timeProvider.fetch(args, null, new JsonCallback() {
				public void onSuccess(JSONObject result) {
					try {
						if (configStore.updateAdServingConfig(result)) {
							AdSettings settings = configStore.getSettings();
							PrefetchManager campaignStore = sdk.campaignStore;

							// The value stored under KEY_ASSETS_VERSION (default "0") is parsed as a long. A higher
							// assetsVersion invalidates the assets so the parallel assets step
							// downloads them. A non-numeric stored value throws and the step is
							// marked FAILED.
							if (settings.assetsVersion > Long.parseLong(configStore.getStoredValue(AdDataStore.KEY_ASSETS_VERSION, "0"))) {
								configStore.invalidateAssets();
							}

							// Passes the ad list refresh interval, the ad source refresh interval
							// and adSourceKey to the campaign store. These feed its later
							// needsAdSourceUpdate decisions.
							campaignStore.updateSettings(settings.getAdListRefreshInterval(), settings.adSourceRefreshInterval, settings.adSourceKey);

							log.finishStep(UpdateStep.AD_SERVING_CONFIG, UpdateResult.SUCCESS);
						} else {
							log.finishStep(UpdateStep.AD_SERVING_CONFIG, UpdateResult.FAILED);
						}
					} catch (Throwable t) {
						log.finishStep(UpdateStep.AD_SERVING_CONFIG, UpdateResult.FAILED);
						ErrorReporter.report(sdk.eventSink, t);
					} finally {
						future.resolve(log);
					}
				}

				public void onFailure(int error) {
					Logger.error("Update ad serving config failed : %d", error);
					log.finishStep(UpdateStep.AD_SERVING_CONFIG, UpdateResult.FAILED);
					future.resolve(log);
				}
			});
		}
		catch(Throwable t)
		{
			Logger.exception(t);
			log.finishStep(UpdateStep.AD_SERVING_CONFIG, UpdateResult.FAILED);
			future.resolve(log);
		}

		return future;
	}

	/**
	 * Downloads and unpacks the assets archive only when settings exist, are enabled, have a
	 * non-zero assetsVersion and isAssetsUpToDate is false. Each of those cases ends the step as
	 * DOES_NOT_NEED_UPDATE. The step resolves from the download listener, not from this method.
	 */
	final Promise<UpdateLog, Object, Object> fetchAssets(final UpdateLog log)
	{
		final DeferredObject<UpdateLog, Object, Object> future = new DeferredObject<>();

		try
		{
			log.startStep(UpdateStep.ASSETS);

			if(this.configStore.getSettings() == null)
			{
				log.finishStep(UpdateStep.ASSETS, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			if(this.configStore.getSettings().isEnabled() == false)
			{
				log.finishStep(UpdateStep.ASSETS, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			if(this.configStore.getSettings().assetsVersion == 0)
			{
				log.finishStep(UpdateStep.ASSETS, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}
			
			if(this.configStore.isAssetsUpToDate() == true)
			{
				log.finishStep(UpdateStep.ASSETS, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			// Wall-clock start time, used only for the elapsed milliseconds in the failure log
			// lines.
			final long started = System.currentTimeMillis();
			final String assetHash = this.configStore.getSettings().assetsHash;

			// The archive path is storagePath with "_assets.zip" appended directly, with no
			// separator added. A leftover file from an earlier run is deleted first.
			File asset = new File(ConfigManager.getInstance(sdk.context).storagePath + "_assets.zip");
			if(asset.exists())
			{
				asset.delete();
			}

			AssetDownload download = new AssetDownload();
			download.type = DownloadType.ASSETS;
			download.hash = assetHash;
			download.path = ConfigManager.getInstance(sdk.context).storagePath + "_assets.zip";
			download.source = this.configStore.getSettings().assetsUrl;
			download.listener = new DownloadListener() {
				@Override
				public boolean shouldStart(AssetDownload download) {
					return true;
				}

				@Override
				public void onFailed(AssetDownload download, int error, long timeSpent) {
					Logger.error("Assets Download Faild %s (%d ms)", assetHash, System.currentTimeMillis() - started);

					log.finishStep(UpdateStep.ASSETS, UpdateResult.FAILED);
					future.resolve(log);

					// Traffic is reported after the step resolves, with the download error code.
					// onCompleted reports -1 instead.
					settings.onDownloadTraffic(download, download.downloadedSize, error);
				}

				@Override
				public void onCompleted(AssetDownload download, long timeSpent) {
					// The new assetsVersion is recorded only after a full unzip. It is the value
					// the ad serving step compares a later assetsVersion against.
					if (unzip(download.path)) {
						long hashKey = configStore.getSettings().assetsVersion;
						configStore.putValue(AdDataStore.KEY_ASSETS_VERSION, hashKey);
						log.finishStep(UpdateStep.ASSETS, UpdateResult.SUCCESS);
					} else {
						Logger.error("Assets unzip failed ... (%d ms)", System.currentTimeMillis() - started);
						log.finishStep(UpdateStep.ASSETS, UpdateResult.FAILED);
					}
					future.resolve(log);
					settings.onDownloadTraffic(download, download.downloadedSize, -1);
				}
			};

			// The download runs outside this method. If the listener never fires, this step's
			// promise never resolves.
			this.sdk.config.startDownload(download);
		}
		catch(Throwable t)
		{
			Logger.exception(t);
			log.finishStep(UpdateStep.ASSETS, UpdateResult.FAILED);
			future.resolve(log);
		}

		return future;
	}

	/**
	 * Fetches the placement hierarchy when it is expired. A SUCCESS here later makes
	 * runAdSourceConfig choose the hotpatch path.
	 */
	final Promise<UpdateLog, Object, Object> fetchPlacementHierarchy(final UpdateLog log)
	{
		final DeferredObject<UpdateLog, Object, Object> future = new DeferredObject<>();

		try
		{
			log.startStep(UpdateStep.PLACEMENT_HIERARCHY);

			if(this.configStore.isPlacementHierarchyExpired() == false)
			{
				log.finishStep(UpdateStep.PLACEMENT_HIERARCHY, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			String args = this.configStore.getPlacementHierarchyUrl();

			this.sdk.timeProvider.fetch(args, null, new JsonCallback() {
				@Override
				public void onSuccess(JSONObject result) {
					try {
						if (configStore.updatePlacementHierarchy(result)) {
							log.finishStep(UpdateStep.PLACEMENT_HIERARCHY, UpdateResult.SUCCESS);
						} else {
							log.finishStep(UpdateStep.PLACEMENT_HIERARCHY, UpdateResult.FAILED);
						}
					} catch (Throwable t) {
						log.finishStep(UpdateStep.PLACEMENT_HIERARCHY, UpdateResult.FAILED);
						ErrorReporter.report(sdk.eventSink, t);
					} finally {
						future.resolve(log);
					}
				}

				@Override
				public void onFailure(int error) {
					Logger.error("Update placement hierarchy failed: %d", error);
					log.finishStep(UpdateStep.PLACEMENT_HIERARCHY, UpdateResult.FAILED);
					future.resolve(log);
				}
			});
		}
		catch(Throwable t)
		{
			Logger.exception(t);
			log.finishStep(UpdateStep.PLACEMENT_HIERARCHY, UpdateResult.FAILED);
			future.resolve(log);
		}

		return future;
	}

	/**
	 * Skips the fetch unless the campaign store reports that an ad source update is needed.
	 * Otherwise it requests adSourceUrl/crystalId/adSourceId and hands the JSON to the campaign
	 * store.
	 */
	private Promise<UpdateLog, Object, Object> fetchAdSourceConfig(final UpdateLog log)
	{
		final DeferredObject<UpdateLog, Object, Object> future = new DeferredObject<>();

		try
		{
			log.startStep(UpdateStep.AD_SOURCE_CONFIG);

			if(this.sdk.campaignStore.needsAdSourceUpdate() == false)
			{
				log.finishStep(UpdateStep.AD_SOURCE_CONFIG, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			// For example, adSourceUrl U, crystalId C and adSourceId 7 give "U/C/7".
			String args = String.format("%s/%s/%s", this.configStore.getSettings().adSourceUrl, this.configStore.crystalId, this.configStore.getAdSourceId());

			this.sdk.timeProvider.fetch(args, null, new JsonCallback() {
				public void onSuccess(JSONObject result) {
					try {
						// Diagnostic logging of a response without "providers" has its own try, so
						// it can never fail the step.
						try
						{
							String providers = result.optString("providers");
							if (providers.isEmpty()) {
								Logger.debug(result.toString());
							}
						} catch (Exception e) {
							Logger.exception(e);
						}

						if (sdk.campaignStore.updateAdSource(result)) {
							log.finishStep(UpdateStep.AD_SOURCE_CONFIG, UpdateResult.SUCCESS);
						} else {
							log.finishStep(UpdateStep.AD_SOURCE_CONFIG, UpdateResult.FAILED);
						}
					} catch (Throwable t) {
						log.finishStep(UpdateStep.AD_SOURCE_CONFIG, UpdateResult.FAILED);
						ErrorReporter.report(sdk.eventSink, t);
					} finally {
						future.resolve(log);
					}
				}

				public void onFailure(int error) {
					Logger.error("Update ad source config failed : %d", error);
					log.finishStep(UpdateStep.AD_SOURCE_CONFIG, UpdateResult.FAILED);
					future.resolve(log);
				}
			});
		}
		catch(Throwable t)
		{
			Logger.exception(t);
			log.finishStep(UpdateStep.AD_SOURCE_CONFIG, UpdateResult.FAILED);
			future.resolve(log);
		}

		return future;
	}

	/**
	 * Runs the ad source fetch, then picks one follow-up step. The returned promise resolves only
	 * after that follow-up resolves, so updateChain waits for both.
	 */
	final Promise<UpdateLog, Object, Object> runAdSourceConfig(final UpdateLog log)
	{
		final DeferredObject<UpdateLog, Object, Object> future = new DeferredObject<>();

		try
		{
			// fetch ad source config
			fetchAdSourceConfig(log).done(new DoneCallback() {
				@Override
				public void onDone(Object obj) {
					// hotpatch when the placement hierarchy or a changed ad source
					// config was updated, otherwise only prepare the scripts

					UpdateLog log = (UpdateLog) obj;
					// The hotpatch path runs when the placement hierarchy succeeded in this run,
					// or when the ad source fetch succeeded and the store reports a changed ad
					// source. In every other case, including skipped or failed fetches, scripts
					// are only prepared.
					if (log.isStepSucceeded(UpdateStep.PLACEMENT_HIERARCHY)
							|| (log.isStepSucceeded(UpdateStep.AD_SOURCE_CONFIG) && sdk.campaignStore.isAdSourceChanged())) {
						fetchHotpatch(log).done(new DoneCallback() {
							@Override
							public void onDone(Object obj) {
								UpdateLog log = (UpdateLog) obj;
								future.resolve(log);
							}
						});
					} else {
						prepareScripts(log).done(new DoneCallback() {
							@Override
							public void onDone(Object obj) {
								UpdateLog log = (UpdateLog) obj;
								future.resolve(log);
							}
						});
					}
				}
			});
		}
		catch(Throwable t)
		{
			Logger.exception(t);
			// This is reached only if setting up the fetch itself throws, so the failure is
			// charged to the ad source step.
			log.finishStep(UpdateStep.AD_SOURCE_CONFIG, UpdateResult.FAILED);
			future.resolve(log);
		}

		return future;
	}

	/**
	 * Reloads the campaign store with no script path, so scripts load again from the new
	 * configuration. The step is skipped when settings are missing, disabled or hotpatchDisabled
	 * is set.
	 */
	final Promise<UpdateLog, Object, Object> fetchHotpatch(final UpdateLog log)
	{
		final DeferredObject<UpdateLog, Object, Object> future = new DeferredObject<>();

		try
		{
			log.startStep(UpdateStep.HOTPATCH);

			if(this.configStore.getSettings() == null || this.configStore.getSettings().isEnabled() == false || this.configStore.hotpatchDisabled == true)
			{
				log.finishStep(UpdateStep.HOTPATCH, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			PrefetchManager campaignStore = this.sdk.campaignStore;
			// readyCallback is a single field on the store, and assigning it replaces any earlier
			// callback. The step resolves only when the store reports its state, with SUCCESS for
			// true and FAILED for false.
			campaignStore.readyCallback = new StateCallback() {
				@Override
				public void onStateChanged(boolean state) {
					log.finishStep(UpdateStep.HOTPATCH, state ? UpdateResult.SUCCESS : UpdateResult.FAILED);
					future.resolve(log);
				}
			};
			// A null script path here, unlike the path set in prepareScripts, tells the script
			// engine there is no prepared script file to use.
			ScriptEngine.scriptPath = null;
			// A store that has not loaded is started from scratch. A loaded one re-applies its
			// current script and queues an AdSourceLoader.
			if(!campaignStore.loaded)
			{
				campaignStore.start();
			}
			else
			{
				campaignStore.applyScript(campaignStore.currentScript);
				campaignStore.post(new AdSourceLoader(campaignStore));
			}
		}
		catch(Throwable t)
		{
			Logger.exception(t);
			log.finishStep(UpdateStep.HOTPATCH, UpdateResult.FAILED);
			future.resolve(log);
		}

		return future;
	}

	/**
	 * Points the script engine at the prepared network script and asks the campaign store to
	 * finish preparation. It has the same skip rules as hotpatch, and also skips when the ad
	 * source is not ready.
	 */
	final Promise<UpdateLog, Object, Object> prepareScripts(final UpdateLog log)
	{
		final DeferredObject<UpdateLog, Object, Object> future = new DeferredObject<>();

		try
		{
			log.startStep(UpdateStep.PREPARE);

			if(this.configStore.getSettings() == null || this.configStore.getSettings().isEnabled() == false || this.configStore.hotpatchDisabled == true)
			{
				log.finishStep(UpdateStep.PREPARE, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			if(this.sdk.campaignStore.isAdSourceReady() == false)
			{
				log.finishStep(UpdateStep.PREPARE, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			PrefetchManager campaignStore = this.sdk.campaignStore;
			campaignStore.readyCallback = new StateCallback() {
				@Override
				public void onStateChanged(boolean state) {
					log.finishStep(UpdateStep.PREPARE, state ? UpdateResult.SUCCESS : UpdateResult.FAILED);
					future.resolve(log);
				}
			};
			// The script path comes from the store's file store for network index 0 with a
			// ".script" suffix.
			ScriptEngine.scriptPath = campaignStore.fileStore.networkPath(0, ".script");
			if(!campaignStore.loaded)
			{
				campaignStore.start();
			}
			else
			{
				// A loaded store only queues a ProviderDataSender and does not reload its ad
				// sources.
				campaignStore.post(new ProviderDataSender(campaignStore));
			}
		}
		catch(Throwable t)
		{
			Logger.exception(t);
			log.finishStep(UpdateStep.PREPARE, UpdateResult.FAILED);
			future.resolve(log);
		}

		return future;
	}

	/**
	 * Fetches the tag setting when it is expired, using the URL from the current settings. If
	 * settings are null, the call throws and the outer catch marks the step FAILED.
	 */
	final Promise<UpdateLog, Object, Object> fetchTagSetting(final UpdateLog log)
	{
		final DeferredObject<UpdateLog, Object, Object> future = new DeferredObject<>();

		try
		{
			log.startStep(UpdateStep.TAG_SETTING);

			if(this.configStore.isTagSettingExpired() == false)
			{
				log.finishStep(UpdateStep.TAG_SETTING, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			this.sdk.timeProvider.fetch(this.configStore.getSettings().tagSettingUrl, null, new JsonCallback() {
				public void onSuccess(JSONObject result) {
					try {
						if (configStore.updateTagSetting(result)) {
							log.finishStep(UpdateStep.TAG_SETTING, UpdateResult.SUCCESS);
						} else {
							log.finishStep(UpdateStep.TAG_SETTING, UpdateResult.FAILED);
						}
					} catch (Throwable t) {
						log.finishStep(UpdateStep.TAG_SETTING, UpdateResult.FAILED);
						ErrorReporter.report(sdk.eventSink, t);
					} finally {
						future.resolve(log);
					}
				}

				public void onFailure(int error) {
					Logger.error("Update tag setting failed : %d", error);
					log.finishStep(UpdateStep.TAG_SETTING, UpdateResult.FAILED);
					future.resolve(log);
				}
			});
		}
		catch(Throwable t)
		{
			Logger.exception(t);
			log.finishStep(UpdateStep.TAG_SETTING, UpdateResult.FAILED);
			future.resolve(log);
		}

		return future;
	}

	/**
	 * Fetches the audience user tags for this device when they are expired. A missing or empty tag
	 * URL stores an empty tag list and counts as no update needed.
	 */
	final Promise<UpdateLog, Object, Object> fetchAudienceUserTag(final UpdateLog log)
	{
		final DeferredObject<UpdateLog, Object, Object> future = new DeferredObject<>();

		try
		{
			log.startStep(UpdateStep.AUDIENCE_USER_TAG);

			if(this.configStore.isAudienceUserTagExpired() == false)
			{
				log.finishStep(UpdateStep.AUDIENCE_USER_TAG, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			if(this.configStore.getSettings() == null || StringUtil.isEmpty(this.configStore.getSettings().audienceUserTagUrl))
			{
				this.configStore.updateAudienceUserTags(new ArrayList<String>());
				log.finishStep(UpdateStep.AUDIENCE_USER_TAG, UpdateResult.DOES_NOT_NEED_UPDATE);
				return future.resolve(log);
			}

			// The POST body carries the device id and the IDFA, IDFA_MD5, IDFA_SHA1 and
			// ANDROID_ID_MD5 values from the user data collector.
			JSONObject requestBody = new JSONObject();
			UserDataCollector collector = this.configStore.userDataCollector;
			requestBody.put("device_id", this.configStore.deviceId);
			requestBody.put("idfa", collector.getUserValue("IDFA"));
			requestBody.put("idfa_md5", collector.getUserValue("IDFA_MD5"));
			requestBody.put("idfa_sha1", collector.getUserValue("IDFA_SHA1"));
			requestBody.put("android_id_md5", collector.getUserValue("ANDROID_ID_MD5"));

			this.sdk.timeProvider.post(this.configStore.getSettings().audienceUserTagUrl, requestBody, new JsonCallback() {
				@Override
				public void onSuccess(JSONObject result) {
					try {
						List<String> tgttgs = new ArrayList<String>();

						// A missing "tags" array stores an empty list. Entries that cannot be read
						// as strings are logged and skipped, and empty strings are dropped, so
						// ["a","","b"] becomes [a, b].
						JSONArray array = result.optJSONArray("tags");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								try {
									final String tag = array.getString(i);
									if (tag.length() > 0) {
										tgttgs.add(tag);
									}
								} catch (JSONException e) {
									Logger.exception(e);
								}
							}
						}

						if (configStore.updateAudienceUserTags(tgttgs)) {
							log.finishStep(UpdateStep.AUDIENCE_USER_TAG, UpdateResult.SUCCESS);
						} else {
							log.finishStep(UpdateStep.AUDIENCE_USER_TAG, UpdateResult.FAILED);
						}
					} catch (Throwable t) {
						log.finishStep(UpdateStep.AUDIENCE_USER_TAG, UpdateResult.FAILED);
						ErrorReporter.report(sdk.eventSink, t);
					} finally {
						future.resolve(log);
					}
				}

				@Override
				public void onFailure(int error) {
					Logger.error("Update audience user tag failed : %d", error);
					log.finishStep(UpdateStep.AUDIENCE_USER_TAG, UpdateResult.FAILED);
					future.resolve(log);
				}
			});
		}
		catch(Throwable t)
		{
			Logger.exception(t);
			log.finishStep(UpdateStep.AUDIENCE_USER_TAG, UpdateResult.FAILED);
			future.resolve(log);
		}

		return future;
	}

	/**
	 * Extracts every entry of the zip at outPath under storagePath and deletes the zip afterwards.
	 * It returns true only when all entries were processed. Any exception is reported to the event
	 * sink, and the result is then false.
	 */
	final boolean unzip(String outPath)
	{
		boolean result = false;

		InputStream is = null;
		ZipInputStream zipStream = null;

		try
		{
			is = new FileInputStream(outPath);
			zipStream = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry entry;

			while((entry = zipStream.getNextEntry()) != null)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int count;
				String filename = entry.getName();
				String basePath = ConfigManager.getInstance(this.sdk.context).storagePath;
				File target = new File(basePath + filename);

				// entries must not be written outside the assets folder
				String baseCanonical = new File(basePath).getCanonicalPath() + (basePath.endsWith(File.separator) ? File.separator : "");
				if(!target.getCanonicalPath().startsWith(baseCanonical))
				{
					zipStream.closeEntry();
					continue;
				}

				if(entry.isDirectory())
				{
					target.mkdirs();
					zipStream.closeEntry();
					continue;
				}
				// Parent directories are created for files whose directory entry is missing from
				// the archive or comes after them.
				target.getParentFile().mkdirs();

				FileOutputStream fos = new FileOutputStream(target);

				// Data is copied in chunks of up to 1024 bytes. Each chunk goes through baos and
				// is written to the file before the next read.
				while((count = zipStream.read(buffer)) != -1)
				{
					baos.write(buffer, 0, count);
					fos.write(baos.toByteArray());
					baos.reset();
				}

				fos.close();
				zipStream.closeEntry();
			}

			// The streams are closed before the archive is deleted.
			zipStream.close();
			is.close();

			File asset = new File(outPath);
			if(asset.exists())
			{
				asset.delete();
			}

			result = true;
		}
		catch(Throwable t)
		{
			ErrorReporter.report(this.sdk.eventSink, t);
		}
		finally
		{
			// Closing again in finally covers the exception path. Errors during these closes are
			// ignored, so they cannot change the result.
			try
			{
				if(zipStream != null)
					zipStream.close();

				if(is != null)
					is.close();
			}
			catch(Exception e)
			{
			}
		}

		return result;
	}
}
