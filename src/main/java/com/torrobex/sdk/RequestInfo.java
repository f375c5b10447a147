/*
 * Carries a request's settings through setters and getters, and through a Parcel. There,
 * placement, timeout and cue point are written as plain values, and the targeting map as a count
 * followed by pairs of a key and its value list. The Parcel constructor rebuilds each targeting
 * entry from its values and must read in the same order writeToParcel writes.
 */
package com.torrobex.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the app asks for: placement, timeout (ms, 0 = answer at once), targeting and cue point. */
public class RequestInfo implements Parcelable {

    private String placement = null;
    private long timeout = 0L;
    /**
     * -1 means no cue point.
     */
    private long cuePointTime = -1L;
    /**
     * Starts empty; getTargeting returns this map itself, so changes made through it affect this
     * request.
     */
    private Map<String, CETargeting> targeting = new HashMap<String, CETargeting>();

    public RequestInfo() {
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getPlacement() {
        return placement;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setCuePointTime(long cuePointTime) {
        this.cuePointTime = cuePointTime;
    }

    public long getCuePointTime() {
        return cuePointTime;
    }

    public Map<String, CETargeting> getTargeting() {
        return targeting;
    }

    public void addTargeting(String key, CETargeting value) {
        // A second value for the same key replaces the first.
        targeting.put(key, value);
    }

    protected RequestInfo(Parcel in) {
        placement = in.readString();
        timeout = in.readLong();
        cuePointTime = in.readLong();
        // The count tells how many key and list pairs follow; e.g. 2 means two keys, each with its
        // own value list.
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            String key = in.readString();
            List<String> values = new ArrayList<String>();
            in.readStringList(values);
            CETargeting t = new CETargeting();
            for (String v : values) {
                // Each value comes back through equal, so only the original's getValues survives
                // the trip.
                t.equal(v);
            }
            targeting.put(key, t);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(placement);
        out.writeLong(timeout);
        out.writeLong(cuePointTime);
        out.writeInt(targeting.size());
        for (Map.Entry<String, CETargeting> e : targeting.entrySet()) {
            out.writeString(e.getKey());
            out.writeStringList(e.getValue().getValues());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RequestInfo> CREATOR = new Creator<RequestInfo>() {
        @Override
        public RequestInfo createFromParcel(Parcel in) {
            return new RequestInfo(in);
        }

        @Override
        public RequestInfo[] newArray(int size) {
            return new RequestInfo[size];
        }
    };
}
