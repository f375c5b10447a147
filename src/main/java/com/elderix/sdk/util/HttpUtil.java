/*
 * Thin HttpURLConnection helpers: get and postJson each open a connection and set a 10 s connect
 * and a 30 s read timeout. Each reads the response through readBody, disconnects in finally and
 * returns only the status code.
 */
package com.elderix.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Plain HttpURLConnection helpers for the SDK's requests. */
public final class HttpUtil {

    private HttpUtil() {
    }

    /**
     * Must run before the connection connects; a null map adds nothing, and a repeated key
     * replaces the earlier value.
     */
    public static void applyRequestHeaders(Map<String, String> headers, HttpURLConnection connection) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
        }
    }

    /** The absolute URL a 3xx response points to, or null when it names none. */
    public static String resolveRedirect(HttpURLConnection connection, String url) {
        String location = connection.getHeaderField("Location");
        if (location == null || location.length() == 0) {
            return null;
        }
        try {
            // A relative Location such as "/next" is resolved against the request URL, keeping its
            // scheme and host; a malformed result gives null.
            return new URL(new URL(url), location).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** GETs the URL and returns the status code; the body is read and dropped. */
    public static int get(String url) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // The body is read in full and dropped; only the code is returned.
            readBody(connection, code);
            return code;
        } finally {
            connection.disconnect();
        }
    }

    /** POSTs a JSON body and returns the status code. */
    public static int postJson(String url, String body) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // body must not be null. The stream is closed before getResponseCode, so the request
            // is complete when the response is read.
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            readBody(connection, code);
            return code;
        } finally {
            connection.disconnect();
        }
    }

    /** The response body as text (the error stream for failures), or "" when there is none. */
    public static String readBody(HttpURLConnection connection, int code) throws java.io.IOException {
        // Codes 400 and up read the error stream, which can be null when the server sent no body;
        // that case yields "" instead of an exception.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Always decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
