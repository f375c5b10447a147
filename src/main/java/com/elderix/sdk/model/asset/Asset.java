/*
 * Models one ad asset and its JSON round trip. fromJson picks a subclass from the type field, and
 * the asset's name can force VPAID or AD_PARAM handling. read then fills the base and subclass
 * fields, and a cache file name is derived when none was given. write and toJson go the other way,
 * with each subclass adding its own fields. Download state is checked against the static cacheDir.
 */
package com.elderix.sdk.model.asset;

import org.json.JSONObject;

/**
 * One asset of an ad profile, under its lower-case name in "assets": {type:
 * IMAGE|VIDEO|REMOTE_FILE|TEXT_FILE|TEXT, url, size, md5, updated_time, ...}. A file asset is
 * downloaded from url into the creative cache as "adId_name.ext" (one underscore, which is how the
 * cache clean-up recognises creative files).
 */
public class Asset {

    /** The asset kinds; downloads are allowed per kind (AdSessionStorage.getAllowTypes). */
    public enum AllowType {
        IMAGE,
        VIDEO,
        REMOTE_FILE,
        TEXT_FILE,
        TEXT
    }

    public AllowType type;
    public AdParamType paramType;
    public String url;
    public String fileName;
    public long size;
    public String md5;
    public long updatedTime;

    protected Asset(AllowType type) {
        this.type = type;
    }

    /** True when the asset has a file to keep in the cache. */
    public boolean hasFile() {
        return fileName != null && fileName.length() > 0;
    }

    /** True when the file is in the creative cache (or the asset needs none). */
    public boolean isDownloaded() {
        // cacheDir is joined to the name with no separator, so it must end in one. While cacheDir
        // is unset, any asset with a file reports not downloaded.
        return !hasFile() || (cacheDir != null && new java.io.File(cacheDir + fileName).exists());
    }

    /** The creative cache folder, set once by the SDK (ConfigManager.cacheDir). */
    public static String cacheDir = null;

    public boolean isBlank() {
        return !hasFile() && (url == null || url.length() == 0);
    }

    void read(JSONObject json) {
        url = json.optString("url", null);
        fileName = json.optString("file_name", null);
        size = json.optLong("size", 0L);
        md5 = json.optString("md5", null);
        updatedTime = json.optLong("updated_time", 0L);
    }

    JSONObject write() throws org.json.JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type.name());
        json.putOpt("url", url);
        json.putOpt("file_name", fileName);
        json.put("size", size);
        json.putOpt("md5", md5);
        json.put("updated_time", updatedTime);
        return json;
    }

    /** The cache file name of asset name of ad adId, keeping the URL's extension. */
    static String fileNameOf(int adId, String name, String url) {
        if (url.startsWith("file://")) {
            // A local file URL keeps its own last path segment as the name, with no ad id.
            return url.substring(url.lastIndexOf('/') + 1);
        }
        String ext = com.elderix.sdk.StringUtil.getExtension(url);
        // Underscores are removed from the name so the result has exactly one. For example, ad 12,
        // name "end_card" and a URL whose extension getExtension yields as "mp4" give
        // "12_endcard.mp4". With no extension, no dot is added.
        return adId + "_" + name.replace("_", "") + (ext.length() > 0 ? "." + ext : "");
    }

    public static Asset fromJson(int adId, String name, JSONObject json) {
        AdParamType paramType = AdParamType.fromKey(name);
        // A missing type reads as TEXT.
        String type = json.optString("type", "TEXT");
        Asset asset;
        if ("IMAGE".equals(type)) {
            asset = new ImageAsset();
        } else if ("VIDEO".equals(type)) {
            asset = new VideoAsset();
        } else if ("REMOTE_FILE".equals(type) || paramType == AdParamType.VPAID) {
            asset = new VpaidAsset();
        } else if ("TEXT_FILE".equals(type) || paramType == AdParamType.AD_PARAM) {
            asset = new AdParams();
        } else {
            asset = new TextAsset();
        }
        asset.paramType = paramType;
        asset.read(json);
        // TEXT-typed assets never get a derived file name; any other kind with a url and no
        // file_name does.
        if (asset.fileName == null && asset.url != null && !"TEXT".equals(type)) {
            asset.fileName = fileNameOf(adId, name, asset.url);
        }
        return asset;
    }

    public JSONObject toJson() {
        try {
            return write();
        } catch (org.json.JSONException e) {
            // A JSON failure yields an empty object rather than an exception.
            return new JSONObject();
        }
    }
}
