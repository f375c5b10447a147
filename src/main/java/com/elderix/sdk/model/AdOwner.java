/*
 * Pairs a placement group name with the time its resolved ad expires, printable for logs.
 */
package com.elderix.sdk.model;

/** The placement group that an ad was resolved for, until it expires. */
public class AdOwner {
    public String groupName;
    public long expireTime;

    @Override
    public String toString() {
        return "owner[" + groupName + "] expire[" + expireTime + "]";
    }
}
