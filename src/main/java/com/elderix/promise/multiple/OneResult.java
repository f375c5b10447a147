/*
 * Immutable record of one joined input: its position, the promise itself and the value it resolved
 * with, as DeferredManager stores it.
 */
package com.elderix.promise.multiple;

import com.elderix.promise.Promise;

/** The value one of several joined promises resolved with. */
public class OneResult {
    public final int index;
    @SuppressWarnings("rawtypes")
    public final Promise promise;
    public final Object result;

    @SuppressWarnings("rawtypes")
    public OneResult(int index, Promise promise, Object result) {
        this.index = index;
        this.promise = promise;
        this.result = result;
    }
}
