/*
 * Text asset that adds the literal text to the base fields, read from and written to JSON under
 * "text". A missing text stays null and is left out on write.
 */
package com.elderix.sdk.model.asset;

import org.json.JSONObject;

/** A plain text asset: title, description or call to action. */
public class TextAsset extends Asset {

    public String text;

    public TextAsset() {
        super(AllowType.TEXT);
    }

    @Override
    void read(JSONObject json) {
        super.read(json);
        text = json.optString("text", null);
    }

    @Override
    JSONObject write() throws org.json.JSONException {
        return super.write().putOpt("text", text);
    }
}
