/*
 * Names the asset keys of an ad profile; fromKey maps a JSON key to its constant, or to null.
 */
package com.elderix.sdk.model.asset;

/** The named assets of an ad profile ("assets" keys, lower case in the JSON). */
public enum AdParamType {
    TITLE1,
    DESC1,
    CALL_TO_ACTION,
    ICON1,
    IMAGE1,
    COVER,
    ENDCARD1,
    VIDEO,
    VPAID,
    AD_PARAM;

    public static AdParamType fromKey(String key) {
        try {
            // Upper-casing with Locale.US keeps the match stable under locales such as Turkish. An
            // unknown or null key throws, which gives null.
            return valueOf(key.toUpperCase(java.util.Locale.US));
        } catch (Exception e) {
            return null;
        }
    }
}
