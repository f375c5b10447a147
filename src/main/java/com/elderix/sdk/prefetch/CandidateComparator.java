/*
 * Orders fetch candidates so that a PriorityQueue built with it polls the best one first.
 */
package com.elderix.sdk.prefetch;

import com.elderix.sdk.model.FetchCandidate;

import java.util.Comparator;

/** Higher layer first, then higher weight. */
final class CandidateComparator implements Comparator<FetchCandidate> {
    @Override
    public int compare(FetchCandidate a, FetchCandidate b) {
        if (a.getLayer() != b.getLayer()) {
            // Layer 3 beats layer 1: compare(l3, l1) returns -1.
            return a.getLayer() > b.getLayer() ? -1 : 1;
        }
        // Arguments are swapped to sort by weight in descending order, so a weight of 0.8 comes
        // before 0.5.
        return Double.compare(b.getWeight(), a.getWeight());
    }
}
