/*
 * Holds the two stores the upgrade steps act on. Each upgradeToN method is one step, either
 * setting a flag on AdDataStore or clearing data through PrefetchManager.
 */
package com.elderix.sdk.util;

import com.elderix.sdk.adnetwork.PrefetchManager;
import com.elderix.sdk.layout.AdDataStore;

/**
 * Brings stored data up to the current SDK version, one numbered step at a time (AdApi runs the
 * steps after the stored one). Every step is safe on a fresh install.
 */
public final class InitStepRunner {

    public final AdDataStore store;
    final PrefetchManager campaignStore;

    public InitStepRunner(AdDataStore store, PrefetchManager campaignStore) {
        this.store = store;
        this.campaignStore = campaignStore;
    }

    /** Config files of older versions are fetched again. */
    public void upgradeTo1() {
        // Only expiry flags change here; this method reads and deletes no stored file.
        store.setGeoInfoExpired(true);
        store.setAdServingConfigExpired(true);
        store.setPlacementHierarchyExpired(true);
    }

    /** Campaign records of older versions are dropped. */
    public void upgradeTo2() {
        // Unlike the flag-setting steps, this calls straight into PrefetchManager to clear its
        // database.
        campaignStore.clearDatabase();
    }

    /** Network scripts' stored values of older versions are dropped. */
    public void upgradeTo4() {
        campaignStore.clearFileStore();
    }

    /** The ad source is fetched again. */
    public void upgradeTo5() {
        store.setForceRefresh(true);
    }

    /** The SDK's UI assets are fetched again. */
    public void upgradeTo6() {
        store.invalidateAssets();
    }

    /** Placement counts of older versions are dropped. */
    public void upgradeTo7() {
        store.cleanup();
    }

    /** The stored ad lists are checked again against the new config. */
    public void upgradeTo8() {
        store.setForceUpdatePending(true);
    }
}
