/*
 * Fixed-size list of per-promise results, slot i holding input i.
 */
package com.elderix.promise.multiple;

import java.util.ArrayList;
import java.util.List;

/** The values of joined promises, in the order they were given. */
public class MultipleResults {
    public final List<OneResult> results;

    public MultipleResults(int size) {
        results = new ArrayList<OneResult>(size);
        // Prefilled with nulls so set(index) works whatever order the promises resolve in.
        for (int i = 0; i < size; i++) {
            results.add(null);
        }
    }
}
