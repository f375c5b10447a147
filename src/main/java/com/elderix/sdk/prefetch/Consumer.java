/*
 * Drains a fetch task's priority queue, starting at most fetchLimit candidates in each pass. Ad
 * candidates are deduplicated by key and registered with the repository. Their files that are not
 * yet cached are then downloaded strictly one after another, and each completion posts the next
 * step back to the handler. Unit candidates go to repository.requestUnit, while the
 * DecisionManager times the group's wait until the unit starts or stops. Every outcome reaches the
 * task's ScheduleCallback as consumed, abandoned or an ad result.
 */
package com.elderix.sdk.prefetch;

import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.AssetDownload;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.Downloader;
import com.elderix.sdk.ErrorReporter;
import com.elderix.sdk.PrefetchPolicy;
import com.elderix.sdk.cache.prefetch.ServingPolicy;
import com.elderix.sdk.adnetwork.AdNetworkListener;
import com.elderix.sdk.api.AdDataProvider;
import com.elderix.sdk.api.AppEnvironment;
import com.elderix.sdk.cache.EventDispatcher;
import com.elderix.sdk.config.UnitSettings;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.FetchCandidate;
import com.elderix.sdk.model.FetchTask;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.network.DownloadListener;
import com.elderix.sdk.service.ScheduleCallback;
import com.torrobex.sdk.InternalRequestInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Works fetch tasks: takes up to fetchLimit candidates of a task in order, downloads the missing
 * files of each ad one after another, and asks the network scripts to resolve unit candidates
 * (the request then waits, through the decision manager, for their answer).
 */
public final class Consumer {

    public int fetchLimit;
    public double ratio = 1d;
    public int limit = 10;
    /**
     * When null, passes and each download step run synchronously on whatever thread calls them;
     * when set, they are serialized on that handler's thread.
     */
    public Handler handler = null;
    public AppEnvironment sessionInfo = null;
    /**
     * Optional; when it is null, unit requests run with no decision wait or timeout.
     */
    public DecisionManager decisionManager = null;

    final boolean debug;
    final Context context;
    final Downloader downloader;
    final AdDataProvider repository;
    final EventDispatcher eventHub;
    final PrefetchPolicy policy;

    public Consumer(boolean debug, Context context, Downloader downloader, AdDataProvider repository, EventDispatcher eventHub,
                    ServingPolicy servingPolicy, PrefetchPolicy policy) {
        this.debug = debug;
        this.context = context;
        this.downloader = downloader;
        this.repository = repository;
        this.eventHub = eventHub;
        this.policy = policy;
        // Debug instances start with a cap of 10 candidates per pass and others with 3; the field
        // stays public and can be changed later.
        this.fetchLimit = debug ? 10 : 3;
    }

    public FetchTask createTask(InternalRequestInfo request, AdUnit adUnit, Set<String> busyFetches, HashSet<String> scheduled,
                                PriorityQueue<FetchCandidate> candidates, ScheduleCallback callback) {
        return new FetchTask(request, adUnit, busyFetches, scheduled, candidates, callback);
    }

