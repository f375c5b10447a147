/*
 * Typed callback that DeferredObject runs with its value, queued or at once.
 */
package com.elderix.promise;

/** Called with a resolved value of type D. */
public interface ResultCallback<D> {
    void onResult(D result);
}
