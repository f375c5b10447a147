package com.elderix.sdk.tracking;

/** The ad and request events the SDK tracks; ordinals travel in event bundles. */
public enum TrackingEvent {
    IMPRESSION,
    VIEWABLE_IMPRESSION,
    CUSTOM_EVENT_IMPRESSION,
    CLICK,
    CLICK_TRACKING,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    PROGRESS,
    PAUSE,
    RESUME,
    SKIP,
    REWIND,
    REPLAY,
    MUTE,
    UNMUTE,
    VIEW_ATTACHED,
    AD_MARKER_CLICK,
    AD_ERROR,
    VAST_ERROR,
    ERROR,
    VIDEO_VIEW,
    FETCH,
    APP_REQUEST,
    AD_REQUEST
}
