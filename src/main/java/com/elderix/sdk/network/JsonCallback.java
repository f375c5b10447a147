/*
 * Callback pair for config fetches, with one method for success and one for failure.
 */
package com.elderix.sdk.network;

import org.json.JSONObject;

/** Result of a config fetch: the JSON body, or an error (HTTP status, or -1). */
public interface JsonCallback {
    void onSuccess(JSONObject result);

    void onFailure(int error);
}
