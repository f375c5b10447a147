/*
 * Parses an ad network's JSON ad list into Ad2 profiles in array order, dropping any entry that is
 * not an object or that Ad2.fromJson rejects.
 */
package com.elderix.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An ad network's list of ad profiles: {ads: [profile...]}; unreadable profiles are skipped. */
public class AdList {

    public final List<Ad2> ads = new ArrayList<Ad2>();

    public static AdList fromJson(JSONObject json) {
        AdList list = new AdList();
        JSONArray ads = json.optJSONArray("ads");
        if (ads != null) {
            for (int i = 0; i < ads.length(); i++) {
                JSONObject profile = ads.optJSONObject(i);
                // A non-object entry gives null from optJSONObject, and a null from Ad2.fromJson
                // also drops the profile.
                Ad2 ad = profile == null ? null : Ad2.fromJson(profile);
                if (ad != null) {
                    list.ads.add(ad);
                }
            }
        }
        return list;
    }
}
