/*
 * Parses the geo service reply into country, city, region and coordinates.
 */
package com.elderix.sdk.model;

import org.json.JSONObject;

/** Where the geo service places the device: {country, city, region, latitude, longitude}. */
public class GeographicInfo {
    public String country;
    public String city;
    /**
     * -1 marks an absent region.
     */
    public int region = -1;
    public double latitude;
    public double longitude;

    public static GeographicInfo fromJson(JSONObject json) {
        GeographicInfo g = new GeographicInfo();
        // A missing country or city stays null, and missing coordinates read as 0.
        g.country = json.optString("country", null);
        g.city = json.optString("city", null);
        g.region = json.optInt("region", -1);
        g.latitude = json.optDouble("latitude", 0d);
        g.longitude = json.optDouble("longitude", 0d);
        return g;
    }
}
