/*
 * Image asset that adds pixel width and height to the base fields; absent sizes read as 0.
 */
package com.elderix.sdk.model.asset;

import org.json.JSONObject;

public class ImageAsset extends Asset {

    public int width;
    public int height;

    public ImageAsset() {
        super(AllowType.IMAGE);
    }

    @Override
    void read(JSONObject json) {
        super.read(json);
        width = json.optInt("width", 0);
        height = json.optInt("height", 0);
    }

    @Override
    JSONObject write() throws org.json.JSONException {
        return super.write().put("width", width).put("height", height);
    }

    public static ImageAsset fromJson(int adId, String name, JSONObject json) {
        // The cast throws ClassCastException when the JSON type is not IMAGE, since Asset.fromJson
        // then builds another subclass.
        return (ImageAsset) Asset.fromJson(adId, name, json);
    }
}
