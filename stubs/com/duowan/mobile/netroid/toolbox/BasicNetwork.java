// Stand-in for Netroid in this build: runs a request on its HttpStack and hands a 2xx body to the request.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.stack.HttpStack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class BasicNetwork implements Network {

    private final HttpStack httpStack;
    private final String defaultCharset;

    public BasicNetwork(HttpStack httpStack, String defaultCharset) {
        this.httpStack = httpStack;
        this.defaultCharset = defaultCharset;
    }

    @Override
    public <T> T performRequest(Request<T> request) throws NetroidError {
        HttpURLConnection connection = null;
        try {
            connection = httpStack.performRequest(request);
            int status = connection.getResponseCode();
            // A non-2xx status fails at once with no retry, whereas Netroid's BasicNetwork retries
            // through the request's retry policy.
            if (status < 200 || status > 299) {
                throw new NetroidError("HTTP " + status + " for " + request.getUrl());
            }
            try (InputStream body = connection.getInputStream()) {
                return request.handleResponse(body, charsetOf(connection.getContentType()), connection.getContentLengthLong());
            }
        } catch (IOException e) {
            throw new NetroidError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    return p.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        return defaultCharset;
    }
}
