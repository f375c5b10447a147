/*
 * Static-only helper: an ad is a banner only when its JSON "layout" equals "BANNER" exactly, so a
 * null ad or "banner" gives false.
 */
package com.elderix.sdk.model.layout;

import com.elderix.sdk.model.Ad2;

/** Layout facts of an ad profile. */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /** A banner-shaped ad: its profile says so ("layout": "BANNER"). */
    public static boolean isBanner(Ad2 ad) {
        return ad != null && "BANNER".equals(ad.getJson().optString("layout"));
    }
}
