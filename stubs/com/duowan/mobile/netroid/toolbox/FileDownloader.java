// Stand-in for Netroid in this build: downloads files through a RequestQueue, a few at a time.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * At most parallelTaskCount downloads run at once; the others wait in order. A file is written
 * beside its target as ".tmp" and renamed when complete.
 */
public class FileDownloader {

    private final RequestQueue queue;
    private final int parallelTaskCount;
    private final List<DownloadController> tasks = new ArrayList<>();

    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
        this.queue = queue;
        this.parallelTaskCount = parallelTaskCount;
    }

    public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
        DownloadController controller = new DownloadController(storeFilePath, url, listener);
        synchronized (this) {
            tasks.add(controller);
        }
        schedule();
        return controller;
    }

    private void schedule() {
        synchronized (this) {
            int running = 0;
            for (DownloadController task : tasks) {
                if (task.started) running++;
            }
            for (DownloadController task : tasks) {
                if (running >= parallelTaskCount) break;
                if (!task.started) {
                    task.started = true;
                    running++;
                    queue.add(task.request);
                }
            }
        }
    }

    private void finished(DownloadController controller) {
        synchronized (this) {
            tasks.remove(controller);
        }
        schedule();
    }

    /**
     * This controller cannot pause, resume or discard its download, unlike Netroid's
     * DownloadController, which offers all three.
     */
    public final class DownloadController {
        private final FileRequest request;
        private boolean started;

        DownloadController(String storeFilePath, String url, final Listener<Void> listener) {
            request = new FileRequest(storeFilePath, url, new Listener<Void>() {
                @Override
                public void onSuccess(Void response) {
                    finished(DownloadController.this);
                    if (listener != null) listener.onSuccess(response);
                }

                @Override
                public void onError(NetroidError error) {
                    finished(DownloadController.this);
                    if (listener != null) listener.onError(error);
                }

                @Override
                public void onProgressChange(long fileSize, long downloadedSize) {
                    if (listener != null) listener.onProgressChange(fileSize, downloadedSize);
                }
            });
        }
    }

    private static final class FileRequest extends Request<Void> {
        private final File target;

        FileRequest(String storeFilePath, String url, Listener<Void> listener) {
            super(url, listener);
            this.target = new File(storeFilePath);
        }

        @Override
        public Void handleResponse(InputStream body, String charset, long contentLength) throws IOException {
            File temp = new File(target.getPath() + ".tmp");
            long done = 0;
            // The temporary file is rewritten from its start on every run in this stub, unlike
            // Netroid, which keeps an existing .tmp file and asks the server for only the
            // remaining bytes.
            try (OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = body.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    postProgress(contentLength, done);
                }
            }
            if (!temp.renameTo(target)) {
                temp.delete();
                throw new IOException("cannot store " + target);
            }
            return null;
        }
    }
}
