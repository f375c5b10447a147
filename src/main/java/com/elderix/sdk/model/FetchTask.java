/*
 * Bundles what one fetch pass for an ad unit needs: the request, the shared busy and scheduled key
 * sets, a priority queue of candidates and the callback for results.
 */
package com.elderix.sdk.model;

import com.elderix.sdk.service.ScheduleCallback;
import com.torrobex.sdk.InternalRequestInfo;

import java.util.PriorityQueue;
import java.util.Set;

/** One pass of fetching for an ad unit: its candidates in order and who hears the results. */
public class FetchTask {
    public final InternalRequestInfo request;
    public final AdUnit adUnit;
    /** Ad keys being fetched elsewhere, and ad keys already taken by this pass. */
    public final Set<String> busyFetches;
    public final Set<String> scheduled;
    /**
     * The queue orders candidates by whatever comparator it was built with; this class sets none.
     */
    public final PriorityQueue<FetchCandidate> candidates;
    public final ScheduleCallback callback;

    /**
     * All collections are held by reference, so the caller and the task see the same sets and
     * queue.
     */
    public FetchTask(InternalRequestInfo request, AdUnit adUnit, Set<String> busyFetches, Set<String> scheduled,
                     PriorityQueue<FetchCandidate> candidates, ScheduleCallback callback) {
        this.request = request;
        this.adUnit = adUnit;
        this.busyFetches = busyFetches;
        this.scheduled = scheduled;
        this.candidates = candidates;
        this.callback = callback;
    }
}
