package com.elderix.sdk.dispatch;

import java.util.HashMap;
import java.util.Map;

/**
 * Moves the counts gathered so far into the data store and persists them.
 */
final class PlacementCountFlushTask implements Runnable {

    final AdEventHandler handler;

    PlacementCountFlushTask(AdEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        Map<String, Integer> tmpPlacementCounts;
        // swap in a fresh map so counting can go on while the old one is stored
        synchronized (handler) {
            tmpPlacementCounts = handler.placementCounts;
            handler.placementCounts = new HashMap<>();
        }

        // Persisted only when updatePlacementCounts returns true.
        if (handler.adDataStore.updatePlacementCounts(tmpPlacementCounts)) {
            handler.adDataStore.persist();
        }

        // Cleared last; if the update or persist throws, the flag stays set.
        handler.countResetScheduled = false;
    }
}
