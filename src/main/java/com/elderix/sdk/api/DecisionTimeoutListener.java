/*
 * Single-method listener that takes the timed-out request and may throw IOException to its caller.
 */
package com.elderix.sdk.api;

import com.torrobex.sdk.InternalRequestInfo;

import java.io.IOException;

/** Told when a request waited too long for its network units to resolve. */
public interface DecisionTimeoutListener {
    void onDecisionTimeout(InternalRequestInfo request) throws IOException;
}
