/*
 * DeferredObject.pipe calls it once and forwards its promise's value.
 */
package com.elderix.promise;

/** One step of a chain: turns a resolved value into the next promise. */
public interface DonePipe<D, D_OUT, F_OUT, P_OUT> {
    Promise<D_OUT, F_OUT, P_OUT> pipeDone(D result);
}
