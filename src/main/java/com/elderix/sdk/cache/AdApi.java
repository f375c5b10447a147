/*
 * Serves as the process-wide entry object of an ad SDK. It first checks that the integration
 * settings and storage allow the SDK to run, then builds the data store, prefetch manager,
 * downloader, scheduler, ad-break controller and event dispatcher, wires them together and starts
 * their handler threads. The check and initialization run on a background thread; if the check
 * fails, later retries run from the main handler. Before the ready flag is set, public calls
 * either return a neutral value or are queued as tasks that run on the main thread after
 * initialization. The reporting methods pack their arguments into a Bundle tagged with an
 * AdEventType ordinal and hand it to the event dispatcher.
 */
package com.elderix.sdk.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.elderix.sdk.adnetwork.PrefetchManager;
import com.elderix.sdk.adnetwork.PrefetchHandler;
import com.elderix.sdk.adnetwork.storage.CampaignStatus;
import com.elderix.sdk.cache.dispatch.DispatcherConfig;
import com.elderix.sdk.prefetch.Consumer;
import com.elderix.sdk.prefetch.DecisionManager;
import com.elderix.sdk.prefetch.FetchNames;
import com.elderix.sdk.PrefetchPolicy;
import com.elderix.sdk.prefetch.Prefetcher;
import com.elderix.sdk.prefetch.Prefetcher.PrefetcherRangeListener;
import com.elderix.sdk.cache.prefetch.ServingPolicy;
import com.elderix.sdk.cache.preview.DeepLinkHandler;
import com.elderix.sdk.config.AdBreakData;
import com.elderix.sdk.AdSettings;
import com.elderix.sdk.SdkConfig;
import com.elderix.sdk.layout.AdDataStore;
import com.elderix.sdk.layout.ConfigStore;
import com.elderix.sdk.layout.ConfigUpdater;
import com.elderix.sdk.layout.UserDataCollector;
import com.elderix.sdk.AssetDownload;
import com.elderix.sdk.Downloader;
import com.elderix.sdk.TimeProvider;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdPlacement;
import com.elderix.sdk.model.AdState;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.api.FetchListener;
import com.elderix.sdk.task.Task;
import com.elderix.sdk.tracking.ConnectionUtil;
import com.elderix.sdk.tracking.DeviceInfo;
import com.elderix.sdk.tracking.EventBundleBuilder;
import com.elderix.sdk.tracking.EventKey;
import com.elderix.sdk.tracking.EventPayload;
import com.elderix.sdk.tracking.EventSource;
import com.elderix.sdk.tracking.TrackingEvent;
import com.elderix.sdk.ui.BitmapCache;
import com.elderix.sdk.ui.state.AdCacheManager;
import com.elderix.sdk.ui.state.AppStateTracker;
import com.elderix.sdk.ui.state.CacheStoreImpl;
import com.elderix.sdk.ui.state.SessionCallback;
import com.elderix.sdk.ui.state.ViewHolder;
import com.elderix.sdk.AdSessionStorage;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.DeviceUtils;
import com.elderix.sdk.util.InitStepRunner;
import com.elderix.sdk.Logger;
import com.elderix.sdk.util.ResourceManager;
import com.elderix.sdk.util.NetworkUtil;
import com.elderix.sdk.util.SettingsValidator;
import com.elderix.sdk.StringUtil;
import com.torrobex.sdk.ADEventListener;
import com.torrobex.sdk.ActivityStatusListener;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.RequestInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdApi implements EventReceiver
{  
  /**
   * The single shared instance, created by getOrCreate or getInstance under the class lock;
   * volatile so threads reading it outside those methods see the assigned reference.
   */
  private static volatile AdApi instance = null;
  
  /**
   * Set to true only near the end of initialize, after every component exists; methods test it to
   * decide between answering, returning a neutral value or queuing a task.
   */
  public boolean ready = false;
  
  /**
   * Always the application context, so no activity passed to the constructor is kept alive by this
   * object.
   */
  Context appContext = null;
  public BitmapCache bitmapCache = null;
  public Dispatcher dispatcher = null;  
  public AdDataStore adCore = null;
  EventDispatcher eventHandler = null;
  public AdBreakController adBreakController = null;
  /**
   * Tasks waiting for initialization; flushPendingTasks replaces this list with a fresh one under
   * its lock and runs the taken tasks on the main thread.
   */
  List<Task> pendingTasks = null;
  /**
   * Both holders wrap the scheduler's message handler and are given to the ad-break controller
   * only when it is enabled.
   */
  HandlerHolder handlerHolder = null;
  HandlerHolder secondaryHandlerHolder = null;
  Prefetcher requestController = null;
  Consumer loader = null;
  FetchNames trackingHelper = null;
  public AdScheduler mainController = null;
  ConfigRequester configRequester = null;
  ResourceManager resources = null;
  AppStateTracker appStateTracker = null;
  ConnectivityReceiver pingTask = null;
  ExecutorService executor = null;
  private WeakReference<ADEventListener> eventListenerRef = null;
  DeepLinkHandler deepLinkHandler = null;
  String deviceId = null;
  SettingsValidator settingsValidator = null;
  /**
   * Cleared by checkSdkEnabled when the settings validator rejects the integration; the
   * constructor then logs the validator's message if initMode is 1.
   */
  boolean settingsValid = true;
  PrefetchManager requestManager = null;
  Handler mainHandler = null;
  /**
   * Number of runs of initRetryTask so far; it is never reset.
   */
  int retryCount = 0;
  /**
   * 1 or 0 from getOrCreate's debug flag, or -1 when getInstance created the object; initialize
   * passes it to the data store.
   */
  int initMode = 0;
  
  ConfigStore serverConfig = null;
  CacheStoreImpl cacheStore = null;
  UserDataCollector userDataCollector = null;
  
  AdCacheManager adCacheManager = null;
  
  // 0 = not checked yet, 1 = check passed, 2 = check failed
  private int networkStatus = 0;
  
  // Retries the initialization every two minutes, at most four times
  Runnable initRetryTask = new Runnable()
  {
    @Override
    public void run()
    {
      try {
        // Each run counts itself first, so runs one to four attempt the check and the fifth only
        // logs. A run that passes the check calls initialize on the main thread and posts no
        // further retry.
        retryCount += 1;
        if (retryCount < 5) {
          if (checkSdkEnabled()) {
            initialize(initMode);
          } else if (mainHandler != null) {
            mainHandler.postDelayed(initRetryTask, 120000L);
          }
        } else {
          Logger.logMessage("over count " + retryCount);
          return;
        }
      } catch (Throwable t) {
        Logger.logError(t);
      }
    }
  };

  public Object sessionLock = null;
  public Object displayLock = null;

  public Set<String> attachedCampaignIds = null;

  public StatusMonitor networkMonitor = null;
  /**
   * Result of the last checkSdkEnabled, and cleared by SDK_SHUT_DOWN; unlike ready it starts true,
   * so checks on sdkEnabled alone pass before the first check has finished.
   */
  public boolean sdkEnabled = true;

  public boolean debugMode = false;

  public Map<String, ViewHolder> viewCache = new HashMap<String, ViewHolder>();

  /**
   * Told of activity resume and pause by the session callback; listeners whose soft reference was
   * cleared are skipped.
   */
  public Set<SoftReference<ActivityStatusListener>> activityListeners = null;
  
  /**
   * The three event types onEvent acts on, exposed through getEventTypes.
   */
  private final AdEventType[] listenedTypes = {
    AdEventType.DATA_SERVING_CFG_CHANGED,
    AdEventType.SDK_ERROR, 
    AdEventType.SDK_SHUT_DOWN };
  
  /**
   * Runs the enablement check on a new thread so the caller does not wait for initialization. On
   * success, initialize runs on that thread. Otherwise a retry is posted two minutes later, and if
   * initMode is 1 with invalid settings, the validator's message is logged to both logs first.
   */
  private AdApi(final Context context, final int mode)
  {
    Logger.setTag("I2WAPI");
    
    this.appContext = context.getApplicationContext();
    this.mainHandler = new Handler(context.getMainLooper());
    this.settingsValidator = new SettingsValidator();
    this.pendingTasks = new ArrayList<Task>();
    this.initMode = mode;
    
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try {
          if (checkSdkEnabled()) {
            initialize(initMode);
            return;
          }
          if ((!settingsValid) && 
            (initMode == 1)) {
            Log.e(Logger.TAG, settingsValidator.getErrorMessage());
            Logger.logTagged("I2WAPI", settingsValidator.getErrorMessage(), new Object[0]);
          }

          mainHandler.postDelayed(initRetryTask, 120000L);
        } catch (Throwable t) {
          Logger.logError(t);
        }
      }
    }).start();
  }

  /**
   * Enabling needs API level 14 or higher, a context, valid integration settings and available
   * storage from ConfigManager, tested in that order. The first failure sets sdkEnabled to false,
   * and only an invalid-settings failure also clears settingsValid.
   */
  private boolean checkSdkEnabled()
  {
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (this.appContext != null)) {
      this.sdkEnabled = this.settingsValidator.isValid(this.appContext);
      if (this.sdkEnabled)
      {
        ConfigManager configManager = ConfigManager.getInstance(this.appContext);
        this.sdkEnabled = configManager.storageAvailable;
        if (!this.sdkEnabled) {
          Logger.logMessage("the Storage is not available");
        }
      } else {
        Logger.logMessage("the integrate setting is not valid");
        this.settingsValid = false;
      }
    } else {
      this.sdkEnabled = false;
    }
    return this.sdkEnabled;
  }

  /**
   * Builds the components in dependency order. The data store comes first, because the prefetch
   * manager, bitmap cache size, init steps and settings come from it. Then come the downloader and
   * prefetch pipeline, the scheduler, the ad-break controller, and finally the receivers and
   * session tracking. The ready flag is set only after all of them exist.
   */
  private void initialize(int mode)
  {
    DeviceUtils.prepare(this.appContext);
    this.eventHandler = new EventDispatcher();

    Context context = this.appContext;
    DispatcherConfig cfg = new DispatcherConfig();
    this.dispatcher = new Dispatcher(context, cfg);

    this.cacheStore = new CacheStoreImpl();

    String storeKey = ConfigManager.getInstance(this.appContext).storeName;
    this.serverConfig = new ConfigStore(storeKey);    
    this.userDataCollector = new UserDataCollector(this.appContext);
    
    this.adCore = new AdDataStore(this.appContext, this.eventHandler, mode, this.serverConfig, this.userDataCollector);
    this.requestManager = new PrefetchManager(this.adCore, this.eventHandler, this.serverConfig);
    this.resources = this.adCore.resources;
    
    int maxCache = this.adCore.getBitmapCacheSize();
    this.bitmapCache = new BitmapCache(maxCache);
   
    this.deviceId = this.adCore.deviceId;
    
    InitStepRunner s = new InitStepRunner(this.adCore, this.requestManager);
    try
    {
      // The stored step records how far earlier upgrades got; each step above it, up to eight,
      // runs once and in order, and step three has no work. For a stored "5", upgradeTo6,
      // upgradeTo7 and upgradeTo8 run, then "8" is saved.
      String _step = s.store.getInitStep();
      int step = Integer.parseInt(_step);

      final int MAX_INIT_STEP = 8;
      if (step != MAX_INIT_STEP) {
        for (int i = step + 1; i <= MAX_INIT_STEP; i++) {
          switch (i) {
          case 1:
            s.upgradeTo1();
            break;
          case 2:
            s.upgradeTo2();
            break;
          case 3:
            break;
          case 4:
            s.upgradeTo4();
            break;
          case 5:
            s.upgradeTo5();
            break;
          case 6:
            s.upgradeTo6();
            break;
          case 7:
            s.upgradeTo7();
            break;
          case 8:
            s.upgradeTo8();
          }

        }

        // Saved only after the loop completes. If the stored text is not a number or an upgrade
        // throws, the exception is only logged and nothing is saved, so the remaining upgrades run
        // again on the next initialization. A stored value above eight runs no upgrade but is
        // still rewritten as eight.
        s.store.setInitStep(String.valueOf(MAX_INIT_STEP));
      }
    } catch (Exception ex) {
      Logger.logError(ex);
    }
    
    this.adCacheManager = new AdCacheManager(this.appContext, this.adCore);
    
    AdSessionStorage globalStorage = new AdSessionStorage();
    // The pool gets one core thread more than twice the processor count and a maximum of four
    // times the count plus one; with four processors that is nine core and seventeen maximum
    // threads. allowCoreThreadTimeOut lets even core threads end after sixty idle seconds.
    int nCPUcount = Runtime.getRuntime().availableProcessors();
    int corePoolSize = nCPUcount * 2;
    int maxPoolSize = corePoolSize * 2 + 1;
    int keepAliveTime = 60;
    TimeUnit timeUnit = TimeUnit.SECONDS;
    LinkedBlockingQueue queue = new LinkedBlockingQueue();
    final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize + 1, maxPoolSize, keepAliveTime, timeUnit, queue);
    threadPool.allowCoreThreadTimeOut(true);    
    TimeProvider timeProvider = new TimeProvider(threadPool, this.adCore);
    
    DeviceInfo deviceInfo = new DeviceInfo();
        
    DecisionManager decisionEngine = new DecisionManager();
    decisionEngine.debug = SdkConfig.debugEnabled;
    
    // Defaults used only when the data store has no settings; otherwise both limits come from the
    // settings before they reach the downloader.
    long maxCacheSize = 314572800L;
    long sizeToKeep = 52428800L;

    if (this.adCore.getSettings() != null) {
      maxCacheSize = this.adCore.getSettings().maxCacheSize;
      sizeToKeep = this.adCore.getSettings().cacheSizeToKeep;
    }
    
    // The downloader gets its own single-thread executor, separate from the pool shared by the
    // scheduler and the time provider.
    ExecutorService pool = Executors.newSingleThreadExecutor();
    Downloader downloader = new Downloader(this.appContext, maxCacheSize, sizeToKeep, this.adCore, pool);
    AppConfig frequencyCapper = new AppConfig(this.eventHandler);
    
    FetchListener fetchListener = new FetchListener()
    {
      @Override
      public void onDownloadTraffic(AssetDownload download, long traffic, int err)
      {
        try
        {
          Logger.logFormat("Download traffic, file [%s], traffic [%d], error [%d]", new Object[] { download.getFileName(), Long.valueOf(traffic), Integer.valueOf(err) });
          // Only downloads that used data are reported. TRY_COUNT is three minus the retries left,
          // so a download with two retries left reports a count of one.
          if (traffic > 0L) {
            JSONObject props = new JSONObject();
            EventPayload.put(props, EventKey.FILE_NAME, download.getFileName());
            EventPayload.put(props, EventKey.URL_PATH, download.urlPath);
            EventPayload.put(props, EventKey.TOTAL_FILE_SIZE, Long.valueOf(download.totalSize));
            EventPayload.put(props, EventKey.DOWNLOADED_SIZE, Long.valueOf(download.downloadedSize));
            EventPayload.put(props, EventKey.DATA_USAGE, Long.valueOf(traffic));
            EventPayload.put(props, EventKey.TRY_COUNT, Integer.valueOf(3 - download.retriesLeft));
            EventPayload.put(props, EventKey.ERROR_CODE, Integer.valueOf(err));

            Bundle data = new Bundle();
            data.putInt("type", AdEventType.SDK_DOWNLOAD_TRAFFIC.ordinal());
            data.putLong("download_traffic", traffic);
            data.putString("props", props.toString());

            eventHandler.dispatch(data);
          }
        } catch (Exception ex) {
          Logger.logError(ex);
        }
      }
    };
    ConfigUpdater s3SettingsUpdater = new ConfigUpdater(this.adCore, fetchListener);

    boolean debugMode = SdkConfig.debugEnabled;    
    ServingPolicy servingPolicy = new ServingPolicy(SdkConfig.debugEnabled);
    PrefetchPolicy prefetchPolicy = new PrefetchPolicy(SdkConfig.debugEnabled);
    
    this.loader = new Consumer(debugMode, this.appContext, downloader, this.requestManager, this.eventHandler, servingPolicy, prefetchPolicy);
    // The same decision manager is shared by the consumer and the prefetcher; it later receives
    // the scheduler's handler and a range listener.
    this.loader.decisionManager = decisionEngine;
    
    debugMode = SdkConfig.debugEnabled;
    this.trackingHelper = new FetchNames(debugMode, this.adCore.getSettings(), this.requestManager.getPreviewState(), this.requestManager);
    // The prefetcher is filled field by field and shares the downloader, fetch listener, frequency
    // capper and decision manager with the consumer and scheduler, so a change to one of these
    // objects affects both paths.
    this.requestController = new Prefetcher();
    this.requestController.loggable = SdkConfig.debugEnabled;
    this.requestController.context = this.appContext;
    this.requestController.mediaCache = this.eventHandler;
    this.requestController.repository = this.requestManager;
    this.requestController.allowTypeUtils = globalStorage;
    this.requestController.decisionManager = decisionEngine;
    this.requestController.downloader = downloader;
    this.requestController.fetchConstraints = frequencyCapper;
    this.requestController.fetchListener = fetchListener;
    this.requestController.servingState = this.trackingHelper;
    this.requestController.consumer = this.loader;
    
    this.mainController = new AdScheduler(this.appContext, this.eventHandler, this.adCore, 
      this.requestManager, this.requestController, s3SettingsUpdater, threadPool, deviceInfo, timeProvider, downloader, frequencyCapper);

    // The settings updater and the prefetch manager point back at the scheduler and its
    // environment, so these links can only be made once the scheduler exists.
    s3SettingsUpdater.sdk = this.mainController;
    
    this.requestManager.adStore = this.mainController;
    this.requestManager.clock = this.mainController.environment;
    this.requestManager.requestTracker = deviceInfo;
    this.requestManager.ownerCache = timeProvider;
    // getLooper on a HandlerThread waits until the started thread has its looper, so start must
    // come first; the prefetch handler then processes its messages on that thread.
    this.requestManager.handlerThread.start();
    Looper loooper = this.requestManager.handlerThread.getLooper();
    this.requestManager.handler = new PrefetchHandler(this.requestManager, loooper);
    // Re-queues the ad left pending by the data store so that its creative gets fetched
    if ((this.requestManager.sdkContext != null) 
      && (this.requestManager.sdkContext.adListReady) && (!this.requestManager.restored)) {
      Ad2 ad = this.requestManager.sdkContext.pendingAd;
      if (ad != null) {
        this.requestManager.ads.add(ad);
        CampaignStatus cacheInfo = new CampaignStatus();
        cacheInfo.campaignId = ad.campaignId;
        cacheInfo.state = AdState.NEED_CREATIVE.ordinal();
        this.requestManager.campaignStatus.put(ad.campaignId, cacheInfo);
      }
      // Set even when there is no pending ad, so this block runs at most once per prefetch
      // manager.
      this.requestManager.restored = true;
    }

    // Same order as for the prefetch thread: start, wait for the looper, then build the handler
    // that the consumer and decision manager are given below.
    this.mainController.schedulerThread.start();
    Looper looper  = this.mainController.schedulerThread.getLooper();
    this.mainController.messageHandler = new SchedulerHandler(this.mainController, looper);

    AdSettings settings = this.mainController.settings.getSettings();
    // Events go to a private app directory, and device info is set up only when the scheduler has
    // one.
    File eventDir = this.mainController.context.getDir("I2WEVENTS", Context.MODE_PRIVATE);
    if (this.mainController.deviceInfo != null) {
      this.mainController.deviceInfo.setup(this.mainController.messageHandler, settings, eventDir, this.mainController.environment, this.mainController.settings.adListReady);
    }

    // The scheduler's environment becomes the request queue's data manager and the session info of
    // both its serving state and its consumer, so all three read the same session data.
    this.mainController.requestQueue.dataManager = this.mainController.environment;
    this.mainController.requestQueue.servingState.sessionInfo = this.mainController.requestQueue.dataManager;
    this.mainController.requestQueue.consumer.sessionInfo = this.mainController.requestQueue.dataManager;

    this.mainController.requestQueue.fetchCallback = new ProfileCallback(this.mainController);

    this.mainController.requestQueue.refresh();

    Handler schedulerHandler = this.mainController.messageHandler;
    this.mainController.requestQueue.consumer.handler = schedulerHandler;
    this.mainController.requestQueue.decisionManager.handler = schedulerHandler;
    this.mainController.requestQueue.decisionManager.rangeListener = new PrefetcherRangeListener(this.mainController.requestQueue);
    
    // The controller starts with an empty queue map, loads saved queues into it and restores its
    // state. It then fills three roles on the scheduler: ad list manager, ad request manager and
    // ad remover.
    this.adBreakController = new AdBreakController(this.mainController, this.adCore, this.bitmapCache);
    this.adBreakController.setQueues(new HashMap<String, AdQueue>());
    this.adBreakController.loadQueues();
    this.adBreakController.restoreState();
    this.mainController.adListManager = this.adBreakController;
    this.mainController.adRequestManager = this.adBreakController;
    this.mainController.adRemover = this.adBreakController;
    Handler schedulerHandler2 = this.mainController.messageHandler;
    this.handlerHolder = new HandlerHolder(schedulerHandler2);
    
    schedulerHandler2 = this.mainController.messageHandler;
    this.secondaryHandlerHolder = new HandlerHolder(schedulerHandler2);
    
    this.configRequester = new ConfigRequester(this.adCore, this.eventHandler);
    if (this.adCore.getSettings() != null) {
      this.configRequester.requestSettings = this.adCore.getSettings().requestSettings;
    }
    if (this.adBreakController.enabled) {
      this.adBreakController.primaryHolder = this.handlerHolder;
    }
    if (this.adBreakController.enabled) {
      this.adBreakController.secondaryHolder = this.secondaryHandlerHolder;
    }
    // This object is registered alongside the other receivers, so onEvent can be reached by
    // dispatched bundles.
    this.eventHandler.register(this.adCore);
    this.eventHandler.register(this);
    this.eventHandler.register(this.mainController);
    this.eventHandler.register(this.adBreakController);
    
    this.networkMonitor = new StatusMonitor(this.appContext);
    // Network monitoring follows the settings and defaults to on when there are none; onEvent
    // updates the flag when the serving config changes.
    if (this.adCore.getSettings() != null) {
      this.networkMonitor.monitorEnabled = this.adCore.getSettings().networkMonitorEnabled;
    }
    else {
      this.networkMonitor.monitorEnabled = true;
    }
    this.eventHandler.register(this.networkMonitor);
    try {
      // The current network type is sent once at startup, but only when it is nonzero; any failure
      // here is ignored so that initialization continues.
      int connectionType = ConnectionUtil.getNetworkType(this.appContext);
      Logger.logFormat("Update network status [%s]", new Object[] { ConnectionUtil.getNetworkName(connectionType) });
      if (connectionType != 0) {
        Bundle data = new Bundle();
        data.putInt("type", AdEventType.NETWORK_CHANGED.ordinal());
        data.putInt("network_type", connectionType);
        this.eventHandler.dispatch(data);
      }
    }
    catch (Exception e)
    {
    }

    Looper handlerLooper = this.appContext.getMainLooper();
    Handler handler = new Handler(handlerLooper);
    // Turns session and activity changes from the state tracker into dispatched events; each
    // method catches its own errors, so a failure never propagates to the tracker's caller.
    SessionCallback callback = new SessionCallback()
    {
      @Override
      public void onSessionStart() {
        try {
          // Counters are cleared and a new session id is made before SESSION_START is dispatched.
          mainController.clearCounters();
          mainController.generateSessionId();

          Bundle data = new Bundle();
          data.putInt("type", AdEventType.SESSION_START.ordinal());
          eventHandler.dispatch(data);
        } catch (Throwable t) {
          Logger.logError(t);
        }
      }

      @Override
      public void onSessionEnd(int duration) {
        try {
          Bundle session = new Bundle();
          session.putInt("type", AdEventType.SESSION_END.ordinal());
          session.putInt("duration", duration);
          eventHandler.dispatch(session);
        }
        catch (Throwable t) {
          Logger.logError(t);

          // If sending SESSION_END fails, the scheduler status is set to 2.
          if (mainController != null)
            mainController.status = 2;
        }
      }

      @Override
      public void onActivityResume()
      {
        try {
          Bundle data = new Bundle();
          data.putInt("type", AdEventType.ACTIVITY_RESUME.ordinal());
          eventHandler.dispatch(data);

          // Listeners are called after the event is dispatched; entries whose soft reference was
          // cleared are skipped.
          if (activityListeners != null) {
            for (SoftReference item : activityListeners) {
              ActivityStatusListener listener = (ActivityStatusListener)item.get();
              if (listener != null)
                listener.onActivityResume();
            }
          }
        }
        catch (Throwable t)
        {
          Logger.logError(t);
        }
      }

      @Override
      public void onActivityPause()
      {
        try
        {
          Bundle data = new Bundle();
          data.putInt("type", AdEventType.ACTIVITY_PAUSE.ordinal());
          eventHandler.dispatch(data);

          if (activityListeners != null) {
            for (SoftReference item : activityListeners) {
              ActivityStatusListener listener = (ActivityStatusListener)item.get();
              if (listener != null)
                listener.onActivityPause();
            }
          }
        } catch (Throwable t) {
          Logger.logError(t);
        }
      }
    };
    this.appStateTracker = new AppStateTracker(handler, callback);
    
    Bundle initEvent = new Bundle();
    initEvent.putInt("type", AdEventType.SDK_INIT.ordinal());
    this.eventHandler.dispatch(initEvent);
    
    // A single-thread executor for listener notifications, so impression and click callbacks run
    // one at a time, in submission order, off the caller's thread.
    this.executor = Executors.newSingleThreadExecutor();
    
    boolean debugMode1 = SdkConfig.debugEnabled;
    Context context1 = this.appContext;
    this.deepLinkHandler = new DeepLinkHandler(context1);
    this.deepLinkHandler.attach(this.appContext, this.adCore, this.eventHandler);
    this.attachedCampaignIds = new HashSet<String>();
    // If the ad list is already ready at startup, DATA_ADLIST_CHANGED is sent now, so receivers
    // act on it without waiting for a reload.
    if (this.adCore.adListReady) {
      Bundle data = new Bundle();
      data.putInt("type", AdEventType.DATA_ADLIST_CHANGED.ordinal());
      this.eventHandler.dispatch(data);
    }
    
    this.pingTask = new ConnectivityReceiver(this);
    
    // ready is set before the flush is posted, because flushPendingTasks does nothing while ready
    // is false; tasks queued during initialization run on the main thread from this point on.
    this.ready = true;
    
    mainHandler.post(new Runnable() {
        @Override
        public void run() {
          flushPendingTasks();
        }
    });
  }

  /**
   * Swapping the list under its lock lets enqueueTask keep adding while the taken tasks run. Each
   * task is posted separately, so a failing task is only logged and does not stop the others.
   * Before ready, the method returns and the tasks wait for the flush posted at the end of
   * initialize.
   */
  private void flushPendingTasks() {
    try {
      if (!ready)
        return;

      List<Task> flush = null;
      synchronized (pendingTasks) {
        flush = pendingTasks;
        pendingTasks = new ArrayList<Task>();
      }

      if (flush.size() == 0)
        return;

      if (SdkConfig.debugEnabled) Logger.logMessage("flush " + flush.size());

      for (final Task task : flush) {
        mainHandler.post(new Runnable()
        {
          @Override
          public void run() {
            try {
              task.execute();
            } catch (Throwable t) {
              Logger.logError(t);
            }
          } } );
      }
    } catch (Throwable t) {
      Logger.logError(t);
    }
  }

  /**
   * The first call creates the instance with mode 1 for debug and 0 otherwise; later calls only
   * update the mode on the existing instance and ignore the context.
   */
  public static synchronized AdApi getOrCreate(Context ctx, boolean debugMode) {
    if (instance == null) {
      instance = new AdApi(ctx, debugMode ? 1 : 0);
    } else {
      instance.setInitMode(debugMode);
    }

    return instance;
  }

  /**
   * Creates the instance with mode -1 when none exists; otherwise returns the existing one without
   * touching its mode.
   */
  public static synchronized AdApi getInstance(Context ctx) {
    if (instance == null) {
      instance = new AdApi(ctx, -1);
    }

    return instance;
  }

  /**
   * The mode is always stored, but it reaches the data store only when enabled and ready; a retry
   * that runs initialize later passes the stored initMode.
   */
  private synchronized void setInitMode(boolean debugMode) {
    this.initMode = (debugMode ? 1 : 0);
    if ((!this.sdkEnabled) || (!this.ready)) return;

    if (this.adCore != null) this.adCore.setMode(debugMode);
  }

  public static String generateRandomId() {
    return StringUtil.randomString(10);
  }

  public static long currentTimeMillis() {
    return System.currentTimeMillis();
  }

  /**
   * The permission check runs once, and its result is cached in networkStatus. When the check
   * failed (status 2), the method reports online whatever adCore.isConnected() says; otherwise the
   * data store's connection state decides. Before the data store exists, or on any error, it
   * returns false.
   */
  public final boolean isOnline() {
    boolean online = false;
    try {
      if (adCore == null) return false;

      if (networkStatus == 0) {
        if (NetworkUtil.hasNetworkPermission(appContext))
          networkStatus = 1;
        else
          networkStatus = 2;
      }

      online = (adCore.isConnected()) || (networkStatus == 2);      
    } catch (Throwable t) {
      Logger.logError(t);
    }
    
    return online;
  }
  
  /**
   * The app key the SDK serves ads for; null until initialization built the data store.
   */
  public final String getAppKey() {
    return this.adCore != null ? this.adCore.getAppKey() : null;
  }

  public final boolean isShutDown() {
    return !this.sdkEnabled;
  }

  /**
   * Returns null until ready; afterwards the placement ids come from the data store.
   */
  public final List<String> getActivePlacements() {
    if ((!this.ready) || (this.adCore == null))
      return null;

    return this.adCore.getPlacementIds();
  }
  
  /**
   * Needs only sdkEnabled and a scheduler, not ready; the scheduler decides whether this placement
   * and ad break are allowed.
   */
  public final boolean isAdAvailable(String placementId, String adBreakId) {
    if ((!this.sdkEnabled) || (this.mainController == null)) {
      return false;
    }
    
    return this.mainController.isAllowed(placementId, adBreakId);
  }
  
  /**
   * The previous weak reference is cleared first. Passing null leaves that cleared reference in
   * place, so its get() returns null.
   */
  public final void setActivityContext(Object ref) {
    if (!this.sdkEnabled) return;

    if (this.mainController.activityRef != null) {
      this.mainController.activityRef.clear();
    }
    if (ref != null)
      this.mainController.activityRef = new WeakReference<Object>(ref);
  }
 
  /**
   * Same handling as setActivityContext, for the scheduler's host reference.
   */
  public final void setSecondaryContext(Object ref) {
    if (!this.sdkEnabled) return;

    if (this.mainController.hostRef != null) {
      this.mainController.hostRef.clear();
    }
    if (ref != null)
      this.mainController.hostRef = new WeakReference<Object>(ref);
  }
  
  /**
   * The task is added before the flush is posted. It runs on the main thread soon after if ready;
   * otherwise it stays queued until the flush at the end of initialize.
   */
  public final void enqueueTask(Task task) {
    synchronized (this.pendingTasks) {
      this.pendingTasks.add(task);
    }
    
    mainHandler.post(new Runnable() {
        @Override
        public void run() {
          flushPendingTasks();
        }
    });
  }

  /**
   * Uses the boot-based clock, which keeps counting in deep sleep; returns 0 until ready.
   */
  public final long getElapsedTime() {
    if ((!this.sdkEnabled) || (!this.ready)) {
      return 0L;
    }

    return SystemClock.elapsedRealtime();
  }

  /**
   * A null id is ignored; a single id is wrapped into a one-element array for the ACTIVE_PLACEMENT
   * event.
   */
  public final void setActivePlacement(String placementId) {
    if ((!this.sdkEnabled) || (!this.ready)) return;

    if (placementId == null) {
      return;
    }
    setActivePlacements(new String[] { placementId });
  }

  private void setActivePlacements(String[] placementIds) {
    if ((!this.sdkEnabled) || (!this.ready)) return;

    Logger.logTagged(SdkConfig.logTag, "Set active placements: %s", new Object[] { Arrays.toString(placementIds) });
    Bundle data = new Bundle();
    data.putInt("type", AdEventType.ACTIVE_PLACEMENT.ordinal());
    data.putStringArray("placement", placementIds);
    this.eventHandler.dispatch(data);
  }

  public final void activityResumed() {
    if (!this.sdkEnabled) return;

    // Before ready, the resume is queued as a task and handled after initialization.
    if (!this.ready) {
      enqueueTask(new Task() {
          @Override
          public void execute() {
            activityResumed();
          }
      });
      return;
    }

    AppStateTracker tracker = this.appStateTracker;
    // The count rises on every resume. Only the change from zero to one reports an activity resume
    // and may start a session, which also cancels a pending session end and records the start
    // time. For example, the first resume after launch moves the count from 0 to 1 and, with no
    // start time set, starts a session.
    if (tracker.activityCount++ == 0) {
      if (tracker.callback != null) {
        tracker.callback.onActivityResume();
      }
      // A new session starts when no session is running yet
      if (tracker.sessionStartTime == 0L) {
        if (tracker.callback != null) {
          tracker.callback.onSessionStart();
        }
        tracker.handler.removeCallbacks(tracker.sessionEndTask);
        tracker.sessionStartTime = System.currentTimeMillis();
      }
    }
    Logger.logTagged("APP_STATE", "ActivityResume - count: %s", new Object[] { String.valueOf(tracker.activityCount) });
  }

  public final void activityPaused() {
    if (!this.sdkEnabled) return;

    // Queued like activityResumed before ready, so the two stay in order and the count balanced.
    if (!this.ready) {
      enqueueTask(new Task() {
          @Override
          public void execute() {
            activityPaused();
          }
      });
      return;
    }

    AppStateTracker tracker = this.appStateTracker;
    // The count falls on every pause, and only the change to zero reports a pause and schedules
    // the session end. Removing the earlier end task first leaves at most one pending.
    if (--tracker.activityCount == 0) {
      if (tracker.callback != null) {
        tracker.callback.onActivityPause();
      }
      // The session ends if no activity comes back within two seconds
      tracker.handler.removeCallbacks(tracker.sessionEndTask);
      tracker.handler.postDelayed(tracker.sessionEndTask, 2000L);
    }
    Logger.logTagged("APP_STATE", "ActivityPause - count: %s", new Object[] { String.valueOf(tracker.activityCount) });
  }

  /**
   * The placement may be null when the id is unknown; both the placement and the raw id go to the
   * settings lookup.
   */
  public final AdBreakData getAdBreakData(String placementId) {
    if ((!this.sdkEnabled) || (!this.ready)) return null;

    AdPlacement placement = getPlacement(placementId);
    if ((this.adCore != null) && (this.adCore.getSettings() != null)) {
      return this.adCore.getSettings().findAdBreakData(placement, placementId);
    }
    return null;
  }

  /**
   * Returns the list held by the ad-break data itself, or null when there is no data or no break
   * list.
   */
  public final List<CEAdBreak> getAdBreaks(String placementId) {
    if ((!this.sdkEnabled) || (!this.ready)) return null;

    AdBreakData data = getAdBreakData(placementId);
    if ((data != null) && (data.breakList != null)) {
      return data.breakList.adBreaks;
    }
    return null;
  }

  /**
   * Only intents whose data host matches one of the two preview host names are opened by the deep
   * link handler; other intents are ignored.
   */
  public final void handleDeepLink(Activity activity) {
    if (!this.sdkEnabled) return;

    if (activity == null) {
      return;
    }
    
    DeepLinkHandler handler = this.deepLinkHandler;
    AdDataStore dataStore = this.adCore;
    EventDispatcher popupHandler = this.eventHandler;  
    if (activity != null) {
      Intent intent = activity.getIntent();
      if ((intent != null) && (intent.getData() != null)) {
        String scheme = intent.getData().getHost();
        if ((scheme != null) && 
          (scheme.equals("adpreview") || scheme.equals("crystalexpress"))) {
          handler.open(intent.getData(), activity, dataStore, popupHandler);
        }
      }
    }
  }

  /**
   * The listener is held weakly, so nothing happens when it is absent or collected. Impressions
   * and clicks go to the executor as tasks; a click passes the trigger's target when there is a
   * trigger, and other events are ignored.
   */
  private void notifyAdEvent(int adid, TrackingEvent event, TriggerResponse trackingTrigger) {
    ADEventListener listener = null;
    if (this.eventListenerRef != null) listener = (ADEventListener)this.eventListenerRef.get();

    if (listener == null) return;
    switch (event)
    {
    case IMPRESSION:
      this.executor.execute(new AdImpressionTask(this, listener, adid));
      return;
    case CLICK:
      this.executor.execute(new AdClickTask(this, listener, adid, trackingTrigger != null ? trackingTrigger.getTarget() : null));      
      break;
    default:
      break;
    }   
  }
  
  /**
   * The active placements are filled in before the request goes to the config requester. The
   * listener is then told of the same ad's event, with the trigger for the request's action type.
   */
  public final void dispatchAdRequest(String connectionId, AdRequestInfo callback)
  {
    if ((!this.sdkEnabled) || (!this.ready)) return;

    if (this.adCore != null) {
      callback.activePlacements = this.adCore.getPlacementIds();
    }

    this.configRequester.request(connectionId, callback);
    
    notifyAdEvent(callback.ad.getAdId(), callback.event, callback.ad.getTriggerResponse(callback.actionType, callback.event));
  }

  /**
   * All arguments are packed into one bundle by EventBundleBuilder; nothing is sent before ready.
   */
  public final void postAdEvent(String token, String placementId, boolean flag, Ad2 ad, int place, int eventType,
      int position, int result, long startTime, int serialNo, int seqNo, long appReqToken, long duration,
      int adBreakType, long adBreakValue, InternalRequestInfo info) {
    if ((!this.sdkEnabled) || (!this.ready)) return;

    Bundle data = EventBundleBuilder.build(token, placementId, flag, ad, place, eventType, position, result,
        startTime, serialNo, seqNo, appReqToken, duration, adBreakType, adBreakValue, info);
    this.eventHandler.dispatch(data);
  }

  public final String trackAdRequest(String token, String placementId, int place, int result, long startTime,
      int serialNo, String appSession, long appReqToken, int seqNo, int adBreakType, long adBreakValue,
      InternalRequestInfo info) {
    // Works as soon as the event dispatcher exists, even before ready, and returns the token
    // unchanged in every case. elapsed_time expects startTime from the elapsedRealtime clock: a
    // start of 1000 read at 1250 gives 250.
    if ((!this.sdkEnabled) || (this.eventHandler == null)) return token;

    Bundle data = new Bundle();
    data.putInt("type", AdEventType.AD_REQUEST.ordinal());
    data.putString("placement", placementId);
    data.putInt("place", place);
    data.putString("token", token);
    data.putInt("result", result);
    data.putLong("elapsed_time", SystemClock.elapsedRealtime() - startTime);
    data.putInt("serial_no", serialNo);
    data.putString("app_session", appSession);
    data.putLong("app_req_token", appReqToken);
    data.putInt("seq_no", seqNo);
    data.putInt("ad_break_type", adBreakType);
    data.putLong("ad_break_value", adBreakValue);
    data.putParcelable("request_info", info);
    this.eventHandler.dispatch(data);
    return token;
  }

  public final void trackAppRequest(long appReqToken, String placementId, String adBreaks, long ctd, int code,
      InternalRequestInfo info) {
    // Checks only that the dispatcher exists, not sdkEnabled or ready.
    if (this.eventHandler == null) return;

    Bundle data = new Bundle();
    data.putInt("type", AdEventType.APP_REQUEST.ordinal());
    data.putLong("app_req_token", appReqToken);
    data.putString("placement", placementId);
    data.putString("ad_breaks", adBreaks);
    data.putLong("ctd", ctd);
    data.putInt("code", code);
    data.putParcelable("request_info", info);
    this.eventHandler.dispatch(data);
  }

  /**
   * Sends a TASK_BACKGROUND_FETCH event; the work is done by whichever receiver handles that type.
   */
  public final void startBackgroundFetch() {
    if ((!this.sdkEnabled) || (!this.ready)) return;

    Bundle data = new Bundle();
    data.putInt("type", AdEventType.TASK_BACKGROUND_FETCH.ordinal());
    this.eventHandler.dispatch(data);
  }

  /**
   * Returns null before ready or for a null id; otherwise the data store looks up the placement.
   */
  public final AdPlacement getPlacement(String placementId) {
    if ((!this.sdkEnabled) || (!this.ready)) return null;

    if (placementId == null) {
      return null;
    }
    return this.adCore.findPlacement(placementId);
  }

  public final void refreshData() {
    if ((!this.sdkEnabled) || (!this.ready)) return;

    this.adCore.reload();
  }

  public final boolean isAdListReady() {
    if ((!this.sdkEnabled) || (!this.ready)) return false;

    return this.adCore.adListReady;
  }

  @Override
  public final void onEvent(Bundle bundle) {
    try {
      if ((!this.sdkEnabled) || (!this.ready)) return;

      // The type is the AdEventType ordinal written by the sender, so both sides rely on the same
      // enum order. A serving config change copies the new request settings and the network
      // monitor flag.
      AdEventType type = AdEventType.values()[bundle.getInt("type")];
      if (type == AdEventType.DATA_SERVING_CFG_CHANGED) {
        AdSettings settings = getAdSettings();
        if (settings != null) {
          this.configRequester.requestSettings = settings.requestSettings;
          this.networkMonitor.monitorEnabled = settings.networkMonitorEnabled;
        }
        return;
      }
      if (type == AdEventType.SDK_ERROR) {
        if ((this.adCore != null) && (this.adCore.getSettings() != null)) {
          // Only a sampled share of the errors is reported
          if (new Random().nextDouble() * 1.0 + 0.0 < this.adCore.getSettings().errorSampleRate) {
            // nextDouble is in the range from zero up to but not including one, so a rate of 0.1
            // reports about one error in ten, a rate of 1 or more reports all and a rate of 0 or
            // less reports none.
            String message = bundle.getString("error_message", "");
            String reason = bundle.getString("error_reason", "");
            ArrayList<String> stack = bundle.getStringArrayList("error_stack");
            DeviceInfo tracker = this.mainController.deviceInfo;
            try {
              tracker.send(tracker.createEvent(TrackingEvent.ERROR, EventSource.APP)
                  .put(EventKey.ERROR_REASON, reason)
                  .put(EventKey.ERROR_MESSAGE, message)
                  .put(EventKey.ERROR_STACK, new JSONArray(stack)));
              return;
            } catch (JSONException e) {
              Logger.logError(e);
              return;
            }
          }
          return;
        }
      } else if (type == AdEventType.SDK_SHUT_DOWN) {
        // sdkEnabled becomes false, so the methods gated on it return early from then on; the
        // scheduler is halted and its request queue shut down.
        this.sdkEnabled = false;
        AdScheduler scheduler = this.mainController;
        scheduler.halted = true;
        scheduler.requestQueue.shutdown();
      }
    } catch (Throwable t) {
      Logger.logError(t);
    }
  }

  @Override
  public final List<AdEventType> getEventTypes() {
    // Arrays.asList gives a fixed-size list backed by the listenedTypes array.
    return Arrays.asList(this.listenedTypes);
  }

  /**
   * Without an enabled SDK, a cache manager and a data store, requests are always allowed;
   * otherwise the cache manager decides for the placement.
   */
  public final boolean canRequestAd(String placementId) {
    if ((this.sdkEnabled) && (this.adCacheManager != null) && (this.adCore != null)) {
      return this.adCacheManager.canRequest(placementId);
    }
    return true;
  }

  /**
   * A request is recorded under the placement key when that placement has a nonzero cap, and under
   * the group key (with a null placement) when the group has one; one request can be recorded
   * under both. Nothing is recorded without a store, a non-empty group id and placement id, and a
   * serving config. The settings come through getInstance, which returns this existing instance.
   */
  public final void recordRequest(String placementId, long time) {
    if ((!this.sdkEnabled) || (this.adCacheManager == null)) return;

    AdCacheManager manager = this.adCacheManager;
    AdPlacement placement = manager.lookupPlacement(placementId);
    String groupId;
    if (placement != null) {
      groupId = placement.groupId;
    } else {
      groupId = null;
    }
    if ((manager.store != null) && (!StringUtil.isEmpty(groupId)) && (!StringUtil.isEmpty(placementId))) {
      AdSettings settings = getInstance(manager.context).getAdSettings();
      if ((settings != null) && (settings.servingConfig != null)) {
        if (settings.getPlacementCap(placementId) != 0L) {
          manager.record(AdCacheManager.buildKey(groupId, placementId), time);
        }
        if (settings.getGroupCap(groupId) != 0L) {
          manager.record(AdCacheManager.buildKey(groupId, null), time);
        }
      }
    }
  }

  public final String getServingConfigId() {
    if ((!this.sdkEnabled) || (!this.ready)) return null;

    AdSettings settings = getAdSettings();
    if ((settings != null) && (settings.servingConfig != null)) {
      return settings.servingConfig.id;
    }
    return null;
  }

  public final AdSettings getAdSettings() {
    if ((this.sdkEnabled) && (this.adCore != null)) {
      return this.adCore.getSettings();
    }
    return null;
  }

  /**
   * Nothing happens when the size equals the current maximum. Otherwise the size is saved in the
   * data store before the cache is resized, so the next initialization builds the cache with it
   * through getBitmapCacheSize.
   */
  public final void setBitmapCacheSize(int size) {
    if (!this.sdkEnabled) return;

    if ((long) this.bitmapCache.cache.maxSize() == size) {
      return;
    }
    this.adCore.saveBitmapCacheSize(size);
    this.bitmapCache.setMaxSize(size);
    Logger.logTagged(SdkConfig.logTag, "Maximum bitmap cache size: %s", new Object[] { String.valueOf(size) });
  }

  /**
   * The list reaches the data store even when null or empty; only the log message differs. Items
   * are joined with commas and the last comma is trimmed, so ["a", "b"] logs "a,b".
   */
  public final void setAudienceTargeting(List<String> list) {
    if (!this.sdkEnabled) return;

    if (this.adCore != null) {
      this.adCore.updateAudienceTargeting(list);
      if ((list == null) || (list.size() == 0)) {
        Logger.logTagged(SdkConfig.logTag, "Audience targeting is empty", new Object[0]);
        return;
      }
      StringBuilder builder = new StringBuilder();
      for (String item : list) {
        builder.append(item);
        builder.append(",");
      }
      builder.setLength(builder.length() - 1);
      String message = String.format("AudienceTargeting : set [%s]", builder.toString());
      Logger.logTagged(SdkConfig.logTag, message, new Object[0]);
    }
  }

  public final void onAdViewAttachedChanged(final boolean attached, final Ad2 ad) {
    if (!this.sdkEnabled) return;

    // Before ready, the change is queued, so receivers still get attach and detach events in call
    // order after initialization.
    if (!this.ready) {
      enqueueTask(new Task() {
          @Override
          public void execute() {
            notifyAttachState(attached, ad);
          }
      });
      return;
    }
    notifyAttachState(attached, ad);
  }

  /**
   * Campaign ids are kept in a set, so when two ads of the same campaign are attached, detaching
   * one removes the id even though the other is still attached.
   */
  final void notifyAttachState(boolean attached, Ad2 ad) {
    Bundle data = new Bundle();
    data.putInt("type", AdEventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE.ordinal());
    data.putInt("adid", ad.getAdId());
    data.putString("campaign_id", ad.campaignId);
    data.putInt("result", attached ? 1 : 0);
    this.eventHandler.dispatch(data);
    if (attached) {
      this.attachedCampaignIds.add(ad.campaignId);
      return;
    }
    this.attachedCampaignIds.remove(ad.campaignId);
  }

  /**
   * Returns an empty object when disabled; the device id is added only when the data store exists,
   * and a failed put is logged and the partly filled object returned.
   */
  public final JSONObject getSdkInfo() {
    JSONObject object = new JSONObject();
    if (!this.sdkEnabled) return object;

    try {
      object.put("sdk_version", SettingsValidator.getSdkVersion());
      object.put("os_version", SettingsValidator.getOsVersion());
      if (this.adCore != null) {
        object.put("device_id", this.adCore.deviceId);
      }
    } catch (Exception e) {
      Logger.logError(e);
    }
    return object;
  }

  /**
   * Only infos[0] is converted, with the current active placements attached and a preload count of
   * 1; the loop body runs exactly once, and the request is sent as not internal.
   */
  public final void preload(RequestInfo[] infos) {
    if (!this.sdkEnabled) return;

    InternalRequestInfo[] internalInfos = new InternalRequestInfo[1];
    for (int i = 0; i <= 0; i++) {
      internalInfos[0] = new InternalRequestInfo(infos[0].getPlacement(), getActivePlacements(), infos[0]);
      internalInfos[0].setPreloadCount(1);
    }
    preloadInternal(internalInfos, 0);
  }

  /**
   * The request infos and the internal flag are passed through unchanged in a PRELOAD event;
   * preload passes 0 for the flag.
   */
  public final void preloadInternal(InternalRequestInfo[] infos, int isInternal) {
    if (!this.sdkEnabled) return;

    Bundle data = new Bundle();
    data.putInt("type", AdEventType.PRELOAD.ordinal());
    data.putParcelableArray("request_info", infos);
    data.putInt("is_internal", isInternal);
    this.eventHandler.dispatch(data);
  }

  /**
   * Returns false when disabled or before the data store exists; otherwise the data store decides.
   */
  public final boolean isActive() {
    if ((this.sdkEnabled) && (this.adCore != null)) {
      return this.adCore.isEnabled();
    }
    return false;
  }
}
