/*
 * Parses the actions an ad event triggers and carries them between Android components as a
 * Parcelable. fromJson reads the landing URL, target, auto-close flag and tracking URLs, and keeps
 * the source object as JSON text. dispatchTo hands these to a TriggerListener. The parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.elderix.sdk.model.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.triggerresponse.TriggerListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What an ad event sets off: a landing URL to open (with its target, e.g. "browser"), tracking
 * URLs to call, and whether the ad closes afterwards. JSON: {url, target, auto_close,
 * tracking_urls[], source{ce_macro_mapping{}}}.
 */
public class TriggerResponse implements Parcelable {

    private String url;
    private String target;
    private boolean autoClose;
    private ArrayList<String> trackingUrls = new ArrayList<String>();
    private String source;

    public static TriggerResponse fromJson(JSONObject json) {
        TriggerResponse r = new TriggerResponse();
        r.url = json.optString("url", null);
        r.target = json.optString("target", null);
        r.autoClose = json.optBoolean("auto_close", false);
        JSONArray urls = json.optJSONArray("tracking_urls");
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                r.trackingUrls.add(urls.optString(i));
            }
        }
        JSONObject src = json.optJSONObject("source");
        // Keeping the source as text lets writeToParcel write it with writeString.
        r.source = src != null ? src.toString() : null;
        return r;
    }

    public String getUrl() {
        return url;
    }

    public String getTarget() {
        return target;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    /**
     * Returns the live list, so changes made through it are parceled and dispatched.
     */
    public List<String> getTrackingUrls() {
        return trackingUrls;
    }

    /** The macro source of the tracking URLs, as JSON text (null when none). */
    public String getSource() {
        return source;
    }

    /** Hands the tracking URLs, then the landing URL, to the listener. */
    public void dispatchTo(TriggerListener listener) {
        for (String u : trackingUrls) {
            listener.onTrack(u);
        }
        // A null or empty url skips onOpen, but tracking calls still happen.
        if (url != null && url.length() > 0) {
            listener.onOpen(url, target);
        }
    }

    /**
     * Used by fromJson; the tracking list starts empty.
     */
    protected TriggerResponse() {
    }

    protected TriggerResponse(Parcel in) {
        url = in.readString();
        target = in.readString();
        // The boolean travels as an int, with 1 for true.
        autoClose = in.readInt() == 1;
        // readStringList fills the list that already exists, so the list must be created before
        // this read.
        in.readStringList(trackingUrls);
        source = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(target);
        out.writeInt(autoClose ? 1 : 0);
        out.writeStringList(trackingUrls);
        out.writeString(source);
    }

    @Override
    public int describeContents() {
        // No file descriptors are parceled, so no content flags are reported.
        return 0;
    }

    public static final Creator<TriggerResponse> CREATOR = new Creator<TriggerResponse>() {
        @Override
        public TriggerResponse createFromParcel(Parcel in) {
            return new TriggerResponse(in);
        }

        @Override
        public TriggerResponse[] newArray(int size) {
            return new TriggerResponse[size];
        }
    };
}
