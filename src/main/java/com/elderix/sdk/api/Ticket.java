package com.elderix.sdk.api;

/** A request's claim on a queued ad, handed along with an ad break load. */
public interface Ticket {
}
