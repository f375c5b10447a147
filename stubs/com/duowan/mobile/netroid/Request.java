// Stand-in for Netroid in this build: one HTTP request and how its response body is read.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public abstract class Request<T> {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final Listener<T> listener;
    private volatile boolean canceled;

    protected Request(String url, Listener<T> listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    /** A body makes the request a POST; null (the default) a GET. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return null;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Reads the body of a 2xx response, on a queue thread. */
    public abstract T handleResponse(InputStream body, String charset, long contentLength) throws IOException, NetroidError;

    protected void postProgress(final long fileSize, final long downloadedSize) {
        if (listener != null && !canceled) {
            mainHandler.post(() -> listener.onProgressChange(fileSize, downloadedSize));
        }
    }

    void deliverSuccess(final T response) {
        mainHandler.post(() -> {
            if (listener != null && !canceled) listener.onSuccess(response);
        });
    }

    void deliverError(final NetroidError error) {
        mainHandler.post(() -> {
            if (listener != null && !canceled) listener.onError(error);
        });
    }
}
