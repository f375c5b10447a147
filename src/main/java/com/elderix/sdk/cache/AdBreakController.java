/*
 * Matches ad requests to campaigns in the campaign store and holds the requests that must wait.
 * loadAd is the single entry point. A ready campaign goes straight to the callback. An async
 * request whose placement has a campaign still fetching is queued under queueKey and also gets a
 * DelayedLoadTask as its deadline. List-change and fetch events schedule DeliverTask, then deliver
 * and QueueReleaseTask, which reload each waiting request. Whichever of release or deadline takes
 * the request out of the queue first is the one that reports. The queues map is locked on itself,
 * and setQueues must supply it before anything can queue.
 */
package com.elderix.sdk.cache;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elderix.sdk.AdValidator;
import com.elderix.sdk.Logger;
import com.elderix.sdk.api.AdListManager;
import com.elderix.sdk.api.Callback2;
import com.elderix.sdk.api.Task;
import com.elderix.sdk.api.Ticket;
import com.elderix.sdk.layout.AdDataStore;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdAsset;
import com.elderix.sdk.model.AdPlacement;
import com.elderix.sdk.model.AdState;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.tracking.ConnectionUtil;
import com.elderix.sdk.ui.BitmapCache;
import com.elderix.sdk.ui.state.ViewHolder;
import com.torrobex.sdk.InternalRequestInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hands ads out to placements. A request is served at once from a ready campaign; otherwise it
 * waits in the queue of its placement until a campaign for it becomes ready or its time runs out.
 * Delayed work runs as Tasks on the scheduler thread.
 */
public final class AdBreakController implements EventReceiver, AdListManager {
   /** No campaign can serve the placement. */
   static final int ERROR_NO_AD = 3;
   /** The request's time ran out before a campaign became ready. */
   static final int ERROR_TIMEOUT = 4;

   /**
    * Supplies the campaign store, context, allow check, event sink and fallback message handler
    * used throughout the class.
    */
   final AdScheduler scheduler;
   final AdDataStore dataStore;
   final BitmapCache bitmapCache;
   /**
    * RequestStateCallback writes this field and requestAd reads it right after loadAd returns. It
    * therefore carries a result only when the callback ran inside that call, and all callers share
    * this one field.
    */
   public Ad2 ad = null;
   /**
    * Null until setQueues is called; while it is null nothing is queued and the queue methods
    * return early. Keys come from queueKey, and every access locks the map itself.
    */
   Map<String, AdQueue> queues = null;
   public boolean enabled = true;
   /**
    * schedule posts to this holder first, then to secondaryHolder; cancelTask asks both to cancel.
    */
   public HandlerHolder primaryHolder = null;
   public HandlerHolder secondaryHolder = null;
   /**
    * Campaign ids added by markLoaded and emptied by restoreState, guarded by the set's own lock.
    */
   private final Set<String> loadedCampaigns = new HashSet<String>();

   /**
    * Returned by getEventTypes as the events that onEvent expects to receive.
    */
   private final AdEventType[] eventTypes = {
      AdEventType.PRELOAD,
      AdEventType.DATA_ADLIST_CHANGED,
      AdEventType.AD_FETCH,
      AdEventType.SESSION_END
   };

   public AdBreakController(AdScheduler scheduler, AdDataStore dataStore, BitmapCache bitmapCache) {
      this.scheduler = scheduler;
      this.dataStore = dataStore;
      this.bitmapCache = bitmapCache;
   }

   public final void setQueues(Map<String, AdQueue> queues) {
      this.queues = queues;
   }

   /**
    * Queued requests hold callbacks of the running process only, so a new controller starts with
    * empty queues.
    */
   public final void loadQueues() {
      // Clearing under the map's lock keeps this from overlapping enqueue and the release tasks.
      if (this.queues != null) {
         synchronized (this.queues) {
            this.queues.clear();
         }
      }
   }

   public final void restoreState() {
      // Called on SESSION_END. It forgets loaded campaigns and the last synchronous result, but
      // queued requests stay.
      synchronized (this.loadedCampaigns) {
         this.loadedCampaigns.clear();
      }
      this.ad = null;
   }

   /**
    * The campaign has served a request; its pending release and delivery tasks are dropped.
    */
   public final void markLoaded(String campaignId) {
      synchronized (this.loadedCampaigns) {
         this.loadedCampaigns.add(campaignId);
      }
      // DelayedLoadTask deadlines are keyed by request key and BatchRetryTask by start time, so
      // the campaign id does not match them unless a key happens to equal it.
      this.cancelTask(campaignId);
   }