    /** Runs the task on the handler thread (at once when there is no handler). */
    public void submit(final FetchTask task) {
        // Any throwable from a pass is reported to the event hub and does not escape to the
        // handler's Looper or to the caller.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    work(task);
                } catch (Throwable t) {
                    ErrorReporter.report(eventHub, t);
                }
            }
        };
        if (handler != null) {
            handler.post(run);
        } else {
            // Without a handler the pass runs inline, and the catch above still stops its
            // exceptions.
            run.run();
        }
    }

    final void work(FetchTask task) {
        // Counts only candidates that were started, so abandoned ones do not use up the cap: with
        // fetchLimit 3 and two duplicates at the head, up to five candidates get polled.
        int started = 0;
        FetchCandidate candidate;
        // poll removes each candidate, so whatever remains after the cap is reached stays queued
        // for a later pass.
        while (started < fetchLimit && (candidate = task.candidates.poll()) != null) {
            // A candidate carries either a unit or an ad; unit candidates skip the key checks
            // below.
            if (candidate.unit != null) {
                resolve(task, candidate);
                started++;
                continue;
            }
            Ad2 ad = candidate.ad;
            // A key already in busyFetches, or already in scheduled, abandons the duplicate.
            // Because of short-circuiting, scheduled takes the key only when it is not busy, and
            // it keeps the key even if addAd then refuses the ad.
            if (task.busyFetches.contains(ad.key) || !task.scheduled.add(ad.key)) {
                task.callback.onAbandoned(candidate, "already fetching");
                continue;
            }
            // A false from addAd abandons the candidate with the lock reason, and the candidate
            // does not count toward the cap.
            if (!repository.addAd(task.adUnit.groupName, ad)) {
                task.callback.onAbandoned(candidate, "locked by a network unit");
                continue;
            }
            fetch(task, candidate);
            started++;
        }
    }

    /**
     * Asks the repository to fill a network unit. Either listener answer ends the group's decision
     * wait, then reports the candidate as consumed on start or abandoned on stop.
     */
    private void resolve(final FetchTask task, final FetchCandidate candidate) {
        final UnitSettings unit = candidate.unit;
        // The group comes from the request, not from the ad unit; with a null group no decision
        // wait is begun or finished.
        final String group = task.request.getGroupName();
        JSONObject props = new JSONObject();
        // A JSON failure is reported, and the unit request still goes out with whatever properties
        // were already set.
        try {
            props.putOpt("placement_group", task.adUnit.placementGroupName);
            props.putOpt("placement", task.request.getPlacement());
            props.put("request_info", task.request.toJson());
        } catch (Exception e) {
            ErrorReporter.report(eventHub, e);
        }
        // begin runs before requestUnit, so that a listener answer arriving synchronously inside
        // requestUnit finds the wait there to finish.
        if (decisionManager != null) {
            decisionManager.begin(task.request);
        }
        repository.requestUnit(unit, new AdNetworkListener() {
            @Override
            public void onStart() {
                if (decisionManager != null && group != null) {
                    decisionManager.finish(group);
                }
                task.callback.onConsumed(candidate);
            }

            @Override
            public void onStop() {
                if (decisionManager != null && group != null) {
                    decisionManager.finish(group);
                }
                task.callback.onAbandoned(candidate, "no ad from unit " + unit.maxRequests);
            }

            @Override
            public UnitSettings getAction() {
                // Hands back the same settings object that was requested.
                return unit;
            }
        }, props, task.request);
    }

    /** Downloads the ad's missing files in turn; the ad is reported once all are in the cache. */
    private void fetch(FetchTask task, FetchCandidate candidate) {
        // Cache paths are cacheDir concatenated directly with fileName, with no separator added,
        // so the directory string must already end with one.
        String dir = ConfigManager.getInstance(context).cacheDir;
        List<Asset> missing = new ArrayList<Asset>();
        for (Asset asset : candidate.ad.getAssets().values()) {
            // Only assets that have a file, have a url and are not yet on disk are downloaded; an
            // asset with a file but no url is skipped.
            if (asset.hasFile() && asset.url != null && !new File(dir + asset.fileName).exists()) {
                missing.add(asset);
            }
        }
        // When every file is present, the candidate is consumed at once and the ad is reported as
        // reused from the cache.
        if (missing.isEmpty()) {
            task.callback.onConsumed(candidate);
            task.callback.onAdResult(candidate.ad, true, "cache");
            return;
        }
        // One iterator is carried through every callback, so the downloads run one at a time in
        // list order.
        next(task, candidate, missing.iterator(), dir);
    }

    private void next(final FetchTask task, final FetchCandidate candidate, final Iterator<Asset> files, final String dir) {
        // Reached only after the last file completes, so reused is false because at least one file
        // was downloaded.
        if (!files.hasNext()) {
            task.callback.onConsumed(candidate);
            task.callback.onAdResult(candidate.ad, false, "download");
            return;
        }
        Asset asset = files.next();
        AssetDownload download = new AssetDownload();
        download.source = asset.url;
        download.path = dir + asset.fileName;
        download.hash = asset.md5;
        // A size of 0 or less is sent as -1; for example a size of 0 becomes -1, so a zero total
        // is never passed on.
        download.totalSize = asset.size > 0 ? asset.size : -1L;
        download.profile = candidate.ad;
        download.adKey = candidate.ad.key;
        download.groupName = task.adUnit.groupName;
        download.listener = new DownloadListener() {
            @Override
            public boolean shouldStart(AssetDownload d) {
                return task.callback.onDownloadStart(candidate.ad, d);
            }

            @Override
            public void onFailed(AssetDownload d, int error, long timeSpent) {
                task.callback.onDownloadFailed(d, error, timeSpent);
                // One failed file abandons the whole candidate: the remaining files are not
                // attempted and onAdResult is not called.
                task.callback.onAbandoned(candidate, "download failed " + error);
            }

            @Override
            public void onCompleted(final AssetDownload d, long timeSpent) {
                task.callback.onDownloadComplete(d, timeSpent);
                // The next file starts from a fresh handler message instead of inside the
                // downloader's callback, on the handler thread when there is one.
                Runnable more = new Runnable() {
                    @Override
                    public void run() {
                        next(task, candidate, files, dir);
                    }
                };
                if (handler != null) {
                    handler.post(more);
                } else {
                    more.run();
                }
            }
        };
        // This step ends here; the chain continues only through the listener above.
        downloader.startDownload(download);
    }
}
