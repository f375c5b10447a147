/*
 * Asset for a VPAID page whose path falls back to the base url when the JSON has no "path" key;
 * write adds "path" only when it is non-null.
 */
package com.elderix.sdk.model.asset;

import org.json.JSONObject;

/** A VPAID creative: the page loaded by the player, as a remote path or a cached file. */
public class VpaidAsset extends Asset {

    public String path;

    public VpaidAsset() {
        super(AllowType.REMOTE_FILE);
    }

    @Override
    void read(JSONObject json) {
        super.read(json);
        path = json.optString("path", url);
    }

    @Override
    JSONObject write() throws org.json.JSONException {
        return super.write().putOpt("path", path);
    }
}
