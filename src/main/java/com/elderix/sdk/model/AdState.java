/*
 * Names the three lifecycle states an ad can be in.
 */
package com.elderix.sdk.model;

/** Where an ad stands: its creative still to download, ready to show, or dropped. */
public enum AdState {
    NEED_CREATIVE,
    READY,
    MARK_DELETED
}
