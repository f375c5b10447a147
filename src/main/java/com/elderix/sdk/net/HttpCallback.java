/*
 * Two-way outcome: either a parsed JSON response or an integer error code.
 */
package com.elderix.sdk.net;

import org.json.JSONObject;

/** Result of an HTTP call made for a network script. */
public interface HttpCallback {
    void onResponse(JSONObject response);

    void onError(int errorCode);
}
