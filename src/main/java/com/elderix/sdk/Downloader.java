/*
 * Adapts the SDK's AssetDownload records to DownloadManager tasks. startDownload asks the record's
 * listener whether to start, fills in the assets URL and the tracking path, copies the record's
 * fields into a DownloadTask and enqueues it. The task's callbacks copy the results back into the
 * record, then report completion or failure with the elapsed time. The set of ad keys with a fetch
 * in flight is added to by startDownload and removed by the callbacks, always under this object's
 * lock.
 */
package com.elderix.sdk;

import android.content.Context;
import android.os.SystemClock;

import com.elderix.sdk.download.DownloadListener;
import com.elderix.sdk.download.DownloadManager;
import com.elderix.sdk.download.DownloadTask;
import com.elderix.sdk.layout.AdDataStore;
import com.elderix.sdk.network.DownloadType;
import com.elderix.sdk.service.NetworkSender;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Runs asset downloads through the download manager and reports each one to its listener. Every
 * request carries the serving config's server key and device id as headers.
 */
public class Downloader extends NetworkSender {

    final AdDataStore store;
    final DownloadManager manager;
    private final Set<String> activeFetches = new HashSet<String>();

    public Downloader(Context context, long maxCacheSize, long sizeToKeep, AdDataStore store, ExecutorService executor) {
        this.store = store;
        // The factory reads serverKey and deviceId each time createHeaders is called, not when it
        // is built, so values set later are picked up; a null value is left out.
        this.manager = new DownloadManager(context, executor, maxCacheSize, sizeToKeep, new DownloadManager.HeaderFactory() {
            @Override
            public Map<String, String> createHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                if (serverKey != null) {
                    headers.put("X-Server-Key", serverKey);
                }
                if (deviceId != null) {
                    headers.put("X-Device-Id", deviceId);
                }
                return headers;
            }
        });
    }

    public void start() {
        manager.resume();
    }

    public void pause() {
        manager.pause();
    }

    /** Cancels what is queued; running downloads finish. */
    @Override
    public void reset() {
        manager.clear();
    }

    public void shutdown() {
        // Unlike reset, this also pauses the manager; start resumes it.
        manager.pause();
        manager.clear();
    }

    /** Keys of the ads whose files are being fetched now. */
    public synchronized Set<String> getActiveFetches() {
        // Returns a copy, so callers can iterate it while downloads add and remove keys.
        return new HashSet<String>(activeFetches);
    }

    /** Starts the download unless its listener declines. The assets zip comes from assetsUrl. */
    @Override
    public void startDownload(final AssetDownload download) {
        // A declined download is not tracked and gets no callback.
        if (download.listener != null && !download.listener.shouldStart(download)) {
            return;
        }
        // Only an assets download with no URL gets the settings' assetsUrl; a creative with a null
        // source is passed on as is.
        if (download.source == null && download.type == DownloadType.ASSETS && store != null && store.getSettings() != null) {
            download.source = store.getSettings().assetsUrl;
        }
        try {
            download.urlPath = new URL(download.source).getPath();
        } catch (Exception e) {
            download.urlPath = download.source;
        }
        // elapsedRealtime is monotonic, so the durations reported to the listener are not thrown
        // off by wall-clock changes.
        final long started = SystemClock.elapsedRealtime();
        if (download.adKey != null) {
            synchronized (this) {
                // Records without an ad key are not tracked.
                activeFetches.add(download.adKey);
            }
        }
        DownloadTask task = new DownloadTask();
        task.url = download.source;
        task.path = download.path;
        task.checksum = download.hash;
        task.expectedLength = download.totalSize;
        task.retries = download.retriesLeft;
        task.listener = new DownloadListener() {
            @Override
            public void onStarted(DownloadTask t) {
                // Cancellation is checked only when the task starts; setting canceled after that
                // has no effect here.
                if (download.canceled) {
                    t.cancelled = true;
                }
            }

            @Override
            public void onFinished(DownloadTask t, long bytes) {
                // Results are copied into the record before the listener runs, so the listener
                // sees the final size and the remaining retries.
                done(download, t, bytes);
                if (download.listener != null) {
                    download.listener.onCompleted(download, SystemClock.elapsedRealtime() - started);
                }
            }

            @Override
            public void onFinished(DownloadTask t, int code, long bytes) {
                done(download, t, bytes);
                if (download.listener != null) {
                    // A cancelled task is reported with code 5, whatever its own code was.
                    download.listener.onFailed(download, t.cancelled ? 5 : code, SystemClock.elapsedRealtime() - started);
                }
            }
        };
        manager.enqueue(task);
    }

    private void done(AssetDownload download, DownloadTask task, long bytes) {
        download.downloadedSize = bytes;
        download.retriesLeft = task.retries;
        // A negative expected length means unknown and keeps the record's earlier total.
        if (task.expectedLength >= 0) {
            download.totalSize = task.expectedLength;
        }
        if (download.adKey != null) {
            synchronized (this) {
                activeFetches.remove(download.adKey);
            }
        }
    }
}
