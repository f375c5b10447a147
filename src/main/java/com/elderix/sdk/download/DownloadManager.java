/*
 * Keeps downloads in a first-in, first-out queue and hands them to DownloadRunnable workers
 * submitted to the shared executor. Each queued task gets one worker while the manager is not
 * paused. enqueue, nextTask, shouldSpawnWorker, pause and resume all hold the same monitor, so the
 * queue and the count of workers not yet started always change together. The constructor measures
 * the cache by adding up the file lengths in the configured cache directory. resetNetworkState
 * only drops the cached headers.
 */
package com.elderix.sdk.download;

import android.content.Context;

import com.elderix.sdk.ConfigManager;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Queue of download tasks worked by DownloadRunnable workers on the executor, one task per worker
 * run, within the creative cache's size limits.
 */
public final class DownloadManager {

    /** Builds the request headers every download sends. */
    public interface HeaderFactory {
        Map<String, String> createHeaders();
    }

    public final Context context;
    public final ExecutorService executor;
    /** Free space to leave on the device (bytes). */
    public long preservedSize;
    /** Bytes the cache holds now, and the most it may hold. */
    public long usedSize;
    public long usedSizeLimit;
    public int networkType;
    public Map<String, String> headers = null;
    public HeaderFactory headerFactory;

    /**
     * Used as a first-in, first-out queue: add appends at the tail and poll takes from the head.
     */
    private final LinkedList<DownloadTask> queue = new LinkedList<DownloadTask>();
    /** Workers submitted that have not taken their task yet. */
    private int waitingWorkers = 0;
    private boolean paused = false;

    public DownloadManager(Context context, ExecutorService executor, long usedSizeLimit, long preservedSize, HeaderFactory headerFactory) {
        this.context = context;
        this.executor = executor;
        this.usedSizeLimit = usedSizeLimit;
        this.preservedSize = preservedSize;
        this.headerFactory = headerFactory;
        // Only the directory's top-level entries are summed, because folderSize does not descend
        // into subdirectories.
        this.usedSize = folderSize(new File(ConfigManager.getInstance(context).cacheDir));
    }

    private static long folderSize(File dir) {
        long total = 0L;
        // listFiles returns null for a missing or unreadable directory, which leaves the total at
        // 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                total += f.length();
            }
        }
        return total;
    }

    /** A file already holding the expected bytes (and matching the checksum, if any). */
    public static boolean isDownloadComplete(DownloadTask task) {
        File f = new File(task.path);
        // An expectedLength of -1 (unknown) never counts as complete, even when a file exists at
        // the path.
        if (!f.exists() || task.expectedLength < 0 || f.length() != task.expectedLength) {
            return false;
        }
        // The checksum is computed only after the length matches, so a file of the wrong size is
        // never hashed.
        return task.checksum == null || task.checksum.equals(ConfigManager.fileChecksum(task.path));
    }

    public synchronized void enqueue(DownloadTask task) {
        queue.add(task);
        if (!paused) {
            // The worker is counted before it is submitted, so shouldSpawnWorker does not add a
            // second worker for the same task. While paused the task only waits in the queue, and
            // resume later covers it.
            waitingWorkers++;
            executor.execute(new DownloadRunnable(this));
        }
    }

    /** The task for a starting worker; null (paused or nothing left) ends it. */
    synchronized DownloadTask nextTask() {
        // The clamp keeps the count at 0 or above if more workers start than were counted.
        waitingWorkers = Math.max(0, waitingWorkers - 1);
        // A paused manager leaves the task queued and returns null, which ends that worker.
        return paused ? null : queue.poll();
    }

    /** True when more tasks wait than workers are on their way (one more is then counted). */
    synchronized boolean shouldSpawnWorker() {
        // Example: with 3 tasks queued and 1 worker waiting, this returns true and the waiting
        // count becomes 2.
        if (!paused && queue.size() > waitingWorkers) {
            waitingWorkers++;
            return true;
        }
        return false;
    }

    /** The network changed: headers are rebuilt for the next request. */
    public synchronized void resetNetworkState() {
        headers = null;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        // Submits one worker per queued task not yet covered. With 4 queued and 1 waiting, three
        // workers are submitted.
        while (queue.size() > waitingWorkers) {
            waitingWorkers++;
            executor.execute(new DownloadRunnable(this));
        }
    }

    /** Drops queued tasks, telling each one's listener it was cancelled. */
    public void clear() {
        LinkedList<DownloadTask> dropped;
        // The copy and the clear happen under the lock, but the listeners below run after it is
        // released, so a listener that calls back into this manager is not inside the monitor.
        synchronized (this) {
            dropped = new LinkedList<DownloadTask>(queue);
            queue.clear();
        }
        for (DownloadTask t : dropped) {
            // The flag is set before the callback, so the listener already sees it. Tasks that
            // workers have already taken are not in the queue and are left alone.
            t.cancelled = true;
            if (t.listener != null) {
                t.listener.onFinished(t, 5, 0L);
            }
        }
    }
}