   public final int connectionType() {
      // Type of the current connection, which DeliverTask compares with the campaign's network
      // type.
      return ConnectionUtil.getNetworkType(this.scheduler.context);
   }

   /**
    * Fails every request that waits for the campaign and forgets them.
    */
   public final void discard(String campaignId) {
      if (this.queues == null) {
         return;
      }
      List<AdAsset> failed = new ArrayList<AdAsset>();
      synchronized (this.queues) {
         // Keys and items are copied so entries can be removed while looping. A queue emptied here
         // is dropped from the map.
         for (String key : new ArrayList<String>(this.queues.keySet())) {
            AdQueue queue = this.queues.get(key);
            for (AdAsset asset : new ArrayList<AdAsset>(queue.items)) {
               if (campaignId.equals(asset.campaignId)) {
                  queue.remove(asset);
                  failed.add(asset);
               }
            }
            if (queue.size() == 0) {
               this.queues.remove(key);
            }
         }
      }
      // Callbacks run after the lock is released, with the controller as source. Cancelled assets,
      // and assets without a Callback2, are removed silently.
      for (AdAsset asset : failed) {
         if (asset.callback instanceof Callback2 && !asset.cancelled) {
            ((Callback2) asset.callback).onError(this, ERROR_NO_AD);
         }
      }
   }

   /**
    * Fails the queued requests whose campaign has left the campaign store.
    */
   public final void removeAds() {
      if (this.queues == null || this.scheduler.campaignStore == null) {
         return;
      }
      Set<String> gone = new HashSet<String>();
      synchronized (this.queues) {
         for (AdQueue queue : this.queues.values()) {
            for (AdAsset asset : queue.items) {
               // Only ids are collected under the lock. discard takes the lock again for each
               // campaign, and the set keeps a campaign from being discarded twice.
               if (asset.campaignId != null && this.scheduler.campaignStore.findAd(asset.campaignId) == null) {
                  gone.add(asset.campaignId);
               }
            }
         }
      }
      for (String campaignId : gone) {
         this.discard(campaignId);
      }
   }

