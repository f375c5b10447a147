/*
 * Holds one request's data in mutable fields and converts it in two ways. toJson and parse map a
 * subset of the fields to JSON and back. The Parcel constructor and writeToParcel carry every
 * field, in a fixed order, through Android bundles. For JSON the wrapped RequestInfo is flattened
 * into timeout, cue point and targeting keys; for a Parcel it is written by its own code.
 * generateGroupName derives a key from the placement group and the placement.
 */
package com.torrobex.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A request as the SDK carries it between its parts: the app's RequestInfo plus the placement
 * group, unit, preload count, fetch bookkeeping and the tags (or active placements) it was made
 * with. It crosses threads in bundles and goes to network scripts as JSON.
 */
public class InternalRequestInfo implements Parcelable {

    private String placement;
    private List<String> tags;
    private RequestInfo requestInfo;
    private String placementGroupName;
    private String groupName;
    /**
     * -1 means no unit; parse falls back to the same value.
     */
    private int unitId = -1;
    private long addedTime;
    /**
     * Starts at 1, and parse falls back to 1 when the key is missing.
     */
    private int preloadCount = 1;
    private String fetchName;
    private int fetchType;
    private long now;
    private long lookahead;
    private JSONObject localExtra;

    public InternalRequestInfo(String placement, List<String> tags, RequestInfo requestInfo) {
        this.placement = placement;
        // Copies the list so that later changes to the caller's list don't reach this object; null
        // becomes an empty list.
        this.tags = tags != null ? new ArrayList<String>(tags) : new ArrayList<String>();
        this.requestInfo = requestInfo;
    }

    /** The group a request's ads are kept for: its placement group and placement. */
    public static String generateGroupName(InternalRequestInfo req) {
        // Example: group "g" with placement "p" gives "g:p"; no group gives "p"; a group without a
        // placement gives "g"; both missing gives null.
        if (req.placementGroupName == null) {
            return req.placement;
        }
        return req.placement == null ? req.placementGroupName : req.placementGroupName + ":" + req.placement;
    }

    public String getPlacement() {
        return placement;
    }

