/*
 * Delivers a VAST request's outcome: on success both forms, on failure an error code with any
 * response.
 */
package com.elderix.sdk.vast;

import org.json.JSONObject;

/** Result of a VAST request: the parsed response and the raw VAST document. */
public interface VastCallback {
    void onResponse(JSONObject response, String rawVast);

    void onError(int errorCode, JSONObject response);
}
