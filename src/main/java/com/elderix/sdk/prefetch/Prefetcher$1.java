package com.elderix.sdk.prefetch;

import com.elderix.sdk.api.DecisionTimeoutListener;
import com.elderix.sdk.Logger;
import com.torrobex.sdk.InternalRequestInfo;

import java.io.IOException;

/**
 * Reschedules a request whose decision timed out.
 */
public final class Prefetcher$1 implements DecisionTimeoutListener {
    final Prefetcher prefetcher;
    
    public Prefetcher$1(final Prefetcher prefetcher) {
        this.prefetcher = prefetcher;
    }
    
    @Override
    public final void onDecisionTimeout(final InternalRequestInfo request) throws IOException {
        
        if (this.prefetcher.loggable) {
            Logger.debug("    [" + request.getGroupName() + "] decision timeout");
        }
        
        long now = this.prefetcher.dataManager.getTimestamp();
        request.setNow(now);
        request.setLookahead(now);
        request.setFetchName(FetchNames.nameOf(5));
        // Type 5 has no lookahead candidates, lookahead equals now, and the request's added time
        // is left unchanged.
        request.setFetchType(5);
        
        this.prefetcher.schedule(request);
    }
}