   /**
    * Destroys the views AdApi keeps whose ad has left the campaign store.
    */
   public final void removeWebViewIfNeed() {
      if (this.scheduler.campaignStore == null) {
         return;
      }
      // viewCache is the shared map on the AdApi instance; it stays locked while stale entries are
      // taken out.
      final Map<String, ViewHolder> views = AdApi.getInstance(this.scheduler.context).viewCache;
      final List<ViewHolder> stale = new ArrayList<ViewHolder>();
      synchronized (views) {
         for (String key : new ArrayList<String>(views.keySet())) {
            ViewHolder holder = views.get(key);
            // A holder with no view, or whose view has no ad, also counts as stale.
            if (holder.view == null || holder.view.ad == null
                  || this.scheduler.campaignStore.findAd(holder.view.ad.campaignId) == null) {
               views.remove(key);
               stale.add(holder);
            }
         }
      }
      if (stale.isEmpty()) {
         return;
      }
      // Destruction is posted to the main looper because views must be handled on the UI thread.
      // The map is already updated by the time it runs.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            for (ViewHolder holder : stale) {
               if (holder.view != null) {
                  holder.view.destroy();
               }
            }
         }
      });
   }

   /**
    * Releases the requests queued for the campaign under the placement's queue key.
    */
   public final void deliver(Ad2 campaign, String placement) {
      // The release is due at once and keyed by campaign id, so markLoaded can cancel it before it
      // runs.
      String key = this.queueKey(placement);
      this.schedule(new QueueReleaseTask(this, key, SystemClock.elapsedRealtime(), campaign.campaignId));
   }

   /**
    * Preloads ads for each request. Requests that find no ready campaign are retried within a
    * minute of the first attempt.
    */
   public final void requestBatch(InternalRequestInfo[] infos, long delay, int attempt) {
      if (infos == null) {
         return;
      }
      // Placements with a ready campaign are preloaded now, with logging only. Placements without
      // one only set missing, and then the whole batch is tried again.
      boolean missing = false;
      for (InternalRequestInfo info : infos) {
         if (info == null || info.getPlacement() == null) {
            continue;
         }
         if (this.findReadyAd(info.getPlacement()) == null) {
            missing = true;
         } else {
            this.loadAd(info.getPlacement(), info.getPlacement(), 0, new PreloadLogCallback(this), null, 0L, info, false, true);
         }
      }
      if (missing && delay > 0L && attempt > 0) {
         long now = SystemClock.elapsedRealtime();
         // startTime = now − (60000 − delay) stays at the first call's time across retries, and
         // each retry is due min(delay, 5000) ms later. Example: delay 60000 and attempt 3 at t=0
         // give start 0 and due 5000. That run sees delay 55000 and attempt 2, and start 5000 −
         // 5000 = 0 again. Attempts 2, 1 and 0 run at 5, 10 and 15 s, and attempt 0 schedules
         // nothing more.
         this.schedule(new BatchRetryTask(this, now - (60000L - delay), infos, attempt - 1, now + Math.min(delay, 5000L)));
      }
   }

   public final RtbInfo getRtbInfo(InternalRequestInfo info) {
      RtbInfo rtbInfo = new RtbInfo();
      String placement = info != null ? info.getPlacement() : null;
      // Without a placement, the RtbInfo comes back with its default values.
      if (placement == null) {
         return rtbInfo;
      }
      if (this.queues != null) {
         synchronized (this.queues) {
            AdQueue queue = this.queues.get(this.queueKey(placement));
            // demand is the number of requests queued under the placement's queue key; supply is
            // the count of campaigns the scheduler allows for it.
            rtbInfo.demand = queue != null ? queue.size() : 0;
         }
      }
      rtbInfo.supply = this.countReadyAds(placement);
      return rtbInfo;
   }

   /**
    * Serves a ready campaign at once, or returns null with the reason in state.
    */
   public final Ad2 requestAd(String reqId, String placement, int timeout, RequestState state, InternalRequestInfo info) {
      this.ad = null;
      // With async false, loadAd never queues or schedules. It either serves a ready campaign
      // through RequestStateCallback or fails with ERROR_NO_AD.
      this.loadAd(reqId, placement, 0, new RequestStateCallback(this, info, state), null, 0L, info, false, true);
      return this.ad;
   }

   public final void requestAdAsync(String reqId, String placement, int timeout, LoadCallback callback, long callTime, InternalRequestInfo info) {
      // The time already spent since the call counts against the timeout.
      long spent = Math.max(0L, SystemClock.elapsedRealtime() - callTime);
      // Example: timeout 3000, called 1200 ms ago, gives a delay of 1800. A timeout of 0 or less,
      // or one already used up, gives 0, which makes this the last attempt.
      long delay = timeout > 0 ? Math.max(0L, timeout - spent) : 0L;
      // delay == 0 sets last, so such a request never queues and fails with ERROR_TIMEOUT when
      // nothing is ready.
      this.loadAd(reqId, placement, 0, new AsyncLoadCallback(this, callback, info), null, delay, info, true, delay == 0L);
   }

   /**
    * Serves the first ready campaign for the placement. Without one, an asynchronous request waits
    * in the placement queue for a campaign that is being fetched and is tried again when delay
    * runs out; a last attempt fails with ERROR_TIMEOUT or ERROR_NO_AD.
    */
   public final void loadAd(String key, String placement, int type, Callback2 callback, Ticket ticket, long delay,
         InternalRequestInfo info, boolean async, boolean last) {
      try {
         // A ready campaign wins in every mode, before any queueing.
         Ad2 ready = this.findReadyAd(placement);
         if (ready != null) {
            callback.onLoaded(key, ready);
            return;
         }
         // Only an async call that is not its last attempt looks for a campaign still fetching its
         // creative.
         Ad2 pending = async && !last ? this.findPendingAd(placement) : null;
         if (pending == null && (last || !async)) {
            // Async last attempts report ERROR_TIMEOUT; synchronous calls report ERROR_NO_AD.
            callback.onError(this, async ? ERROR_TIMEOUT : ERROR_NO_AD);
            return;
         }
         // Reaching this point means async and not last. With a pending campaign the request is
         // queued; without one nothing is queued, but the retry below is still scheduled.
         if (pending != null) {
            AdAsset asset = new AdAsset();
            asset.campaignId = pending.campaignId;
            asset.placement = placement;
            asset.type = type;
            asset.callback = callback;
            asset.ticket = ticket;
            asset.requestInfo = info;
            // Wall-clock time, which getUnits reports as the unit's added time; the tasks use
            // elapsedRealtime instead.
            asset.timestamp = System.currentTimeMillis();
            this.enqueue(this.queueKey(placement), asset);
         }
         long now = SystemClock.elapsedRealtime();
         // The retry is due after delay. When the request was queued it gets a QueuedLoadGuard, so
         // it reports only if the queue release has not taken the request first. The retry runs
         // with async false, so it either serves a ready campaign or fails with ERROR_NO_AD.
         this.schedule(new DelayedLoadTask(this, now, delay, key, placement, type,
               pending != null ? new QueuedLoadGuard(this, callback, pending.campaignId, placement) : callback, info, now + delay));
      } catch (Throwable t) {
         // Anything thrown, including from the callback, is logged and reported as ERROR_NO_AD.
         Logger.logError(t);
         callback.onError(this, ERROR_NO_AD);
      }
   }

   @Override
   public final void onEvent(Bundle bundle) {
      try {
         // The bundle's int type is an AdEventType ordinal. An unknown value throws and is logged
         // below.
         AdEventType type = AdEventType.values()[bundle.getInt("type")];
         if (type == AdEventType.SESSION_END) {
            this.restoreState();
            return;
         }
         if (type == AdEventType.PRELOAD) {
            // The prefetcher fetches what the requests need; placements with a ready ad are
            // logged now, the others are looked at again within a minute.
            Bundle process = new Bundle(bundle);
            // The copy is changed so the received bundle keeps its PRELOAD type.
            process.putInt("type", AdEventType.PRELOAD_PROCESS.ordinal());
            this.scheduler.eventSink.dispatch(process);
            InternalRequestInfo[] infos = (InternalRequestInfo[]) bundle.getParcelableArray("request_info");
            // A one-minute window with three retries five seconds apart, as traced in
            // requestBatch.
            this.requestBatch(infos, 60000L, 3);
            return;
         }
         // A list change or a fetched profile may make queued campaigns ready.
         this.releaseReadyCampaigns();
      } catch (Throwable t) {
         Logger.logError(t);
      }
   }

   @Override
   public final List<AdEventType> getEventTypes() {
      return Arrays.asList(this.eventTypes);
   }

   @Override
   public final ArrayList<AdUnit> getUnits() {
      ArrayList<AdUnit> units = new ArrayList<AdUnit>();
      if (this.queues == null) {
         return units;
      }
      synchronized (this.queues) {
         for (AdQueue queue : this.queues.values()) {
            if (queue.size() == 0) {
               continue;
            }
            // Each non-empty queue becomes one AdUnit, described by the asset at items.get(0).
            AdAsset first = queue.items.get(0);
            AdUnit unit = new AdUnit();
            unit.placement = first.placement;
            unit.addedTime = first.timestamp;
            AdPlacement placement = this.dataStore != null ? this.dataStore.findPlacement(first.placement) : null;
            if (placement != null) {
               // Both group fields take the placement's group name. A placement the data store
               // does not know leaves them unset.
               unit.placementGroupName = placement.groupName;
               unit.groupName = placement.groupName;
            }
            // Every unit gets the same tag set from the data store.
            unit.tags = this.dataStore != null ? this.dataStore.getTags() : null;
            units.add(unit);
         }
      }
      return units;
   }

   @Override
   public final Map<String, AdQueue> getUnitMap() {
      // The live map is returned, not a copy, so code that walks it should lock it as this class
      // does.
      return this.queues;
   }

   /**
    * Campaigns that requests wait for and that are ready now get delivered to their placements,
    * unless the connection no longer suits them.
    */
   final void releaseReadyCampaigns() {
      if (this.queues == null) {
         return;
      }
      // Queued assets are copied under the lock, so store lookups and scheduling happen without
      // holding it.
      List<AdAsset> waiting = new ArrayList<AdAsset>();
      synchronized (this.queues) {
         for (AdQueue queue : this.queues.values()) {
            waiting.addAll(queue.items);
         }
      }
      Set<String> done = new HashSet<String>();
      for (AdAsset asset : waiting) {
         // Keying on campaign id plus placement delivers each pair once per pass, however many
         // requests wait on it.
         if (asset.campaignId == null || !done.add(asset.campaignId + " " + asset.placement)) {
            continue;
         }
         Ad2 campaign = this.scheduler.campaignStore.findAd(asset.campaignId);
         if (campaign != null && campaign.getState() == AdState.READY) {
            // Delivery is due at once; the task checks the connection before it releases the
            // queue.
            this.schedule(new DeliverTask(this, campaign, asset.placement, SystemClock.elapsedRealtime()));
         }
      }
   }

   final Ad2 findReadyAd(String placement) {
      if (placement == null || this.scheduler == null || this.scheduler.campaignStore == null) {
         return null;
      }
      // Readiness here is only what scheduler.isAllowed decides; the first allowed campaign in
      // store order is returned.
      for (Ad2 candidate : this.scheduler.campaignStore.getAds()) {
         if (this.scheduler.isAllowed(placement, candidate.campaignId)) {
            return candidate;
         }
      }
      return null;
   }

   private int countReadyAds(String placement) {
      int count = 0;
      if (this.scheduler == null || this.scheduler.campaignStore == null) {
         return count;
      }
      // Same test as findReadyAd, but every allowed campaign counts; this count is the supply in
      // getRtbInfo.
      for (Ad2 candidate : this.scheduler.campaignStore.getAds()) {
         if (this.scheduler.isAllowed(placement, candidate.campaignId)) {
            count++;
         }
      }
      return count;
   }

   /**
    * A campaign of the placement's group whose creative is still being fetched.
    */
   private Ad2 findPendingAd(String placement) {
      if (this.scheduler == null || this.scheduler.campaignStore == null) {
         return null;
      }
      AdPlacement adPlacement = this.dataStore != null ? this.dataStore.findPlacement(placement) : null;
      for (Ad2 candidate : this.scheduler.campaignStore.getAds()) {
         // Only campaigns still in NEED_CREATIVE count as pending.
         if (candidate.getState() != AdState.NEED_CREATIVE) {
            continue;
         }
         // A placement with no known group accepts any pending campaign, and a campaign with no
         // group list matches any placement.
         if (adPlacement == null || adPlacement.groupName == null) {
            return candidate;
         }
         String[] groups = candidate.getPlacementGroups();
         if (groups == null || Arrays.asList(groups).contains(adPlacement.groupName)) {
            return candidate;
         }
      }
      return null;
   }

   final String queueKey(String placement) {
      AdPlacement adPlacement = this.dataStore != null && placement != null ? this.dataStore.findPlacement(placement) : null;
      String group = adPlacement != null ? adPlacement.groupName : null;
      // Example: placement home in group video gives the key video home. A placement the data
      // store does not know gives a space followed by home.
      return (group != null ? group : "") + " " + placement;
   }

   private void enqueue(String key, AdAsset asset) {
      // With no map set, the asset is not stored.
      if (this.queues == null) {
         return;
      }
      synchronized (this.queues) {
         AdQueue queue = this.queues.get(key);
         // Queues are created on first use and removed again once empty, by dequeue, discard and
         // the release task.
         if (queue == null) {
            queue = new AdQueue();
            this.queues.put(key, queue);
         }
         queue.add(asset);
      }
   }

   /**
    * Removes the queued request that carries the callback, if it is still queued.
    */
   final boolean dequeue(String placement, Callback2 callback) {
      if (this.queues == null) {
         return false;
      }
      String key = this.queueKey(placement);
      synchronized (this.queues) {
         AdQueue queue = this.queues.get(key);
         if (queue == null) {
            return false;
         }
         for (AdAsset asset : new ArrayList<AdAsset>(queue.items)) {
            // Matches by identity against the callback the asset holds and removes only the first
            // match. Returns false when no queued asset holds the callback.
            if (asset.callback == callback) {
               queue.remove(asset);
               if (queue.size() == 0) {
                  this.queues.remove(key);
               }
               return true;
            }
         }
      }
      return false;
   }

   final void schedule(Task task) {
      // primaryHolder wins over secondaryHolder; what a holder does with the due time is up to the
      // holder.
      HandlerHolder holder = this.primaryHolder != null ? this.primaryHolder : this.secondaryHolder;
      if (holder != null) {
         holder.post(task);
         return;
      }
      final Task work = task;
      Handler handler = this.scheduler != null ? this.scheduler.messageHandler : null;
      if (handler != null) {
         // On the message handler, the due time becomes a delay from now, clamped to 0 when
         // already past.
         long delay = task.getDueTime() - SystemClock.elapsedRealtime();
         handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               work.run();
            }
         }, delay > 0L ? delay : 0L);
      } else {
         // With no holder and no handler, the task runs now on the calling thread, whatever its
         // due time.
         task.run();
      }
   }

   private void cancelTask(String key) {
      if (this.primaryHolder != null) {
         this.primaryHolder.cancel(key);
      }
      if (this.secondaryHolder != null) {
         this.secondaryHolder.cancel(key);
      }
   }

   /**
    * Stands for a queued request's callback on its timed retry: if the queue release already
    * served the request, the retry does nothing; otherwise the request leaves the queue and the
    * retry decides.
    */
   static final class QueuedLoadGuard implements Callback2 {
      final AdBreakController owner;
      final Callback2 callback;
      final String campaignId;
      final String placement;

      QueuedLoadGuard(AdBreakController owner, Callback2 callback, String campaignId, String placement) {
         this.owner = owner;
         this.callback = callback;
         this.campaignId = campaignId;
         this.placement = placement;
      }

      @Override
      public final void onLoaded(String key, Ad2 ad) {
         // The queued asset holds the raw callback, so dequeue succeeds only while the request
         // still waits. Once a release or discard has taken it out, this guard reports nothing.
         if (this.owner.dequeue(this.placement, this.callback)) {
            this.callback.onLoaded(key, ad);
         }
      }

      @Override
      public final void onError(Object source, int errorCode) {
         if (this.owner.dequeue(this.placement, this.callback)) {
            this.callback.onError(source, errorCode);
         }
      }
   }


   /**
    * Load callback that stores the loaded ad on the owner and reports the outcome through the status
    * field, not through a listener call.
    */
   static final class RequestStateCallback implements Callback2 {
      final AdBreakController owner;
      final InternalRequestInfo info;
      final RequestState listener;

      RequestStateCallback(AdBreakController owner, InternalRequestInfo info, RequestState listener) {
         this.owner = owner;
         this.info = info;
         this.listener = listener;
      }

      @Override
      public final void onLoaded(String key, Ad2 ad) {
         // The AdRequest is built with a null listener and is not kept.
         new AdRequest(this.owner, key, ad, null, this.info);
         this.owner.ad = ad;
         if(this.listener != null) {
            // Status 1 marks success; on error the error code itself is stored instead. A null state
            // is allowed.
            this.listener.status = 1;
         }

      }

      @Override
      public final void onError(Object source, int errorCode) {
         this.owner.ad = null;
         if(this.listener != null) {
            this.listener.status = errorCode;
         }

      }
   }

   /**
    * Wraps a LoadCallback. A successful load starts an AdRequest whose completion reaches the
    * callback through AsyncDoneListener, and errors pass the code straight through.
    */
   static final class AsyncLoadCallback implements Callback2 {
      final AdBreakController owner;
      final LoadCallback callback;
      final InternalRequestInfo info;

      AsyncLoadCallback(AdBreakController owner, LoadCallback callback, InternalRequestInfo info) {
         this.owner = owner;
         this.callback = callback;
         this.info = info;
      }

      @Override
      public final void onLoaded(String key, Ad2 ad) {
         // The AdRequest reports back through AsyncDoneListener, which marks the campaign loaded
         // once the request is done.
         new AdRequest(this.owner, key, ad, new AsyncDoneListener(this), this.info);
      }

      @Override
      public final void onError(Object source, int errorCode) {
         if(this.callback != null) {
            // Load errors (ERROR_NO_AD 3, ERROR_TIMEOUT 4) share onResult with the completion code
            // 2 that AsyncDoneListener sends.
            this.callback.onResult(errorCode);
         }

      }
   }

   /**
    * Listener for the AdRequest of an async load: onLoaded hands the ad to the LoadCallback, and
    * onDone finishes the request.
    */
   static final class AsyncDoneListener implements AdListener2 {
      final AsyncLoadCallback outer;

      AsyncDoneListener(AsyncLoadCallback outer) {
         this.outer = outer;
      }

      @Override
      public final void onLoaded(String key, Ad2 ad) {
         if(this.outer.callback != null) {
            this.outer.callback.onLoaded(ad);
         }

      }

      @Override
      public final void onDone(Ad2 ad) {
         // The campaign is marked loaded before the callback runs, and completion reaches the
         // callback as result 2.
         this.outer.owner.markLoaded(ad.campaignId);
         if(this.outer.callback != null) {
            this.outer.callback.onResult(2);
         }

      }
   }

   /**
    * Deferred loadAd retry that spends whatever remains of the original timeout. The ticket is always
    * null and async always false here.
    */
   static final class DelayedLoadTask implements Task {
      final AdBreakController owner;
      /**
       * The elapsedRealtime when the deadline was set; it is paired with timeout to work out how
       * much time is left.
       */
      final long startTime;
      final long timeout;
      final String key;
      final String placement;
      final int type;
      final Callback2 callback;
      final Ticket listener;
      final InternalRequestInfo info;
      final boolean async;
      /**
       * The elapsedRealtime at which the task is meant to run; loadAd builds it as startTime +
       * timeout.
       */
      final long dueTime;

      DelayedLoadTask(AdBreakController owner, long startTime, long timeout, String key, String placement, int type, Callback2 callback, InternalRequestInfo info, long dueTime) {
         this.owner = owner;
         this.startTime = startTime;
         this.timeout = timeout;
         this.key = key;
         this.placement = placement;
         this.type = type;
         this.callback = callback;
         this.listener = null;
         this.info = info;
         this.async = false;
         this.dueTime = dueTime;
      }

      @Override
      public final void run() {
         // Remaining = timeout - elapsed. For example, timeout 5000 started 3200 ms ago leaves 1800
         // ms. At or below zero it loads with no delay and the final flag set to true.
         long delay = SystemClock.elapsedRealtime() - this.startTime;
         delay = this.timeout - delay;
         if(delay <= 0L) {
            this.owner.loadAd(this.key, this.placement, this.type, this.callback, this.listener, 0L, this.info, this.async, true);
         } else {
            // Even with time left, async false makes loadAd answer at once, with a ready campaign
            // or ERROR_NO_AD, and schedule no further retry.
            this.owner.loadAd(this.key, this.placement, this.type, this.callback, this.listener, delay, this.info, this.async, false);
         }

      }

      @Override
      public final long getDueTime() {
         return this.dueTime;
      }

      @Override
      public final String getKey() {
         return this.key;
      }

      @Override
      public final boolean isDue(long now) {
         // Subtracting rather than comparing now >= dueTime keeps the result right even if the long
         // values wrap.
         return now - this.dueTime >= 0L;
      }
   }

   /**
    * Releases the queued assets for one campaign once due. Each live Callback2 asset is reloaded at
    * once, then every match is dropped from the queue.
    */
   static final class QueueReleaseTask implements Task {
      final AdBreakController owner;
      final String key;
      final long dueTime;
      final String campaignId;

      QueueReleaseTask(AdBreakController owner, String key, long dueTime, String campaignId) {
         this.owner = owner;
         this.key = key;
         this.dueTime = dueTime;
         this.campaignId = campaignId;
      }

      @Override
      public final void run() {
         AdBreakController controller = this.owner;
         String queueKey = this.key;
         String campaign = this.campaignId;
         if(controller.queues != null) {
            // The whole pass runs under the queues lock, including the loadAd calls.
            synchronized(controller.queues) {
               AdQueue queue = controller.queues.get(queueKey);
               if(queue == null) {
                  // A missing queue means dequeue or discard already emptied it, so nothing waits
                  // and the task ends.
                  return;
               }

               // collect first so the queue is not modified while iterating it
               List<AdAsset> matches = new ArrayList<>();
               for(AdAsset asset : queue.items) {
                  if(asset.campaignId.equals(campaign)) {
                     matches.add(asset);
                  }
               }

               for(AdAsset asset : matches) {
                  // Cancelled assets and assets without a Callback2 are removed without being
                  // reloaded.
                  if(asset.callback instanceof Callback2 && !asset.cancelled) {
                     Callback2 callback = (Callback2)asset.callback;
                     // The reload uses the campaign id as its request key and sets async and last
                     // to true, so it never queues again: it serves a ready campaign or fails with
                     // ERROR_TIMEOUT. Callbacks run on this thread inside the lock, which Java
                     // monitors allow to re-enter.
                     controller.loadAd(campaign, asset.placement, asset.type, new QueuedReloadCallback(controller, callback, asset), asset.ticket, 0L, asset.requestInfo, true, true);
                  }

                  // Every matching asset leaves the queue, whether reloaded or not, so its
                  // QueuedLoadGuard later finds nothing and stays silent.
                  queue.remove(asset);
               }

               // An emptied queue is dropped, so later lookups of this key return null.
               if(queue.size() == 0) {
                  controller.queues.remove(queueKey);
               }

               return;
            }
         }
      }

      @Override
      public final long getDueTime() {
         return this.dueTime;
      }

      @Override
      public final String getKey() {
         // Keyed by campaign id, not by the queue key.
         return this.campaignId;
      }

      @Override
      public final boolean isDue(long now) {
         boolean due;
         if(now - this.dueTime >= 0L) {
            due = true;
         } else {
            due = false;
         }

         return due;
      }
   }

   /**
    * Delayed delivery of a campaign to a placement. The campaign is read again from the store at run
    * time, so one removed meanwhile is skipped silently.
    */
   static final class DeliverTask implements Task {
      final AdBreakController owner;
      final Ad2 campaign;
      final String placement;
      final long dueTime;

      DeliverTask(AdBreakController owner, Ad2 campaign, String placement, long dueTime) {
         this.owner = owner;
         this.campaign = campaign;
         this.placement = placement;
         this.dueTime = dueTime;
      }

      @Override
      public final void run() {
         Ad2 current = this.owner.scheduler.campaignStore.findAd(this.campaign.campaignId);
         if(current == null) {
            return;
         }

         // If the current connection no longer suits the campaign's network type, the campaign is
         // discarded instead of delivered.
         if(!AdValidator.isValid(this.owner.connectionType(), current.getNetworkType())) {
            this.owner.discard(current.campaignId);
         } else {
            // deliver schedules a QueueReleaseTask instead of releasing here, so the release runs
            // as a separate task under the same campaign-id key.
            this.owner.deliver(current, this.placement);
         }

      }

      @Override
      public final long getDueTime() {
         return this.dueTime;
      }

      @Override
      public final String getKey() {
         // Keyed by campaign id, so markLoaded also cancels a delivery that is still waiting.
         return this.campaign.campaignId;
      }

      @Override
      public final boolean isDue(long now) {
         boolean due;
         if(now - this.dueTime >= 0L) {
            due = true;
         } else {
            due = false;
         }

         return due;
      }
   }

   /**
    * Wraps a queued asset's Callback2 for its reload. The AdRequest reuses the asset's request info.
    */
   static final class QueuedReloadCallback implements Callback2 {
      final AdBreakController owner;
      final Callback2 callback;
      final AdAsset pending;

      QueuedReloadCallback(AdBreakController owner, Callback2 callback, AdAsset pending) {
         this.owner = owner;
         this.callback = callback;
         this.pending = pending;
      }

      @Override
      public final void onLoaded(String key, Ad2 ad) {
         // The AdRequest reports to QueuedDoneListener, which passes the ad on and then signals
         // completion.
         new AdRequest(this.owner, key, ad, new QueuedDoneListener(this), this.pending.requestInfo);
      }

      @Override
      public final void onError(Object source, int errorCode) {
         if(this.callback != null) {
            // A load error of 2 is reported as 9, so it is not confused with the completion code 2
            // sent by QueuedDoneListener. Other codes pass through unchanged.
            if(errorCode == 2) {
               this.callback.onError(source, 9);
            } else {
               this.callback.onError(source, errorCode);
            }
         }

      }
   }

   /**
    * Listener for the AdRequest of a released queued request. onLoaded passes the ad to that
    * request's callback; onDone marks the campaign loaded and signals completion as code 2.
    */
   static final class QueuedDoneListener implements AdListener2 {
      final QueuedReloadCallback outer;

      QueuedDoneListener(QueuedReloadCallback outer) {
         this.outer = outer;
      }

      @Override
      public final void onLoaded(String key, Ad2 ad) {
         if(this.outer.callback != null) {
            this.outer.callback.onLoaded(key, ad);
         }

      }

      @Override
      public final void onDone(Ad2 ad) {
         // The campaign is marked loaded first. Completion then goes to the wrapped callback as
         // onError code 2, with the ad as the source.
         this.outer.owner.markLoaded(ad.campaignId);
         if(this.outer.callback != null) {
            this.outer.callback.onError(ad, 2);
         }

      }
   }

   /**
    * Retries a batch request within a fixed 60-second window measured from startTime, carrying the
    * attempt count through.
    */
   static final class BatchRetryTask implements Task {
      final AdBreakController owner;
      final long startTime;
      final InternalRequestInfo[] infos;
      final int attempt;
      final long dueTime;

      BatchRetryTask(AdBreakController owner, long startTime, InternalRequestInfo[] infos, int attempt, long dueTime) {
         this.owner = owner;
         this.startTime = startTime;
         this.infos = infos;
         this.attempt = attempt;
         this.dueTime = dueTime;
      }

      @Override
      public final void run() {
         // For example, started 45000 ms ago leaves 15000 ms. Past 60000 ms the delay is clamped to
         // zero instead of going negative.
         long delay = 60000L - (SystemClock.elapsedRealtime() - this.startTime);
         if(delay < 0L) {
            delay = 0L;
         }

         // A delay clamped to 0 ends the chain, because requestBatch schedules a retry only when
         // delay is above 0.
         this.owner.requestBatch(this.infos, delay, this.attempt);
      }

      @Override
      public final long getDueTime() {
         return this.dueTime;
      }

      @Override
      public final String getKey() {
         // The start time serves as the task key, so tasks created in the same millisecond share a
         // key.
         return this.startTime + "";
      }

      @Override
      public final boolean isDue(long now) {
         boolean due;
         if(now - this.dueTime >= 0L) {
            due = true;
         } else {
            due = false;
         }

         return due;
      }
   }

   /**
    * Preload callback that only logs. It changes no state, so preload results show only in the log.
    */
   static final class PreloadLogCallback implements Callback2 {
      final AdBreakController owner;

      PreloadLogCallback(AdBreakController owner) {
         this.owner = owner;
      }

      @Override
      public final void onLoaded(String key, Ad2 ad) {
         // The key is the placement, because requestBatch passes the placement as both key and
         // placement.
         Logger.log("Preload success - key [%s], ad id [%d], campaign id [%s], unit id [%d]", new Object[]{key, Integer.valueOf(ad.getAdId()), ad.campaignId, Integer.valueOf(ad.getUnitId())});
      }

      @Override
      public final void onError(Object source, int errorCode) {
         Logger.log("Preload failed - error [%d]", new Object[]{Integer.valueOf(errorCode)});
      }
   }
}
