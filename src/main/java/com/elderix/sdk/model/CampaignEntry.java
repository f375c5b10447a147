/*
 * Reads the tag setting from JSON, keeping the tags in order with duplicates included.
 */
package com.elderix.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The tag setting: the content tags ads may target, {tags: [...], updated_time}. */
public class CampaignEntry {
    public final List<String> tags = new ArrayList<String>();
    public long updatedTime;

    public static CampaignEntry fromJson(JSONObject json) {
        CampaignEntry e = new CampaignEntry();
        JSONArray tags = json.optJSONArray("tags");
        // The null check in the loop condition makes a missing tags array give an empty list.
        for (int i = 0; tags != null && i < tags.length(); i++) {
            e.tags.add(tags.optString(i));
        }
        // An absent updated_time reads as 0.
        e.updatedTime = json.optLong("updated_time", 0L);
        return e;
    }
}
