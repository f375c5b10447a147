/*
 * Receives the single load outcome of a custom event, either an ad definition or an error.
 */
package com.elderix.sdk.customevent;

import com.torrobex.sdk.CustomEventError;

import org.json.JSONObject;

public interface AdResultListener {
    void onLoaded(JSONObject adDef);
    void onFailure(CustomEventError error);
}
