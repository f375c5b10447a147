/*
 * Joins any number of promises into one. Each input gets a then callback that stores its value at
 * its own index and counts down a shared counter, and the callback that brings the counter to zero
 * resolves the combined promise with all the values.
 */
package com.elderix.promise.impl;

import com.elderix.promise.Promise;
import com.elderix.promise.ResultCallback;
import com.elderix.promise.multiple.MasterProgress;
import com.elderix.promise.multiple.MultipleResults;
import com.elderix.promise.multiple.OneReject;
import com.elderix.promise.multiple.OneResult;

/** Joins promises: when() resolves once every given promise has resolved. */
public class DeferredManager {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public Promise<MultipleResults, OneReject, MasterProgress> when(final Promise... promises) {
        final DeferredObject<MultipleResults, OneReject, MasterProgress> all = new DeferredObject<MultipleResults, OneReject, MasterProgress>();
        final MultipleResults results = new MultipleResults(promises.length);
        // With no inputs no callback would ever fire, so the combined promise resolves at once
        // with an empty result.
        if (promises.length == 0) {
            all.resolve(results);
            return all;
        }
        final int[] left = { promises.length };
        for (int i = 0; i < promises.length; i++) {
            final int index = i;
            promises[i].then(new ResultCallback() {
                @Override
                public void onResult(Object value) {
                    boolean last;
                    // Store and decrement share the results lock, so with several resolving
                    // threads exactly one callback sees zero; resolve then runs after the lock is
                    // released.
                    synchronized (results) {
                        results.results.set(index, new OneResult(index, promises[index], value));
                        last = --left[0] == 0;
                    }
                    if (last) {
                        all.resolve(results);
                    }
                }
            });
        }
        return all;
    }
}
