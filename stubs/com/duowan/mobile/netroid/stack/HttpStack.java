// Stand-in for Netroid in this build.
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.Request;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface HttpStack {
    /** Sends the request and returns the connection holding the response. */
    HttpURLConnection performRequest(Request<?> request) throws IOException;
}
