/*
 * Performs HTTP requests off the caller's thread with HttpURLConnection and hands the result to
 * one of three callback styles. Every request goes through open, which sets the timeouts, the etag
 * and the server key from the stored settings. It then goes through call, which sends an optional
 * JSON POST body and reads the status and body. The JsonCallback and HttpCallback methods differ
 * only in which callback they invoke. download streams a 200 response into a temporary file
 * instead of parsing it.
 */
package com.elderix.sdk;

import com.elderix.sdk.layout.AdDataStore;
import com.elderix.sdk.net.DownloadCallback;
import com.elderix.sdk.net.HttpCallback;
import com.elderix.sdk.network.JsonCallback;
import com.elderix.sdk.util.HttpUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The SDK's HTTP client for config, script and network-tag requests. Each call runs on the
 * thread pool and answers on that thread: the JSON body on HTTP 200, else the status code (-1
 * when the request failed). A non-empty etag is sent as If-None-Match.
 */
public class TimeProvider {

    final ThreadPoolExecutor executor;
    final AdDataStore store;

    public TimeProvider(ThreadPoolExecutor executor, AdDataStore store) {
        this.executor = executor;
        this.store = store;
    }

    private HttpURLConnection open(String url, String etag) throws java.io.IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The connect timeout is 10 s and the read timeout 30 s; either one expiring throws, which
        // is reported as -1.
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        if (etag != null && etag.length() > 0) {
            c.setRequestProperty("If-None-Match", etag);
        }
        // The server key is read from the settings on each request, so a key that arrives later is
        // used by later calls.
        AdSettings settings = store != null ? store.getSettings() : null;
        if (settings != null && settings.serverKey != null) {
            c.setRequestProperty("X-Server-Key", settings.serverKey);
        }
        return c;
    }

    /** Runs the request; returns {status, body}. */
    private Object[] call(String url, String etag, JSONObject body) {
        HttpURLConnection c = null;
        try {
            c = open(url, etag);
            // A body switches the request to POST; without one it is a plain GET.
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = c.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode performs the exchange, so a network error surfaces here and ends in
            // the catch.
            int code = c.getResponseCode();
            return new Object[] { code, HttpUtil.readBody(c, code) };
        } catch (Exception e) {
            Logger.logWarning("request failed " + url + ": " + e);
            // Status -1 marks a request that never got a response, distinct from any HTTP status.
            return new Object[] { -1, null };
        } finally {
            if (c != null) {
                // Disconnect runs on every path, after the body has been read into the result.
                c.disconnect();
            }
        }
    }

    private static JSONObject parse(Object[] r) {
        // Only 200 counts. A 304 for a matching etag, like any other status, gives null here and
        // is reported by its code.
        if ((Integer) r[0] != 200) {
            return null;
        }
        try {
            // A 200 whose body is not a JSON object also gives null.
            return new JSONObject((String) r[1]);
        } catch (Exception e) {
            return null;
        }
    }

    public void fetch(final String url, final String etag, final JsonCallback callback) {
        request(url, etag, null, callback);
    }

    public void post(final String url, final JSONObject body, final JsonCallback callback) {
        request(url, null, body, callback);
    }

    private void request(final String url, final String etag, final JSONObject body, final JsonCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object[] r = call(url, etag, body);
                JSONObject json = parse(r);
                if (json != null) {
                    callback.onSuccess(json);
                } else {
                    int code = (Integer) r[0];
                    // Example: a 200 whose body fails to parse is reported as -1, not 200, so
                    // onFailure never sees 200; a 304 is passed on as 304.
                    callback.onFailure(code == 200 ? -1 : code);
                }
            }
        });
    }

    public void get(final String url, final String etag, final HttpCallback callback) {
        httpRequest(url, etag, null, callback);
    }

    public void post(final String url, final JSONObject body, final HttpCallback callback) {
        httpRequest(url, null, body, callback);
    }

    private void httpRequest(final String url, final String etag, final JSONObject body, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object[] r = call(url, etag, body != null ? body : null);
                JSONObject json = parse(r);
                if (json != null) {
                    callback.onResponse(json);
                } else {
                    int code = (Integer) r[0];
                    callback.onError(code == 200 ? -1 : code);
                }
            }
        });
    }

    /** Downloads the URL into a temporary file; the callback gets the file (null on failure). */
    public void download(final String url, final String etag, final DownloadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection c = null;
                File file = null;
                int code = -1;
                try {
                    c = open(url, etag);
                    code = c.getResponseCode();
                    if (code == 200) {
                        // The temp file goes in the default temporary directory, not the SDK's
                        // cache, and it is not deleted here on success.
                        file = File.createTempFile("i2w", ".download");
                        InputStream in = c.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        out.close();
                        in.close();
                    }
                } catch (Exception e) {
                    Logger.logWarning("download failed " + url + ": " + e);
                    // A partial file from a failed copy is deleted, and the callback gets null.
                    if (file != null) {
                        file.delete();
                    }
                    file = null;
                } finally {
                    if (c != null) {
                        c.disconnect();
                    }
                }
                // Reached on every path. A non-200 status gives a null file with that code. An
                // exception before the response gives -1, and one after it keeps the received
                // code.
                callback.onComplete(file, code);
            }
        });
    }
}
