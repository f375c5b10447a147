/*
 * Holds one queued ad request: its campaign, placement, type, listener, cancel flag, ticket and
 * request info, stamped with the time it was queued.
 */
package com.elderix.sdk.model;

import com.elderix.sdk.api.Ticket;
import com.torrobex.sdk.InternalRequestInfo;

/** A request waiting in an ad queue for a campaign's ad. */
public class AdAsset {
    public String campaignId;
    public String placement;
    public int type;
    /** Who hears the result (a Callback2). */
    public Object callback;
    public boolean cancelled;
    public Ticket ticket;
    public InternalRequestInfo requestInfo;
    /** When the request was queued (ms). */
    public long timestamp;
}
