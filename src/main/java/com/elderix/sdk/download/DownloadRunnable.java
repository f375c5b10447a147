/*
 * Runs one download worker: it takes the next task from a shared DownloadManager and writes the
 * HTTP body into the task's file, resuming from the existing file length when possible. Before any
 * network access it checks cache-space limits and whether the file is already complete. It then
 * loops over connection attempts bounded by task.retries, following redirects manually and mapping
 * each kind of failure to a numeric result code. The worker shares the manager's headers,
 * networkType and usedSize with other workers. The task listener always gets onStarted and then
 * exactly one onFinished call once a task is taken.
 */
package com.elderix.sdk.download;

import com.elderix.sdk.tracking.ConnectionUtil;
import com.elderix.sdk.ConfigManager;
import com.elderix.sdk.util.HttpUtil;
import com.elderix.sdk.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Each instance handles at most one task per run and may hand the queue to a further instance on
 * the manager's executor before starting.
 */
final class DownloadRunnable implements Runnable {
    final DownloadManager manager;

    DownloadRunnable(DownloadManager manager) {
        this.manager = manager;
    }

    /**
     * Closes the stream, then the file, then disconnects, skipping nulls and swallowing any
     * Throwable. This keeps cleanup in the error paths from replacing the result code that was
     * already chosen.
     */
    private static void closeQuietly(InputStream is, RandomAccessFile os, HttpURLConnection uc) {
        if (is != null) {
            try {
                is.close();
            } catch (Throwable e) {
            }
        }
        if (os != null) {
            try {
                os.close();
            } catch (Throwable e) {
            }
        }
        if (uc != null) {
            try {
                uc.disconnect();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public final void run() {
        // With no queued task the worker ends without touching the listener.
        DownloadTask task = this.manager.nextTask();
        if (task != null) {
            boolean isFinishedWithError;
            // The extra worker is submitted before this task starts, so queued tasks can run in
            // parallel while this one downloads.
            if (this.manager.shouldSpawnWorker()) {
                this.manager.executor.execute(new DownloadRunnable(this.manager));
            }
            DownloadListener listener = task.listener;
            if (listener != null) {
                listener.onStarted(task);
            }
            byte[] buffer = new byte[8192];
            long expectedLength = -1;
            long totalBytesRead = 0;
            // This local copy keeps the length known at start and is used for the completion check
            // and the Range header. task.expectedLength may later be overwritten from the
            // response.
            if (task.expectedLength != -1) {
                expectedLength = task.expectedLength;
            }
            // -1 reports success, any other value is reported as a failure code
            int completeResultCode = -1;
            try {
                // A plain substring test: any path containing the cache directory string counts as
                // cached, and only such paths are subject to the two space checks below.
                boolean inCacheDirectory = task.path.contains(ConfigManager.getInstance(this.manager.context).cacheDir);
                // Either space check ends the task with code 3 before any file or network access.
                if (inCacheDirectory && ConfigManager.sizeOf(task.path) < this.manager.preservedSize) {
                    Logger.warn("no space for download creative (preserved size)");
                    completeResultCode = 3;
                } else if (inCacheDirectory && this.manager.usedSize + task.expectedLength > this.manager.usedSizeLimit) {
                    Logger.warn("no space for download creative (used size)");
                    completeResultCode = 3;
                } else if (DownloadManager.isDownloadComplete(task)) {
                    closeQuietly(null, null, null);
                } else {
                    File targetFile = new File(task.path);
                    // The file is resumed only when it is shorter than the expected length. With
                    // an expected length of -1 this test never holds, so the file is always
                    // truncated and restarted.
                    if (targetFile.exists() && targetFile.length() < task.expectedLength) {
                        task.downloaded = targetFile.length();
                    } else {
                        targetFile.delete();
                        targetFile.createNewFile();
                        task.downloaded = 0;
                    }
                    // task.downloaded is either below the expected length or 0 here, so equality
                    // holds only when the expected length is 0. isFinishedWithError true then
                    // means no transfer is needed and success is reported, unless a checksum
                    // mismatches.
                    if (task.downloaded == expectedLength) {
                        isFinishedWithError = false;
                        if (task.checksum != null && !task.checksum.equals(ConfigManager.fileChecksum(task.path))) {
                            targetFile.delete();
                            targetFile.createNewFile();
                            task.downloaded = 0;
                        } else {
                            isFinishedWithError = true;
                        }
                    } else {
                        isFinishedWithError = false;
                    }
                    if (isFinishedWithError) {
                        closeQuietly(null, null, null);
                    } else {
                        // The network type at start is kept on the manager so the catch blocks can
                        // tell a network switch from an ordinary I/O error.
                        this.manager.networkType = ConnectionUtil.getNetworkType(this.manager.context);
                        URL url = new URL(task.url);
                        boolean checksumFailed = false;
                        InputStream is = null;
                        RandomAccessFile output = null;
                        HttpURLConnection connection = null;
                        // Every URL reached so far is recorded. A redirect back to any of them
                        // ends the task with code 2 instead of looping.
                        Set<String> visitedUrls = new HashSet<String>();
                        visitedUrls.add(url.toString());
                        // Each attempt costs one retry. Non-200/206 responses and same-network
                        // Throwables fall through to the next attempt, and running out gives code
                        // 4.
                        while (task.retries > 0) {
                            try {
                                Logger.warn("%s", task.url);
                                task.retries--;
                                connection = (HttpURLConnection) url.openConnection();
                                // Connecting fails after 5 s, while a single read may block for up
                                // to 10 minutes.
                                connection.setConnectTimeout(5000);
                                connection.setReadTimeout(600000);
                                connection.setRequestMethod("GET");
                                // Headers are built once and then reused by every worker sharing
                                // this manager.
                                if (this.manager.headers == null) {
                                    this.manager.headers = this.manager.headerFactory.createHeaders();
                                }
                                HttpUtil.applyRequestHeaders(this.manager.headers, connection);
                                // Automatic redirects are off so that each hop passes through the
                                // visitedUrls check below.
                                connection.setInstanceFollowRedirects(false);
                                if (expectedLength != -1) {
                                    // Requests only the missing tail. For example, expectedLength
                                    // 1000 with 400 bytes on disk sends "bytes=400-999".
                                    connection.setRequestProperty("Range", String.format("bytes=%d-%d", new Object[]{Long.valueOf(task.downloaded), Long.valueOf(expectedLength - 1)}));
                                }
                                connection.connect();
                                int code = connection.getResponseCode();
                                // The retries++ below cancels the decrement at the top of the
                                // loop, so a redirect chain is bounded only by visitedUrls.
                                if (code / 100 == 3) {
                                    String redirect = HttpUtil.resolveRedirect(connection, url.toString());
                                    if (redirect == null || !visitedUrls.add(redirect)) {
                                        completeResultCode = 2;
                                        closeQuietly(is, output, connection);
                                        return;
                                    }
                                    url = new URL(redirect);
                                    closeQuietly(is, output, connection);
                                    // a redirect does not use up a retry
                                    task.retries++;
                                } else if (code == 200 || code == 206) {
                                    int responseLength = connection.getContentLength();
                                    // For a 206 the content length covers only the requested
                                    // range. For example, 400 bytes already on disk plus a
                                    // 600-byte response gives a full length of 1000.
                                    long fullLength = code == 206 ? task.downloaded + responseLength : (long) responseLength;
                                    if (responseLength != -1 && task.expectedLength != fullLength) {
                                        task.expectedLength = fullLength;
                                    }
                                    // "rwd" makes each write update file content on storage
                                    // synchronously, and the seek continues after the bytes
                                    // already on disk.
                                    output = new RandomAccessFile(targetFile, "rwd");
                                    output.seek(task.downloaded);
                                    is = connection.getInputStream();
                                    while (true) {
                                        int r = is.read(buffer);
                                        if (r == -1) {
                                            break;
                                        }
                                        output.write(buffer, 0, r);
                                        task.downloaded += (long) r;
                                        totalBytesRead += (long) r;
                                        // Cancellation is checked after each chunk is written, so
                                        // up to one buffer of 8192 bytes lands after the cancel
                                        // request.
                                        if (task.cancelled) {
                                            Logger.log("Download task cancel [%s]", new Object[]{task.describe()});
                                            break;
                                        }
                                    }
                                    // With a checksum only the checksum decides. Without one, a
                                    // cancelled task or a byte count differing from the known full
                                    // length counts as a failure.
                                    if (task.checksum != null) {
                                        if (!task.checksum.equals(ConfigManager.fileChecksum(task.path))) {
                                            checksumFailed = true;
                                        }
                                    } else if (task.cancelled || (responseLength != -1 && fullLength != task.downloaded)) {
                                        checksumFailed = true;
                                    }
                                    // Code 6 covers both a checksum mismatch and an incomplete or
                                    // cancelled transfer, and in either case the partial file is
                                    // deleted.
                                    completeResultCode = checksumFailed ? 6 : -1;
                                    closeQuietly(is, output, connection);
                                    if (checksumFailed) {
                                        targetFile.delete();
                                    } else {
                                        // Only successful cached downloads add to usedSize, the
                                        // total compared against usedSizeLimit by later tasks.
                                        if (task.path.contains(ConfigManager.getInstance(this.manager.context).cacheDir)) {
                                            this.manager.usedSize += task.expectedLength;
                                        }
                                        Logger.log("Download task success [%s]", new Object[]{task.describe()});
                                    }
                                    // Returning here still runs the outer finally, which reports
                                    // the result to the listener.
                                    return;
                                } else {
                                    // Any other status closes this attempt and retries the same
                                    // URL.
                                    closeQuietly(is, output, connection);
                                }
                            } catch (FileNotFoundException e) {
                                // This catch and the MalformedURLException one must stay before
                                // the IOException catch, since both are IOException subclasses. A
                                // file that cannot be opened for writing ends up here with code 1.
                                Logger.log(e);
                                completeResultCode = 1;
                                closeQuietly(is, output, connection);
                                return;
                            } catch (MalformedURLException e) {
                                Logger.log(e);
                                // A redirect target that is not a valid URL ends with code 2. An
                                // invalid task.url is thrown before this loop and reaches the
                                // outer catch instead.
                                completeResultCode = 2;
                                closeQuietly(is, output, connection);
                                return;
                            } catch (IOException e) {
                                Logger.log(e);
                                int currentNetworkType = ConnectionUtil.getNetworkType(this.manager.context);
                                Logger.log("Download Failed - network type: %s", new Object[]{ConnectionUtil.getNetworkName(currentNetworkType)});
                                // Code 7 means an I/O error on the same network. Code 8 means the
                                // network changed, and the manager's network state is reset and
                                // its recorded type updated for later tasks.
                                if (this.manager.networkType == currentNetworkType) {
                                    completeResultCode = 7;
                                } else {
                                    Logger.log("Download Failed [network change: %s --> %s]", new Object[]{ConnectionUtil.getNetworkName(this.manager.networkType), ConnectionUtil.getNetworkName(currentNetworkType)});
                                    this.manager.resetNetworkState();
                                    this.manager.networkType = currentNetworkType;
                                    completeResultCode = 8;
                                }
                                closeQuietly(is, output, connection);
                                return;
                            } catch (Throwable e) {
                                Logger.log(e);
                                closeQuietly(is, output, connection);
                                // For any other error, a file that is already complete and
                                // checksummed is still reported as success.
                                if (task.checksum != null && DownloadManager.isDownloadComplete(task)) {
                                    Logger.warn("[%s] error but has download ok", task.describe());
                                    completeResultCode = -1;
                                    return;
                                }
                                // The partial file is removed after any other error, so a retry on
                                // the same network downloads it again.
                                targetFile.delete();
                                Logger.log("Download", "Failed download - task file path: %s", new Object[]{targetFile.getPath()});
                                int currentNetworkType = ConnectionUtil.getNetworkType(this.manager.context);
                                Logger.log("Download Failed - network type: %s", new Object[]{ConnectionUtil.getNetworkName(currentNetworkType)});
                                // on the same network the download is retried
                                if (this.manager.networkType != currentNetworkType) {
                                    // Only a network change stops the retries here, with code 8.
                                    Logger.log("Download Failed [network change: %s --> %s]", new Object[]{ConnectionUtil.getNetworkName(this.manager.networkType), ConnectionUtil.getNetworkName(currentNetworkType)});
                                    this.manager.resetNetworkState();
                                    completeResultCode = 8;
                                    this.manager.networkType = currentNetworkType;
                                    return;
                                }
                            }
                        }
                        // Reached only when every retry was used without a successful transfer.
                        completeResultCode = 4;
                    }
                }
            } catch (Throwable e) {
                // Covers failures outside the retry loop, such as an invalid task.url or an error
                // creating the target file.
                completeResultCode = 4;
                Logger.log(e);
            } finally {
                // The listener gets exactly one onFinished call. The byte count covers only bytes
                // read during this run, not bytes resumed from disk.
                if (listener != null) {
                    if (completeResultCode == -1) {
                        listener.onFinished(task, totalBytesRead);
                    } else {
                        listener.onFinished(task, completeResultCode, totalBytesRead);
                    }
                }
            }
        }
    }
}
