/*
 * Video asset that adds frame size and play length to the base Asset fields, read from and written
 * to the keys "width", "height" and "duration". Missing or non-numeric keys give 0, and fromJson
 * casts whatever Asset.fromJson builds, so it throws ClassCastException for other asset kinds.
 */
package com.elderix.sdk.model.asset;

import org.json.JSONObject;

public class VideoAsset extends Asset {

    public int width;
    public int height;
    /** Length in ms. */
    public long duration;

    public VideoAsset() {
        super(AllowType.VIDEO);
    }

    @Override
    void read(JSONObject json) {
        super.read(json);
        width = json.optInt("width", 0);
        height = json.optInt("height", 0);
        duration = json.optLong("duration", 0L);
    }

    @Override
    JSONObject write() throws org.json.JSONException {
        return super.write().put("width", width).put("height", height).put("duration", duration);
    }

    public static VideoAsset fromJson(int adId, String name, JSONObject json) {
        return (VideoAsset) Asset.fromJson(adId, name, json);
    }
}
