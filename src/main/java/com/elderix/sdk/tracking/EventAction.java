package com.elderix.sdk.tracking;

/** App-level events the SDK tracks. */
public enum EventAction {
    OPEN,
    CLOSE,
    BACKGROUND_FETCH,
    PRELOAD
}
