/*
 * Routes the ad cache layer's events. Events arrive as Bundles through onEvent and become Messages
 * whose what is the bundle's "type" int, posted to messageHandler. SchedulerHandler then looks
 * that int up in handlers and passes the message to one of the five handler objects built in the
 * constructor. Those handlers, AppEnvironmentImpl and ProfileCallback reach shared state through
 * this object's fields. The constructor leaves messageHandler null, so it must be assigned before
 * events are delivered. The counters and the session id are guarded by this object's monitor.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.SparseArray;

import com.elderix.sdk.adnetwork.PrefetchManager;
import com.elderix.sdk.prefetch.Prefetcher;
import com.elderix.sdk.api.AdListManager;
import com.elderix.sdk.api.AdLoadListener;
import com.elderix.sdk.api.AppEnvironment;
import com.elderix.sdk.layout.AdDataStore;
import com.elderix.sdk.layout.ConfigUpdater;
import com.elderix.sdk.dispatch.AdEventHandler;
import com.elderix.sdk.dispatch.DataEventHandler;
import com.elderix.sdk.dispatch.NetworkEventHandler;
import com.elderix.sdk.dispatch.SdkEventHandler;
import com.elderix.sdk.dispatch.SystemEventHandler;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.service.NetworkSender;
import com.elderix.sdk.TimeProvider;
import com.elderix.sdk.tracking.DeviceInfo;
import com.elderix.sdk.triggerresponse.TriggerListener;
import com.elderix.sdk.triggerresponse.TriggerManager;
import com.elderix.sdk.AdSessionStorage;
import com.elderix.sdk.ErrorReporter;
import com.elderix.sdk.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class AdScheduler implements EventReceiver {
   public Context context;
   public EventDispatcher eventSink;
   public NetworkSender config;
   public AdDataStore settings;
   public PrefetchManager campaignStore;
   public ConfigUpdater configUpdater;
   public Prefetcher requestQueue;
   public TimeProvider timeProvider;
   public DeviceInfo deviceInfo;
   public AppConfig appConfig;
   /**
    * Keyed by AdEventType ordinal, the same int that onEvent copies into Message.what; filled once
    * in the constructor and read by SchedulerHandler on every message.
    */
   SparseArray<MessageHandler> handlers;
   /**
    * Target of every Message built in onEvent.
    */
   public Handler messageHandler;
   HandlerThread schedulerThread;
   public AdLoadListener profileListener;
   AdListManager adListManager;
   public AdBreakController adRequestManager;
   public AdBreakController adRemover;
   ExecutorService executor;
   public int pendingCount;
   /**
    * 2 is both the initial value and the only value isReady accepts; incrementCounter counts only
    * while it holds something else.
    */
   public int status;
   public WeakReference<Object> activityRef;
   public boolean halted;
   public WeakReference<Object> hostRef;
   /**
    * Per-key counts, touched only inside this object's synchronized methods.
    */
   private Map<String, Integer> counters;
   /**
    * Assigned during construction and replaced on each generateSessionId call.
    */
   private String sessionId;
   AppEnvironment environment;
   private SdkEventHandler sdkHandler;
   private DataEventHandler dataHandler;
   public SystemEventHandler sessionHandler;
   AdEventHandler adHandler;
   private NetworkEventHandler networkHandler;
   /**
    * Campaign ids that ProfileCallback has already processed; resetProfile removes one so it can
    * be processed again.
    */
   Map<String, Boolean> profileReady;
   /**
    * Fixed list of types this receiver reports through getEventTypes.
    */
   private final AdEventType[] eventTypes;
   /**
    * Filled lazily by AppEnvironmentImpl.getToken and reused after that.
    */
   String deviceId;

   /**
    * Every field is first given a default, then the injected collaborators overwrite the ones they
    * cover. Order matters below: the environment must exist before the handler objects, which each
    * receive it, and the routing table is built last.
    */
   public AdScheduler(Context context, EventDispatcher eventSink, AdDataStore settings, PrefetchManager campaignStore, Prefetcher requestQueue, ConfigUpdater configUpdater, ExecutorService executor, DeviceInfo deviceInfo, TimeProvider timeProvider, NetworkSender config, AppConfig appConfig) {
      this.context = null;
      this.eventSink = null;
      this.config = null;
      this.settings = null;
      this.campaignStore = null;
      this.configUpdater = null;
      this.requestQueue = null;
      this.timeProvider = null;
      this.deviceInfo = null;
      this.appConfig = null;
      this.handlers = null;
      this.messageHandler = null;
      this.schedulerThread = null;
      this.profileListener = null;
      this.adListManager = null;
      this.executor = null;
      this.pendingCount = 0;
      this.status = 2;
      this.activityRef = null;
      this.halted = false;
      this.hostRef = null;
      this.counters = null;
      this.sessionId = null;
      this.environment = null;
      this.sdkHandler = null;
      this.dataHandler = null;
      this.sessionHandler = null;
      this.adHandler = null;
      this.networkHandler = null;
      this.profileReady = new HashMap<>();
      // Several of these types share one handler object in the routing table below.
      AdEventType[] subscribed = new AdEventType[]{AdEventType.SDK_INIT, AdEventType.SDK_FINI, AdEventType.SESSION_START, AdEventType.SESSION_END, AdEventType.DATA_ADLIST_CHANGED, AdEventType.DATA_SERVING_CFG_CHANGED, AdEventType.DATA_PH_CFG_CHANGED, AdEventType.DATA_ASSET_READY, AdEventType.DATA_UNIT_RESOLVE_COMPLETE, AdEventType.ACTIVE_PLACEMENT, AdEventType.TASK_BACKGROUND_FETCH, AdEventType.TASK_ADPREVIEW, AdEventType.TASK_SNAPSHOT, AdEventType.TASK_DOWNLOAD_PREVIEW_OK, AdEventType.DOWNLOAD_STRATEGY_CHANGED, AdEventType.AD_EVENT, AdEventType.AD_REQUEST, AdEventType.AD_NETWORK_REQUEST, AdEventType.AD_FLYING_REQUEST, AdEventType.AD_REMOVE, AdEventType.APP_REQUEST, AdEventType.TRIGGER_EVENT, AdEventType.VIDEO_VIEW, AdEventType.AD_FETCH, AdEventType.NETWORK_CHANGED, AdEventType.DATA_AUDIENCE_TARGETING_CHANGED, AdEventType.LIMIT_AD_TRACKING_CHANGED, AdEventType.PRELOAD_PROCESS, AdEventType.SDK_SHUT_DOWN, AdEventType.SDK_DOWNLOAD_TRAFFIC, AdEventType.ACTIVITY_RESUME, AdEventType.ACTIVITY_PAUSE, AdEventType.AD_MODE_CHANGED, AdEventType.CONNECTIVITY_ACTION};
      this.eventTypes = subscribed;
      this.deviceId = null;
      this.context = context;
      this.eventSink = eventSink;
      this.settings = settings;
      this.campaignStore = campaignStore;
      this.requestQueue = requestQueue;
      this.configUpdater = configUpdater;
      this.executor = executor;
      this.deviceInfo = deviceInfo;
      this.timeProvider = timeProvider;
      this.config = config;
      this.appConfig = appConfig;
      // Created before the handler objects, since each of them takes this environment.
      this.environment = new AppEnvironmentImpl(this);
      // The thread gets a looper only once it is started.
      this.schedulerThread = new HandlerThread("SchedulerThread", Process.THREAD_PRIORITY_BACKGROUND);
      this.counters = new HashMap<>();
      // Ensures getSessionId has a value from construction on.
      this.generateSessionId();
      this.sdkHandler = new SdkEventHandler(this, this.settings, this.environment, this.executor);
      this.dataHandler = new DataEventHandler(this, this.environment);
      this.sessionHandler = new SystemEventHandler(this, this.environment, new AdSessionStorage());
      this.adHandler = new AdEventHandler(this, this.settings, this.environment);
      this.networkHandler = new NetworkEventHandler(this);
      // Routing table: a type with no entry here is ignored by SchedulerHandler. Registering one
      // type twice would keep only the later handler.
      this.handlers = new SparseArray<>();
      this.handlers.put(AdEventType.SDK_INIT.ordinal(), this.sdkHandler);
      this.handlers.put(AdEventType.SDK_FINI.ordinal(), this.sdkHandler);
      this.handlers.put(AdEventType.TASK_ADPREVIEW.ordinal(), this.sdkHandler);
      this.handlers.put(AdEventType.TASK_SNAPSHOT.ordinal(), this.sdkHandler);
      this.handlers.put(AdEventType.TASK_DOWNLOAD_PREVIEW_OK.ordinal(), this.sdkHandler);
      this.handlers.put(AdEventType.SDK_SHUT_DOWN.ordinal(), this.sdkHandler);
      this.handlers.put(AdEventType.SDK_DOWNLOAD_TRAFFIC.ordinal(), this.sdkHandler);
      this.handlers.put(AdEventType.SESSION_START.ordinal(), this.sessionHandler);
      this.handlers.put(AdEventType.SESSION_END.ordinal(), this.sessionHandler);
      this.handlers.put(AdEventType.TASK_BACKGROUND_FETCH.ordinal(), this.sessionHandler);
      this.handlers.put(AdEventType.DATA_AUDIENCE_TARGETING_CHANGED.ordinal(), this.sessionHandler);
      this.handlers.put(AdEventType.PRELOAD_PROCESS.ordinal(), this.sessionHandler);
      this.handlers.put(AdEventType.ACTIVITY_RESUME.ordinal(), this.sessionHandler);
      this.handlers.put(AdEventType.ACTIVITY_PAUSE.ordinal(), this.sessionHandler);
      this.handlers.put(AdEventType.AD_MODE_CHANGED.ordinal(), this.sessionHandler);
      this.handlers.put(AdEventType.CONNECTIVITY_ACTION.ordinal(), this.sessionHandler);
      this.handlers.put(AdEventType.DATA_ADLIST_CHANGED.ordinal(), this.dataHandler);
      this.handlers.put(AdEventType.DATA_SERVING_CFG_CHANGED.ordinal(), this.dataHandler);
      this.handlers.put(AdEventType.DATA_PH_CFG_CHANGED.ordinal(), this.dataHandler);
      this.handlers.put(AdEventType.DATA_ASSET_READY.ordinal(), this.dataHandler);
      this.handlers.put(AdEventType.ACTIVE_PLACEMENT.ordinal(), this.dataHandler);
      this.handlers.put(AdEventType.DATA_UNIT_RESOLVE_COMPLETE.ordinal(), this.dataHandler);
      this.handlers.put(AdEventType.AD_EVENT.ordinal(), this.adHandler);
      this.handlers.put(AdEventType.AD_REQUEST.ordinal(), this.adHandler);
      this.handlers.put(AdEventType.AD_NETWORK_REQUEST.ordinal(), this.adHandler);
      this.handlers.put(AdEventType.AD_FLYING_REQUEST.ordinal(), this.adHandler);
      this.handlers.put(AdEventType.AD_REMOVE.ordinal(), this.adHandler);
      this.handlers.put(AdEventType.VIDEO_VIEW.ordinal(), this.adHandler);
      this.handlers.put(AdEventType.AD_FETCH.ordinal(), this.adHandler);
      this.handlers.put(AdEventType.APP_REQUEST.ordinal(), this.adHandler);
      this.handlers.put(AdEventType.TRIGGER_EVENT.ordinal(), this.adHandler);
      this.handlers.put(AdEventType.NETWORK_CHANGED.ordinal(), this.networkHandler);
      this.handlers.put(AdEventType.DOWNLOAD_STRATEGY_CHANGED.ordinal(), this.networkHandler);
   }

   /**
    * Without this removal, ProfileCallback would skip every later load of the same campaign id.
    */
   public final void resetProfile(Ad2 profile) {
      this.profileReady.remove(profile.campaignId);
   }

   @Override
   public final void onEvent(Bundle bundle) {
      // A bundle without "type" yields what 0 here, because Bundle.getInt defaults to 0. That 0 is
      // then routed like the type whose ordinal is 0.
      Message message = Message.obtain(this.messageHandler, bundle.getInt("type"));
      // The whole bundle rides along, so handlers read their extra keys from the message's data.
      message.setData(bundle);
      message.sendToTarget();
   }

   @Override
   public final List<AdEventType> getEventTypes() {
      // Arrays.asList gives a fixed-size view backed by the field's array; callers cannot add or
      // remove entries.
      return Arrays.asList(this.eventTypes);
   }

   /**
    * Registers a TriggerListener over the shared environment. Any Throwable is reported through
    * ErrorReporter instead of reaching the caller.
    */
   public final void initTriggers() {
      try {
         TriggerManager.register(new TriggerListener(this.environment));
      } catch (Throwable error) {
         ErrorReporter.report(this.eventSink, error);
      }

   }

   public final boolean isReady() {
      return this.status == 2;
   }

   /**
    * A missing campaign store answers false instead of throwing.
    */
   public final boolean isAllowed(String placement, String campaignId) {
      if (this.campaignStore != null) {
         return this.campaignStore.isAdReady(placement, campaignId);
      } else {
         return false;
      }
   }

   /**
    * Unlike isAllowed, this needs campaignStore to be non-null.
    */
   public final void resetCache(String owner) {
      this.campaignStore.releaseOwner(owner);
   }

   /**
    * Returns false whenever the last update is less than 60 s away in either direction. Otherwise
    * the config updater decides. Example: lastUpdateTime 30,000 ms before now gives false without asking
    * isUpdateDue.
    */
   public final boolean canFetchNow() {
      ConfigUpdater updater = this.configUpdater;
      return Math.abs(SystemClock.elapsedRealtime() - updater.lastUpdateTime) < 60000L ? false : updater.isUpdateDue();
   }

   public final void startConfigUpdate() {
      this.configUpdater.startUpdate();
   }

   /**
    * Returns -1 without touching the map when status is 2 or key is null. Otherwise the count
    * starts from 0 and the new value is returned. Example: with status 0, two calls for "x" return
    * 1, then 2.
    */
   public final synchronized int incrementCounter(String key) {
      if (!this.isReady() && key != null) {
         int count = this.counters.get(key) == null ? 0 : this.counters.get(key);
         ++count;
         this.counters.put(key, count);
         return count;
      } else {
         return -1;
      }
   }

   /**
    * Synchronized with incrementCounter, so a clear never interleaves with an increment.
    */
   public final synchronized void clearCounters() {
      this.counters.clear();
   }

   public final synchronized String getSessionId() {
      return this.sessionId;
   }

   /**
    * Synchronized with getSessionId, so readers see the new value once this returns.
    */
   public final synchronized void generateSessionId() {
      this.sessionId = StringUtil.randomString(10);
   }

   /**
    * Passes the properties straight to the data store, which must be set.
    */
   public final void reportProps(JSONObject props) {
      this.settings.reportProps(props);
   }
}