    public List<String> getTags() {
        // Returns the held list itself, so changes made by the caller show up in this object.
        return tags;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public long getCuePointTime() {
        // Gives -1 when there is no RequestInfo, the same value RequestInfo uses when no cue point
        // is set.
        return requestInfo != null ? requestInfo.getCuePointTime() : -1L;
    }

    public String getPlacementGroupName() {
        return placementGroupName;
    }

    public void setPlacementGroupName(String name) {
        this.placementGroupName = name;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String name) {
        this.groupName = name;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public long getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public int getPreloadCount() {
        return preloadCount;
    }

    public void setPreloadCount(int count) {
        this.preloadCount = count;
    }

    public String getFetchName() {
        return fetchName;
    }

    public void setFetchName(String name) {
        this.fetchName = name;
    }

    public int getFetchType() {
        return fetchType;
    }

    public void setFetchType(int type) {
        this.fetchType = type;
    }

    public long getNow() {
        return now;
    }

    public void setNow(long now) {
        this.now = now;
    }

    public long getLookahead() {
        return lookahead;
    }

    public void setLookahead(long lookahead) {
        this.lookahead = lookahead;
    }

    public JSONObject getLocalExtra() {
        return localExtra;
    }

    public void setLocalExtra(JSONObject extra) {
        this.localExtra = extra;
    }

    /** The JSON a network script gets in "ext.request_info", and parse() reads back. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt leaves out null values, so a missing string or localExtra simply has no key; tags
        // is always written, possibly as [].
        json.putOpt("placement", placement);
        json.put("tags", new JSONArray(tags));
        json.putOpt("placement_group", placementGroupName);
        json.putOpt("group_name", groupName);
        json.put("unit_id", unitId);
        json.put("added_time", addedTime);
        json.put("preload_count", preloadCount);
        json.putOpt("local_extra", localExtra);
        // The timeout key is written whenever a RequestInfo exists, and parse relies on it to
        // decide whether to rebuild one. fetchName, fetchType, now and lookahead are never
        // written, so they don't survive a JSON round trip.
        if (requestInfo != null) {
            json.put("timeout", requestInfo.getTimeout());
            json.put("cue_point_time", requestInfo.getCuePointTime());
            JSONObject targeting = new JSONObject();
            for (Map.Entry<String, CETargeting> e : requestInfo.getTargeting().entrySet()) {
                // Each targeting entry becomes an array of its values, e.g. key "age" with values
                // "18" and "25" gives {"age":["18","25"]}.
                targeting.put(e.getKey(), new JSONArray(e.getValue().getValues()));
            }
            json.put("targeting", targeting);
        }
        return json;
    }

    public static InternalRequestInfo parse(JSONObject json) throws JSONException {
        List<String> tags = new ArrayList<String>();
        JSONArray array = json.optJSONArray("tags");
        // A missing tags key gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            tags.add(array.getString(i));
        }
        RequestInfo info = null;
        // The presence of timeout shows that a RequestInfo was there. The rebuilt one takes the
        // outer placement, since toJson writes only one placement.
        if (json.has("timeout")) {
            info = new RequestInfo();
            info.setPlacement(json.optString("placement", null));
            info.setTimeout(json.optLong("timeout"));
            info.setCuePointTime(json.optLong("cue_point_time", -1L));
            JSONObject targeting = json.optJSONObject("targeting");
            if (targeting != null) {
                java.util.Iterator<String> it = targeting.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    CETargeting t = new CETargeting();
                    JSONArray values = targeting.getJSONArray(key);
                    for (int i = 0; i < values.length(); i++) {
                        // Each stored value comes back through equal, so the rebuilt targeting
                        // holds equal conditions on exactly those values.
                        t.equal(values.getString(i));
                    }
                    info.addTargeting(key, t);
                }
            }
        }
        InternalRequestInfo r = new InternalRequestInfo(json.optString("placement", null), tags, info);
        r.placementGroupName = json.optString("placement_group", null);
        r.groupName = json.optString("group_name", null);
        // These defaults match the field defaults, so a missing key leaves the same value a fresh
        // object would have.
        r.unitId = json.optInt("unit_id", -1);
        r.addedTime = json.optLong("added_time", 0L);
        r.preloadCount = json.optInt("preload_count", 1);
        r.localExtra = json.optJSONObject("local_extra");
        return r;
    }

    /**
     * Reads must follow exactly the order in which writeToParcel writes. A field added to one
     * method must go in at the same place in the other, or every later field shifts.
     */
    protected InternalRequestInfo(Parcel in) {
        placement = in.readString();
        tags = new ArrayList<String>();
        in.readStringList(tags);
        requestInfo = in.readParcelable(RequestInfo.class.getClassLoader());
        placementGroupName = in.readString();
        groupName = in.readString();
        unitId = in.readInt();
        addedTime = in.readLong();
        preloadCount = in.readInt();
        fetchName = in.readString();
        fetchType = in.readInt();
        now = in.readLong();
        lookahead = in.readLong();
        // localExtra travels as its JSON text; text that fails to parse gives null instead of an
        // exception.
        String extra = in.readString();
        try {
            localExtra = extra == null ? null : new JSONObject(extra);
        } catch (JSONException e) {
            localExtra = null;
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(placement);
        out.writeStringList(tags);
        // The RequestInfo is written together with its type, which is why the reader passes
        // RequestInfo's class loader.
        out.writeParcelable(requestInfo, flags);
        out.writeString(placementGroupName);
        out.writeString(groupName);
        out.writeInt(unitId);
        out.writeLong(addedTime);
        out.writeInt(preloadCount);
        out.writeString(fetchName);
        out.writeInt(fetchType);
        out.writeLong(now);
        out.writeLong(lookahead);
        out.writeString(localExtra == null ? null : localExtra.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InternalRequestInfo> CREATOR = new Creator<InternalRequestInfo>() {
        @Override
        public InternalRequestInfo createFromParcel(Parcel in) {
            return new InternalRequestInfo(in);
        }

        @Override
        public InternalRequestInfo[] newArray(int size) {
            return new InternalRequestInfo[size];
        }
    };
}
