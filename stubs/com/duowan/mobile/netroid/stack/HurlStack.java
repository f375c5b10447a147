// Stand-in for Netroid in this build: sends requests with HttpURLConnection.
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HurlStack implements HttpStack {

    private static final int TIMEOUT_MS = 20000;

    private final String userAgent;

    public HurlStack(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpURLConnection performRequest(Request<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("User-Agent", userAgent);
        // Only a non-null body makes this a POST, and the request's own headers and timeout go
        // unused, unlike Netroid's HurlStack.
        byte[] body = request.getBody();
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (request.getBodyContentType() != null) {
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }
}
