/*
 * Parses a JSON array into break objects, keeping array order.
 */
package com.elderix.sdk.config;

import com.torrobex.sdk.CEAdBreak;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The ad breaks configured for a placement. */
public final class AdBreakData {

    /** The breaks in order. */
    public static final class BreakList {
        public final List<CEAdBreak> adBreaks = new ArrayList<CEAdBreak>();
    }

    public final BreakList breakList = new BreakList();

    public static AdBreakData fromJson(JSONArray breaks) {
        AdBreakData data = new AdBreakData();
        // A null array gives an empty list. Entries that are not JSON objects are skipped, e.g.
        // [{}, 5, {}] yields two breaks.
        for (int i = 0; breaks != null && i < breaks.length(); i++) {
            if (breaks.optJSONObject(i) != null) {
                // optJSONObject is read again for the same index and returns the same element that
                // was checked.
                data.breakList.adBreaks.add(CEAdBreak.fromJson(breaks.optJSONObject(i)));
            }
        }
        return data;
    }
}
