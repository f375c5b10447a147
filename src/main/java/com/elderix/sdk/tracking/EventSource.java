package com.elderix.sdk.tracking;

/** Who an event is about: the app, an ad request, the SDK's own ad or an ad network. */
public enum EventSource {
    APP,
    ADREQ,
    AD,
    NETWORK
}
