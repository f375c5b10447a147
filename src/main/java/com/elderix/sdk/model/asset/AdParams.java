/*
 * Asset subclass for the AD_PARAM text file. It adds a data string that is read from and written
 * back to JSON alongside the base fields, and a null data is left out on write.
 */
package com.elderix.sdk.model.asset;

import org.json.JSONObject;

/** The AD_PARAM data handed to a VPAID creative, kept as a text file in the cache. */
public class AdParams extends Asset {

    public String data;

    public AdParams() {
        super(AllowType.TEXT_FILE);
    }

    @Override
    void read(JSONObject json) {
        super.read(json);
        data = json.optString("data", null);
    }

    @Override
    JSONObject write() throws org.json.JSONException {
        return super.write().putOpt("data", data);
    }
}
