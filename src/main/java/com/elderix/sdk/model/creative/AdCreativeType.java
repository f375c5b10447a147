/*
 * Lists the creative types and sorts them into families. The video, VPAID and full-screen tests
 * match substrings of the constant name, so a new constant joins them through its name alone.
 * Cover and end-card use are fixed lists that have to be edited by hand. Every helper returns
 * false for null, and fromName returns null instead of throwing for null or unknown names.
 */
package com.elderix.sdk.model.creative;

/** The creative (template) types an ad profile can name; TemplateRegistry keys on the ordinal. */
public enum AdCreativeType {
    /**
     * Inserting or reordering constants changes the ordinal of every constant after that point.
     */
    SPLASH2_WEBVIEW,
    SPLASH2_VIDEO_GENERAL,
    SPLASH2_IMAGE_GENERAL_L,
    SPLASH2_IMAGE_GENERAL_P,
    SPLASH2_VIDEO_ENDCARD,
    SPLASH2_CUSTOM,
    SPLASH2_VIDEO_VPAID_ENDCARD,
    SPLASH2_VIDEO_VAST,
    SPLASH2_VIDEO_VPAID,
    NATIVE_IMAGE,
    NATIVE_CUSTOM,
    NATIVE_VIDEO_VPAID,
    NATIVE_VIDEO,
    NATIVE_ANIMATION,
    CARD_ANIMATION_GENERAL,
    CARD_VIDEO_VAST,
    CARD_VIDEO_GENERAL,
    CARD_IMAGE_POSTER,
    CARD_IMAGE_GENERAL,
    CARD_ANIMATION_POSTER,
    CARD_CUSTOM,
    CARD_VIDEO_POSTER,
    CARD_VIDEO_VPAID;

    /** The type named in a profile, or null when unknown. */
    public static AdCreativeType fromName(String name) {
        if (name == null) {
            return null;
        }
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isVideoType(AdCreativeType type) {
        // Substring test: SPLASH2_VIDEO_VPAID and CARD_VIDEO_VAST both match, while
        // NATIVE_ANIMATION and CARD_IMAGE_POSTER do not.
        return type != null && type.name().contains("VIDEO");
    }

    public static boolean isVpaid(AdCreativeType type) {
        return type != null && type.name().contains("VPAID");
    }

    public static boolean isFullScreen(AdCreativeType type) {
        // Matches every SPLASH2_ constant, SPLASH2_WEBVIEW and SPLASH2_CUSTOM included.
        return type != null && type.name().startsWith("SPLASH2_");
    }

    /** Video creatives that show a cover frame before playing. */
    public static boolean usesCover(AdCreativeType type) {
        // Explicit list, so SPLASH2_VIDEO_VAST and all VPAID types get no cover while
        // CARD_VIDEO_VAST does; null matches no constant and gives false.
        return type == NATIVE_VIDEO || type == CARD_VIDEO_GENERAL || type == CARD_VIDEO_POSTER
                || type == CARD_VIDEO_VAST || type == SPLASH2_VIDEO_GENERAL || type == SPLASH2_VIDEO_ENDCARD;
    }

    /** Video creatives that show the last frame as an end card. */
    public static boolean usesEndCard(AdCreativeType type) {
        return type == SPLASH2_VIDEO_ENDCARD || type == SPLASH2_VIDEO_VPAID_ENDCARD || type == CARD_VIDEO_GENERAL
                || type == NATIVE_VIDEO;
    }
}
